/*
 * Draws one zone's mark count: setting markAmount swaps the centred image between three tally
 * drawables and a seal, and toggles a thin translucent line across the cell. The drawables are
 * loaded once from the app context and shared by every instance. The zone label built from
 * zoneCode starts hidden at the left edge, and callers must show it.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class MarkView(context: Context, private val gameName: GameName, var zoneCode: Int, private val flag: Int): ConstraintLayout(context) {

    private val markImage: ImageView
    private val sealLine: View
    val zoneNumberView: TextView

    /**
     * Every assignment rebuilds the image, even one that repeats the value. init never calls
     * updateMarkImage, so a new view shows no mark.
     */
    var markAmount: Int = 0
        set(value) {
            field = value
            updateMarkImage()
        }

    init {
        id = generateViewId()

        markImage = ImageView(context)
        markImage.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        markImage.id = generateViewId()
        markImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // adjustViewBounds with a 48 dp maxWidth lets a wide drawable shrink while it keeps its
        // aspect ratio.
        markImage.adjustViewBounds = true
        markImage.maxWidth = dpToPxS(48)
        addView(markImage)

        sealLine = View(context)
        sealLine.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, dpToPxS(3))
        sealLine.id = generateViewId()
        sealLine.setBackgroundColor(Color.WHITE.withAlpha(0.3f))
        sealLine.visibility = INVISIBLE
        addView(sealLine)

        zoneNumberView = TextView(context)
        // Fixed at 30 dp wide and full height, tied only to the left edge; it stays INVISIBLE
        // until a caller changes it.
        zoneNumberView.layoutParams = LayoutParams(dpToPxS(30), LayoutParams.MATCH_PARENT)
        zoneNumberView.id = generateViewId()
        zoneNumberView.setTextColor(ZLColor.grayLight.withAlpha(0.6f))
        zoneNumberView.setMainFont(22f, bold = true)
        zoneNumberView.gravity = Gravity.CENTER
        zoneNumberView.text = intToDartString(zoneCode, shortMode = true)
        zoneNumberView.visibility = INVISIBLE
        addView(zoneNumberView)

        val set = ConstraintSet()
        set.clone(this)
        set.connect(markImage.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        set.connect(markImage.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        set.connect(markImage.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(markImage.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        // With only top and bottom tied, the line is centred vertically, while markImage is tied
        // on all four sides and sits in the middle.
        set.connect(sealLine.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(sealLine.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        set.connect(zoneNumberView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        set.applyTo(this)
    }

    /**
     * Loaded on first access to the companion, so MyApp.appContext must be ready by then; every
     * MarkView gets these same Drawable objects.
     */
    companion object {
        val m1 = ResourcesCompat.getDrawable(MyApp.appContext.resources, R.drawable.ic_mark1, MyApp.appContext.theme)
        val m2 = ResourcesCompat.getDrawable(MyApp.appContext.resources, R.drawable.ic_mark2, MyApp.appContext.theme)
        val m3 = ResourcesCompat.getDrawable(MyApp.appContext.resources, R.drawable.ic_mark3, MyApp.appContext.theme)
        val mSeal = ResourcesCompat.getDrawable(MyApp.appContext.resources, R.drawable.mark_seal, MyApp.appContext.theme)
    }

    private fun updateMarkImage() {
        // The line shows for 4 or more, but only exactly 4 has an image: 5 shows the line over an
        // empty image, and 0 or a negative count clears both.
        if (markAmount >= 4) sealLine.visibility = VISIBLE
        else sealLine.visibility = INVISIBLE

        when (markAmount) {
            1 -> {
                markImage.setImageDrawable(m1)
            }
            2 -> {
                markImage.setImageDrawable(m2)
            }
            3 -> {
                markImage.setImageDrawable(m3)
            }
            4 -> {
                markImage.setImageDrawable(mSeal)
            }
            else -> {
                markImage.setImageDrawable(null)
            }
        }
    }
}
