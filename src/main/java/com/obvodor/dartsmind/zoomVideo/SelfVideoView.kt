/*
 * Builds a small floating, draggable tile that previews the local user's camera video, with an
 * audio toggle, a camera-switch button and a zoom control. State read from zoomVideoManager,
 * imManager and the shared isRenderSuccessBefore flag drives it: updateLabelAndRenderVideoIfNeed
 * finds the first unmet condition and either sets a message or calls renderMyVideo, and each path
 * ends in updateControlButton, which sets button enablement, icons and zoom visibility. Dragging
 * moves the tile with the finger, and on release stickToEdge animates it to the nearer side inside
 * the vertical safe area. Each button click starts a cooldown that blocks further clicks and
 * refreshes the controls when it ends.
 */
package com.obvodor.dartsmind.zoomVideo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.appSupport.bottomInset
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.topInset
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont
import videokit.CameraSupportHolder
import videokit.SessionHolder
import videokit.ZoomInOutView

class SelfVideoView(context: Context) : ConstraintLayout(context) {


    /**
     * Fixed tile size in pixels; stickToEdge and onAttachedToWindow also use it to compute edge
     * positions.
     */
    private val viewWidth = dpToPxS(140)
    private val viewHeight = dpToPxS(132)
    private val videoView = ZoomVideoView(context)
    private val staticReminderLabel = TextView(context)
    private val userVideoErrorLabel = TextView(context)
    private val audioButton = ZLButton(context)
    private val switchCameraButton = ZLButton(context)
    private val zoomInOutView = ZoomInOutView(context, true)

    /**
     * Non-null only while a drag is in progress, so a second ACTION_DOWN during a drag does not
     * restart it, and moves or ups without a prior down are ignored.
     */
    private var touchFlag: String? = null
    private var touchPointBegin: PointF = PointF(0f, 0f)
    /**
     * Offset between the finger's raw screen point and the view's x/y at ACTION_DOWN, kept so the
     * tile does not jump to the finger while moving.
     */
    private var deltaPoint: PointF = PointF(0f, 0f)
    /**
     * Cleared by stopButtonShortly for buttonCDTime (1200 ms); while false, clicks are ignored and
     * updateControlButton keeps both buttons disabled.
     */
    private var isButtonActive = true
    private val buttonCDTime = 1200L

