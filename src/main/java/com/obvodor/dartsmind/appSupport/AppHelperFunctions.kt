/*
 * Collects app-wide top-level helpers: view decoration (edge lines, ripple backgrounds, a tagged
 * loading overlay, a blurred message box), color and number formatting, player id classification,
 * and LeanCloud calls for friends, friend requests, online presence and avatars. Player ids carry
 * their kind in a prefix or a fixed value, and getPlayerTypeById is the switch that
 * getPlayerNameById, setAvatar, legInfoQueryStartDate and useDefaultImage branch on. Shared state
 * lives in AppVars (friend list, avatar cache, x01ppd cache, toast flag); downloadFriendsList
 * fills the friend list and the memory-warning functions prune the caches against it. Network
 * calls run in the background through RxJava observers and report back through callbacks, AppVars
 * values or in-app broadcasts sent by sendBroadcast. The closing region adds the other call form
 * (receiver or plain argument) of many helpers, each delegating to the main function.
 */
package com.obvodor.dartsmind.appSupport

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat

import app.nav.NoOpObserver
import cn.leancloud.LCCloud
import cn.leancloud.LCException
import cn.leancloud.LCFile
import cn.leancloud.LCInstallation
import cn.leancloud.LCObject
import cn.leancloud.LCPush
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import cn.leancloud.im.v2.messages.LCIMTextMessage
import cn.leancloud.json.JSONObject

import com.obvodor.dartsmind.PhotoEditFragment
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.mainActivity
import com.obvodor.dartsmind.activityMainBox
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.zlSupport.MyApplication
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.StringIdInfo
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLMediaPlayer
import com.obvodor.dartsmind.zlSupport.isIntentAvailable
import com.obvodor.dartsmind.zlSupport.setMainFont
import com.obvodor.dartsmind.zlSupport.setBlurEffect
import com.obvodor.dartsmind.zlSupport.percentageString

import eightbitlab.com.blurview.BlurView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.BufferedReader
import java.io.InputStreamReader
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Date

import kotlin.math.roundToInt


/**
 * Holds every sound player that playSound has started until its delayed release runs; the release
 * removes the entry again by its unique tag, so the list only contains players still inside their
 * playback window.
 */
private val mPlayers = mutableListOf<ZLMediaPlayer>()

/**
 * Adds a full-width line and pins it to the parent's bottom edge. The line is added first so it is
 * a child when the set is applied, and clone copies the constraints of all existing children, so
 * applyTo keeps the rest of the layout and only adds the line's bottom-to-parent link.
 */
fun ConstraintLayout.addBottomLine(
    lineColor: Int,
    lineThickness: Int = dpToPx(1)
) {
    val line = View(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            lineThickness
        )
        id = View.generateViewId()
        setBackgroundColor(lineColor)
    }

    addView(line)

    // 使用 ConstraintSet 进行约束
    val set = ConstraintSet().apply {
        clone(this@addBottomLine)
        connect(
            line.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )
    }
    set.applyTo(this)
}

/**
 * Adds a full-height line with no constraints, so its position comes from the parent's own layout
 * rules (in a ConstraintLayout an unconstrained child sits at the top-left). The default thickness
 * is dpToPx(1), which truncates, so on a density of 1.5 it is 1 pixel.
 */
fun ViewGroup.addLeftLine(
    lineColor: Int,
    lineThickness: Int = dpToPx(1)
) {
    val line = View(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            lineThickness,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        id = View.generateViewId()
        setBackgroundColor(lineColor)
    }

    addView(line)
}


/**
 * Same construction as addBottomLine, but the line spans the full height and only its right edge
 * is connected to the parent's right edge; the clone keeps all other children's constraints when
 * the set is applied.
 */
fun ConstraintLayout.addRightLine(
    lineColor: Int,
    lineThickness: Int = dpToPx(1)
) {
    val line = View(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            lineThickness,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        id = View.generateViewId()
        setBackgroundColor(lineColor)
    }

    addView(line)

    // 使用 ConstraintSet 进行约束
    val set = ConstraintSet().apply {
        clone(this@addRightLine)
        connect(line.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
    }
    set.applyTo(this)
}


/**
 * Adds a full-width line with no constraints; like addLeftLine, where it ends up depends on the
 * parent's layout rules rather than on any constraint set here.
 */
fun ViewGroup.addTopLine(
    lineColor: Int,
    lineThickness: Int = dpToPx(1)
) {
    val line = View(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            lineThickness
        )
        id = View.generateViewId()
        setBackgroundColor(lineColor)
    }

    addView(line)
}


/**
 * Trims the in-memory avatar cache to the signed-in user plus the first friends in playerInfoArray
 * order, then clears LeanCloud's cached query results. Example: 80 friends and a signed-in user
 * give 81 ids; the slice keeps indexes 0 to 49, so 50 avatars survive and every other cached key
 * is removed.
 */
@SuppressLint("CheckResult")
fun clearAvatarImageWhenReceiveMemoryWarning() {
    // A null friend list yields an empty list, so only the user's own avatar (if signed in) is
    // kept.
    val friendsIds= AppVars.playerInfoArray.value?.map { it.id }?.toMutableList()?: mutableListOf()
    // The own id goes to index 0 so the 50-entry slice below always keeps it.
    LCUser.currentUser()?.objectId?.let {
        friendsIds.add(0, it)
    }
    val slicedFriendsIds= friendsIds.slice(0..<minOf(friendsIds.size, 50)).toMutableList()
    // 按顺序移除数据
    // 选择要移除的键（保留slicedIds里面的，移除其他的）
    val keysToRemove = AppVars.avatarImageDataDict.keys.filter { it !in slicedFriendsIds }
    // The keys were first copied into a separate list by filter, so removing entries here does not
    // change the collection being iterated.
    for (key in keysToRemove) {
        AppVars.avatarImageDataDict.remove(key)
    }
    LCQuery.clearAllCachedResults()
}

/**
 * Prunes the x01ppd cache of players who are neither the signed-in user nor a friend. Nothing is
 * removed until more than 200 such keys exist; then entries are removed from the front of the
 * filtered key list, which follows the map's key order.
 */
fun clearRecentX01ppdWhenReceiveMemoryWarning() {

    val friendsIds= AppVars.playerInfoArray.value?.map { it.id }?.toMutableList() ?: mutableListOf()
    LCUser.currentUser()?.objectId?.let {
        friendsIds.add(0, it)
    }
    // 选择要移除的键（保留friendsIds里面的，移除其他的）
    val keysToRemove = AppVars.x01ppdDict.keys.filter { it !in friendsIds }
    // Threshold on the number of non-friend keys, not on the whole map; friend and own entries are
    // never touched.
    var max=200
    if (keysToRemove.size>max) {
        for (i in 0..keysToRemove.size-max) {
            AppVars.x01ppdDict.remove(keysToRemove[i])
        }
    }
}

//提供一个带可变参数的工具函数，用来快捷创建ColorStateList
fun colorStateListOf(vararg mapping: Pair<IntArray, Int>): ColorStateList {
    // Splits the pairs into a list of state arrays and a parallel list of colors. ColorStateList
    // picks the first state set that matches, so a catch-all entry with an empty IntArray must
    // come last, e.g. colorStateListOf(intArrayOf(android.R.attr.state_pressed) to pressedColor,
    // intArrayOf() to normalColor).
    val (states, colors) = mapping.unzip()
    return ColorStateList(states.toTypedArray(), colors.toIntArray())
}

/**
 * Counts separators plus one: "a\r\nb\nc" gives 3, "" gives 1 and "x\n" gives 2. "\r\n" is listed
 * first in the alternation so a CRLF pair counts as one break, not two.
 */
fun countLines(str: String): Int {
    return str.split(Regex("\r\n|\r|\n")).toTypedArray().size
}

