/*
 * Account-level helpers built around a LeanCloud user session. They check a server flag that
 * forces an app update, count incoming friend requests, log in automatically with a stored
 * password, and tear down or rebuild app state around logout and login. Login paths end in
 * setUpSomeDataAfterLogin, which loads settings, fetches the avatar, restores dates from shared
 * preferences, resumes an interrupted deletion and broadcasts DidLoginBroadcast;
 * logoutAndPopToRoot clears the same shared state and broadcasts DidLogoutBroadcast. Both call
 * updateInstallation, so the installation record shows whether a user is signed in. Server work
 * runs through RxJava observers, so callbacks and broadcasts arrive after the calling function has
 * returned.
 */
package com.obvodor.dartsmind.support

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle

import cn.leancloud.LCException
import cn.leancloud.LCFile
import cn.leancloud.LCInstallation
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obvodor.dartsmind.DeleteAccountFragment
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.lobby.lobbyManager
import com.obvodor.dartsmind.onlineGame.conversationManager
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.statsPage.CachePolicyManager
import com.obvodor.dartsmind.zlSupport.MyApplication
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.keychainHelper
import com.obvodor.dartsmind.zoomVideo.zoomVideoManager

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Date

const val invalidNameCharacters = "[<!@#*|:;,>]\""

/**
 * Reads the single OperationData row whose purpose is androidForceUpdate; if its arrayContent list
 * holds 4121, both the pop-to-home flag and the force-update flag are raised. A missing row, a
 * field that is not a list and a network error all leave the flags untouched.
 */
fun checkForceUpdate() {
    val query = LCQuery<LCObject>("OperationData")
    query.whereEqualTo("purpose", "androidForceUpdate")
    query.limit = 1
    query.findInBackground().subscribe(object : Observer<MutableList<LCObject>> {
        override fun onSubscribe(d: Disposable){}
        override fun onNext(tList: MutableList<LCObject>) {
            if (tList.isNotEmpty()) {
                val t = tList[0]
                val numList = t.get("arrayContent") as? MutableList<*>
                if (numList != null) {
                    if (numList.contains(4121)) {
                        AppVars.popToHomePageFlag.value = true
                        AppVars.forceUpdateAppFlag.value = true
                    }
                }
            }
        }
        override fun onError(e: Throwable){}
        override fun onComplete(){}
    })
}

/**
 * Reports the number of FriendRequest rows addressed to the current user through the lambda: 0
 * when nobody is logged in, null when the count fails, otherwise the server count.
 */
fun countFriendRequest(countDoneLambda: (Int?) -> Unit) {
    if (LCUser.currentUser() == null) {
        countDoneLambda(0)
        return
    }
    val userObjectId = LCUser.currentUser().objectId
    val query = LCQuery<LCObject>("FriendRequest")
    query.whereEqualTo("toId", userObjectId)
    query.selectKeys(listOf("fromId", "toId"))
    // NETWORK_ONLY skips any cached result, so the count reflects the server at the time of the
    // call.
    query.cachePolicy = LCQuery.CachePolicy.NETWORK_ONLY
    query.countInBackground().subscribe(object : Observer<Int> {
        override fun onSubscribe(d: Disposable){}
        override fun onNext(integer: Int) {
            countDoneLambda(integer)
        }
        override fun onError(e: Throwable) {
            countDoneLambda(null)
        }
        override fun onComplete(){}
    })
}

/**
 * Signs out and resets per-user state held in memory and in the game_settings_file_key
 * preferences, then asks the UI to return to the home page.
 */
