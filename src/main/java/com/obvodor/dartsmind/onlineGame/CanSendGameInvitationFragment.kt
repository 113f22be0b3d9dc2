/*
 * Lets the user pick players on an overlay page and sends them an online game invitation over
 * LeanCloud instant messaging. The page's action button leads to tryToSendInvitation, which checks
 * login, IM client state and player count, builds an InvitationPayload, then calls the cloud
 * function checkIfExistMyLobbyGame. Depending on that answer it either sends at once through
 * sendInvitationToMates or posts a UI flag to the view model, which the observers set up in
 * onViewCreated turn into a dialog. A successful send records this device as the game creator and
 * shows the invitation card. The view model also holds the spinner state and the open page's
 * arguments, which onDestroyView saves and onViewCreated restores.
 */
package com.obvodor.dartsmind.onlineGame

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels

import cn.leancloud.LCCloud
import cn.leancloud.LCUser
import cn.leancloud.im.v2.LCIMClient
import cn.leancloud.im.v2.messages.LCIMTextMessage

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.removeInvalidNameCharacters
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.lobby.InviteToPlayPage
import com.obvodor.dartsmind.lobby.LobbyRedisKeyInfo
import com.obvodor.dartsmind.lobby.lobbyManager
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.setBlurEffect

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

open class CanSendGameInvitationFragment : ZLEmptyNavFragment() {
    /**
     * Fragment-scoped, so its LiveData values and saved page fields outlive a recreated view and
     * carry state from onDestroyView into onViewCreated.
     */
    private val innerViewModel: CanSendGameInvitationModel by viewModels()
    /**
     * Non-null only while an invite page is in mainLayout; onDestroyView reads it to decide
     * whether the page must be rebuilt.
     */
    var inviteToPlayPage: InviteToPlayPage? = null

    private fun blurInviteToPlayPage() {
        inviteToPlayPage?.setBlurEffect(mainLayout)
    }

    /**
     * The map passed on is empty, so in an X01 game every player's handicap becomes "0".
     */
    private fun sendInvitationToSelectedPlayers(selectedPlayerInfoArray: List<PlayerInfo>) {
        val handicapForX01Map = mutableMapOf<String, Int>()
        tryToSendInvitation(selectedPlayerInfoArray, handicapForX01Map)
    }

    /**
     * Runs every precondition before any network call, then asks the cloud whether a lobby game
     * exists and branches on the answer.
     */
    fun tryToSendInvitation(selectedPlayerInfoArray: List<PlayerInfo>, handicapForX01Map: Map<String, Int>) {
        val currentUser = LCUser.currentUser()
        if (currentUser == null) {
            // No logged-in user: raise the app-wide flag to go back home and stop.
            AppVars.popToHomePageFlag.value = true
            return
        }

        // On Android 13 and later a missing notification permission only raises a request flag;
        // sending still continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            AppVars.permissionUIFlagInfo.value = UIFlagInfo(UIFlag.AskNotificationPermissionDialog)
        }

        if (imManager.imClient == null) {
            AppVars.toastInfoFlag.value = ToastInfo(R.string.stillPreparingOnlinePlayingModule)
            return
        }
        if (imManager.imStatus.value != LCIMClient.LCIMClientStatus.LCIMClientStatusOpened) {
            AppVars.toastInfoFlag.value = ToastInfo(R.string.cannotActivateOnlinePlayingModule)
            return
        }
        // Fewer than two selected players returns silently, with no toast.
        if (selectedPlayerInfoArray.size < 2) {
            return
        }

        // The !! calls rely on currentUser having been checked non-null at the top.
        val myUserId = LCUser.currentUser()!!.objectId
        val currentUserName = LCUser.currentUser()!!.username
        val potentialEmoji = removeInvalidNameCharacters(currentUserName)
        val myInfo = PlayerInfo(myUserId, potentialEmoji, AppVars.isProAccount, LCUser.currentUser()?.createdAt)
        var handicapForX01String: String? = null
        // Handicaps follow the order of the selected players, e.g. ids [a, b, c] with map {b: 5}
        // give "0", "5", "0" before being joined; other games send null.
        if (GameSettings.OnlineSetting.selectedGameName == GameName.GameX01) {
            val playerUUIDStringArray = selectedPlayerInfoArray.map { it.id }
            handicapForX01String = playerUUIDStringArray.map { handicapForX01Map[it]?.toString() ?: "0" }.stringArrayToString()
        }
        val invitationPayload = InvitationPayload(selectedPlayerInfoArray, myInfo, GameSettings.OnlineSetting.selectedGameName, handicapForX01String)