/**
 * 简单快速的 RippleDrawable 创建工具
 *
 * @param bgColor 背景颜色
 * @param rippleColor 波纹颜色，默认为背景色深一点的版本
 * @param cornerRadius 圆角半径
 * @param strokeWidth 边框宽度，<0 不绘制边框
 * @param strokeColor 边框颜色，默认 graySoft
 */
fun createRippleDrawable(
    bgColor: Int,
    rippleColor: Int? = null,
    cornerRadius: Number = 0,
    strokeWidth: Int = 0,
    strokeColor: Int= ZLColor.graySoft
): RippleDrawable {
    // Without an explicit ripple color the ripple is the background darkened by 10% of full scale
    // per channel (about 25 units).
    val actualRippleColor = rippleColor ?: bgColor.darker()
    val rippleState = ColorStateList.valueOf(actualRippleColor)
    val background = GradientDrawable().apply {
        setColor(bgColor)
        this.cornerRadius = cornerRadius.toFloat()
        // Only a negative width skips the border; the default of 0 still calls setStroke with
        // width 0.
        if (strokeWidth >= 0) {
            setStroke(strokeWidth, strokeColor)
        }
    }
    // The ripple is clipped to the mask's opaque area, so giving the mask the same corner radius
    // keeps the ripple inside the rounded background.
    val mask = GradientDrawable().apply {
        setColor(Color.WHITE)
        this.cornerRadius = cornerRadius.toFloat()
    }

    return RippleDrawable(rippleState, background, mask)
}

/**
 * 将颜色变暗
 */
fun Int.darker(componentDelta: Float = 0.10f): Int {
    // Alpha is kept; each RGB channel drops by 255 * componentDelta, floors at 0 and truncates.
    // With the default 0.10 the drop is 25.5: red 100 becomes 74.5, stored as 74, and red 20
    // becomes 0.
    val a = Color.alpha(this)
    val r = (Color.red(this) - 255 * componentDelta).coerceAtLeast(0f).toInt()
    val g = (Color.green(this) - 255 * componentDelta).coerceAtLeast(0f).toInt()
    val b = (Color.blue(this) - 255 * componentDelta).coerceAtLeast(0f).toInt()
    return Color.argb(a, r, g, b)
}

/**
 * Runs lambda on the main thread after delayTime milliseconds, whichever thread calls it. No
 * handle is returned, so the task cannot be cancelled and anything the lambda captures stays
 * referenced until it runs.
 */
@SuppressLint("CheckResult")
fun delay(delayTime: Long, lambda: () -> Unit) {
    val handler = Handler(Looper.getMainLooper())
    handler.postDelayed({
        lambda()
    }, delayTime)
}

/**
 * Loads the users the signed-in user follows, stores them as PlayerInfo in
 * AppVars.playerInfoArray, keeps the server-side friendsAmount in step and reports the count
 * through successFun, or the error message through errorFunc.
 */
@SuppressLint("CheckResult")
fun downloadFriendsList(successFun: (Int) -> Unit={
}, errorFunc: (String?)->Unit={
}) {
    // With no signed-in user the app is sent back to the home page and neither callback is called.
    if (LCUser.currentUser() == null) {
        AppVars.popToHomePageFlag.value = true
        return
    }
    val query = LCUser.currentUser().followeeQuery()
    // Newest updatedAt first; include("followee") brings the full user object in the same reply,
    // NETWORK_ELSE_CACHE falls back to the cached reply when the network request fails, and at
    // most 500 follow records are read.
    query.orderByDescending("updatedAt")
    query.include("followee")
    query.cachePolicy = LCQuery.CachePolicy.NETWORK_ELSE_CACHE
    query.limit = 500
    query.findInBackground().subscribe(object : Observer<List<LCObject>> {
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(friendArray: List<LCObject>) {
            // Entries whose followee is missing or not an LCUser are dropped, so the count passed
            // on counts only real users.
            var idList = friendArray.map { it.getLCObject<LCObject>("followee") as? LCUser }.filterNotNull()
            if (idList.isEmpty()) {
                AppVars.playerInfoArray.value = mutableListOf()

            } else {
                // isPro is false when the field is missing or not a Boolean; createdAt becomes the
                // friend's createDate, which legInfoQueryStartDate later uses.
                var caches=idList.map { PlayerInfo(it.objectId, it.username, it.get("isPro") as? Boolean ?:false, it.createdAt) }.toMutableList()
                // Assigns only when the new list differs from the current one, so an identical
                // reload does not replace the stored value.
                if (AppVars.playerInfoArray.value != caches) {
                    AppVars.playerInfoArray.value = caches
                }
            }
            // The user record is saved only when the stored count differs, and the save result is
            // ignored; a failed save leaves the old count until the next load.
            LCUser.currentUser()?.let { currentUser ->
                var currentFriendsAmount=currentUser.get("friendsAmount") as? Int ?:0
                if (currentFriendsAmount!= idList.size) {
                    currentUser.put("friendsAmount", idList.size)
                    currentUser.saveInBackground()?.subscribe(object : Observer<LCObject> {
                        override fun onSubscribe(d: Disposable) {}
                        override fun onNext(t: LCObject) {}
                        override fun onError(e: Throwable) {}
                        override fun onComplete() {}
                    })
                }
            }
            // Called after playerInfoArray has been updated, so the callback can read the new
            // list.
            successFun(idList.size)
        }
        // The message may be null; errorFunc receives it as is.
        override fun onError(t: Throwable) {
            zlPrint("find friends error: ${t.message}")
            errorFunc(t.message)
        }
        override fun onComplete() {}
    })
}

/**
 * Multiplies by screen density and truncates: density 2.75 and 1 dp give 2.75, stored as 2.
 */
fun dpToPx(dp: Int): Int {
    return (ZLDevice.density * dp).toInt()
}

// dp 转 px 后, 再乘以视图 ratio (maxRatio>0 时以其为上限)
fun dpToPxS(dp: Int, maxRatio: Float = 0f): Int {
    // Adds 0.5 before truncating, so the result rounds to nearest: density 3, displayRatio 1.2 and
    // 10 dp give 36.5, stored as 36; with maxRatio 1.1 the ratio is capped and the result is 33.5,
    // stored as 33.
    return if (maxRatio>0f) {
        (ZLDevice.density * dp * Math.min(ZLDevice.displayRatio, maxRatio) + 0.5f).toInt()
    } else {
        (ZLDevice.density * dp * ZLDevice.displayRatio + 0.5f).toInt()
    }
}

/**
 * Requests focus and shows the soft keyboard. If the window already has focus the keyboard is
 * shown now; otherwise a window-focus listener waits for the window to gain focus, shows it then
 * and removes itself, so it fires only once.
 */
