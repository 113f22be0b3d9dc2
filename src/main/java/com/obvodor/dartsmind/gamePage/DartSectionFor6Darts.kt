/*
 * Builds a six-dart display by placing two DartGroup views inside the inherited
 * DartSectionForXDarts container and linking them with a ConstraintSet. The init block first
 * creates the groups. Each gets a generated id, is appended to dartGroups and is added as a child.
 * Only then is the layout cloned into the constraint set, because connections can refer only to
 * children that already exist and have ids. ZLDevice.orientation chooses a side-by-side chain in
 * landscape and a top-to-bottom chain otherwise. When inDartsVisionPage is true, taps on dart and
 * shot-result views go through the private companion handlers to onDartTapped.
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

class DartSectionFor6Darts(context: Context, gameName: GameName, inDartsVisionPage: Boolean = false, bigSize: Boolean = false) :
    DartSectionForXDarts(context, gameName) {
    init {

        // Children are not clipped to their own bounds, so dart views may draw past them.
        clipChildren = false

        // Both dimensions wrap content, so the section takes the size of its two groups plus the
        // gap between them.
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)


        // Group size in dp is 52 for bigSize and 34 otherwise; dpToPxS converts it to pixels
        // before it is given to each DartGroup.
        val dartGroupDpPath = if (bigSize) 52 else 34
        val dartSectionSize = dpToPxS(dartGroupDpPath)

        // Groups are appended in order, so dartGroups[0] heads the chain and dartGroups[1] follows
        // it.
        repeat(2) {

            val group = DartGroup(context, dartSectionSize, inDartsVisionPage, bigSize)
            group.id = generateViewId()

            dartGroups.add(group)

            addView(group)

            // The index i given to the handlers is the position inside its own group, so both
            // groups report indices starting at 0.
            if (inDartsVisionPage) {
                for (i in 0..<group.dartViews.size) {
                    group.dartViews[i].setOnClickListener { view -> onDartViewClickHandler(this, i, view) }
                    group.shootResultViews[i].setOnClickListener { view -> onShootResultClickHandler(this, i, view) }
                }
            }

        }

        val constraintSet = ConstraintSet()

        // Copies the current constraints of the children added above; the groups must already be
        // children with ids for the connect calls to work.
        constraintSet.clone(this)

        // In landscape the groups sit side by side. Each is pinned to the parent's top and bottom,
        // which centres it vertically, and there is a 6 dp gap between them.
        if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {


            repeat(2) {

                constraintSet.connect(dartGroups[it].id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.connect(dartGroups[it].id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

                // A packed chain keeps both groups together at the centre instead of spreading
                // them across the width.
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

            // The chain exists only because group 0 and group 1 are linked in both directions and
            // both ends are tied to the parent.
            constraintSet.connect(dartGroups[1].id, ConstraintSet.LEFT, dartGroups[0].id, ConstraintSet.RIGHT)
            constraintSet.connect(
                dartGroups[1].id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT
            )
        } else {


            // In any other orientation the groups are stacked vertically, centred horizontally and
            // 4 dp apart.
            repeat(2) {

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
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
        }

        // Writes the constraints back to the children; without this call none of the connections
        // above take effect.
        constraintSet.applyTo(this)

    }


    /**
     * Tap routing for the vision page. Each handler passes the per-group index to onDartTapped,
     * running it inside doIfViewActive.
     */
    private companion object {

        fun onDartViewClickHandler(darts: DartSectionFor6Darts, index: Int, view: View) {
            // get() is called at once on a new reference, so it yields the section passed in, and
            // the tap is handled inside doIfViewActive.
            WeakReference(darts).get()?.let { section ->
                section.doIfViewActive {
                    section.dartViewTapHandler(index)
                }
            }
        }

        fun onShootResultClickHandler(darts: DartSectionFor6Darts, index: Int, view: View) {
            WeakReference(darts).get()?.let { section ->
                section.doIfViewActive {
                    section.shootResultTapHandler(index)
                }
            }
        }

        /**
         * Both tap kinds end in the same onDartTapped call, so for a given index a tap on a dart
         * and a tap on its shot result have the same effect.
         */
        fun DartSectionFor6Darts.dartViewTapHandler(index: Int) {
            onDartTapped(index)
        }

        fun DartSectionFor6Darts.shootResultTapHandler(index: Int) {
            onDartTapped(index)
        }
    }
}
