package app.nav

// Other names under which callers use classes of this package.

typealias WebViewNavDirections = ActionGlobalWebViewDestination
typealias ActionGlobalWebview = ActionGlobalWebViewDestination
typealias FragmentDirectionDartsRule = DartsRuleNavDirections
typealias FragmentDirectionGame = GameNavDirections
typealias DartsRulesViewModelFactory = GameNameViewModelFactory