fun View.focusAndShowKeyboard() {
    fun View.showTheKeyboardNow() {
        // Does nothing when requestFocus did not give this view focus.
        if (isFocused) {
            // post defers the InputMethodManager call to the view's message queue, after work
            // already queued for it.
            post {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    requestFocus()
    if (hasWindowFocus()) {
        // Window 已经可交互，可以直接弹键盘
        showTheKeyboardNow()
    } else {
        // Ignores focus-loss events and removes itself only on the first gain of window focus.
        val listener = object : ViewTreeObserver.OnWindowFocusChangeListener {
            override fun onWindowFocusChanged(hasFocus: Boolean) {
                if (hasFocus) {
                    this@focusAndShowKeyboard.showTheKeyboardNow()
                    this@focusAndShowKeyboard.viewTreeObserver.removeOnWindowFocusChangeListener(this)
                }
            }
        }
        viewTreeObserver.addOnWindowFocusChangeListener(listener)
    }
}


/**
 * Resolves a display name from the id's type. Local player ids must end in a 1-based number, or
 * toInt throws; remote ids are looked up in the cached friend list.
 */
fun getPlayerNameById(playerId: String): String {
    return when (getPlayerTypeById(playerId)) {
        // "localPlayer_3" becomes 3 and reads index 2 of localPlayerNames.
        PlayerType.SelfLocal -> GameSettings.localPlayerNames[playerId.removePrefix("localPlayer_").toInt()-1]
        PlayerType.SelfUser -> {
            if (LCUser.currentUser()!=null) {
                LCUser.currentUser()!!.username
            } else {
                // A self id while signed out shows the login label instead of a name.
                MyApplication.appContext!!.getString(R.string.login)
            }
        }
        PlayerType.SelfBot -> {
            // The bare "dartBot_" shows "dartBot"; "dartBot_5" becomes "dartBot L5".
            if (playerId=="dartBot_") {
                "dartBot"
            } else {
                playerId.replace("_", " L")
            }
        }
        PlayerType.RemoteUser, PlayerType.ConnectedUser -> {
            if (playerId=="addFriendsId") {
                MyApplication.appContext!!.getString(R.string.addFriends)
            } else {
                // Falls back to "-" when the friend list is null or has no entry with this id.
                AppVars.playerInfoArray.value?.firstOrNull { it.id == playerId }?.name ?: "-"
            }
        }
        PlayerType.RemoteLocal -> "remoteLocalPlayer"
        PlayerType.RemoteBot -> "remoteDartBot"
    }
}


/**
 * Classifies an id. An exact match with the current user's objectId or "selfGeneralId" wins first;
 * when signed out that first value is null, which never equals a String. Then prefixes decide;
 * "remoteLocalPlayer_" does not start with "localPlayer_", so the prefix checks cannot collide.
 * Every other id, including "addFriendsId" and "emptyPlayerId", is RemoteUser.
 */
fun getPlayerTypeById(playerId: String): PlayerType {
    return when (playerId) {
        //最优先是应该判断LCUser的id
        LCUser.currentUser()?.objectId, "selfGeneralId" -> PlayerType.SelfUser
        else -> when {
            playerId.startsWith("localPlayer_") -> PlayerType.SelfLocal
            playerId.startsWith("remoteLocalPlayer_") -> PlayerType.RemoteLocal
            playerId.startsWith("dartBot_") -> PlayerType.SelfBot
            playerId.startsWith("remoteDartBot_") -> PlayerType.RemoteBot
            else -> PlayerType.RemoteUser
        }
    }
}

/**
 * Builds the name of the user field that stores a game's reset date. Practice99 uses the zone
 * number, e.g. zone 3 gives "practice3ResetDate", and a null zone throws; other games use their
 * codeName with its first letter lowered plus "ResetDate".
 */
fun getServerResetDataKey(gameName: GameName, practiceZoneFor99Darts: Int?): String {
    return if (gameName==GameName.Practice99) {
        "practice"+ practiceZoneFor99Darts!! +"ResetDate"
    } else {
        val input=gameName.codeName().replaceFirstChar { it.lowercase() }//首字母转小写
        input + "ResetDate"
    }
}


/**
 * Supports zero, one or two format arguments. Null parameters, or more than two, fall to
 * getString(resId), which returns the resource text without formatting.
 */
fun getStringFromInfo(context: Context, stringIdInfo: StringIdInfo): String {
    val resId = stringIdInfo.id
    val parameters = stringIdInfo.parameters
    val param_size=parameters?.size
    return if (param_size==1) {
        context.getString(resId, parameters!![0])
    } else if (param_size==2) {
        context.getString(resId, parameters!![0], parameters[1])
    } else {
        context.getString(resId)
    }
}

/**
 * Returns 0 for an empty key; getIdentifier also returns 0 when no string resource has that name,
 * so 0 means "none" either way.
 */
fun getStringIdFromKey(stringKey: String): Int {
    return if (stringKey.isEmpty()) {
        0
    } else {
        MyApplication.appContext!!.resources.getIdentifier(stringKey, "string", MyApplication.appContext!!.packageName)
    }
}


/**
 * Uses the same tag that showSpinner sets and removeSpinner searches for; findViewWithTag also
 * checks the group itself and all descendants.
 */
fun ViewGroup.hasSpinnerLayer(): Boolean {
    return findViewWithTag<View>("networkCommunicationLayer")!=null
}

/**
 * Does nothing when the activity is null or no view has focus; the keyboard is hidden through the
 * focused view's window token.
 */
fun hideSoftKeyboard(activity: Activity?) {
    if(activity?.currentFocus!=null){
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
    }
}

/**
 * 一个有极限（0）的缩小
 * @param absValue 初始数字
 * @param easeDegree 缓动参数
 * @return 次数
 */
fun howManyTimesToReduceToZero(absValue: Float, easeDegree:Float): Int {
    // Counts steps where each removes 1/easeDegree of what remains, until the value drops below 1.
    // Example: 100 with easeDegree 2 goes 50, 25, 12.5, 6.25, 3.125, 1.5625, 0.78, so 7. The
    // do-while always counts at least one step, so 0 gives 1.
    var times=0
    var absNum=Math.abs(absValue)
    do {
        absNum-= (1/easeDegree) *absNum
        times+=1
    } while (absNum>=1)
    return times
}


fun intToDartString(i: Int, shortMode: Boolean=false): String {
    // Maps throw codes to labels: 1 to 20 as numbers, 25, 2501 and 2502 all as bull, 222 as "D",
    // 333 as "T", anything else as "-".
    return if (i in 1..20) {
        "$i"
    } else if (i==25 || i==2501 || i==2502) {
        if (shortMode) "B" else "BULL"
    } else if (i==222) {
        "D"
    } else if (i==333) {
        "T"
    } else {
        "-"
    }
}

/**
 * Same codes as intToDartString, but the special bull, double and triple codes get separate
 * labels.
 */
fun intToDartStringWithAnyDT(i: Int, shortMode: Boolean=false): String {
    return if (i in 1..20) {
        "$i"
    } else if (i == 25) {
        if (shortMode) "B" else "BULL" // 普通的 Bull
    } else if (i == 2501) {
        if (shortMode) "Any B" else "Any BULL" // 任意的 Bull
    } else if (i == 2502) {
        if (shortMode) "D-B" else "D-BULL" // Double 的 Bull
    } else if (i == 222) {
        "Any D" // 任意的 Double
    } else if (i == 333) {
        "Any T" // 任意的 Triple
    } else {
        "-"
    }
}


/**
 * Picks the earliest date for loading leg records. For the own user it is the game's reset date
 * stored on the user, else the registration date; for others it is the friend's createDate from
 * the cached list, else AppVars.anchorDate.
 */
fun legInfoQueryStartDate(playerId: String, gameName: GameName, practiceZone: Int?): Date {
    return if (getPlayerTypeById(playerId)==PlayerType.SelfUser) {
        //若无此Data就返回user注册时候的日期
        if (gameName == GameName.Practice99 && practiceZone == null) {
            // Practice99 without a zone has no reset key, so the registration date is used.
            LCUser.currentUser()!!.createdAt
        } else {
            // A missing field or a value that is not a Date falls back to the registration date.
            val d=LCUser.currentUser()!![getServerResetDataKey(gameName, practiceZone)]
            if (d is Date) {
                d
            } else {
                LCUser.currentUser()!!.createdAt
            }
        }
    } else {
        //friends是用创建日期来判断的
        val d=AppVars.playerInfoArray.value?.find { it.id == playerId }?.createDate
        // Players not in the friend list, such as bots or local players, get AppVars.anchorDate.
        if (d!=null) {
            d
        } else {
            AppVars.anchorDate
        }
    }
}

/**
 * 将颜色变亮
 */
fun Int.lighter(componentDelta: Float = 0.10f): Int {
    // Mirror of darker: each RGB channel rises by 255 * componentDelta and caps at 255. With 0.10,
    // 200 becomes 225.5, stored as 225, and 240 becomes 255.
    val a = Color.alpha(this)
    val r = (Color.red(this) + 255 * componentDelta).coerceAtMost(255f).toInt()
    val g = (Color.green(this) + 255 * componentDelta).coerceAtMost(255f).toInt()
    val b = (Color.blue(this) + 255 * componentDelta).coerceAtMost(255f).toInt()
    return Color.argb(a, r, g, b)
}

// 点击后让触摸事件继续向下传递
fun View.makeTouchPenetrate() {
    // Returning false lets the view keep handling the event, so a clickable view clicks once by
    // itself; any other view gets only the first event of a tap.
    setOnTouchListener { _, _ ->
        if (!isClickable) performClick()
        false
    }
}

// 防止点穿: 点击后消费触摸事件
fun View.preventTouchPenetrate() {
    // Returns true for every event, so touches never reach views underneath and this view's own
    // onTouchEvent is skipped. performClick on ACTION_UP still fires the click listener once per
    // tap.
    setOnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_UP) performClick()
        true
    }
}

/**
 * Plays a raw resource by name when sound effects are on or forceOn is set. Each player is tagged,
 * held in mPlayers and released one second after its reported duration; a missing resource or a
 * failed create only logs.
 */
fun playSound(soundName:String, forceOn:Boolean=false){
    if (GameSettings.soundEffectOn || forceOn) {
        // getIdentifier returns 0 when no raw resource has this name, which the soundId > 0 check
        // rejects.
        var soundId=MyApplication.appContext!!.resources.getIdentifier(soundName, "raw",
            MyApplication.appContext!!.packageName)
        if (soundId>0) {
            val player = ZLMediaPlayer.create(MyApplication.appContext!!, soundId)
            if (player != null) {
                // 生成唯一标识
                val playerTag = ShortUID.uidString()
                // A unique tag per player lets the delayed release remove exactly this entry from
                // mPlayers even when the same sound is playing twice.
                player.tag = playerTag
                mPlayers.add(player)
                // Playback starts from the prepared callback rather than right away.
                player.setOnPreparedListener {
                    it.start()
                }
                // The release is scheduled from the duration read at creation, plus 1000 ms of
                // margin.
                delay(player.duration + 1000.toLong()) {
                    player.release()
                    mPlayers.removeAll { it.tag == playerTag }
                }
            } else {
                zlPrint("soundEffectPlayer is nil")
            }
        } else {
            zlPrint("soundId<=0")
        }
    } else {
        zlPrint("sound effect is off")
    }
}

/**
 * Reads a raw text resource line by line and joins the lines with "\n", so CRLF becomes LF and the
 * result ends with a newline: "a\r\nb" gives "a\nb\n". Resource id 0 returns "" without opening
 * anything.
 */
fun readTextFile(fileId: Int): String {
    var line: String? = ""
    if (fileId==0) {
        return ""
    }
    val result = StringBuilder()
    val inputStream = MyApplication.appContext!!.resources.openRawResource(fileId)
    val bufferedReader = BufferedReader(InputStreamReader(inputStream))
    while (true) {
        try {
            line = bufferedReader.readLine()
            if (line == null) break
        } catch (e: Exception) {
            zlPrint("cannot readTextFile: $e")
        }
        result.append(line)
        result.append("\n")
    }
    inputStream.close()

    return result.toString()
}

/**
 * Removes every whitespace character, including tabs and newlines: "a b\tc" gives "abc".
 */
fun removeAllWhiteSpace(string: String): String {
    return string.replace("\\s".toRegex(), "")
}


/**
 * Drops repeated leg records and deletes them on the server. Legs must be ordered so that equal
 * end dates are adjacent; each leg is compared with the last kept one. Example: A and B share end
 * date and content, B has the later updatedAt, C has another date: A is dropped, B becomes the
 * kept leg, C starts a new run; the result is [B, C] and A's id is sent for deletion.
 */
fun removeDuplicatedLegs(legs: List<LCObject>, gameName: GameName): List<LCObject> {
    if (legs.isEmpty()) return mutableListOf()
    if (legs.size==1) return legs
    var duplicatedIndexes= mutableListOf<Int>()
    var deleteIds= mutableListOf<String>()
    val last = 1
    var lastIndex = 0
    for (i in last..<legs.size) {
        // r is the leg currently kept for this run of equal end dates.
        val r= legs[lastIndex]
        // Date.toString has whole-second precision, so two end dates within the same second count
        // as equal, and two missing dates both become "null".
        val originDate=r.getDate("legEndDate").toString()
        val duplicatedDate= legs[i].getDate("legEndDate").toString()
        if (duplicatedDate==originDate) {
            //比较 legStats 和 playerIds
            val legStats = legs[i].get("legStats") as List<List<Double>>
            val originLegStats = r.get("legStats") as List<List<Double>>
            val playerIds = legs[i].get("playerIds") as List<String>
            val originPlayerIds = r.get("playerIds") as List<String>
            // Both lists are compared by content, element by element.
            if (legStats == originLegStats && playerIds == originPlayerIds){
                //决定删除哪一个
                if (legs[lastIndex].updatedAt>=legs[i].updatedAt) {
                    duplicatedIndexes+=i
                    deleteIds+=legs[i].objectId
                } else {
                    duplicatedIndexes+=lastIndex
                    deleteIds+= legs[lastIndex].objectId
                    lastIndex=i
                }
            }
        } else {
            // A new end date starts a new run with this leg as the kept one.
            lastIndex=i
        }
    }
    // Indexes are removed from largest to smallest so each removal leaves the positions of the
    // remaining indexes unchanged.
    if (duplicatedIndexes.size>=2) {
        duplicatedIndexes=duplicatedIndexes.sortedDescending().toMutableList()
    }
    val contentObjects_mutable=legs.toMutableList()
    if (duplicatedIndexes.isNotEmpty()){
        for (i in duplicatedIndexes.indices) {
            contentObjects_mutable.removeAt(duplicatedIndexes[i])// 按从大到小的顺序移除, 防指向错误
        }
    }
    if (deleteIds.isNotEmpty()) {
        // Deletes the dropped records in the game's server class; the call's result is ignored, so
        // a failed delete leaves them for the next dedup.
        LCCloud.callFunctionInBackground<Any>("deleteObjectWithArray", mapOf("objectIdsToBeRemove" to deleteIds, "className" to gameName.serverLegInfoClassName()))
            .subscribe(NoOpObserver(7))
    }

    return contentObjects_mutable.toList()
}

/**
 * Collapses each run of whitespace, newlines included, into one space; leading and trailing runs
 * become single spaces and are not trimmed.
 */
fun removeDuplicatedWhiteSpace(string: String): String {
    return string.replace("\\s+".toRegex(), " ")
}

/**
 * Strips the characters < ! @ # * | : ; , > and the double quote; sendFriendRequest and
 * updateOnlineUserToCloud use it on the username, and the friend-request message uses "|" as its
 * field separator.
 */
fun removeInvalidNameCharacters(string: String): String {
    return string.replace("[<!@#*|:;,>\"]".toRegex(), "")
}

/**
 * Finds the overlay by the tag that showSpinner sets.
 */
fun ViewGroup.removeSpinner() {
    removeView(findViewWithTag<View>("networkCommunicationLayer"))
}

/**
 * Scales a font size by the display ratio, capped at maxRatio when it is positive, and adds 0.5
 * without truncating: 16 with ratio 1.25 gives 20.5.
 */
fun sFS(size: Float, maxRatio: Float= 0f): Float {
    return if (maxRatio>0f) {
        size*Math.min(ZLDevice.displayRatio, maxRatio)+0.5f
    } else {
        size*ZLDevice.displayRatio+0.5f
    }
}

/**
 * Sends an in-app broadcast whose action is the enum's text; setPackage limits delivery to this
 * app's package. Nothing is sent while the application context is null.
 */
fun sendBroadcast(name: IntentActionName, bundle: Bundle?=null)  {
    MyApplication.appContext?.let {
        val intent = Intent(name.text)
        intent.setPackage(it.packageName)
        bundle?.let {
            intent.putExtras(it)
        }
        it.sendBroadcast(intent)
    }
}


/**
 * Creates a FriendRequest record; once saved, notifies the target by instant message and by push,
 * then shows a success toast. Without a signed-in user it calls errorFunc(null) and stops.
 */
@SuppressLint("CheckResult")
fun sendFriendRequest(playerId:String, successFunc: ()->Unit={
}, errorFunc: (Int?)->Unit={ errorCode ->

}) {
    if (LCUser.currentUser()==null) {
        errorFunc(null)
        return
    }
    val selfId= LCUser.currentUser().objectId!!
    val selfName=removeInvalidNameCharacters(LCUser.currentUser().username!!)
    LCObject("FriendRequest").apply {
        put("fromId", selfId)
        put("toId", playerId)
        // fromToId joins both ids, e.g. "self-target", as one field for the pair.
        put("fromToId", selfId+"-"+playerId)
    }.saveInBackground()?.subscribe(object : Observer<LCObject> {
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(friendRequestObject: LCObject) {
            // The pro flag travels as the text "1" or "0".
            val isPro= if (AppVars.isProAccount) "1" else "0"
            LCIMTextMessage().apply {
                // The receiver gets name, sender id, pro flag and the new request's objectId in
                // that order, separated by "|".
                text="$selfName|$selfId|$isPro|${friendRequestObject.objectId}"
                attrs=mapOf("msgCat" to DartIMCat.FriendRequest.text, "appVersion" to "4.1.21")
            }.let {
                imManager.sendTextIM(it, listOf(playerId), "sns")
            }
            LCPush().apply {
                setData(mapOf("title" to "New friend request", "alert" to "'$selfName' wants to add you as a friend.", "msgCat" to DartIMCat.FriendRequest.text))
                // Targets at most five installations registered with the receiver's userId.
                setQuery(LCInstallation.getQuery().apply {
                    whereEqualTo("userId",playerId)
                    limit(5)
                })
                // 864000 seconds is 10 days.
                expirationTimeInterval=864000
            }.sendInBackground()?.subscribe(object : Observer<JSONObject> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: JSONObject) {}
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })


            AppVars.toastInfoFlag.value=ToastInfo(R.string.friendRequestSentSuccessfully, color =  ToastColor.Positive.color)
            successFunc()
        }
        override fun onError(t: Throwable) {
            val e= t as? LCException
            if (e!=null) {
                // Code 137 shows the success toast, yet errorFunc still receives the code, so
                // callers can tell this case from a fresh send.
                if (e.code== 137) {
                    AppVars.toastInfoFlag.value=ToastInfo(R.string.friendRequestSentSuccessfully, color =  ToastColor.Positive.color)
                } else {
                    AppVars.toastInfoFlag.value=ToastInfo(R.string.failedToSendFriendRequest)
                }
                errorFunc(e.code)
            } else {
                AppVars.toastInfoFlag.value=ToastInfo(R.string.failedToSendFriendRequest)
                errorFunc(null)
            }
        }
        override fun onComplete() {}
    })
}


