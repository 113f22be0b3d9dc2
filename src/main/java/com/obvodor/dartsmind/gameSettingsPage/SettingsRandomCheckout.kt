/*
 * Builds the settings panel for a random checkout game: an out-mode segmented control, a rounded
 * box with two number pickers for the lower and upper checkout bounds, and a checkout-guide
 * toggle, stacked top to bottom. Each control writes its choice into
 * GameSettings.RandomCheckoutSetting, saves it to MyApp.sharedPref_gameSettings and calls
 * sendSettingUpdatedBroadcast. The pickers hold indexes, not numbers; saveNewRange turns the two
 * indexes into bounds through two parallel lists. All views are built in onAttachedToWindow, and
 * saveNewRange may only run once both pickers are assigned there.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.NumberPicker
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.OutMode
import com.obvodor.dartsmind.zlSupport.ZLCheckableButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class SettingsRandomCheckout(context:Context) : GameSettingsView(context) {

    /**
     * Parallel lists: the same index in both gives one band, so index 2 pairs 61 with 80. Both
     * have eight entries, which lets the two picker indexes be compared directly.
     */
    private val startNumberArray = listOf(2, 41, 61, 81, 101, 121, 141, 161)
    private val endNumberArray = listOf(40, 60, 80, 100, 120, 140, 160, 180)

    /**
     * Assigned in onAttachedToWindow; saveNewRange reads both, so calling it before the pickers
     * are built throws UninitializedPropertyAccessException.
     */
    private lateinit var picker:NumberPicker
    private lateinit var picker2:NumberPicker

    /**
     * Clamps the upper index to the lower one, maps both indexes to numbers and stores them.
     * Example: picker at 3 (81) and picker2 at 1 (60) moves picker2 to 3, giving the range [81,
     * 100].
     */
    private fun saveNewRange() {
        // the upper bound may never lie below the lower bound
        if (picker2.value < picker.value) {
            picker2.value = picker.value
        }

        val range = listOf(
            startNumberArray[picker.value],
            endNumberArray[picker2.value]
        )
        // First element is the lower bound and last the upper; onAttachedToWindow reads them back
        // with first() and last() to place the pickers.
        GameSettings.RandomCheckoutSetting.range = range

        val editor = MyApp.sharedPref_gameSettings.edit()
        // No start value equals any end value, so the set always keeps both strings, but a Set
        // keeps no order, so which string is the lower bound is lost here.
        editor.putStringSet("randomCheckout_range", range.map { it.toString() }.toSet())
        editor.apply()
        sendSettingUpdatedBroadcast()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val outModeSegmentedControl = createSegmentedControl(
            listOf(
                OutMode.S.fullName(),
                OutMode.D.fullName(),
                OutMode.M.fullName()
            )
        )

        // Segment index runs from 0 to 2 while OutMode values run one higher, so S, D and M map to
        // values 1, 2 and 3; fromValue is asserted non-null and throws if no mode has that value.
        outModeSegmentedControl.currentIndex = GameSettings.RandomCheckoutSetting.outMode.value - 1
        outModeSegmentedControl.onSelectLambda = { index, _ ->
            GameSettings.RandomCheckoutSetting.outMode = OutMode.fromValue(index + 1)!!
            val editor = MyApp.sharedPref_gameSettings.edit()
            editor.putInt("randomCheckout_outMode", GameSettings.RandomCheckoutSetting.outMode.value)
            editor.apply()
            sendSettingUpdatedBroadcast()
        }

        addView(outModeSegmentedControl)


        val rangeBackground = ConstraintLayout(context)
        // Fixed box height of 155 dp scaled by maxRatio; the title and pickers are laid out inside
        // it.
        rangeBackground.layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, dpToPxS(155, maxRatio))
        rangeBackground.id = View.generateViewId()
        val backgroundLayoutDrawable = GradientDrawable()
        backgroundLayoutDrawable.setColor(ZLColor.blackDeep.withAlpha(0.75f))
        backgroundLayoutDrawable.setCornerRadius(dpToPxS(6, maxRatio).toFloat())
        rangeBackground.background = backgroundLayoutDrawable
        rangeBackground.clipChildren = true
        rangeBackground.clipToOutline = true
        addView(rangeBackground)


        val rangeTitle = createPickerTitle().apply {
            layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, dpToPxS(20, maxRatio))
            id = View.generateViewId()
            text = context.getString(R.string.checkoutRange).uppercase()
            rangeBackground.addView(this)
        }


        // A translucent 45 dp band that shares its vertical constraints with the 135 dp pickers,
        // so it sits behind their middle row, the selected value.
        val pickerBackground = View(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(0, dpToPxS(45, maxRatio))
            id = View.generateViewId()
            background = GradientDrawable().apply {
                setColor(Color.WHITE.withAlpha(0.07f))
                cornerRadius = dpToPxS(12, maxRatio).toFloat()
            }
            rangeBackground.addView(this)
        }

        // The picker works on indexes 0 to 7 and shows the matching start numbers as labels; its
        // starting index is looked up from the stored lower bound.
        picker = createPicker().apply {
            layoutParams = ConstraintLayout.LayoutParams(0, dpToPxS(135, maxRatio))
            minValue = 0
            maxValue = startNumberArray.size - 1

            displayedValues = startNumberArray.map { it.toString() }.toTypedArray()
            textSize = dpToPxS(16, maxRatio).toFloat()
            value = startNumberArray.indexOf(GameSettings.RandomCheckoutSetting.range.first())
            // Either picker changing recomputes and saves both bounds, so the clamp also applies
            // when the lower bound is raised past the upper one.
            setOnValueChangedListener { _, oldVal, newVal ->
                saveNewRange()
            }
            rangeBackground.addView(this)
        }


        picker2 = createPicker().apply {
            layoutParams = ConstraintLayout.LayoutParams(0, dpToPxS(135, maxRatio))
            minValue = 0
            maxValue = endNumberArray.size - 1

            displayedValues = endNumberArray.map { it.toString() }.toTypedArray()
            textSize = dpToPxS(16, maxRatio).toFloat()
            value = endNumberArray.indexOf(GameSettings.RandomCheckoutSetting.range.last())
            setOnValueChangedListener { _, oldVal, newVal ->
                saveNewRange()
            }
            rangeBackground.addView(this)
        }


        // Runs once both pickers hold their loaded values, so a stored range with the upper index
        // below the lower one is clamped, saved and broadcast on each attach.
        saveNewRange()

        val tildeText = TextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            id = View.generateViewId()
            setMainFont(24f + 2, maxRatio)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            text = "~"
            rangeBackground.addView(this)
        }

        // Lays out the box: the two pickers form a horizontal pair between 26 dp side margins, and
        // the tilde is centred across the whole box, so it falls between them; everything below
        // the title is centred vertically.
        ConstraintSet().apply {
            clone(rangeBackground)

            // background
            connect(pickerBackground.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dpToPxS(20, maxRatio))
            connect(pickerBackground.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dpToPxS(20, maxRatio))
            connect(pickerBackground.id, ConstraintSet.TOP, rangeTitle.id, ConstraintSet.BOTTOM)
            connect(pickerBackground.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            // picker1
            connect(picker.id, ConstraintSet.START, rangeBackground.id, ConstraintSet.START, dpToPxS(26, maxRatio))
            connect(picker.id, ConstraintSet.END, picker2.id, ConstraintSet.START)
            connect(picker.id, ConstraintSet.TOP, rangeTitle.id, ConstraintSet.BOTTOM)
            connect(picker.id, ConstraintSet.BOTTOM, rangeBackground.id, ConstraintSet.BOTTOM)

            // picker2
            connect(picker2.id, ConstraintSet.START, picker.id, ConstraintSet.END)
            connect(picker2.id, ConstraintSet.END, rangeBackground.id, ConstraintSet.END, dpToPxS(26, maxRatio))
            connect(picker2.id, ConstraintSet.TOP, rangeTitle.id, ConstraintSet.BOTTOM)
            connect(picker2.id, ConstraintSet.BOTTOM, rangeBackground.id, ConstraintSet.BOTTOM)

            // ~
            connect(tildeText.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(tildeText.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(tildeText.id, ConstraintSet.TOP, rangeTitle.id, ConstraintSet.BOTTOM)
            connect(tildeText.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            applyTo(rangeBackground)
        }

        // The toggle carries a pro-only tag; its handler stores the flag the same way as the other
        // controls.
        val showCheckoutGuideControl: ZLCheckableButton = createCheckableControl(context.getString(R.string.showCheckoutGuide)).apply {
            isChecked = GameSettings.RandomCheckoutSetting.isShowCheckoutGuide
            onToggleLambda = { checked ->
                GameSettings.RandomCheckoutSetting.isShowCheckoutGuide = checked
                val editor = MyApp.sharedPref_gameSettings.edit()
                editor.putBoolean("randomCheckout_isShowCheckoutGuide", GameSettings.RandomCheckoutSetting.isShowCheckoutGuide)
                editor.apply()
                sendSettingUpdatedBroadcast()
            }
            showProOnlyTag()
        }

        addView(showCheckoutGuideControl)

        // Stacks the segmented control, the range box and the toggle, with vSpace gaps between
        // them and each stretched between the panel's start and end.
        ConstraintSet().apply {
            clone(this@SettingsRandomCheckout)

            connect(outModeSegmentedControl.id, ConstraintSet.TOP, this@SettingsRandomCheckout.id, ConstraintSet.TOP)
            connect(outModeSegmentedControl.id, ConstraintSet.START, this@SettingsRandomCheckout.id, ConstraintSet.START)
            connect(outModeSegmentedControl.id, ConstraintSet.END, this@SettingsRandomCheckout.id, ConstraintSet.END)

            connect(rangeBackground.id, ConstraintSet.TOP, outModeSegmentedControl.id, ConstraintSet.BOTTOM, vSpace)
            connect(rangeBackground.id, ConstraintSet.START, this@SettingsRandomCheckout.id, ConstraintSet.START)
            connect(rangeBackground.id, ConstraintSet.END, this@SettingsRandomCheckout.id, ConstraintSet.END)

            connect(showCheckoutGuideControl.id, ConstraintSet.TOP, rangeBackground.id, ConstraintSet.BOTTOM, vSpace)
            connect(showCheckoutGuideControl.id, ConstraintSet.START, this@SettingsRandomCheckout.id, ConstraintSet.START)
            connect(showCheckoutGuideControl.id, ConstraintSet.END, this@SettingsRandomCheckout.id, ConstraintSet.END)

            applyTo(this@SettingsRandomCheckout)
        }

    }
}
