/*
 * Runs a countdown of focus seconds that persists across restarts; a remainingTime above zero
 * means focus is on. The constructor restores the saved count minus the seconds elapsed since it
 * was saved, but it starts no ticking. startTimerIfNeed must be called for the main-thread handler
 * to decrement the count once per second. turnOn and turnOff save the count with a timestamp, push
 * the online user to the cloud, and pause or resume the lobby's new-game checking.
 * updateFocusRemainingTimeIfNeed deducts the time spent in the background.
 */
package com.obvodor.dartsmind.onlineGame

import android.os.Handler
import android.os.Looper

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.updateOnlineUserToCloud
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.lobby.lobbyManager
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastInfo

import kotlin.math.max

public class FocusManager {
    public var remainingTime: Int = 0
        set(newValue) {
            field = newValue
            sendBroadcast(IntentActionName.FocusRemainingTimeUpdatedBroadcast)
        }

    /**
     * This is non-null only while a chain of ticks is scheduled; the runnable checks it before
     * reposting.
     */
    private var timer: Handler? = null

    init {
        // Restore the saved remaining time, minus the seconds passed since it was saved
        val savedFocusRemainingTime: Int = MyApp.sharedPref.getInt("focusRemainingTimeKey", 0)
        val savedDate: Int = MyApp.sharedPref.getInt("focusRemainingTimeSavedDateKey", 0)
        if (savedFocusRemainingTime > 0) {
            if (savedDate > 0) {
                // Times are whole seconds since AppVars.anchorDate, the same scale that
                // saveRemainingData writes.
                val currentDate: Int = ((System.currentTimeMillis() - AppVars.anchorDate.time) /
                        1000).toInt()
                val intervalSinceLastRecord: Int = currentDate - savedDate
                if (intervalSinceLastRecord > 0) {
                    // For example, 600 saved with 100 s elapsed gives 500, while 700 s elapsed
                    // clamps to 0.
                    this.remainingTime = max((savedFocusRemainingTime - intervalSinceLastRecord), 0)
                }
            }
        }
    }

    private fun saveRemainingData() {
        val currentDate: Int = ((System.currentTimeMillis() - AppVars.anchorDate.time) / 1000).toInt()
        val editor: android.content.SharedPreferences.Editor = MyApp.sharedPref.edit()
        editor.putInt("focusRemainingTimeKey", this.remainingTime)
        editor.putInt("focusRemainingTimeSavedDateKey", currentDate)
        editor.apply()
    }

    /**
     * This runs once per tick, and a tick that finds 0 turns focus off. A count of 1 therefore
     * drops to 0 on one tick, and turnOff runs on the next.
     */
    private fun timerFunc() {
        if (this.remainingTime <= 0) {
            this.turnOff()
            return
        }
        this.remainingTime--
    }

    public fun autoTurnOffIfNeed() {
        if (this.isFocusOn()) {
            this.turnOff()
            AppVars.toastInfoFlag.value = ToastInfo(R.string.focusModeAutoOff, color = ToastColor.Positive.color)
        }
    }

    public fun isFocusOn(): Boolean = this.remainingTime > 0

    public fun startTimerIfNeed() {
        // Stopping first keeps a single chain of runnables, even when this is called while a
        // countdown is already running.
        this.stopTimer()
        if (this.isFocusOn()) {
            this.timer = Handler(Looper.getMainLooper())
            class MyRunnable : Runnable {
                override fun run() {
                    timerFunc()
                    // Reading the field each time lets stopTimer end the chain: once the field is
                    // null, no further run is posted.
                    val timer2: Handler? = this@FocusManager.timer
                    if (timer2 != null) {
                        timer2.postDelayed(MyRunnable(), 1000L)
                    }
                }
            }
            this.timer?.postDelayed(MyRunnable(), 1000L)
        }
    }

    public fun stopTimer() {
        this.timer?.removeCallbacksAndMessages(null)
        this.timer = null
    }

    public fun turnOff() {
        zlPrint("turnOff")
        this.stopTimer()
        this.remainingTime = 0
        updateOnlineUserToCloud()
        this.saveRemainingData()
        lobbyManager.startCheckNewGameIfNeed()
    }

    public fun turnOn(duration: Int = 0) {
        // The focus-on toast appears only if focus was off before, so extending a running
        // countdown stays silent.
        val shouldToast: Boolean = this.remainingTime == 0
        this.stopTimer()
        // A duration of 0 sets the count to 0 and starts no timer, which leaves focus off.
        if (duration == 0) {
            this.remainingTime = 0
        } else {
            this.remainingTime = duration
            this.startTimerIfNeed()
        }
        updateOnlineUserToCloud()
        this.saveRemainingData()
        if (shouldToast) {
            AppVars.toastInfoFlag.value = ToastInfo(R.string.focusModeOn, color = ToastColor.Positive.color)
        }
        lobbyManager.removeNewGameChecker(false)
    }

    public fun updateFocusRemainingTimeIfNeed() {
        // Returns early when no background interval has been recorded.
        val interval: Float = AppVars.intervalSinceEnterBackground?.toFloat() ?: return
        if (interval < 0.0F) {
            return
        }
        if (this.remainingTime > 0) {
            // Fractions are dropped: 300 s left and 120.7 s in the background leaves 180. An
            // interval of 400 s clamps the count to 0 and turns focus off.
            this.remainingTime = max((this.remainingTime - interval.toInt()), 0)
            if (this.remainingTime == 0) {
                this.turnOff()
            }
        }
    }
}