/**
 * Chooses the avatar source by player type: a custom or bundled image for local players, the
 * cached or stored bitmap for users, a fixed icon for bots and placeholders, and a default image
 * when nothing is found.
 */
fun ImageView.setAvatar(playerId: String) {
    when (getPlayerTypeById(playerId)) {
        PlayerType.SelfLocal -> {
            val img= AppVars.localPlayerCustomAvatarImage[playerId]
            if (img!=null) {
                setImageBitmap(img)
            } else {
                // "localPlayer_2" looks up the drawable "local_avatar2".
                val icon= "local_avatar" + playerId.removePrefix("localPlayer_")
                val image= resources.getIdentifier(icon, "drawable", MyApplication.appContext!!.packageName)
                setImageDrawable(ResourcesCompat.getDrawable(resources, image, MyApplication.appContext!!.theme))
            }
        }
        PlayerType.SelfUser -> {
            if (LCUser.currentUser()!=null) {
                val selfId = LCUser.currentUser()!!.objectId
                // The in-memory cache is checked first; a missing or null entry falls through to
                // AvatarManager.
                val img =  AppVars.avatarImageDataDict[selfId] ?: AvatarManager.avatar(selfId)
                if (img!=null) {
                    setImageBitmap(img)
                } else {
                    setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_default_avatar_light,
                            MyApplication.appContext!!.theme
                        )!!
                    )
                }
            } else {
                setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_empty_avatar, MyApplication.appContext!!.theme)!!)
            }
        }
        PlayerType.SelfBot, PlayerType.RemoteBot -> {
            setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_dart_bot, MyApplication.appContext!!.theme))
        }
        PlayerType.RemoteUser, PlayerType.RemoteLocal, PlayerType.ConnectedUser -> {
            // Two fixed placeholder ids get special handling: "emptyPlayerId" clears the image and
            // "addFriendsId" shows the add-friends icon.
            when (playerId) {
                "emptyPlayerId" -> {
                    setImageDrawable(null)
                }
                "addFriendsId" -> {
                    setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_add_friends,
                            MyApplication.appContext!!.theme
                        )
                    )
                }
                else -> {
                    val img = AppVars.avatarImageDataDict[playerId] ?: AvatarManager.avatar(playerId)
                    if (img!=null) {
                        setImageBitmap(img)
                    } else {
                        setImageDrawable(
                            ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.ic_default_avatar_light,
                                MyApplication.appContext!!.theme
                            )
                        )
                    }
                }
            }
        }
    }
}
/**
 * Only acts on views whose layout params are ConstraintLayout.LayoutParams; any other view is left
 * unchanged.
 */
fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
    if (v.layoutParams is ConstraintLayout.LayoutParams) {
        val p = v.layoutParams as ConstraintLayout.LayoutParams
        p.setMargins(l, t, r, b)
        v.requestLayout()
    }
}


/**
 * Shows a sheet titled with the player's name, offering a reset to the default avatar or picking a
 * new photo. Closing the sheet by either choosing or cancelling sends
 * ChangePhotoSheetDialogRemovedBroadcast, and the dialog is registered with mainActivity before it
 * is shown.
 */
fun showChangePhotoSheetDialog(context: Context, playerId: String) {
    // 准备选项列表
    val options = listOf(
        context.getString(R.string.useDefaultImage),
        context.getString(R.string.chooseFromPhotos)
    )

    // 获取玩家名称作为标题
    val playerName = getPlayerNameById(playerId)
    // 创建并配置弹窗
    val dialog = AppDialogCreator.sheetDialog(
        context = context,
        title = playerName,
        itemStrings = options,
        itemClickLambda = { index ->
            // 处理点击事件

            sendBroadcast(IntentActionName.ChangePhotoSheetDialogRemovedBroadcast, null)
            when (options[index]) {
                // The choice is matched by text; options was built from the same two strings, so
                // each index maps to exactly one branch.
                context.getString(R.string.useDefaultImage) -> {
                    useDefaultImage(playerId)
                }
                context.getString(R.string.chooseFromPhotos) -> {
                    showSelectAndEditPhotoPage(context, playerId)
                }
            }
        }
    ).apply {
        // 注册 onCancel 监听器
        setOnCancelListener{
            // Cancelling sends the same broadcast as choosing an item, so listeners learn the
            // sheet closed in both cases.
            sendBroadcast(IntentActionName.ChangePhotoSheetDialogRemovedBroadcast, null)
        }
        //手动添加到管理列表
        mainActivity?.setDialog(this)
    }

    // 显示对话框
    dialog.show()
}


