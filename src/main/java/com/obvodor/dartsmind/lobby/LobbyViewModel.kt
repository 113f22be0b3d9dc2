/*
 * Holds the lobby screen's state so it survives configuration changes: the selected segment, the
 * saved list layout, fetched key/value rows and the cell data built from them, flags for games
 * being created or deleted, the keys being joined or watched, and online-user info. On creation it
 * marks the app as in the lobby and clears both download-abort flags. On clearing it asks pending
 * avatar and X01ppd downloads to abort when the app has moved to the game screen. It then clears
 * the in-lobby flag.
 */
package com.obvodor.dartsmind.lobby

import android.os.Parcelable

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.pendingDownloadAvatarUserIds
import com.obvodor.dartsmind.appSupport.pendingDownloadX01ppdUserIds
import com.obvodor.dartsmind.appSupport.shouldAbortDownloadAvatar
import com.obvodor.dartsmind.appSupport.shouldAbortDownloadX01ppd
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.zlSupport.ShortUID

class LobbyViewModel : ViewModel() {
    /**
     * Opens on segment 1 when lobbyManager still holds a newGameView, otherwise on segment 0.
     */
    var currentSegIndex = if (lobbyManager.newGameView == null) 0 else 1
    var layoutState: Parcelable? = null
    var permissionAskAmount = 0

    val getGamesCalled: MutableLiveData<Boolean> = MutableLiveData(false)
    var getLobbyGamesTime: Long = 0L
    var fetchedKeyValues: MutableLiveData<List<List<String>>> = MutableLiveData(arrayListOf())

    // 根据获取的数据拼装成下面两个东西
    var selfRoomCardData: MutableLiveData<LobbyCellData?> = MutableLiveData(null)
    var cellDataArray: MutableLiveData<List<LobbyCellData>> = MutableLiveData(arrayListOf())


    // 时钟标记
    var updateCode: String = ShortUID.uidString()
    var timerFlag = 0

    var userDataArray: List<OnlineUserData> = listOf()

    val isCreatingGame: MutableLiveData<Boolean> = MutableLiveData(false)
    val isDeletingGame: MutableLiveData<Boolean> = MutableLiveData(false)


    var joiningRedisKey: MutableLiveData<String?> = MutableLiveData(null)
    var watchingRedisKey: MutableLiveData<String?> = MutableLiveData(null)

    val uiFlagInfo: MutableLiveData<UIFlagInfo> by lazy { MutableLiveData<UIFlagInfo>() }

    var imStatusUpdatedAmount = 0
    var onlineIdSet: Set<String> = setOf()
    var isOnlineUserFetched = false
    var hasCreateGamePage = false
    var createGamePageUISignal = 0

    var createGamePagePAmount = 2

    init {
        if (imManager.canTreatSelfAsOnline) {
            // Replaces the empty default so the own client id counts as online before any user
            // fetch arrives.
            onlineIdSet = mutableSetOf(imManager.imClient!!.clientId)
        }
        lobbyManager.fetchServerTTLIfNeed()
        lobbyManager.isInLobby = true
        // Reset here so downloads stopped by an earlier lobby's onCleared can run again in this
        // lobby.
        shouldAbortDownloadAvatar = false
        shouldAbortDownloadX01ppd = false
    }

    override fun onCleared() {
        super.onCleared()
        zlPrint("lobby onCleared")
        // Abort is requested only when ids are still pending and the current destination is the
        // game screen; leaving for any other destination lets downloads finish.
        if (pendingDownloadAvatarUserIds.isNotEmpty()) {
            MyApp.mainActivity?.apply {
                if (getCurrentDestinationId() == R.id.game_destination)
                    shouldAbortDownloadAvatar = true
            }
        }

        if (pendingDownloadX01ppdUserIds.isNotEmpty()) {
            MyApp.mainActivity?.apply {
                if (getCurrentDestinationId() == R.id.game_destination)
                    shouldAbortDownloadX01ppd = true
            }
        }

        // If the current destination is still the lobby, the in-lobby flag is left true and
        // nothing after this runs. With no mainActivity, isInLobby = false always runs.
        MyApp.mainActivity?.apply {
            if (getCurrentDestinationId() == R.id.lobby_destination) return
        }

        lobbyManager.isInLobby = false
    }
}
