/*
 * Builds a full-screen overlay for correcting the score of one dart: a blurred backdrop, a title
 * label, and a bottom box with a preview strip above a grid of zone buttons. Each zone button tap
 * goes through numberTapped, which doIfPageActive throttles; numberTapped replaces modifiedShoot
 * with a new Shoot and redraws the preview through updateDartView. When tacticDT is non-empty, a
 * two-item segmented control can take the preview's place and rewrite modifiedShoot.zoneCode in
 * place. When needInitAnimation is set, onAttachedToWindow slides the box in from below.
 * dismissPage slides it back out, reports the result through dvMind as the transition starts, and
 * calls onDismiss when it ends.
 */
package com.obvodor.dartsmind.dartsVision

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.addBottomLine
import com.obvodor.dartsmind.appSupport.addTopLine
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.preventTouchPenetrate
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.gameLogic.isShootEqual
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.virtualBoard.ZoneAppearance
import com.obvodor.dartsmind.virtualBoard.ZoneButton
import com.obvodor.dartsmind.zlSupport.BetterBounceInterpolator
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLNestTextView
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import com.obvodor.dartsmind.zlSupport.fadeInView
import com.obvodor.dartsmind.zlSupport.fadeOutView
import com.obvodor.dartsmind.zlSupport.setBlurEffect
import com.obvodor.dartsmind.zlSupport.setMainFont
import com.obvodor.dartsmind.zlSupport.setNumFont
import eightbitlab.com.blurview.BlurView

/**
 * initialShoot is the shoot being edited; it is kept unchanged so the result and the title can be
 * compared against it. modifiedShoot starts as the caller's value and is replaced on every zone
 * tap. rFlag, pFlag, sIndex and token are not read here; they are passed unchanged to
 * didModifyShoot and extractInfo. An empty tacticDT hides the segmented control for good. A
 * non-empty tacticDT, together with validCricketZones, picks which of the preview layouts
 * updateDartView shows.
 */
