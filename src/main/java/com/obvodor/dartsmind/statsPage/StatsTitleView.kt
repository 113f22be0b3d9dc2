/*
 * Builds a header for a stats section: a TextView filling the layout shows the game name in upper
 * case. For SelfUser and RemoteUser players, a transparent button with an indicator icon is also
 * added and pinned to the right edge. Its constraints come from a ConstraintSet cloned only after
 * both children exist. A bottom line is added last for every player type. For other player types
 * rightIndicator stays null, so callers must check it before use.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.addBottomLine
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

class StatsTitleView(context: Context, playerId: String, private val gameName: GameName, private val maxRatio: Float) : ConstraintLayout(context) {

    var rightIndicator: ZLButton? = null


    init {
        TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
            // Left-centred text spans the whole layout, so a right indicator overlaps its right
            // end rather than shrinking it.
            gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            setMainFont(18f, maxRatio)
            setTextColor(ZLColor.blackSoft)
            text = gameName.value.uppercase(Locale.ROOT)
            this@StatsTitleView.addView(this)
        }

        val playerType = playerId.getPlayerTypeById()

        // Any other player type skips the indicator.
        if (playerType == PlayerType.SelfUser || playerType == PlayerType.RemoteUser ) {
            rightIndicator = ZLButton(context).apply {
                layoutParams = LayoutParams(50.dpToPxS(maxRatio),  30.dpToPxS(maxRatio))
                id = View.generateViewId()
                addIcon(R.drawable.yellow_indicator, ButtonIconPosition.Right, 20.dpToPxS(maxRatio))
                // Clearing the tint lets the yellow drawable keep its own colours instead of the
                // button's icon tint.
                iconView?.imageTintList = null
                bgColor = Color.TRANSPARENT
                rippleColor = ZLColor.grayRipple_soft
                this@StatsTitleView.addView(this)
            }

            ConstraintSet().apply {
                // Cloning must follow addView, so the set already holds the indicator's generated
                // id; applyTo then replaces the layout's constraints with this set.
                clone(this@StatsTitleView)

                connect(rightIndicator!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(rightIndicator!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                // Top and bottom are both tied to the parent, which centres the button vertically,
                // and the 2 dp bottom margin, scaled by maxRatio, lifts it slightly.
                connect(rightIndicator!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 2.dpToPxS(maxRatio))

                applyTo(this@StatsTitleView)
            }
        }

        addBottomLine(ZLColor.blackSoft, 1)
    }


}