fun logoutAndPopToRoot() {
    // IM and conversation state are cleared before LCUser.logOut, while the current user is still
    // set.
    imManager.clearBeforeLogout()
    conversationManager.clearBeforeLogout()

    LCUser.logOut()

    val sharedPref = MyApplication.appContext!!.getSharedPreferences(
        "game_settings_file_key", Context.MODE_PRIVATE)
    with (sharedPref.edit()) {
        // Removing storedPassword keeps tryToAutoLogin from logging back in with the old
        // credentials.
        remove("storedPassword")
        remove("inviteCode")
        remove("settingKey_defaultPlayersForOnlineGame")
        apply()
    }

    AppVars.autoLoginSuccess = false
    // These dates go back to anchorDate, the same default that setUpSomeDataAfterLogin falls back
    // to when no username change is stored.
    AppVars.autoLoginSuccessDate = AppVars.anchorDate
    AppVars.tryToVerifySubscriptionDate = AppVars.anchorDate
    AppVars.usernameChangedDate = AppVars.anchorDate

    AppVars.toastInfoFlag.value = null
    AppVars.actionToastInfoFlag.value = null
    AppVars.pickedPhotoUri = null

    // reset game settings
    AppVars.playerInfoArray.value = null
    // Turns off pro-only game settings so the next account to log in does not inherit them.
    GameSettings.disableProOnlySettings()
    onlineGameManager.data.reset()

    lobbyManager.floatingCircle?.removeCircle()

    lobbyManager.removeNewGameChecker(true)

    CachePolicyManager.resetAllQueryTimeStamps()

    // Runs after logOut, so updateInstallation takes its no-user branch: it drops userId and
    // records noAccount.
    updateInstallation()
    AppVars.popToHomePageFlag.value = true

    // The broadcast comes last, after all the state above has been reset.
    sendBroadcast(IntentActionName.DidLogoutBroadcast)
}

/**
 * Re-fetches the current user from the server. On success, successFunc runs and then doneFunc runs
 * through onComplete; on failure, only doneFunc runs. With no current user nothing is fetched and
 * neither callback runs.
 */
fun refreshLCUser(successFunc: (() -> Unit) = {}, doneFunc: (() -> Unit) = {}) {
    LCUser.currentUser()?.refreshInBackground()?.subscribe(object : Observer<LCObject> {
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(t: LCObject) {
            successFunc()
        }

        override fun onError(e: Throwable) {
            doneFunc()
        }

        override fun onComplete() {
            doneFunc()
        }
    })
}

/**
 * Rebuilds per-user state after a successful login; it reads the current user several times and
 * expects one to be set.
 */
