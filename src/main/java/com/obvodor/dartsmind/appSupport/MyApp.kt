/*
 * Process-wide Application subclass that holds shared app state and handles startup and the app's
 * moves between foreground and background. onCreate classifies the device, registers a process
 * lifecycle observer and initialises LeanCloud. Push, IM and video setup run only when
 * AppVars.isValidSignature() passes. It then loads the local managers and bumps a launch counter
 * in sharedPref. The observer's onStart and onStop run on every switch, so timers, IM and
 * broadcasts started in one are undone by the next. The companion gives other code this instance's
 * context, its preferences and a weakly held MainActivity.
 */
package com.obvodor.dartsmind.appSupport

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import cn.leancloud.LCLogger
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import cn.leancloud.core.LeanCloud
import cn.leancloud.im.LCIMOptions
import cn.leancloud.im.v2.LCIMMessageManager
import cn.leancloud.push.PushService
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.dartsVision.cameraManager
import com.obvodor.dartsmind.dartsVision.DVSpeedChecker
import com.obvodor.dartsmind.dartsVision.dvSpeedChecker
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.lobby.lobbyManager
import com.obvodor.dartsmind.onlineGame.OnlineGameStatus
import com.obvodor.dartsmind.onlineGame.conversationManager
import com.obvodor.dartsmind.onlineGame.focusManager
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.initLeanCloud
import com.obvodor.dartsmind.zlSupport.isBadDevice
import com.obvodor.dartsmind.zlSupport.isChromebook
import com.obvodor.dartsmind.zlSupport.isX86
import java.lang.ref.WeakReference
import java.util.Date

class MyApp: Application() {

    companion object{

        /**
         * Held weakly so the companion never keeps a destroyed activity alive; mainActivity
         * (Java: getMainActivity()) is null once it has been collected.
         */
        private var _mainActivity: WeakReference<MainActivity>? = null
        var mainActivity: MainActivity?
            get() = _mainActivity?.get()
            set(activity) {
                _mainActivity = activity?.let { WeakReference(it) }
            }

        /**
         * Assigned in the init block when Android constructs the Application, so reading
         * appContext, sharedPref or sharedPref_gameSettings before that throws.
         */
        private lateinit var appInstance: MyApp

        /**
         * Lazy, so the preferences file is opened on first read and the same instance is reused
         * afterwards; the launch counter in onCreate is stored here.
         */
        val sharedPref: SharedPreferences by lazy {
            appContext.getSharedPreferences("otherSharedDataFileKey", Context.MODE_PRIVATE)!!
        }
        val sharedPref_gameSettings: SharedPreferences by lazy {
            appContext.getSharedPreferences("game_settings_file_key", Context.MODE_PRIVATE)!!
        }

        val appContext: Context
            get() { return appInstance.applicationContext }

        /**
         * Set true by the lifecycle observer's onStart and false by onStop; it stays false until
         * the first onStart.
         */
        var isInForeground = false
    }

    init {
        appInstance = this
    }

    /**
     * Counts ON_START events for this process and is never reset, so 1 means the first time the
     * app came to the foreground and higher values mean returns from the background.
     */
    private var onStartAmount = 0

    // Monitor Application whether in foreground or background
    private val defaultLifecycleObserver = @Suppress("DEPRECATION")
    /**
     * Registered on ProcessLifecycleOwner in onCreate, so its callbacks follow the whole app
     * rather than one activity; the create, destroy, pause and resume overrides only forward to
     * the defaults.
     */
    object : DefaultLifecycleObserver {

        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
        }

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            onStartAmount++
            zlPrint("MyApplication ON_START --->>>> onStartAmount: $onStartAmount")
            isInForeground = true
            AppVars.enterForegroundDate = Date()

            if(LCUser.currentUser() == null) updateInstallation()

            /// refresh user
            // 在本次前台期间还未获取过 currentUser，或者已有 24 小时未 refresh currentUser，则尝试获取一次
            val interval = (Date().time - AppVars.userRefreshSuccessDate.time) / 1000
            // interval is in seconds and 60 * 60 * 24 = 86400; a last successful refresh 25 hours
            // ago gives 90000 > 86400, so the user is refreshed again even when the success flag
            // is set.
            if(!AppVars.isUserRefreshSuccess || interval > 60 * 60 * 24) refreshLCUser()

            /// deduct coin if need
            if(onlineGameManager.data.status == OnlineGameStatus.Available){ agoraManager.deductCoinIfNeed() }

            /// onStartAmount > 1 时，尝试验证订阅的有效性
            if(onStartAmount > 1){ billManager.tryToVerifySubscription() }

            /// update variable
            focusManager.updateFocusRemainingTimeIfNeed()
            lobbyManager.floatingCircle?.updateTTL()
            lobbyManager.updateCheckNewGameTimeSpan()

            // These restarts mirror the stops in onStop and run only when someone is logged in, so
            // a logged-out user gets no IM reopen, timers or new-game checks.
            if(LCUser.currentUser() != null) {
                imManager.tryToRepeatOpenIM()
                focusManager.startTimerIfNeed()
                lobbyManager.floatingCircle?.startTimerAndAnimation()
                lobbyManager.startCheckNewGameIfNeed()
            }
            sendBroadcast(IntentActionName.AppEnterForeground)

