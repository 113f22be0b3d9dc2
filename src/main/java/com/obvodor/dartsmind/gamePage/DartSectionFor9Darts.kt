/*
 * Lays out three DartGroup views for a nine-dart display inside the inherited DartSectionForXDarts
 * container. The groups are created first. Each gets a generated id, is appended to dartGroups and
 * is added as a child. Afterwards the layout is cloned into a ConstraintSet and linked, since
 * connections need existing children with ids. In landscape the three groups form a horizontal
 * packed chain, and in any other orientation they are stacked vertically. With inDartsVisionPage
 * set, taps on each dart and shot-result view are sent through the private companion to
 * onDartTapped, along with the view's index inside its group.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.ZLDevice
import java.lang.ref.WeakReference

class DartSectionFor9Darts (context: Context, gameName: GameName, inDartsVisionPage : Boolean = false, bigSize: Boolean = false) : DartSectionForXDarts(context, gameName) {

    init {

        // Children are not clipped to their own bounds.
        clipChildren = false

        // In portrait outside the vision page the width is 0, which ConstraintLayout treats as
        // match-constraint, so the width comes from the constraints the parent puts on this view.
        // In every other case both dimensions wrap content.
        layoutParams = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT && !inDartsVisionPage) {
            ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        } else {
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        }

        // Group size in dp is 52 when bigSize is set, otherwise 30 on pad-size devices and 28
        // elsewhere. For example, a non-pad device with bigSize false passes dpToPxS(28) to each
        // group.
        val dartGroupDpPath = if (bigSize) 52 else if (ZLDevice.isPadSize) 30 else 28
        val dartSectionSize = dpToPxS(dartGroupDpPath)

        // The order of dartGroups is the chain order: index 0 comes first and index 2 last.
        repeat(3) {
            val group = DartGroup(context, dartSectionSize, inDartsVisionPage, bigSize)
            group.id = generateViewId()

            dartGroups.add(group)

            addView(group)

            // The listeners use i, the index within the group, so each of the three groups reports
            // indices from 0 upward.
            if (inDartsVisionPage) {
                for (i in 0..<group.dartViews.size) {
                    group.dartViews[i].setOnClickListener { view -> onDartViewClickHandler(this, i, view) }
                    group.shootResultViews[i].setOnClickListener { view -> onShootResultClickHandler(this, i, view) }
                }
            }

        }

        val constraintSet = ConstraintSet()

        // Snapshot of the three children's current constraints; it must come after the addView
        // calls above.
        constraintSet.clone(this)

        // In landscape each group is pinned to the parent's top and bottom so it is centred
        // vertically, and neighbouring groups are 6 dp apart.
        if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {


            repeat(3) {

                constraintSet.connect(dartGroups[it].id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.connect(dartGroups[it].id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

                // The packed style keeps the three groups together at the centre of the available
                // width.
                constraintSet.setHorizontalChainStyle(dartGroups[it].id, ConstraintSet.CHAIN_PACKED)
            }

            constraintSet.connect(
                dartGroups[0].id,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT
            )
            constraintSet.connect(
                dartGroups[0].id,
                ConstraintSet.RIGHT,
                dartGroups[1].id,
                ConstraintSet.LEFT,
                dpToPxS(6)
            )

            // Each pair of neighbours is linked in both directions, and the two outer ends go to
            // the parent; removing any one link breaks the chain.
            constraintSet.connect(dartGroups[1].id, ConstraintSet.LEFT, dartGroups[0].id, ConstraintSet.RIGHT)
            constraintSet.connect(
                dartGroups[1].id,
                ConstraintSet.RIGHT,
                dartGroups[2].id,
                ConstraintSet.LEFT,
                dpToPxS(6)
            )

            constraintSet.connect(dartGroups[2].id, ConstraintSet.LEFT, dartGroups[1].id, ConstraintSet.RIGHT)
            constraintSet.connect(
                dartGroups[2].id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT
            )
        } else {


            // In any other orientation the groups are stacked top to bottom, centred horizontally,
            // with 4 dp between neighbours.
            repeat(3) {

                constraintSet.connect(dartGroups[it].id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                constraintSet.connect(dartGroups[it].id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

                constraintSet.setVerticalChainStyle(dartGroups[it].id, ConstraintSet.CHAIN_PACKED)
            }


            constraintSet.connect(dartGroups[0].id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            constraintSet.connect(
                dartGroups[0].id,
                ConstraintSet.BOTTOM,
                dartGroups[1].id,
                ConstraintSet.TOP,
                dpToPxS(4)
            )

            constraintSet.connect(dartGroups[1].id, ConstraintSet.TOP, dartGroups[0].id, ConstraintSet.BOTTOM)
            constraintSet.connect(
                dartGroups[1].id,
                ConstraintSet.BOTTOM,
                dartGroups[2].id,
                ConstraintSet.TOP,
                dpToPxS(4)
            )

            // The last group closes the vertical chain by linking back to group 1 and down to the
            // parent bottom.
            constraintSet.connect(dartGroups[2].id, ConstraintSet.TOP, dartGroups[1].id, ConstraintSet.BOTTOM)
            constraintSet.connect(
                dartGroups[2].id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
        }

        // Applies the built constraints to the children; until this call the connections exist
        // only in the set.
        constraintSet.applyTo(this)

    }

    /**
     * Tap routing used only when the listeners were attached in the vision page.
     */
    private companion object {

        fun onDartViewClickHandler(darts: DartSectionFor9Darts, index: Int, view: View) {
            // get() on the new reference returns the section argument, and the tap is handled only
            // inside doIfViewActive.
            WeakReference(darts).get()?.let { section ->
                section.doIfViewActive {
                    section.dartViewTapHandler(index)
                }
            }
        }

        fun onShootResultClickHandler(darts: DartSectionFor9Darts, index: Int, view: View) {
            WeakReference(darts).get()?.let { section ->
                section.doIfViewActive {
                    section.shootResultTapHandler(index)
                }
            }
        }

        /**
         * Dart taps and shot-result taps both call onDartTapped with the same per-group index, so
         * either view triggers the same action.
         */
        fun DartSectionFor9Darts.dartViewTapHandler(index: Int) {
            onDartTapped(index)
        }

        fun DartSectionFor9Darts.shootResultTapHandler(index: Int) {
            onDartTapped(index)
        }
    }
}
