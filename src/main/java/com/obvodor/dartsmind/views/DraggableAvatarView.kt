/*
 * A reorderable board of player avatars, laid out in a scroll view and rearranged by
 * long-press-and-drag. Callers add and remove players through addDefaultPlayers, addOnePlayer and
 * removeOnePlayer, which keep onScreenAvatars in step with the avatar, name and info views in
 * scrollLayout. setOnScreenPlayerConstraints then turns the list order into a row or grid for the
 * current orientation. avatarTouchListener, MyRunnable and resetToNormalStatus run the drag: a
 * short hold spawns a floating copy, moving it over another avatar reorders the list and relays
 * out, and release animates the copy home and restores everything. Drag start and end, layout
 * changes and plain taps are reported to draggableAvatarDelegate.
 */
package com.obvodor.dartsmind.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLScrollView
import com.obvodor.dartsmind.zlSupport.fadeInView
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.hypot

/**
 * maxP picks the avatar size; showAvgTrustInfo adds an info view under each name and makes the
 * vertical gaps between grid rows taller; showIMStatus turns on the online dot. The two DeltaYFlag
 * values are passed through dpToPxS and raise the layout by a bottom margin, one for each
 * orientation.
 */
class DraggableAvatarView(
    context: Context,
    private val minP: Int,
    private val maxP: Int,
    private val showAvgTrustInfo: Boolean,
    private val showIMStatus: Boolean,
    private var portraitDeltaYFlag: Int = 0,
    private var landscapeDeltaYFlag: Int = 0
) : ConstraintLayout(context) {

    /**
     * Held weakly, so each callback is skipped once the delegate has been collected.
     */
    var draggableAvatarDelegate: WeakReference<DraggableAvatarDelegate>? = null
    /**
     * Order defines layout order: setOnScreenPlayerConstraints places avatars by their index, and
     * a drag reorders this list before relaying out.
     */
    var onScreenAvatars: MutableList<PlayerAvatar> = mutableListOf()
    var avatarNameColor = Color.WHITE
    private val scrollLayout: ConstraintLayout
    private var pressedAvatar: PlayerAvatar? = null
    /**
     * Floating copy of the pressed avatar that follows the finger during a drag; non-null only
     * between the long-press start and resetToNormalStatus, and its presence also suppresses tap
     * callbacks.
     */
    private var tmpAvatar: PlayerAvatar? = null
    /**
     * Id of the current gesture, non-null from ACTION_DOWN until reset, so a second ACTION_DOWN on
     * any avatar is ignored while one gesture is in progress.
     */
    private var touchFlag: String? = null
    private var dragHandler: Handler? = null
    /**
     * Set by MyRunnable once the hold is accepted; until then ACTION_MOVE only records the finger
     * position.
     */
    private var longPressFlag = false
    private var deltaPoint: PointF? = null // offset between the touch point and the pressed avatar's center, kept while dragging
    private val noPlayerReminderView: ConstraintLayout
    private var touchPointBegin = PointF(0f, 0f)
    private var touchPointNow = PointF(0f, 0f)
    private var animationFinalPosition = PointF(0f, 0f)
    /**
     * True while a relayout is settling, so moves during the transition do not trigger another
     * swap against avatar positions that are still animating.
     */
    private var updateConstraintInProgress = false
    var needShowOnlineStatus = false

    /**
     * Both offsets are read through dpToPxS on every access, so changes to the flag fields would
     * be picked up by the next layout pass.
     */
    private val portraitDeltaY: Int
        get() = dpToPxS(portraitDeltaYFlag)

    private val landscapeDeltaY: Int
        get() = dpToPxS(landscapeDeltaYFlag)

    /**
     * The dimension of the on screen avatars.
     */
    private val onScreenAvatarD: Int
        get() {
            // A single-player board (maxP 1) uses the larger size; any other maxP uses 84.
            return when (maxP) {
                1 -> dpToPxS(102)
                else -> dpToPxS(84)
            }
        }

    /**
     * Builds the fixed hierarchy: this view, then a ZLScrollView, then scrollLayout, which holds
     * the empty-board reminder and later every avatar, name and info view.
     */
    init {
        val scrollView = ZLScrollView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            id = generateViewId()
            isFillViewport = true
            overScrollMode = View.OVER_SCROLL_ALWAYS
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
        }
        addView(scrollView)

        // clipChildren is off so avatars scaled up during a drag or pop-in can draw past their
        // bounds.
        scrollLayout = ConstraintLayout(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            id = generateViewId()
            clipChildren = false
        }
        scrollView.addView(scrollLayout)

        // Shown only when there are no avatars; setOnScreenPlayerConstraints toggles its alpha.
        noPlayerReminderView = ConstraintLayout(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(dpToPxS(80), dpToPxS(80))
            id = generateViewId()
            setBackgroundResource(R.drawable.ic_empty_avatar_arrow)
            clipChildren = false
        }
        scrollLayout.addView(noPlayerReminderView)

        ConstraintSet().apply {
            clone(scrollLayout)
            connect(noPlayerReminderView.id, TOP, scrollLayout.id, TOP)
            connect(noPlayerReminderView.id, LEFT, scrollLayout.id, LEFT)
            connect(noPlayerReminderView.id, RIGHT, scrollLayout.id, RIGHT)
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The reminder's bottom margin is the orientation offset minus dpToPxS(16), and
                // the orientation is read once, at construction.
                connect(noPlayerReminderView.id, BOTTOM, scrollLayout.id, BOTTOM, portraitDeltaY - dpToPxS(16))
            } else {
                connect(noPlayerReminderView.id, BOTTOM, scrollLayout.id, BOTTOM, landscapeDeltaY - dpToPxS(16))
            }
            applyTo(scrollLayout)
        }

        val reminderText = TextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(dpToPxS(160), ViewGroup.LayoutParams.WRAP_CONTENT)
            // The text is 160 wide over an 80 wide reminder, so shifting it left by 40 centres it:
            // (160 - 80) / 2 = 40.
            this.x = -dpToPxS(40).toFloat()
            id = generateViewId()
            setMainFont(16f, bold = true)
            text = context.getString(R.string.tapToSelectPlayer)
            alpha = 0.85f
            gravity = Gravity.CENTER
            maxLines = 1
            setTextColor(Color.WHITE.withAlpha(0.5f))
        }

        // The text's bottom is pinned to the reminder's top, so it sits just above the reminder.
        ViewHelpers.addViewAndCloneConstraints(noPlayerReminderView, reminderText, noPlayerReminderView).apply {
            connect(reminderText.id, BOTTOM, PARENT_ID, TOP)
            applyTo(noPlayerReminderView)
        }
    }

    /**
     * Info views are found by the tag "avgTrustInfo_" + playerId set in addOnePlayer; the safe
     * cast gives null when no such view exists, for example when showAvgTrustInfo is false.
     */
    private fun getAvgTrustInfoViewById(playerId: String): AvgTrustInfoView? {
        val view = scrollLayout.findViewWithTag<View>("avgTrustInfo_$playerId")
        return view as? AvgTrustInfoView
    }

    /**
     * Name views are tagged with the bare playerId in addOnePlayer, so this lookup depends on that
     * tag staying unique within scrollLayout.
     */
    private fun getNameViewById(playerId: String): TextView? {
        return scrollLayout.findViewWithTag(playerId)
    }

    /**
     * Attached to every avatar. It always returns false, so the view still gets the events itself,
     * which is how the click listener set in addOnePlayer keeps firing on plain taps.
     */
    @SuppressLint("ClickableViewAccessibility")
    val avatarTouchListener = View.OnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Starts a gesture only when none is active, and records where the avatar was so
                // release can animate back there if no swap happens.
                if (touchFlag == null) {
                    touchFlag = ShortUID.uidString()
                    pressedAvatar = if (v is PlayerAvatar) v else null
                    touchPointBegin = PointF(event.rawX, event.rawY)
                    touchPointNow = PointF(event.rawX, event.rawY)
                    animationFinalPosition = PointF(v.x, v.y)
                    removeHandler()
                    dragHandler = Handler(Looper.getMainLooper())
                    // After 100, MyRunnable decides whether this is a hold; the gesture's flag
                    // goes with it so a runnable from an older gesture cannot start a drag.
                    dragHandler?.postDelayed(MyRunnable(touchFlag!!), 100)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                touchPointNow = PointF(event.rawX, event.rawY)
                // Before the long press is accepted, only touchPointNow is updated, which
                // MyRunnable uses to measure how far the finger has moved.
                if (longPressFlag) {
                    tmpAvatar?.apply {
                        // Keeps the copy at the same offset from the finger as at press time. With
                        // onScreenAvatarD 84 and deltaPoint (8, 8), a finger at raw x 400 puts the
                        // copy at 400 - 8 - 42 = 350.
                        x = event.rawX - deltaPoint!!.x - onScreenAvatarD * 0.5f
                        y = event.rawY - deltaPoint!!.y - onScreenAvatarD * 0.5f
                    }
                    // The copy keeps following the finger, but no swap is tested until the
                    // previous relayout has settled.
                    if (updateConstraintInProgress) {
                        return@OnTouchListener false
                    }

                    // Finds the pressed avatar's current index, which changes after each swap.
                    var idx = 0
                    for (i in onScreenAvatars.indices) {
                        if (onScreenAvatars[i].playerId == pressedAvatar!!.playerId) {
                            idx = i
                            break
                        }
                    }

                    // Swaps with the first other avatar whose square holds the copy's centre. Its
                    // current position becomes the release target, since after relayout the
                    // pressed avatar takes that slot.
                    for (i in onScreenAvatars.indices) {
                        val avatar = onScreenAvatars[i]
                        val targetRect = RectF(avatar.x, avatar.y, avatar.x + avatar.avatarD, avatar.y + avatar.avatarD)
                        val tmpAvatarCenterP = PointF(tmpAvatar!!.x + tmpAvatar!!.width * 0.5f, tmpAvatar!!.y + tmpAvatar!!.height * 0.5f)
                        if (targetRect.contains(tmpAvatarCenterP.x, tmpAvatarCenterP.y) && avatar.playerId != pressedAvatar!!.playerId) {
                            animationFinalPosition = PointF(avatar.x, avatar.y)

                            // Remove-then-insert moves the pressed avatar to the target index: [A,
                            // B, C] with A at 0 dropped on C at 2 becomes [B, C] and then [B, C,
                            // A].
                            onScreenAvatars.removeAt(idx)
                            onScreenAvatars.add(i, pressedAvatar!!)
                            setOnScreenPlayerConstraints()
                            break
                        }
                    }

                    return@OnTouchListener false
                }

                return@OnTouchListener false
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                removeHandler()
                // No copy means the long press never started, so this was a tap or a short touch
                // and the state is reset at once.
                if (tmpAvatar == null) {
                    resetToNormalStatus()
                    return@OnTouchListener false
                }
                // The copy has no constraints, so translation carries it to the saved slot. It is
                // scaled back from 1.2 and made opaque, and the reset runs only when the animation
                // ends, so the copy and the hidden original swap in one step.
                tmpAvatar?.animate()
                    ?.alpha(1f)
                    ?.setDuration(200)
                    ?.setInterpolator(DecelerateInterpolator(2f))
                    ?.translationX(animationFinalPosition.x)
                    ?.translationY(animationFinalPosition.y)
                    ?.scaleX(1f)
                    ?.scaleY(1f)
                    ?.withEndAction {
                        resetToNormalStatus()
                    }
                    ?.start()
            }

            else -> {
                return@OnTouchListener false
            }
        }
        return@OnTouchListener false
    }

    /**
     * Cancels any pending MyRunnable so a released or cancelled touch cannot start a drag
     * afterwards.
     */
    private fun removeHandler() {
        dragHandler?.removeCallbacksAndMessages(null)
        dragHandler = null
    }

    /**
     * Decides, after the delay set in ACTION_DOWN, whether the touch is a long press, and if so
     * starts the drag.
     */
    inner class MyRunnable(private var flagString: String) : Runnable {
        override fun run() {
            // Accepted only if the finger stayed within dpToPxS(30) of where it landed and the
            // gesture is still the one that posted this runnable.
            if (hypot(touchPointBegin.x - touchPointNow.x, touchPointBegin.y - touchPointNow.y) < dpToPxS(30) && flagString == touchFlag) {
                setLongPressFlag(true)
                for (i in onScreenAvatars.indices) {
                    if (onScreenAvatars[i].playerId != pressedAvatar!!.playerId) {
                        onScreenAvatars[i].isEnabled = false
                    }
                }
                // Offset from the touch point to the avatar centre. With the touch at (300, 500),
                // the avatar at (250, 450) and onScreenAvatarD 84, it is (300 - 250 - 42, 500 -
                // 450 - 42) = (8, 8).
                this@DraggableAvatarView.deltaPoint =
                    PointF(touchPointBegin.x - pressedAvatar!!.x - onScreenAvatarD * 0.5f, touchPointBegin.y - pressedAvatar!!.y - onScreenAvatarD * 0.5f)
                // Drops any copy left over from an earlier drag before making a new one.
                scrollLayout.removeView(tmpAvatar)
                pressedAvatar!!.alpha = 0f
                getNameViewById(pressedAvatar!!.playerId)?.alpha = 0f
                getAvgTrustInfoViewById(pressedAvatar!!.playerId)?.alpha = 0f
                // The copy starts exactly over the hidden original, semi-transparent and without
                // the online dot, then grows to 1.2 to show it has been picked up.
                tmpAvatar = PlayerAvatar(context, onScreenAvatarD, pressedAvatar!!.playerId).apply {
                    id = generateViewId()
                    imStatusDot.visibility = INVISIBLE
                    x = pressedAvatar!!.x
                    y = pressedAvatar!!.y
                    strokeWidth = dpToPxS(2) - 1
                    alpha = 0.75f
                }
                scrollLayout.addView(tmpAvatar)
                tmpAvatar?.animate()
                    ?.setDuration(200)
                    ?.scaleX(1.2f)
                    ?.scaleY(1.2f)
                    ?.start()
            }
        }
    }

    /**
     * Returns every piece of drag state to idle; it runs after the release animation, or at once
     * for a touch that never became a drag.
     */
    private fun resetToNormalStatus() {
        // Clearing the flag is what lets the next ACTION_DOWN start a new gesture.
        touchFlag = null
        setLongPressFlag(false)
        pressedAvatar?.alpha = 1f
        pressedAvatar?.playerId?.let {
            fadeInView(getNameViewById(it), 100)
            fadeInView(getAvgTrustInfoViewById(it), 100)
        }
        scrollLayout.removeView(tmpAvatar)
        tmpAvatar = null
        pressedAvatar = null
        for (i in onScreenAvatars.indices) {
            onScreenAvatars[i].isEnabled = true
        }
    }

    /**
     * Keeps the flag and the delegate in step, so each drag start and drag end is reported exactly
     * once through this method.
     */
    private fun setLongPressFlag(flag: Boolean) {
        longPressFlag = flag
        if (flag) {
            draggableAvatarDelegate?.get()?.avatarLongPressInProgress()
        } else {
            draggableAvatarDelegate?.get()?.avatarLongPressFinished()
        }
    }

    /**
     * Refreshes the status shown on each avatar from a set of online ids. "selfGeneralId" is
     * resolved to the current LeanCloud user's objectId, and with no user signed in the avatar
     * shows offline. The online state is only touched when showIMStatus is on, while the pro badge
     * and info view are always refreshed.
     */
    fun updateImAvgTrustInfo(onlineIdSet: Set<String>) {
        for (avatar in onScreenAvatars) {
            if (showIMStatus) {
                if (avatar.playerId == "selfGeneralId") {
                    LCUser.currentUser()?.objectId?.let { avatar.isOnline = onlineIdSet.contains(it) } ?: run { avatar.isOnline = false }
                } else {
                    avatar.isOnline = onlineIdSet.contains(avatar.playerId)
                }
            }
            avatar.updateIsProBadge()
            getAvgTrustInfoViewById(avatar.playerId)?.update(avatar.playerId)
        }
    }

    /**
     * Rebuilds all avatar constraints from the order of onScreenAvatars. Name and info views are
     * pinned to their avatar, so they follow without being touched here.
     */
    private fun setOnScreenPlayerConstraints(needLayoutAnimation: Boolean = true) {
        if (onScreenAvatars.isEmpty()) {
            noPlayerReminderView.alpha = 1f
        } else {
            noPlayerReminderView.alpha = 0f
        }
        // Old constraints are cleared first so links to neighbours from a previous order do not
        // linger. The delegate hears of the change even when the board is now empty.
        removeOnScreenAvatarConstraints()
        draggableAvatarDelegate?.get()?.onScreenAvatarUpdated()
        val total = onScreenAvatars.size
        if (total == 0) {
            return
        }
        // Held until the delayed reset at the end, so the drag handler skips swap checks while
        // positions animate.
        updateConstraintInProgress = true

        val itemTextH = dpToPxS(if (showAvgTrustInfo) 68 else 52)
        // Horizontal gap between neighbours in a row, chosen by orientation and count and used in
        // both orientations despite the name; in portrait, four players get dpToPxS(58) and three
        // get dpToPxS(28).
        val landscapeHInterval = when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                when (total) {
                    1 -> 0
                    2 -> dpToPxS(58)
                    3 -> dpToPxS(28)
                    4 -> dpToPxS(58)
                    5 -> dpToPxS(28)
                    6 -> dpToPxS(28)
                    else -> dpToPxS(28)
                }
            }

            else -> {
                when (total) {
                    1 -> 0
                    2 -> dpToPxS(58)
                    3 -> dpToPxS(40)
                    4 -> dpToPxS(32)
                    5 -> dpToPxS(20)
                    6 -> dpToPxS(20)
                    else -> dpToPxS(20)
                }
            }
        }
        val set = ConstraintSet().apply {
            clone(scrollLayout)
        }

        // In landscape every avatar sits in one horizontal row, whatever the count.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            for (i in onScreenAvatars.indices) {
                val avatar = onScreenAvatars[i]
                set.connect(avatar.id, TOP, scrollLayout.id, TOP)
                set.connect(avatar.id, BOTTOM, scrollLayout.id, BOTTOM, landscapeDeltaY)
                // Each avatar links to its neighbours on both sides, which forms one chain; packed
                // style keeps the chain together and centred. The gap is put on the right side of
                // each avatar except the last.
                if (total == 1) {
                    set.connect(avatar.id, LEFT, scrollLayout.id, LEFT)
                    set.connect(avatar.id, RIGHT, scrollLayout.id, RIGHT)
                } else {
                    if (i == 0) {
                        set.connect(avatar.id, LEFT, scrollLayout.id, LEFT)
                        set.connect(avatar.id, RIGHT, onScreenAvatars[i + 1].id, LEFT, landscapeHInterval)
                    } else if (i == total - 1) {
                        set.connect(avatar.id, LEFT, onScreenAvatars[i - 1].id, RIGHT)
                        set.connect(avatar.id, RIGHT, scrollLayout.id, RIGHT)
                    } else {
                        set.connect(avatar.id, LEFT, onScreenAvatars[i - 1].id, RIGHT)
                        set.connect(avatar.id, RIGHT, onScreenAvatars[i + 1].id, LEFT, landscapeHInterval)
                    }
                }
                set.setHorizontalChainStyle(avatar.id, ConstraintSet.CHAIN_PACKED)
            }
        } else {
            // Portrait layouts exist for one to six avatars: one is centred, two or three make a
            // single row, and four to six make two rows.
            when (total) {
                1 -> {
                    val avatar = onScreenAvatars[0]
                    set.connect(avatar.id, LEFT, scrollLayout.id, LEFT)
                    set.connect(avatar.id, RIGHT, scrollLayout.id, RIGHT)
                    set.connect(avatar.id, TOP, scrollLayout.id, TOP)
                    set.connect(avatar.id, BOTTOM, scrollLayout.id, BOTTOM, portraitDeltaY)
                }

                2, 3 -> {
                    for (i in onScreenAvatars.indices) {
                        val avatar = onScreenAvatars[i]
                        set.connect(avatar.id, TOP, scrollLayout.id, TOP)
                        set.connect(avatar.id, BOTTOM, scrollLayout.id, BOTTOM, portraitDeltaY)
                        if (i == 0) {
                            set.connect(avatar.id, LEFT, scrollLayout.id, LEFT)
                            set.connect(avatar.id, RIGHT, onScreenAvatars[i + 1].id, LEFT, landscapeHInterval)
                        } else if (i == total - 1) {
                            set.connect(avatar.id, LEFT, onScreenAvatars[i - 1].id, RIGHT)
                            set.connect(avatar.id, RIGHT, scrollLayout.id, RIGHT)
                        } else {
                            set.connect(avatar.id, LEFT, onScreenAvatars[i - 1].id, RIGHT)
                            set.connect(avatar.id, RIGHT, onScreenAvatars[i + 1].id, LEFT, landscapeHInterval)
                        }
                        set.setHorizontalChainStyle(avatar.id, ConstraintSet.CHAIN_PACKED)
                    }
                }

                // A 2 x 2 grid: avatars 0 and 1 form a chained top row, and 2 and 3 hang under
                // them, left-aligned to the avatar above.
                4 -> {
                    for (i in onScreenAvatars.indices) {
                        val avatar = onScreenAvatars[i]
                        when (i) {
                            0 -> {
                                set.connect(avatar.id, LEFT, scrollLayout.id, LEFT)
                                set.connect(avatar.id, RIGHT, onScreenAvatars[i + 1].id, LEFT, landscapeHInterval)
                                set.connect(
                                    avatar.id, TOP, scrollLayout.id, TOP
                                )
                                // This large bottom margin lifts the top row to make room for the
                                // second row. The first row's TOP links to its left neighbour, so
                                // the whole grid moves together.
                                set.connect(
                                    avatar.id, BOTTOM, scrollLayout.id, BOTTOM,
                                    dpToPxS(if (showAvgTrustInfo) 164 else 148) + portraitDeltaY
                                )
                            }

                            1 -> {
                                set.connect(avatar.id, LEFT, onScreenAvatars[i - 1].id, RIGHT)
                                set.connect(avatar.id, RIGHT, scrollLayout.id, RIGHT)
                                set.connect(avatar.id, TOP, onScreenAvatars[i - 1].id, TOP)
                            }

                            2 -> {
                                set.connect(avatar.id, LEFT, onScreenAvatars[0].id, LEFT)
                                // itemTextH leaves room for the name, plus the info view when
                                // shown, between the rows: 68 with info, 52 without.
                                set.connect(avatar.id, TOP, onScreenAvatars[0].id, BOTTOM, itemTextH)
                            }

                            3 -> {
                                set.connect(avatar.id, LEFT, onScreenAvatars[1].id, LEFT)
                                set.connect(avatar.id, TOP, onScreenAvatars[1].id, BOTTOM, itemTextH)
                            }
                        }
                        set.setHorizontalChainStyle(avatar.id, ConstraintSet.CHAIN_PACKED)
                    }
                }

                // Three on top, two below. The lower pair is its own chain, so it is centred under
                // the top row rather than aligned to it.
                5 -> {
                    for (i in onScreenAvatars.indices) {
                        val avatar = onScreenAvatars[i]
                        when (i) {
                            0 -> {
                                set.connect(avatar.id, LEFT, scrollLayout.id, LEFT)
                                set.connect(avatar.id, RIGHT, onScreenAvatars[i + 1].id, LEFT, landscapeHInterval)
                                set.connect(
                                    avatar.id, TOP, scrollLayout.id, TOP
                                )
                                set.connect(
                                    avatar.id, BOTTOM, scrollLayout.id, BOTTOM,
                                    dpToPxS(if (showAvgTrustInfo) 164 else 148) + portraitDeltaY
                                )
                            }

                            1 -> {
                                set.connect(avatar.id, LEFT, onScreenAvatars[i - 1].id, RIGHT)
                                set.connect(avatar.id, RIGHT, onScreenAvatars[i + 1].id, LEFT, landscapeHInterval)
                                set.connect(avatar.id, TOP, onScreenAvatars[i - 1].id, TOP)
                            }

                            2 -> {
                                set.connect(avatar.id, LEFT, onScreenAvatars[i - 1].id, RIGHT)
                                set.connect(avatar.id, RIGHT, scrollLayout.id, RIGHT)
                                set.connect(avatar.id, TOP, onScreenAvatars[i - 1].id, TOP)
                            }

                            3 -> {
                                set.connect(avatar.id, LEFT, scrollLayout.id, LEFT)
                                set.connect(avatar.id, RIGHT, onScreenAvatars[i + 1].id, LEFT, landscapeHInterval)
                                // Avatar 4 links its TOP to avatar 3, so only avatar 3 needs the
                                // vertical link to the top row.
                                set.connect(avatar.id, TOP, onScreenAvatars[0].id, BOTTOM, itemTextH)
                            }

                            4 -> {
                                set.connect(avatar.id, LEFT, onScreenAvatars[i - 1].id, RIGHT)
                                set.connect(avatar.id, RIGHT, scrollLayout.id, RIGHT)
                                set.connect(avatar.id, TOP, onScreenAvatars[i - 1].id, TOP)
                            }
                        }
                        set.setHorizontalChainStyle(avatar.id, ConstraintSet.CHAIN_PACKED)
                    }
                }

                // Two rows of three, each lower avatar left-aligned to the one above and all of
                // them placed below avatar 0.
                6 -> {
                    for (i in onScreenAvatars.indices) {
                        val avatar = onScreenAvatars[i]
                        when (i) {
                            0 -> {
                                set.connect(avatar.id, LEFT, scrollLayout.id, LEFT)
                                set.connect(avatar.id, RIGHT, onScreenAvatars[i + 1].id, LEFT, landscapeHInterval)
                                set.connect(
                                    avatar.id, TOP, scrollLayout.id, TOP
                                )
                                set.connect(
                                    avatar.id, BOTTOM, scrollLayout.id, BOTTOM,
                                    dpToPxS(if (showAvgTrustInfo) 164 else 148) + portraitDeltaY
                                )
                            }

                            1 -> {
                                set.connect(avatar.id, LEFT, onScreenAvatars[i - 1].id, RIGHT)
                                set.connect(avatar.id, RIGHT, onScreenAvatars[i + 1].id, LEFT, landscapeHInterval)
                                set.connect(avatar.id, TOP, onScreenAvatars[i - 1].id, TOP)
                            }

                            2 -> {
                                set.connect(avatar.id, LEFT, onScreenAvatars[i - 1].id, RIGHT)
                                set.connect(avatar.id, RIGHT, scrollLayout.id, RIGHT)
                                set.connect(avatar.id, TOP, onScreenAvatars[i - 1].id, TOP)
                            }

                            3 -> {
                                set.connect(avatar.id, LEFT, onScreenAvatars[0].id, LEFT)
                                set.connect(avatar.id, TOP, onScreenAvatars[0].id, BOTTOM, itemTextH)
                            }

                            4 -> {
                                set.connect(avatar.id, LEFT, onScreenAvatars[1].id, LEFT)
                                set.connect(avatar.id, TOP, onScreenAvatars[0].id, BOTTOM, itemTextH)
                            }

                            5 -> {
                                set.connect(avatar.id, LEFT, onScreenAvatars[2].id, LEFT)
                                set.connect(avatar.id, TOP, onScreenAvatars[0].id, BOTTOM, itemTextH)
                            }
                        }
                        set.setHorizontalChainStyle(avatar.id, ConstraintSet.CHAIN_PACKED)
                    }
                }
            }
        }

        // Without animation the new constraints jump into place. With it, the transition covers
        // the change made by applyTo on the next line.
        if (needLayoutAnimation) {
            val transition = AutoTransition().apply {
                setDuration(300)
                setInterpolator(DecelerateInterpolator(2f))
            }
            TransitionManager.beginDelayedTransition(scrollLayout, transition)
        }
        set.applyTo(scrollLayout)
        // The flag is cleared after delay(320), a value a little above the 300 ms transition.
        delay(320) {
            updateConstraintInProgress = false
        }
    }

    /**
     * Clears only the avatars' edges. Name and info views stay attached to their avatars.
     */
    private fun removeOnScreenAvatarConstraints() {
        val set = ConstraintSet().apply { clone(scrollLayout) }
        for (avatar in onScreenAvatars) {
            set.clear(avatar.id, TOP)
            set.clear(avatar.id, BOTTOM)
            set.clear(avatar.id, LEFT)
            set.clear(avatar.id, RIGHT)
            set.clear(avatar.id, LEFT)
            set.clear(avatar.id, RIGHT)
        }
        set.applyTo(scrollLayout)
    }

    /**
     * Makes the board show exactly playerIds, in that order: players not listed are dropped, new
     * ones are added and existing ones are kept.
     */
    fun addDefaultPlayers(playerIds: List<String>, presetNames: List<String>) {
        removeOnScreenAvatarConstraints()
        val existedIds = onScreenAvatars.map { it.playerId }.toMutableList()
        // Walks backwards so each removeAt leaves the earlier indices valid; existedIds is
        // index-aligned with onScreenAvatars.
        for (i in existedIds.size - 1 downTo 0) {
            val needRemove = !playerIds.contains(existedIds[i])
            if (needRemove) {
                scrollLayout.removeView(onScreenAvatars[i])
                scrollLayout.removeView(getNameViewById(existedIds[i]))
                scrollLayout.removeView(getAvgTrustInfoViewById(existedIds[i]))
                onScreenAvatars.removeAt(i)
            }
        }
        if (playerIds.isEmpty()) {
            setOnScreenPlayerConstraints()
            return
        }
        // Each id is appended or moved to the end in turn, so the final order matches playerIds.
        // Existing [B, A] with playerIds [A, C, B] goes [B, A], then [B, A, C], then [A, C, B].
        for (i in playerIds.indices) {
            val currIds = onScreenAvatars.map { it.playerId }.toMutableList()
            if (!currIds.contains(playerIds[i])) {
                // A preset name is used only when one exists at the same index and is non-empty.
                // Passing false defers layout to the single call after the loop.
                addOnePlayer(playerIds[i], if (i <= presetNames.lastIndex && presetNames[i].isNotEmpty()) presetNames[i] else null, false)
            } else {
                val idx = currIds.indexOf(playerIds[i])
                val target = onScreenAvatars[idx]
                onScreenAvatars.removeAt(idx)
                onScreenAvatars.add(target)
            }
        }
        // One relayout for the whole batch.
        setOnScreenPlayerConstraints()
    }

    /**
     * Appends one avatar with its name view and, optionally, an info view. It does not check for
     * an existing playerId; addDefaultPlayers does that before calling it.
     */
    fun addOnePlayer(playerId: String, presetName: String?, needUpdateRightNow: Boolean = true) {
        val avatar = PlayerAvatar(context, onScreenAvatarD, playerId, presetName, false).apply {
            id = generateViewId()
            strokeWidth = dpToPxS(2) - 1
            if (showIMStatus) {
                imStatusDot.visibility = VISIBLE
                imDotStrokeColor = ZLColor.coffeeSoft.darker(0.03f)
                hideOfflineDot = false
            }
            setOnTouchListener(avatarTouchListener)
            // A tap reaches the delegate only when no drag copy exists, so a release after
            // dragging is not reported as a tap.
            setOnClickListener {
                if (tmpAvatar == null) {
                    draggableAvatarDelegate?.get()?.onScreenAvatarTapped(playerId)
                }
            }
        }
        onScreenAvatars.add(avatar)
        scrollLayout.addView(avatar)

        val nameView = TextView(context).apply {
            // dpToPxS(16) wider than the avatar, so the centred name can run slightly past both
            // sides.
            layoutParams = ConstraintLayout.LayoutParams(onScreenAvatarD + dpToPxS(16), dpToPxS(26))
            id = generateViewId()
            tag = playerId
            text = avatar.playerName.uppercase()
            gravity = Gravity.CENTER
            setMainFont(18f, bold = true)
            maxLines = 1
            setTextColor(avatarNameColor)
        }
        ViewHelpers.addViewWithEmptyConstraints(scrollLayout, nameView).apply {
            clone(scrollLayout)
            connect(nameView.id, LEFT, avatar.id, LEFT)
            connect(nameView.id, RIGHT, avatar.id, RIGHT)
            // The name is centred under the avatar, so it follows whatever constraints
            // setOnScreenPlayerConstraints gives the avatar.
            connect(nameView.id, TOP, avatar.id, BOTTOM, dpToPxS(1))
            applyTo(scrollLayout)
        }
        if (showAvgTrustInfo) {
            AvgTrustInfoView(context, 0f, false).apply {
                updateDefaultColor(Color.WHITE.withAlpha(0.5f))
                update(playerId)
                tag = "avgTrustInfo_$playerId"
                scrollLayout.addView(this)
                val infoViewId = id
                ConstraintSet().apply {
                    clone(scrollLayout)
                    connect(infoViewId, LEFT, avatar.id, LEFT)
                    connect(infoViewId, RIGHT, avatar.id, RIGHT)
                    // The negative margin pulls the info view up by dpToPxS(2) to overlap the
                    // name's bottom.
                    connect(infoViewId, TOP, nameView.id, BOTTOM, -dpToPxS(2))
                    applyTo(scrollLayout)
                }
                alpha = 0f
                scaleX = 0.5f
                scaleY = 0.5f
                animate().apply {
                    alpha(1f)
                    setDuration(200)
                    scaleX(1f)
                    scaleY(1f)
                }.start()
            }
        }
        // New views start half-size and transparent, then grow in; pop-in runs on its own,
        // separate from the layout transition.
        avatar.apply {
            alpha = 0f
            scaleX = 0.5f
            scaleY = 0.5f
            animate().apply {
                alpha(1f)
                setDuration(200)
                scaleX(1f)
                scaleY(1f)
            }.start()
        }
        nameView.apply {
            alpha = 0f
            scaleX = 0.5f
            scaleY = 0.5f
            animate().apply {
                alpha(1f)
                setDuration(200)
                scaleX(1f)
                scaleY(1f)
            }.start()
        }
        // Callers adding several players pass false and relay out once at the end.
        if (needUpdateRightNow) {
            setOnScreenPlayerConstraints()
        }
    }

    /**
     * Removes the first avatar with this id along with its name and info views; an unknown id only
     * triggers the relayout.
     */
    fun removeOnePlayer(playerId: String, needUpdateRightNow: Boolean = true) {
        var idx = -1
        for (i in onScreenAvatars.indices) {
            if (onScreenAvatars[i].playerId == playerId) {
                idx = i
                break
            }
        }
        if (idx >= 0) {
            scrollLayout.removeView(onScreenAvatars[idx])
            scrollLayout.removeView(getNameViewById(playerId))
            scrollLayout.removeView(getAvgTrustInfoViewById(playerId))
            onScreenAvatars.removeAt(idx)
        }
        // If the removed player is being dragged, its floating copy is removed too.
        if (pressedAvatar?.playerId == playerId) {
            scrollLayout.removeView(tmpAvatar)
        }
        if (needUpdateRightNow) {
            setOnScreenPlayerConstraints()
        }
    }

    /**
     * Refreshes each name view's text from the avatar's current playerName, found through the
     * playerId tag.
     */
    fun updateName() {
        for (v in onScreenAvatars) {
            scrollLayout.findViewWithTag<TextView>(v.playerId)?.let { ViewHelpers.setUpperCaseText(v.playerName, Locale.ROOT, "toUpperCase(...)", it) }
        }
    }
}
