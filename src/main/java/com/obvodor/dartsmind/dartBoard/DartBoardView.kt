/*
 * Builds a square board assembly of side size, stacked inside one inner container in this order:
 * an optional dark circular disc, the background image, then a ZLDartBoard of radius r. A
 * ConstraintSet centres all three. The outer view only hosts the container, so the perspective
 * methods can rotate and shift the container in 3D while the outer bounds stay fixed. Clipping is
 * turned off at both levels, so the tilted board can draw beyond them.
 */
package com.obvodor.dartsmind.dartBoard

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor

class DartBoardView(context: Context, r: Float, hasThicknessView: Boolean = true) :
    ConstraintLayout(context) {

    var dartBoard: ZLDartBoard
    private val container = ConstraintLayout(context)
    private var boardThicknessView: ConstraintLayout? = null // dark disc behind the board that shows its thickness

    init {
        // the background image also holds the number ring around the board
        val size = ((r * 2f) * 1.2823529f).toInt()

        layoutParams = LayoutParams(size, size)
        clipChildren = false
        clipToPadding = false

        ViewHelpers.setupLayoutSize(container, size, size)
        // A large camera distance keeps the X and Y rotations set by the perspective methods from
        // looking strongly distorted.
        container.cameraDistance = dpToPxS(5200).toFloat()
        container.clipChildren = false
        addView(container)

        if (hasThicknessView) {
            boardThicknessView =
                ConstraintLayout(context).apply {
                    layoutParams = LayoutParams(size, size)
                    id = generateViewId()
                    background =
                        GradientDrawable().apply {
                            setColor(ZLColor.blackDeep)
                            // A corner radius of half the side turns the square background into a
                            // circle.
                            cornerRadius = size * 0.5f
                        }
                    scaleX = 0.995f
                    scaleY = 0.995f
                }

            // The disc is added first, so it is drawn beneath the image and the board that are
            // added after it.
            container.addView(boardThicknessView)
        }

        val dartBoardViewBg = ImageView(context)
        dartBoardViewBg.layoutParams = LayoutParams(size, size)
        dartBoardViewBg.id = generateViewId()
        dartBoardViewBg.scaleType = ImageView.ScaleType.FIT_CENTER
        ViewHelpers.setImageFromResources(
            context,
            dartBoardViewBg.resources,
            R.drawable.dartboard_bg_with_number,
            dartBoardViewBg,
        )
        container.addView(dartBoardViewBg)


        dartBoard = ZLDartBoard(context, r)
        dartBoard.id = generateViewId()
        container.addView(dartBoard)

        // The set is cloned only after all children are added, so it holds their ids; the
        // connections take effect at applyTo below.
        val constraintSet = ConstraintSet().apply { clone(container) }
        if (hasThicknessView) {
            // The !! holds because the disc was created above under the same flag. With both sides
            // constrained, the 18 dp right margin moves the disc off centre horizontally, while
            // top and bottom keep it vertically centred.
            constraintSet.connect(
                boardThicknessView!!.id,
                ConstraintSet.LEFT,
                PARENT_ID,
                ConstraintSet.LEFT
            )
            constraintSet.connect(
                boardThicknessView!!.id,
                ConstraintSet.RIGHT,
                PARENT_ID,
                ConstraintSet.RIGHT,
                dpToPxS(18)
            )
            constraintSet.connect(
                boardThicknessView!!.id,
                ConstraintSet.TOP,
                PARENT_ID,
                ConstraintSet.TOP
            )
            constraintSet.connect(
                boardThicknessView!!.id,
                ConstraintSet.BOTTOM,
                PARENT_ID,
                ConstraintSet.BOTTOM
            )
        }

        // The id returned by connectImageView is used for the opposite-side connection, which
        // centres the image on each axis.
        constraintSet.connect(
            ViewHelpers.connectImageView(
                dartBoardViewBg,
                constraintSet,
                ConstraintSet.LEFT,
                PARENT_ID,
                ConstraintSet.LEFT
            ), ConstraintSet.RIGHT, PARENT_ID, ConstraintSet.RIGHT
        )
        constraintSet.connect(
            ViewHelpers.connectImageView(
                dartBoardViewBg,
                constraintSet,
                ConstraintSet.TOP,
                PARENT_ID,
                ConstraintSet.TOP
            ), ConstraintSet.BOTTOM, PARENT_ID, ConstraintSet.BOTTOM
        )


        constraintSet.connect(dartBoard.id, ConstraintSet.LEFT, PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(dartBoard.id, ConstraintSet.RIGHT, PARENT_ID, ConstraintSet.RIGHT)
        constraintSet.connect(dartBoard.id, ConstraintSet.TOP, PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(
            dartBoard.id,
            ConstraintSet.BOTTOM,
            PARENT_ID,
            ConstraintSet.BOTTOM
        )
        constraintSet.applyTo(container)
    }

    /**
     * Tilts the container to the same pose setPerspective uses, over 1000 ms with a decelerating
     * curve, and calls doneFunc when the animation ends.
     */
    fun animatePerspective(doneFunc: () -> Unit = {}) {
        container.animate().rotationX(4f).rotationY(28f).rotation(-2f)
            .x(dpToPxS(20).toFloat())
            .setDuration(1000).setInterpolator(DecelerateInterpolator(2f))
            .withEndAction { doneFunc() }.start()
    }

    fun setPerspective() {
        // A rotation of 0 counts as the straight pose, so a container that is already tilted, or
        // partway through the animation, is left as it is.
        if (container.rotation == 0f) {
            container.rotationX = 4f
            container.rotationY = 28f
            container.rotation = -2f
            container.x = dpToPxS(20).toFloat()
        }
    }

    /**
     * Resets all four values that the perspective methods change, so setPerspective will apply
     * again afterwards.
     */
    fun setStraight() {
        container.rotationX = 0f
        container.rotationY = 0f
        container.rotation = 0f
        container.x = 0f
    }
}
