/*
 * Shows a T-shirt drawable tinted by the score band it falls in and sized to 70% of this layout,
 * centred. The tint is chosen once in the constructor, and the constraints are applied each time
 * the view is attached to a window.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor

class TshirtView(context: Context, val score: Int): ConstraintLayout(context) {
    val tshirt: ImageView = ImageView(context)

    init {
        // A 0x0 size means match-constraint, so the real size comes from the percent constraints
        // set in onAttachedToWindow.
        tshirt.layoutParams = ConstraintLayout.LayoutParams(0, 0)
        tshirt.id = View.generateViewId()
        ViewHelpers.setImageFromResources(context, tshirt.resources, R.drawable.tshirt, tshirt)
        tshirt.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(tshirt)

        // Each band is half-open, so 299 is purple and 300 is yellowSoft. Scores of 850 and above,
        // and any negative score, fall through to black.
        if(0 <= score && score < 150){
            tshirt.imageTintList = ColorStateList.valueOf(Color.WHITE)
        } else if(150 <= score && score < 300){
            tshirt.imageTintList = ColorStateList.valueOf(ZLColor.purple)
        } else if(300 <= score && score < 450){
            tshirt.imageTintList = ColorStateList.valueOf(ZLColor.yellowSoft)
        } else if(450 <= score && score < 600){
            tshirt.imageTintList = ColorStateList.valueOf(ZLColor.greenSoft)
        } else if(600 <= score && score < 700){
            tshirt.imageTintList = ColorStateList.valueOf(ZLColor.blueSoft)
        } else if(700 <= score && score < 850){
            tshirt.imageTintList = ColorStateList.valueOf(ZLColor.redSoft)
        } else {
            tshirt.imageTintList = ColorStateList.valueOf(Color.BLACK)
        }
    }

    public override fun onAttachedToWindow(){
        super.onAttachedToWindow()
        val cons = ConstraintSet()
        cons.clone(this)
        // Tying all four sides to the parent centres the image, and the percent constraints below
        // make it 70% of the parent in each direction.
        cons.connect(tshirt.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        cons.connect(tshirt.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        cons.connect(tshirt.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        cons.connect(tshirt.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        cons.constrainPercentWidth(tshirt.id, 0.7f)
        cons.constrainPercentHeight(tshirt.id, 0.7f)
        cons.applyTo(this)
    }




}
