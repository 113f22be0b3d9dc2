/*
 * Keeps the signed-in LeanCloud user and the shared state in AppVars in step with the server.
 * OperationData queries set purchase blocking, the force-update flag, the top message and the FAQ
 * URL. refreshLCUser reloads the user; its first success in a session runs
 * setUpSomeDataAfterLoginOrFirstRefresh, which starts avatar, X01, installation, IM, billing and
 * lobby work and resumes pending account deletion or stats reset. Refresh error codes 210, 211 and
 * 403 lead into logoutAndPopToRoot, which clears stored and in-memory state. Every server call is
 * asynchronous through an RxJava observer, so results land after the calling function returns, and
 * many failures are dropped.
 */
package com.obvodor.dartsmind.appSupport

import android.content.Context
import android.os.Bundle

import cn.leancloud.LCCloud
import cn.leancloud.LCException
import cn.leancloud.LCFile
import cn.leancloud.LCInstallation
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import cn.leancloud.im.v2.messages.LCIMTextMessage

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.lobby.lobbyManager
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.OnlineGameStatus
import com.obvodor.dartsmind.onlineGame.conversationManager
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.statsPage.CachePolicyManager
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.keychainHelper

import app.nav.AccountDeletionHelper

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.Date

const val invalidNameCharacters: String = "[<!@#*|:;,>\"]\\\\"

/**
 * Reads the single blockAdrPurchase record. A numberInfo that is not an Int leaves
 * blockAdrPurchaseTime as it was, while any booleanInfo other than true sets the flag to false. If
 * no record is found, both values stay unchanged.
 */
fun checkBlockPurchase() {
    val query = LCQuery<LCObject>("OperationData")

    query.whereEqualTo("purpose", "blockAdrPurchase")
    query.limit = 1

    query.findInBackground().subscribe(object: Observer<List<LCObject>> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(foundData: List<LCObject>) {
            if (foundData.isNotEmpty()) {
                (foundData[0].get("numberInfo") as? Int)?.also {
                    AppVars.blockAdrPurchaseTime = it
                }

                AppVars.blockAdrPurchase.value = (foundData[0].get("booleanInfo") as? Boolean) == true
            }
        }

        override fun onError(error: Throwable) {}

        override fun onComplete() {}
    })
}

/**
 * Does nothing at all when AppVars.isValidSignature() is false, so none of the four values is
 * updated.
 */
fun checkOperationData() {
    if (!AppVars.isValidSignature()) { return }

    val query = LCQuery<LCObject>("OperationData")

    query.whereContainedIn("purpose", listOf("androidForceUpdate", "blockAdrPurchase", "topMessage", "faqURL"))
    // Allows several records per purpose; for topMessage and faqURL, a later matching record
    // overwrites an earlier one.
    query.limit = 20

    query.findInBackground().subscribe(object: Observer<List<LCObject>> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(foundData: List<LCObject>) {
            // Server version lists are compared against this build number, the same number
            // updateInstallation stores as appVersion; for example, arrayContent [4226, 4227]
            // triggers the force-update branch.
            val currentVersion = 4227

            for (data in foundData) {
                when (data.get("purpose") as String) {
                    "androidForceUpdate" -> {
                        val versions = data.get("arrayContent") as? List<Int> ?: continue
                        if (versions.contains(currentVersion)) {
                            // Sends the UI home, raises force-update and marks online play
                            // unavailable in a single pass.
                            AppVars.popToHomePageFlag.value = true
                            AppVars.forceUpdateAppFlag.value = true
                            onlineGameManager.data.status = OnlineGameStatus.OtherCaseUnavailable
                        }
                    }
                    "blockAdrPurchase" -> {
                        (data.get("numberInfo") as? Int)?.also {
                            AppVars.blockAdrPurchaseTime = it
                        }

                        AppVars.blockAdrPurchase.value = (data.get("booleanInfo") as? Boolean) == true
                    }
                    "topMessage" -> {
                        val versions = data.get("arrayContent") as? List<Int> ?: continue
                        // A missing id, flag, text or arrayContent only skips this record.
                        val id = data.get("numberInfo") as? Int ?: continue
                        val isEnable = data.get("booleanInfo") as? Boolean ?: continue
                        val message = data.get("stringInfo") as? String ?: continue

                        // The record must list this version, be enabled and carry at least five
                        // characters of text; every match stores the pair and broadcasts again.
                        if (versions.contains(currentVersion) && isEnable && message.length >= 5) {
                            AppVars.topMessageInfo = Pair(id, message)
                            sendBroadcast(IntentActionName.TopMsgBroadcast)
                        }
                    }
                    "faqURL" -> {
                        // A missing stringInfo ends the loop and leaves any later records
                        // unread.
                        val urlString = data.get("stringInfo") as? String ?: break
                        // A URL shorter than five characters is ignored and the previous faqURL is
                        // kept.
                        if (urlString.length >= 5) {
                            AppVars.faqURL = urlString
                        }
                    }
                }
            }
        }

        override fun onError(error: Throwable) {}

        override fun onComplete() {}
    })
}

