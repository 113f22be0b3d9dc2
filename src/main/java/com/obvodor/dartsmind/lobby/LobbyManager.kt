/*
 * Polls cloud functions for open lobby games and shows at most one banner view for one of them on
 * the main activity's root container. It also keeps track, in shared preferences, of rooms the
 * user created or joined. startCheckNewGameIfNeed schedules getLobbyGames every 20 seconds on the
 * main looper. Each poll keeps only rooms with an open seat that do not already include the
 * current user, then updates, replaces or removes the banner. A persisted set of already-shown
 * keys stops new banners once two keys are in it, and a persisted seconds counter drops one key
 * per elapsed hour. Being in the lobby, a floating circle found by tag, and the online game status
 * all block the banner.
 */
package com.obvodor.dartsmind.lobby

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.DecelerateInterpolator
import cn.leancloud.LCCloud
import cn.leancloud.LCUser
import cn.leancloud.im.v2.messages.LCIMTextMessage
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.hasSpinnerLayer
import com.obvodor.dartsmind.appSupport.removeInvalidNameCharacters
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.GameInfoParser
import com.obvodor.dartsmind.onlineGame.OnlineGameStatus
import com.obvodor.dartsmind.onlineGame.focusManager
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.zlSupport.ZLActionToast
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.fadeInView
import com.obvodor.dartsmind.zlSupport.fadeOutView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * The Handler is created on the main looper, so every scheduled poll starts on the main thread;
 * the network callbacks then read and change the same fields.
 */
class LobbyManager {

    /**
     * The banner stays attached while in the lobby and only its visibility is toggled: entering
     * fades it out and then hides it, leaving shows it and fades it in. While true, getLobbyGames
     * and showNewGameView also refuse to fetch or add a banner.
     */
    var isInLobby = false
        set(newValue) {
            field = newValue
            if (newValue) {
                fadeOutView(newGameView) {
                    newGameView?.visibility = View.INVISIBLE
                }
            } else {
                newGameView?.visibility =  View.VISIBLE
                fadeInView(newGameView)
            }
        }

    /**
     * Set once a server TTL has been received, after which fetchServerTTLIfNeed makes no further
     * calls.
     */
    private var isUsingServerTTL: Boolean = false

    var newGameView: NewLobbyGameView? = null
    private var timerHandler: Handler? = null
    /**
     * Seconds counted toward the hourly expiry of displayed keys; stopCheckNewGame persists it so
     * the count carries across restarts.
     */
    private var timeSpan = MyApp.sharedPref.getInt("alreadyDisplayedKeys_timeSpan", 0)
    /**
     * The `!!` relies on the given default being returned when the key is absent; the result is
     * copied into a mutable set so it can be edited before it is saved again.
     */
    private var alreadyDisplayedKeys = MyApp.sharedPref.getStringSet("alreadyDisplayedKeys", setOf())!!.toMutableSet()

    /**
     * Filled by saveFloatingCircleInfoIfNeed and saveNewGameInfoIfNeed with a snapshot that can be
     * used to rebuild the circle or banner.
     */
    var recreateCircleInfo: FloatingCircleInfo? = null
    var recreateNewGameInfo: LobbyCellData? = null

    /**
     * Clears itself 8 seconds after being set, but only if no newer value replaced it. Example: A
     * is set at 0 s and B at 5 s; A's timer at 8 s sees B and leaves it, and B is cleared at 13 s.
     */
    var toWatchRedisKey: String? = null
        set(newValue) {
            field = newValue
            if (newValue != null) {
                delay(8000L) {
                    if (toWatchRedisKey == newValue) {
                        toWatchRedisKey = null
                    }
                }
            }
        }

    /**
     * Fallback used when getLobbyGame returns a TTL that does not parse as a number;
     * fetchServerTTLIfNeed replaces it with the server value.
     */
    var lobbyRoomTTL: Double = 360.0
    private val residualJoinedRoomKey = "residualJoinedRoomKey"
    private val residualCreatedRoomKey = "residualCreatedRoomKey"

    /**
     * With a key, the stored entry is removed only if it matches, so a late callback for an old
     * room cannot erase a newer one; with null it is removed unconditionally.
     */
    fun clearResidualCreatedRoomInfo(specifiedRedisKey: String? = null) {
        if (specifiedRedisKey != null) {
            val existingRoomKey = MyApp.sharedPref.getString(residualCreatedRoomKey, null)
            if (existingRoomKey != null) {
                if (existingRoomKey == specifiedRedisKey) {
                    val editor = MyApp.sharedPref.edit()
                    editor.remove(residualCreatedRoomKey)
                    editor.apply()
                }
            }
        } else {
            val editor = MyApp.sharedPref.edit()
            editor.remove(residualCreatedRoomKey)
            editor.apply()
        }
    }

