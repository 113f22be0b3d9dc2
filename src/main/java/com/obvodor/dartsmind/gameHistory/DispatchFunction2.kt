/*
 * Bundles a receiver, one captured argument and an index into one two-argument function object, so
 * ten different callbacks across views, fragments, settings and coroutine context handling share a
 * single class. When invoked, the index picks a static handler, casts the receiver, the argument
 * and both call arguments to the types that handler expects, and returns its result. The
 * file-level suppression lets the dispatch reach members that Kotlin would otherwise hide, such as
 * the one called on CombinedContext.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.obvodor.dartsmind.gameHistory

import android.graphics.Bitmap

import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gamePage.AllPlayerHeatmapView
import com.obvodor.dartsmind.gamePage.GameFragment
import com.obvodor.dartsmind.gameSettingsPage.SettingsTactic
import com.obvodor.dartsmind.lobby.LobbyCellData
import com.obvodor.dartsmind.lobby.NewLobbyGameView
import com.obvodor.dartsmind.statsPage.Checkout41to60StatsView
import com.obvodor.dartsmind.statsPage.HeatmapView
import com.obvodor.dartsmind.views.AvatarTemplate
import com.obvodor.dartsmind.views.PlayerSelectorView
import com.obvodor.dartsmind.views.PreferenceAdapter
import com.obvodor.dartsmind.zlSupport.ZLPopMenu
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl

import kotlin.coroutines.CombinedContext
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

// Shared two-argument callback; index selects which target receives the captured values.
class DispatchFunction2 : Function2<Any?, Any?, Any?> {
    /**
     * The receiver, argument and index are fixed at construction and never change, so one instance
     * always routes to the same handler with the same captured values.
     */
    @JvmField
    val receiver: Any?
    @JvmField
    val argument: Any?
    @JvmField
    val index: Int

    constructor(receiver: Any?, argument: Any?, index: Int) {
        this.receiver = receiver
        this.argument = argument
        this.index = index
    }

    /**
     * Any index other than 0 to 8 falls through to the SettingsTactic branch. If the stored values
     * do not match the types the chosen branch expects, the failure is a ClassCastException at
     * call time, not at construction.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (this.index) {
            0 -> return DetailMatchStatsView.onSegSelected(receiver as DetailMatchStatsView, argument as Ref.IntRef,
                p1 as Int, p2 as Int)
            1 -> return AllPlayerHeatmapView.onPlayerSelected(receiver as AllPlayerHeatmapView,
                argument as HeatmapView, p1 as Int, p2 as Int)
            2 -> return GameFragment.onVideoPopMenuItemSelected(receiver as GameFragment,
                argument as ZLPopMenu, p1 as Int, p2 as String)
            3 -> return NewLobbyGameView.updateCreatorRoomCard(receiver as NewLobbyGameView,
                argument as LobbyCellData, p1 as String, p2 as Bitmap)
            4 -> return Checkout41to60StatsView.onStrikeRateCellSelected(receiver as Checkout41to60StatsView,
                argument as PlayerType, p1 as Int, p2 as Int)
            5 -> return AvatarTemplate.applyAvatarBitmap(receiver as AvatarTemplate, argument as String,
                p1 as String, p2 as Bitmap)
            6 -> return PlayerSelectorView.onSelfToggled(receiver as PlayerSelectorView, argument as String,
                p1 as String, p2 as Boolean)
            7 -> return PreferenceAdapter.onAutoEnableDVSelect(receiver as PreferenceAdapter,
                argument as ZLSegmentedControl, p1 as Int, p2 as Int)
            // Unlike the other branches, the receiver here is an array of contexts rather than a
            // view or fragment, and the first call argument is Unit.
            8 -> return CombinedContext.b(receiver as Array<CoroutineContext>,
                argument as Ref.IntRef, p1 as Unit, p2 as CoroutineContext.Element)
            else -> return SettingsTactic.onMaxRoundSelected(receiver as List<*>, argument as SettingsTactic,
                p1 as Int, p2 as Int)
        }
    }
}