/**
 * Reports 0 when no one is signed in, the server count on success and null on failure, so callers
 * can tell an error apart from zero requests.
 */
fun countFriendRequest(countDoneLambda: (Int?) -> Unit) {
    if (LCUser.currentUser() == null) {
        countDoneLambda(0)
        return
    }

    val userId = LCUser.currentUser()!!.objectId

    val query = LCQuery<LCObject>("FriendRequest")

    query.whereEqualTo("toId", userId)
    query.selectKeys(listOf("fromId", "toId"))
    // Always asks the server, so the count is never served from the query cache.
    query.cachePolicy = LCQuery.CachePolicy.NETWORK_ONLY

    query.countInBackground().subscribe(object: Observer<Any> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(count: Any) {
            // The count arrives untyped; casting to Number accepts both Int and Long results.
            countDoneLambda((count as Number).toInt())
        }

        override fun onError(error: Throwable) {
            countDoneLambda(null)
        }

        override fun onComplete() {}
    })
}

/**
 * The IM and conversation managers are cleared while the user is still signed in, before
 * LCUser.logOut.
 */
fun logoutAndPopToRoot() {
    imManager.clearBeforeLogout()
    conversationManager.clearBeforeLogout()

    LCUser.logOut()

    // Drops the stored password and the default online players from the game-settings preferences.
    MyApp.sharedPref_gameSettings.edit().apply {
        remove("storedPassword")
        remove("settingKey_defaultPlayersForOnlineGame")
        apply()
    }
    // The invite code is kept in the other-data file (as InviteFragment stores it); removed there so
    // the next user on this device gets a code of their own.
    MyApp.appContext.getSharedPreferences(AppVars.otherSharedDataFileKey, Context.MODE_PRIVATE).edit().remove("inviteCode").apply()

    AppVars.isUserRefreshSuccess = false
    // Both dates fall back to anchorDate, and the refresh flag is cleared, so the next successful
    // refresh counts as a first one again.
    AppVars.userRefreshSuccessDate = AppVars.anchorDate
    AppVars.tryToVerifySubscriptionDate = AppVars.anchorDate
    AppVars.toastInfoFlag.value = null
    AppVars.actionToastInfoFlag.value = null
    AppVars.pickedPhoto = null

    GameSettings.disableProOnlySettings()

    onlineGameManager.data.reset()

    lobbyManager.floatingCircle?.removeCircle()
    lobbyManager.removeNewGameChecker(true)

    CachePolicyManager.resetAllQueryTimeStamps()

    // Runs after logOut, so currentUser is null here; the installation loses its userId and is
    // marked "noAccount".
    updateInstallation()

    AppVars.popToHomePageFlag.value = true
    AppVars.playerInfoArray.value = null
    shouldAbortDownloadAvatar = false
    // Fresh lists drop any pending avatar and X01 downloads queued for the previous user.
    pendingDownloadAvatarUserIds = ArrayList()
    shouldAbortDownloadX01ppd = false
    pendingDownloadX01ppdUserIds = ArrayList()

    // Sent last, once all state has been reset.
    sendBroadcast(IntentActionName.DidLogoutBroadcast)
}

