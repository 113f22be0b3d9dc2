/*
 * Runs the instant-message protocol of online dart games: invitations and their replies, the
 * start-game message, in-game dart events, and watch-room messages. dealWithOnlineGameIM is the
 * entry point for incoming messages. It drops duplicates, filters the user's own messages, and
 * then dispatches on the "msgCat" attribute. Invitations flow through willProcessInvitationSoon
 * into processInvitation. Replies flow through processInvitationResponse and updateResponseMap
 * into checkIfAllMateUsersHaveResponded, which ends in sendStartGameMessage. Session state lives
 * in data, and most in-game categories act only when their msgCode equals data.activeMessageCode;
 * game events go to the weakly held delegate. SharedPreferences keep sent message codes, residual
 * termination info and trust info across launches.
 */
package com.obvodor.dartsmind.onlineGame

import android.os.Bundle
import cn.leancloud.LCCloud
import cn.leancloud.LCUser
import cn.leancloud.core.LeanCloud
import cn.leancloud.im.v2.LCIMConversation
import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.LCIMMessageOption
import cn.leancloud.im.v2.callback.LCIMConversationCallback
import cn.leancloud.im.v2.callback.LCIMConversationCreatedCallback
import cn.leancloud.im.v2.callback.LCIMConversationQueryCallback
import cn.leancloud.im.v2.messages.LCIMTextMessage
import cn.leancloud.types.LCDate
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.getStringIdFromKey
import com.obvodor.dartsmind.appSupport.logoutAndPopToRoot
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.refreshLCUser
import com.obvodor.dartsmind.appSupport.removeInvalidNameCharacters
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.appSupport.updateFriendPlayerInfo
import com.obvodor.dartsmind.appSupport.updateOnlineUserToCloud
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.ShootExtra
import com.obvodor.dartsmind.gameLogic.logicHelper.ShootSpeed
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.gameLogic.logicHelper.smallerGameContextForWatchRoom
import com.obvodor.dartsmind.lobby.LobbyRedisKeyInfo
import com.obvodor.dartsmind.lobby.lobbyManager
import com.obvodor.dartsmind.lobby.watchRoomManager
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.isVersionEqualOrNewerThan
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.Date

/**
 * One session's message handling; every method reads or writes the shared data object, so calls
 * that reset data end whatever invitation or game the other methods were tracking.
 */
class OnlineGameManager
{
	// Receives game events such as shoots, number selection and video payment. Because it is held
	// weakly, every delegate?.get()? call is simply skipped once the referent is gone.
	var delegate : WeakReference<OnlineGameManagerDelegate>? = null
	companion object
	{
		const val 	gamePrefix = "zl85zaglab85_"
	}
	
	// Categories that count as a mate's reply to an invitation; dealWithOnlineGameIM sends any
	// message in this list to processInvitationResponse. Only AcceptInvitation is treated as
	// acceptance; every other entry is some kind of decline.
	private val 	mateResponseCatArray = listOf(
			DartIMCat.AcceptInvitation,
			DartIMCat.DeclineInvitation, DartIMCat.DeclineBecauseGameNotSupported, DartIMCat.DeclineBecauseGameSettingNotSupported, DartIMCat.DeclineBecauseLater, DartIMCat.DeclineBecauseFocusOn,
			DartIMCat.DeclineBecausePlayingOnlineGameNow, DartIMCat.DeclineBecauseSendingInvitation,
			DartIMCat.DeclineBecauseProcessingOtherInvitation, DartIMCat.DeclineBecauseOtherCaseUnavailable, DartIMCat.DeclineBecauseNotSafeToPlay)
	
	// SharedPreferences key for the JSON string array written by saveOnlineGameResidualInfo and
	// replayed by sendOnlineGameResidualMessageIfNeed.
	private val 	residualInfoKey = "residualInfoKey"
	// Maximum invitation age in seconds; willProcessInvitationSoon accepts ages from -1 up to 119.
	val 	invitationExpireTime = 120
	// Session state shared by every method here; data.reset() ends the invitation or game it
	// describes.
	val 	data = OnlineGameData()
	// Recent messageId and bimId values, oldest first, capped at 100 by dealWithOnlineGameIM so a
	// redelivered message is handled only once.
	private var 	processedMsgIds = mutableListOf<String>()
	
	
	// Video play needs all three: a camera, camera permission and an existing rtc engine.
	val isDeviceSupportVideoGame get() = if (ZLDevice.hasCamera && ZLDevice.hasCameraPermission && agoraManager.rtcEngine != null) true else false
	
	// Called after each stored reply. It does nothing until the reply map holds one entry per mate
	// listed in gameInfoString. Then it either cancels the invitation with a reason toast (no
	// accepters) or narrows the game to the accepters and sends StartGame to them.
	private fun checkIfAllMateUsersHaveResponded()
	{
		if (LCUser.currentUser() == null) {
			AppVars.popToHomePageFlag.value = true
			return
		}
		// Without an active code, game info or any reply there is nothing to evaluate, so the call
		// only logs.
		if (data.activeMessageCode == null || data.gameInfoString == null || data.mateUserResponseMap.value !!.isEmpty()) {
			zlPrint("有些数据有问题，无法继续执行函数")
			return
		}
		
		// With three mates in gameInfoString, the function keeps returning until the third reply
		// has been stored.
		val mateCount = GameInfoParser.getMateUserIds(data.gameInfoString !!).size
		
		if (data.mateUserResponseMap.value !!.count() != mateCount) {
			return
		}
		
		val accepters = data.mateUserResponseMap.value !!.filterValues {
			it.responseCatString == DartIMCat.AcceptInvitation.text
		}
		
		// Every mate answered but none accepted; the invitation ends here and StartGame is never
		// sent.
		if (accepters.isEmpty()) {
			
			// nobody accepted: tell the reason (only known for a single mate) and cancel the invitation
			delay(1500) {
				// return@onCompleted leaves only this block, so each matched reason skips the
				// remaining checks but still reaches the cleanup below.
				run onCompleted@{
					
					// The map is read again after the delay; if it is null, the generic cancel
					// toast is shown.
					val responseMap = data.mateUserResponseMap.value
					if (responseMap == null) {
						AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.invitationIsCanceledBecauseNoOneAcceptIt)
						return@onCompleted
					}
					
					// Specific reasons are reported only for a single mate and are checked in this
					// fixed order, so the first match wins. For example, a lone mate who answered
					// DeclineBecauseFocusOn passes every earlier empty filter and gets the
					// focus-mode toast.
					if (mateCount == 1) {
						val decliners = responseMap.filterValues {
							it.responseCatString == DartIMCat.DeclineBecauseSendingInvitation.text
						}
						
						if (decliners.isNotEmpty()) {
							AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.cannotInviteBecauseHeIsInvitingOthers)
							return@onCompleted
						}
					}
					
					if (mateCount == 1) {
						val anotherDecliners = responseMap.filterValues {
							it.responseCatString == DartIMCat.DeclineBecauseProcessingOtherInvitation.text
						}
						
						if (anotherDecliners.isNotEmpty()) {
							AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.cannotInviteBecauseHeIsInvitedByAnotherPlayer)
							return@onCompleted
						}
					}
					
					if (mateCount == 1) {
						val anotherDecliners2 = responseMap.filterValues {
							it.responseCatString == DartIMCat.DeclineBecausePlayingOnlineGameNow.text
						}
						
						if (anotherDecliners2.isNotEmpty()) {
							AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.cannotInviteBecauseHeIsPlayingOnlineGameNow)
							return@onCompleted
						}
					}
					
