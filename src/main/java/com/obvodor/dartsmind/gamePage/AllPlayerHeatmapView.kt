/*
 * Builds a layout that shows one heatmap of throw points. When there are two or more players, it
 * adds a segmented control above the heatmap for switching whose points it draws. The init block
 * first creates a top strip and a dark container under it, then places the heatmap in the
 * container, then fills the strip with the control. Picking an index in the control passes the
 * matching entry of playerPoints to the same heatmap, so that list's order must match playerNames.
 * With fewer than two names, the strip is 1 px tall and the first player's points are drawn
 * directly.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.PointF
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.statsPage.HeatmapView
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import java.lang.ref.WeakReference

class AllPlayerHeatmapView(
    context: Context,
    gameName: GameName,
    playerNames: List<String>,
    private val playerPoints: List<List<List<PointF>>>
):  ConstraintLayout(context) {

    /**
     * Created only when there are at least two players; otherwise it stays null.
     */
    var seg : ZLSegmentedControl? = null

    init {
        val playersAmount = playerNames.size

        // Strip that holds the control: 40 dp tall with two or more players, 1 px otherwise.
        val cl = ConstraintLayout(context)
        if (playersAmount >= 2) {
            cl.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 40.dpToPxS())
        }else{
            cl.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 1)
        }
        cl.id = generateViewId()
        addView(cl)

        // Dark container for the heatmap, stretched by the constraints below from the strip (or
        // the top) down to the bottom.
        val vl = ConstraintLayout(context)
        ViewHelpers.setupLayoutSize(vl, 0, 0)
        vl.setBackgroundColor(ZLColor.blackSoft)
        vl.clipChildren = false
        vl.clipToOutline = false
        addView(vl)

        val cs = ConstraintSet()
        // Cloning from this layout first carries over the constraints of the views already added
        // before the new connections are applied.
        cs.clone(this)
        if (playersAmount >= 2) {
            cs.connect(vl.id, ConstraintSet.TOP, cl.id, ConstraintSet.BOTTOM)
        } else {
            cs.connect(vl.id, ConstraintSet.TOP, 0, ConstraintSet.TOP)
        }
        cs.connect(ViewHelpers.connectLayout(vl, cs, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM), ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
        cs.connect(vl.id, ConstraintSet.RIGHT, 0,ConstraintSet.RIGHT)
        cs.applyTo(this)

        // Starts from the first player's points, so playerPoints needs at least one entry.
        val hmv = HeatmapView(context, gameName,1, playerPoints[0],0f)
        hmv.layoutParams = ConstraintLayout.LayoutParams(0,0)
        hmv.id = generateViewId()
        hmv.hideText()
        vl.addView(hmv)
        val vcs = ConstraintSet()
        vcs.clone(vl)
        // Margins are 3 dp top and bottom and 10 dp left and right; the dimension ratio then fits
        // the heatmap inside them.
        vcs.connect(hmv.id, ConstraintSet.TOP, 0, ConstraintSet.TOP, 3.dpToPxS())
        vcs.connect(hmv.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 3.dpToPxS())
        vcs.connect(hmv.id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT, 10.dpToPxS())
        vcs.connect(hmv.id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT, 10.dpToPxS())
        // When ZLDevice.orientation is 1, the heatmap is square; otherwise it is 1.6 times as wide
        // as it is tall.
        if (ZLDevice.orientation == 1) {
            vcs.setDimensionRatio(hmv.id, "1:1")
        } else {
            vcs.setDimensionRatio(hmv.id, "1.6:1")
        }
        vcs.applyTo(vl)

        if (playersAmount >= 2){
            seg = ZLSegmentedControl(context, playerNames, heightFlag = 28)
            // For example, two players get 2*120 = 240 dp and three get 300 dp. Four get 4*93 =
            // 372 dp when orientation is not 1, and six or more get 72 dp each. A width of 0 lets
            // the left and right constraints stretch the control across the strip, minus 8 dp on
            // each side; fixed widths are centred between them.
            val standartWidth = when (playersAmount){
                2 -> {
                    playersAmount*120.dpToPxS()
                }
                3 -> {
                    playersAmount*100.dpToPxS()
                }
                else -> {
                    if (ZLDevice.orientation == 1) {
                        0
                    } else {
                        playersAmount*when (playersAmount) {
                            4 -> {
                                93.dpToPxS()
                            }
                            5 -> {
                                85.dpToPxS()
                            }
                            else -> {
                                72.dpToPxS()
                            }
                        }
                    }
                }
            }
            seg!!.layoutParams = LayoutParams(standartWidth, seg!!.recommendedH)
            seg!!.id = generateViewId()
            // The second argument is ignored; the index alone chooses which player's list the
            // existing heatmap is updated with.
            seg!!.onSelectLambda = onSelect@{ index, _ ->
                val viewGet = WeakReference(this).get() ?: return@onSelect
                hmv.update(1, viewGet.playerPoints[index])
            }
            cl.addView(seg!!)
            val scs = ConstraintSet()
            scs.clone(cl)
            scs.connect(seg!!.id, ConstraintSet.LEFT, cl.id, ConstraintSet.LEFT, 8.dpToPxS())
            scs.connect(seg!!.id, ConstraintSet.RIGHT, cl.id, ConstraintSet.RIGHT, 8.dpToPxS())
            scs.connect(seg!!.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 3.dpToPxS())
            scs.applyTo(cl)
        } else {
            // With a single player, the heatmap is updated once with the same first list it was
            // built with.
            hmv.update(1, playerPoints[0])
        }
    }
}
