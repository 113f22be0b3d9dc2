/*
 * Holds the state for one viewed player's profile. The player id, name and pro flag are fixed at
 * construction. Two LiveData holders are created lazily and stay empty until a value is posted.
 * One UserMiniStatsViewModel is made eagerly for each game mode, so they all live exactly as long
 * as this view model.
 */
package com.obvodor.dartsmind.friends

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class UserProfileViewModel(
    val playerId: String,
    val playerName: String,
    val isPro: Boolean
) : ViewModel() {
    /**
     * Because of `by lazy`, the holder is created on first access, and observers receive nothing
     * until a value is set.
     */
    val uiFlagInfo: MutableLiveData<UIFlagInfo> by lazy { MutableLiveData<UIFlagInfo>() }
    /**
     * It is also lazy and starts without a value, so observers should not read a missing value as
     * false.
     */
    val isFriendDeleted: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    // Mini stats view models for each game mode
    val x01MiniStatsViewModel = UserMiniStatsViewModel()
    val cricketMiniStatsViewModel = UserMiniStatsViewModel()
    val noScoreCricketMiniStatsViewModel = UserMiniStatsViewModel()
    val tacticMiniStatsViewModel = UserMiniStatsViewModel()
    val randomCricketMiniStatsViewModel = UserMiniStatsViewModel()
    val cutThroatMiniStatsViewModel = UserMiniStatsViewModel()
    val atcMiniStatsViewModel = UserMiniStatsViewModel()
    val jdcMiniStatsViewModel = UserMiniStatsViewModel()
    val checkout41to60StatsViewModel = UserMiniStatsViewModel()
    val catch40MiniStatsViewModel = UserMiniStatsViewModel()
    val nineDartsDoubleOutMiniStatsViewModel = UserMiniStatsViewModel()
    val rtwMiniStatsViewModel = UserMiniStatsViewModel()
    val bobs27MiniStatsViewModel = UserMiniStatsViewModel()
    val randomCheckoutMiniStatsViewModel = UserMiniStatsViewModel()
    val practice170MiniStatsViewModel = UserMiniStatsViewModel()
    val cricketCountUpMiniStatsViewModel = UserMiniStatsViewModel()
    val countUpMiniStatsViewModel = UserMiniStatsViewModel()
    val hammerCricketMiniStatsViewModel = UserMiniStatsViewModel()
    val halfItMiniStatsViewModel = UserMiniStatsViewModel()
    val killerMiniStatsViewModel = UserMiniStatsViewModel()
    val shanghaiMiniStatsViewModel = UserMiniStatsViewModel()
    val bermudaMiniStatsViewModel = UserMiniStatsViewModel()
    val gotchaMiniStatsViewModel = UserMiniStatsViewModel()
}