					if (mateCount == 1) {
						val decliners2 = responseMap.filterValues {
							it.responseCatString == DartIMCat.DeclineBecauseGameNotSupported.text
						}
						
						if (decliners2.isNotEmpty()) {
							AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.thisGameIsNotSupportedOnHisVersion)
							return@onCompleted
						}
					}
					
					if (mateCount == 1) {
						val decliners3 = responseMap.filterValues {
							it.responseCatString == DartIMCat.DeclineBecauseGameSettingNotSupported.text
						}
						
						if (decliners3.isNotEmpty()) {
							AppVars.actionToastInfoFlag.value =
									ActionToastInfo(R.string.someGameSettingsAreNotSupportedOnHisVersion)
							return@onCompleted
						}
					}
					
					if (mateCount == 1) {
						val denners4 = responseMap.filterValues {
							it.responseCatString == DartIMCat.DeclineBecauseNotSafeToPlay.text
						}
						
						if (denners4.isNotEmpty()) {
							// first returns the reply already known to hold this category, so it
							// cannot throw here.
							val v = responseMap.values.first {
								it.responseCatString == DartIMCat.DeclineBecauseNotSafeToPlay.text
							}
							// The decliner's reported appVersion is compared with 4.2.27 through
							// isVersionEqualOrNewerThan. A true result shows the
							// settings-not-supported toast; a false one asks the user to update
							// the app.
							if (isVersionEqualOrNewerThan("4.2.27", v.versionString)) {
								AppVars.actionToastInfoFlag.value =
										ActionToastInfo(R.string.someGameSettingsAreNotSupportedOnHisVersion)
							}
							else {
								AppVars.actionToastInfoFlag.value =
										ActionToastInfo(R.string.needUpdateAppToPlayWithThisPlayer)
							}
							
							return@onCompleted
						}
					}
					
					if (mateCount == 1) {
						val decliners5 = responseMap.filterValues {
							it.responseCatString == DartIMCat.DeclineBecauseFocusOn.text
						}
						if (decliners5.isNotEmpty()) {
							AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.cannotInviteBecauseHisFocusModeIsOn)
							return@onCompleted
						}
					}
					
					
					// Reached with several mates, or with a single mate whose reason matched none
					// of the checks above.
					AppVars.actionToastInfoFlag.value =
							ActionToastInfo(R.string.invitationIsCanceledBecauseNoOneAcceptIt)
				}
				onlineGameDirector.removeSendInvitationCardFragmentIfNeed()
				data.reset()
			}
			return
		}
		
		// Example: three mates invited, two accept. gameInfoString is rewritten to list only those
		// two ids before StartGame is sent.
		val acceptersIdArray = accepters.keys.map { it }
		data.gameInfoString = GameInfoParser.updateGameInfoString(data.gameInfoString !!, acceptersIdArray)
		
		// Each accepter's additional code is appended. Active code "A" with accepter codes "b" and
		// "c" becomes "A,b,c". Joiners then recognise StartGame by finding their own additional
		// code inside it.
		val additionalMsgCodeArray = accepters.values.map { it.additionalMessageCode }
		var activeMessageCode = data.activeMessageCode
		additionalMsgCodeArray.forEach { activeMessageCode += ",$it" }
		data.activeMessageCode = activeMessageCode
		
		// Records video-capable accepters early; the success callback of sendStartGameMessage
		// sorts every responder again, this time with the isNewVideoVersion check.
		data.mateUserResponseMap.value !!.forEach {
			if (it.value.responseCatString == DartIMCat.AcceptInvitation.text && it.value.isSupportVideoGame) {
				data.mateUserIdSetThatSupportVideo.add(it.key)
			}
		}
		
		sendStartGameMessage(acceptersIdArray)
	}
	
	// Decides the reply to an invitation that already passed the age check. Focus mode is checked
	// first, then the friends-only setting, then data.status. Only an Available device with a
	// supported, version-safe game stores the invitation and shows the receive card. Every other
	// path sends a decline with text "-" to the creator.
	private fun processInvitation(msgCode : String, gameInfoString : String, versionString : String)
	{
		val creatorId = GameInfoParser.getCreatorId(gameInfoString)
		val creatorName = GameInfoParser.getCreatorName(gameInfoString)
		val gameName = GameInfoParser.getGameName(gameInfoString)
		val gameNameString = GameSettings.getGameNameString(gameName, gameInfoString, VsType.Internet)
		
		if (focusManager.isFocusOn()) {
			sendResponseToPlayer("-", msgCode, DartIMCat.DeclineBecauseFocusOn, creatorId, null)
			return
		}
		
		// When onlineGameACL is 2, invitations from creators missing from friendIds are declined
		// as OtherCaseUnavailable.
		if (AppVars.onlineGameACL == 2 && ! AppVars.friendIds.contains(creatorId)) {
			sendResponseToPlayer("-", msgCode, DartIMCat.DeclineBecauseOtherCaseUnavailable, creatorId, null)
			return
		}
		
		when (data.status) {
			OnlineGameStatus.InSendInvitation -> {
				sendResponseToPlayer("-", msgCode, DartIMCat.DeclineBecauseSendingInvitation, creatorId, null)
				return
			}
			
			OnlineGameStatus.InReceiveInvitation -> {
				// The same invitation delivered again while its card is showing is ignored, not
				// declined as a competing invitation.
				if (msgCode == data.activeMessageCode && gameInfoString == data.gameInfoString) {
					return
				}
				
				sendResponseToPlayer("-", msgCode, DartIMCat.DeclineBecauseProcessingOtherInvitation, creatorId, null)
				return
			}
			
			OnlineGameStatus.InOnlineGame -> {
				sendResponseToPlayer("-", msgCode, DartIMCat.DeclineBecausePlayingOnlineGameNow, creatorId, null)
				return
			}
			
			OnlineGameStatus.OtherCaseUnavailable -> {
				sendResponseToPlayer("-", msgCode, DartIMCat.DeclineBecauseOtherCaseUnavailable, creatorId, null)
				return
			}
			
			OnlineGameStatus.Available -> {
				if (GameType.onlineTypes.contains(gameName)) {
					if (isHisVersionSafeToPlay(gameName, versionString)) {
						// Stores the creator's game info and code and switches data into the
						// receiver state before the card appears.
						data.setAsReceiver(gameInfoString, msgCode)
						onlineGameDirector.showReceiveInvitationCardFragment(versionString)
					}
					else {
						// Senders for whom isVersionEqualOrNewerThan(versionString, "3.8.8") holds
						// get DeclineBecauseNotSafeToPlay; all others get the generic
						// OtherCaseUnavailable.
						if (isVersionEqualOrNewerThan(versionString, "3.8.8")) {
							sendResponseToPlayer("-", msgCode, DartIMCat.DeclineBecauseNotSafeToPlay, creatorId, null)
						}
						else {
							sendResponseToPlayer("-", msgCode, DartIMCat.DeclineBecauseOtherCaseUnavailable, creatorId, null)
						}
					}
				}
				else {
					// The creator gets the decline, and the local user also sees a toast naming
					// the creator and the game.
					sendResponseToPlayer("-", msgCode, DartIMCat.DeclineBecauseGameNotSupported, creatorId, null)
					AppVars.actionToastInfoFlag.value =
							ActionToastInfo(R.string.receiveGameInvitationButGameNotSupport, listOf(creatorName,
									gameNameString))
				}
			}
		}
	}
	
	// Creator-side handling of a mate's reply. A first reply from a sender is stored, which may
	// start the game through updateResponseMap. A later accept from a sender already in the map is
	// either taken (replacing a compatibility decline) or refused with
	// AlreadyRespondedOnAnotherDevice. Replies to codes that are not active can only trigger an
	// expiry notice.
	private fun processInvitationResponse(message : LCIMTextMessage)
	{
		// The sender comes from the message's from field, falling back to the bimSenderId
		// attribute; without either the reply is dropped.
		val senderId = message.from ?: message.attrs ?.get("bimSenderId") as? String ?: return
		val messageText = message.text ?: return
		// A context is needed for the localized reply texts; without mainActivity the reply is
		// dropped.
		val context = MyApp.mainActivity ?.baseContext ?: return
		
		val attrs = readStringAttrs(message) ?: return
		val msgCat = attrs["msgCat"] ?: return
		val msgCode = attrs["msgCode"] ?: return
		val versionString = attrs["appVersion"] ?: "-"
		// Video support counts only when the sender's version also passes isNewVideoVersion;
		// otherwise it is forced to false.
		var isSupportVideoText = (attrs["isSupportVideoGame"] ?: "0") == "1"
		if (! isNewVideoVersion(versionString)) {
			isSupportVideoText = false
		}
		
		if (msgCode == data.activeMessageCode) {
			zlPrint("收到关于邀请的回应，而且msgCode能匹配得上")
			
			// The sender's earlier reply, or null if this is the first one.
			val responseCat = data.mateUserResponseMap.value !![senderId] ?.responseCatString
			
			// Example: active code "A" and reply text "b" give "A,b". The other device matches it
			// with contains on its own additional code.
			val multiTextCode = "${data.activeMessageCode},$messageText"
			
			val gameInfoString = data.gameInfoString !!
			val gameName = GameInfoParser.getGameName(gameInfoString)
			
			// First reply. An accept from a version that is not safe is stored as
			// DeclineBecauseNotSafeToPlay, and the sender is told the invitation expired.
			if (responseCat == null) {
				if (! isHisVersionSafeToPlay(gameName, versionString) && msgCat == DartIMCat.AcceptInvitation.text) {
					
					updateResponseMap(senderId, MateResponse(DartIMCat.DeclineBecauseNotSafeToPlay.text, messageText, versionString, isSupportVideoText))
					
					val text = context.getString(R.string.gameInvitationHasExpired)
					sendResponseToPlayer(text, messageText, DartIMCat.InvitationExpired, senderId, null)
					return
				}
				
				// Any other first reply is stored as sent, and the map update runs the all-replied
				// check.
				updateResponseMap(senderId, MateResponse(msgCat, messageText, versionString, isSupportVideoText))
				return
			}
			
			// For a repeat reply from a known sender, only accepts are handled; repeat declines
			// fall through and are ignored.
			if (msgCat == DartIMCat.AcceptInvitation.text) {
				
				if (! isHisVersionSafeToPlay(gameName, versionString)) {
					
					updateResponseMap(senderId, MateResponse(
							DartIMCat.DeclineBecauseNotSafeToPlay.text, messageText, versionString, isSupportVideoText))
					
					val text = context.getString(R.string.gameInvitationHasExpired)
					sendResponseToPlayer(text, messageText, DartIMCat.InvitationExpired, senderId, null)
					return
				}
				
				
				// An earlier compatibility decline is replaced by the new accept, which re-runs
				// the all-replied check.
				if (listOf(DartIMCat.DeclineBecauseGameSettingNotSupported.text, DartIMCat.DeclineBecauseGameNotSupported.text, DartIMCat.DeclineBecauseNotSafeToPlay.text).contains(responseCat)) {
					updateResponseMap(senderId, MateResponse(msgCat, messageText, versionString, isSupportVideoText))
					return
				}
				
				// Any other earlier answer stands. The second device is told which one: msgTextKey
				// lets it pick a localized string, and textJ is the fallback text. An unknown
				// earlier category leaves both empty.
				var msgTextKey : String? = null
				val textJ =
						if (responseCat == DartIMCat.DeclineBecauseProcessingOtherInvitation.text) {
							msgTextKey = "youAreProcessingAnotherInvitationOnAnotherDevice"
							context.getString(R.string.youAreProcessingAnotherInvitationOnAnotherDevice)
						}
						else if (responseCat == DartIMCat.DeclineBecauseSendingInvitation.text) {
							msgTextKey = "youAreSendingInvitationOnAnotherDevice"
							context.getString(R.string.youAreSendingInvitationOnAnotherDevice)
						}
						else if (responseCat == DartIMCat.DeclineBecausePlayingOnlineGameNow.text) {
							msgTextKey = "youArePlayingOnlineGameOnAnotherDevice"
							context.getString(R.string.youArePlayingOnlineGameOnAnotherDevice)
						}
						else if (listOf(DartIMCat.DeclineInvitation.text, DartIMCat.DeclineBecauseLater.text,
										DartIMCat.DeclineBecauseFocusOn.text,
										DartIMCat.DeclineBecauseOtherCaseUnavailable.text).contains(
										responseCat)) {
							msgTextKey = "youHaveAlreadyDeclinedThisInvitationOnAnotherDevice"
							context.getString(
									R.string.youHaveAlreadyDeclinedThisInvitationOnAnotherDevice)
						}
						else if (responseCat == DartIMCat.AcceptInvitation.text) {
							msgTextKey = "youHaveAlreadyAcceptedThisInvitationOnAnotherDevice"
							context.getString(R.string.youHaveAlreadyAcceptedThisInvitationOnAnotherDevice)
						}
						else ""
				
				sendResponseToPlayer(textJ, multiTextCode, DartIMCat.AlreadyRespondedOnAnotherDevice, senderId, msgTextKey)
				return
			}
			
		}
		else {
			zlPrint("收到关于邀请的回应，但msgCode匹配不上")
			
			// Stale accepts get InvitationExpired only for codes this device once saved with
			// saveMsgCodeToDevice; any other stale reply is ignored.
			if (msgCat == DartIMCat.AcceptInvitation.text && readMsgCodeArrayFromDevice().contains(msgCode)) {
				val textJ = context.getString(R.string.gameInvitationHasExpired)
				sendResponseToPlayer(textJ, messageText, DartIMCat.InvitationExpired, senderId, null)
			}
			
		}
	}
	
	// Keeps only attributes whose value is a String and drops the rest. Null attrs give null,
	// which makes every caller return.
	private fun readStringAttrs(message : LCIMTextMessage) : Map<String, String>?
	{
		return message.attrs ?.entries ?.mapNotNull { entry -> (entry.value as? String) ?.let { entry.key to it } } ?.toMap()
	}
	
	// True when there are at least count fields and each of the first count fields, except index 2
	// (dartsLeft, kept as text), parses as Int. Example: count 12 with field 2 set to "x" still
	// passes; 11 fields fail.
	private fun hasIntFieldsExceptDartsLeft(fields : List<String>, count : Int) : Boolean
	{
		return fields.size >= count && (0 until count).all { it == 2 || fields[it].toIntOrNull() != null }
	}
	
	// A missing attribute counts as valid. Otherwise the first six comma-separated parts must
	// parse as Double, so "1,2,3,4,5,6" passes and "1,2,3,4,5" fails.
	private fun isActualPointsValid(text : String?) : Boolean
	{
		if (text == null) return true
		val points = text.split(",")
		return points.size >= 6 && points.take(6).all { it.toDoubleOrNull() != null }
	}
	
	// Newest-first list written by saveMsgCodeToDevice, split on commas; empty if nothing was ever
	// saved.
	private fun readMsgCodeArrayFromDevice() : MutableList<String>
	{
		return MyApp.sharedPref.getString("savedMsgCodeArray", null) ?.split(",") ?.toMutableList() ?: mutableListOf()
	}
	
	// Sends a reply on the "invitation" channel. The msgTextKey attribute is added only when it is
	// non-empty, so receivers fall back to the plain text otherwise.
	private fun sendResponseToPlayer(msgString : String, msgCode : String, dartIMCat : DartIMCat, playerId : String, msgTextKey : String? = null)
	{
		val message = LCIMTextMessage()
		message.text = msgString
		message.attrs = if (! msgTextKey.isNullOrEmpty())
			mapOf("msgCode" to msgCode, "msgCat" to dartIMCat.text, "msgTextKey" to msgTextKey, "appVersion" to "4.2.27")
		else
			mapOf("msgCode" to msgCode, "msgCat" to dartIMCat.text, "appVersion" to "4.2.27")
		
		imManager.sendTextIM(message, listOf(playerId), "invitation")
	}
	
	// Sends gameInfoString as text with StartGame attributes, returning silently when there is no
	// user, active code or game info. On failure it retries after 2 s with tryAmount + 1. Calls
	// with tryAmount 1, 2 and 3 retry, so at most four sends happen; after the last one fails it
	// shows an error toast, resets data and calls failedFunc.
	fun sendStartGameMessage(receiverIds : List<String>, lobbyGameKey : String? = null, tryAmount : Int = 1, successFunc : () -> Unit = {}, failedFunc : () -> Unit = {})
	{
		// Returns null when no user is logged in or no active code exists; lobbyGameKey is added
		// only when given.
		val getStartGameAttrs = {
			LCUser.currentUser()?.let {
				data.activeMessageCode?.let { messageCode ->
					mutableMapOf(
							"msgCode" to messageCode,
							"msgCat" to DartIMCat.StartGame.text,
							"appVersion" to "4.2.27"
								).apply { lobbyGameKey?.let { lobbyGameKey -> this["lobbyGameKey"] = lobbyGameKey } }
											.toMap()
				}
			}
		}
		
		getStartGameAttrs() ?.let { attrs ->
			
			data.gameInfoString ?.let { content ->
				val message = LCIMTextMessage()
				message.text = content
				message.attrs = attrs
				
				// On success, every entry of the reply map is sorted into the video or no-video
				// set before the game screen starts.
				imManager.sendTextIM(message, receiverIds, "onlineGame", successFunc = {
					data.mateUserResponseMap.value !!.forEach {
						if (it.value.isSupportVideoGame && isNewVideoVersion(it.value.versionString)) {
							data.mateUserIdSetThatSupportVideo.add(it.key)
						}
						else {
							data.mateUserIdSetThatNotSupportVideo.add(it.key)
						}
					}
					
					onlineGameDirector.startOnlineGame(lobbyGameKey)
					
					if (isDeviceSupportVideoGame) {
						// One second later, and only if this device can do video, a toast explains
						// why video cannot start: no capable mate, or no coins.
						delay(1000) {
							if (data.mateUserIdSetThatSupportVideo.isEmpty()) {
								AppVars.toastInfoFlag.value = ToastInfo(R.string.cannotActivateVideoBecauseOthersNotSupport, null, ToastDuration.ExtraLong.duration, ToastColor.Neutral.color)
							}
							else if (! AppVars.hasCoins) {
								AppVars.toastInfoFlag.value = ToastInfo(R.string.cannotActivateVideoBecauseYouHaveNoCoins, null, ToastDuration.Long.duration, ToastColor.Neutral.color)
							}
						}
					}
					
					successFunc()
					
				}, failedFunc = {
					
					if (tryAmount <= 3) {
						delay(2000) {
							sendStartGameMessage(receiverIds, lobbyGameKey, tryAmount + 1, successFunc, failedFunc)
						}
					}
					else {
						AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.errorOccurredWhileTryingToStartOnlineGame)
						onlineGameDirector.removeSendInvitationCardFragmentIfNeed()
						data.reset()
						failedFunc()
					}
				})
			}
		}
	}
	
	// Edits the map in place, then assigns it back to value so the property's setter runs again.
	// It always ends with the all-replied check.
	private fun updateResponseMap(userId : String, response : MateResponse)
	{
		data.mateUserResponseMap.value !![userId] = response
		data.mateUserResponseMap.value = data.mateUserResponseMap.value
		
		checkIfAllMateUsersHaveResponded()
	}
	
	// Checks the invitation's age by the local clock. Example: sent at second 1000, local now
	// 1050, so the age is 50 and the invitation is within -1..119. Valid invitations also pass a
	// lobby-game check. Invitations that look stale locally are re-checked against server time,
	// and if valid they go straight to processInvitation.
	private fun willProcessInvitationSoon(msgCode : String, gameInfoString : String, timeStampSecond : Long, versionString : String)
	{
		// Seconds since sending; -1 tolerates a local clock running one second behind the
		// sender's.
		val seconds = Date().time / 1000 - timeStampSecond
		
		if (seconds >= -1 && seconds < invitationExpireTime) {
			
			zlPrint("该邀请，按端上本地时间算依然有效。可以处理。")
			
			// A result (the redisKey of a lobby game of mine) declines the invitation. The error
			// "100" (no such game), like any other error, lets it through.
			LCUser.currentUser()?.objectId ?.let { userId ->
				
				LCCloud.callFunctionInBackground<Any>("checkIfExistMyLobbyGame", mapOf("userId" to userId)).subscribe(object : Observer<Any> {
					override fun onSubscribe(disposable : Disposable)
					{ }
					
					override fun onNext(t : Any)
					{
						// A lobby game of this user exists, so the creator gets the generic
						// decline.
						sendResponseToPlayer("-", msgCode, DartIMCat.DeclineBecauseOtherCaseUnavailable, GameInfoParser.getCreatorId(gameInfoString), null)
					}
					
					override fun onError(error : Throwable)
					{
						processInvitation(msgCode, gameInfoString, versionString)
					}
					override fun onComplete() { }
					
				})
				
			}
			return
		}
		
		// the local clock may be wrong, so check the invitation's age against the server time
		LeanCloud.getServerDateInBackground().subscribe(object : Observer<LCDate> {
			override fun onSubscribe(disposable : Disposable) { }
			
			override fun onNext(date : LCDate)
			{
				// Same age window as above, measured with the server date instead of the device
				// clock.
				val serverSeconds = date.date.time / 1000 - timeStampSecond
				if (serverSeconds >= -1 && serverSeconds < invitationExpireTime) {
					processInvitation(msgCode, gameInfoString, versionString)
				}
			}
			
			// If the server date cannot be fetched, the stale-looking invitation is dropped
			// without a reply.
			override fun onError(error : Throwable) { }
			override fun onComplete() { }
		})
	}
	
	// Removes the stored residual info so it is not sent again.
	fun clearOnlineGameResidualInfo()
	{
		val editor = MyApp.sharedPref.edit()
		editor.remove(residualInfoKey)
		editor.apply()
	}
	
	// Order of steps: drop duplicates, filter own messages, hand watch-room messages to
	// watchRoomManager, handle friend messages (which need no msgCode), require msgCode, then
	// dispatch the remaining categories. Each category branch returns early on malformed text
	// instead of throwing.
	fun dealWithOnlineGameIM(message : LCIMTextMessage)
	{
		val senderId = message.from ?: message.attrs ?.get("bimSenderId") as? String ?: return
		
		val attrs = readStringAttrs(message) ?: return
		val msgCat = attrs["msgCat"] ?: return
		
		val versionString = attrs["appVersion"] ?: "-"
		
		// the same message can arrive more than once, keep the last ids to skip duplicates
		val messageId = message.messageId
		// bimId is tracked alongside messageId. Either one seen before drops the message, and both
		// are recorded.
		val bimId = attrs["bimId"]
		var filterResult = false
		if (messageId != null) {
			if (processedMsgIds.contains(messageId)) {
				filterResult = true
			}
			else {
				processedMsgIds.add(messageId)
			}
		}
		if (bimId != null) {
			
			if (! processedMsgIds.contains(bimId)) {
				processedMsgIds.add(bimId)
			}
			else {
				filterResult = true
			}
		}
		// Keeps only the 100 most recent ids, dropping from the front.
		while (processedMsgIds.size > 100) processedMsgIds.removeAt(0)
		if (filterResult) {
			
			return
		}
		
		// Messages flagged by isSelfMessage can still trigger account actions on this device:
		// deletion logs out after a 2 s toast, and NeedRefreshSelf reloads the user.
		if (isSelfMessage(message)) {
			zlPrint("收到一条自己的消息，messageCatText: $msgCat")
			
			if (msgCat == DartIMCat.DeletingAccount.text) {
				zlPrint("自己正在另一台设备上删除帐号")
				delegate ?.get() ?.receiveSelfDeletingAccount()
				AppVars.toastInfoFlag.value = ToastInfo(R.string.deleteAccountSuccessfully, null, ToastDuration.Normal.duration, ToastColor.Positive.color)
				delay(2000) { logoutAndPopToRoot() }
			}
			else if (msgCat == DartIMCat.NeedRefreshSelf.text) {
				zlPrint("需要刷新自己")
				// The ACL-updated broadcast is passed as refreshLCUser's failedFunc.
				refreshLCUser(failedFunc = { sendBroadcast(IntentActionName.OnlineGameACLUpdatedBroadcast) })
				
			}
			
			// Of the user's own messages, only these two categories and watch-room messages
			// continue past this point.
			val needTrustCats = listOf(DartIMCat.WantToWatchGame, DartIMCat.CanJoinWatchRoom).map { it.text }
			
			if (! needTrustCats.contains(msgCat)) {
				if (attrs["isForWatchRoom"] == null) {
					zlPrint("本条dart message是来自自己的消息，不用再处理了")
					return
				}
			}
		}
		
		// Watch-room messages go to watchRoomManager. Those carrying gameContextString stop here;
		// the others continue into the category chain.
		if (attrs["isForWatchRoom"] != null) {
			watchRoomManager.dealWithWatchRoomIM(message)
			
			if (attrs["gameContextString"] != null) {
				return
			}
		}
		
		// The first "|"-separated part of the text is the name shown in the toast.
		if (msgCat == DartIMCat.FriendRequest.text) {
			
			val content = message.text ?: return
			val parameters = content.split("|")
			
			val userName = parameters[0]
			AppVars.toastInfoFlag.value = ToastInfo(R.string.xWantsToAddYouAsFriend, listOf(userName), ToastDuration.Normal.duration, ToastColor.Positive.color)
		}
		else if (msgCat == DartIMCat.AcceptFriendRequest.text) {
			
			// Text is "userId|userName"; without a name part the message is dropped.
			val messageText = message.text ?: return
			val parameters = messageText.split("|")
			
			val userId = parameters[0]
			val userName = parameters.getOrNull(1) ?: return
			
			val player = PlayerInfo(userId, userName, false)
			
			AppVars.toastInfoFlag.value = ToastInfo(R.string.xHasAcceptedYourFriendRequest, listOf(userName), ToastDuration.Normal.duration, ToastColor.Positive.color)
			
			// The new friend goes to the front of the list, and the list is assigned back to value
			// so the setter runs.
			if (AppVars.playerInfoArray.value == null) {
				AppVars.playerInfoArray.value = mutableListOf(player)
			}
			else {
				AppVars.playerInfoArray.value !!.add(0, player)
				AppVars.playerInfoArray.value = AppVars.playerInfoArray.value
			}
			
			updateFriendPlayerInfo(userId)
		}
		
		// Every category below depends on msgCode.
		if (attrs["msgCode"] == null) {
			zlPrint("messageCode为空，此条飞镖消息有问题")
			return
		}
		
		val msgCode = attrs["msgCode"] !!
		
		if (msgCat == DartIMCat.Invitation.text) {
			zlPrint("receive a game invitation, messageCode is:  $msgCode")
			
			// The message timestamp is in milliseconds and is passed on in seconds; an invitation
			// without text is dropped.
			willProcessInvitationSoon(attrs["msgCode"] !!, message.text ?: return, message.timestamp / 1000,
									  versionString)
		}
		
		else if (mateResponseCatArray.map { it.text }.contains(msgCat)) {
			processInvitationResponse(message)
		}
		
		else if (msgCat == DartIMCat.InvitationIsCanceled.text) {
			zlPrint("receive a invitation cancelled message, messageCode is:  $msgCode")
			
			// A cancellation only matters for the invitation this device is showing now.
			if (msgCode == data.activeMessageCode) {
				
				val gameInfoString = data.gameInfoString
				val creatorName = if (gameInfoString != null) GameInfoParser.getCreatorName(gameInfoString) else "-"
				AppVars.actionToastInfoFlag.value =
						ActionToastInfo(R.string.xHasCancelledTheOnlineGameInvitation, listOf(creatorName))
				
				onlineGameDirector.removeReceiveInvitationCardFragmentIfNeed()
				data.reset()
			}
		}
		
		
		else if (msgCat == DartIMCat.AlreadyRespondedOnAnotherDevice.text) {
			// The creator sends "active,additional". This branch applies when that code contains
			// this device's additional code, for example "A,b" containing "b".
			val multiA = data.additionalMessageCode ?: return
			
			if (attrs["msgCode"] !!.contains(multiA)) {
				
				val msgTextKey = attrs["msgTextKey"]
				// The key is resolved with getStringIdFromKey. A result of 0, like a missing key,
				// falls back to the raw message text.
				if (msgTextKey.isNullOrEmpty()) {
					AppVars.actionToastInfoFlag.value = ActionToastInfo(0).apply { fixedString = message.text }
				}
				else {
					val stringId = getStringIdFromKey(attrs["msgTextKey"] !!)
					if (stringId == 0) AppVars.actionToastInfoFlag.value = ActionToastInfo(0).apply { fixedString = message.text }
					else AppVars.actionToastInfoFlag.value = ActionToastInfo(stringId)
				}
				
				
				onlineGameDirector.removeReceiveInvitationCardFragmentIfNeed()
				data.reset()
			}
		}
		else if (msgCat == DartIMCat.InvitationExpired.text) {
			val multiA = data.additionalMessageCode ?: return
			
			if (attrs["msgCode"] !!.contains(multiA)) {
				AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.gameInvitationHasExpired)
				onlineGameDirector.removeReceiveInvitationCardFragmentIfNeed()
				data.reset()
			}
		}
		else if (msgCat == DartIMCat.StartGame.text) {
			
			// Once this device has an additional code, the exact match is replaced by a contains
			// check. Example: the creator sends "A,b,c", and the device whose code is "c" joins.
			var isJoiner = msgCode == data.activeMessageCode
			val additionalMessageCode = data.additionalMessageCode
			if (additionalMessageCode != null) {
				isJoiner = msgCode.contains(additionalMessageCode)
			}
			
			if (isJoiner) {
				
				val startGameInfoString = message.text ?: return
				zlPrint("接收到了来自发起发的开始比赛指令")
				// Adopting the extended code makes later in-game messages, which carry that code,
				// pass the activeMessageCode checks.
				data.activeMessageCode = attrs["msgCode"]
				data.gameInfoString = startGameInfoString
				
				val lobbyGameKey = attrs["lobbyGameKey"]
				
				onlineGameDirector.startOnlineGame(lobbyGameKey)
				
				
				val totalUserIdCount = GameInfoParser.getAllUserIds(data.gameInfoString !!).size
				// In a two-player game where isVersionEqualOrNewerThan(versionString, "3.2.0") is
				// false, the joiner is told video cannot start.
				if (isDeviceSupportVideoGame && totalUserIdCount == 2 && ! isVersionEqualOrNewerThan(versionString, "3.2.0")) {
					AppVars.toastInfoFlag.value = ToastInfo(R.string.cannotActivateVideoBecauseOthersNotSupport, null, ToastDuration.ExtraLong.duration, ToastColor.Neutral.color)
				}
				
			}
		}
		else if (msgCat == DartIMCat.CheckIfMateSupportVideoGame.text) {
			if (msgCode == data.activeMessageCode) {
				// Answers "1" only when this device supports video and the asker's version passes
				// isNewVideoVersion; otherwise it answers "0".
				val isSupportText = if (isDeviceSupportVideoGame) "1" else "0"
				sendDartMessageToMates(if (isNewVideoVersion(versionString)) isSupportText else "0",
									   listOf(senderId), DartIMCat.ResponseIsSupportVideoGame)
			}
		}
		else if (msgCat == DartIMCat.ResponseIsSupportVideoGame.text) {
			if (msgCode == data.activeMessageCode) {
				if (message.text == "1" && isNewVideoVersion(versionString)) {
					data.mateUserIdSetThatSupportVideo.add(senderId)
					// videoAbilityConfirmed fires only when the first supporting mate is recorded.
					if (data.mateUserIdSetThatSupportVideo.size == 1) {
						delegate ?.get() ?.videoAbilityConfirmed()
					}
				}
				else {
					data.gameInfoString ?.let { gameInfoString ->
						
						data.mateUserIdSetThatNotSupportVideo.add(senderId)
						val mateUserIds = GameInfoParser.getMateUserIds(gameInfoString)
						// The no-video toast appears only once every mate in gameInfoString has
						// reported no support.
						if (data.mateUserIdSetThatNotSupportVideo.size == mateUserIds.size) {
							AppVars.toastInfoFlag.value = ToastInfo(R.string.cannotActivateVideoBecauseOthersNotSupport, null, ToastDuration.ExtraLong.duration, ToastColor.Neutral.color)
						}
					}
				}
			}
		}
		else if (msgCat == DartIMCat.UseUpCoins.text) {
			if (msgCode == data.activeMessageCode) {
				delegate ?.get() ?.receiveUseUpCoins(message.text ?: return)
			}
		}
		else if (msgCat == DartIMCat.CoinsDeducted.text) {
			// This category is not tied to the active code. The user is refreshed, and the coins
			// broadcast and cloud update run in the callback passed to refreshLCUser.
			refreshLCUser({
				sendBroadcast(IntentActionName.CoinsUpdatedBroadcast)
				updateOnlineUserToCloud()
			})
		}
		else if (msgCat == DartIMCat.PayToActivateVideo.text) {
			if (msgCode == data.activeMessageCode) {
				delegate ?.get() ?.receivePayToActivateVideo(senderId, message.text ?: return)
			}
		}
		else if (msgCat == DartIMCat.VideoPayerRecorded.text) {
			if (msgCode == data.activeMessageCode) {
				// Text is "payerId,value"; a missing second part drops the message.
				val arr = message.text ?.split(",") ?: return
				delegate ?.get() ?.receivePayToActivateVideo(arr[0], arr.getOrNull(1) ?: return)
			}
		}
		else if (msgCat == DartIMCat.ResumeVideoFromTempDisable.text) {
			if (msgCode == data.activeMessageCode) {
				delegate ?.get() ?.receiveResumeVideoFromTempDisable()
			}
		}
		else if (msgCat == DartIMCat.TryToSelectNumber.text) {
			if (msgCode == data.activeMessageCode) {
				delegate ?.get() ?.receiveMateTryToSelectNumber(message.text ?.toIntOrNull() ?: return, senderId)
			}
		}
		else if (msgCat == DartIMCat.DidSelectNumber.text) {
			if (msgCode == data.activeMessageCode) {
				// The return inside map leaves dealWithOnlineGameIM itself, so a single
				// non-integer element drops the whole message.
				delegate ?.get() ?.receiveMateDidSelectNumbers(
						(message.text ?: return).split(",").map { it.toIntOrNull() ?: return }.toMutableList())
			}
		}
		else if (msgCat == DartIMCat.SelectedNumberIsTaken.text) {
			if (msgCode == data.activeMessageCode) {
				// Text is "number,value"; both parts are required.
				val parameters = message.text ?.split(",") ?: return
				val number = parameters[0].toIntOrNull() ?: return
				delegate ?.get() ?.receiveSelectedNumberIsTaken(number, parameters.getOrNull(1) ?: return)
			}
		}
		else if (msgCat == DartIMCat.AllPlayersHaveSelectedNumbers.text) {
			if (msgCode == data.activeMessageCode) {
				delegate ?.get() ?.receiveAllPlayersHaveSelectedNumbers(
						(message.text ?: return).split(",").map { it.toIntOrNull() ?: return }.toMutableList())
			}
		}
		else if (msgCat == DartIMCat.ProgressShoots.text) {
			// Layout: sector, multiplier, dartsLeft, then three integer triples at indexes 3–5,
			// 6–8 and 9–11, each building one Shoot.
			if (msgCode == data.activeMessageCode) {
				zlPrint("收到了来自mate的progressShoots消息，且messageCode匹配：${message.text}")
				
				val importArray = message.text ?.split(",") ?: return
				if (! hasIntFieldsExceptDartsLeft(importArray, 12)) return
				if (! isActualPointsValid(attrs["actualPoints"])) return
				val sector = importArray[0].toInt()
				val multiplier = importArray[1].toInt()
				val dartsLeft = importArray[2]
				
				val shoot1 = Shoot(importArray[3].toInt(), importArray[4].toInt(), importArray[5].toInt())
				val shoot2 = Shoot(importArray[6].toInt(), importArray[7].toInt(), importArray[8].toInt())
				val shoot3 = Shoot(importArray[9].toInt(), importArray[10].toInt(), importArray[11].toInt())
				
				val shoots = mutableListOf(shoot1, shoot2, shoot3)
				
				// The six validated numbers are split into pairs: 0–1 for shoot1, 2–3 for shoot2
				// and 4–5 for shoot3.
				val actualPointsText = attrs["actualPoints"]
				if (actualPointsText != null) {
					val points = actualPointsText.split(",")
					points[0].toFloat()
					shoot1.actualPoint = listOf(points[0].toDouble(), points[1].toDouble())
					shoot2.actualPoint = listOf(points[2].toDouble(), points[3].toDouble())
					shoot3.actualPoint = listOf(points[4].toDouble(), points[5].toDouble())
				}
				
				// Every received shoot gets Normal speed and the same sector, multiplier and
				// dartsLeft extra, whatever the sender used.
				val shootSpeed = ShootSpeed.Normal
				
				
				for (shoot in shoots) {
					shoot.shootSpeed = shootSpeed
					shoot.extra = ShootExtra(sector, multiplier, dartsLeft)
				}
				
				// Shoots with zoneNumber 0 are removed. Unlike the Shoots branch, the delegate is
				// called even when the list ends up empty.
				val emptyShoot = shoots.filter { it.zoneNumber == 0 }
				emptyShoot.forEach { shoots.remove(it) }
				
				delegate ?.get() ?.receiveMateProgressShoots(shoots, sector, multiplier)
			}
		}
		else if (msgCat == DartIMCat.Shoots.text) {
			if (msgCode == data.activeMessageCode) {
				zlPrint("收到了来自mate的投镖消息，且messageCode匹配：${message.text}")
				
				val importArray = message.text ?.split(",") ?: return
				// Exactly 12 fields means three integer triples, as in ProgressShoots. Any other
				// size needs at least 9 fields and uses pairs with the two-argument Shoot: 3–4,
				// 5–6 and 7–8.
				if (! hasIntFieldsExceptDartsLeft(importArray, if (importArray.size == 12) 12 else 9)) return
				if (! isActualPointsValid(attrs["actualPoints"])) return
				val sector = importArray[0].toInt()
				val multiplier = importArray[1].toInt()
				val dartsLeft = importArray[2]
				
				val hasO4SpeedArray = importArray.size == 12
				val shoot1 = if (hasO4SpeedArray) Shoot(importArray[3].toInt(), importArray[4].toInt(),
														importArray[5].toInt()) else Shoot(importArray[3].toInt(),
																						   importArray[4].toInt())
				val shoot2 = if (hasO4SpeedArray) Shoot(importArray[6].toInt(), importArray[7].toInt(),
														importArray[8].toInt()) else Shoot(importArray[5].toInt(),
																						   importArray[6].toInt())
				val shoot3 = if (hasO4SpeedArray) Shoot(importArray[9].toInt(), importArray[10].toInt(),
														importArray[11].toInt()) else Shoot(importArray[7].toInt(),
																						   importArray[8].toInt())
				
				val shoots = mutableListOf(shoot1, shoot2, shoot3)
				
				
				val actualPointsText = attrs["actualPoints"]
				if (actualPointsText != null) {
					val points = actualPointsText.split(",")
					points[0].toFloat()
					shoot1.actualPoint = listOf(points[0].toDouble(), points[1].toDouble())
					shoot2.actualPoint = listOf(points[2].toDouble(), points[3].toDouble())
					shoot3.actualPoint = listOf(points[4].toDouble(), points[5].toDouble())
				}
				
				val shootSpeed = ShootSpeed.Normal
				
				
				for (shoot in shoots) {
					shoot.shootSpeed = shootSpeed
					shoot.extra = ShootExtra(sector, multiplier, dartsLeft)
				}
				
				val emptyShoot = shoots.filter { it.zoneNumber == 0 }
				emptyShoot.forEach { shoots.remove(it) }
				
				// A round whose shoots were all zone 0 is not forwarded.
				if (shoots.isNotEmpty()) {
					delegate ?.get() ?.receiveMateShoots(shoots, sector, multiplier)
				}
			}
		}
		else if (msgCat == DartIMCat.InputScore.text) {
			if (msgCode == data.activeMessageCode) {
				val parameters = message.text ?.split(",") ?: return
				// Layout: sector, multiplier, dartsLeft, then the InputScoreInfo constructor
				// value, specifiedShootAmount, checkoutChance, and a bust flag where 1 means true.
				if (! hasIntFieldsExceptDartsLeft(parameters, 7)) return
				val sector = parameters[0].toInt()
				val multiplier = parameters[1].toInt()
				val dartsLeft = parameters[2]
				val inputScoreInfo = InputScoreInfo(parameters[3].toInt())
				inputScoreInfo.specifiedShootAmount = parameters[4].toInt()
				inputScoreInfo.checkoutChance = parameters[5].toInt()
				inputScoreInfo.isMarkedAsBustByUser = (parameters[6].toInt()) == 1
				inputScoreInfo.shootSpeed = ShootSpeed.Normal
				inputScoreInfo.extra =
						ShootExtra(sector, multiplier, dartsLeft)
				
				delegate ?.get() ?.receiveMateInputScore(inputScoreInfo)
			}
		}
		else if (msgCat == DartIMCat.AskRenderIM.text) {
			if (msgCode == data.activeMessageCode) {
				data.gameInfoString ?.let { gameInfoString ->
					
					val userIdArray = GameInfoParser.getMateUserIds(gameInfoString)
					// The latest dart message is resent to every mate in gameInfoString, not only
					// to the one who asked.
					imManager.resendLatestDartIM(userIdArray)
				}
			}
		}
		else if (msgCat == DartIMCat.RestartCurrentLeg.text) {
			if (msgCode == data.activeMessageCode) {
				val importArray = message.text ?.split(",") ?: return
				delegate ?.get() ?.receiveMateRestart(importArray, senderId)
			}
		}
		else if (msgCat == DartIMCat.ToNewLeg.text) {
			if (msgCode == data.activeMessageCode) {
				val importArray = message.text ?.split(",") ?: return
				val newGameInfoString = attrs["newGameInfoString"]
				
				delegate ?.get()?.receiveMateToNewLeg(importArray, senderId, newGameInfoString)
			}
		}
		else if (msgCat == DartIMCat.InResultPage.text) {
			if (msgCode == data.activeMessageCode) {
				// Each sender is added once, and the set is assigned back so the property's setter
				// runs.
				if (! data.userIdSetThatFinishedTheLeg.contains(senderId)) {
					data.userIdSetThatFinishedTheLeg.add(senderId)
					data.userIdSetThatFinishedTheLeg = data.userIdSetThatFinishedTheLeg
				}
			}
		}
		else if (msgCat == DartIMCat.GameTerminated.text) {
			if (msgCode == data.activeMessageCode) {
				AppVars.actionToastInfoFlag.value =
						ActionToastInfo(R.string.onlineGameTerminatedBecauseMateSideQuit,
										listOf(message.text))
				// The delegate ends the game first, then data is reset.
				terminateOnlineGame()
			}
		}
		else if (msgCat == DartIMCat.InvitationExpiredAtReceiverSide.text) {
			if (msgCode == data.activeMessageCode) {
				AppVars.actionToastInfoFlag.value =
						ActionToastInfo(R.string.onlineGameTerminatedBecauseMateSideExpired,
										listOf(message.text))
				terminateOnlineGame()
			}
		}
		else if (msgCat == DartIMCat.LobbyGameKeyCreatedInGame.text) {
			if (msgCode == data.activeMessageCode) {
				
				delegate ?.get() ?.receiveLobbyGameKeyCreatedInGame(message.text ?: return)
			}
		}
		else if (msgCat == DartIMCat.LobbyRoomIsFull.text) {
			// Only codes this device saved are accepted, and only a logged-in creator in the
			// Available state acts on the message.
			if (! readMsgCodeArrayFromDevice().contains(msgCode)) return
			zlPrint("收到lobbyRoomIsFull消息，且messageCode匹配")
			
			val redisKey = message.text ?: return
			val redisKeyInfo = LobbyRedisKeyInfo(redisKey)
			val creatorId = redisKeyInfo.creatorId
			
			if (LCUser.currentUser() ?.objectId != creatorId || data.status != OnlineGameStatus.Available) {
				zlPrint("但比赛的creatorId并非当前登录用户，或用户现在不是available状态。")
				return
			}
			
			// The server is asked again. A String result means the game is still full, and status
			// is re-checked because it can change while the call runs.
			LCCloud.callFunctionInBackground<Any>("checkIsLobbyGameFull", mapOf("redisKey" to redisKey)).subscribe(object : Observer<Any> {
				override fun onSubscribe(disposable : Disposable)
				{ }
				
				override fun onNext(t : Any)
				{
					val value = t as? String ?: return
					if (data.status != OnlineGameStatus.Available) return
					
					zlPrint("目前该比赛依然是满选手状态: $value")
					// A floating circle already showing this game is refreshed and enlarged.
					// Otherwise this key is saved as the residual created room and the circle is
					// shown for it.
					if (lobbyManager.floatingCircle != null) {
						val circleRedisKey = lobbyManager.floatingCircle?.cellData?.redisKey
						if (circleRedisKey == redisKey) {
							lobbyManager.floatingCircle ?.getLobbyGame()
							lobbyManager.floatingCircle ?.changeToLargeMode(true)
						}
						else {
							lobbyManager.saveResidualCreatedRoomInfo(redisKey)
							lobbyManager.showLobbyGameCircleIfNeed()
						}
					}
					else {
						lobbyManager.saveResidualCreatedRoomInfo(redisKey)
						lobbyManager.showLobbyGameCircleIfNeed()
					}
					
					AppVars.toastInfoFlag.value =
							ToastInfo(R.string.yourLobbyGameCanStart, null, ToastDuration.Long.duration, ToastColor.Positive.color)
					playSound("push")
					
				}
				
				override fun onError(error : Throwable)
				{ }
				
				override fun onComplete()
				{ }
			})
			
		}
		else if (msgCat ==DartIMCat.WatchRoomCreated.text){
			// A mate receives the room id from the creator, finds the room and joins it; query or
			// join errors leave watchRoomManager unchanged.
			if (msgCode != data.activeMessageCode) return
			zlPrint("收到比赛创建者的消息，告知watchRoom已经创建好了")
			
			val watchRoomId = attrs["watchRoomId"] ?: return
			val convQuery = imManager.imClient?.chatRoomQuery?:return
			convQuery.whereEqualTo("objectId", watchRoomId)
			convQuery.findInBackground(object : LCIMConversationQueryCallback() {
				override fun done(results : MutableList<LCIMConversation>?, e : LCIMException?)
				{
					if (results.isNullOrEmpty() || e != null) return
					
					results[0].join(object : LCIMConversationCallback() {
						override fun done(e : LCIMException?)
						{
							if (e != null) return
							watchRoomManager.watchRoom = results[0]
							watchRoomManager.watchRoomId = watchRoomId
						}
					})
					
				}
			})
		}
		else if (msgCat == DartIMCat.XJoinedWatchRoom.text) {
			if (msgCode != data.activeMessageCode) return
			zlPrint("有人加入了观赛室")
			delegate?.get()?.someoneJoinedWatchRoom()
		}
		else if (msgCat == DartIMCat.WantToWatchGame.text) {
			
			// Creator-side handling of a request to watch. It is served when the requested key
			// contains the active code, or when this device is not in an online game. Non-creators
			// answer immediately with the current room. The creator queues the watcher, then sends
			// to the existing room or creates a new one.
			val lobbyGameKey = attrs["lobbyGameKey"] ?: return
			
			val activeMessageCode = data.activeMessageCode ?: return
			
			val gameContext = delegate?.get()?.gameContext ?: return
			
			val isInvitationMessage = lobbyGameKey.contains(activeMessageCode)
			
			if (isInvitationMessage || (data.status != OnlineGameStatus.InOnlineGame)) {
				val isVersionSafetyForAll = isHisVersionSafeToPlay(gameContext.gameName, versionString)
				if (isVersionEqualOrNewerThan(versionString, "4.1.7") && isVersionSafetyForAll) {
					
					// sendWatchRoomIdToWatchers returns without sending when no room exists yet.
					if (data.role != OnlineGameRole.Creator) return sendWatchRoomIdToWatchers(lobbyGameKey, gameContext, activeMessageCode, listOf(senderId), false)
					
					watchRoomManager.pendingResponseWatchers.add(senderId)
					if (watchRoomManager.watchRoom != null)
						return sendWatchRoomIdToWatchers(lobbyGameKey, gameContext, activeMessageCode, watchRoomManager.pendingResponseWatchers, false)
					
					val attributes = mapOf("redisKey" to lobbyGameKey)
					
					// The created room carries the redis key as an attribute. needSendToMates is
					// true here so the mates also learn the new room id.
					imManager.imClient ?.createChatRoom("watchRoom", attributes, object : LCIMConversationCreatedCallback() {
						override fun done(conversation : LCIMConversation?, e : LCIMException?)
						{
							
							if (conversation == null || e != null) return
							watchRoomManager.watchRoom = conversation
							sendWatchRoomIdToWatchers(lobbyGameKey, gameContext, activeMessageCode, watchRoomManager.pendingResponseWatchers, true)
						}
					})
				}
				else {
					// The watcher's version is too old or unsafe. Only the creator replies:
					// NeedUpdateAppToWatchThisGame when isVersionEqualOrNewerThan(versionString,
					// "3.8.8") holds, CannotWatchGame otherwise.
					print("收到wantToWatchGame的消息，但想要观察者的版本过低，或notSafeToWatch。")
					if (data.role == OnlineGameRole.Creator) {
						if (isVersionEqualOrNewerThan(versionString, "3.8.8")) {
							sendDartMessageToMates("-", listOf(senderId), DartIMCat.NeedUpdateAppToWatchThisGame, mapOf("lobbyGameKey" to lobbyGameKey))
						} else {
							sendDartMessageToMates("-", listOf(senderId), DartIMCat.CannotWatchGame, mapOf("lobbyGameKey" to lobbyGameKey))
						}
					}
				}
			}
			else {
				// A different game is in progress, so the creator refuses the watch request.
				if (data.role == OnlineGameRole.Creator) {
					zlPrint("告诉对方该比赛无法观战")
					sendDartMessageToMates("-", listOf(senderId), DartIMCat.CannotWatchGame, mapOf("lobbyGameKey" to lobbyGameKey))
				}
			}
		}
		else if (msgCat == DartIMCat.CannotWatchGame.text) {
			zlPrint("作为观战申请方，收到了比赛创建者发来的消息，告知暂时无法观战")
			
			val lobbyGameKey = attrs["lobbyGameKey"] ?: return
			// The toast appears only if this device is still waiting to watch that exact key.
			val watchRedisKey = lobbyManager.toWatchRedisKey ?: return
			
			if (watchRedisKey == lobbyGameKey) {
				AppVars.toastInfoFlag.value = ToastInfo(R.string.cannotWatchGame)
			}
		}
		else if (msgCat == DartIMCat.NeedUpdateAppToWatchThisGame.text) {
			val lobbyGameKey = attrs["lobbyGameKey"] ?: return
			val watchRedisKey = lobbyManager.toWatchRedisKey ?: return
			if (watchRedisKey == lobbyGameKey) {
				AppVars.toastInfoFlag.value = ToastInfo(R.string.needUpdateAppToWatchThisGame)
			}
		}
		else if (msgCat == DartIMCat.CanJoinWatchRoom.text) {
			
			// Watcher-side checks, in order: the key is still the one requested, the game is
			// supported here, a Killer game's version is recent enough, and watchRoomManager
			// allows joining now.
			val lobbyGameKey = attrs["lobbyGameKey"] ?: return
			val watchRedisKey = lobbyManager.toWatchRedisKey
			if (watchRedisKey != lobbyGameKey) {
				zlPrint("收到canJoinWatchRoom的消息，但本侧已过期")
				return
			}
			
			if (GameName.fromValue(message.text ?: return) == GameName.NotSupported) {
				zlPrint("收到canJoinWatchRoom的消息，但该比赛本端不支持")
				return
			}
			
			if (GameName.fromValue(message.text ?: return) == GameName.Killer && isVersionOutdatedForKiller(versionString)) {
				print("收到canJoinWatchRoom的消息，但正在比赛的killer版本过低，不能观赛")
				return
			}
			
			if (! watchRoomManager.canJoinWatchRoomNow) {
				zlPrint("收到canJoinWatchRoom的消息，但WatchRoomManager判定目前无法加入。")
				return
			}
			
			
			val watchRoomId = attrs["watchRoomId"] ?: return
			val gameContextString = attrs["gameContextString"] ?: return
			
			zlPrint("作为观战申请方，收到了比赛创建者发来的消息，告知可以加入watch room了， watchRoomId: $watchRoomId")
			
			val query = imManager.imClient?.chatRoomQuery ?: return
			// The room id is stored before the query finishes, so sendMessageToWatchRoom can
			// already find the room by id.
			watchRoomManager.watchRoomId = watchRoomId
			query.whereEqualTo("objectId", watchRoomId)
			query.findInBackground(object : LCIMConversationQueryCallback() {
				
				override fun done(results : MutableList<LCIMConversation>?, err : LCIMException?)
				{

					if (results.isNullOrEmpty() || err != null) {
						return
					}
					
					// The key is checked again because the requested key can change while the
					// query runs.
					if (lobbyManager.toWatchRedisKey != lobbyGameKey) return
					
					val watchRoom = results[0]
					
					watchRoom.join(object : LCIMConversationCallback() {

						override fun done(e : LCIMException?)
						{
							if (e == null) {
								zlPrint("join watch room成功")
								
								watchRoomManager.watchRoom = watchRoom
								watchRoomManager.gameContextString = gameContextString
								// The lobby opens the watch page on this broadcast.
								sendBroadcast(IntentActionName.ToWatchGameFragmentBroadcast, Bundle().apply {
									putString("gameContextString", gameContextString)
									putString("lobbyGameKey", lobbyGameKey)
								})
							}
							else {
								zlPrint("join watch room失败")
							}
						}
					})
				}
			})
		}
	}
	
	// The delegate ends the game screen before data is reset.
	private fun terminateOnlineGame()
	{
		delegate ?.get()?.terminateOnlineGame()
		data.reset()
	}
	
	// Adds the code at the front and trims to 100. Saving a 101st code drops the oldest one.
	fun saveMsgCodeToDevice(msgCode : String)
	{
		val codeArray = readMsgCodeArrayFromDevice()
		codeArray.add(0, msgCode)
		
		while (codeArray.count() > 100) {
			codeArray.removeAt(codeArray.count() - 1)
		}
		
		val editor = MyApp.sharedPref.edit()
		editor.putString("savedMsgCodeArray", codeArray.toList().stringArrayToString())
		editor.apply()
	}
	
	// The stored value is "msgCode|isLegComplete|legRoughTime|dartsTime|roundAmount" under a
	// per-user key. The entry is removed in every path that gets past the parsing, whether or not
	// it was reported.
	fun saveSelfTrustInfoToServerIfNeed(badCode : Int = 0)
	{
		val userId = LCUser.currentUser() ?.objectId ?: return
		val trustInfo = MyApp.sharedPref.getString("trustInfoKey$userId", null) ?: return
		
		val parameters = trustInfo.split("|")
		if (parameters.size < 5) return
		
		// Zero rounds means nothing to report, and it also avoids dividing by zero below.
		if (parameters[4].toDouble() == 0.0) {
			val editor = MyApp.sharedPref.edit()
			editor.remove("trustInfoKey$userId")
			editor.apply()
			return
		}
		
		val legRoughTime = parameters[2].toDouble()
		// Example: dartsTime 40 over 10 rounds gives 4.0 per round, above the 3.6 limit. A
		// complete leg ("1") of 100 s with those numbers is reported with badCode 0.
		val dartTimePerRound = parameters[3].toDouble() / parameters[4].toDouble()
		
		// only plausible legs are reported, unless the caller forces it with badCode 3
		if (badCode == 3 || ! ((parameters[1] == "0" && legRoughTime < 60.0) || legRoughTime < 24.0 || dartTimePerRound < 3.6
						|| (badCode == 2 && AppVars.mightCrashBefore))) {
			// The result and any error of the cloud call are ignored.
			LCCloud.callFunctionInBackground<Any>("saveTrustInfo", mutableMapOf<String, Any>(
					"userId" to userId,
					"msgCode" to parameters[0],
					"badCode" to badCode.toString(),
					"isLegComplete" to parameters[1],
					"legRoughTime" to parameters[2],
					"dartsTime" to parameters[3],
					"roundAmount" to parameters[4],
					"appVersion" to "4227")).subscribe(object : Observer<Any> {
				override fun onSubscribe(disposable : Disposable)
				{ }
				
				override fun onNext(t : Any)
				{ }
				
				override fun onError(error : Throwable)
				{ }
				
				override fun onComplete()
				{ }
			})
		}
		
		val editor = MyApp.sharedPref.edit()
		editor.remove("trustInfoKey$userId")
		editor.apply()
	}
	
	// Sends CanJoinWatchRoom, with the game name as text and a reduced game context, to the given
	// watchers. The pending watcher list is cleared after success and after failure alike. It
	// returns early when no room id or reduced context exists.
	private fun sendWatchRoomIdToWatchers(redisKey : String, gameContext : GameContext, messageCode : String, watcherIds : List<String>, needSendToMates : Boolean)
	{
		val conversationId = watchRoomManager.watchRoom ?.conversationId ?: return
		val smallerGameContext = gameContext.smallerGameContextForWatchRoom() ?: return
		
		if (watcherIds.isNotEmpty()) {
			val message = LCIMTextMessage()
			message.text = smallerGameContext.gameName.value
			message.attrs = mapOf(
					"msgCat" to DartIMCat.CanJoinWatchRoom.text,
					"msgCode" to messageCode,
					"watchRoomId" to conversationId,
					"lobbyGameKey" to redisKey,
					"gameContextString" to smallerGameContext.toJsonString(),
					"appVersion" to "4.2.27")
			
			imManager.sendTextIM(message, watcherIds, "lobby", successFunc = {
				zlPrint("成功将watchRoomId告知了观看者")
				watchRoomManager.pendingResponseWatchers = mutableListOf()
			}, failedFunc = {
				zlPrint("无法将watchRoomId告知观看者")
				watchRoomManager.pendingResponseWatchers = mutableListOf()
			})
		}
		
		// Mates learn the room id only when the room was just created and at least one watcher was
		// told.
		if (data.gameInfoString != null && needSendToMates && watcherIds.isNotEmpty()) {
			sendDartMessageToMates("-", GameInfoParser.getMateUserIds(data.gameInfoString !!), DartIMCat.WatchRoomCreated, mapOf("watchRoomId" to conversationId))
		}
	}
	
	// Does nothing for an empty list. Without an active code or a logged-in user, the game is
	// ended with a self-side error toast.
	fun sendDartMessageToMates(imString : String, mateUserIds : List<String>, msgCat : DartIMCat, extraMap : Map<String, String>? = null, successFunc : () -> Unit = {})
	{
		if (mateUserIds.isEmpty()) {
			return
		}
		
		if (data.activeMessageCode != null && LCUser.currentUser() != null) {
			val message = LCIMTextMessage()
			message.text = imString
			
			// Extra entries are added after the base keys, so an extra entry with the same key
			// replaces the base value.
			val attrs = if (extraMap != null && extraMap.isNotEmpty()) {
				mapOf(
						"msgCode" to data.activeMessageCode !!,
						"msgCat" to msgCat.text,
						"appVersion" to "4.2.27") + extraMap
			}
			else {
				mapOf(
						"msgCode" to data.activeMessageCode !!,
						"msgCat" to msgCat.text,
						"appVersion" to "4.2.27")
			}
			
			message.attrs = attrs
			
			zlPrint("sendDartMessageToMates OK: $msgCat, text: $imString")
			
			imManager.sendDartIM(message, mateUserIds, "onlineGame", successFunc)
			return
		}
		
		AppVars.actionToastInfoFlag.value =
				ActionToastInfo(R.string.onlineGameTerminatedBecauseSelfSideError)
		terminateOnlineGame()
	}
	
	// Skips unless a watch room or room id exists, an active code is set, and a reduced context
	// can be built. The delegate's current context is used when none is given.
	fun sendGameContextToWatchRoomIfNeed(msgCat : DartIMCat, specifiedGameContext : GameContext? = null)
	{
		if (watchRoomManager.watchRoom == null && watchRoomManager.watchRoomId == null) return
		val activeMessageCode = data.activeMessageCode ?: return
		
		val gameContext = (specifiedGameContext?:(delegate?.get()?.gameContext ?: return))
		
		val smallerGameContext = gameContext.smallerGameContextForWatchRoom() ?: return
		
		// consecutive messages are spaced out by 800 ms each
		val sendingTime= watchRoomManager.msgDelayTime
		// Each call waits for the accumulated delay before it. Three quick calls are scheduled at
		// 0, 800 and 1600 ms, and the first call starts watchRoomManager's timer.
		if (watchRoomManager.msgDelayTime == 0L) {
			watchRoomManager.msgDelayTime += 800
			watchRoomManager.startTimer()
		}
		else {
			watchRoomManager.msgDelayTime += 800
		}
		
		val message = LCIMTextMessage()
		message.text = smallerGameContext.gameName.value
		message.attrs = mapOf("msgCode" to activeMessageCode, "msgCat" to msgCat.text, "isForWatchRoom" to "1", "gameContextString" to smallerGameContext.toJsonString(), "appVersion" to "4.2.27")
		
		val messageOption = LCIMMessageOption()
		// Watch-room updates are sent with High priority.
		messageOption.priority = LCIMMessageOption.MessagePriority.High
		
		delay(sendingTime) {
			// The total is read again when the delay ends, as changed meanwhile by
			// watchRoomManager's timer. Above 2400 ms this update is not sent.
			if (watchRoomManager.msgDelayTime <= 2400L) {
				if (watchRoomManager.watchRoom != null) {
					watchRoomManager.watchRoom ?.sendMessage(message, messageOption, object : LCIMConversationCallback() {
						override fun done(e : LCIMException?)
						{ }
					})
				}
				else if (watchRoomManager.watchRoomId != null) {
					// Without a live room object, the room is found by id for this one send, and
					// the result is not stored.
					val watchRoomId = watchRoomManager.watchRoomId !!
					imManager.imClient ?.chatRoomQuery ?.let { convQuery ->
						convQuery.whereEqualTo("objectId", watchRoomId)
						convQuery.findInBackground(object : LCIMConversationQueryCallback() {
							override fun done(results : MutableList<LCIMConversation>?, e : LCIMException?)
							{
								if (results.isNullOrEmpty() || e != null) return
								
								results[0].sendMessage(message, messageOption, object : LCIMConversationCallback() {
									override fun done(e : LCIMException?)
									{ }
								})
							}
						})
					}
				}
			}
		}
		
	}
	
	// Same routing as sendGameContextToWatchRoomIfNeed, but without throttling and with default
	// priority.
	fun sendMessageToWatchRoom(msgCode : String, msgCat : DartIMCat, imText : String)
	{
		val message = LCIMTextMessage()
		message.text = imText
		
		message.attrs = mapOf("msgCode" to msgCode, "msgCat" to msgCat.text, "isForWatchRoom" to "1", "appVersion" to "4.2.27")
		
		if (watchRoomManager.watchRoom != null) {
			val watchRoom = watchRoomManager.watchRoom !!
			watchRoom.sendMessage(message, object : LCIMConversationCallback() {
				override fun done(e : LCIMException?)
				{ }
			})
		}
		else if (watchRoomManager.watchRoomId != null) {
			val watchRoomId = watchRoomManager.watchRoomId !!
			
			val convQuery = imManager.imClient?.chatRoomQuery ?: return
			convQuery.whereEqualTo("objectId", watchRoomId)
			convQuery.findInBackground(object : LCIMConversationQueryCallback() {
				override fun done(results : MutableList<LCIMConversation>?, e : LCIMException?)
				{
					if (results.isNullOrEmpty() || e != null) return
					
					results[0].sendMessage(message, object : LCIMConversationCallback() {
						override fun done(e : LCIMException?)
						{ }
					})
				}
			})
		}
	}
	
	// Replays a GameTerminated message saved by saveOnlineGameResidualInfo. Array layout: 0
	// channel, 1 "-", 2 comma-joined mate ids, 3 the user's name as text, 4 msg code, 5 category,
	// 6 app version, 7 lobby redis key or empty. It retries every 2 s until the send succeeds,
	// then clears the saved info.
	fun sendOnlineGameResidualMessageIfNeed()
	{
		val str = MyApp.sharedPref.getString(residualInfoKey, null)
		if (str != null) {
			val type = object : TypeToken<List<String>>(){}.type
			
			val arr = Gson().fromJson<List<String>>(str, type)
			val msg = LCIMTextMessage()
			msg.text = arr[3]
			
			msg.attrs = mapOf(
					"msgCode" to arr[4],
					"msgCat" to arr[5],
					"appVersion" to arr[6])
			
			val userIds = arr[2].split(",")
			// A non-empty redis key is deleted on the server; the result is ignored.
			if (arr.size >= 8 && arr[7].isNotEmpty()) {
				LCCloud.callFunctionInBackground<Any>(
						"deleteRedisKey", mapOf("redisKey" to arr[7])
										).subscribe(object : Observer<Any> {
					override fun onSubscribe(disposable : Disposable)
					{ }
					
					override fun onNext(t : Any)
					{
					}
					
					override fun onError(error : Throwable)
					{ }
					
					override fun onComplete()
					{ }
				})
			}
			
			imManager.sendTextIM(msg, userIds, arr[0], successFunc = {
				zlPrint("sendOnlineGameResidualMessage success")
				clearOnlineGameResidualInfo()
			}, failedFunc = {
				delay(2000) { sendOnlineGameResidualMessageIfNeed() }
			})
		}
	}
	
	// Saves nothing without game info, an active code or at least one mate. The user's name is
	// stored as the message text, and GameTerminated on the mates' side shows that text in its
	// toast.
	fun saveOnlineGameResidualInfo(redisKey : String?)
	{
		val gameInfoString = data.gameInfoString ?: return
		val messageCodeString = data.activeMessageCode ?: return
		
		val lobbyRedisKeyStr = redisKey ?: ""
		val selfUsername = LCUser.currentUser().username ?: ""
		val selfUserName = removeInvalidNameCharacters(selfUsername)
			
		val mateUserIds = GameInfoParser.getMateUserIds(gameInfoString)
		if (mateUserIds.isEmpty()) return
		
		val arr = listOf<String>("onlineGame", "-", mateUserIds.stringArrayToString(), selfUserName, messageCodeString, DartIMCat.GameTerminated.text, "4.2.27", lobbyRedisKeyStr)
		val arrStr = Gson().toJson(arr)
		
		val editor = MyApp.sharedPref.edit()
		editor.putString(residualInfoKey, arrStr)
		editor.apply()
	}
	
}
