/*
 * Shows a lobby game the current user created as an overlay on the main activity's mainBox, in two
 * shapes: a draggable square pinned near the bottom-right corner (mini mode) and a full-screen
 * blurred layer holding a game card with start, kick and delete buttons (large mode). showCircle
 * attaches the view and sets the mode without animation; when the entry animation ends, a poll of
 * the getLobbyGame cloud function starts and repeats every 6 seconds, each result feeding
 * updateUI. stopTimerAndAnimation ends that poll and the animations, and removeCircle calls it
 * before animating out and detaching. cellData is the shared lobby record whose redisKey every
 * cloud call reads, and uiFlagInfo records which dialog is open so showCircle can reopen it and
 * removeCircle can dismiss it. Taps go through doIfPageActive, which ignores further taps for
 * pageCDTime milliseconds.
 */
package com.obvodor.dartsmind.lobby

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Handler
import android.os.Looper
import android.util.StateSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager
import cn.leancloud.LCCloud
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.colorStateListOf
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.preventTouchPenetrate
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.onlineGame.GameCardView
import com.obvodor.dartsmind.onlineGame.GameInfoParser
import com.obvodor.dartsmind.onlineGame.OnlineGameStatus
import com.obvodor.dartsmind.onlineGame.focusManager
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.TimeElapseView
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLTextView
import com.obvodor.dartsmind.zlSupport.dist
import com.obvodor.dartsmind.zlSupport.fadeInView
import com.obvodor.dartsmind.zlSupport.fadeOutView
import com.obvodor.dartsmind.zlSupport.setBlurEffect
import com.obvodor.dartsmind.zlSupport.setMainFont
import eightbitlab.com.blurview.BlurView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min

/**
 * redisKey and redisValue seed cellData, and ttl is the starting remaining time, used both by
 * timeElapseView and by the first updateUI call in init.
 */
class FloatingCircle(context: Context, redisKey: String, redisValue: String, ttl: Double) : ConstraintLayout(context)  {
    /**
     * The mini-mode square is squareOuterD wide; the game card box and game square sit inside it,
     * inset on every side by half the gap between the two sizes.
     */
    private val squareOuterD = dpToPxS(88)
    private val squareInnerD = dpToPxS(76)

    /**
     * Cleared by stopPageShortly and set again pageCDTime ms later, so a second tap inside that
     * window is dropped.
     */
    private var isPageActive = true
    /**
     * Replaced only when the server returns a different redisValue (see updateUI) or when a
     * start-game check returns a new value.
     */
    var cellData = LobbyCellData(redisKey, redisValue)
    var uiMode = FloatingCircleUIMode.MiniMode

    private val blurView = BlurView(context)
    private val shadowBox = ConstraintLayout(context)

    /**
     * Built with the configured lobby TTL as its full span and the ttl passed in as the time still
     * remaining.
     */
    val timeElapseView = TimeElapseView(context, lobbyManager.lobbyRoomTTL.toFloat(), ttl.toFloat())

    private val gameCardView: GameCardView
    private val actionButton = ZLTextView(context)
    private val gameSquareView: GameSquareView
    private val kickButton = TextView(context)
    private val deleteButtonContainer = ConstraintLayout(context)

    /**
     * Non-null only between an ACTION_DOWN that began a drag and the matching ACTION_UP or
     * ACTION_CANCEL; the move and up branches do nothing while it is null.
     */
    private var touchFlag: String? = null
    /**
     * Debounce window in milliseconds, used by stopPageShortly.
     */
    private var pageCDTime = 360L
    /**
     * Set once mini mode is in place and cleared after each drag; while true, stickToEdge hides
     * the circle (alpha 0) until its deferred re-layout sets alpha back to 1.
     */
    private var needHideWhenDrag = false
    /**
     * Distance from the right edge of mainBox to the mini square, in pixels; updateMargin
     * recomputes it from the current x after a drag or an inset change.
     */
    private var miniModeRightMargin = dpToPxS(8)
    /**
     * Raw screen point where the current drag began, used to tell a tap from a drag on release.
     */
    private var touchPointBegin = PointF(0F, 0F)
    /**
     * Offset from the finger to the circle's top-left corner, kept fixed during a drag so the
     * circle does not jump under the finger.
     */
    private var deltaPoint = PointF(0F, 0F)

    /**
     * Set while the confirm-delete dialog or kick-player sheet is open and cleared when the user
     * answers or cancels; showCircle can take it from a previous circle to reopen the same dialog.
     */
    var uiFlagInfo: UIFlagInfo? = null

    init {
        id = View.generateViewId()
        tag = "floatingCircleTag"
        clipChildren = false
        clipToOutline = false

        // blurView
        blurView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT)
        blurView.id = View.generateViewId()

