/*
 * Builds a stats screen with a sub-navigation strip and a page area that switches between a
 * standard cricket stats page and an other-crickets stats page. Device orientation decides the
 * layout: in landscape the strip is a vertical column with the pages filling the width to its
 * right, and in portrait it is a bar on top with the pages filling the height below. Both pages
 * are built once in init, and a tap on the strip calls navTapped, which only toggles their
 * visibility.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLNav
import com.obvodor.dartsmind.zlSupport.ZLNavStyle

class CricketStatsPageContainer(context: Context, private val playerId: String): ConstraintLayout(context)
{
    private val maxRatio: Float = navRatio
    private val sideMargin: Int = dpToPxS(12)

    val subNav: ZLNav
    val cricketStatsPage: CricketStatsPageGeneral
    val otherCricketStatsPage: OtherCricketStatsPage

    private val pageContainer: ConstraintLayout

    init
    {
        this.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        this.setBackgroundColor(Color.WHITE)

        // Landscape gets a vertical nav and portrait a horizontal one; the same orientation check
        // repeats below for sizes and constraints, so all branches must agree.
        val navStyle = if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) ZLNavStyle.Vertical else ZLNavStyle.Horizontal

        val subNavContainer = ConstraintLayout(context)
        if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Landscape uses a 96dp column padded on the left only, and portrait a 36dp bar padded
            // on both sides; the container gets no constraints, so ConstraintLayout places it
            // top-left.
            subNavContainer.layoutParams = LayoutParams(dpToPxS(96), LayoutParams.MATCH_PARENT)
            subNavContainer.setPadding(sideMargin, 0, 0, 0)
        }
        else
        {
            subNavContainer.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(36, maxRatio))
            subNavContainer.setPadding(sideMargin, 0, sideMargin, 0)
        }
        subNavContainer.id = View.generateViewId()
        this.addView(subNavContainer)

        // Item order fixes the index that reaches navTapped: 0 is standard cricket and 1 is other
        // crickets.
        val items = listOf(GameName.StandardCricket.value, context.getString(R.string.otherCrickets))
        subNav = ZLNav(context, items, navStyle, maxRatio)
        subNav.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        subNav.id = View.generateViewId()
        subNav.lineColor = ZLColor.zoneDeep
        subNav.onSelectLambda = {
            navTapped(it)
        }
        subNavContainer.addView(subNav)


        pageContainer = ConstraintLayout(context)
        // Zero along the main axis means match-constraint, so the page area stretches between the
        // constraints set below.
        ViewHelpers.setupLayoutParams(
            pageContainer,
            if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) LayoutParams(0, LayoutParams.MATCH_PARENT)
            else LayoutParams(LayoutParams.MATCH_PARENT, 0)
        )
        this.addView(pageContainer)


        // Cloned only after both views are added, so applyTo finds them as children; the page area
        // runs from the strip's far edge to the parent's edge.
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            constraintSet.connect(pageContainer.id, ConstraintSet.LEFT, subNavContainer.id, ConstraintSet.RIGHT)
            constraintSet.connect(pageContainer.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        }
        else
        {
            constraintSet.connect(pageContainer.id, ConstraintSet.TOP, subNavContainer.id, ConstraintSet.BOTTOM)
            constraintSet.connect(pageContainer.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        }
        constraintSet.applyTo(this)


        // SelfLocal players get the Local variant, which reads legs saved on the device; every
        // other player type gets CricketStatsPage.
        cricketStatsPage = if (getPlayerTypeById(playerId) == PlayerType.SelfLocal)
        {
            CricketStatsPageLocal(context, playerId, navRatio)
        }
        else
        {
            CricketStatsPage(context, playerId, navRatio)
        }
        cricketStatsPage.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        cricketStatsPage.id = View.generateViewId()
        pageContainer.addView(cricketStatsPage)


        otherCricketStatsPage = OtherCricketStatsPage(context, playerId)
        pageContainer.addView(otherCricketStatsPage)
    }

    /**
     * Index 0 shows the standard page and any other index shows the other-crickets page; INVISIBLE
     * rather than GONE keeps the hidden page laid out.
     */
    private fun navTapped(index: Int)
    {
        if (index == 0)
        {
            cricketStatsPage.visibility = View.VISIBLE
            otherCricketStatsPage.visibility = View.INVISIBLE
        }
        else
        {
            cricketStatsPage.visibility = View.INVISIBLE
            otherCricketStatsPage.visibility = View.VISIBLE
        }
    }
}
