/*
 * Builds a list row for a game name: an outer ConstraintLayout 50 dp tall (scaled by navRatio)
 * holds an inner layout with a ripple background and clipping, linked to all four edges, which in
 * turn holds a short red bar and a text label. The inner layout is placed with a ConstraintSet
 * cloned from the outer view after the child is added. The bar and label go through a second set
 * returned by ViewHelpers.addViewAndCloneConstraints, which is applied to the inner layout.
 * colorBlock and gameNameView stay public for callers to recolour the bar and set the text.
 */
package app.nav

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class GameNameItemView(context: Context) : ConstraintLayout(context) {
    val colorBlock: View


    val gameNameView: TextView

    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            dpToPxS(50, navRatio)
        )
        // ConstraintSet links views by id, so this view needs a real id before it can serve as the
        // target of the edge connections below.
        id = View.generateViewId()

        val gameNameRL = ConstraintLayout(context).apply {
            ViewHelpers.setupLayoutSize(this, 0,0)
            background = createRippleDrawable(
                ZLColor.grayLight, ZLColor.grayRipple_soft, dpToPxS(6)
            )
            clipChildren = true
            clipToOutline = true
        }
        addView(gameNameRL)
        var constraintSet = ConstraintSet()
        // Cloning copies the layout's current constraints, so applying the set keeps them and only
        // adds the four edge links for gameNameRL.
        constraintSet.clone(this@GameNameItemView)
        constraintSet.connect(gameNameRL.id, TOP, this@GameNameItemView.id, TOP)
        constraintSet.connect(gameNameRL.id, BOTTOM, this@GameNameItemView.id, BOTTOM)
        constraintSet.connect(gameNameRL.id, LEFT, this@GameNameItemView.id, LEFT)
        constraintSet.connect(gameNameRL.id, RIGHT, this@GameNameItemView.id, RIGHT)
        constraintSet.applyTo(this@GameNameItemView)

        colorBlock = View(context).apply {
            layoutParams = LayoutParams(
                dpToPxS(5, navRatio),
                dpToPxS(18, navRatio),
            )
            // The label's left edge is connected to this id, so the bar must have one before the
            // constraints are applied.
            id = View.generateViewId()
            setBackgroundColor(ZLColor.redSoft)
        }
        gameNameRL.addView(colorBlock)

        gameNameView = TextView(context).apply {
            setMainFont(
                20f,
                ViewHelpers.setTextViewLayout(
                    0, LayoutParams.MATCH_PARENT, this, Gravity.START or Gravity.CENTER_VERTICAL
                )
            )
            setTextColor(ZLColor.blackDeep)
        }

        ViewHelpers.addViewAndCloneConstraints(gameNameRL, gameNameView, gameNameRL)
            .apply {
                // With top and bottom both connected the bar is centred vertically; the 1 dp
                // bottom margin shifts it up, e.g. in a 50 dp row an 18 dp bar sits (49 - 18) / 2
                // = 15.5 dp from the top.
                connect(colorBlock.id, LEFT, LayoutParams.PARENT_ID, LEFT, dpToPxS(10, navRatio))
                connect(colorBlock.id, TOP, LayoutParams.PARENT_ID, TOP)
                connect(colorBlock.id, BOTTOM, LayoutParams.PARENT_ID, BOTTOM, dpToPxS(1, navRatio))

                // The label starts 6 dp after the bar and, with the next link, ends 30 dp short of
                // the inner layout's right edge.
                connect(
                    gameNameView.id,
                    LEFT,
                    colorBlock.id,
                    RIGHT,
                    dpToPxS(6, navRatio)
                )
                connect(gameNameView.id, RIGHT, gameNameRL.id, RIGHT, dpToPxS(30, navRatio))
            }.applyTo(gameNameRL)
    }
}