            // app 启动时，放 speed check，，1s 后开始检测
            if(onStartAmount == 1){
                // Because onStartAmount reaches 1 only once per process, the speed checker is
                // built at most once, and only when the device passed the check in onCreate and
                // has a camera.
                if(!ZLDevice.isInvalidDevice && ZLDevice.hasCamera){
                    delay(1000L) {
                        dvSpeedChecker = DVSpeedChecker()
                        dvSpeedChecker?.checkSpeed()
                    }
                }
            }
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
            zlPrint("MyApplication ON_STOP --->>>>")
            isInForeground = false
            // IM is closed on every move to the background and reopened by tryToRepeatOpenIM in
            // onStart; the X01 and trust data are saved here because onStop, unlike onTerminate,
            // runs on real devices.
            imManager.closeIM()
            X01AvgManager.saveToFile()
            TrustInfoManager.saveToFile()
            AppVars.enterBackgroundDate = Date()
            sendBroadcast(IntentActionName.AppEnterBackground)
            focusManager.stopTimer()
            lobbyManager.floatingCircle?.stopTimerAndAnimation()
            lobbyManager.stopCheckNewGame()
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Computed before anything else so the rest of onCreate and every later onStart can read
        // it.
        ZLDevice.isInvalidDevice = isChromebook() || isX86() || isBadDevice()

        zlPrint("MyApplication onCreate ---start")

        // (auto) monitor app in foreground or background
        ProcessLifecycleOwner.get().lifecycle.addObserver(defaultLifecycleObserver)

        // LeanCloud has to be initialised before the LCUser calls that follow.
        initLeanCloud()
        LeanCloud.setLogLevel(LCLogger.Level.OFF) //SDK 的日志等级，有 DEBUG、错误等

        // verify current user
        if(LCUser.currentUser() != null && LCUser.currentUser()?.objectId == null) LCUser.logOut()
        // A failed signature check logs out any stored user, and the branches below then skip
        // push, IM and video setup and queue an alert instead.
        if(!AppVars.isValidSignature()) LCUser.logOut()

        // init IM
        if(AppVars.isValidSignature()){
            PushService.setDefaultChannelId(applicationContext, "dartsmindPublic")
            PushService.setNotificationIcon(R.drawable.ic_notification_icon)

            @Suppress("DEPRECATION")
            PushService.setDefaultPushCallback(applicationContext, MainActivity::class.java)

            LCIMMessageManager.setConversationEventHandler(conversationManager)
            LCIMMessageManager.registerDefaultMessageHandler(imManager)  // register imManager, 用来 receive new incoming message

            LCIMOptions.getGlobalOptions().isUnreadNotificationEnabled = true  // enable unread notification
        }

        // 检查 camera, 设备有效时 init agoraManager
        if(AppVars.isValidSignature()){
            // On an invalid device the alert replaces camera and video setup; the message is the
            // text, an empty field and "0", joined with "|" into a single string for UIFlagInfo.
            if(!ZLDevice.isInvalidDevice) { cameraManager.checkCamera(); agoraManager.initAgora() }
            else{
                val msg = stringArrayToString(listOf(getString(R.string.appNotCompatibleOnThisDevice), "", "0"), "|")
                AppVars.globalUIFlagInfo.value = UIFlagInfo(UIFlag.SimpleAlertDialog, msg)
            }
        } else{
            val msg = stringArrayToString(listOf(getString(R.string.onlyOfficalAppWorks), "", "0"), "|")
            AppVars.globalUIFlagInfo.value = UIFlagInfo(UIFlag.SimpleAlertDialog, msg)
        }

        AvatarManager.init()
        X01AvgManager.init()
        TrustInfoManager.init()
        GameSettings.loadSettings()

        // times app has launched, and delete cache
        val appLauchTimes = sharedPref.getInt("appLaunchTimes4227", 0)
        val editor = sharedPref.edit()
        // Cleanup runs only when the stored counter is 0: a fresh install reads 0, cleans up and
        // stores 1, and the next launch reads 1 and skips it.
        if(appLauchTimes == 0){
            // 删除老的 avatar image
            AvatarManager.deleteOldAvatarImages()
            // 删除旧的、存储在 user default 的 x01 avg best 和 last 数据
            X01AvgManager.deleteOldUserDefaultKeys()
            // 清 lcquery 的 query 结果缓存
            LCQuery.clearAllCachedResults()
        }
        editor.putInt("appLaunchTimes4227", appLauchTimes + 1)
        editor.apply()

        // App 启动时，清除所有 notifications
        val notifier = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Clears notifications left over from earlier sessions every time the process starts.
        notifier.cancelAll()
        AppVars.popToHomePageFlag.value = true

        zlPrint("MyApplication onCreate ---end")
    }

    /**
     * Android does not call onTerminate on production devices, so there the same saves made in
     * onStop are the ones that take effect.
     */
    override fun onTerminate() {
        zlPrint("App is onTerminate")
        X01AvgManager.saveToFile()
        TrustInfoManager.saveToFile()
        super.onTerminate()
    }
}
