/*
 * Builds a 42dp-tall top-bar icon button: a 30dp ripple container with 6dp rounded corners holds a
 * tinted icon sized as a fraction of the bar height. The first button is 43dp wide with its
 * container pinned 10dp from the left. Other buttons are 36dp wide with the container centered
 * horizontally. The container is always centered vertically. The open hook updateState is called
 * at the end of init, so subclasses can restyle the button.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor

open class InGameTopButton(context: Context, isFirstButton: Boolean, imageId: Int, imageHeightRatio: Float = 0.66f) :
    ConstraintLayout(context) {

    /**
     * The getter recomputes the height on every read instead of storing it.
     */
    private val sectionH: Int
        get() = dpToPxS(42)

    val imageContainer = ConstraintLayout(context)
    val image = ImageView(context)

    init {
        // self setup
        // params
        layoutParams = if (isFirstButton)
            // The first button is 7dp wider than the others, which leaves room for the 10dp left
            // margin used below.
            LayoutParams(dpToPxS(43), sectionH) else LayoutParams(dpToPxS(36), sectionH)

        // id
        id = generateViewId()

        // style
        isFocusable = false



        // image container
        // params
        ViewHelpers.setupLayoutParams(imageContainer, LayoutParams(dpToPxS(30), dpToPxS(30)))

        // style
        imageContainer.background = createRippleDrawable(ZLColor.zoneD, null, dpToPxS(6))

        // adding to parent
        addView(imageContainer)


        // small image
        // params are applied while getting the image's resources for the drawable
        // style
        image.setImageDrawable(ResourcesCompat.getDrawable(ViewHelpers.applyImageLayoutParams(image, LayoutParams((sectionH * imageHeightRatio).toInt(), (sectionH * imageHeightRatio).toInt())), imageId, context.theme))
        // The tint replaces the drawable's own colours with blackSoft.
        image.imageTintList = ColorStateList.valueOf(ZLColor.blackSoft)

        // The icon's box is square, so CENTER_INSIDE scales the drawable down to fit without
        // cropping. For example, 42dp × 0.66 gives about 27.7dp, converted to whole pixels by
        // toInt.
        image.scaleType = ImageView.ScaleType.CENTER_INSIDE

        // adding to parent
        imageContainer.addView(image)


        // setting up the constraints
        ConstraintSet().also {constraint ->

            constraint.clone(imageContainer)
            // Pinning top to top and bottom to bottom centers the image vertically within the
            // container.
            constraint.connect(ViewHelpers.connectImageView(image, constraint, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            // Pinning left to left and right to right centers the image horizontally as well.
            constraint.connect(ViewHelpers.connectImageView(image, constraint, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            constraint.applyTo(imageContainer)
        }

        ConstraintSet().also {constraint ->

            constraint.clone(this)

            // Only the left edge is constrained here, so the container sits 10dp from the left
            // instead of being centered.
            if (isFirstButton)
            {
                constraint.connect(imageContainer.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(10))
            }
            else
            {
                constraint.connect(ViewHelpers.connectLayout(imageContainer, constraint, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            }

            // Both branches center the container vertically in the 42dp height.
            constraint.connect(ViewHelpers.connectLayout(imageContainer, constraint, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            constraint.applyTo(this)
        }

        // updating state
        updateState()
    }

    /**
     * The base implementation does nothing; subclasses override it to apply state-dependent
     * styling.
     */
    open fun updateState() {

    }
}