    /**
     * Adds 20, the polling interval, on every call. Example: 3590 becomes 3610, hours is 1,
     * timeSpan drops to 10 and one shown key is discarded; with 7300 after a long background stay,
     * two keys are discarded.
     */
    private fun getLobbyGames() {
        timeSpan += 20
        val hours = timeSpan / 3600
        if (hours >= 1) {
            this.timeSpan %= 3600
        }
        if (hours >= 1 && alreadyDisplayedKeys.size >= 1) {
            // minOf keeps the drop count within the set size, so more hours than keys empties the
            // set.
            val safeDropLen = minOf(hours, alreadyDisplayedKeys.size)
            alreadyDisplayedKeys = alreadyDisplayedKeys.drop(safeDropLen).toMutableSet()
            saveAlreadyDisplayedKeys()
        }

        // Expiry runs before this check, so the two-key cap can lift on a later poll even though
        // no fetch happens now.
        if (alreadyDisplayedKeys.size >= 2 || isInLobby || floatingCircle != null) {
            return
        }

        if (onlineGameManager.data.status != OnlineGameStatus.Available) {
            return
        }

        val params = mapOf("appVersion" to "4227")
        LCCloud.callFunctionInBackground<Any>("getLobbyGames", params).subscribe(object : Observer<Any> {
            override fun onComplete() {}
            override fun onError(e: Throwable) {
                removeNewGameView(true)
            }
            override fun onNext(t: Any) {
                val creatorId = LCUser.currentUser()?.objectId ?: return

                // The response is expected as two parallel lists, room keys at index 0 and room
                // values at the same positions at index 1.
                val results = t as? List<List<String?>>
                // A malformed, empty or mismatched-length response fades the banner out.
                if (results?.size == 2 && results[0].isNotEmpty() && results[1].isNotEmpty() && results[0].size == results[1].size) {
                    val filteredKeys = mutableListOf<String>()
                    val filteredValues = mutableListOf<String>()

                    for (i in results[0].indices) {
                        val redisKey = results[0][i] ?: continue
                        if (redisKey.isEmpty()) continue
                        val redisValue = results[1][i] ?: continue
                        if (redisValue.isEmpty()) continue
                        // Only the part before the first "##" is parsed for player ids. A room
                        // qualifies only if it still has the "emptyPlayerId" placeholder and the
                        // current user is not already a player.
                        val gameInfoRaw = redisValue.split("##")[0]
                        val userIds = GameInfoParser.getAllPlayerIds(gameInfoRaw)
                        if (userIds.contains("emptyPlayerId")) {
                            if (!userIds.contains(creatorId)) {
                                filteredKeys.add(redisKey)
                                filteredValues.add(redisValue)
                            }
                        }
                    }

                    if (filteredKeys.isEmpty()) {
                        removeNewGameView(true)
                    } else {
                        // A showing banner whose key is still listed is refreshed in place.
                        // Otherwise it is swapped without animation, and a first banner slides in
                        // animated.
                        if (newGameView != null) {
                            val currentRedisKey = newGameView?.cellData?.redisKey
                            if (filteredKeys.contains(currentRedisKey)) {
                                // The contains check above already guarantees an index of zero or
                                // more here.
                                val index = filteredKeys.indexOfFirst { it == currentRedisKey }
                                if (index >= 0) {
                                    val newCellData = LobbyCellData(filteredKeys[index], filteredValues[index])
                                    newGameView?.updateUI(newCellData)
                                }
                            } else {
                                removeNewGameView(false)
                                showNewGameViewIfNeed(filteredKeys, filteredValues, false)
                            }
                        } else {
                            showNewGameViewIfNeed(filteredKeys, filteredValues, true)
                        }
                    }
                } else {
                    removeNewGameView(true)
                }
            }
            override fun onSubscribe(d: Disposable) {}
        })
    }

    /**
     * apply writes the set to disk asynchronously; the in-memory set is the one the checks read.
     */
    private fun saveAlreadyDisplayedKeys() {
        val editor = MyApp.sharedPref.edit()
        editor.putStringSet("alreadyDisplayedKeys", alreadyDisplayedKeys)
        editor.apply()
    }

