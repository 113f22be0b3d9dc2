/*
 * Tracks the online game the device is creating or answering: message codes, the game description
 * string, role, mate responses, video support and who finished the current leg. setAsCreator or
 * setAsReceiver fill it, and reset returns it to Available. Custom setters add side effects. A
 * status change toggles the lobby's new-game checker and may report availability to the cloud. A
 * finished-leg set covering every player deducts coins and broadcasts that all users finished.
 */
package com.obvodor.dartsmind.onlineGame

import androidx.lifecycle.MutableLiveData
import cn.leancloud.im.v2.LCIMConversation
import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.updateOnlineUserToCloud
import com.obvodor.dartsmind.lobby.lobbyManager
import com.obvodor.dartsmind.lobby.watchRoomManager

class OnlineGameData {
    var activeMessageCode: String? = null

    var additionalMessageCode: String? = null
    var gameInfoString: String? = null
    var savedConversation: LCIMConversation? = null
    /**
     * Side effects run before field is assigned, so field still holds the old status during them;
     * the cloud update fires only on entering or leaving Available, e.g. Available to
     * InSendInvitation updates but InSendInvitation to InReceiveInvitation does not.
     */
    var status = OnlineGameStatus.Available
        set(value) {
            if (imManager.canTreatSelfAsOnline) {
                if (field != OnlineGameStatus.Available && value == OnlineGameStatus.Available || field == OnlineGameStatus.Available && value != OnlineGameStatus.Available) {
                    updateOnlineUserToCloud()
                }
            }

            if (value == OnlineGameStatus.Available) {
                lobbyManager.startCheckNewGameIfNeed()
            }
            else lobbyManager.removeNewGameChecker(false)

            field = value
        }
    /**
     * null while no game is set up; both setAs methods give it an empty map.
     */
    val mateUserResponseMap = MutableLiveData<MutableMap<String, MateResponse>?>(null)
    var role = OnlineGameRole.Unset
    /**
     * Only reassigning the set runs this check; adding to the existing set in place does not.
     */
    var userIdSetThatFinishedTheLeg: MutableSet<String> = mutableSetOf()
        set(value) { field = value

            gameInfoString?.let { gameString->
                val allUserIds = GameInfoParser.getAllUserIds(gameString)
                // Set equality ignores order, so {B, A} matches a game whose players are A then B.
                if (userIdSetThatFinishedTheLeg == allUserIds.toSet()) {
                    agoraManager.deductCoinIfNeed()

                    sendBroadcast(IntentActionName.AllUsersFinishTheLegBroadcast)
                }
            }
        }
    /**
     * True only with at least one video-capable mate and device support for video games.
     */
    val hasVideoAbility: Boolean get() {
        val hasMatesWithVideoAbility = mateUserIdSetThatSupportVideo.isNotEmpty()
        return hasMatesWithVideoAbility && onlineGameManager.isDeviceSupportVideoGame
    }
    var mateUserIdSetThatSupportVideo: MutableSet<String> = mutableSetOf()
    var mateUserIdSetThatNotSupportVideo: MutableSet<String> = mutableSetOf()
    var videoActivator = VideoActivator(null, null)

    /**
     * Maps each user id of the game to its 1-based position.
     */
    val userIdFlagForAgora: Map<String, String>
        get() = gameInfoString?.let { gameString->
            GameInfoParser.getAllUserIds(gameString).mapIndexed { index, userId ->
                userId to (index+1).toString()
            }.toMap(mutableMapOf())
        } ?: mutableMapOf()

    /**
     * gameInfoString is cleared before the finished-leg set is replaced, so that assignment cannot
     * broadcast; status is set last, restarting the lobby's new-game check.
     */
    fun reset() {
        activeMessageCode = null
        additionalMessageCode = null
        gameInfoString = null

        mateUserResponseMap.value = null
        role = OnlineGameRole.Unset
        userIdSetThatFinishedTheLeg = mutableSetOf()
        mateUserIdSetThatSupportVideo = mutableSetOf()
        mateUserIdSetThatNotSupportVideo = mutableSetOf()

        videoActivator = VideoActivator(null, null)

        status = OnlineGameStatus.Available

        // The watch room reset runs one second later, after reset has returned.
        delay(1000L) {
            watchRoomManager.reset()
        }
    }

    /**
     * Creates an empty response map and moves status to InSendInvitation, which removes the
     * lobby's new-game checker.
     */
    fun setAsCreator(gameInfoString: String, msgCode: String) {
        activeMessageCode = msgCode
        this.gameInfoString = gameInfoString
        mateUserResponseMap.value = mutableMapOf()
        role = OnlineGameRole.Creator
        status = OnlineGameStatus.InSendInvitation
        AppVars.actionToastInfoFlag.value = null
    }

    /**
     * Same as setAsCreator except for the Receiver role and InReceiveInvitation status.
     */
    fun setAsReceiver(gameInfoString: String, msgCode: String) {
        activeMessageCode = msgCode
        this.gameInfoString = gameInfoString
        mateUserResponseMap.value = mutableMapOf()
        role = OnlineGameRole.Receiver
        status = OnlineGameStatus.InReceiveInvitation
        AppVars.actionToastInfoFlag.value = null
    }

}
