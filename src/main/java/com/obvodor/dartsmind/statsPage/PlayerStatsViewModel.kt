/*
 * Holds all state for one player's stats screen, keyed by the playerId given at construction. It
 * keeps one stats sub-model per game mode, the set of game names marked for leg or match deletion,
 * saved scroll positions and tab indices for the pages, and a lazily created LiveData for UI
 * flags.
 */
package com.obvodor.dartsmind.statsPage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class PlayerStatsViewModel(val playerId: String) : ViewModel() {
    /**
     * Declared var like the other cricket entries, so these sub-models can be replaced; the val
     * entries stay the same instance for the whole ViewModel.
     */
    var x01StatsPageModel = X01StatsPageModel()
    var cricketStatsPageModel = CricketStatsPageModel()
    var noScoreCricketStatsViewModel = SimpleStatsViewModel()
    var tacticStatsViewModel = SimpleStatsViewModel()
    var randomCricketStatsViewModel = SimpleStatsViewModel()
    var cutThroatStatsViewModel = SimpleStatsViewModel()
    val atcStatsViewModel = ATCStatsViewModel()
    val jdcStatsViewModel = SimpleStatsViewModel()
    val checkout41to60StatsViewModel = Checkout41to60StatsViewModel()
    val catch40StatsViewModel = SimpleStatsViewModel()
    val nineDartsDoubleOutStatsViewModel = SimpleStatsViewModel()
    val practice99StatsViewModel = Practice99StatsViewModel()
    val rtwStatsViewModel = SimpleStatsViewModel()
    val bobs27StatsViewModel = SimpleStatsViewModel()
    val randomCheckoutViewModel = SimpleStatsViewModel()
    val practice170StatsViewModel = SimpleStatsViewModel()
    val cricketCountUpStatsViewModel = SimpleStatsViewModel()
    val countUpStatsViewModel = SimpleStatsViewModel()
    val hammerCricketStatsViewModel = SimpleStatsViewModel()
    val halfItStatsViewModel = SimpleStatsViewModel()
    /**
     * Killer is the only entry here that sets seg2Index, to 1, right after construction.
     */
    val killerStatsViewModel = SimpleStatsViewModel().apply { seg2Index = 1 }
    val shanghaiStatsViewModel = SimpleStatsViewModel()
    val bermudaStatsViewModel = SimpleStatsViewModel()
    val gotchaStatsViewModel = SimpleStatsViewModel()

    /**
     * A set, so adding the same GameName twice keeps one entry.
     */
    var deleteLegOrMatchGameNames = mutableSetOf<GameName>()

    /**
     * Null until a scroll position has been saved, which tells a never-scrolled page apart from
     * one saved at 0.
     */
    var partyPageScrollY: Pair<Boolean, Int>? = null
    var practicePageScrollY: Pair<Boolean, Int>? = null

    /**
     * Both indices start at 0 and keep the selected tab for as long as the ViewModel lives.
     */
    var mainNavIndex = 0
    var cricketContainerNavIndex = 0

    /**
     * The lazy delegate creates the LiveData on first access; it holds no value until one is set
     * or posted.
     */
    val uiFlagInfo: MutableLiveData<UIFlagInfo> by lazy { MutableLiveData<UIFlagInfo>() }
}
