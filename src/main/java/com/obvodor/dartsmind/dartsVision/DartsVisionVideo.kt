/*
 * A camera view that shows the live preview with board-detection overlays, a sliding alert bar, a
 * setup reminder, a zoom control and a note button. Camera frames enter through
 * processVideoBuffer, where a skip counter may drop some and wide frames are center-cropped before
 * going to the delegate's detector. The detector calls processDetection, which hops to the UI
 * thread, runs dvMind.autoScoring, picks one setup reminder flag and hands scaled outline points
 * to the outline view. The sized previewRatioView matches the last frame's aspect ratio, and the
 * outline and box overlays are pinned to it so detector coordinates line up with the picture. The
 * alert bar's label text doubles as the record of which reminder is showing, and isDetectOn is
 * read on the frame path while pauseDetect and resumeDetect write it.
 */
package com.obvodor.dartsmind.dartsVision

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.findFragment
import androidx.navigation.fragment.findNavController
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLFragment
import com.obvodor.dartsmind.zlSupport.convertPoint
import com.obvodor.dartsmind.zlSupport.fadeInView
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min

class DartsVisionVideo(context: Context): ConstraintLayout(context), DetectorDelegate {
    /**
     * Held weakly and supplies the detector and the other video view; while it is null, frames are
     * still counted and cropped but nothing is detected.
     */
    var delegate: WeakReference<DartsVisionVideoDelegate>? = null
    private var videoBoxW = 0f
    private var videoBoxH = 0f
    private var isViewActive = true
    private val viewCDTime: Long = 300
    /**
     * Debounce gate shared by the note button and the setup tip button: the gate closes before the
     * action runs, so any second tap on either within viewCDTime (300 ms) is dropped.
     */
    private fun doIfViewActive(lambda: () -> Unit) {
        if (isViewActive) {
            stopViewShortly()
            lambda()
        }
    }
    private fun stopViewShortly() {
        isViewActive = false
        delay(viewCDTime) {
            isViewActive = true
        }
    }
    /**
     * Volatile because processVideoBuffer may run off the UI thread while pause and resume flip
     * this flag.
     */
    @Volatile
    var isDetectOn: Boolean = true
    /**
     * videoBox holds every child; previewBox clips the attached PreviewView; previewRatioView
     * draws nothing and only sets the frame-shaped area the overlays follow.
     */
    private val videoBox = ConstraintLayout(context)
    private val previewBox = ConstraintLayout(context)
    private val previewRatioView = ConstraintLayout(context)
    /**
     * Skips work when ratio and measured size are unchanged unless forced. Otherwise it fits by
     * width when the ratio is below 1 and by height otherwise, then centers the box on videoBox,
     * so the other side may overflow. Example: ratio 0.75 in a 1080 px wide box gives 1080×1440;
     * ratio 1.25 at 810 px high gives 1012×810.
     */
    private fun updatePreviewRatio(bufferRatio: Float, forceUpdate: Boolean) {
        // At init the view is not measured yet, so the box starts at 0×0; the first frame after
        // layout sees a size change and redraws it even if the ratio is the same.
        val videoBoxH1 = measuredHeight.toFloat()
        val videoBoxW2 = measuredWidth.toFloat()
        if (videoRatio == bufferRatio && videoBoxW == videoBoxW2 && videoBoxH == videoBoxH1 && !forceUpdate) {
            return
        }
        videoRatio = bufferRatio
        videoBoxW = videoBoxW2
        videoBoxH = videoBoxH1
        val keepConstraintSet = ConstraintSet()
        keepConstraintSet.clone(videoBox)
        keepConstraintSet.clear(previewRatioView.id, ConstraintSet.TOP)
        keepConstraintSet.clear(previewRatioView.id, ConstraintSet.BOTTOM)
        keepConstraintSet.clear(previewRatioView.id, ConstraintSet.LEFT)
        keepConstraintSet.clear(previewRatioView.id, ConstraintSet.RIGHT)
        keepConstraintSet.applyTo(videoBox)
        if (videoRatio < 1f) {
            // A fresh LayoutParams carries no constraints, which is why all four edges are
            // attached again below.
            previewRatioView.layoutParams = ConstraintLayout.LayoutParams(
                videoBoxW.toInt(),
                (1f / videoRatio * videoBoxW).toInt()
            )
        } else {
            previewRatioView.layoutParams = ConstraintLayout.LayoutParams(
                (videoBoxH * videoRatio).toInt(),
                videoBoxH.toInt()
            )
        }
        val fixConstraintSet = ConstraintSet()
        fixConstraintSet.clone(videoBox)
        fixConstraintSet.connect(
            previewRatioView.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        fixConstraintSet.connect(
            previewRatioView.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )
        fixConstraintSet.connect(
            previewRatioView.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        fixConstraintSet.connect(
            previewRatioView.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )
        fixConstraintSet.applyTo(videoBox)
    }
    /**
     * Width divided by height of the last frame handled; 0.75 means three units wide for four
     * tall.
     */
    private var videoRatio: Float = 0.75f
    private val boardOutlineView = BoardOutlineView(context)
    private val bbView = BBoxView(context)
    private val setupReminder = VideoAdjustReminder(context)
    private val actionReminderBar = ActionReminderBar(context)
    private val zoomInOutView = ZoomInOutView(context, false)
    private val noteButton = ZLButton(context)
    private val selectBackCamButton = ZLButton(context)
    /**
     * Ids must be set and every child added before the constraint set is cloned, and
     * updatePreviewRatio runs last because it clones the finished set.
     */
    init {
        setBackgroundColor(ZLColor.blackDeep)
        videoBox.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        videoBox.id = View.generateViewId()
        videoBox.clipChildren = false
        videoBox.clipToOutline = false
        addView(videoBox)
        previewBox.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        previewBox.id = View.generateViewId()
        previewBox.clipChildren = true
        previewBox.clipToOutline = true
        videoBox.addView(previewBox)
        previewRatioView.id = View.generateViewId()
        videoBox.addView(previewRatioView)
        // A 0×0 size with all four edges tied to previewRatioView makes the outline take exactly
        // that box's size, which autoScoring relies on when scaling points.
        boardOutlineView.layoutParams = LayoutParams(0,0)
        boardOutlineView.id = View.generateViewId()
        videoBox.addView(boardOutlineView)

        bbView.layoutParams = LayoutParams(0,0)
        bbView.id = View.generateViewId()
        videoBox.addView(bbView)
        actionReminderBar.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,dpToPxS(56))
        actionReminderBar.id = View.generateViewId()
        videoBox.addView(actionReminderBar)
        setupReminder.layoutParams = LayoutParams(0,dpToPxS(84))
        setupReminder.id = View.generateViewId()
        // When the board sits well, the outline blinks as feedback.
        setupReminder.onPerfectPosition = {
            WeakReference(this).get()?.apply {
                boardOutlineView.blinkOutline()
            }
        }
        // Clears the reminder only if the "remove darts" text is the one showing, because
        // removeActionReminder compares texts.
        setupReminder.onLostDartBoard = {
            WeakReference(this).get()?.apply {
                dvMind.lostDartBoard()
                removeActionReminder(context.getString(R.string.removeDartsReminder))
            }
        }
        setupReminder.setupTipButton.setOnClickListener {
            doIfViewActive {
                noteTapped()
            }
        }
        videoBox.addView(setupReminder)
        zoomInOutView.id = View.generateViewId()
        videoBox.addView(zoomInOutView)
        noteButton.layoutParams = LayoutParams(dpToPxS(40), dpToPxS(50))
        noteButton.id = View.generateViewId()
        noteButton.addPaddingBox(dpToPxS(10),dpToPxS(10),0,dpToPxS(10),0f,withAlpha(ZLColor.blackDeep, 0.5f),ZLColor.grayRipple_deep)
        noteButton.addIcon(R.drawable.note,ButtonIconPosition.Left,dpToPxS(28),dpToPxS(11))
        noteButton.setOnClickListener {
            doIfViewActive {
                noteTapped()
            }
        }
        // paddingBox exists only after addPaddingBox above, so this must stay after that call.
        noteButton.paddingBox!!.apply {
            // Pressed state darkens to 0.8 alpha and every other state uses 0.5; mutate keeps each
            // tint off the other shared copy of the drawable.
            background = StateListDrawable().apply {
                setEnterFadeDuration(120)
                setExitFadeDuration(120)
                addState(
                    intArrayOf(android.R.attr.state_pressed),
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_smooth_round_rect, context.theme)!!.mutate().apply {
                        setTint(withAlpha(ZLColor.blackDeep, 0.8f))
                    }
                )
                addState(
                    StateSet.WILD_CARD,
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_smooth_round_rect, context.theme)!!.mutate().apply {
                        setTint(withAlpha(ZLColor.blackDeep, 0.5f))
                    }
                )
            }
        }
        videoBox.addView(noteButton)