/**
 * Stores playerId in PhotoEditFragment.lastImagePath and opens the system image picker through the
 * activity's launcher. Nothing happens while mainActivity is null or when no app can handle
 * ACTION_PICK for images.
 */
fun showSelectAndEditPhotoPage(context: Context, playerId: String) {
    mainActivity?.let { activity ->
        PhotoEditFragment.lastImagePath = playerId
        // 创建Intent
        val intent = Intent(Intent.ACTION_PICK).apply {
            // 设置数据类型为图片
            setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        }

        // 检查是否可以启动Intent
        if (intent.isIntentAvailable()) {
            activity.photoPickLauncher.launch(intent)
        }

    }

}

/**
 * Covers this group with a full-size overlay tagged "networkCommunicationLayer" that holds a
 * centered progress bar and an optional hint text below it. hasSpinnerLayer and removeSpinner find
 * the overlay by that tag.
 */
fun ViewGroup.showSpinner(string: String? = null, maskBgColor: Int = ZLColor.blackDeep.withAlpha(0.6f), spinnerColor: Int=ZLColor.grayLight, shiftY:Int=0) {
    // Any earlier overlay is removed first so repeated calls leave one.
    removeView(findViewWithTag<View>("networkCommunicationLayer"))
    // The overlay copies the corner radius of a GradientDrawable background so it matches rounded
    // containers; any other background gives square corners.
    val radius=if (background as? GradientDrawable != null) {
        (background as GradientDrawable).cornerRadius
    } else {
        0f
    }
    val networkCommunicationLayer= ConstraintLayout(context).apply {
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        id=View.generateViewId()
        tag="networkCommunicationLayer"
        background = GradientDrawable().apply {
            setColor(maskBgColor)
            cornerRadius = radius
        }
        // A large translationZ draws the overlay above siblings that have their own elevation.
        translationZ=999f
    }
    // The overlay consumes all touches, so the content below cannot be tapped while it is shown.
    networkCommunicationLayer.preventTouchPenetrate()
    addView(networkCommunicationLayer)

    //Loading indicator
    val progressBar = ProgressBar(context).apply {
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        id = View.generateViewId()
    }
    progressBar.indeterminateTintList= ColorStateList.valueOf(spinnerColor)
    networkCommunicationLayer.addView(progressBar)
    if (string!=null) {
        val hintTextView: TextView=TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            id=View.generateViewId()
            setTextColor(ZLColor.graySoft)
            gravity=Gravity.CENTER
            setMainFont(this, 16f)
            text=string
        }
        networkCommunicationLayer.addView(hintTextView)
        ConstraintSet().apply {
            clone(networkCommunicationLayer)
            connect(progressBar.id, ConstraintSet.TOP, networkCommunicationLayer.id, ConstraintSet.TOP)
            // With text, a scaled 20 dp bottom margin plus shiftY lifts the bar above center to
            // leave room for the text.
            connect(progressBar.id, ConstraintSet.BOTTOM, networkCommunicationLayer.id, ConstraintSet.BOTTOM, dpToPxS(20)+shiftY)
            connect(progressBar.id, ConstraintSet.LEFT, networkCommunicationLayer.id, ConstraintSet.LEFT)
            connect(progressBar.id, ConstraintSet.RIGHT, networkCommunicationLayer.id, ConstraintSet.RIGHT)
        }.also{
            it.connect(hintTextView.id, ConstraintSet.TOP, progressBar.id, ConstraintSet.BOTTOM)
            it.connect(hintTextView.id, ConstraintSet.LEFT, networkCommunicationLayer.id, ConstraintSet.LEFT, dpToPxS(40))
            it.connect(hintTextView.id, ConstraintSet.RIGHT, networkCommunicationLayer.id, ConstraintSet.RIGHT, dpToPxS(40))
            // The text is centered between 40 dp side margins and capped at a scaled 350 dp width.
            it.constrainMaxWidth(hintTextView.id, dpToPxS(350))
        }.applyTo(networkCommunicationLayer)
    } else {
        ConstraintSet().apply {
            clone(networkCommunicationLayer)
            connect(progressBar.id, ConstraintSet.TOP, networkCommunicationLayer.id, ConstraintSet.TOP)
            // Without text the bar is centered, moved only by shiftY.
            connect(progressBar.id, ConstraintSet.BOTTOM, networkCommunicationLayer.id, ConstraintSet.BOTTOM, shiftY)
            connect(progressBar.id, ConstraintSet.LEFT, networkCommunicationLayer.id, ConstraintSet.LEFT)
            connect(progressBar.id, ConstraintSet.RIGHT, networkCommunicationLayer.id, ConstraintSet.RIGHT)
        }.applyTo(networkCommunicationLayer)
    }
}

/**
 * Shows a 280 by 120 dp blurred box centered in this layout with white message text. It scales
 * from 1.5 and fades in over 320 ms, then is removed from its parent 3200 ms after the animation
 * ends.
 */
