/*
 * Builds one language row in code: a full-width, 48dp-tall ConstraintLayout with a text label on
 * the left and a check icon on the right. Its background is a ripple built from transparent and
 * ZLColor.grayLight. The adapter reads textView and indicator directly to set the label and toggle
 * the icon.
 */
package app.nav

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

/**
 * Lint is silenced because the only constructor takes a Context, so the cell is created in code
 * rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
class LanguageCell(context: Context) : ConstraintLayout(context) {

    val textView: TextView = TextView(context).apply {
        // A MATCH_CONSTRAINT width lets the left and right constraints below decide how wide the
        // label is.
        layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_PARENT)
        id = View.generateViewId()
        gravity = Gravity.CENTER_VERTICAL or Gravity.START
        setMainFont(20f)
        setTextColor(ZLColor.blackSoft)
    }

    val indicator: ImageView = ImageView(context).apply {
        ViewHelpers.setImageFromResources(
            context,
            ViewHelpers.applyImageLayoutParams(this, LayoutParams(dpToPxS(40), LayoutParams.MATCH_PARENT)),
            R.drawable.ic_checkable_checked,
            this
        )
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageTintList  = ColorStateList.valueOf(ZLColor.blackSoft)
    }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(48))
        id = View.generateViewId()
        background = createRippleDrawable(Color.TRANSPARENT, ZLColor.grayLight)

        addView(textView)
        addView(indicator)

        // The set clones the cell after both children are added, so their generated ids and layout
        // params are captured. The label spans from 14dp in on the left to 100dp short of the
        // right edge, leaving room for the 40dp icon pinned 10dp from the right.
        val constraintSet = ConstraintSet().apply {
            clone(this@LanguageCell)
            connect(textView.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT, dpToPxS(14))
            connect(textView.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT, dpToPxS(100))
            connect(indicator.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT, dpToPxS(10))
        }
        constraintSet.applyTo(this)
    }

}
