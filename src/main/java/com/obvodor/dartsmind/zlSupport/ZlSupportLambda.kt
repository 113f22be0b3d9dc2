/*
 * Runs one of six actions, chosen by kind, on an untyped target that is cast to the type that kind
 * expects. Kinds 1, 5 and 6 return view-model factories built from the target fragment's
 * arguments. Kinds 2 to 4 perform side effects and return Unit. An unlisted kind throws
 * IllegalArgumentException, and a target of the wrong type throws ClassCastException.
 */
package com.obvodor.dartsmind.zlSupport

import app.nav.DartsRulesViewModelFactory
import app.nav.IntArgViewModelFactory
import app.nav.LanguageAdapter
import app.nav.NavArgsViewModelFactory
import com.obvodor.dartsmind.DartsRulesFragment
import com.obvodor.dartsmind.LanguageFragment
import com.obvodor.dartsmind.PureTextFragment
import com.obvodor.dartsmind.SelectGameFragment
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class ZlSupportLambda(
    private val target: Any,
    private val kind: Int,
) : () -> Any?
{
    override fun invoke(): Any?
    {
        // Kinds 1 to 6 are mapped explicitly; no caller passes any other kind.
        return when (kind)
        {
            // If "gameName" is missing from the arguments, the !! throws NullPointerException.
            1 -> DartsRulesViewModelFactory(
                getMySerializable(
                    (target as DartsRulesFragment).arguments,
                    "gameName",
                    GameName::class.java
                )!!
            )

            2 -> (target as LanguageAdapter).notifyDataSetChanged()
            3 -> (target as LanguageFragment).popBackAndApplyLanguage()
            4 -> LanguageManager.setLanguage(target as LanguageCode)
            // After the cast, target is smart-cast for the next two lines. "navTitle" is required,
            // while "fileName" and "customText" may be null.
            5 -> NavArgsViewModelFactory(
                (target as PureTextFragment).arguments?.getString("navTitle")!!,
                target.arguments?.getString("fileName"),
                target.arguments?.getString("customText")
            )

            // Bundle.getInt returns 0 for a missing key, so the !! fails only when arguments
            // itself is null.
            6 -> IntArgViewModelFactory((target as SelectGameFragment).arguments?.getInt("gameTypeStringId")!!)

            else -> throw IllegalArgumentException("no action for kind $kind")
        }
    }

}