/**
 * If no user is signed in, nothing runs and none of the callbacks fires. On success, successFunc
 * runs before doneFunc; on error, failedFunc runs before doneFunc.
 */
fun refreshLCUser(
    successFunc: () -> Unit = { },
    failedFunc: (Boolean) -> Unit = { },
    doneFunc: () -> Unit = {},
) {
    // Error codes after which the user is logged out
    val aclErrorCode = listOf(210, 211, 403)

    LCUser.currentUser()?.refreshInBackground()?.subscribe(object: Observer<LCObject> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: LCObject) {
            zlPrint("refresh LCUser success")

            // Only the first success since the flag was cleared runs the full setup; later
            // refreshes just add self trust info.
            if (!AppVars.isUserRefreshSuccess) {
                AppVars.isUserRefreshSuccess = true
                AppVars.userRefreshSuccessDate = Date()
                setUpSomeDataAfterLoginOrFirstRefresh()
            } else {
                TrustInfoManager.addSelfTrustInfoIfNeed()
            }

            successFunc()
            doneFunc()
        }

        override fun onError(error: Throwable) {
            zlPrint("refresh LCUser failed, error: ${error.message}")

            // The cast assumes every refresh error is an LCException.
            val lcError = error as LCException
            // failedFunc gets true for codes 210, 211 and 403; for example, code 211 gives true,
            // logs out and shows userDoesNotExist.
            failedFunc(aclErrorCode.contains(lcError.code))

            if (aclErrorCode.contains(lcError.code)) {
                // Logout sets toastInfoFlag to null, so the toast is assigned afterwards to
                // survive it.
                logoutAndPopToRoot()

                when (lcError.code) {
                    210, 403 -> {
                        AppVars.toastInfoFlag.value = ToastInfo(
                            stringId = R.string.passwordIncorrect,
                            duration = ToastDuration.Short.duration
                        )
                    }
                    211 -> {
                        AppVars.toastInfoFlag.value = ToastInfo(
                            stringId = R.string.userDoesNotExist,
                            duration = ToastDuration.Short.duration
                        )
                    }
                }
            }

            doneFunc()
        }

        override fun onComplete() {}
    })
}

/**
 * Pro settings are loaded before anything else starts.
 */