fun setUpSomeDataAfterLogin() {
    if (AppVars.isProAccount) {
        GameSettings.loadSettings()
    }

    val selfId = LCUser.currentUser()?.objectId
    if (selfId != null) {
        // The avatar downloads in the background; the decoded bitmap is stored under the user's id
        // and AvatarImageDataUpdatedBroadcast fires, which can happen after DidLoginBroadcast at
        // the end of this function.
        val avatarPhoto = LCUser.currentUser()?.get("avatarPhoto") as LCFile?
        if (avatarPhoto != null) {
            avatarPhoto.getDataInBackground().subscribe(object : Observer<ByteArray> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(photoData: ByteArray) {
                    val image = BitmapFactory.decodeByteArray(photoData, 0, photoData.size)
                    // Bytes that do not decode to a bitmap leave the cache unchanged and send no
                    // broadcast.
                    if (image != null) {
                        val idCopy = selfId
                        AppVars.avatarImageDataDict[idCopy] = image

                        val bundle = Bundle()
                        bundle.putString("playerId", idCopy)
                        sendBroadcast(IntentActionName.AvatarImageDataUpdatedBroadcast, bundle)
                    }
                }

                override fun onError(e: Throwable) {
                    zlPrint("failed to get avatar data. cause: ${e.message}")
                }
                override fun onComplete() {}
            })
        } else {
            // With no avatar file, the user's entry is set to null, replacing any earlier image.
            AppVars.avatarImageDataDict[selfId] = null
        }

        // set `usernameChangedDate`
        val registry = MyApplication.appContext!!.getSharedPreferences("otherSharedDataFileKey",
            Context.MODE_PRIVATE)
        // Each user has a separate key. When none is stored, the formatted anchorDate is parsed
        // back, so usernameChangedDate ends up as anchorDate, as after logout.
        val stringDate = registry.getString("usernameChangedDate${selfId}",
            AppVars.simpleDateFormat.format(AppVars.anchorDate))
        AppVars.usernameChangedDate = AppVars.simpleDateFormat.parse(stringDate)
    }
    updateInstallation()

    if (AppVars.isInForeground) {
        imManager.tryToRepeatOpenIM()
    }

    billManager.tryToVerifySubscription()


    lobbyManager.fetchServerTTLIfNeed()

    lobbyManager.showLobbyGameCircleIfNeed()
    lobbyManager.startCheckNewGame()

    // Associate user ID with crash data
    LCUser.currentUser()?.objectId?.let {
        FirebaseCrashlytics.getInstance().setCustomKey("userId", it)
    }

    // Resume an account deletion or stats reset that was left in progress for this user
    if (!AppVars.isDeletingAllGames) {
        // The markers hold the account id whose deletion or stats reset was in progress. A
        // matching id resumes the work; a marker left by another account is removed. A pending
        // account deletion is checked before a stats reset, and nothing is resumed while
        // isDeletingAllGames is set.
        val userObjectId = LCUser.currentUser()?.objectId
        if (userObjectId != null) {
            val registry = MyApplication.appContext!!.getSharedPreferences("otherSharedDataFileKey",
                Context.MODE_PRIVATE)
            val deletingId = registry.getString(AppVars.deletingAccountInProgressIdKey, null)
            if (deletingId != null) {
                if (deletingId == userObjectId) {
                    DeleteAccountFragment.deleteAccount()
                } else {
                    with(registry.edit()) {
                        remove(AppVars.deletingAccountInProgressIdKey)
                        apply()
                    }
                }
            } else {
                val resetAllStatsInProgressAccountId = registry.getString(AppVars.resetAllStatsInProgressIdKey, null)
                if (resetAllStatsInProgressAccountId != null) {
                    if (resetAllStatsInProgressAccountId == userObjectId) {
                        DeleteAccountFragment.deleteAllGameHistories(false, null)
                    } else {
                        with (registry.edit()) {
                            remove(AppVars.resetAllStatsInProgressIdKey)
                            apply()
                        }
                    }
                }
            }
        }
    }

    // store `deviceUID` if need
    if (LCUser.currentUser()?.get("deviceUID") == null) {
        // deviceUID is written only when the user record lacks it and the keychain has a value;
        // the result of the save is ignored.
        val uid = keychainHelper.deviceUID
        if (uid != null) {
            LCUser.currentUser()?.put("deviceUID", uid)
            LCUser.currentUser()?.saveInBackground()?.subscribe(object : Observer<LCObject>{
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: LCObject) {}
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
        }
    }

    // This broadcast can go out before the background avatar and deviceUID requests finish.
    sendBroadcast(IntentActionName.DidLoginBroadcast)
}

/**
 * Logs in again with the cached username and the password kept in game_settings_file_key. If
 * either is missing, it only refreshes the cached user.
 */
fun tryToAutoLogin() {
    val username = LCUser.currentUser()?.username

    val sharedPref = MyApplication.appContext!!.getSharedPreferences(
        "game_settings_file_key", Context.MODE_PRIVATE)
    val password = sharedPref.getString("storedPassword", null)

    if ((username != null) && (password != null)) {
        LCUser.logIn(username, password).subscribe(object : Observer<LCUser> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: LCUser) {
                zlPrint("自动登录成功")
                AppVars.autoLoginSuccess = true
                AppVars.autoLoginSuccessDate = Date()
                // On success the login setup runs first, then zoomVideoManager.deductCoinIfNeed.
                setUpSomeDataAfterLogin()

                zoomVideoManager.deductCoinIfNeed()
            }

            override fun onError(e: Throwable) {
                zlPrint("自动登录失败: ${e.message}")
                val error = e as LCException
                // Only error codes 210 and 211 log the user out, showing passwordIncorrect or
                // userDoesNotExist respectively. Any other error keeps the session and the stored
                // password, so a later call tries again.
                if (error.code == 210 || error.code == 211) {
                    logoutAndPopToRoot()

                    if (error.code == 210) {
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.passwordIncorrect, null, ToastDuration.Short.duration)
                    } else if (error.code == 211) {
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.userDoesNotExist, null, ToastDuration.Short.duration)
                    }
                }
            }

            override fun onComplete() {}
        })
    } else {
        refreshLCUser()
    }
}