    init {
        layoutParams = LayoutParams(viewWidth, viewHeight)
        id = View.generateViewId()
        background = GradientDrawable().also {
            it.setColor(ZLColor.blackDeep)
            it.cornerRadius = dpToPxS(5).toFloat()
        }
        // Clipping to the outline makes the rounded background corners also clip the video and
        // labels.
        clipChildren = true
        clipToOutline = true
        elevation = dpToPxS(25).toFloat()
        isClickable = true

        val container = ConstraintLayout(context).also {
            it.layoutParams = LayoutParams(-1, -1)
            it.id = generateViewId()
            it.clipChildren = false
            it.clipToOutline = false
            addView(it)
        }

        videoView.also {
            it.layoutParams = LayoutParams(-1, -1)
            it.id = generateViewId()
            // SurfaceView ordering call that places this view's surface above other media surfaces
            // in the same window.
            it.setZOrderMediaOverlay(true)
            container.addView(it)
        }

        staticReminderLabel.also {
            it.layoutParams = LayoutParams(0, dpToPxS(22))
            it.id = View.generateViewId()
            it.setTextColor(ZLColor.graySoft)
            it.setMainFont(16f, isLightFont = true)
            it.gravity = Gravity.CENTER
            it.text = context.getString(R.string.yourVideoPreview)
            // Reads this class's own companion flag.
            it.visibility = if (isRenderSuccessBefore) INVISIBLE else VISIBLE
            container.addView(it)
        }

        userVideoErrorLabel.also {
            it.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
            it.id = View.generateViewId()
            it.setTextColor(ZLColor.graySoft)
            it.setMainFont(18f)
            it.gravity = Gravity.CENTER
            it.text = ""
            it.maxLines = 2
            container.addView(it)
        }

        zoomInOutView.also {
            it.id = generateViewId()
            container.addView(it)
        }

        audioButton.also {
            it.layoutParams = LayoutParams(dpToPxS(22), dpToPxS(22))
            it.id = View.generateViewId()
            it.background = StateListDrawable().also {
                it.enterFadeDuration = 100
                it.exitFadeDuration = 100
                // StateListDrawable uses the first matching state, so the unselected white
                // background must come before the wildcard, which covers the selected state with
                // the dark background; isSelected is set in updateControlButton.
                it.addState(
                    intArrayOf(-android.R.attr.state_selected),
                    createRippleDrawable(Color.WHITE.withAlpha(0.7f), ZLColor.grayRipple_soft, dpToPxS(3))
                )
                it.addState(
                    StateSet.WILD_CARD,
                    createRippleDrawable(ZLColor.blackDeep.withAlpha(0.8f), ZLColor.grayRipple_soft, dpToPxS(3))
                )
            }
            it.setOnClickListener { view -> onAudioClick(view) }
            container.addView(it)
        }

        // The camera-switch button is only added when camera support is available, and the
        // constraint block checks the same condition so it only constrains a child that exists.
        if (CameraSupportHolder.instance.isAvailable()) {
            switchCameraButton.also {
                it.layoutParams = LayoutParams(dpToPxS(22), dpToPxS(22))
                it.id = View.generateViewId()
                it.background = createRippleDrawable(Color.WHITE.withAlpha(0.7f), ZLColor.grayRipple_soft, dpToPxS(3))
                it.addIcon(
                    R.drawable.switch_camera,
                    iconPos = ButtonIconPosition.Center,
                    sizePx = dpToPxS(21),
                    color = ZLColor.blackSoft
                )
                it.setOnClickListener { view -> onCameraSwitchClick(view) }
                // Starts disabled; updateControlButton decides when it becomes usable.
                it.setDisable()
                container.addView(it)
            }
        }


        // The constraints are cloned from the container after all children are added, so every id
        // used here belongs to a child of the container.
        ConstraintSet().also { cs ->
            cs.clone(container)
            cs.constrainPercentWidth(staticReminderLabel.id, 0.9f)
            cs.connect(staticReminderLabel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            cs.connect(staticReminderLabel.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            cs.connect(staticReminderLabel.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            cs.connect(staticReminderLabel.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

            cs.constrainPercentWidth(userVideoErrorLabel.id, 0.9f)
            cs.connect(userVideoErrorLabel.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(4))
            cs.connect(userVideoErrorLabel.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            cs.connect(userVideoErrorLabel.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

            cs.connect(zoomInOutView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            cs.connect(zoomInOutView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

            cs.connect(audioButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(2))
            cs.connect(audioButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(2))
            if (CameraSupportHolder.instance.isAvailable()) {
                cs.connect(switchCameraButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(2))
                cs.connect(switchCameraButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(2))
            }
            cs.applyTo(container)
        }

        // Sets the initial button states and icons from the current manager state.
        updateControlButton()
    }

    /**
     * Installed in onAttachedToWindow rather than here.
     */
    @SuppressLint("ClickableViewAccessibility")
    val dragListener = View.OnTouchListener { view, event -> onDragTouch(view, event) }
    private fun onDragTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (touchFlag != null) return true
                touchFlag = ShortUID.uidString()

                touchPointBegin = PointF(event.rawX, event.rawY)
                deltaPoint = PointF(touchPointBegin.x - x, touchPointBegin.y - y)
                x = touchPointBegin.x - deltaPoint.x
                y = touchPointBegin.y - deltaPoint.y
            }

            MotionEvent.ACTION_MOVE -> {
                if (touchFlag == null) return true
                // Example: view at x=100 and finger down at rawX=150 give delta 50; moving to
                // rawX=300 puts x at 250, keeping the finger at the same spot on the tile.
                x = event.rawX - deltaPoint.x
                y = event.rawY - deltaPoint.y
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (touchFlag == null) return true
                touchFlag = null
                stickToEdge()
            }
        }
        // Returns true for every event so the view keeps receiving the whole gesture.
        return true
    }
    private fun onEdgeStickEnd() {
    }

    /**
     * Both buttons are disabled right away and re-enabled only by updateControlButton after the
     * cooldown, if the state allows.
     */
    private fun onCameraSwitchClick(view: View) {
        if (!isButtonActive) return
        stopButtonShortly()
        audioButton.isEnabled = false
        switchCameraButton.isEnabled = false

        zoomVideoManager.tryToSwitchCamera()
        // The zoom control is hidden while the front camera is in use, matching the rule in
        // updateControlButton.
        zoomInOutView.visibility = if (zoomVideoManager.isUsingFrontCam) GONE else VISIBLE
    }
    private fun onAudioClick(view: View) {
        if (!isButtonActive) return
        stopButtonShortly()
        audioButton.isEnabled = false
        switchCameraButton.isEnabled = false
        zoomVideoManager.startAudio(zoomVideoManager.isSelfAudioUnmute)
    }

    // Keeps the view inside the vertical safe area and snaps it to the nearer horizontal edge.
    private fun stickToEdge() {
        // Clamps y between topInset plus 44 dp and the bottom limit used in onAttachedToWindow;
        // for example, with topInset 80 px and 3 px/dp, any y above 212 px becomes 212.
        val y = this.y.coerceAtLeast(topInset.toFloat() + dpToPxS(44))
            .coerceAtMost((ZLDevice.verticalSide - bottomInset - viewHeight).toFloat() - dpToPxS(2))
        // Compares the tile's centre with the screen's centre. Example: screen 1080 px and tile
        // 420 px: x=400 gives centre 610 > 540, so the target is the right edge, 1080-420-6 = 654.
        val x = if (this.x + viewWidth * 0.5f <= ZLDevice.horizontalSide * 0.5f) {
            dpToPxS(2).toFloat()
        } else {
            (ZLDevice.horizontalSide - viewWidth).toFloat() - dpToPxS(2)
        }

        // The animation sets translation while dragging sets x/y; the targets equal the computed
        // positions only while the view's left and top are 0.
        animate().setDuration(280)
            .setInterpolator(DecelerateInterpolator(2f))
            .translationX(x)
            .translationY(y)
            .withEndAction { onEdgeStickEnd() }
            .start()
    }
    private fun stopButtonShortly() {
        isButtonActive = false
        // Re-enabling runs inside the block passed to delay and then refreshes the controls, since
        // they were forced disabled during the cooldown.
        delay(buttonCDTime) {
            isButtonActive = true
            updateControlButton()
        }
    }


    private fun renderMyVideo() {
        // Only INVISIBLE skips rendering; a GONE or VISIBLE view still renders.
        if (this.visibility == INVISIBLE) {
            return
        }
        zoomVideoManager.currentSession?.mySelf?.let {
            videoView.tryToRenderVideo(
                it,
                {
                    videoView.visibility = VISIBLE
                    updateVideoErrorLabel(ZLVideoError.NoError)
                },
                {
                    videoView.visibility = INVISIBLE
                    updateVideoErrorLabel(ZLVideoError.RenderFailed)
                }
            )
            // The reminder label is hidden and the shared flag set as soon as rendering is
            // requested, before either callback reports success or failure.
            if (staticReminderLabel.visibility == VISIBLE) {
                staticReminderLabel.visibility = INVISIBLE
            }
            // Being a companion field, this also makes later instances start with the reminder
            // hidden.
            isRenderSuccessBefore = true
            updateControlButton()
        } ?: run {
            videoView.visibility = INVISIBLE
            updateVideoErrorLabel(ZLVideoError.NotInSession)
        }
        updateControlButton()
    }

    fun stopRenderVideo() {
        videoView.stopRenderVideo()
        updateControlButton()
    }

    /**
     * Buttons are enabled only when all five conditions hold.
     */
    fun updateControlButton() {
        if (
            !isButtonActive
            || !isRenderSuccessBefore
            || !imManager.canTreatSelfAsOnline
            || !zoomVideoManager.isSelfVideoPrepared
            || !zoomVideoManager.isSelfVideoOn
        ) {
            audioButton.setDisable()
            switchCameraButton.setDisable()
        } else {
            audioButton.setEnable()
            switchCameraButton.setEnable()
        }
        // The camera switch is hidden whenever SessionHolder has a session, whatever its enabled
        // state.
        switchCameraButton.visibility = if (SessionHolder.instance.session != null) View.GONE else View.VISIBLE
        // Shows the muted icon unless a render has succeeded, audio permission is granted and self
        // audio is unmuted; isSelected also switches the background drawable.
        if (!isRenderSuccessBefore || !ZLDevice.hasAudioPermission || !zoomVideoManager.isSelfAudioUnmute) {
            audioButton.isSelected = false
            audioButton.addIcon(
                R.drawable.audio_off_solid,
                iconPos = ButtonIconPosition.Center,
                sizePx = dpToPxS(22),
                color = null
            )
        } else {
            audioButton.isSelected = true
            audioButton.addIcon(
                R.drawable.audio,
                iconPos = ButtonIconPosition.Center,
                sizePx = dpToPxS(22),
                color = ZLColor.greenSoft
            )
        }
        // The zoom control needs prepared, active back-camera video that has rendered at least
        // once.
        if(zoomVideoManager.isSelfVideoPrepared && zoomVideoManager.isSelfVideoOn && !zoomVideoManager.isUsingFrontCam && isRenderSuccessBefore){
            zoomInOutView.visibility = View.VISIBLE
        }else{
            zoomInOutView.visibility = View.GONE
        }
    }

    /**
     * Conditions are checked in order and the first unmet one is handled; a message is set only
     * after a render has once succeeded, so before that the static reminder stays in place.
     */
    fun updateLabelAndRenderVideoIfNeed() {
        when {
            !zoomVideoManager.isSelfInSession -> {
                if (isRenderSuccessBefore) {
                    updateVideoErrorLabel(ZLVideoError.NotInSession)
                }
                updateControlButton()
            }

            !zoomVideoManager.isSelfVideoPrepared -> {
                if (isRenderSuccessBefore) {
                    updateVideoErrorLabel(ZLVideoError.VideoNotPrepared)
                }
                updateControlButton()
            }

            !zoomVideoManager.isSelfVideoOn -> {
                if (isRenderSuccessBefore) {
                    updateVideoErrorLabel(ZLVideoError.VideoOff)
                }
                updateControlButton()
            }

            else -> {
                renderMyVideo()
            }
        }
    }

    /**
     * Each attach reinstalls the drag listener and moves the tile to the bottom-left corner, the
     * same bottom limit stickToEdge clamps to.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setOnTouchListener(dragListener)
        x = dpToPxS(2).toFloat()
        y = (ZLDevice.verticalSide - bottomInset - viewHeight).toFloat() - dpToPxS(2)
    }

    /**
     * NotInSession, VideoNotPrepared and NoError fall to the else branch and clear the text.
     */
    private fun updateVideoErrorLabel(status: ZLVideoError) {
        this.videoView.setBackgroundColor(Color.TRANSPARENT)
        when (status) {
            ZLVideoError.RenderFailed -> userVideoErrorLabel.text = context.getString(R.string.cannotPreviewYourVideo)
            ZLVideoError.VideoOff -> userVideoErrorLabel.text = context.getString(R.string.yourCameraIsOff)
            else -> userVideoErrorLabel.text = ""
        }
    }



    companion object {
        /**
         * Shared by every instance for the life of the process; once true it is never set back to
         * false by the code shown.
         */
        var isRenderSuccessBefore = false
    }
}
