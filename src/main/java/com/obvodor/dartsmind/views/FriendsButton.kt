/*
 * Provides an outlined, fully rounded small button with the uppercase friends label, plus a small
 * red dot that starts hidden. Callers show the dot through its visibility. The label's auto-size
 * range depends on the language and the label length. The dot is constrained to the label's
 * top-right corner by a ConstraintSet on the button itself.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLButtonStyle
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setFixedFontSize

class FriendsButton(context: Context) : ZLButton(context, ZLButtonSize.Small,navRatio)  {
    val dot : View
    init {
        layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,recommendedH)
        rippleColor = withAlpha(Color.WHITE,0.60f)
        textView.text =context.getString(R.string.friends).uppercase()
        setFixedFontSize(textView,18f, navRatio)
        // For languages where LanguageManager.isSquareLanguage is false, a label of five
        // characters or fewer sizes between 20 px and 20dp, scaled. Longer labels, and every label
        // in the other languages, size between 14 px and 14dp. The step is 1 px. For example,
        // FRIENDS has 7 characters and takes the 14 range.
        if (!LanguageManager.isSquareLanguage) {
            if (textView.text.length <= 5) {
                textView.setAutoSizeTextTypeUniformWithConfiguration(20, dpToPxS(20, navRatio), 1, TypedValue.COMPLEX_UNIT_PX)
            }else {
                textView.setAutoSizeTextTypeUniformWithConfiguration(14, dpToPxS(14, navRatio), 1, TypedValue.COMPLEX_UNIT_PX)
            }
        }else {
            textView.setAutoSizeTextTypeUniformWithConfiguration(14, dpToPxS(14, navRatio), 1, TypedValue.COMPLEX_UNIT_PX)
        }
        // A corner radius equal to the full height rounds both ends completely.
        radius = recommendedH.toFloat()
        style = ZLButtonStyle.Outlined
        // The dot is 34% of the button height. For example, a height of 100 px gives a 34 px dot.
        // Its corner radius equals the whole height, which is more than half the dot's size, so it
        // draws as a circle.
        val dotD = (recommendedH.toFloat() * 0.34)
        dot = View(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(dotD.toInt(),dotD.toInt())
            id = View.generateViewId()

            background = GradientDrawable().apply {
                cornerRadius = recommendedH.toFloat()
                setColor(ZLColor.redSoft)
            }
            visibility = View.GONE
        }
        addView(dot)

        // The offset is 1% of the height, cut to an int. A 100 px button gives a 1 px offset, and
        // anything under 100 px gives 0, which puts the dot exactly on the label's top-right
        // corner.
        val dotDX = (recommendedH.toFloat() * 0.01)

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        constraintSet.connect(dot.id, TOP, textView.id, TOP,dotDX.toInt())
        constraintSet.connect(dot.id, RIGHT, textView.id, RIGHT,dotDX.toInt())
        constraintSet.applyTo(this)
    }
}