fun ConstraintLayout.showViewToast(message: String) {
    val insertThisLayout= ConstraintLayout(context).apply {
        layoutParams= ViewGroup.LayoutParams(dpToPxS(280, navRatio), dpToPxS(120, navRatio))
        id=View.generateViewId()
        background = GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            cornerRadius = dpToPxS(12, navRatio).toFloat()
        }
        // clipToOutline follows the rounded background's outline, so the blur view inside gets the
        // same rounded corners.
        clipChildren=true
        clipToOutline=true
    }
    addView(insertThisLayout)     // BlurView
    val blurView = BlurView(context).apply {
        layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        id = View.generateViewId()
        setBlurEffect(activityMainBox!!, ZLColor.blackDeep.withAlpha(0.63f))
    }
    insertThisLayout.addView(blurView)
    val textView = TextView(context).apply {
        // A 0 by 0 size with constraints on all four sides makes the text fill the box minus the
        // 22 dp margins.
        layoutParams = ViewGroup.LayoutParams(0, 0)
        id = View.generateViewId()
        setPadding(0,0,0,dpToPxS(2, navRatio))
        setMainFont(this, 18f, navRatio, bold = true)
        text = message
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }
    insertThisLayout.addView(textView)
    ConstraintSet().apply {
        clone(insertThisLayout)
        connect(textView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(22, navRatio))
        connect(textView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(22, navRatio))
        connect(textView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(22, navRatio))
        connect(textView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(22, navRatio))
    }.applyTo(insertThisLayout)
    // Cloning this layout keeps its other children's constraints while the box is centered
    // horizontally and vertically.
    ConstraintSet().apply {
        clone(this@showViewToast)
        connect(insertThisLayout.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        connect(insertThisLayout.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        connect(insertThisLayout.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        connect(insertThisLayout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
    }.applyTo(this)

    insertThisLayout.apply {

        // Start state of the entrance animation; the box grows down to its normal size while
        // fading in.
        alpha = 0f
        scaleX = 1.5f
        scaleY = 1.5f
        animate()
            .setDuration(320) // 设置动画时长
            .setInterpolator(DecelerateInterpolator(2f)) // 设置插值器
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .withEndAction {
                // 动画结束后延时移除
                delay(3200) {
                    (this@apply.parent as? ViewGroup)?.removeView(this@apply)
                }
            }
            .start()
    }
}
/**
 * Formats one statistic for display, or "-" when the key is missing or null. Per-dart values,
 * marks, checkout points, ratios with their counts and the selected number each get their own
 * format; every other key uses xDecimalStr.
 */
fun statsValueStringFromKey(statsKey: StatsKey, statsMap: Map<StatsKey, Double?>): String {
    var valueStringFinal="-"
    statsMap[statsKey]?.let {rawValue ->
        //ppd
        if (listOf(StatsKey.PPD, StatsKey.F9PPD).contains(statsKey)) {
            // When usePPD is off the value is shown per three darts: 20.5 gives "61.5". An
            // integral value keeps one decimal, e.g. 20.0 gives "20.0".
            valueStringFinal= xDecimalStr((if (GameSettings.usePPD) rawValue else 3*rawValue), noDecimalIfInt = false)
        } else if (listOf(StatsKey.MPR,  StatsKey.F9MPR).contains(statsKey)) {
            valueStringFinal= xDecimalStr(rawValue, noDecimalIfInt = false)
        } else if (listOf(StatsKey.CheckoutPoints,  StatsKey.BestCheckoutPoints).contains(statsKey)) {
            // A zero checkout stays "-".
            if (rawValue!=0.0) {
                valueStringFinal= xDecimalStr(rawValue)
            }
        } else if (statsKey==StatsKey.CheckoutPct) {
            // With a non-zero chance count the pct is followed by made/chances, e.g. 2 of 5 as "
            // (2/5)", and zero gives "0% (0/5)". Zero chances keep "-"; no chance count at all
            // shows the pct alone.
            if (statsMap[StatsKey.CheckoutChances]!=null) {
                val amount = statsMap[StatsKey.CheckoutAmount]
                val chances = statsMap[StatsKey.CheckoutChances]!!
                if (chances!=0.0) {
                    valueStringFinal = if (rawValue==0.0){
                        "0% (0/${chances.toInt()})"
                    } else if (amount!=null){
                        rawValue.percentageString() + " (${amount.toInt()}/${chances.toInt()})"
                    } else {
                        rawValue.percentageString()
                    }
                }
            } else {
                valueStringFinal = rawValue.percentageString()
            }
        } else if (statsKey==StatsKey.KillingPct) {
            val killAmount=statsMap[StatsKey.KillingAmount]
            val dartsThrown=statsMap[StatsKey.DartsThrown]
            // Shows kills over darts thrown after the pct only when both counts exist and darts
            // thrown is above 0.
            valueStringFinal= if (killAmount!=null && dartsThrown!=null) {
                if (dartsThrown>0.0) rawValue.percentageString() + " ("+killAmount.toInt()+"/"+dartsThrown.toInt()+")" else rawValue.percentageString()
            } else {
                rawValue.percentageString()
            }
        } else {
            val listForHitChances=listOf(StatsKey.HitRate, StatsKey.OverallHitRate)
            if (listForHitChances.contains(statsKey)) {
                if (statsKey==listForHitChances[0]) {
                    val n=statsMap[StatsKey.Hits]
                    val d=statsMap[StatsKey.DartsThrown]
                    // HitRate adds hits over darts thrown the same way; OverallHitRate shows the
                    // pct alone.
                    valueStringFinal= if (n!=null && d!=null) {
                        if (d>0.0) rawValue.percentageString() + " ("+n.toInt()+"/"+d.toInt()+")" else rawValue.percentageString()
                    } else {
                        rawValue.percentageString()
                    }
                } else {
                    valueStringFinal= rawValue.percentageString()
                }
            } else if (listOf(StatsKey.Part1HitRate,  StatsKey.Part2HitRate, StatsKey.Part3HitRate, StatsKey.SingleHitRate, StatsKey.DoubleHitRate, StatsKey.TripleHitRate, StatsKey.WinPct).contains(statsKey)) {
                valueStringFinal= rawValue.percentageString()
            } else if (statsKey==StatsKey.SelectedNumber) {
                // The value is read as a throw code, so 25 shows "BULL".
                valueStringFinal= intToDartString(rawValue.toInt())
            } else {
                valueStringFinal= xDecimalStr(rawValue)
            }
        }

    }
    return valueStringFinal
}


/**
 * Joins the strings with separator: ["a", "b"] gives "a,b", an empty list gives "" and a single
 * item is returned as is.
 */
fun stringArrayToString(stringArray: List<String>, separator: String=","): String {
    var string=""
    if (stringArray.isNotEmpty()) {
        stringArray.indices.forEach{
            string = if (it==0) {
                stringArray[it]
            } else {
                string+separator+stringArray[it].toString()
            }
        }
    }
    return string
}
/**
 * Sends the signed-in user's id, stripped name, pro flag, availability code and device tag to the
 * "addOnlineUser" cloud function. It returns without a call when no user is signed in, and the
 * reply and any error are ignored.
 */
fun updateOnlineUserToCloud() {
    val selfId=LCUser.currentUser()?.objectId ?:return
    val selfName=removeInvalidNameCharacters(LCUser.currentUser()?.username?:return)
    val isPro= if (AppVars.isProAccount) "1" else "0"
    val availableInt=AppVars.availableCode
    LCCloud.callFunctionInBackground<Any>("addOnlineUser", mapOf("userId" to selfId, "username" to selfName, "isPro" to isPro, "isAvailable" to availableInt,
        "deviceTag" to ZLDevice.tag.text))
        .subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(response: Any) {
            }
            override fun onError(throwable: Throwable) {
            }
            override fun onComplete() {}
        })
}


/**
 * Resets a player's avatar to the default. The own user has the photo field removed on the server,
 * followed by local cache updates and a broadcast; a local player loses its custom image and
 * stored preference. Other player types are left unchanged.
 */
fun useDefaultImage(playerId: String) {
    when (getPlayerTypeById(playerId)) {
        PlayerType.SelfUser -> {
            // The current file is kept before removal so it can be deleted after a successful
            // save, or put back on failure.
            val currentPhoto = LCUser.currentUser()?.get("avatarPhoto") as? LCFile
            val selfId=LCUser.currentUser()?.objectId ?:return
            LCUser.currentUser()?.remove("avatarPhoto")
            LCUser.currentUser()?.saveInBackground()?.subscribe(object : Observer<LCObject> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(user: LCObject) {
                    if (currentPhoto!=null) {
                        // The old file is deleted only after the user record no longer points to
                        // it; the delete result is ignored.
                        currentPhoto.deleteInBackground().subscribe(NoOpObserver(8))
                    }
                    // A null entry (and the empty file in AvatarManager) marks "no photo", so the
                    // avatar downloaders do not fetch it again.
                    AppVars.avatarImageDataDict[selfId]=null
                    AvatarManager.saveAvatar(ByteArray(0), selfId)
                    val intent = Bundle()
                    intent.putString("playerId", selfId)
                    sendBroadcast(IntentActionName.AvatarImageDataUpdatedBroadcast, intent)
                }
                override fun onError(throwable: Throwable) {
                    if (currentPhoto!=null) {
                        // On failure the field is restored locally only; nothing is saved again.
                        LCUser.currentUser()?.put("avatarPhoto", currentPhoto)
                    }
                    AppVars.toastInfoFlag.value=ToastInfo(R.string.failedToUpdateYouProfilePhoto)
                }
                override fun onComplete() {}
            })
        }
        PlayerType.SelfLocal -> {
            AppVars.localPlayerCustomAvatarImage.remove(playerId)
            val localPlayerId=playerId.removePrefix("localPlayer_").toInt()
            // The preference file name is built from the number, e.g. "localPlayer_2" gives
            // "lp2}".
            val prefs = MyApplication.appContext!!.getSharedPreferences("lp"+localPlayerId+"}", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.remove("avatar")  // 删除 "avatar" 键对应的值
            // apply writes in the background without reporting errors; the broadcast below is sent
            // at once.
            editor.apply()  // 异步保存
            val intent = Bundle()
            intent.putString("playerId", playerId)
            sendBroadcast(IntentActionName.LocalPlayerCustomAvatarChangedBroadcast, intent)
        }
        else -> {}
    }
}

/**
 * Multiplies the color's existing alpha rather than replacing it: opaque 255 with 0.6 gives 153,
 * and a color already at 128 gives 76.8, rounded to 77.
 */
infix fun Int.withAlpha(alpha: Float): Int {
    val a = (Color.alpha(this) * alpha).roundToInt()
    val r = Color.red(this)
    val g = Color.green(this)
    val b = Color.blue(this)
    return Color.argb(a, r, g, b)
}

fun Double.xDecimal(decimal:Int=2) : Double {
    return xDecimalStr(this, decimal).replace(",", ".").replace("−","-").toDouble()
}
fun xDecimalStr(number: Double?, decimal:Int=2, noDecimalIfInt: Boolean=true) : String {
    // A null number returns "-" right away.
    var numberSafe=if (number!=null) number else return "-"
    // An integral value with noDecimalIfInt returns no decimal part: 5.0 gives "5".
    if (Math.floor(numberSafe)==number && noDecimalIfInt) {
        return numberSafe.toInt().toString()
    } else {
        // Each pattern shows at least one decimal (none needed for 1) and at most decimal places,
        // e.g. 2 turns 7.1 into "7.1" and 7.126 into "7.13".
        val df = when (decimal) {// 最多保留 decimal 位小数(其他取值按 6 位)
            1 -> DecimalFormat("0.#")
            2 -> DecimalFormat("0.0#")
            3 -> DecimalFormat("0.00#")
            4 -> DecimalFormat("0.000#")
            5 -> DecimalFormat("0.0000#")
            else -> DecimalFormat("0.00000#")
        }
        // HALF_UP rounds a trailing 5 away from zero instead of the default HALF_EVEN.
        df.roundingMode = RoundingMode.HALF_UP

        return df.format(numberSafe)
    }

}


// 日志输出, 当前为空实现
fun zlPrint(t: Any?) {
}


// region other call forms of the helpers above (receiver form against top-level form)

@JvmName("addBottomLineTo")
fun addBottomLine(viewGroup: ConstraintLayout, lineColor: Int, lineThickness: Int = dpToPx(1)) = viewGroup.addBottomLine(lineColor, lineThickness)

@JvmName("addLeftLineTo")
fun addLeftLine(viewGroup: ViewGroup, lineColor: Int, lineThickness: Int = dpToPx(1)) = viewGroup.addLeftLine(lineColor, lineThickness)

@JvmName("addRightLineTo")
fun addRightLine(viewGroup: ConstraintLayout, lineColor: Int, lineThickness: Int = dpToPx(1)) = viewGroup.addRightLine(lineColor, lineThickness)

@JvmName("addTopLineTo")
fun addTopLine(viewGroup: ViewGroup, lineColor: Int, lineThickness: Int = dpToPx(1)) = viewGroup.addTopLine(lineColor, lineThickness)

/**
 * On the JVM both String.countLines() and countLines(String) would be a static countLines(String),
 * which is why the extension is renamed.
 */
@JvmName("countLinesOf")
fun String.countLines(): Int = countLines(this)

@JvmName("darkerOf")
fun darker(color: Int, componentDelta: Float = 0.10f): Int = color.darker(componentDelta)

@JvmName("delayFor")
fun Long.delay(lambda: () -> Unit) = delay(this, lambda)

@JvmName("dpToPxOf")
fun Int.dpToPx(): Int = dpToPx(this)

@JvmName("dpToPxSOf")
fun Int.dpToPxS(maxRatio: Float = 0f): Int = dpToPxS(this, maxRatio)

@JvmName("focusAndShowKeyboardOn")
fun focusAndShowKeyboard(view: View) = view.focusAndShowKeyboard()

/**
 * The context argument is unused; the name comes from the one-argument function.
 */
@JvmName("getPlayerNameByIdIn")
fun getPlayerNameById(context: Context, playerId: String): String = getPlayerNameById(playerId)

/**
 * The package-qualified call names the one-argument top-level function explicitly.
 */
@JvmName("getPlayerNameByIdOf")
fun Context.getPlayerNameById(playerId: String): String = com.obvodor.dartsmind.appSupport.getPlayerNameById(playerId)

@JvmName("getPlayerTypeByIdOf")
fun String.getPlayerTypeById(): PlayerType = getPlayerTypeById(this)

@JvmName("hasSpinnerLayerIn")
fun hasSpinnerLayer(viewGroup: ViewGroup): Boolean = viewGroup.hasSpinnerLayer()

@JvmName("intToDartStringOf")
fun Int.intToDartString(shortMode: Boolean = false): String = intToDartString(this, shortMode)

@JvmName("preventTouchPenetrateOf")
fun preventTouchPenetrate(view: View) = view.preventTouchPenetrate()

@JvmName("readTextFileOf")
fun Int.readTextFile(): String = readTextFile(this)

@JvmName("removeAllWhiteSpaceOf")
fun String.removeAllWhiteSpace(): String = removeAllWhiteSpace(this)

@JvmName("removeDuplicatedWhiteSpaceOf")
fun String.removeDuplicatedWhiteSpace(): String = removeDuplicatedWhiteSpace(this)

@JvmName("removeInvalidNameCharactersOf")
fun String.removeInvalidNameCharacters(): String = removeInvalidNameCharacters(this)

@JvmName("removeSpinnerFrom")
fun removeSpinner(viewGroup: ViewGroup) = viewGroup.removeSpinner()

@JvmName("sFSOf")
fun Float.sFS(maxRatio: Float = 0f): Float = sFS(this, maxRatio)

@JvmName("sendBroadcastOf")
fun IntentActionName.sendBroadcast(bundle: Bundle? = null) = sendBroadcast(this, bundle)

@JvmName("setAvatarOn")
fun setAvatar(imageView: ImageView, playerId: String) = imageView.setAvatar(playerId)

@JvmName("setMarginsOf")
fun View.setMargins(l: Int, t: Int, r: Int, b: Int) = setMargins(this, l, t, r, b)

@JvmName("showChangePhotoSheetDialogIn")
fun Context.showChangePhotoSheetDialog(playerId: String) = showChangePhotoSheetDialog(this, playerId)

@JvmName("showSelectAndEditPhotoPageIn")
fun Context.showSelectAndEditPhotoPage(playerId: String) = showSelectAndEditPhotoPage(this, playerId)

@JvmName("showSpinnerIn")
fun showSpinner(viewGroup: ViewGroup, string: String? = null, maskBgColor: Int = ZLColor.blackDeep.withAlpha(0.6f), spinnerColor: Int = ZLColor.grayLight, shiftY: Int = 0) =
    viewGroup.showSpinner(string, maskBgColor, spinnerColor, shiftY)

@JvmName("stringArrayToStringOf")
fun List<String>.stringArrayToString(separator: String = ","): String = stringArrayToString(this, separator)

@JvmName("withAlphaOf")
fun withAlpha(color: Int, alpha: Float): Int = color.withAlpha(alpha)

@JvmName("xDecimalOf")
fun xDecimal(value: Double, decimal: Int = 2): Double = value.xDecimal(decimal)

/**
 * Accepts any Number by converting it to Double first, so the Int 5 gives "5".
 */
@JvmName("xDecimalStrOf")
fun Number.xDecimalStr(decimal: Int = 2, noDecimalIfInt: Boolean = true): String = xDecimalStr(toDouble(), decimal, noDecimalIfInt)

@JvmName("zlPrintOf")
fun Any?.zlPrint() = zlPrint(this)

// endregion