/**
 * Fetches a friend's _User record and refreshes the matching entry in playerInfoArray and that
 * friend's cached avatar. Failures in either request are ignored and leave the old data in place.
 */
fun updateFriendPlayerInfo(friendId: String) {
    val query = LCQuery<LCObject>("_User")
    query.getInBackground(friendId).subscribe(object : Observer<LCObject> {
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(t: LCObject) {
            val newName = (t as LCUser).username
            val isProAccount = t.get("isPro") as? Boolean ?: false
            val avatarPhoto = t.get("avatarPhoto") as? LCFile
            // The username is asserted non-null; isPro defaults to false when it is missing or not
            // a Boolean.
            val newPlayerInfo = PlayerInfo(friendId, newName!!, isProAccount, t.createdAt)

            val playerInfoArray = AppVars.playerInfoArray.value
            if (playerInfoArray != null) {
                // Finds the index of the first entry whose id is friendId, or -1. For example, ids
                // [a, friendId, c] give 1, so only the second slot is replaced; a friend who is
                // not in the array changes nothing.
                val targetIndex = playerInfoArray.mapIndexed { index, item -> index to item }.firstOrNull { it.second.id == friendId }?.first ?: -1
                if (targetIndex >= 0) {
                    AppVars.playerInfoArray.value!![targetIndex] = newPlayerInfo
                    // Writes the edited list back to value so the change passes through the
                    // setter, not only through an in-place edit.
                    AppVars.playerInfoArray.value = AppVars.playerInfoArray.value
                }
            }

            if (avatarPhoto != null) {
                avatarPhoto.getDataInBackground()?.subscribe(object : Observer<ByteArray> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(imageData: ByteArray) {
                        val image = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
                        if (image != null) {
                            val idCopy = friendId
                            val oldImage = AppVars.avatarImageDataDict[idCopy]
                            // The cache is updated and the broadcast fires only when the new
                            // bitmap differs by != from the cached one.
                            if (oldImage != image) {
                                AppVars.avatarImageDataDict[idCopy] = image

                                val bundle = Bundle()
                                bundle.putString("playerId", idCopy)
                                sendBroadcast(IntentActionName.AvatarImageDataUpdatedBroadcast, bundle)
                            }
                        }
                    }
                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                })
            }

        }
        override fun onError(e: Throwable) {}
        override fun onComplete() {}
    })
}

/**
 * Updates the installation record. With a user, it stores userId and pro or basic; without one, it
 * removes userId and stores noAccount. appVersion and zlUID are written either way, and the record
 * is then saved in the background with errors ignored.
 */
fun updateInstallation() {
    val accountType: String
    if (LCUser.currentUser() != null) {
        accountType = if (AppVars.isProAccount) "pro" else "basic"

        // associate this installation with the current user
        LCInstallation.getCurrentInstallation().put("userId", LCUser.currentUser().objectId)
    } else {
        LCInstallation.getCurrentInstallation().remove("userId")
        accountType = "noAccount"
    }
    LCInstallation.getCurrentInstallation().put("associatedAccount", accountType)
    LCInstallation.getCurrentInstallation().put("appVersion", "4121")
    LCInstallation.getCurrentInstallation().put("zlUID", ZLDevice.zlUID)

    LCInstallation.getCurrentInstallation().saveInBackground().subscribe(object : Observer<LCObject> {
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(avObject: LCObject) {
            zlPrint("Installation successfully updated.")
        }
        override fun onError(e: Throwable) {}
        override fun onComplete() {}
    })
}