fun setUpSomeDataAfterLoginOrFirstRefresh() {
    if (AppVars.isProAccount) {
        GameSettings.loadSettings()
    }

    LCUser.currentUser()?.objectId?.also { selfId ->
        (LCUser.currentUser()?.get("avatarPhoto") as LCFile?)?.let {
            it.dataInBackground.subscribe(object : Observer<ByteArray> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(data: ByteArray) {
                    if (data.isNotEmpty()) {
                        AvatarManager.saveAvatar(data, userId = selfId)
                        sendBroadcast(
                            name = IntentActionName.AvatarImageDataUpdatedBroadcast,
                            bundle = Bundle().apply {
                                putString("playerId", selfId)
                            }
                        )
                    }
                }

                override fun onError(error: Throwable) {
                    zlPrint("failed to get avatar data. cause: ${error.message}")
                }

                override fun onComplete() {}
            })
        } ?: run {
            AvatarManager.saveAvatar(ByteArray(0), userId = selfId)
        }

        LCCloud.callFunctionInBackground<Any>(
            "getRecentX01PPD",
            mapOf(
                "limit" to 100,
                "userId" to selfId
            )
        ).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(result: Any) {
                zlPrint("downloadX01ppdInfo_smallAmount done: $selfId")
                (result as? List<Any?>)?.also {
                    // Each element must be a Number. The broadcast needs element 1 to be at least
                    // 1.0; for example, [x, 0.0, ...] stores the data but stays silent.
                    X01AvgManager.updateData(selfId, it.map { v -> (v as Number).toDouble() })

                    if ((it[1] as Number).toDouble() >= 1.0) {
                        sendBroadcast(
                            name = IntentActionName.X01ppdFetchedBroadcast,
                            bundle = Bundle().apply {
                                putString("playerId", selfId)
                            }
                        )
                    }
                }
            }


            override fun onError(error: Throwable) { }

            override fun onComplete() {}
        })
    }

    updateInstallation()

    if (MyApp.isInForeground) {
        // IM is reopened only while the app is in the foreground.
        imManager.tryToRepeatOpenIM()
    }

    billManager.tryToVerifySubscription()
    lobbyManager.fetchServerTTLIfNeed()
    lobbyManager.showLobbyGameCircleIfNeed()
    lobbyManager.startCheckNewGameIfNeed()

    // The friends list is fetched only when none is loaded yet.
    if (AppVars.playerInfoArray.value == null) {
        downloadFriendsList()
    }

    TrustInfoManager.addSelfTrustInfoIfNeed()

    LCUser.currentUser()?.objectId?.also {
        FirebaseCrashlytics.getInstance().setCustomKey("userId", it)
    }

    // Skipped while deletingAllGames is set. A stored deletion id that matches the current user
    // resumes account deletion; a different id is treated as stale and removed. The reset-stats
    // key is checked only when no deletion id is stored, and it follows the same match-or-remove
    // rule.
    if (!AppVars.deletingAllGames) {
        LCUser.currentUser()?.objectId?.also { userId ->
            MyApp.sharedPref.getString(AppVars.deletingAccountInProgressIdKey, null)?.also {
                if (it == userId) {
                    AccountDeletionHelper.deleteCurrentAccount()
                } else {
                    MyApp.sharedPref.edit().apply {
                        remove(AppVars.deletingAccountInProgressIdKey)
                        apply()
                    }
                }
            } ?: run {
                MyApp.sharedPref.getString(AppVars.resetAllStatsInProgressIdKey, null)?.also {
                    if (it == userId) {
                        AccountDeletionHelper.deleteAllGameRecords(false, null)
                    } else {
                        MyApp.sharedPref.edit().apply {
                            remove(AppVars.resetAllStatsInProgressIdKey)
                            apply()
                        }
                    }
                }
            }
        }
    }

    // Writes the keychain deviceUID once, only when the user has none and the keychain has one;
    // the save result is ignored.
    if (LCUser.currentUser()?.get("deviceUID") == null) {
        keychainHelper.deviceUID?.let { deviceUID ->
            LCUser.currentUser()?.apply {
                put("deviceUID", deviceUID)
            }

            LCUser.currentUser()?.saveInBackground()?.subscribe(object : Observer<LCObject> {
                override fun onSubscribe(d: Disposable) { }

                override fun onNext(todo: LCObject) { }

                override fun onError(error: Throwable) { }

                override fun onComplete() { }
            })
        }
    }

    // Sent once the setup steps have been started; their asynchronous results can arrive later.
    sendBroadcast(IntentActionName.DidLoginBroadcast)
}

/**
 * Fetches one user by id and merges it into playerInfoArray. An existing entry with the same id is
 * replaced in place; otherwise the new entry goes to the front. A null array becomes a one-item
 * list.
 */
