/*
 * Builds one fixed-height row showing a player's name, x01 and cricket averages with their
 * leg-count labels, and an avatar. The row holds an inner ripple-backed layout stretched to all
 * four edges, with the avatar on its right and a text column filling the space to its left. Each
 * view gets a generated id before a ConstraintSet connects it, and each set is cloned only after
 * the views are added, because constraints refer to views by id. None of this code sets any text,
 * so callers fill the exposed text views.
 */
package app.nav

import android.content.Context
import android.view.Gravity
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
import com.obvodor.dartsmind.views.PlayerAvatar
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class PlayerStatsRowView(context: Context): ConstraintLayout(context) {
    val nameView: TextView
    val x01AveView: TextView
    val x01FromXLegsLabel: TextView
    val cricketAveView: TextView
    val cricketFromXLegsLabel: TextView
    val avatar: PlayerAvatar
    init {
        val avatarSize = dpToPxS(50, navRatio)
        val rowHeight = dpToPxS(76, navRatio)
        layoutParams = LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            rowHeight
        )
        // The row needs its own id because the ConstraintSet below connects the inner layout to it
        // by that id.
        id = generateViewId()
        val layout = ConstraintLayout(context).apply {
            // The helper is given 0 by 0, and the four edge connections below then stretch the
            // inner layout over the whole row.
            ViewHelpers.setupLayoutSize(this, 0, 0)
            background = createRippleDrawable(ZLColor.grayLight, ZLColor.grayRipple_soft, dpToPxS(6, navRatio))
        }
        addView(layout)
        ConstraintSet().apply {
            // Cloning has to follow addView so the set includes the inner layout; applyTo then
            // writes the four edge connections back onto the row.
            clone(this@PlayerStatsRowView)
            connect(layout.id, LEFT, this@PlayerStatsRowView.id, LEFT)
            connect(layout.id, RIGHT, this@PlayerStatsRowView.id, RIGHT)
            connect(layout.id, TOP, this@PlayerStatsRowView.id, TOP)
            connect(layout.id, BOTTOM, this@PlayerStatsRowView.id, BOTTOM)
            applyTo(this@PlayerStatsRowView)
        }
        // The avatar is square at avatarSize, gets the fixed literal player id "emptyPlayerId",
        // and has preventInteraction applied.
        avatar = PlayerAvatar(context, avatarSize, "emptyPlayerId").apply {
            id = generateViewId()
            preventInteraction()
        }
        layout.addView(avatar)
        val statsLayout = ConstraintLayout(context).apply {
            // The match-constraint width lets the column stretch between the left edge and the
            // avatar once it is connected further down, and its height wraps the stacked texts.
            layoutParams = LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            id = generateViewId()
        }
        layout.addView(statsLayout)
        nameView = TextView(context).apply {
            // Only the name spans the full column width, so its width is bounded by the space left
            // of the avatar, while the other texts wrap their content.
            setMainFont(18f, ViewHelpers.setupTextViewLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, this, Gravity.START or Gravity.CENTER_VERTICAL))
            setTextColor(ZLColor.blackSoft)
        }
        statsLayout.addView(nameView)
        x01AveView = TextView(context).apply {
            setMainFont(16f, ViewHelpers.setupTextViewLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, this, Gravity.START or Gravity.CENTER_VERTICAL))
            setTextColor(ZLColor.grayDeep)
        }
        statsLayout.addView(x01AveView)
        x01FromXLegsLabel = TextView(context).apply {
            setMainFont(12f, ViewHelpers.setupTextViewLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, this, Gravity.START or Gravity.CENTER_VERTICAL), true)
            setTextColor(ZLColor.graySoft)
        }
        statsLayout.addView(x01FromXLegsLabel)
        cricketAveView = TextView(context).apply {
            setMainFont(16f, ViewHelpers.setupTextViewLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, this, Gravity.START or Gravity.CENTER_VERTICAL), true)
            setTextColor(ZLColor.grayDeep)
        }
        statsLayout.addView(cricketAveView)
        cricketFromXLegsLabel = TextView(context).apply {
            setMainFont(12f, ViewHelpers.setupTextViewLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, this, Gravity.START or Gravity.CENTER_VERTICAL), true)
            setTextColor(ZLColor.graySoft)
        }
        // The last label goes in through the helper, which returns the ConstraintSet filled below.
        // The name sits top-left, the x01 average 2 units below it, and the cricket average
        // directly under x01 with a -1 offset. Each leg label is 7 units right of its average,
        // with top and bottom tied to it so it centres on that line.
        ViewHelpers.addViewAndCloneConstraints(statsLayout, cricketFromXLegsLabel, statsLayout).apply {
            connect(nameView.id, TOP, statsLayout.id, TOP)
            connect(nameView.id, LEFT, statsLayout.id, LEFT)
            connect(x01AveView.id, TOP, nameView.id, BOTTOM, dpToPxS(2, navRatio))
            connect(x01AveView.id, LEFT, statsLayout.id, LEFT)
            connect(x01FromXLegsLabel.id, LEFT, x01AveView.id, RIGHT, dpToPxS(7, navRatio))
            connect(x01FromXLegsLabel.id, TOP, x01AveView.id, TOP)
            connect(x01FromXLegsLabel.id, BOTTOM, x01AveView.id, BOTTOM)
            connect(cricketAveView.id, TOP, x01AveView.id, BOTTOM, -dpToPxS(1, navRatio))
            connect(cricketAveView.id, LEFT, statsLayout.id, LEFT)
            connect(cricketFromXLegsLabel.id, LEFT, cricketAveView.id, RIGHT, dpToPxS(7, navRatio))
            connect(cricketFromXLegsLabel.id, TOP, cricketAveView.id, TOP)
            connect(cricketFromXLegsLabel.id, BOTTOM, cricketAveView.id, BOTTOM)
            applyTo(statsLayout)
        }
        // The avatar sits 14 units from the right edge with a 2-unit top margin. The text column
        // is tied top and bottom so it centres vertically, and runs from 14 units off the left
        // edge to 14 units before the avatar.
        ConstraintSet().apply {
            clone(layout)
            connect(avatar.id, RIGHT, layout.id, RIGHT, dpToPxS(14, navRatio))
            connect(avatar.id, TOP, layout.id, TOP, dpToPxS(2, navRatio))
            connect(avatar.id, BOTTOM, layout.id, BOTTOM)
            connect(statsLayout.id, TOP, layout.id, TOP)
            connect(statsLayout.id, BOTTOM, layout.id, BOTTOM)
            connect(statsLayout.id, LEFT, layout.id, LEFT, dpToPxS(14, navRatio))
            connect(statsLayout.id, RIGHT, avatar.id, LEFT, dpToPxS(14, navRatio))
            applyTo(layout)
        }
    }
}
