/*
 * Lets the player pick the two custom wild numbers for Hammer Cricket. A top row shows the fixed
 * text 20 • 19 • 18 and 17 • 16 • 15 with a wild slot button after each, and a 2×5 grid below
 * offers 20 down to 12 plus the bull. Tapping a slot button chooses whether
 * GameSettings.HammerCricketSetting.customWildNumbers[0] or [1] is being edited. Tapping a grid
 * number writes it into that slot, saves it to shared preferences, sends a settings broadcast and
 * calls selectionChangedLambda. All taps share one 300 ms cooldown, and the active slot is kept in
 * a companion flag so a new instance reopens on the same slot.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

/**
 * maxRatio goes to every dpToPxS and setMainFont call so all sizes scale together; viewWidth fixes
 * the view width and, through it, the grid cell size.
 */
class HammerWildSelectView(
    context: Context, viewWidth: Int, private val maxRatio: Float
): ConstraintLayout(context) {

    companion object{
        /**
         * Shared by every instance of this view: 1 means slot A is active, and init treats any
         * other value as slot B. Only the two slot tap handlers write it.
         */
        var companionSelectedWildFlag: Int  = 1
    }

    /**
     * Cooldown in milliseconds during which further taps are ignored.
     */
    private val viewCDTime = 300L
    private var isViewActive = true

    /**
     * Runs the action only if no tap was accepted in the last viewCDTime ms. The cooldown starts
     * before the action runs, and one flag guards the slot buttons and every grid cell together,
     * so a grid tap right after a slot tap is dropped.
     */
    private fun doIfViewActive(lambda: ()->Unit) {
        if (isViewActive) {
            stopViewShortly()
            lambda.invoke()
        }
    }
    /**
     * Clears isViewActive and uses the app's delay helper to set it back after viewCDTime.
     */
    private fun stopViewShortly() {
        isViewActive = false
        delay(viewCDTime) { isViewActive = true }
    }

    private val wildButtonA = WildButton(context,maxRatio )
    private val wildButtonB = WildButton(context, maxRatio)
    /**
     * Grid cells in creation order: 20 to 16, then 15 to 12, then the bull, so last() is the bull
     * cell. Each tag holds its number as an Int.
     */
    private val buttons: MutableList<TextView> = mutableListOf()
    /**
     * Called after a grid tap has been stored and broadcast; the default does nothing.
     */
    var selectionChangedLambda: ()-> Unit = {}

    /**
     * Labels both slot buttons with their stored numbers, uppercased with Locale.ROOT so the text
     * does not change with the device language. The indicators follow A's selected state alone:
     * whenever A is not selected, B's indicator shows.
     */
    private fun updateWildButtonUI() {
        wildButtonA.textView.text = intToDartString(GameSettings.HammerCricketSetting.customWildNumbers[0]).uppercase(
            Locale.ROOT)
        wildButtonB.textView.text = intToDartString(GameSettings.HammerCricketSetting.customWildNumbers[1]).uppercase(
            Locale.ROOT)
        if (wildButtonA.isSelected) {
            wildButtonA.indicator.visibility = View.VISIBLE
            wildButtonB.indicator.visibility = View.GONE
        }
        else {
            wildButtonA.indicator.visibility = View.GONE
            wildButtonB.indicator.visibility = View.VISIBLE
        }

    }

    /**
     * Makes slot A the one being edited and mirrors that into the companion flag. B is always
     * cleared, then the grid highlight and slot labels are refreshed for the new slot.
     */
    private fun wildATapped() {
        if (!wildButtonA.isSelected) {wildButtonA.isSelected = true; companionSelectedWildFlag = 1}
        wildButtonB.isSelected = false
        updateButtonSelectionUI()

    }

    /**
     * Mirror of wildATapped for slot B, storing 2 in the companion flag.
     */
    private fun wildBTapped() {
        if (!wildButtonB.isSelected) {wildButtonB.isSelected = true;companionSelectedWildFlag = 2}
        wildButtonA.isSelected = false
        updateButtonSelectionUI()
    }

    /**
     * Enables the bull cell at full opacity unless sectionMode is 3, where it is disabled and
     * dimmed to 20%. Relies on the bull being the last entry in buttons.
     */
    fun updateBull() {
        if (GameSettings.HammerCricketSetting.sectionMode != 3) {
            buttons.last().isEnabled = true
            buttons.last().alpha = 1f
        }
        else {
            buttons.last().isEnabled = false
            buttons.last().alpha = 0.2f
        }
    }

    private fun buttonTapped(_no: Int) {
        var no = _no

        // If sectionMode became 3 after the bull cell was last refreshed, the cell can still be
        // clickable. This re-applies the disabled look and returns without storing or broadcasting
        // anything.
        if (no == 25 && GameSettings.HammerCricketSetting.sectionMode == 3) {
            updateBull()
            return
        }

        // Update the active wild slot
        if (wildButtonA.isSelected) GameSettings.HammerCricketSetting.customWildNumbers[0] = no
        else GameSettings.HammerCricketSetting.customWildNumbers[1] = no

        // The highlight is refreshed right after the setting changes, so the tapped cell becomes
        // the selected one.
        updateButtonSelectionUI()

        // Persist and broadcast the change
        val pref = MyApp.sharedPref_gameSettings.edit()
        // Saved as a string list under one key. apply() updates the in-memory preferences at once
        // and writes to disk in the background, so receivers of the broadcast below already read
        // the new value.
        pref.putString(
            "hammerCricket_customWildNumbers",
            GameSettings.HammerCricketSetting.customWildNumbers.map { it.toString() }.stringArrayToString()
        )
        pref.apply()
        sendBroadcast(IntentActionName.SettingUpdatedBroadcast)

        // Runs last, after the setting is stored and announced.
        selectionChangedLambda()


    }

    /**
     * Highlights the grid cell whose tag equals the number in the active slot and clears the
     * others, touching only cells whose state differs. For example, slot B holding 18 selects the
     * third cell of the top row. A stored number with no cell, such as 11, leaves nothing
     * highlighted. Ends by refreshing the slot labels.
     */
    fun updateButtonSelectionUI() {
        val currentSelected = if (wildButtonA.isSelected) GameSettings.HammerCricketSetting.customWildNumbers[0]
        else GameSettings.HammerCricketSetting.customWildNumbers[1]

        for (button in buttons) {
            if (button.tag == currentSelected && !button.isSelected ) {
                button.isSelected = true
            }
            else if (button.tag != currentSelected && button.isSelected){
                button.isSelected = false
            }
        }
        updateWildButtonUI()
    }

    init {

        // Padding is the gap used around the grid panel and between cells. For example, viewWidth
        // 400 px with 12 px padding gives cells of (400 − 96) / 5 = 60 px.
        val padding = dpToPxS(12, maxRatio)

        // Five buttons per row: padding on both sides of the grid panel and around every button
        val buttonSize = ((viewWidth - padding * 4 - padding * 4) / 5f).toInt()

        // The height is the top 50 dp panel, then two rows of cells with padding above, between
        // and below them, plus the bottom inset. With 60 px cells and 12 px padding, the grid part
        // is 36 + 132 = 168 px.
        val mainLayoutHeight = padding * 3 + (buttonSize * 2 + padding) + dpToPxS(50, maxRatio)


        layoutParams = ConstraintLayout.LayoutParams(
            viewWidth,
            mainLayoutHeight
        )

        id = View.generateViewId()


        background = GradientDrawable().apply {
            setColor(withAlpha(ZLColor.blackDeep,0.45f))
            cornerRadius = dpToPxS(6, maxRatio).toFloat()
        }

        // The top row panel wraps its content in width and is 50 dp tall. Clipping is off so its
        // children may draw outside it.
        val quickSettingsPanel = ConstraintLayout(context).also{
            it.layoutParams = ConstraintLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                dpToPxS(50, maxRatio),
                )
            it.id = View.generateViewId()
            it.clipChildren = false
            it.clipToOutline = false
            addView(it)
        }
        // Cloned after addView so the constraint set knows the new child. Pinning both left and
        // right to the parent centres the panel horizontally at the top.
        run {
            val cs = ConstraintSet()
            cs.clone(this)

            cs.connect(quickSettingsPanel.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)

            cs.connect(quickSettingsPanel.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

            cs.connect(quickSettingsPanel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

            cs.applyTo(this)
        }

        val shapeTopPart: TextView = TextView(context).also { tv ->
            tv.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            tv.id = View.generateViewId()
            tv.setMainFont(18f, maxRatio)
            tv.setTextColor(withAlpha(Color.WHITE,0.35f))
            tv.text = "20 • 19 • 18 •  "
            quickSettingsPanel.addView(tv)
        }

        // Slot buttons are 48×26 dp and go through the shared tap cooldown.
        wildButtonA.apply {
            layoutParams = ConstraintLayout.LayoutParams(dpToPxS( 48, maxRatio), dpToPxS( 26, maxRatio))
            id = View.generateViewId()
            setOnClickListener {
                doIfViewActive(::wildATapped)
            }
            quickSettingsPanel.addView(this)
        }

        val shapeBottomPart: TextView = TextView(context).also { tv ->
            tv.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            tv.id = View.generateViewId()
            tv.setMainFont(18f, maxRatio)
            tv.setTextColor(withAlpha(Color.WHITE,0.35f))
            tv.text = "  • 17 • 16 • 15 •  "
            quickSettingsPanel.addView(tv)
        }
        wildButtonB.apply {
            layoutParams = ConstraintLayout.LayoutParams(dpToPxS( 48, maxRatio), dpToPxS( 26, maxRatio))
            id = View.generateViewId()
            setOnClickListener {

                doIfViewActive(::wildBTapped)

            }
            quickSettingsPanel.addView(this)
        }

        // Constraints inside quickSettingsPanel
        with(ConstraintSet()) {
            // Lays the four pieces out left to right (text, slot A, text, slot B), each centred
            // vertically in the 50 dp row.
            clone(quickSettingsPanel)

            connect(shapeTopPart.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(shapeTopPart.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(shapeTopPart.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            connect(wildButtonA.id, ConstraintSet.LEFT, shapeTopPart.id, ConstraintSet.RIGHT)
            connect(wildButtonA.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(wildButtonA.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            connect(shapeBottomPart.id, ConstraintSet.LEFT, wildButtonA.id, ConstraintSet.RIGHT)
            connect(shapeBottomPart.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(shapeBottomPart.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            connect(wildButtonB.id, ConstraintSet.LEFT, shapeBottomPart.id, ConstraintSet.RIGHT)
            connect(wildButtonB.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(wildButtonB.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)



            applyTo(quickSettingsPanel)
        }

        // Width and height 0 let the constraints below set the size: inset by padding on the left,
        // right and bottom, and starting right under the top panel.
        var bottomPart = ConstraintLayout(context).also {
            it.layoutParams = ConstraintLayout.LayoutParams(0,0)
            it.id = View.generateViewId()
            it.background = GradientDrawable().apply {
                setColor(withAlpha(ZLColor.blackDeep, 0.25f))
                cornerRadius = dpToPxS(6, maxRatio).toFloat()
            }
            addView(it)
        }

        with(ConstraintSet()){
            clone(this@HammerWildSelectView)

            connect(bottomPart.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, padding)
            connect(bottomPart.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, padding)
            connect(bottomPart.id, ConstraintSet.TOP, quickSettingsPanel.id, ConstraintSet.BOTTOM)
            connect(bottomPart.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, padding)

            applyTo(this@HammerWildSelectView)
        }

        // Builds the grid. Row 0 gets 21 − (1…5) = 20 to 16, and row 1 gets 21 − (6…10) = 15 to
        // 11, with 11 replaced by 25 for the bull.
        for (j in 0 until 2) {
            for (i in 0 until 5) {
                var na = 21 - (j * 5 + (i + 1))
                if (na == 11) {
                    na = 25
                }
                val button = TextView(context).also {
                    it.layoutParams = ConstraintLayout.LayoutParams(
                        buttonSize,
                        buttonSize,
                        )
                    it.id = View.generateViewId()
                    it.tag = na
                    // Cells are placed by x/y offsets inside bottomPart rather than by
                    // constraints. Cell i sits padding + i·(size + padding) from the left, so with
                    // 60 px cells and 12 px padding the last column starts at 300 px.
                    it.x = (buttonSize + padding).toFloat() * i + padding
                    it.y = (buttonSize + padding).toFloat() * j + padding
                    // A state list uses the first entry whose states match, so the pressed
                    // variants come before plain selected and the wildcard must stay last.
                    // mutate() gives each copy its own state so one tint does not recolour the
                    // others.
                    it.background = StateListDrawable().apply {
                        setEnterFadeDuration(60)
                        setExitFadeDuration(60)

                        addState(
                            intArrayOf(android.R.attr.state_pressed, -android.R.attr.state_selected),
                            ResourcesCompat.getDrawable(it.resources, R.drawable.ic_smooth_round_rect, context.theme)!!.mutate().also {
                                it.setTint(withAlpha(Color.WHITE,0.4f))
                            }
                        )


                        addState(
                            intArrayOf(android.R.attr.state_pressed, android.R.attr.state_selected),
                            ResourcesCompat.getDrawable(it.resources, R.drawable.ic_smooth_round_rect, context.theme)!!.mutate().also {
                                it.setTint(ZLColor.greenDeep)
                            }
                        )


                        addState(
                            intArrayOf(android.R.attr.state_selected),
                            ResourcesCompat.getDrawable(it.resources, R.drawable.ic_smooth_round_rect, context.theme)!!.mutate().also {
                                it.setTint(ZLColor.greenSoft)
                            }
                        )

                        addState(
                            StateSet.WILD_CARD,
                            ResourcesCompat.getDrawable(it.resources, R.drawable.ic_smooth_round_rect, context.theme)!!.mutate().also {
                                it.setTint(withAlpha(Color.WHITE,0.2f))
                            }
                        )
                    }
                    it.text = intToDartString(na)
                    it.gravity = Gravity.CENTER
                    it.setTextColor(Color.WHITE)
                    // The bull's label gets a smaller font than the numbers.
                    it.setMainFont(if (na == 25) 20f else 22f, maxRatio)

                    // na is captured per cell, so each listener sends its own number.
                    it.setOnClickListener {
                        doIfViewActive {
                            buttonTapped(na)
                        }
                    }
                    buttons.add(it)
                    bottomPart.addView(it)
                }
                // Called only after the bull cell has been added, so buttons.last() already refers
                // to it.
                if (na == 25) {
                    updateBull()
                }

            }
        }
        // Restores the slot that was active in the last instance. This must come after the grid is
        // built, because the selection refresh walks the buttons list.
        if (companionSelectedWildFlag == 1) {
            wildATapped()
        }
        else{
            wildBTapped()
        }

    }
}
