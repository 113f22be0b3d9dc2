/*
 * Holds only type aliases, so nothing is created at run time. Each name resolves at compile time
 * to the app.nav class on its right, and retargeting one line changes every caller that uses that
 * name.
 */
package nav

// Callers import these navigation classes under other names; each name points at the one class
// in app.nav that builds the action.

typealias ActionGlobalWebViewDestination = app.nav.ActionGlobalWebViewDestination

/**
 * Three names share one class, so all three give the same constructor and members.
 */
typealias ActionGlobalPlayerStats = app.nav.ActionGlobalPlayerStats
typealias PlayerStatsAction = app.nav.ActionGlobalPlayerStats
typealias PlayerStatsDirections = app.nav.ActionGlobalPlayerStats

/**
 * These names end in Action, yet resolve to a class named NavDirections.
 */
typealias ActionGlobalDisplayedOnCentral = app.nav.DisplayedOnCentralNavDirections
typealias DisplayedOnCentralAction = app.nav.DisplayedOnCentralNavDirections
typealias DisplayedOnCentralDirections = app.nav.DisplayedOnCentralNavDirections

typealias ActionGlobalReceiveInvitationCard = app.nav.ActionGlobalReceiveInvitationCard
typealias ReceiveInvitationCardAction = app.nav.ActionGlobalReceiveInvitationCard
typealias ReceiveInvitationCardDirections = app.nav.ActionGlobalReceiveInvitationCard
/**
 * Four names for the invitation card action.
 */
typealias ActionGlobalReceiveInvitationCardDestination = app.nav.ActionGlobalReceiveInvitationCard

/**
 * Five names, all for the darts rule directions.
 */
typealias ActionGlobalDartsRule = app.nav.DartsRuleNavDirections
typealias GlobalDartsRuleAction = app.nav.DartsRuleNavDirections
typealias DartsRuleAction = app.nav.DartsRuleNavDirections
typealias DartsRuleDirections = app.nav.DartsRuleNavDirections
typealias DartsRuleDestinationInApp = app.nav.DartsRuleNavDirections

typealias ActionGlobalGame = app.nav.GameNavDirections

typealias ActionGlobalBluetoothArena = app.nav.BluetoothArenaDirections

/**
 * LocalPlayersAdapter is LegStatsAdapter itself, with that adapter's constructor and behaviour.
 */
typealias LocalPlayersAdapter = app.nav.LegStatsAdapter
