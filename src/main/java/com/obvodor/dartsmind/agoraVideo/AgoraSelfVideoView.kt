/*
 * Shows the local camera preview in a small floating 140 by 132 dp card with rounded corners,
 * which the user can drag and which snaps to the nearest left or right screen edge on release. The
 * init block builds an inner box holding a placeholder icon, the preview container, an error
 * label, a zoom control, an audio toggle and, where the camera allows it, a camera switch button,
 * then lays them out with one ConstraintSet. Touches go through onDragTouch, which moves the card
 * and calls stickToEdge on release. A button click starts a 1200 ms cooldown, and
 * updateControlButton then re-reads video and audio state.
 */
package com.obvodor.dartsmind.agoraVideo

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.dartsVision.cameraManager
import com.obvodor.dartsmind.dartsVision.dvMind
import com.obvodor.dartsmind.dartsVision.zlVideoCapture
import com.obvodor.dartsmind.dartsVision.ZoomInOutView
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.fadeInView
import com.obvodor.dartsmind.zlSupport.setMainFont

import kotlin.math.min

class AgoraSelfVideoView(context: Context) : ConstraintLayout(context) {
    private val box: ConstraintLayout = ConstraintLayout(context)
    private val dvIcon: ImageView = ImageView(context)
    /**
     * Public so the scene can clear it; bringRenderView only adds a preview while it has no
     * children, so it holds at most one.
     */
    val previewBox: ConstraintLayout = ConstraintLayout(context)
    private val userVideoErrorLabel: TextView = TextView(context)
    private val audioButton: ZLButton = ZLButton(context)
    private val switchCameraButton: ZLButton = ZLButton(context)
    private val zoomInOutView: ZoomInOutView = ZoomInOutView(context, true)

    /**
     * Fixed card size in pixels, reused by stickToEdge and onAttachedToWindow to keep the whole
     * card inside the window bounds and insets.
     */
    private val viewWidth: Int = dpToPxS(140)
    private val viewHeight: Int = dpToPxS(132)

    // touchFlag Logic
    private var touchFlag: String? = null
    private var touchPointBegin: PointF = PointF(0f, 0f)
    /**
     * Offset of the finger from the card's top-left corner, kept so the card does not jump under
     * the finger while moving.
     */
    private var deltaPoint: PointF = PointF(0f, 0f)

    // Button CD Logic
    private var isButtonActive: Boolean = true
    private val buttonCDTime: Long = 1200