    /**
     * Conditions are checked again here because the network response arrives after the poll
     * started and state may have changed meanwhile.
     */
    private fun showNewGameViewIfNeed(filteredKeys: List<String>, filteredValues: List<String>, doAnimation: Boolean) {
        // When onlineGameACL equals 2, polling stops, any banner is removed and the shown keys are
        // cleared.
        if (AppVars.onlineGameACL == 2) {
            removeNewGameChecker(true)
            return
        }
        if (isInLobby) {
            return
        }
        if (floatingCircle != null) {
            return
        }
        if (onlineGameManager.data.status != OnlineGameStatus.Available) {
            return
        }
        val box =  MyApp.mainActivity?.mainBox
        if (box == null) {
            return
        }

        if (alreadyDisplayedKeys.size >= 2) {
            return
        }
        // Picks the first listed key not yet shown. Example: keys [a, b] with shown {a} selects b;
        // if every key has been shown, nothing is displayed.
        val index = filteredKeys.indexOfFirst { !alreadyDisplayedKeys.contains(it) }
        if (index == -1) {
            return
        }
        showNewGameView(LobbyCellData(filteredKeys[index], filteredValues[index]), doAnimation)
    }

    /**
     * Handles a joined room key left in preferences. When the user is not in an online game, it
     * fetches the room and sends a GameTerminated message to its players. Independently, it asks
     * the server to remove the user from the room. The two cloud calls run concurrently, with no
     * ordering between them.
     */
    fun leaveResidualJoinedRoomIfNeed() {
        val redisKey = MyApp.sharedPref.getString(residualJoinedRoomKey, null)
        if (redisKey != null) {
            val myId = LCUser.currentUser()?.objectId
            if (myId != null) {
                if (onlineGameManager.data.status != OnlineGameStatus.InOnlineGame) {
                    val params = mapOf("redisKey" to redisKey, "appVersion" to "4227")
                    LCCloud.callFunctionInBackground<Any>("getLobbyGame", params).subscribe(object : Observer<Any> {
                        override fun onComplete() {}
                        override fun onError(e: Throwable) {}
                        override fun onNext(t: Any) {
                            // Index 0 of the list holds the room value; the code reads it
                            // directly, so the list must not be empty.
                            val results = t as? List<String>
                            if (results != null) {
                                val newCellData = LobbyCellData(redisKey, results[0])
                                val msg = LCIMTextMessage()
                                // Falls back to a localized name when there is no username; the
                                // `!!` needs the activity to exist.
                                val username = LCUser.currentUser()?.username ?: MyApp.mainActivity!!.getString(R.string.yourFriend)
                                msg.text = removeInvalidNameCharacters(username)
                                val msgCodeObj = mapOf("msgCode" to newCellData.roomId, "msgCat" to DartIMCat.GameTerminated.text, "appVersion" to "4.2.27")
                                msg.attrs = msgCodeObj
                                imManager.sendTextIM(msg, newCellData.userIds, "onlineGame", false)
                            }
                        }
                        override fun onSubscribe(d: Disposable) {}
                    })
                }

                val params = mapOf("redisKey" to redisKey, "userId" to myId)
                LCCloud.callFunctionInBackground<Any>("leaveLobbyGame", params).subscribe(object : Observer<Any> {
                    override fun onComplete() {}
                    override fun onError(e: Throwable) {
                        // The stored key is removed on error as well as on success, so a failing
                        // leave is never retried on a later call.
                        val editor = MyApp.sharedPref.edit()
                        editor.remove(residualJoinedRoomKey)
                        editor.apply()
                    }
                    override fun onNext(t: Any) {
                        val editor = MyApp.sharedPref.edit()
                        editor.remove(residualJoinedRoomKey)
                        editor.apply()
                    }
                    override fun onSubscribe(d: Disposable) {}
                })
            }
        }
    }

    /**
     * stopCheckNewGame also persists timeSpan. The banner is detached immediately, without a fade.
     */
    fun removeNewGameChecker(clearKeys: Boolean) {
        stopCheckNewGame()
        MyApp.mainActivity?.mainBox?.removeView(newGameView)
        newGameView = null
        if (clearKeys) {
            alreadyDisplayedKeys = mutableSetOf<String>()
            saveAlreadyDisplayedKeys()
        }
    }

    fun removeNewGameView(needAnimation: Boolean) {
        if (needAnimation) {
            // With animation, the view is removed and the field cleared only in the fade-out
            // callback, so newGameView stays non-null until the fade ends.
            fadeOutView(newGameView) {
                MyApp.mainActivity?.mainBox?.removeView(newGameView)
                newGameView = null
            }
        } else {
            MyApp.mainActivity?.mainBox?.removeView(newGameView)
            newGameView = null
        }
    }

