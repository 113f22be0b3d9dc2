package com.obvodor.dartsmind.appSupport

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import cn.leancloud.LCUser
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.onlineGame.focusManager
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.onlineGame.OnlineGameStatus
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.LanguageUpdatingStatus
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLDevice
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.zlSupport.SignatureVerifier

/**
 * This is a declaration of all global variables that are used in the app.
 */

class AppVars {
    companion object {

        const val otherSharedDataFileKey = "otherSharedDataFileKey"

        var pickedPhotoUri: Uri? = null // used in selecting photo. Contains uri info

        /***************** UI Matters ******************/
        val isDrawerOpened = MutableLiveData(false) // true when drawer is opened
        var drawerState = 0
        // name of the dialog currently shown, null when no dialog is shown.
        val currentDialogName: MutableLiveData<String> = MutableLiveData(null)
        val hasPopMenu = MutableLiveData(false) // true if pop Menu appears
        var isAutoLoginSuccess = false
        var isUserRefreshSuccess = false // true once LCUser has been refreshed in this run
        var pickedPhoto: Bitmap? = null // the photo picked for the photo-edit screen
        // id and text of the message shown on top of Home, null when there is none.
        var topMessageInfo: Pair<Int, String>? = null
        var faqURL = "" // address of the FAQ page, from the server's OperationData

        // A bottom inset at least this tall is a button navigation bar; a smaller one is the
        // gesture handle.
        val dotNavH: Int
            get() = dpToPx(30)
        // the display ratio without the tablet reduction that navRatio applies.
        val normalNavRatio: Float
            get() = ZLDevice.displayRatio
        var isInForeground = false // used to determine if app is in background or not.

        // width of a card: limited on tablets, full short side minus margins in portrait, at least 370dp otherwise.
        val cardWidth: Int
            get() = if (ZLDevice.isPadSize) min(dpToPxS(380), ZLDevice.shortSide - dpToPxS(18) * 2)
            else if (ZLDevice.orientation == 1) ZLDevice.shortSide - dpToPxS(18) * 2
            else max(ZLDevice.shortSide - dpToPxS(18) * 2, dpToPxS(370))

        /***************** Account ******************/
        // "2" while focus is on, "1" when online games are available, "0" otherwise.
        val availableCode: String
            get() = if (focusManager.isFocusOn()) "2"
            else if (onlineGameManager.data.status == OnlineGameStatus.Available) "1" else "0"

        /**
         * The safe cast gives 0 for no user, a missing field, or a value stored as some type other
         * than Int.
         */
        val coinsAmount: Int
            get() = (LCUser.currentUser()?.get("coins") as? Int) ?: 0

        val hasCoins: Boolean
            get() {
                val coins = LCUser.currentUser()?.get("coins") as? Int
                // False when no user is logged in, when "coins" is missing or not an Int, or when
                // it is zero or negative.
                return coins != null && coins >= 1
            }

        /**
         * A missing field or no user gives false; the hard cast throws if the stored value is not
         * a Boolean.
         */
        val hasActiveSub: Boolean
            get() = (LCUser.currentUser()?.get("hasActiveSub") as Boolean?) == true

        val isPermanentPro: Boolean
            get() = (LCUser.currentUser()?.get("isPermanentPro") as Boolean?) == true

        val isProAccount: Boolean
            get() = (LCUser.currentUser()?.get("isPro") as Boolean?) == true

        // whether this copy of the app carries the official signing certificate.
        fun isValidSignature(): Boolean = SignatureVerifier.isAppSignatureValid(MyApp.appContext)

        val isEmailVerified: Boolean
            get() = LCUser.currentUser()?.getBoolean("emailVerified") == true

        // who may invite this user to online games (OnlineGameACL); everyone when unset.
        val onlineGameACL: Int
            get() = (LCUser.currentUser()?.get("onlineGameACL") as? Int) ?: OnlineGameACL.everyone

        // share of the user's legs judged fair play, and average seconds per dart; null when unset.
        val goodPct: Double?
            get() = (LCUser.currentUser()?.get("goodPct") as? Number)?.toDouble()
        val avgDartsTime: Double?
            get() = (LCUser.currentUser()?.get("avgDartsTime") as? Number)?.toDouble()

        // purchases on Android are blocked by the server (OperationData "blockAdrPurchase") for
        // blockAdrPurchaseTime.
        val blockAdrPurchase: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
        var blockAdrPurchaseTime = 0

        val isSubscribeBefore: Boolean
            get() {
                // Counts as subscribed before only for a value of two or more characters; a
                // non-String value makes the cast throw.
                val subscription = LCUser.currentUser()?.get("currentSubscription") as String?
                return subscription != null && subscription.length >= 2
            }

        /***************** Game Settings ******************/
        val simpleDateFormat = SimpleDateFormat("yyyy.MM.dd, HH:mm:ss", Locale.ROOT)
        var localPlayerCustomAvatarImage: MutableMap<String, Bitmap> = mutableMapOf() // Bitmap Cache for user custom avatars.
        /**
         * Holds null until a list is first posted.
         */
        val playerInfoArray: MutableLiveData<MutableList<PlayerInfo>> by lazy { MutableLiveData() }
        /**
         * Empty both before the LiveData is first set and for an empty list; otherwise ids in
         * player order.
         */
        val friendIds: List<String>
            get() = if (playerInfoArray.value == null) emptyList()
            else if (playerInfoArray.value!!.isEmpty()) emptyList()
            else playerInfoArray.value!!.map { it.id }
        var avatarImageDataDict: MutableMap<String, Bitmap?> = mutableMapOf() // a map used to contains sample avatar images.
        var x01ppdDict: MutableMap<String, MutableList<Double>> = mutableMapOf() // key: dataCode, value: ppd array.
        /**
         * Parsed once when the companion is first used; the !! throws if the pattern ever stops
         * matching this text. It serves as the non-null default for the dates below.
         */
        val anchorDate: Date = simpleDateFormat.parse("2017.2.6, 07:46:40")!!
        /**
         * Starts at the anchor so comparisons never meet a null date.
         */
        var latestLegDate: Date = anchorDate

        var usernameChangedDate = anchorDate // Date when the user changed the username.
        var autoLoginSuccessDate = anchorDate // Date of the last successful auto login.
        var tryToVerifySubscriptionDate = anchorDate // Date of the last subscription verification attempt.
        var userRefreshSuccessDate = anchorDate // Date of the last successful LCUser refresh.
        var latestFetchFAQTime = anchorDate // Date the FAQ page was last fetched from the network.

        /***************** OnBack Behaviour ******************/
        var enterBackgroundDate: Date? = null // Date of entering background
        var enterForegroundDate: Date = anchorDate // Date of entering foreground
        /**
         * Seconds from entering background to the last foreground entry, e.g. 90000 ms apart gives
         * 90.0. Null until a background date has been recorded.
         */
        val intervalSinceEnterBackground: Float?
            get() {
                val bgDate = enterBackgroundDate ?: return null
                return (enterForegroundDate.time - bgDate.time) / 1000.0f
            }

        /***************** Variable for Logic Control ******************/

        // use this Flag to pop back to the beginning of navigation route.
        val popToHomePageFlag: MutableLiveData<Boolean> by lazy { MutableLiveData() }

        // use this flag to force the user to update the app.
        val forceUpdateAppFlag: MutableLiveData<Boolean> by lazy { MutableLiveData() }

        // use this flag to prohibit all user's interaction during Language Updating Period.
        val languageUpdatingStatusFlag: MutableLiveData<LanguageUpdatingStatus> by lazy { MutableLiveData() }

        // whenever we wanted to show an simple and automatically-hide Toast Info to users
        val toastInfoFlag: MutableLiveData<ToastInfo> by lazy { MutableLiveData() }
        var toastCode = ""

        // whenever we want to show an Action Toast and record the user's feedback
        val actionToastInfoFlag: MutableLiveData<ActionToastInfo> by lazy { MutableLiveData() }

        // flags to notify the UI of common states: a global one and one for permissions.
        val globalUIFlagInfo: MutableLiveData<UIFlagInfo>  by lazy { MutableLiveData() }
        val permissionUIFlagInfo: MutableLiveData<UIFlagInfo>  by lazy { MutableLiveData() }

        var deletingAllGames = false // true while game data is being cleaned.
        var mightCrashBefore = false // true when the last run may have ended in a crash.
        // keys marking an account deletion or a stats reset in progress.
        var deletingAccountInProgressIdKey = "deletingAccountInProgressIdKey"
        var resetAllStatsInProgressIdKey = "resetAllStatsInProgressIdKey"

        var scanTimeStamps: MutableList<Long> = mutableListOf()

        var historyListLegKeys = listOf(
            "legEndDate", "playerIds", "displayNames",
            "winnerIds", "initialScore", "matchMode", "matchUUID", "setUUID", "matchWinnerId", "setWinnerId",
            "setsWinArray", "legsWinArray", "matchStats", "setStats", "legFlagInSet", "setFlagInMatch",
            "firstToX", "firstToXSets", "legStats", "objectId", "settings", "timeUsedForThisLeg",
            "practiceZone", "targetScore"
        )
    }
}

/**
 * Loaded on first use, so MyApp.appContext must already be set by then.
 */
val mainFont by lazy { ResourcesCompat.getFont(MyApp.appContext, R.font.zl_rounded_cn_jp) }
val numFont by lazy { ResourcesCompat.getFont(MyApp.appContext, R.font.zl_num_font) }

// Tablets scale the display ratio down and keep it within [1.0, 1.36]
val navRatio = if (ZLDevice.isPadSize) min(max(ZLDevice.displayRatio * 0.87f, 1.0f), 1.36f) else ZLDevice.displayRatio

/**
 * Portrait and landscape insets are kept apart in ZLDevice (winInsetsP/H, set from the window
 * insets); the getters below pick one by the current orientation.
 */
// orientation 1 is portrait
val bottomInset get() = (if (ZLDevice.orientation == 1) ZLDevice.winInsetsP else ZLDevice.winInsetsH).bottom
val leftInset get() = (if (ZLDevice.orientation == 1) ZLDevice.winInsetsP else ZLDevice.winInsetsH).left
val topInset get() = (if (ZLDevice.orientation == 1) ZLDevice.winInsetsP else ZLDevice.winInsetsH).top

var topFragmentId = 0