        // A payload that sets errorString is only logged; the user sees nothing and no spinner has
        // been shown yet.
        if (invitationPayload.errorString != null) {
            zlPrint("invitationPayload had error, can not send invitation: ${invitationPayload.errorString}")
            return
        }

        // From here on, each path hides the spinner itself or hands it to the send callbacks.
        innerViewModel.showSpinner.value = true
        // A String result is parsed as a LobbyRedisKeyInfo; an error whose message is exactly
        // "100" sends the invitation, and any other error fails.
        val observable = LCCloud.callFunctionInBackground<Any>("checkIfExistMyLobbyGame", mapOf("userId" to myUserId))
        observable.subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Any) {
                innerViewModel.showSpinner.value = false
                val result = t as? String
                result?.let {
                    // Same zlUID as this device: ask before deleting the created game and pass the
                    // payload as JSON inside the flag; otherwise show the reminder that sending is
                    // not possible.
                    if (ZLDevice.zlUID == LobbyRedisKeyInfo(it).zlUID) {
                        innerViewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.CreatedGameWillBeDeleteIfSendDialog, invitationPayload.toJsonString())
                    } else {
                        innerViewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.CannotSendReminderDialog)
                    }
                }
            }

            override fun onError(e: Throwable) {
                // The spinner stays up here, because sendInvitationToMates's success or failure
                // callback takes it down.
                if (e.message == "100") {
                    sendInvitationToMates(invitationPayload)
                } else {
                    AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToSendInvitation)
                    innerViewModel.showSpinner.value = false
                }
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * Reads creator and mate ids out of gameInfoString and sends that string as an IM text to the
     * mates, with message code, category, app version and coin count as attributes; success goes
     * on to proceedWithInvitation and failure to onSendInvitationFailed.
     */
    private fun sendInvitationToMates(invitationPayload: InvitationPayload) {
        val creatorId = GameInfoParser.getCreatorId(invitationPayload.gameInfoString)
        removeInvalidNameCharacters(GameInfoParser.getCreatorName(invitationPayload.gameInfoString))
        val mateUserIds = GameInfoParser.getMateUserIds(invitationPayload.gameInfoString)

        imManager.sendTextIM(
            LCIMTextMessage().also {
                it.text = invitationPayload.gameInfoString
                it.attrs = mapOf(
                    "msgCode" to invitationPayload.messageCode,
                    "msgCat" to DartIMCat.Invitation.text,
                    "appVersion" to "4.2.27",
                    "coinsAmount" to AppVars.coinsAmount.toString()
                )
            },
            mateUserIds,
            "invitation",
            successFunc = {
                proceedWithInvitation(invitationPayload, creatorId)
            },
            failedFunc = {
                onSendInvitationFailed(it)
            }
        )
    }

    /**
     * myUserId receives the creator id parsed from the game info, and it names the user whose
     * lobby games the cloud deletes.
     */
    private fun proceedWithInvitation(invitationPayload: InvitationPayload, myUserId: String) {
        if (LCUser.currentUser() == null) {
            AppVars.popToHomePageFlag.value = true
            return
        }
        // The message code is stored before the status check, so it is kept even when the flow
        // stops because the manager is not Available.
        onlineGameManager.saveMsgCodeToDevice(invitationPayload.messageCode)
        if (onlineGameManager.data.status != OnlineGameStatus.Available) {
            return
        }
        // Nothing waits for deleteLobbyGames: the card below is shown before onNext clears the
        // lobby room and floating circle, and an error leaves them in place.
        val observable = LCCloud.callFunctionInBackground<Any>("deleteLobbyGames", mapOf("userId" to myUserId))
        observable.subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Any) {
                lobbyManager.clearResidualCreatedRoomInfo()
                lobbyManager.floatingCircle?.removeCircle()
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        })
        innerViewModel.showSpinner.value = false
        // Marks this device as creator with the same game info and message code that were sent,
        // then switches to the invitation card.
        onlineGameManager.data.setAsCreator(invitationPayload.gameInfoString, invitationPayload.messageCode)
        onlineGameDirector.showSendInvitationCardFragment()
    }

    private fun onSendInvitationFailed(zlSendIMError: ZLSendIMError) {
        AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToSendInvitation)
        innerViewModel.showSpinner.value = false
    }

    private fun showCannotSendReminderDialog() {
        val cannotSendReminderDialog = AppDialogCreator.simpleAlertDialog(
            requireContext(),
            getString(R.string.cannotSendReminder),
            null
        )
        // Clearing the flag stops the observer from showing the dialog again when LiveData
        // re-delivers its value to a recreated view.
        cannotSendReminderDialog.setOnCancelListener {
            innerViewModel.uiFlagInfo.value = null
        }
        showDialog(cannotSendReminderDialog)
    }

    /**
     * Either button clears the flag; index 1 is the send button, and it skips the lobby check
     * because the dialog has already warned that the created game will be deleted.
     */
    private fun showCreatedGameWillBeDeleteIfSendDialog(invitationPayload: InvitationPayload) {
        showDialog(AppDialogCreator.normalAlertDialog(
            requireContext(),
            listOf(getString(R.string.btn_cancel), getString(R.string.sendGameInvitation)),
            getString(R.string.createdGameWillBeDeleteIfSendInvitation),
            buttonClickLambda = { selectIndex ->
                innerViewModel.uiFlagInfo.value = null
                if (selectIndex == 1) {
                    innerViewModel.showSpinner.value = true
                    sendInvitationToMates(invitationPayload)
                }
            }
        ))
    }

    /**
     * The spinner is drawn over mainLayout, so it covers the invite page too.
     */
    private fun updateSendingSpinner(sending: Boolean) {
        if (sending) {
            showSpinner(mainLayout, getString(R.string.sendingGameInvitation), ZLColor.blackDeep.withAlpha(0.8f))
        } else {
            removeSpinner(mainLayout)
        }
    }

    /**
     * Called when the page dismisses itself; with the reference null and the signal reset to 0,
     * onDestroyView saves no page to restore.
     */
    private fun clearInviteToPlayPage() {
        innerViewModel.invitePlayerUiSignal = 0
        inviteToPlayPage = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        innerViewModel.uiFlagInfo.observe(viewLifecycleOwner) { uiFlagInfo ->
            when (uiFlagInfo?.flag) {
                UIFlag.CannotSendReminderDialog -> {
                    showCannotSendReminderDialog()
                }
                UIFlag.CreatedGameWillBeDeleteIfSendDialog -> {
                    // info holds the JSON written in onNext; the !! relies on this flag always
                    // being posted with it.
                    val invitationPayload: InvitationPayload = InvitationPayload.fromJsonString(uiFlagInfo.info!!)
                    showCreatedGameWillBeDeleteIfSendDialog(invitationPayload)
                }
                else -> Unit
            }
        }

        innerViewModel.showSpinner.observe(viewLifecycleOwner) { showSpinner ->
            updateSendingSpinner(showSpinner)
        }

        // Rebuilds the page that was open when the previous view was destroyed, using the fields
        // onDestroyView saved.
        if (innerViewModel.hasInviteToPlayPage && innerViewModel.invitePlayerId != null) {
            val invitePlayerId = innerViewModel.invitePlayerId!!
            val invitePlayerName = innerViewModel.invitePlayerName!!
            showInviteToPlayPage(invitePlayerId, invitePlayerName, innerViewModel.invitePlayerIsPro)
        }
    }

    fun showInviteToPlayPage(playerId: String, playerName: String, isPro: Boolean) {
        // A non-Pro account may only invite friends; anyone else gets the upgrade dialog instead
        // of the page.
        if (!AppVars.isProAccount && !AppVars.friendIds.contains(playerId)) {
            AppVars.globalUIFlagInfo.value = UIFlagInfo(UIFlag.UpgradeToProDialog, getString(R.string.upgradeToSendToNonFriend))
            return
        }

        // Removes any earlier page first so that only one is in the layout; the new page receives
        // the saved uiSignal.
        mainLayout.removeView(inviteToPlayPage)
        inviteToPlayPage = InviteToPlayPage(
            requireContext(), playerId, playerName, isPro, innerViewModel.invitePlayerUiSignal
        ).also {
            it.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            it.id = View.generateViewId()
            it.dismissLambda = {
                clearInviteToPlayPage()
            }
            it.onActionTapped = {
                sendInvitationToSelectedPlayers(it)
            }
        }
        mainLayout.addView(inviteToPlayPage)
        // Blur is applied once the entry animation finishes.
        inviteToPlayPage?.startAnimation { blurInviteToPlayPage() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Copies the open page's arguments and uiSignal into the view model so onViewCreated can
        // rebuild it; with no page open, only the flag and signal are reset.
        inviteToPlayPage?.let {
            innerViewModel.hasInviteToPlayPage = true
            innerViewModel.invitePlayerId = it.playerId
            innerViewModel.invitePlayerName = it.playerName
            innerViewModel.invitePlayerIsPro = it.isPro
            innerViewModel.invitePlayerUiSignal = it.uiSignal
        } ?: run {
            innerViewModel.hasInviteToPlayPage = false
            innerViewModel.invitePlayerUiSignal = 0
        }
    }
}