        // Keeps the zoom control drawn above the note button, which was added later.
        videoBox.bringChildToFront(zoomInOutView)

        val constraintSet = ConstraintSet()
        constraintSet.clone(videoBox)
        constraintSet.connect(boardOutlineView.id, ConstraintSet.TOP, previewRatioView.id, ConstraintSet.TOP)
        constraintSet.connect(boardOutlineView.id, ConstraintSet.BOTTOM, previewRatioView.id, ConstraintSet.BOTTOM)
        constraintSet.connect(boardOutlineView.id, ConstraintSet.LEFT, previewRatioView.id, ConstraintSet.LEFT)
        constraintSet.connect(boardOutlineView.id, ConstraintSet.RIGHT, previewRatioView.id, ConstraintSet.RIGHT)
        constraintSet.connect(bbView.id, ConstraintSet.TOP, previewRatioView.id, ConstraintSet.TOP)
        constraintSet.connect(bbView.id, ConstraintSet.BOTTOM, previewRatioView.id, ConstraintSet.BOTTOM)
        constraintSet.connect(bbView.id, ConstraintSet.LEFT, previewRatioView.id, ConstraintSet.LEFT)
        constraintSet.connect(bbView.id, ConstraintSet.RIGHT, previewRatioView.id, ConstraintSet.RIGHT)
        constraintSet.connect(actionReminderBar.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(actionReminderBar.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        // The bar's bottom is tied to the parent's top, so it starts hidden just above the visible
        // area; showActionReminder slides it down.
        constraintSet.connect(actionReminderBar.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 1)
        constraintSet.connect(setupReminder.id, ConstraintSet.TOP, actionReminderBar.id, ConstraintSet.BOTTOM, dpToPxS(10))
        constraintSet.connect(setupReminder.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(10))
        constraintSet.connect(setupReminder.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(10))
        constraintSet.connect(zoomInOutView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        constraintSet.connect(zoomInOutView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        // Sits 50 dp in from the right edge along the bottom, where the zoom control is also
        // anchored to the right and bottom.
        constraintSet.connect(noteButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(50))
        constraintSet.connect(noteButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.applyTo(videoBox)
        updatePreviewRatio(videoRatio, true)
    }
    /**
     * Ignored while the zoom control is being adjusted; the fragment's own page gate stops a
     * double navigation.
     */
    private fun noteTapped() {
        if (!zoomInOutView.isAdjusting) {
            this.findFragment<ZLFragment>().apply {
                if (isPageActive) {
                    stopPageShortly()
                    findNavController().navigate(R.id.dvSetupTip_destination)
                }
            }

        }
    }
    /**
     * Blinking restarts only when a reminder is showing, that is when the label text is not empty.
     */
    private fun resumeAnimation() {
        if (actionReminderBar.label.text.length > 0) {
            actionReminderBar.label.startBlink(ZLColor.blackDeep, withAlpha(ZLColor.blackDeep, 0.25f))
        }
    }
    /**
     * On ArrangeInterface the video hides, fades back in after 800 ms, and then switches to the
     * back camera if the front one is in use.
     */
    fun update(signal: LogicSignal) {
        if (signal == LogicSignal.ArrangeInterface) {
            resumeAnimation()
            videoBox.alpha = 0f
            delay(800) {
                videoBox.fadeInView {
                    if (zlVideoCapture.isUsingFrontCam) {
                        zlVideoCapture.switchCam()
                    }
                }
            }
        }
    }
    /**
     * Compares texts case-insensitively, so the same reminder again plays no sound and does not
     * restart the blink. Any other text replaces the current one and slides the bar down over 300
     * ms by tying its top to the parent's top.
     */
    fun showActionReminder(text: String) {
        if (text.lowercase() == actionReminderBar.label.text.toString().lowercase()) {
            return
        }
        playSound("action_alert", true)
        actionReminderBar.label.clearAnimation()
        actionReminderBar.label.text = text
        actionReminderBar.label.startBlink(ZLColor.blackDeep, withAlpha(ZLColor.blackDeep, 0.25f))
        val keepConstraintSet = ConstraintSet()
        keepConstraintSet.clone(videoBox)
        keepConstraintSet.clear(actionReminderBar.id, ConstraintSet.TOP)
        keepConstraintSet.clear(actionReminderBar.id, ConstraintSet.BOTTOM)
        keepConstraintSet.connect(
            actionReminderBar.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP,
            -1
        )
        val transition: TransitionSet = AutoTransition()
        transition.duration = 300
        transition.interpolator = DecelerateInterpolator(2f)
        TransitionManager.beginDelayedTransition(videoBox, transition)
        keepConstraintSet.applyTo(videoBox)
    }
    /**
     * Only the reminder currently shown can be removed: a different text leaves the bar as it is.
     * On a match the label is emptied, which resumeAnimation reads as no reminder, and the bar
     * slides back above the top edge.
     */
    fun removeActionReminder(text: String) {
        if (text.lowercase() == actionReminderBar.label.text.toString().lowercase()) {
            actionReminderBar.label.stopBlink()
            actionReminderBar.label.text = ""
            val keepConstraintSet = ConstraintSet()
            keepConstraintSet.clone(videoBox)
            keepConstraintSet.clear(actionReminderBar.id, ConstraintSet.TOP)
            keepConstraintSet.clear(actionReminderBar.id, ConstraintSet.BOTTOM)
            keepConstraintSet.connect(
                actionReminderBar.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                1
            )
            val transition: TransitionSet = AutoTransition()
            transition.duration = 300
            transition.interpolator = DecelerateInterpolator(2f)
            TransitionManager.beginDelayedTransition(videoBox, transition)
            keepConstraintSet.applyTo(videoBox)
        }
    }
    fun stopAnimation() {
        actionReminderBar.label.stopBlink()
    }
    /**
     * Acts only when previewBox is empty. A View can have one parent only, so the preview is taken
     * from its old parent, after telling the other video view it is leaving, before it is added
     * here.
     */
    fun bringRenderView(previewView: PreviewView) {
        if (previewBox.childCount == 0) {
            zlPrint("fadeInView renderView")
            delegate?.get()?.selfVideoView?.renderViewIsAway()
            (previewView.parent as? ViewGroup)?.removeView(previewView)
            previewBox.addView(previewView)
            if (zlVideoCapture.isUsingFrontCam) {
                zlVideoCapture.switchCam()
            }
        }
    }
    private var isDevMode = false
    private var frameFlag = 0
    /**
     * With everyXFlag at 3, two calls return early and the third resets the counter and goes on,
     * so one frame in three is handled; values of 1 or less handle every frame. The counter
     * advances even while detection is paused.
     */
    fun processVideoBuffer(bitmap: Bitmap) {
        val everyXFlag = this.everyXFlag
        if (everyXFlag > 1) {
            frameFlag++
            if (frameFlag < everyXFlag) {
                return
            }
            frameFlag = 0
        }
        if (isDetectOn) {
            val videoBufferW: Int
            val videoBufferH: Int
            // Sorts the sides into long and short whatever the orientation, so one test below
            // serves portrait and landscape.
            if (bitmap.width > bitmap.height) {
                videoBufferW = bitmap.width
                videoBufferH = bitmap.height
            } else {
                videoBufferW = bitmap.height
                videoBufferH = bitmap.width
            }
            // Wide frames are cropped to 1024 pixels along the long side before detection
            if (videoBufferW > 1024 && videoBufferH <= 824 && videoBufferW.toFloat() / videoBufferH > 1.3) {
                // Example: 1280×720 passes the test (1280 > 1024, 720 ≤ 824, ratio 1.78) and is
                // cut at x = 128 to 1024×720; 720×1280 is cut at y = 128 to 720×1024. 1920×1080
                // fails the 824 limit and goes through whole.
                val (cropX,cropY,cropW,cropH) = if (bitmap.width > bitmap.height) {
                    listOf(
                        (bitmap.width - 1024) / 2,
                        0,
                        1024,
                        bitmap.height
                    )
                } else {
                    listOf(
                        0,
                        (bitmap.height - 1024) / 2,
                        bitmap.width,
                        1024
                    )
                }
                // The crop is recycled right after detectVideoBuffer returns, so it is valid only
                // during that call; the caller's bitmap is never recycled here.
                val cropBuffer = Bitmap.createBitmap(bitmap, cropX, cropY, cropW, cropH)
                // Layout changes must run on the UI thread; the cropped ratio is used so the
                // overlays match what the detector sees.
                MyApp.mainActivity?.runOnUiThread {
                    updatePreviewRatio(cropBuffer.width.toFloat() / cropBuffer.height, false)
                }
                delegate?.get()?.detector?.detectVideoBuffer(cropBuffer)
                cropBuffer.recycle()
            } else {
                MyApp.mainActivity?.runOnUiThread {
                    updatePreviewRatio(bitmap.width.toFloat() / bitmap.height, false)
                }
                delegate?.get()?.detector?.detectVideoBuffer(bitmap)
            }
        }
    }
    /**
     * Pause and resume are idempotent and log only when the state actually changes.
     */
    fun pauseDetect() {
        if (isDetectOn) {
            isDetectOn = false
            zlPrint("pauseDetect")
        }
    }
    fun resumeDetect() {
        if (!isDetectOn) {
            isDetectOn = true
            zlPrint("resumeDetect")
        }
    }
    /**
     * dvMind.everyXFrame is the floor; setEveryXFlag never goes below it.
     */
    private var everyXFlag = dvMind.everyXFrame
    private var everyXFlagGen = 0
    /**
     * A raised rate set without keep falls back to the floor after 2200 ms. Each call bumps the
     * generation, so only the latest call's timer can reset it. Example: (5, false) then (8,
     * false) one second later leaves 8 until the second timer fires; any call with keep=true
     * cancels a pending reset.
     */
    fun setEveryXFlag(to: Int, keep: Boolean) {
        everyXFlag = max(dvMind.everyXFrame, to)
        val gen = ++everyXFlagGen
        if (!keep && everyXFlag != dvMind.everyXFrame) {
            delay(2200) {
                if (gen == everyXFlagGen) {
                    everyXFlag = dvMind.everyXFrame
                }
            }
        }
    }
    /**
     * Kept between calls, so a result with no board redraws the last outline.
     */
    private var scaledPoints: List<PointF> = ArrayList()
    private fun autoScoring(bboxes: List<BBox>, imgW: Int, imgH: Int) {
        val (list, points) = dvMind.autoScoring(bboxes, imgW, imgH)
        val (board, dart, nHexX, pDist, linear) = list
        if (board == 1) {
            if (points != null) {
                // Image pixels per view pixel. The outline view has the frame's aspect ratio, so
                // one factor serves both axes. Example: imgW 1024 over a 512 px view gives 2, and
                // (600, 400) maps to (300, 200).
                val ratio = imgW.toFloat() / boardOutlineView.measuredWidth

                val scaledPoints = points.map { point ->
                    val scaledX = point.x / ratio
                    val scaledY = point.y / ratio
                    PointF(scaledX, scaledY)
                }.toMutableList()
                this.scaledPoints = scaledPoints

                // The last four points are the corners of the outline's bounding box: top-left and
                // bottom-right are its opposite corners.
                val outline1 = scaledPoints[scaledPoints.size - 4]
                val outline2 = scaledPoints[scaledPoints.size - 2]
                val outlineW = outline2.x - outline1.x
                val outlineH = outline2.y - outline1.y

                // Maps videoBox's visible corners into previewRatioView space, since the sized box
                // may overflow the screen.
                val previewBoxFrameInImg = Point(videoBox.x.toInt(), videoBox.y.toInt()).convertPoint(videoBox, previewRatioView)
                val previewBoxFrameInImg2 = Point(videoBox.x.toInt() + videoBox.measuredWidth, videoBox.y.toInt() + videoBox.measuredHeight).convertPoint(videoBox, previewRatioView)

                // Part of the board outline that lies inside the visible video area
                val areaP1 = Point(max(outline1.x.toInt(), previewBoxFrameInImg.x), max(outline1.y.toInt(), previewBoxFrameInImg.y))
                val areaP2 = Point(min(outline2.x.toInt(), previewBoxFrameInImg2.x), min(outline2.y.toInt(), previewBoxFrameInImg2.y))
                val areaW = (areaP2.x - areaP1.x).toFloat()
                val areaH = (areaP2.y - areaP1.y).toFloat()
                val area = areaW * areaH
                // Floored at 1 so an unmeasured view does not divide by zero.
                val totalArea = max(videoBox.measuredWidth * videoBox.measuredHeight, 1).toFloat()

                // The first matching test wins. Example: a 400×400 outline with only 280×400 on
                // screen gives 0.7 ≤ 0.75, so the user is asked to make all parts visible.
                if (nHexX <= 6 && dart == 0 || area / (outlineW * outlineH) <= 0.75f) {
                    setupReminder.addFlag(DVReminderFlag.MakeAllPartsVisible)
                } else if (pDist >= 6 && linear == 1) {
                    setupReminder.addFlag(DVReminderFlag.CamViewTilted)
                } else if (!(area / totalArea > 0.5) && !(areaH / videoBox.measuredHeight > 0.74)) {
                    setupReminder.addFlag(DVReminderFlag.MoveCamCloser)
                } else if (0.984 <= outlineH / outlineW && outlineH / outlineW <= 1.016) {
                    setupReminder.addFlag(DVReminderFlag.TooStraight)
                } else {
                    setupReminder.addFlag(DVReminderFlag.PerfectBoard)
                }
            }
        } else if (pDist >= 6 && linear == 1) {
            setupReminder.addFlag(DVReminderFlag.CamViewTilted)
        } else if (nHexX <= 2){
            setupReminder.addFlag(DVReminderFlag.NoDartboard)
        }
        // While the outline is hidden only scaledPoints is refreshed, not the drawn outline.
        if (boardOutlineView.alpha == 0f) {
            return
        }
        // The four bounding-box corners are dropped and the rest are drawn as the outline.
        boardOutlineView.outlinePoints = scaledPoints.dropLast(4)
    }

    override fun setupSuccess(tag: String) {

    }

    override fun setupFailed(tag: String) {

    }

    /**
     * Only error code 0 raises the serious-error toast; other codes do nothing here.
     */
    override fun cannotDetect(tag: String, errorCode: Int) {
        if (errorCode == 0) {
            AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.dvSeriousError)
        }
    }

    override fun processDetection(
        tag: String,
        bBoxes: List<BBox>,
        bufferW: Int,
        bufferH: Int,
        inferenceTime: Long?
    ) {
        // autoScoring reads measured sizes and changes views, so it is posted to the UI thread.
        MyApp.mainActivity?.runOnUiThread {
            autoScoring(bBoxes, bufferW, bufferH)
        }
    }
}