    /**
     * Looked up by tag on each access, so it reflects the current view tree; it is null when there
     * is no activity or root container.
     */
    val floatingCircle: FloatingCircle?
        get() {
            return MyApp.mainActivity?.mainBox?.findViewWithTag<FloatingCircle>("floatingCircleTag")
        }

    /**
     * Stops the circle's timer and animation, then snapshots its room data, UI mode, remaining
     * TTL, flag info and spinner state.
     */
    fun saveFloatingCircleInfoIfNeed() {
        val circle = floatingCircle
        if (circle != null) {
            circle.stopTimerAndAnimation()
            val circleInfo = FloatingCircleInfo(circle.cellData.redisKey, circle.cellData.redisValue)
            circleInfo.uiMode = circle.uiMode
            circleInfo.ttl = circle.timeElapseView.currentTTL.toDouble()
            circleInfo.uiFlagInfo = circle.uiFlagInfo
            circleInfo.hasSpinner = circle.hasSpinnerLayer()

            recreateCircleInfo = circleInfo
        }
    }

    fun saveNewGameInfoIfNeed() {
        // The local copy lets the null check smart-cast the mutable property.
        val newGameView = newGameView
        if (newGameView != null) {
            recreateNewGameInfo = newGameView.cellData
        }
    }

    /**
     * Persisted so the created room is still known after a restart and showLobbyGameCircleIfNeed
     * can restore its circle.
     */
    fun saveResidualCreatedRoomInfo(redisKey: String) {
        val editor = MyApp.sharedPref.edit()
        editor.putString(residualCreatedRoomKey, redisKey)
        editor.apply()
    }

    fun saveResidualJoinedRoomInfo(redisKey: String) {
        val editor = MyApp.sharedPref.edit()
        editor.putString(residualJoinedRoomKey, redisKey)
        editor.apply()
    }

    fun clearResidualJoinedRoomInfo() {
        val editor = MyApp.sharedPref.edit()
        editor.remove(residualJoinedRoomKey)
        editor.apply()
    }

