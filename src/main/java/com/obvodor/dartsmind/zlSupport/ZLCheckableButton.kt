/*
 * A checkable button built as a ConstraintLayout holding a one-line uppercase label and a state
 * icon, laid out in one of two CheckableStyle arrangements. The checked state lives in the view's
 * selected flag. A click calls toggle, which flips the flag, reports the new value to
 * onToggleLambda, then lets updateUI pick the icon and tint. The background is a state list,
 * rebuilt whenever bgColor or rippleColor changes. After showProOnlyTag, toggle refuses to check
 * the button for non-pro accounts and raises an upgrade dialog flag instead.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.text.LineBreaker
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.ProOnlyLabelSize
import com.obvodor.dartsmind.views.ProOnlyView

class ZLCheckableButton(
    context: Context,
    private val maxRatio: Float,
    private val style: CheckableStyle = CheckableStyle.RadioButton,
    private val uncheckedTintColor: Int = Color.WHITE,
    private val checkedTintColor: Int = ZLColor.greenSoft,
) : ConstraintLayout(context), Checkable {
    /**
     * Rounded 6dp corners (scaled through dpToPxS with maxRatio) only for RadioButton; every other
     * style gets square corners.
     */
    private val radius = if (style == CheckableStyle.RadioButton) dpToPxS(6, maxRatio).toFloat() else 0.toFloat()
    var bgColor: Int = withAlpha(ZLColor.blackDeep, 0.7f)
        set(value) {
            field = value
            setBgDrawable()
        }

    var rippleColor: Int = ZLColor.grayRipple_deep
        set(value) {
            field = value
            setBgDrawable()
        }

    var onToggleLambda: (Boolean) -> Unit = { isChecked -> }

    val textView: TextView
    private val imageView: ImageView

    /**
     * The init block runs after the property initializers above, so setBgDrawable already sees
     * radius, bgColor and rippleColor. The icon stays empty until setChecked or toggle first runs
     * updateUI.
     */
    init {
        setBgDrawable()
        setOnClickListener { toggle() }

        textView = {
            val textView = TextView(context)
            ViewHelpers.setupTextView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, textView)
            if (style == CheckableStyle.RadioButton) {
                textView.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                // The 35dp left padding matches the 35dp-wide icon column set up below, so the
                // text starts just right of the icon.
                textView.setPadding(dpToPxS(35, maxRatio), 0, dpToPxS(10, maxRatio), 0)
            } else {
                textView.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
                textView.setPadding(dpToPxS(6, maxRatio), 0, dpToPxS(6, maxRatio), 0)
            }

            textView.setTextColor(Color.WHITE)
            textView.setMainFont(18f, maxRatio, true)
            textView.breakStrategy = LineBreaker.BREAK_STRATEGY_SIMPLE
            textView.maxLines = 1

            textView
        }.invoke()
        addView(textView)

        imageView = {
            val imageView = ImageView(context)
            if (style == CheckableStyle.RadioButton) {
                imageView.layoutParams = LayoutParams(dpToPxS(35, maxRatio), ViewGroup.LayoutParams.MATCH_PARENT)
                imageView.setPadding(dpToPxS(4, maxRatio), 0, 0, dpToPxS(1, maxRatio))
                imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            } else if (style == CheckableStyle.LeftCornerCheck) {
                imageView.layoutParams = LayoutParams(dpToPxS(26, maxRatio), dpToPxS(26, maxRatio))
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                // Shifts the corner mark half a pixel up and left of the button's top-left corner.
                imageView.x = -.5f
                imageView.y = -.5f
            }
            imageView.id = View.generateViewId()

            imageView
        }.invoke()
        addView(imageView)
    }

    private fun setBgDrawable() {
        // Create a state list drawable
        val backgroundDrawable = StateListDrawable().apply {
            // Fade times in milliseconds when moving between the disabled and enabled entries.
            setEnterFadeDuration(140)
            setExitFadeDuration(80)
            // Disabled state
            addState(
                intArrayOf(-android.R.attr.state_enabled),
                GradientDrawable().apply {
                    cornerRadius = radius
                    setColor(ZLColor.graySoft)
                })

            addState(
                StateSet.WILD_CARD,
                createRippleDrawable(bgColor, rippleColor, radius)
            )
        }

        this.background = backgroundDrawable
    }

    private fun updateUI() {
        if (isSelected) {
            if (style == CheckableStyle.RadioButton) {
                imageView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_checkable_checked, context.theme))
            } else if (style == CheckableStyle.LeftCornerCheck) {
                imageView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.left_corner_checked, context.theme))
            }
            imageView.imageTintList = ColorStateList.valueOf(checkedTintColor)
        } else {
            if (style == CheckableStyle.RadioButton) {
                imageView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_checkable_unchecked, context.theme))
            } else if (style == CheckableStyle.LeftCornerCheck) {
                imageView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.left_corner_checked, context.theme))
            }
            imageView.imageTintList = ColorStateList.valueOf(uncheckedTintColor)
        }
    }

    var buttonText: String
        get() = textView.text.toString()
        set(value) {
            // The text is stored uppercased, so the getter returns it that way: setting "Double
            // out" reads back "DOUBLE OUT".
            textView.text = value.uppercase()
        }

    private var isProOnly: Boolean = false

    override fun isChecked(): Boolean {
        return this.isSelected
    }

    override fun setChecked(checked: Boolean) {
        // Unlike toggle, setChecked never calls onToggleLambda, so setting the state from code
        // does not fire the callback. It still refreshes the icon even when the state is
        // unchanged.
        if (this.isSelected != checked)
            this.setSelected(checked)
        updateUI()
    }

    fun showProOnlyTag() {
        isProOnly = true
        val proOnlyView = ProOnlyView(context, ProOnlyLabelSize.Normal, maxRatio)
        addView(proOnlyView)

        val set = ConstraintSet()
        set.clone(this)
        // With top and bottom both tied to the parent, the label is centred vertically. It sits
        // 10dp in from the right edge.
        set.connect(proOnlyView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(proOnlyView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        set.connect(proOnlyView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(10, maxRatio))
        set.applyTo(this)
    }

    override fun toggle() {
        // The gate only blocks checking. An already selected button can always be unchecked.
        if (isProOnly && !AppVars.isProAccount && !isSelected) {
            // Writes the flag only when it differs from the current value, so repeated taps do not
            // write an equal value again.
            if (AppVars.globalUIFlagInfo.value != UIFlagInfo(UIFlag.UpgradeToProDialog))
                AppVars.globalUIFlagInfo.value = UIFlagInfo(UIFlag.UpgradeToProDialog)
            return
        }
        // The flag is flipped before the callback runs, so the callback receives the new state.
        // The icon updates after the callback returns.
        this.setSelected(!this.isSelected)
        onToggleLambda(isSelected)

        updateUI()
    }
}