        // Pressed state darkens the full-screen blur layer slightly; every other state is
        // transparent.
        val selector = StateListDrawable().apply {
            setEnterFadeDuration(140)
            setExitFadeDuration(140)

            addState(intArrayOf(android.R.attr.state_pressed), GradientDrawable().apply {
                setColor(ZLColor.blackDeep.withAlpha(0.18F))
            })
            
            addState(StateSet.WILD_CARD, GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
            })
        }
        blurView.background = selector
        // In large mode a tap on the blurred area outside the card returns to mini mode.
        blurView.setOnClickListener { onMiniModeClick(it) }

        addView(blurView)

        // shadowBox
        shadowBox.id = View.generateViewId()
        shadowBox.background = GradientDrawable().apply {
            cornerRadius = dpToPxS(30).toFloat()
        }
        // The shadowBox rounds its corners, carries the drop shadow and clips its children to that
        // rounded outline.
        shadowBox.elevation = dpToPxS(14).toFloat()
        shadowBox.outlineAmbientShadowColor = Color.BLACK.withAlpha(0.9F)
        shadowBox.outlineSpotShadowColor = Color.BLACK.withAlpha(0.9F)
        shadowBox.clipChildren = true
        shadowBox.clipToOutline = true
        shadowBox.isClickable = true
        // shadowBox is clickable and stops touches from reaching the blur layer below, so taps on
        // the card do not trigger onMiniModeClick.
        shadowBox.preventTouchPenetrate()
        addView(shadowBox)

        // timeElapseView
        timeElapseView.layoutParams = ConstraintLayout.LayoutParams(AppVars.cardWidth, dpToPxS(233) + dpToPxS(48) + dpToPxS(12))
        timeElapseView.id = View.generateViewId()
        shadowBox.addView(timeElapseView)

        // gameCardBox
        val gameCardBox = ConstraintLayout(context)
        // MATCH_CONSTRAINT plus the chDelta margins set below make this box fill shadowBox minus
        // an inset on every side.
        gameCardBox.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
        gameCardBox.id = View.generateViewId()
        gameCardBox.background = GradientDrawable().apply {
            cornerRadius = dpToPxS(12).toFloat()
            setColor(Color.TRANSPARENT)
        }
        gameCardBox.clipChildren = true
        gameCardBox.clipToOutline = true
        shadowBox.addView(gameCardBox)

        // gameCardView
        gameCardView = GameCardView(context, context.getString(R.string.yourLobbyGame), null, cellData.gameInfoString)
        // 12 dp narrower than the card width, which leaves room for the 6 dp inset (chDelta) on
        // both sides inside shadowBox.
        gameCardView.layoutParams = ConstraintLayout.LayoutParams(AppVars.cardWidth-dpToPxS(12), ConstraintLayout.LayoutParams.WRAP_CONTENT)
        gameCardView.id = View.generateViewId()
        gameCardView.elevation = 0F
        gameCardBox.addView(gameCardView)

        // actionButton
        actionButton.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, dpToPxS(48))
        actionButton.id = View.generateViewId()
        actionButton.gravity = Gravity.CENTER
        actionButton.setPadding(0,dpToPxS(1), 0, 0)

        val actionSelector = StateListDrawable().apply {
            setEnterFadeDuration(140)
            setExitFadeDuration(140)

            // The disabled state is listed first because StateListDrawable uses the first matching
            // entry; a disabled button that is also pressed still shows white.
            addState(intArrayOf(-android.R.attr.state_enabled), GradientDrawable().apply {
                setColor(Color.WHITE)
            })

            addState(intArrayOf(android.R.attr.state_pressed), GradientDrawable().apply {
                setColor(ZLColor.greenSoft.withAlpha(0.30F))
            })

            addState(StateSet.WILD_CARD, GradientDrawable().apply {
                setColor(ZLColor.greenSoft.withAlpha(0.08F))
            })
        }

        actionButton.background = actionSelector
        actionButton.setTextColor(colorStateListOf(
            intArrayOf(-android.R.attr.state_enabled) to ZLColor.graySoft,
            StateSet.WILD_CARD to ZLColor.greenSoft
        ))

        // Picks the initial label and enabled state from whether the lobby is full; the blink
        // effect starts only later, through updateActionButton.
        if (cellData.isFull) {
            actionButton.setMainFont(20F, bold = true)
            actionButton.text = context.getString(R.string.btn_startGame).uppercase()
            actionButton.isEnabled = true
        }
        else {
            actionButton.setMainFont(18F, bold = true)
            actionButton.text = context.getString(R.string.waitingForPlayersToJoin).uppercase()
            actionButton.isEnabled = false
        }
        actionButton.setOnClickListener { onStartGameClick(it) }
        // The button lives inside gameCardView, so the constraints below are applied to
        // gameCardView's ConstraintSet rather than this view's.
        gameCardView.addView(actionButton)

        val actionButtonUnderline = View(context)
        actionButtonUnderline.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, 1)
        actionButtonUnderline.id = View.generateViewId()
        actionButtonUnderline.setBackgroundColor(ZLColor.graySoft)
        gameCardView.addView(actionButtonUnderline)

        val childSet = ConstraintSet()
        childSet.clone(gameCardView)

        // Puts the action button under the card's player section.
        childSet.connect(actionButton.id, ConstraintSet.TOP, gameCardView.playerSection.id, ConstraintSet.BOTTOM)
        // The 1 px divider is top-aligned with the action button, so it draws along the button's
        // upper edge.
        childSet.connect(actionButtonUnderline.id, ConstraintSet.TOP, actionButton.id, ConstraintSet.TOP)

        childSet.applyTo(gameCardView)

        // gameSquareView
        gameSquareView = GameSquareView(context, cellData)
        gameSquareView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
        gameSquareView.id = View.generateViewId()
        shadowBox.addView(gameSquareView)

        // kickButton
        kickButton.layoutParams = LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, dpToPxS(34))
        kickButton.id = View.generateViewId()
        kickButton.gravity = Gravity.CENTER
        kickButton.setMainFont(16F)
        kickButton.setPadding(dpToPxS(16), 0, dpToPxS(16), 0)
        kickButton.text = context.getString(R.string.kickPlayer).uppercase()

        // Disabled text is fully transparent, so with fewer than two players (see updateUI) the
        // kick button is in practice invisible and cannot be tapped.
        kickButton.setTextColor(colorStateListOf(
            intArrayOf(-android.R.attr.state_enabled) to Color.TRANSPARENT,
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed) to ZLColor.blackDeep.withAlpha(0.8F),
            StateSet.WILD_CARD to ZLColor.blackDeep.withAlpha(0.5F)
        ))

        // Attached directly to this view, not to shadowBox, so it sits under the card and fades
        // with the large-mode controls.
        kickButton.setOnClickListener { onKickButtonClick(it) }
        addView(kickButton)

        // deleteButtonContainer
        deleteButtonContainer.layoutParams = LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT)
        deleteButtonContainer.id = View.generateViewId()
        addView(deleteButtonContainer)

        // deleteGameButton
        val deleteGameButton = TextView(context)
        deleteGameButton.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, dpToPxS(30))
        deleteGameButton.id = View.generateViewId()
        deleteGameButton.gravity = Gravity.CENTER
        deleteGameButton.setMainFont(18F)
        deleteGameButton.setTextColor(ZLColor.blackDeep.withAlpha(0.6F))

        val selectorB = StateListDrawable().apply {
            setEnterFadeDuration(80)
            setExitFadeDuration(80)

            addState(intArrayOf(android.R.attr.state_pressed), GradientDrawable().apply {
                setColor(ZLColor.grayLight.withAlpha(0.1F))
                cornerRadius = dpToPxS(30).toFloat()
            })

            addState(StateSet.WILD_CARD, GradientDrawable().apply {
                setColor(ZLColor.grayLight.withAlpha(0.2F))
                cornerRadius = dpToPxS(32).toFloat()
            })
        }

        deleteGameButton.background = selectorB
        deleteGameButton.setPadding(dpToPxS(12), 1, dpToPxS(12), 0)
        deleteGameButton.text = context.getString(R.string.deleteGame).uppercase()
        deleteGameButton.setOnClickListener { onDeleteButtonClick(it) }
        deleteButtonContainer.addView(deleteGameButton)

        // Kick button is centred horizontally 6 dp under shadowBox; the delete container is pinned
        // to the top-right corner of this view.
        val set = ConstraintSet()
        set.clone(this)

        set.connect(kickButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        set.connect(kickButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        set.connect(kickButton.id, ConstraintSet.TOP, shadowBox.id, ConstraintSet.BOTTOM, dpToPxS(6))

        set.connect(deleteButtonContainer.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        set.connect(deleteButtonContainer.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

        set.applyTo(this)

        // Internal shadowBox
        val childSet2 = ConstraintSet()
        childSet2.clone(shadowBox)
        childSet2.connect(timeElapseView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        childSet2.connect(timeElapseView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        childSet2.connect(timeElapseView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        childSet2.connect(timeElapseView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

        // Half the gap between the outer and inner square sizes; with 88 dp and 76 dp that is 6 dp
        // on each side, turned into pixels by dpToPxS.
        val chDelta = ((squareOuterD-squareInnerD)*0.5).toInt()
        childSet2.connect(gameCardBox.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, chDelta)
        childSet2.connect(gameCardBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, chDelta)
        childSet2.connect(gameCardBox.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, chDelta)
        childSet2.connect(gameCardBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, chDelta)

        childSet2.connect(gameSquareView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, chDelta)
        childSet2.connect(gameSquareView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, chDelta)
        childSet2.connect(gameSquareView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, chDelta)
        childSet2.connect(gameSquareView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, chDelta)

        childSet2.applyTo(shadowBox)


        // Runs updateUI once with the constructor values so the kick button starts in the right
        // state, then sets insets and the mini margin before the first layout.
        updateUI(redisKey, redisValue, ttl)
        updateViewInsets()
    }

    private fun onShowCircleDelay() {
        startTimerAndAnimation()
    }

    /**
     * Cancels any earlier poll first, so calling this twice never leaves two loops running.
     */
    private fun tryToRepeatUpdate() {
        stopRepeatUpdate()
        timerHandler = Handler(Looper.getMainLooper())
        // First fetch after 1 ms; the runnable then schedules itself again every 6000 ms.
        timerHandler?.postDelayed(getLobbyGameRunnable, 1L)
    }

    private val getLobbyGameRunnable = object : Runnable {
        override fun run() {
            getLobbyGame()
            // Reads timerHandler each time it runs, so once stopRepeatUpdate sets it to null the
            // loop does not post again.
            timerHandler?.postDelayed(this, 6000L)
        }
    }

    private fun stopRepeatUpdate() {
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler = null
    }

    private var timerHandler: Handler? = null

    /**
     * Asks the cloud for the current value and remaining TTL of this lobby entry and passes them
     * to updateUI; an error whose message is "100" removes the circle instead.
     */
    fun getLobbyGame() {
        val cId = cellData.redisKey
        LCCloud.callFunctionInBackground<Any>("getLobbyGame", mapOf(
            "redisKey" to cId,
            "appVersion" to "4227",
        )).subscribe(object : Observer<Any>{
            override fun onComplete() {}
            override fun onError(error: Throwable) {
                // On "100" the stored room info is cleared, the circle animates out and a
                // broadcast goes out; the expired toast appears only if the elapse view had
                // already reached zero.
                if (error.message == "100") {
                    lobbyManager.clearResidualCreatedRoomInfo(cId)
                    removeCircle {
                        if (timeElapseView.currentTTL == 0F) {
                            AppVars.toastInfoFlag.value = ToastInfo(R.string.lobbyGameExpired, null,
                                ToastDuration.Long.duration, ToastColor.Neutral.color)
                        }
                    }
                    sendBroadcast(IntentActionName.SelfLobbyGameNotExistBroadcast)
                }
            }
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: Any) {
                // Any non-list result is ignored. Otherwise index 0 is the new redisValue and
                // index 1 the remaining TTL as a string.
                val result = t as? List<*> ?: return
                val curTtl = result[1] as String
                // The TTL is capped at the configured lobby TTL, so with lobbyRoomTTL 3600 a reply
                // of "3700" becomes 3600.0.
                val minTtl = min(curTtl.toDouble(), lobbyManager.lobbyRoomTTL.toDouble())
                updateUI(cId, result[0] as String, minTtl)
            }
        })
    }

    private fun onMiniModeClick(view: View) = doIfPageActive { changeToMiniMode(true) }

    private fun onKickButtonClick(view: View) = doIfPageActive { showKickPlayerDialog() }

    private fun onKickDialogCancel(di: DialogInterface) {
        uiFlagInfo = null
    }

    private fun onStartGameClick(view: View) = doIfPageActive { startGameTapped() }

    private fun onDeleteButtonClick(view: View) = doIfPageActive { showConfirmDeleteGameDialog() }

    /**
     * Returns true so that every event of the gesture, including moves and the release, comes back
     * to this listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    private val dragListener = View.OnTouchListener { v, event ->
        onDragTouch(v, event)
        true
    }

    /**
     * Moves the mini square with the finger and decides on release whether the gesture was a tap
     * (expand to large mode) or a drag (snap back toward the corner).
     */
    private fun onDragTouch(view: View, event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (touchFlag == null) {
                    // Without mainBox there is no frame of reference for the start position, so
                    // the gesture is not tracked at all.
                    if (MyApp.mainActivity?.mainBox == null) return
                    touchFlag = ShortUID.uidString()
                    // Starting position is the bottom-right resting spot: with mainBox 1080×2000,
                    // squareOuterD 264 and both margins 24 it is (792, 1712).
                    val initX = MyApp.mainActivity!!.mainBox.width - squareOuterD - miniModeRightMargin
                    val initY = MyApp.mainActivity!!.mainBox.height - squareOuterD - miniModeBottomMargin
                    touchPointBegin = PointF(event.rawX, event.rawY)
                    // For a touch at (850, 1750) and that start point the offset is (58, 38), so
                    // moving to (600, 1000) places the circle at (542, 962).
                    deltaPoint = PointF(
                        touchPointBegin.x-initX,
                        touchPointBegin.y-initY
                    )
                    x = touchPointBegin.x - deltaPoint.x
                    y = touchPointBegin.y - deltaPoint.y
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (touchFlag != null) {
                    x = event.rawX - deltaPoint.x
                    y = event.rawY - deltaPoint.y
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (touchFlag != null) {
                    // A release within 15 px of the starting point counts as a tap.
                    val isTapAction = dist(
                        PointF(event.rawX, event.rawY),
                        touchPointBegin
                    ) <= 15
                    touchFlag = null
                    // The right margin is recomputed from the release position before either
                    // branch runs, because both changeToLargeMode and stickToEdge read it.
                    updateMargin()
                    // The tap also starts the debounce window, so the expanded view ignores taps
                    // for pageCDTime ms.
                    if (isTapAction && isPageActive) { // process tap to turn to largeui mode
                        stopPageShortly()
                        changeToLargeMode(true)
                    }
                    else {
                        stickToEdge()
                    }
                    needHideWhenDrag = false
                }
            }
            else -> {}
        }
    }

    /**
     * Animates the square from where the drag ended to the resting position computed from the
     * current margins; dragging is disabled until that animation finishes.
     */
    private fun stickToEdge() {
        shadowBox.setOnTouchListener(null)
        val initX = x
        val initY = y
        val finalX = ZLDevice.winBounds.width() - squareOuterD - miniModeRightMargin.toFloat()
        val finalY = ZLDevice.winBounds.height() - squareOuterD - miniModeBottomMargin.toFloat()
        if (needHideWhenDrag) alpha = 0F
        // The parent constraints are dropped so that the x, y and translation set next decide
        // where the circle is.
        clearParentConstraints()
        delay(0) {
            // Skips the re-layout when lobbyManager no longer holds a circle by the time the
            // deferred block runs.
            if (lobbyManager.floatingCircle == null) return@delay
            layoutParams = ConstraintLayout.LayoutParams(squareOuterD, squareOuterD)
            x = initX
            y = initY
            alpha = 1F
            // translationX and translationY are animated to finalX and finalY, and the drag
            // listener is restored only in the end action.
            animate().setDuration(280L).setInterpolator(DecelerateInterpolator(2F)).translationX(finalX).translationY(finalY).withEndAction {
                restoreDragListener()
            }.start()
        }
    }

    private fun fadeInKickButtonAction() {
        fadeInView(kickButton)
    }

    private fun disableBlurAction() {
        blurView.setBlurEnabled(false)
    }

    private fun resetMiniModeBackground() {
        shadowBox.background = GradientDrawable().apply {
            cornerRadius = dpToPxS(30).toFloat()
            setColor(ZLColor.grayLight)
        }
        gameSquareView.resetRadius()
    }

    private fun restoreDragListener() {
        shadowBox.setOnTouchListener(dragListener)
    }

    /**
     * Runs the action only outside the debounce window and opens a new window first, so a double
     * tap triggers the action once.
     */
    private fun doIfPageActive(lambda: () -> Unit) {
        if (isPageActive) {
            stopPageShortly()
            lambda()
        }
    }

    private fun stopPageShortly() {
        isPageActive = false
        delay(pageCDTime) { reactivatePage() }
    }

    private fun reactivatePage() {
        isPageActive = true
    }

    /**
     * which indexes userIds, the mate id list built from the same gameInfoString as the names
     * shown in the sheet, so the chosen row and the id line up.
     */
    private fun onKickPlayerSelected(userIds: List<String>, which: Int) {
        uiFlagInfo = null
        lobbyManager.floatingCircle?.showSpinner()

        LCCloud.callFunctionInBackground<Any>("leaveLobbyGame", mapOf(
            "redisKey" to cellData.redisKey,
            "userId" to userIds[which]
        )).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {}
            override fun onError(error: Throwable) {
                lobbyManager.floatingCircle?.removeSpinner()
                AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToKickPlayer)
            }
            override fun onComplete() {}
            override fun onNext(t: Any) {
                lobbyManager.floatingCircle?.removeSpinner()
                // A successful call is expected to return the lobby's new redisValue string; any
                // other type is reported as a failed kick.
                val results = t as? String ?: run {
                    AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToKickPlayer)
                    return
                }
                // A null ttl passes no current TTL to timeElapseView.startElapse.
                updateUI(cellData.redisKey, results, null)
            }
        })
    }

    /**
     * The dialog's buttons are [cancel, delete], so which == 1 is the delete choice; any other
     * value only clears the dialog flag.
     */
    private fun onConfirmDeleteGameResult(uid: String, which: Int) {
        uiFlagInfo = null
        if (which == 1) {
            lobbyManager.floatingCircle?.showSpinner()
            // Sends the user id rather than this lobby's redisKey.
            LCCloud.callFunctionInBackground<Any>("deleteLobbyGames", mapOf(
                "userId" to uid,
            )).subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}

                override fun onError(error: Throwable) {
                    lobbyManager.floatingCircle?.removeSpinner()
                    AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToDeleteLobbyGame)
                }
                override fun onComplete() {}
                override fun onNext(t: Any) {
                    lobbyManager.floatingCircle?.removeSpinner()
                    // After a successful delete the circle is removed, listeners are told by
                    // broadcast that the lobby game is gone, and the stored room info is cleared.
                    lobbyManager.floatingCircle?.removeCircle {}
                    sendBroadcast(IntentActionName.SelfLobbyGameNotExistBroadcast)
                    lobbyManager.clearResidualCreatedRoomInfo()
                    AppVars.toastInfoFlag.value = ToastInfo(R.string.lobbyGameDeletedSuccessfully,
                        color = ToastColor.Positive.color)
                }
            })
        }
    }

    private fun showConfirmDeleteGameDialog() {
        // With no signed-in user the method returns before setting uiFlagInfo, so no dialog state
        // is recorded.
        val uid = LCUser.currentUser()?.objectId ?: return

        uiFlagInfo = UIFlagInfo(UIFlag.ConfirmDeleteGameDialog)
        val d = AppDialogCreator.normalAlertDialog(context,
            listOf(context.getString(R.string.btn_cancel), context.getString(R.string.delete)),
            null,
            context.getString(R.string.deleteGameDialogTitle),
            null,
            1) { which -> onConfirmDeleteGameResult(uid, which) }
        // Default button index 1 points at Delete in the list above, the same index
        // onConfirmDeleteGameResult checks for.
        MyApp.mainActivity?.showDialog(d, "-")
    }

    private fun showKickPlayerDialog() {
        uiFlagInfo = UIFlagInfo(UIFlag.KickPlayerSheetDialog)
        val userIds = GameInfoParser.getMateUserIds(cellData.gameInfoString)
        val items = GameInfoParser.getMateUserNames(cellData.gameInfoString)
        val dialog = AppDialogCreator.sheetDialog(context, context.getString(R.string.kickPlayer),
            items) { which -> onKickPlayerSelected(userIds, which) }
        // Cancelling the sheet clears uiFlagInfo; choosing a row clears it in
        // onKickPlayerSelected.
        dialog.setOnCancelListener { dialogInterface -> onKickDialogCancel(dialogInterface) }
        MyApp.mainActivity?.showDialog(dialog, "-")
    }

    /**
     * Asks the cloud whether the lobby is still full before starting; only a string reply while
     * the online game manager is Available goes on to send the start-game message.
     */
    private fun startGameTapped() {
        val uid = LCUser.currentUser()?.objectId ?: return
        lobbyManager.floatingCircle?.showSpinner()

        val cId = cellData.redisKey
        LCCloud.callFunctionInBackground<Any>("checkIsLobbyGameFull", mapOf(
            "redisKey" to cId,
        )).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {}
            override fun onError(error: Throwable) {
                lobbyManager.floatingCircle?.removeSpinner()
                // The spinner is removed before any branch. On "100" the circle is removed and the
                // expired toast is shown; on "105" the action button is switched back to its
                // waiting state; any other error shows the failed-to-start toast.
                if (error.message == "100") {
                    removeCircle { }
                    lobbyManager.clearResidualCreatedRoomInfo()
                    AppVars.toastInfoFlag.value = ToastInfo(R.string.lobbyGameExpired)
                }
                else if (error.message == "105") {
                    actionButton.isEnabled = false
                    updateActionButton()
                }
                else {
                    AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToStartLobbyGame)
                }
            }
            override fun onComplete() {}
            override fun onNext(t: Any) {
                val results = t as? String ?: run {
                    lobbyManager.floatingCircle?.removeSpinner()
                    AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToStartLobbyGame)
                    return
                }
                zlPrint("目前该比赛依然是满选手状态: $results")
                if (onlineGameManager.data.status == OnlineGameStatus.Available) {

                    // The returned string replaces cellData, so the creator setup and the player
                    // lists below use the latest server value.
                    this@FloatingCircle.cellData = LobbyCellData(cellData.redisKey, results)
                    onlineGameManager.data.setAsCreator(cellData.gameInfoString, cellData.roomId)
                    // Each player flagged as supporting video, other than the current user, is
                    // added to the manager's set of video-capable mates. isSupportVideoArray and
                    // playerIds are read with the same index.
                    for (i in cellData.isSupportVideoArray.indices) {
                        val isV = cellData.isSupportVideoArray[i]
                        if (isV && cellData.playerIds[i] != uid) {
                            onlineGameManager.data.mateUserIdSetThatSupportVideo.add(cellData.playerIds[i])
                        }
                    }
                    val userIds = GameInfoParser.getMateUserIds(cellData.gameInfoString)

                    onlineGameManager.sendStartGameMessage(userIds, cellData.redisKey,
                        successFunc = {
                            val circle = WeakReference(this@FloatingCircle).get() ?: return@sendStartGameMessage
                            circle.removeCircle { }
                            lobbyManager.clearResidualCreatedRoomInfo()
                        },
                        failedFunc = {
                            WeakReference(this@FloatingCircle).get() ?: return@sendStartGameMessage
                            lobbyManager.floatingCircle?.removeSpinner()
                            AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToStartLobbyGame)
                        })
                }
                else {
                    // When the online game manager is not Available, the spinner is removed and
                    // nothing else happens.
                    lobbyManager.floatingCircle?.removeSpinner()
                }
            }
        })
    }

    /**
     * Turns the current x into a right margin clamped between 8 dp plus the larger side inset and
     * the window width minus the square, 8 dp and that inset. With width 1080, x 900, square 264,
     * 8 dp = 24 and no insets: 1080−900−264 = −84, raised to 24; the upper bound 792 does not
     * apply.
     */
    private fun updateMargin() {
        val initX = ZLDevice.winBounds.width() - x.toInt() - squareOuterD
        val mgin = dpToPxS(8)

        miniModeRightMargin = min(
            max(initX, mgin + max(ZLDevice.uiInsetL, ZLDevice.uiInsetR)),
            ZLDevice.winBounds.width() - squareOuterD - dpToPxS(8) - max(ZLDevice.uiInsetL, ZLDevice.uiInsetR)
        )
    }

    /**
     * Removes all four of this view's constraints in mainBox, so that a new size and the x/y
     * values decide where it is placed.
     */
    private fun clearParentConstraints() {
        MyApp.mainActivity?.mainBox?.apply {
            val childSet = ConstraintSet()
            childSet.clone(this)

            childSet.clear(this@FloatingCircle.id, ConstraintSet.TOP)
            childSet.clear(this@FloatingCircle.id, ConstraintSet.BOTTOM)
            childSet.clear(this@FloatingCircle.id, ConstraintSet.LEFT)
            childSet.clear(this@FloatingCircle.id, ConstraintSet.RIGHT)

            childSet.applyTo(this)
        }
    }

    /**
     * Needed before each new placement of shadowBox so that old edge connections do not combine
     * with the new ones.
     */
    private fun clearShadowBoxConstraints() {
        val childSet = ConstraintSet()
        childSet.clone(this)
        childSet.clear(shadowBox.id, ConstraintSet.TOP)
        childSet.clear(shadowBox.id, ConstraintSet.BOTTOM)
        childSet.clear(shadowBox.id, ConstraintSet.LEFT)
        childSet.clear(shadowBox.id, ConstraintSet.RIGHT)
        childSet.applyTo(this)
    }

    //------------------------------------------------------------------------------------------------[Super Override]
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        // Refreshes padding and the mini margin whenever new insets arrive, then lets the normal
        // inset dispatch go on.
        updateViewInsets()
        return super.onApplyWindowInsets(insets)
    }

    //------------------------------------------------------------------------------------------------[Private Process Function]
    private fun updateViewInsets() {
        // In portrait the delete button also clears the top window inset; both orientations add
        // the right inset.
        if (ZLDevice.isPhoneInLandscapeMode) {
            deleteButtonContainer.setPadding(0, dpToPxS(8), dpToPxS(14)+ZLDevice.uiInsetR, 0)
        }
        else {
            deleteButtonContainer.setPadding(0, dpToPxS(8)+ZLDevice.winInsets.top, dpToPxS(14)+ZLDevice.uiInsetR, 0)
        }
        updateMargin()
    }

    //------------------------------------------------------------------------------------------------[Public Exposed Function]
    fun getDragListener() = dragListener

    /**
     * Called when the entry animation ends. It starts the poll, the square animation, the card
     * timer (large mode only), the action button blink and the elapse countdown.
     */
    fun startTimerAndAnimation() {
        tryToRepeatUpdate()
        gameSquareView.startAnimation()
        if (uiMode == FloatingCircleUIMode.LargeMode) {
            gameCardView.startTimer()
        }
        updateActionButton()
        timeElapseView.startElapse(lobbyManager.lobbyRoomTTL.toFloat())
    }

    /**
     * Undoes startTimerAndAnimation, with the card timer stopped in either mode; removeCircle and
     * showCircle call it before the view leaves mainBox.
     */
    fun stopTimerAndAnimation() {
        stopRepeatUpdate()
        gameSquareView.stopAnimation()
        gameCardView.stopTimer()
        actionButton.stopBlink()
        timeElapseView.stopElapse()
    }

    /**
     * Called on every poll result, so each part changes only when its data differs; this keeps the
     * button blink from restarting every 6 seconds.
     */
    private fun updateUI(redisKey: String, redisValue: String, ttl: Double?) {
        if (cellData.redisValue != redisValue) cellData = LobbyCellData(redisKey, redisValue)
        if (gameSquareView.cellData.gameName != cellData.gameName) gameSquareView.updateUI(cellData)
        if (gameCardView.gameInfoString != cellData.gameInfoString) gameCardView.updateUI(cellData.gameInfoString)
        // Always restarts the elapse countdown; a null ttl passes no current value.
        timeElapseView.startElapse(lobbyManager.lobbyRoomTTL.toFloat(), currentTTL = ttl?.toFloat())
        if (cellData.isFull) {
            if (!actionButton.isEnabled) {
                actionButton.isEnabled = true
                updateActionButton()
            }
        }
        else {
            if (actionButton.isEnabled) {
                actionButton.isEnabled = false
                updateActionButton()
            }
        }

        // Kicking needs at least two users in the lobby; below that the kick button is disabled,
        // which makes its text transparent.
        if (cellData.userIds.size >= 2) {
            if (!kickButton.isEnabled) kickButton.isEnabled = true
        }
        else {
            if (kickButton.isEnabled) kickButton.isEnabled = false
        }
    }

    /**
     * Label, font size and blink colour follow isEnabled: green "start game" when enabled, grey
     * "waiting for players" when not.
     */
    private fun updateActionButton() {
        if (actionButton.isEnabled) {
            actionButton.setMainFont(20F, bold = true)
            actionButton.text = context.getString(R.string.btn_startGame).uppercase()
            actionButton.startBlink(ZLColor.greenSoft, ZLColor.greenSoft.withAlpha(0.2F), 1000L)
        } else {
            actionButton.setMainFont(18F, bold = true)
            actionButton.text = context.getString(R.string.waitingForPlayersToJoin).uppercase()
            actionButton.startBlink(ZLColor.graySoft, ZLColor.graySoft.withAlpha(0.2F), 1000L)
        }
    }

    /**
     * Grows the circle to fill mainBox, first placing shadowBox at the mini square's spot so that
     * an optional AutoTransition animates it from the corner to the full card. Returns at once if
     * already in large mode.
     */
    fun changeToLargeMode(needAnimation: Boolean) {
        if (this.uiMode == FloatingCircleUIMode.LargeMode) return
        this.uiMode = FloatingCircleUIMode.LargeMode
        shadowBox.setOnTouchListener(null)
        clearParentConstraints()
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT)
        clearShadowBoxConstraints()

        val set = ConstraintSet()
        set.clone(this)
        // These right and bottom margins put shadowBox exactly where the mini square was, so the
        // transition starts from there.
        set.connect(shadowBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, miniModeRightMargin)
        set.connect(shadowBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, miniModeBottomMargin)
        set.applyTo(this)

        // Blur is switched on in both branches; the no-animation branch shows everything at once,
        // and the animated branch fades in from zero.
        blurView.setBlurEnabled(true)

        if (!needAnimation) {
            blurView.alpha = 1F
            blurView.isEnabled = true
            kickButton.alpha = 1F
            deleteButtonContainer.alpha = 1F
        }
        else {
            blurView.alpha = 0F
            // The blur layer stays disabled until the transition ends, so onMiniModeClick cannot
            // fire while the card is still growing.
            blurView.isEnabled = false
            kickButton.alpha = 0F
            deleteButtonContainer.alpha = 0F

            fadeInView(blurView, 200)
            delay(180) { fadeInKickButtonAction() }
        }

        gameCardView.startTimer()

        // The new card shape and constraints are applied in this deferred block; when
        // needAnimation is set, beginDelayedTransition animates from the mini-position constraints
        // above to the centred card.
        delay(0) {
            shadowBox.background = GradientDrawable().apply {
                cornerRadius = (dpToPxS(12) + dpToPxS(6)).toFloat()
                setColor(ZLColor.grayLight)
            }
            fadeInView(gameCardView, 220L)
            fadeOutView(gameSquareView, 220L)
            gameSquareView.updateRadius(dpToPxS(12).toFloat())
            fadeInView(deleteButtonContainer)
            // Starts the full-screen layer after the left window inset and at the top edge.
            x = ZLDevice.winInsets.left.toFloat()
            y = 0F
            clearShadowBoxConstraints()
            shadowBox.layoutParams = ConstraintLayout.LayoutParams(AppVars.cardWidth, dpToPxS(233) + dpToPxS(48) + dpToPxS(12))
            val childSet = ConstraintSet()
            childSet.clone(this@FloatingCircle)
            childSet.connect(shadowBox.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            childSet.connect(shadowBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            childSet.connect(shadowBox.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            // The card is centred, with an extra 18 dp at the bottom edge.
            childSet.connect(shadowBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(18))
            if (needAnimation) {
                val transition = AutoTransition().apply {
                    duration = 360L
                    interpolator = DecelerateInterpolator(2F)
                    addListener(object : Transition.TransitionListener {
                        override fun onTransitionStart(transition: Transition) {}
                        override fun onTransitionEnd(transition: Transition) {
                            blurView.isEnabled = true
                        }
                        override fun onTransitionCancel(transition: Transition) {}
                        override fun onTransitionPause(transition: Transition) {}
                        override fun onTransitionResume(transition: Transition) {}
                    })
                }
                TransitionManager.beginDelayedTransition(this, transition)
            }
            childSet.applyTo(this)
        }

    }

    /**
     * Shrinks shadowBox to the square at the corner margins, then shrinks this view itself to that
     * square in mainBox and turns on dragging, either at once or when a 260 ms transition ends.
     * Returns without changes when mainBox is missing.
     */
    fun changeToMiniMode(needAnimation: Boolean) {
        val parentView = MyApp.mainActivity?.mainBox ?: return

        this.uiMode = FloatingCircleUIMode.MiniMode
        // The large-mode controls are hidden and the card timer stopped right away, before any
        // transition, so they do not show during the shrink.
        blurView.isEnabled = false
        kickButton.alpha = 0F
        deleteButtonContainer.alpha = 0F
        gameCardView.stopTimer()
        gameCardView.alpha = 0F
        gameSquareView.alpha = 1F
        clearShadowBoxConstraints()

        shadowBox.layoutParams = ConstraintLayout.LayoutParams(squareOuterD, squareOuterD)
        val set2 = ConstraintSet()
        set2.clone(this)
        set2.connect(shadowBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, miniModeRightMargin)
        set2.connect(shadowBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, miniModeBottomMargin)

        if (needAnimation) {
            val transition = AutoTransition().apply {
                duration = 260L
                interpolator = DecelerateInterpolator(2F)
                addListener(object : Transition.TransitionListener {
                    override fun onTransitionStart(transition: Transition) {}
                    override fun onTransitionEnd(transition: Transition) {
                        // Skips the rest when lobbyManager no longer holds a circle by the time
                        // the transition ends.
                        if (lobbyManager.floatingCircle == null) return
                        clearParentConstraints()

                        // This view becomes the square, pinned in mainBox by the corner margins,
                        // and shadowBox is then pinned to this view's own bottom-right corner.
                        layoutParams = ConstraintLayout.LayoutParams(squareOuterD, squareOuterD)
                        val s = ConstraintSet()
                        s.clone(parentView)
                        s.connect(id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, miniModeRightMargin)
                        s.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, miniModeBottomMargin)
                        s.applyTo(parentView)

                        clearShadowBoxConstraints()
                        val s2 = ConstraintSet()
                        s2.clone(this@FloatingCircle)
                        s2.connect(shadowBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                        s2.connect(shadowBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                        s2.applyTo(this@FloatingCircle)

                        shadowBox.setOnTouchListener(dragListener)

                        needHideWhenDrag = true
                    }
                    override fun onTransitionCancel(transition: Transition) {}
                    override fun onTransitionPause(transition: Transition) {}
                    override fun onTransitionResume(transition: Transition) {}
                })
            }
            TransitionManager.beginDelayedTransition(this, transition)
        }
        set2.applyTo(this)

        // Same end state as the transition listener, applied at once, plus the mini background and
        // square radius that the animated branch sets through resetMiniModeBackground.
        if (!needAnimation) {
            blurView.alpha = 0F
            blurView.setBlurEnabled(false)

            clearParentConstraints()

            layoutParams = ConstraintLayout.LayoutParams(squareOuterD, squareOuterD)
            val s = ConstraintSet()
            s.clone(parentView)
            s.connect(id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, miniModeRightMargin)
            s.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, miniModeBottomMargin)
            s.applyTo(parentView)

            clearShadowBoxConstraints()
            val s2 = ConstraintSet()
            s2.clone(this)
            s2.connect(shadowBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            s2.connect(shadowBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            s2.applyTo(this)

            shadowBox.background = GradientDrawable().apply {
                cornerRadius = dpToPxS(30).toFloat()
                setColor(ZLColor.grayLight)
            }
            gameSquareView.resetRadius()

            shadowBox.setOnTouchListener(dragListener)

            needHideWhenDrag = true
        }
        else {
            // In the animated branch the blur fades out before it is disabled, and the rounded
            // background returns after 80 ms.
            fadeOutView(blurView) { disableBlurAction() }
            delay(80L) { resetMiniModeBackground() }
        }

    }


    /**
     * Lifts the square above the bottom inset only when that inset is at least dotNavH: with a 130
     * px inset and dotNavH 100 it is 130 + 8 dp, otherwise plain 8 dp.
     */
    private val miniModeBottomMargin: Int get() {
        return if (ZLDevice.winInsets.bottom >= AppVars.dotNavH) ZLDevice.winInsets.bottom + dpToPxS(8) else dpToPxS(8)
    }

    /**
     * Replaces any circle already in mainBox (found by tag), attaches this one and applies the
     * mode at once, then fades and scales it in; the poll and timers start only when that
     * animation ends.
     */
    fun showCircle(mode: FloatingCircleUIMode, uiFlagInfo: UIFlagInfo?, hasSpinner: Boolean) {
        val mainBox = MyApp.mainActivity?.mainBox ?: return
        lobbyManager.removeNewGameView(false)
        val circle = mainBox.findViewWithTag<FloatingCircle>("floatingCircleTag")
        if (circle != null) {
            circle.stopTimerAndAnimation()
            mainBox.removeView(circle)
        }
        this@FloatingCircle.uiFlagInfo = uiFlagInfo
        // The blur is bound to mainBox before this view is added to it.
        blurView.setBlurEffect(mainBox)
        mainBox.addView(this@FloatingCircle)

        if (mode == FloatingCircleUIMode.MiniMode) {
            changeToMiniMode(false)
        }
        else {
            changeToLargeMode(false)
        }

        // Both this view and shadowBox start from zero alpha, and shadowBox also from 0.1 scale,
        // then animate up over 240 ms.
        alpha = 0F
        animate().setDuration(240).setInterpolator(DecelerateInterpolator(2F)).alpha(1F).start()
        shadowBox.alpha = 0F
        shadowBox.scaleX = 0.1F
        shadowBox.scaleY = 0.1F
        shadowBox.animate().setDuration(240).setInterpolator(DecelerateInterpolator(2F)).alpha(1F).scaleX(1F).scaleY(1F).withEndAction {
            onShowCircleDelay()
        }.start()

        // show dialog
        if (uiFlagInfo?.flag == UIFlag.ConfirmDeleteGameDialog) {
            showConfirmDeleteGameDialog()
        }
        else if (uiFlagInfo?.flag == UIFlag.KickPlayerSheetDialog) {
            showKickPlayerDialog()
        }

        // show spinner
        if (hasSpinner) lobbyManager.floatingCircle?.showSpinner()

        // Called last, once the circle is attached and set up.
        focusManager.autoTurnOffIfNeed()
    }

    /**
     * Dismisses any open dialog, stops polling and animations, animates out over 240 ms, and only
     * then detaches from mainBox and calls doneFunc.
     */
    fun removeCircle(doneFunc: () -> Unit = {}) {
        if (uiFlagInfo != null) {
            MyApp.mainActivity?.dismissDialog()
        }
        stopTimerAndAnimation()

        animate().setDuration(240).setInterpolator(DecelerateInterpolator(2F)).alpha(0F).start()
        shadowBox.animate().setDuration(240).setInterpolator(DecelerateInterpolator(2F)).alpha(0F).scaleX(0.1F).scaleY(0.1F).withEndAction {
            removeCircleFromParent(doneFunc)
        }.start()


    }

    /**
     * Runs function after the removeView call, whether or not mainBox was found.
     */
    private fun removeCircleFromParent(function: () -> Unit) {
        (MyApp.mainActivity?.mainBox)?.removeView(this)
        function()
    }

    /**
     * Subtracts the whole seconds spent in the background from the remaining TTL, stopping at
     * zero: 100 − 30.7 gives 70, and 20 − 30.7 gives 0. With no recorded interval nothing changes.
     */
    fun updateTTL() {
        val intervalSecond = AppVars.intervalSinceEnterBackground?.toFloat() ?: return
        zlPrint("intervalSecond: $intervalSecond")

        timeElapseView.currentTTL = max(timeElapseView.currentTTL - intervalSecond.toInt(), 0F)
    }
}