fun updateFriendPlayerInfo(friendId: String) {
    LCQuery<LCObject>("_User").getInBackground(friendId).subscribe(object: Observer<LCObject> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(f: LCObject) {
            // The isPro field feeds both the PlayerInfo isPro value and the first stats entry.
            val isOnline = (f.get("isPro") as? Boolean) == true
            val info = PlayerInfo(
                id = friendId,
                name = (f as LCUser).username,
                isPro = isOnline,
                createDate = f.createdAt
            )

            AppVars.playerInfoArray.value?.also { array ->
                array.indexOfFirst { it.id == friendId }.also { index ->
                    if (index >= 0) {
                        array[index] = info
                    } else {
                        array.add(0, info)
                    }
                }

                // The same list is assigned back so the in-place change goes through the holder's
                // setter.
                AppVars.playerInfoArray.value = AppVars.playerInfoArray.value!!
            } ?: run {
                AppVars.playerInfoArray.value = mutableListOf(info)
            }

            // Four entries in a fixed order: 1.0 or 0.0 from isPro, then coins, goodPct and
            // avgDartsTime, each null when missing or not a number.
            val stats = listOf(
                (if (isOnline) 1 else 0).toDouble(),
                (f.get("coins") as? Number)?.toDouble(),
                (f.get("goodPct") as? Number)?.toDouble(),
                (f.get("avgDartsTime") as? Number)?.toDouble(),
            )

            TrustInfoManager.updateData(friendId, stats)
            downloadAvatar_smallAmount(listOf(friendId), needKeepData = true)
            downloadX01ppdInfo_smallAmount(listOf(friendId))
        }

        override fun onError(throwable: Throwable) {}

        override fun onComplete() {}
    })
}

/**
 * associatedAccount is "pro" or "basic" when signed in and "noAccount" otherwise. The userId is
 * set or removed to match, and save failures are ignored.
 */
fun updateInstallation() {
    val associatedAccountInfo: String
    if (LCUser.currentUser() != null) {
        associatedAccountInfo = if (AppVars.isProAccount) "pro" else "basic"
        LCInstallation.getCurrentInstallation().put("userId", LCUser.currentUser()!!.objectId)
    } else {
        LCInstallation.getCurrentInstallation().remove("userId")
        associatedAccountInfo = "noAccount"
    }

    LCInstallation.getCurrentInstallation().put(
        "associatedAccount",
        associatedAccountInfo
    )

    LCInstallation.getCurrentInstallation().put("appVersion", "4227")
    LCInstallation.getCurrentInstallation().put("zlUID", ZLDevice.zlUID)

    LCInstallation.getCurrentInstallation().saveInBackground().subscribe(object: Observer<LCObject> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(avObject: LCObject) {
            zlPrint("Installation successfully updated.")
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    })
}

/**
 * Returns early when the value equals AppVars.onlineGameACL or no one is signed in. The new value
 * is put on the user and broadcast before the save is confirmed.
 */
fun updateOnlineGameACL(newACL: Int) {
    val oldACL = AppVars.onlineGameACL

    if (oldACL == newACL) { return }
    val currentUser = LCUser.currentUser() ?: return

    currentUser.put("onlineGameACL", newACL)
    sendBroadcast(IntentActionName.OnlineGameACLUpdatedBroadcast)

    currentUser.saveInBackground().subscribe(object: Observer<LCObject> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(todo: LCObject) {
            // After a confirmed save, the online user record is pushed to the cloud and a
            // NeedRefreshSelf message is sent to the user's own id.
            updateOnlineUserToCloud()

            imManager.sendTextIM(
                LCIMTextMessage().apply {
                    text = "-"

                    setAttrs(
                        mapOf(
                            "msgCat" to DartIMCat.NeedRefreshSelf.text,
                            "appVersion" to "4.2.27"
                        )
                    )
                },
                listOf(currentUser.objectId!!),
                ""
            )
        }

        override fun onError(error: Throwable) {
            // Restores the previous value on the user object, shows a failure toast and broadcasts
            // again so listeners read the restored value.
            currentUser.put("onlineGameACL", oldACL)
            AppVars.toastInfoFlag.value = ToastInfo(
                stringId = R.string.failedToUpdateSettings
            )
            sendBroadcast(IntentActionName.OnlineGameACLUpdatedBroadcast)
        }

        override fun onComplete() {}
    })
}