    /**
     * Restores the floating circle for a room the current user created. The stored key must split
     * on "|" into at least six fields and name this user as creator. Nothing is fetched if a
     * circle for the same creator is already showing.
     */
    fun showLobbyGameCircleIfNeed() {
        val creatorId = LCUser.currentUser()?.objectId ?: return
        val redisKey = MyApp.sharedPref.getString(residualCreatedRoomKey, null) ?: return
        val keyInfo = redisKey.split("|")
        if (keyInfo.size < 6) {
            return
        }
        val lobbyRoomKeyInfo = LobbyRedisKeyInfo(redisKey)
        if (creatorId != lobbyRoomKeyInfo.creatorId) {
            zlPrint("this redisKey's creator is not myself, will not display the floatingCircle")
            return
        }
        val currentCellData = floatingCircle?.cellData
        if (currentCellData != null && currentCellData.creatorId == lobbyRoomKeyInfo.creatorId) {
            return
        }

        val params = mapOf("redisKey" to redisKey, "appVersion" to "4227")
        LCCloud.callFunctionInBackground<Any>("getLobbyGame", params).subscribe(object : Observer<Any> {
            override fun onComplete() {}
            override fun onError(e: Throwable) {
                // Error message "100" removes the stored key, but only if it still matches this
                // one. Any other error retries after 3 seconds, repeating until one of these two
                // outcomes.
                if (e.message == "100") { // cloud code return error code 100
                    clearResidualCreatedRoomInfo(redisKey)
                } else {
                    delay(3000) {
                        showLobbyGameCircleIfNeed()
                    }
                }
            }

            override fun onNext(t: Any) {
                val results = t as? List<String>
                if (results != null) {
                    // Index 1 holds the TTL; a value that is not a number falls back to
                    // lobbyRoomTTL.
                    val newTTL = results[1].toDoubleOrNull() ?: lobbyRoomTTL
                    val extras = Bundle()
                    val cellData = LobbyCellData(redisKey, results[0])
                    extras.putString("redisKey", redisKey)
                    extras.putString("redisValue", results[0])
                    extras.putDouble("ttl", newTTL)
                    // The circle uses mini mode while the room still has open seats; a full room
                    // also shows the ready-to-start toast.
                    extras.putBoolean("isMiniMode", !cellData.isFull)

                    sendBroadcast(IntentActionName.ShowFloatingCircleBroadcast, extras)
                    if (cellData.isFull) {
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.yourLobbyGameCanStart, null, ToastDuration.Long.duration, ToastColor.Positive.color)
                    }

                }
            }

            override fun onSubscribe(d: Disposable) {}
        })
    }

    /**
     * Repeats the gates of showNewGameViewIfNeed because it can also be called directly.
     */
    fun showNewGameView(cellData: LobbyCellData, needAnimation: Boolean) {
        if (isInLobby) {
            return
        }
        if (floatingCircle != null) {
            return
        }
        if (onlineGameManager.data.status != OnlineGameStatus.Available) {
            return
        }
        val activity = MyApp.mainActivity ?: return
        val box = activity.mainBox ?: return

        // The key is recorded as shown before the view is added, so it counts toward the two-key
        // cap.
        if (!alreadyDisplayedKeys.contains(cellData.redisKey)) {
            alreadyDisplayedKeys.add(cellData.redisKey)
            saveAlreadyDisplayedKeys()
        }
        // The previous banner is detached first so only one banner is ever attached; the action
        // toast is then raised so it stays above the new banner.
        box.removeView(newGameView)
        val newLobbyGameView = NewLobbyGameView(activity, cellData)
        newLobbyGameView.id = View.generateViewId()
        newGameView = newLobbyGameView

        box.addView(newLobbyGameView)
        val actionToast = box.findViewWithTag<ZLActionToast>("actionToastTag")
        if (actionToast != null) {
            box.bringChildToFront(actionToast)
        }

        // Animated entry starts 120dp above the top and slides to stickyY while fading in over 200
        // ms. Without animation, the banner is placed 10dp below the top window inset.
        if (needAnimation) {
            newGameView?.alpha = 0f
            newGameView?.y = -120.dpToPxS().toFloat()
            val gameView = newGameView!!
            gameView.animate()
                .translationY(gameView.stickyY.toFloat())
                .alpha(1f)
                .setInterpolator(DecelerateInterpolator(1.2f))
                .setDuration(200L)
                .start()
        } else {
            newGameView?.y = (10.dpToPxS() + ZLDevice.winInsets.top).toFloat()
        }
    }

    fun startCheckNewGameIfNeed() {
        // Polling does not start while focus is on, when onlineGameACL equals 2, or with no
        // signed-in user.
        if (focusManager.isFocusOn() || AppVars.onlineGameACL == 2 || LCUser.currentUser() == null) {
            return
        }
        // Stopping first prevents two repost chains from running on separate handlers.
        stopCheckNewGame()

        // Each run reposts a new instance through timerHandler. Once stopCheckNewGame nulls the
        // handler, the safe call drops that repost and the chain ends.
        class MyRunnable : Runnable {
            override fun run() {
                getLobbyGames()
                // Schedule the task to run again after 20 seconds
                timerHandler?.postDelayed(MyRunnable(), 20000)
            }
        }
        // Post the first execution of the task
        timerHandler = Handler(Looper.getMainLooper())
        // The first poll runs almost immediately, after 1 ms.
        timerHandler?.postDelayed(MyRunnable(), 1L)
    }

    fun stopCheckNewGame() {
        // Passing null removes every pending callback and message posted to this handler.
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler = null
        val editor = MyApp.sharedPref.edit()
        editor.putInt("alreadyDisplayedKeys_timeSpan", this.timeSpan)
        editor.apply()
    }

    fun updateCheckNewGameTimeSpan() {
        // Adds the background interval, truncated to whole seconds, so the hourly expiry also
        // counts time spent away. A null or non-positive interval adds nothing.
        val span = AppVars.intervalSinceEnterBackground
        if (span == null) {
            return
        }
        if (span > 0f) {
            timeSpan += span.toInt()
        }
    }

    fun fetchServerTTLIfNeed() {
        if (isUsingServerTTL) {
            return
        }
        LCCloud.callFunctionInBackground<Any>("getLobbyRoomTTL", mapOf()).subscribe(object : Observer<Any> {
            override fun onComplete() {}

            override fun onError(e: Throwable) {}

            override fun onNext(t: Any) {
                // Only an Int result is accepted. Anything else leaves the default and the flag
                // unset, so the next call fetches again.
                val ttl = t as? Int
                if (ttl != null) {
                    lobbyRoomTTL = ttl.toDouble()
                    isUsingServerTTL = true
                }
            }

            override fun onSubscribe(d: Disposable) {}
        })
    }

}