    // Init block
    init {
        layoutParams = LayoutParams(viewWidth, viewHeight)
        id = View.generateViewId()

        background = GradientDrawable().apply {
            setColor(ZLColor.blackDeep)
            cornerRadius = dpToPxS(5).toFloat()
        }
        // The outer card clips to the rounded GradientDrawable outline while the inner box does
        // not clip, so children are cut only at the card's rounded corners.
        clipChildren = true
        clipToOutline = true
        elevation = dpToPxS(25).toFloat()
        isClickable = true

        box.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        box.id = View.generateViewId()
        box.clipChildren = false
        box.clipToOutline = false
        addView(box)

        // dvIcon
        box.addView(dvIcon.apply {
            ViewHelpers.setImageFromResources(
                context,
                ViewHelpers.applyImageLayoutParams(this, LayoutParams(dpToPxS(60), dpToPxS(60))),
                R.drawable.darts_vision,
                this
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            imageTintList = ColorStateList.valueOf(withAlpha(ZLColor.grayLight, 0.15f))
            // Starts invisible; renderViewIsAway at the end of init fades it in, and
            // bringRenderView hides it again once a preview is shown.
            alpha = 0f
        })
        
        // previewBox
        previewBox.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        previewBox.id = View.generateViewId()
        box.addView(previewBox)

        // userVideoErrorLabel
        box.addView(userVideoErrorLabel.apply {
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            setTextColor(ZLColor.graySoft)
            setMainFont(18f)
            gravity = Gravity.CENTER
            text = ""
            maxLines = 2
        })

        // zoomInOutView
        box.addView(zoomInOutView.apply {
            id = View.generateViewId()
        })

        // audioButton
        box.addView(audioButton.apply {
            layoutParams = LayoutParams(dpToPxS(22), dpToPxS(22))
            id = View.generateViewId()

            background = StateListDrawable().apply {
                setEnterFadeDuration(100)
                setExitFadeDuration(100)
                // A StateListDrawable uses the first matching state, so the unselected light
                // ripple must come before the wildcard, which then applies only when the button is
                // selected (audio on).
                addState(intArrayOf(-android.R.attr.state_selected), createRippleDrawable(
                    withAlpha(Color.WHITE, 0.7f),
                    ZLColor.grayRipple_soft,
                    dpToPxS(3)
                ))
                addState(StateSet.WILD_CARD, createRippleDrawable(
                    withAlpha(ZLColor.blackDeep, 0.8f),
                    ZLColor.grayRipple_soft,
                    dpToPxS(3)
                ))
            }

            setOnClickListener(::onAudioButtonClick)
        })

        // switchCameraButton
        if (cameraManager.canSwitchCamera()) {
            box.addView(switchCameraButton.apply {
                layoutParams = LayoutParams(dpToPxS(22), dpToPxS(22))
                id = View.generateViewId()

                background = createRippleDrawable(
                    withAlpha(Color.WHITE, 0.7f),
                    ZLColor.grayRipple_soft,
                    dpToPxS(3)
                )
                addIcon(R.drawable.switch_camera, ButtonIconPosition.Center, dpToPxS(21), tintColor = ZLColor.blackSoft)

                setOnClickListener(::onSwitchCameraClick)
                setDisable()
            })
        }

        // finally layout
        ViewHelpers.cloneConstraints(box).apply {
            // Centers the placeholder icon vertically and horizontally in the box.
            connect(
                ViewHelpers.connectImageView(dvIcon, this, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP),
                ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
            )
            connect(
                ViewHelpers.connectImageView(dvIcon, this, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT),
                ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT
            )

            // Error label at 90% width, centered, 4 dp above the bottom; zoom bottom-right, audio
            // button top-right, switch button top-left.
            constrainPercentWidth(userVideoErrorLabel.id, 0.9f)
            connect(userVideoErrorLabel.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(4))
            connect(
                ViewHelpers.connectTextView(userVideoErrorLabel, this, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT),
                ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
            )

            connect(zoomInOutView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(zoomInOutView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

            connect(audioButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(2))
            connect(audioButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(2))

            if (cameraManager.canSwitchCamera()) {
                connect(switchCameraButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(2))
                connect(switchCameraButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(2))
            }

            applyTo(box)
        }

        // Buttons start in the state given by current video and audio, and the card starts at 0.95
        // alpha with the placeholder fading in until a preview arrives.
        updateControlButton()
        renderViewIsAway()
    }


    // methods
    private fun onDragTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Drags the card by setting x and y from raw screen coordinates, and always returns true
        // so the card consumes the whole gesture.
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                if (touchFlag == null) {
                    touchFlag = ShortUID.uidString()
                    touchPointBegin = PointF(motionEvent.rawX, motionEvent.rawY)
                    // For example a card at x 100 touched at rawX 150 gives a delta of 50, so a
                    // later move to rawX 300 puts the card at x 250.
                    deltaPoint = PointF(touchPointBegin.x - x, touchPointBegin.y - y)
                    x = touchPointBegin.x - deltaPoint.x
                    y = touchPointBegin.y - deltaPoint.y
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (touchFlag != null) {
                    x = motionEvent.rawX - deltaPoint.x
                    y = motionEvent.rawY - deltaPoint.y
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (touchFlag != null) {
                    touchFlag = null
                    stickToEdge()
                }
            }
        }
        return true
    }
    @SuppressLint("ClickableViewAccessibility")
    val dragListener: OnTouchListener = OnTouchListener(::onDragTouch)

    private fun stickToEdge() {
        // Vertical target: the current y, raised to at least 42 dp below the top inset and capped
        // at 4 dp above the bottom inset minus the card height; min is applied last, so the bottom
        // limit wins on a short window.
        val topBound: Float = min(
            (y).coerceAtLeast(ZLDevice.winInsets.top + dpToPxS(42).toFloat()),
            (ZLDevice.winBounds.height() - ZLDevice.winInsets.bottom - viewHeight).toFloat() - dpToPxS(4)
        )

        val centerX = x + viewWidth * 0.5f
        val leftBound: Float = ZLDevice.winInsets.left + dpToPxS(4).toFloat()
        val rightBound: Float = (ZLDevice.winBounds.width() - viewWidth).toFloat() - dpToPxS(4) - ZLDevice.winInsets.right
        // The card goes to the left bound if its center is on or left of the screen middle,
        // otherwise to the right bound, each 4 dp inside the side inset.
        val targetX = if (centerX <= ZLDevice.winBounds.width() * 0.5f) leftBound else rightBound

        this.animate()
            .setDuration(280)
            .setInterpolator(DecelerateInterpolator(2.0f))
            .translationX(targetX)
            .translationY(topBound)
            .withEndAction(::onStickEndEmpty)
            .start()

    }
    private fun onStickEndEmpty() {}

    private fun onAudioButtonClick(view: View) {
        if (isButtonActive) {
            stopButtonShortly()
            // Both buttons are disabled at once so neither can fire during the cooldown;
            // stopButtonShortly brings them back through updateControlButton after 1200 ms.
            audioButton.isEnabled = false
            switchCameraButton.isEnabled = false
            agoraManager.toggleAudio()
        }
    }

    private fun onSwitchCameraClick(view: View) {
        if (isButtonActive) {
            stopButtonShortly()
            audioButton.isEnabled = false
            switchCameraButton.isEnabled = false
            // Zoom visibility follows the video state read before the switch; updateControlButton
            // sets it again when the cooldown ends.
            zoomInOutView.visibility = if (!zlVideoCapture.isVideoOn) View.GONE else View.VISIBLE
            zlVideoCapture.switchCam()
        }
    }

    // cd
    private fun stopButtonShortly() {
        isButtonActive = false
        // After the cooldown the flag is reset and buttons are refreshed, so they come back
        // enabled only if video is still on.
        delay(buttonCDTime) {
            isButtonActive = true
            updateControlButton()
        }
    }


    // video
    fun bringRenderView(previewView: PreviewView) {
        // Repeated calls are no-ops once a preview is present; the preview is first removed from
        // any previous parent because an Android view can have only one parent, and the card
        // becomes fully opaque.
        if (previewBox.childCount == 0) {
            alpha = 1f
            dvIcon.alpha = 0f

            (previewView.parent as? ViewGroup)?.removeView(previewView)
            previewBox.addView(previewView)
        }
    }

    // override
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The drag listener is installed on attach and the card starts at the bottom-left, 4 dp
        // inside the left inset and 4 dp above the bottom inset.
        setOnTouchListener(dragListener)

        x = dpToPxS(4).toFloat() + ZLDevice.winInsets.left
        y = (ZLDevice.winBounds.height() - ZLDevice.winInsets.bottom - viewHeight).toFloat() - dpToPxS(4)
    }

    // update view
    fun renderViewIsAway() {
        dvIcon.alpha = 0f
        fadeInView(dvIcon, 300L)

        alpha = 0.95f
    }


    // update button
    fun updateControlButton() {
        // Enabled only when the cooldown is over and local video is on.
        if (isButtonActive && zlVideoCapture.isVideoOn) {
            audioButton.setEnable()
            switchCameraButton.setEnable()
        } else {
            audioButton.setDisable()
            switchCameraButton.setDisable()
        }

        // Hidden whenever dvMind has a connected logic id, independent of the enabled state set
        // above.
        switchCameraButton.visibility = if (dvMind.connectedLogicId != null) View.GONE else View.VISIBLE

        // Shows the on icon and selected background only when audio permission is granted and self
        // audio is on; otherwise unselected with the off icon.
        if (ZLDevice.hasAudioPermission && agoraManager.isSelfAudioOn()) {
            audioButton.isSelected = true
            audioButton.addIcon(R.drawable.audio, ButtonIconPosition.Center, dpToPxS(22), tintColor = ZLColor.greenSoft)
        } else {
            audioButton.isSelected = false
            audioButton.addIcon(R.drawable.audio_off_solid, ButtonIconPosition.Center, dpToPxS(22), tintColor = null)
        }

        zoomInOutView.visibility = if (!zlVideoCapture.isVideoOn) View.GONE else View.VISIBLE
    }
}