@SuppressLint("ViewConstructor", "SetTextI18n")
class EditDartResultPage (
    context: Context,
    private val initialShoot: Shoot,
    private var modifiedShoot: Shoot,
    private val rFlag: Int,
    private val pFlag: Int,
    private val sIndex: Int,
    private val token: String,
    private val isFromFinalConfirm: Boolean,
    private val tacticDT: List<Int>,
    private val validCricketZones: List<Int>,
    private val needInitAnimation: Boolean
): ConstraintLayout(context) {

    /**
     * Invoked from the end of dismissPage's exit transition, after the delegate has already been
     * told the result; the default does nothing.
     */
    var onDismiss: () -> Unit = {}

    // status vars
    private var blurEffectDidSet = false
    /**
     * Throttle flag read by doIfPageActive; stopPageShortly clears it and the delay callback sets
     * it back.
     */
    private var isPageActive = true
    /**
     * Guards dismissPage so a second tap on the backdrop cannot start another exit transition or
     * report the result twice.
     */
    private var isDismissing = false
    /**
     * Cool-down passed to delay after each handled tap; while it runs, further zone taps are
     * dropped.
     */
    private var pageCDTime = 120L

    // view objs
    private val bg = BlurView(context)
    /**
     * Title above mainBox; it is constrained to the box's top edge, so it moves with the box
     * during the slide transitions.
     */
    private val tipLabel = TextView(context)
    private val mainBox = TileView(context, R.drawable.tile_line_slash)
    /**
     * Preview holder in the middle of the top strip; it shows either the dart image or the shoot
     * text, and it shares its centre with dartSeg.
     */
    private val dartView = ConstraintLayout(context)
    private val dartImg = ImageView(context)
    /**
     * Small secondary text drawn at a fixed offset inside dartView. It is filled only when the
     * preview shows a bare "D" or "T", and then it carries the full result text.
     */
    private var dartSubLabel = TextView(context)
    /**
     * The initial labels are placeholders; updateDartView replaces them with the current result
     * text and a D/T letter before the control is ever shown.
     */
    private var dartSeg = ZLSegmentedControl(
        context, listOf("D-20","D"), 38
    ).apply { strokeColor = ZLColor.blackSoft }
    /**
     * Fixed "D-20" caption placed inside the control's second item; updateDartView overwrites it
     * with the current result text.
     */
    private var segSubLabel = TextView(context)
    /**
     * Fills the part of mainBox below the top strip and holds the four sections.
     */
    private val zoneBox = ConstraintLayout(context)

    /**
     * Same 88x44 size as dartView, so switching between the dart image and the result text keeps
     * the preview's footprint.
     */
    private val shootResultView = ZLNestTextView(context,dpToPxS(88),dpToPxS(44),0.0914f)
    /**
     * Four slices of zoneBox. Index 0 holds the bin, miss and two bull buttons. Indexes 1 to 3
     * each hold a full grid of the numbers 1 to 20, and a tap in that grid uses the section index
     * as the multiple.
     */
    private val sections = mutableListOf<ConstraintLayout>()

    /**
     * Builds the whole view tree once. Every view gets a generated id before any ConstraintSet
     * refers to it. Each ConstraintSet clones its parent only after the children are added,
     * because clone copies the constraints of the children present at that moment.
     */
    init {
        preventTouchPenetrate(this)

        bg.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        bg.id = View.generateViewId()
        // The backdrop is a touch target for dismissal, so it gets a slightly more opaque colour
        // while pressed (0.95 alpha) than at rest (0.92).
        bg.background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), GradientDrawable().apply { setColor(ZLColor.blackDeep.withAlpha(0.95f)) })
            addState(StateSet.WILD_CARD, GradientDrawable().apply { setColor(ZLColor.blackDeep.withAlpha(0.92f)) })
        }
        addView(bg)

        // Portrait gives the box 480 dp so a two-row grid of ten columns fits; landscape limits it
        // to 310 dp.
        val boxHeight = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) dpToPxS(480) else dpToPxS(310)
        mainBox.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,boxHeight)
        mainBox.id = View.generateViewId()
        mainBox.setBackgroundColor(ZLColor.blackSoftWarm.darker())
        // Clipping is turned off down the chain mainBox, layout2 and dartView, so the preview's
        // 1.8x start scale and dartSubLabel's offset position can draw beyond their parents'
        // bounds.
        mainBox.clipChildren = false
        mainBox.clipToOutline = false
        addView(mainBox)

        tipLabel.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, dpToPxS(40))
        tipLabel.id = View.generateViewId()
        tipLabel.setMainFont(18.0f)
        tipLabel.setTextColor(Color.WHITE.withAlpha(0.8f))
        tipLabel.gravity = Gravity.CENTER_VERTICAL
        // When the initial shoot equals the empty Shoot(0, 0), the title has no ": result" suffix.
        tipLabel.text = if (initialShoot.isShootEqual(Shoot(0, 0))) context.getString(R.string.editDartResult).uppercase()
            else context.getString(R.string.editDartResult).uppercase() + ": " + initialShoot.resultText
        addView(tipLabel)

        ConstraintSet().apply {
            this.clone(this@EditDartResultPage)
            // with the intro animation the box starts just below the screen
            if (needInitAnimation) this.connect(mainBox.id,ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,dpToPxS(40))
            else this.connect(mainBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            // The start and end constraints centre the label horizontally, and its bottom sits on
            // mainBox's top edge.
            this.connect(tipLabel.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            this.connect(tipLabel.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            this.connect(tipLabel.id, ConstraintSet.BOTTOM , mainBox.id, ConstraintSet.TOP)
            applyTo(this@EditDartResultPage)
        }

        // Top strip of mainBox holding the preview and the segmented control. It has no
        // constraints of its own inside mainBox, so it stays at the box's top-left corner and
        // spans its width.
        val layout2Height = dpToPxS(56)
        val layout2 = ConstraintLayout(context)
        layout2.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, layout2Height)
        layout2.id = View.generateViewId()
        layout2.setBackgroundColor(Color.WHITE)
        layout2.addTopLine(ZLColor.blackDeep.withAlpha(0.3f), 1)
        layout2.addBottomLine(ZLColor.blackDeep.withAlpha(0.3f), 1)
        layout2.clipChildren = false
        layout2.clipToOutline = false
        mainBox.addView(layout2)
        //-- layout2 filled

        val dartViewWidth = dpToPxS(88)
        val dartViewHeight = dpToPxS(44)
        dartView.layoutParams = LayoutParams(dartViewWidth,dartViewHeight)
        dartView.id = View.generateViewId()
        dartView.clipChildren = false
        dartView.clipToOutline = false
        layout2.addView(dartView)
        //-- dartView filled

        dartImg.layoutParams = LayoutParams(dartViewWidth,dartViewHeight)
        dartImg.setImageDrawable(dartImg.resources.getDrawable(R.drawable.dart, context.theme))
        dartImg.scaleType = ImageView.ScaleType.CENTER_INSIDE
        dartView.addView(dartImg)
        //-- dartImg filled

        shootResultView.setBackgroundColor(ZLColor.blackSoft)
        shootResultView.clipChildren = true
        shootResultView.clipToOutline = true
        shootResultView.textView.setNumFont(38.0f, bold = true)
        shootResultView.textView.setPadding(dpToPxS(6),0,dpToPxS(6),0)
        shootResultView.textView.gravity = Gravity.CENTER
        shootResultView.textView.setTextColor(Color.WHITE)
        dartView.addView(shootResultView)
        //-- shootResultView filled

        dartSubLabel.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        dartSubLabel.id = View.generateViewId()
        dartSubLabel.setTextColor(ZLColor.graySoft.darker())
        dartSubLabel.maxLines = 1
        dartSubLabel.setMainFont(16.0f)
        dartSubLabel.text = ""
        dartSubLabel.gravity = Gravity.CENTER
        // Absolute offsets of 58 dp and 20 dp inside an 88 dp by 44 dp holder put the label near
        // the right edge. Part of it can fall outside dartView, which is why that view does not
        // clip.
        dartSubLabel.x = dpToPxS(58).toFloat()
        dartSubLabel.y = dpToPxS(20).toFloat()
        dartView.addView(dartSubLabel)
        ConstraintSet().apply {
            this.clone(layout2)
            // All four edges are tied to layout2, so dartView is centred both ways in the strip.
            this.connect(dartView.id,ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            this.connect(dartView.id,ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            this.connect(dartView.id,ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            this.connect(dartView.id,ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        }.applyTo(layout2)
        //-- dartSubLabel filled
        dartSeg.apply {
            this.layoutParams = ConstraintLayout.LayoutParams(dpToPxS(180),dpToPxS(48))
            this.id = View.generateViewId()
            this.strokeColor = ZLColor.graySoft
            this.bgColor = ZLColor.grayLight
            this.setItemTextPadding(dpToPxS(6), dpToPxS(3) + 1, dpToPxS(6), dpToPxS(3))
            this.fontSize = dpToPxS(36)
            // The first selection comes from the incoming zoneCode: 222 or 333 selects the second
            // item, and anything else selects the first. updateDartView(false) at the end of init
            // resets this to 0 whenever the segmented layout is not the one shown.
            this.currentIndex = if (this@EditDartResultPage.modifiedShoot.zoneCode == 222 || this@EditDartResultPage.modifiedShoot.zoneCode == 333) 1 else 0
            // Reads modifiedShoot through the page at call time, so it always edits the shoot from
            // the latest tap. For multiple 2, item 1 sets zoneCode 222, and for any higher
            // multiple it sets 333. Item 0 restores zoneCode to zoneNumber. When multiple is below
            // 2, a selection leaves the shoot untouched.
            this.onSelectLambda = { selectedIndex, _ ->
                if (this@EditDartResultPage.modifiedShoot.multiple >= 2) {
                    if (selectedIndex == 1) {
                        this@EditDartResultPage.modifiedShoot.zoneCode = if (this@EditDartResultPage.modifiedShoot.multiple == 2) 222 else 333
                    } else {
                        this@EditDartResultPage.modifiedShoot.zoneCode = this@EditDartResultPage.modifiedShoot.zoneNumber
                    }
                }
            }
            this.visibility = if (tacticDT.isEmpty()) View.GONE else View.VISIBLE
        }
        layout2.addView(dartSeg)
        ConstraintSet().apply {
            this.clone(layout2)
            // Centred exactly like dartView, so the two overlap, and updateDartView decides which
            // one is visible.
            this.connect(dartSeg.id,ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM)
            this.connect(dartSeg.id,ConstraintSet.START,ConstraintSet.PARENT_ID,ConstraintSet.START)
            this.connect(dartSeg.id,ConstraintSet.END,ConstraintSet.PARENT_ID,ConstraintSet.END)
            this.connect(dartSeg.id,ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP)
            this.applyTo(layout2)
        }
        //-- dartSeg filled
        segSubLabel.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        segSubLabel.id = View.generateViewId()
        segSubLabel.setTextColor(ZLColor.graySoft.darker())
        segSubLabel.maxLines = 1
        segSubLabel.setMainFont(16.0f)
        segSubLabel.text = "D-20"
        segSubLabel.gravity = Gravity.CENTER
        segSubLabel.x = dpToPxS(55).toFloat()
        segSubLabel.y = dpToPxS(21).toFloat()
        // Placed as a child of the control's second item box, at fixed offsets, so it moves with
        // that item.
        dartSeg.itemBoxArray[1].addView(segSubLabel)
        //------------------fillLayout2-------------------------------------------**

        //-- segSubLabel filled
        zoneBox.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT,0)
        zoneBox.id = View.generateViewId()
        mainBox.addView(zoneBox)

        ConstraintSet().apply { //get layout2 Bottom
            this.clone(mainBox)
            this.connect(zoneBox.id,ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM)
            this.connect(zoneBox.id, ConstraintSet.TOP, layout2.id, ConstraintSet.BOTTOM)
            this.applyTo(mainBox)
        }

        //------------------------layout2 stuff above--------------------**

        (0..3).forEach {
            ConstraintLayout(context).apply {
                // Each section has 0 size along the chain direction, which lets the chain weights
                // below set the split: columns in landscape, rows in portrait.
                layoutParams = if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) LayoutParams(0,LayoutParams.MATCH_PARENT)
                    else LayoutParams(LayoutParams.MATCH_PARENT, 0)
                id = View.generateViewId()
                setBackgroundColor(ZLColor.blackSoftWarm)
                sections.add(this)
                zoneBox.addView(this)
            }
        }
        ConstraintSet().apply {
            this.clone(zoneBox)
            sections.forEachIndexed { index, constraintLayout ->
                if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    when(index){
                        0 -> {
                            this.connect(constraintLayout.id,ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                            this.connect(constraintLayout.id, ConstraintSet.END, sections[index + 1].id, ConstraintSet.START)
                            this.setHorizontalWeight(constraintLayout.id,0.14f)
                        }
                        1 -> {
                            this.connect(constraintLayout.id, ConstraintSet.START, sections[index - 1].id, ConstraintSet.END)
                            this.connect(constraintLayout.id, ConstraintSet.END, sections[index + 1].id, ConstraintSet.START)
                            this.setHorizontalWeight(constraintLayout.id,0.286666f)
                        }
                        2 -> {
                            this.connect(constraintLayout.id, ConstraintSet.START, sections[index - 1].id, ConstraintSet.END)
                            this.connect(constraintLayout.id, ConstraintSet.END, sections[index + 1].id, ConstraintSet.START)
                            this.setHorizontalWeight(constraintLayout.id,0.286666f)
                        }
                        3 -> {
                            this.connect(constraintLayout.id, ConstraintSet.START, sections[index - 1].id, ConstraintSet.END)
                            this.connect(constraintLayout.id,ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                            this.setHorizontalWeight(constraintLayout.id,0.286666f)
                        }
                    }
                }
                else{
                    when(index){
                        0 -> {
                            this.connect(constraintLayout.id,ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                            this.connect(constraintLayout.id, ConstraintSet.BOTTOM, sections[index + 1].id, ConstraintSet.TOP)
                            this.setVerticalWeight(constraintLayout.id,0.19f)
                        }
                        1 -> {
                            this.connect(constraintLayout.id, ConstraintSet.TOP, sections[index - 1].id, ConstraintSet.BOTTOM)
                            this.connect(constraintLayout.id, ConstraintSet.BOTTOM, sections[index + 1].id, ConstraintSet.TOP)
                            this.setVerticalWeight(constraintLayout.id,0.27f)
                        }
                        2 -> {
                            this.connect(constraintLayout.id, ConstraintSet.TOP, sections[index - 1].id, ConstraintSet.BOTTOM)
                            this.connect(constraintLayout.id, ConstraintSet.BOTTOM, sections[index + 1].id, ConstraintSet.TOP)
                            this.setVerticalWeight(constraintLayout.id,0.27f)
                        }
                        3 -> {
                            this.connect(constraintLayout.id, ConstraintSet.TOP, sections[index - 1].id, ConstraintSet.BOTTOM)
                            this.connect(constraintLayout.id,ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                            this.setVerticalWeight(constraintLayout.id,0.27f)
                        }
                    }
                }
            }
            this.applyTo(zoneBox)
        }

        //-- sections filled--------------------**
        val bzButtonArray: MutableList<ZoneButton> = mutableListOf()
        for (index in 0..3){
            val ins = when(index){
                // Multiple 0 and zone 0 build Shoot(0, 0), the same empty shoot that
                // updateDartView shows as the bare dart image. A tap here therefore clears the
                // dart.
                0-> ZoneButton(context, ZoneAppearance.ImageOnly,0).apply {//binSection
                    this.setPadding(0,0,0,dpToPxS(2))
                    this.zoneNumber = 0
                    this.imageView?.let {
                        it.setImageDrawable(it.resources.getDrawable(R.drawable.bin, context.theme))
                        it.imageTintList = ColorStateList.valueOf(ZLColor.redSoft)
                        it.maxWidth = dpToPxS(38)
                    }
                    setOnClickListener { numberTapped(this.multiple, this.zoneNumber!!) }
                }
                1-> ZoneButton(context, ZoneAppearance.MainTextOnly,0).apply {//missSection
                    this.zoneNumber = 26 // set 26 for miss
                    this.mainTextView!!.text = "MISS"
                    setOnClickListener { numberTapped(this.multiple, this.zoneNumber!!) }
                }
                // Both bull buttons use zone 25. The third constructor argument, index - 1, gives
                // 1 and 2 for the two buttons, and the click passes the button's own multiple
                // together with that zone.
                2,3-> ZoneButton(context, ZoneAppearance.MainTextOnly,index - 1).apply {//sBullSection , dBullSection
                    this.zoneNumber = 25
                    this.mainTextView!!.text = if (index == 2) "S-BULL" else "D-BULL"
                    this.dotTextView?.visibility = View.INVISIBLE
                    setOnClickListener { numberTapped(this.multiple, this.zoneNumber!!) }
                }
                else-> ZoneButton(context, ZoneAppearance.MainTextOnly,0).apply {
                    this.zoneNumber = 0
                    this.mainTextView!!.text = "-"
                }
            }
            // The first section is a narrow column in landscape, so its buttons stack vertically
            // with 0 height. In portrait it is a short row, so they sit side by side with 0 width.
            if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) ins.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,0)
            else ins.layoutParams = LayoutParams(0,LayoutParams.MATCH_PARENT)
            bzButtonArray.add(ins)
            sections[0].addView(ins)
        }
        //-- buttons filled

        ConstraintSet().apply {
            this.clone(sections[0])
            // Each button's end or bottom link carries a 1-pixel margin, which leaves thin gaps
            // between neighbours and along the far edge. Equal weights of 1.0 give the four
            // buttons equal shares.
            if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                for (index in 0..3){
                    this.connect(bzButtonArray[index].id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    this.connect(bzButtonArray[index].id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 1)
                    when(index){
                        0->{//binSection
                            this.connect(bzButtonArray[index].id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                            this.connect(bzButtonArray[index].id, ConstraintSet.BOTTOM, bzButtonArray[index + 1].id, ConstraintSet.TOP, 1)
                            this.setVerticalWeight(bzButtonArray[index].id,1.0f)
                        }
                        1->{//missSection
                            this.connect(bzButtonArray[index].id, ConstraintSet.TOP, bzButtonArray[index - 1].id, ConstraintSet.BOTTOM)
                            this.connect(bzButtonArray[index].id, ConstraintSet.BOTTOM, bzButtonArray[index + 1].id, ConstraintSet.TOP, 1)
                            this.setVerticalWeight(bzButtonArray[index].id,1.0f)
                        }
                        2->{//SB
                            this.connect(bzButtonArray[index].id, ConstraintSet.TOP, bzButtonArray[index - 1].id, ConstraintSet.BOTTOM)
                            this.connect(bzButtonArray[index].id, ConstraintSet.BOTTOM, bzButtonArray[index + 1].id, ConstraintSet.TOP, 1)
                            this.setVerticalWeight(bzButtonArray[index].id,1.0f)
                        }
                        3->{//DB
                            this.connect(bzButtonArray[index].id, ConstraintSet.TOP, bzButtonArray[index - 1].id, ConstraintSet.BOTTOM)
                            this.connect(bzButtonArray[index].id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 1)
                            this.setVerticalWeight(bzButtonArray[index].id,1.0f)
                        }
                    }
                }
            }
            else{
                for (index in 0..3){
                    when(index){
                        0->{
                            this.connect(bzButtonArray[index].id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                            this.connect(bzButtonArray[index].id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 1)
                            this.connect(bzButtonArray[index].id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                            this.connect(bzButtonArray[index].id, ConstraintSet.END, bzButtonArray[index + 1].id, ConstraintSet.START, 1)
                            this.setHorizontalWeight(bzButtonArray[index].id,1.0f)
                        }
                        1->{
                            this.connect(bzButtonArray[index].id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                            this.connect(bzButtonArray[index].id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 1)
                            this.connect(bzButtonArray[index].id, ConstraintSet.START, bzButtonArray[index - 1].id, ConstraintSet.END)
                            this.connect(bzButtonArray[index].id, ConstraintSet.END, bzButtonArray[index + 1].id, ConstraintSet.START, 1)
                            this.setHorizontalWeight(bzButtonArray[index].id,1.0f)
                        }
                        2->{
                            this.connect(bzButtonArray[index].id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                            this.connect(bzButtonArray[index].id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 1)
                            this.connect(bzButtonArray[index].id, ConstraintSet.START, bzButtonArray[index - 1].id, ConstraintSet.END)
                            this.connect(bzButtonArray[index].id, ConstraintSet.END, bzButtonArray[index + 1].id, ConstraintSet.START, 1)
                            this.setHorizontalWeight(bzButtonArray[index].id,1.0f)
                        }
                        3->{
                            this.connect(bzButtonArray[index].id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                            this.connect(bzButtonArray[index].id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 1)
                            this.connect(bzButtonArray[index].id, ConstraintSet.START, bzButtonArray[index - 1].id, ConstraintSet.END)
                            this.connect(bzButtonArray[index].id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                            this.setHorizontalWeight(bzButtonArray[index].id,1.0f)
                        }
                    }
                }
            }
            this.applyTo(sections[0])
        }

        // Both orientations lay out 20 buttons in a section: 5 rows by 4 columns in landscape, and
        // 2 rows by 10 columns in portrait.
        val row = if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) 5 else 2
        val column = if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) 4 else 10
        // The loop index doubles as the multiple passed by every button in that section, so
        // sections 1, 2 and 3 record multiples 1, 2 and 3.
        for (index in 1..3){
            val layout = sections[index]
            val zbArray : MutableList<ZoneButton> = mutableListOf()
            (0 until row).forEach { i ->
                (0 until column).forEach { j ->
                    val number = i * column + j
                    ZoneButton(context, ZoneAppearance.MainTextOnly,index).apply {
                        // 0 by 0 size lets the horizontal and vertical chains built below set both
                        // dimensions.
                        this.layoutParams = LayoutParams(0,0)
                        if (GameSettings.allZoneVirtualBoardUseDescending) {
                            this.mainTextView!!.text = intToDartString(20 - number)
                            this.zoneNumber = 20 - number
                        }
                        else {
                            this.mainTextView!!.text = intToDartString(number + 1)
                            this.zoneNumber = number + 1
                        }
                        // Passes the section index rather than the button's own multiple, so the
                        // multiple follows the section the button sits in.
                        setOnClickListener { this@EditDartResultPage.numberTapped(index, this.zoneNumber!!) }
                    }.also{
                        zbArray.add(it)
                        layout.addView(it)
                    }
                }
            }
            ConstraintSet().apply {
                this.clone(layout)
                (0 until row).forEach { i ->
                    (0 until column).forEach { j ->
                        val number = i * column + j
                        val viewId = zbArray[number].id
                        // Branch 0 is tested before column - 1. With 4 or 10 columns, the first
                        // and last columns always take different branches.
                        when(j){
                            0->{
                                this.connect(viewId,ConstraintSet.START,layout.id,ConstraintSet.START)
                                this.connect(viewId,ConstraintSet.END,zbArray[number + 1].id,ConstraintSet.START,1)
                            }
                            column - 1->{
                                this.connect(viewId,ConstraintSet.START,zbArray[number - 1].id,ConstraintSet.END)
                                // In landscape the last column keeps a 1-pixel end margin like the
                                // others. In portrait it sits flush against the section edge.
                                if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) this.connect(viewId,ConstraintSet.END,layout.id,ConstraintSet.END,1)
                                else this.connect(viewId,ConstraintSet.END,layout.id,ConstraintSet.END)
                            }
                            else->{
                                this.connect(viewId,ConstraintSet.START,zbArray[number - 1].id,ConstraintSet.END)
                                this.connect(viewId,ConstraintSet.END,zbArray[number + 1].id,ConstraintSet.START,1)
                            }
                        }
                        when(i){
                            0->{
                                this.connect(viewId,ConstraintSet.TOP,layout.id,ConstraintSet.TOP)
                                this.connect(viewId,ConstraintSet.BOTTOM,zbArray[number + column].id,ConstraintSet.TOP,1)
                            }
                            row - 1->{
                                this.connect(viewId,ConstraintSet.TOP,zbArray[number - column].id,ConstraintSet.BOTTOM)
                                this.connect(viewId,ConstraintSet.BOTTOM,layout.id,ConstraintSet.BOTTOM,1)
                            }
                            else->{
                                this.connect(viewId,ConstraintSet.TOP,zbArray[number - column].id,ConstraintSet.BOTTOM)
                                this.connect(viewId,ConstraintSet.BOTTOM,zbArray[number + column].id,ConstraintSet.TOP,1)
                            }
                        }
                    }
                }
                this.applyTo(layout)
            }
        }
        // First render without the pop-in, so the preview already shows the incoming modifiedShoot
        // when the page appears.
        updateDartView(false)
        // Applies the bottom inset padding right away and makes a first attempt at the blur,
        // before any inset dispatch arrives.
        updateViewInsets()
    }
    /**
     * Picks one of four preview states from modifiedShoot. An empty shoot shows the dart image.
     * The shoot text is shown otherwise, with two tacticDT cases that change it. With
     * needAnimation, the visible element pops in from a 1.8x scale.
     */
    private fun updateDartView(needAnimation: Boolean){
        dartView.visibility = View.VISIBLE
        // Visibility is set explicitly in both branches because the same views are reused on every
        // tap, and each state must undo the previous one.
        if (modifiedShoot.isShootEqual(Shoot(0, 0))) {
            dartImg.visibility = View.VISIBLE
            shootResultView.visibility = View.GONE
            dartSubLabel.visibility = View.GONE
        }
        else {
            dartImg.visibility = View.GONE
            shootResultView.visibility = View.VISIBLE
            dartSubLabel.visibility = View.VISIBLE
            // A double or triple on a zone listed in tacticDT but not in validCricketZones shows
            // just "D" or "T" in the large box. The full result text moves to the small sub-label.
            if (tacticDT.isNotEmpty() && modifiedShoot.multiple >= 2 && tacticDT.contains(modifiedShoot.zoneNumber) && !validCricketZones.contains(modifiedShoot.zoneNumber)) {
                shootResultView.textView.text = if (modifiedShoot.multiple == 2) "D" else "T"
                dartSubLabel.text = modifiedShoot.resultText
            }
            else {
                shootResultView.textView.text = modifiedShoot.resultText
                dartSubLabel.text = ""
            }
        }
        if (needAnimation) dartView.apply {
            this.alpha = 0.0f
            this.scaleX = 1.8f
            this.scaleY = 1.8f
            this.animate()
                .setDuration(380)
                .setInterpolator(BetterBounceInterpolator())
                .setStartDelay(100)
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .start()
        }
        // A double or triple on a zone in both tacticDT and validCricketZones swaps the preview
        // for the segmented control. Its items are the full result text and the D/T letter, and
        // the user's choice rewrites zoneCode through onSelectLambda.
        if (tacticDT.isNotEmpty()) {
            if (modifiedShoot.multiple >= 2 && tacticDT.contains(modifiedShoot.zoneNumber) && validCricketZones.contains(modifiedShoot.zoneNumber)) {
                dartView.visibility = View.GONE
                dartSeg.visibility = View.VISIBLE
                val second = if (modifiedShoot.multiple == 2) "D" else if (modifiedShoot.multiple == 3) "T" else "-"
                dartSeg.updateItemText(listOf(modifiedShoot.resultText, second))
                segSubLabel.text = modifiedShoot.resultText
                if (needAnimation) dartSeg.apply {
                    this.alpha = 0.0f
                    this.scaleX = 1.8f
                    this.scaleY = 1.8f
                    this.animate()
                        .setDuration(380)
                        .setInterpolator(BetterBounceInterpolator())
                        .setStartDelay(100)
                        .alpha(1.0f)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .start()
                }
            }
            else{
                // When the segmented layout does not apply, the selection is reset to the first
                // item and the plain preview is shown again.
                dartSeg.currentIndex = 0
                dartView.visibility = View.VISIBLE
                dartSeg.visibility = View.GONE
            }
        }
    }
    /**
     * Runs from init and on every inset dispatch. The bottom padding keeps the grid clear of the
     * system bar inset. The blur is attached only once the main activity's root layout can be
     * found, and it is retried on later passes until then.
     */
    private fun updateViewInsets(){
        zoneBox.setPadding(0,0,0,ZLDevice.uiInsetB)
        if (!blurEffectDidSet) {
            MyApp.mainActivity?.getRootLayout()?.let {
                bg.setBlurEffect(it)
                blurEffectDidSet = true
            }
        }
    }

    //-- actions func
    private fun doIfPageActive(lambda: () -> Unit) {
        if (isPageActive) {
            stopPageShortly()
            lambda()
        }
    }
    /**
     * Builds a new Shoot from the tapped button and redraws the preview with animation. A
     * non-empty shoot that differs from initialShoot inherits a vision id from the original:
     * visionId is preferred, and previousVisionId is the fallback. This keeps the link to the
     * detected dart through repeated edits.
     */
    private fun numberTapped(multiple: Int, zoneNumber: Int) {
        this.doIfPageActive {
            playSound("tap")
            modifiedShoot = Shoot(multiple, zoneNumber)
            if (!modifiedShoot.isShootEqual(Shoot(0, 0)) && !modifiedShoot.isShootEqual(initialShoot)) {
                when {
                    initialShoot.visionId != null -> modifiedShoot.previousVisionId = initialShoot.visionId
                    initialShoot.previousVisionId != null -> modifiedShoot.previousVisionId = initialShoot.previousVisionId
                }
            }
            // A new tap starts the segmented control on its first item, matching the fresh
            // zoneCode of the new Shoot.
            if (tacticDT.isNotEmpty()) dartSeg.currentIndex = 0
            updateDartView(true)
        }
    }
    /**
     * Clears isPageActive immediately and sets it back through the delay callback after
     * pageCDTime.
     */
    private fun stopPageShortly() {
        isPageActive = false
        delay(pageCDTime) {
            isPageActive = true
        }
    }
    //-- action func end

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        updateViewInsets()
        return super.onApplyWindowInsets(insets)
    }

    /**
     * Without the intro animation, the box is already bottom-anchored from init, so the backdrop
     * becomes a dismiss target at once. With the animation, bg fades in first, then the box's
     * top-to-bottom-offset constraint is swapped for a bottom anchor inside a delayed transition,
     * so it slides up over 300 ms.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!needInitAnimation) {
            bg.setOnClickListener { this.dismissPage() }
            return
        }
        // The backdrop and title start transparent. The title is shown only when the slide ends,
        // so it does not travel with the moving box.
        bg.alpha = 0.0f
        this.tipLabel.apply { this.alpha = 0.0f }
        fadeInView(bg, 60L) {
            ConstraintSet().apply {
                this.clone(this@EditDartResultPage)
                this.clear(mainBox.id,ConstraintSet.TOP)
                this.clear(mainBox.id,ConstraintSet.BOTTOM)
                this.connect(mainBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                TransitionManager.beginDelayedTransition(this@EditDartResultPage,
                    AutoTransition().apply {
                        this.duration = 300L
                        this.interpolator = DecelerateInterpolator(1.6f)
                        this.addListener(object : Transition.TransitionListener {
                            override fun onTransitionEnd(transition: Transition) {
                                // Dismissal by tapping the backdrop is enabled only after the
                                // slide finishes, so a tap during the entrance cannot start the
                                // exit transition.
                                bg.setOnClickListener { this@EditDartResultPage.dismissPage() }
                                tipLabel.apply {
                                    this.alpha = 1.0f
                                }
                            }
                            override fun onTransitionCancel(transition: Transition) {}
                            override fun onTransitionPause(transition: Transition) {}
                            override fun onTransitionResume(transition: Transition) {}
                            override fun onTransitionStart(transition: Transition) {}
                        })
                    })
                this.applyTo(this@EditDartResultPage)
            }
        }
    }
    /**
     * Reverses the entrance: the backdrop fades, and the box is re-anchored 40 dp below the
     * parent's bottom and slides out over 100 ms. The result is reported when the transition
     * starts, and onDismiss is called when it ends.
     */
    fun dismissPage(){
        if (isDismissing) return
        isDismissing = true
        fadeOutView(bg)
        ConstraintSet().apply {
            this.clone(this@EditDartResultPage)
            this.clear(mainBox.id, ConstraintSet.TOP)
            this.clear(mainBox.id, ConstraintSet.BOTTOM)
            this.connect(mainBox.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(40))
            TransitionManager.beginDelayedTransition(this@EditDartResultPage, AutoTransition().apply {
                this.duration = 100L
                this.interpolator = DecelerateInterpolator(1.0f)
                this.addListener(object : Transition.TransitionListener {
                    override fun onTransitionEnd(transition: Transition) { this@EditDartResultPage.onDismiss() }
                    override fun onTransitionCancel(transition: Transition) {}
                    override fun onTransitionPause(transition: Transition) {}
                    override fun onTransitionResume(transition: Transition) {}
                    override fun onTransitionStart(transition: Transition) {
                        // The dart is demoted only when the multiple or the zone number changed. A
                        // zoneCode change made only through the segmented control does not count
                        // here.
                        if (modifiedShoot.multiple != initialShoot.multiple || modifiedShoot.zoneNumber != initialShoot.zoneNumber)
                            initialShoot.visionId?.let { dvMind.makeDartLowPriority(it) }
                        // Clearing the dart to the empty shoot restores normal priority for the
                        // dart recorded as the original's previous vision id.
                        initialShoot.previousVisionId?.let { if (modifiedShoot.isShootEqual(Shoot(0, 0))) dvMind.makeDartNormalPriority(it) }
                        // The second argument is true when the shoot differs from the original, or
                        // always when the page was opened from the final confirmation. The four
                        // pass-through values go back unchanged.
                        dvMind.delegate?.get()?.didModifyShoot(modifiedShoot,!modifiedShoot.isShootEqual(initialShoot) || isFromFinalConfirm,rFlag,pFlag,sIndex,token)
                    }
                })
            })
            this.applyTo(this@EditDartResultPage)
        }
    }
    /**
     * Snapshot of the constructor state, with modifiedShoot as changed by the taps so far.
     * needInitAnimation is not included.
     */
    fun extractInfo() = EditDartResultPageInfo(
        initialShoot,modifiedShoot,
        rFlag,pFlag,sIndex,token,
        isFromFinalConfirm,
        tacticDT,
        validCricketZones
    )
}
