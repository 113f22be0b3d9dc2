/*
 * Builds one player row in code: a rounded ripple card holding an avatar on the left and, beside
 * it, a stack of an account-type label, a one-line name and a recent X01 ppd view. All child views
 * are created and wired in init, and three ConstraintSets are then applied in order to the cell,
 * the box and the card. Each set is built only after its views have been added, because applyTo
 * only affects children that already exist. The public fields let callers fill in the row
 * afterwards.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP

import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.views.AccountTypeLabel
import com.obvodor.dartsmind.views.PlayerAvatar
import com.obvodor.dartsmind.views.RecentX01ppdView
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont

open class PlayerCell(context: Context): ConstraintLayout(context) {

    val bgCard: ConstraintLayout
    val avatar: PlayerAvatar
    val box: ConstraintLayout
    val nameView: TextView
    val x01ppdView: RecentX01ppdView
    val accountTypeView: AccountTypeLabel

    init {
        avatar = PlayerAvatar(context, dpToPxS(52, navRatio), "emptyPlayerId", showLoading = false)
        x01ppdView = RecentX01ppdView(context,"emptyPlayerId", false, navRatio, false)

        // The row spans the full width and has a fixed height of 84 dp, converted through dpToPxS
        // with navRatio. The card inside fills this height minus the margins set below.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(84, navRatio))
        // The cell needs an id because the first ConstraintSet connects the card to the cell
        // through this id.
        id = generateViewId()

        // A null player list counts as 0, which selects the tighter-gap branch below.
        val opponentsCount = AppVars.playerInfoArray.value?.size ?: 0

        bgCard = ConstraintLayout(context).apply {
            // A width and height of zero mean match-constraints, so the card's size comes only
            // from its connections to the cell.
            layoutParams = LayoutParams(0, 0)
            id = generateViewId()
            background = createRippleDrawable(ZLColor.grayLight, ZLColor.grayRipple_soft, cornerRadius = dpToPx(6))
        }
        addView(bgCard)

        ConstraintSet().apply {
            clone(this@PlayerCell)
            // Because && binds before ||, the 4 dp bottom gap applies to a non-pad device in
            // portrait, or whenever there is at most one player. For example, a landscape phone
            // with 3 players takes the else branch and gets a 10 dp gap. Both branches share the 2
            // dp side margins and the flush top.
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT && !ZLDevice.isPadSize || opponentsCount <= 1) {
                connect(bgCard.id, LEFT,this@PlayerCell.id, LEFT,dpToPxS(2, navRatio))
                connect(bgCard.id, RIGHT,this@PlayerCell.id, RIGHT,dpToPxS(2, navRatio))
                connect(bgCard.id, TOP,this@PlayerCell.id, TOP)
                connect(bgCard.id, BOTTOM,this@PlayerCell.id, BOTTOM,dpToPxS(4, navRatio))
            } else {
                connect(bgCard.id, LEFT,this@PlayerCell.id, LEFT,dpToPxS(2, navRatio))
                connect(bgCard.id, RIGHT,this@PlayerCell.id, RIGHT,dpToPxS(2, navRatio))
                connect(bgCard.id, TOP,this@PlayerCell.id, TOP)
                connect(bgCard.id, BOTTOM,this@PlayerCell.id, BOTTOM,dpToPxS(10, navRatio))
            }
        }.applyTo(this)

        avatar.apply {
            id = generateViewId()
            imStatusDot.visibility = View.VISIBLE
            preventInteraction()
        }
        bgCard.addView(avatar)

        // A width of 0 lets the box stretch from 10 dp right of the avatar to 14 dp inside the
        // card's right edge. Tying both its top and bottom to the card centres its wrapped height
        // vertically.
        box = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
            id = generateViewId()
        }
        bgCard.addView(box)

        accountTypeView = AccountTypeLabel(context, navRatio).apply {
            id = generateViewId()
            updateUI(true)
        }
        box.addView(accountTypeView)

        nameView = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            id = generateViewId()
            setPadding(0, dpToPxS(1, navRatio), 0, 0)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setTextColor(ZLColor.blackSoft)
            maxLines = 1
            setMainFont(18f, navRatio)
        }
        box.addView(nameView)

        box.addView(x01ppdView)

        // Stacks the label, name and ppd view from the box's top-left corner, each chained to the
        // bottom of the view above it.
        ConstraintSet().apply {
            clone(box)
            connect(accountTypeView.id, LEFT, PARENT_ID, LEFT)
            connect(accountTypeView.id, TOP, PARENT_ID, TOP)
            connect(nameView.id, TOP, accountTypeView.id, BOTTOM)
            connect(x01ppdView.id, TOP, nameView.id, BOTTOM, -dpToPxS(2, navRatio))
        }.applyTo(box)

        ConstraintSet().apply {
            clone(bgCard)
            // The avatar sits 14 dp inside the card's left edge, and because its top and bottom
            // are both tied to the card it is centred vertically.
            connect(avatar.id, LEFT, bgCard.id, LEFT, dpToPxS(14, navRatio))
            connect(avatar.id, TOP, bgCard.id, TOP)
            connect(avatar.id, BOTTOM, bgCard.id, BOTTOM)
            connect(box.id, LEFT, avatar.id, RIGHT, dpToPxS(10, navRatio))
            connect(box.id, RIGHT, bgCard.id, RIGHT, dpToPxS(14, navRatio))
            connect(box.id, TOP, bgCard.id, TOP)
            connect(box.id, BOTTOM, bgCard.id, BOTTOM)
        }.applyTo(bgCard)
    }
}
