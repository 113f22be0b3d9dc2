/*
 * Builds a white page for one player with a titled header and a vertically scrolling column of 23
 * per-game mini statistics views. The constructor creates the header and an empty scroll
 * container. onAttachedToWindow constrains them and, on the first attach only, schedules the stats
 * views to be created one at a time through staggered delays. Each delayed step runs
 * attachStatsView, which builds the view for its index, hands it to the
 * needSetDelegateForMiniStatsView callback, appends it to a list shared by all steps and chains it
 * below the previous entry. The chaining reads that list by position, so the steps depend on
 * running in index order.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLScrollView
import com.obvodor.dartsmind.zlSupport.setMainFont

import java.util.ArrayList

/**
 * playerId is passed unchanged to every stats view; the page uses it for nothing else.
 */
class FriendMiniStatsPage(context: Context, private val playerId: String) : ConstraintLayout(context) {

    /**
     * Holds the divider line and the title text; its own top position is set in
     * onAttachedToWindow.
     */
    private val statsTitleContainer = ConstraintLayout(context)
    /**
     * Fills the height left under the title; its only child is scrollLayout, which receives every
     * stats view.
     */
    private val scrollView = ZLScrollView(context)
    private val scrollLayout = ConstraintLayout(context)
    /**
     * Horizontal inset used for both ends of the divider line and for both sides of each stats
     * view.
     */
    private val sideMargin = dpToPxS(12)
    /**
     * Set on the first attach, so a later re-attach re-applies constraints but does not schedule a
     * second set of 23 views.
     */
    private var statsViewsScheduled = false

    /**
     * Each of these fields is assigned only when the delayed step for its index runs, so reading
     * one earlier throws UninitializedPropertyAccessException. The four CricketMiniStatsView
     * fields differ only in the GameName they are built with.
     */
    private lateinit var x01MiniStatsView: X01MiniStatsView
    private lateinit var cricketMiniStatsView: CricketMiniStatsView
    private lateinit var noScoreCricketMiniStatsView: NoScoreCricketMiniStatsView
    private lateinit var randomCricketMiniStatsView: CricketMiniStatsView
    private lateinit var cutThroatMiniStatsView: CricketMiniStatsView
    private lateinit var atcMiniStatsView: ATCMiniStatsView
    private lateinit var tacticMiniStatsView: CricketMiniStatsView
    private lateinit var jdcMiniStatsView: JDCMiniStatsView
    private lateinit var checkout41to60MiniStatsView: Checkout41to60MiniStatsView
    private lateinit var catch40MiniStatsView: Catch40MiniStatsView
    private lateinit var nineDartsDoubleOutMiniStatsView: NineDartsDoubleOutMiniStatsView
    private lateinit var rtwMiniStatsView: RTWMiniStatsView
    private lateinit var bobs27MiniStatsView: Bobs27MiniStatsView
    private lateinit var randomCheckoutMiniStatsView: RandomCheckoutMiniStatsView
    private lateinit var practice170MiniStatsView: Practice170MiniStatsView
    private lateinit var cricketCountUpMiniStatsView: CricketCountUpMiniStatsView
    private lateinit var countUpMiniStatsView: CountUpMiniStatsView
    private lateinit var hammerCricketMiniStatsView: HammerCricketMiniStatsView
    private lateinit var halfItMiniStatsView: HalfItMiniStatsView
    private lateinit var killerMiniStatsView: KillerMiniStatsView
    private lateinit var shanghaiMiniStatsView: ShanghaiMiniStatsView
    private lateinit var bermudaMiniStatsView: BermudaMiniStatsView
    private lateinit var gotchaMiniStatsView: GotchaMiniStatsView

    /**
     * Called once with each stats view right after it is built; the default does nothing. The
     * property is read each time a delayed step runs, so an assignment made after some steps have
     * fired reaches only the views created afterwards.
     */
    var needSetDelegateForMiniStatsView: (UserMiniStatsView) -> Unit = { _ -> }

    init {
        setBackgroundColor(Color.WHITE)

        // Fixed height; its top margin is added later in onAttachedToWindow.
        statsTitleContainer.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(22, navRatio))
        statsTitleContainer.id = View.generateViewId()
        addView(statsTitleContainer)

        // horizontal line behind the title
        val line = View(context)
        // Width 0 lets the constraints below size the line to the container width minus sideMargin
        // on each side.
        line.layoutParams = LayoutParams(0, dpToPx(1))
        line.id = View.generateViewId()
        line.setBackgroundColor(ZLColor.blackSoft)
        statsTitleContainer.addView(line)

        val titleTextView = TextView(context)
        // Takes the full container height, and the gravity plus padding position the text inside
        // it.
        titleTextView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        titleTextView.id = View.generateViewId()
        titleTextView.setPadding(dpToPxS(6), dpToPxS(6, navRatio), dpToPx(1), 0)
        // The opaque white background hides the part of the divider line behind the text, so the
        // line shows only on either side of the title.
        titleTextView.setBackgroundColor(Color.WHITE)
        titleTextView.setMainFont(16f, navRatio)
        titleTextView.gravity = Gravity.CENTER
        // The leg count is passed as the fixed text "100" into the string resource, and the result
        // is upper-cased.
        titleTextView.text = context.getString(R.string.statsOfRecentXLegs, "100").uppercase()
        titleTextView.setTextColor(ZLColor.blackSoft)
        statsTitleContainer.addView(titleTextView)
        val cst = ConstraintSet()
        cst.clone(statsTitleContainer)
        // ConstraintSet uses 1 for LEFT, 2 for RIGHT, 3 for TOP, 4 for BOTTOM and 0 for the
        // parent. Pinning the line's top and bottom to the parent centers the thin line vertically
        // in the container.
        cst.connect(line.id, 3, 0, 3)
        cst.connect(line.id, 4, 0, 4)
        cst.connect(line.id, 1, 0, 1, sideMargin)
        cst.connect(line.id, 2, 0, 2, sideMargin)
        // Tying both horizontal sides of the title to the parent centers it horizontally over the
        // line.
        cst.connect(titleTextView.id, 1, 0, 1)
        cst.connect(titleTextView.id, 2, 0, 2)
        cst.applyTo(statsTitleContainer)
        // Height 0 means match constraints: the top and bottom links made in onAttachedToWindow
        // stretch it from below the title to the bottom of the page.
        scrollView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0)
        scrollView.id = View.generateViewId()
        // Stretches scrollLayout to at least the visible height while the stats column is still
        // shorter than the viewport.
        scrollView.isFillViewport = true
        scrollLayout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // With clipping turned off, content that a stats view draws outside its own bounds stays
        // visible.
        scrollLayout.clipChildren = false
        scrollLayout.clipToOutline = false
        scrollLayout.id = View.generateViewId()
        scrollView.addView(scrollLayout)
        addView(scrollView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // These constraints are applied here, not in init, and they run again on every attach with
        // the same result.
        val cst = ConstraintSet()
        cst.clone(this)

        // The title container sits dpToPxS(10) below the top of the page, and the scroll view
        // starts right under it.
        cst.connect(statsTitleContainer.id, 3, 0, 3, dpToPxS(10))
        cst.connect(scrollView.id, 3, statsTitleContainer.id, 4)
        cst.connect(scrollView.id, 4, 0, 4)

        cst.applyTo(this)

        if (statsViewsScheduled) return
        statsViewsScheduled = true
        // A single list is shared by all 23 delayed steps. Each step appends one view, so after
        // step i has run, the list holds i + 1 views in index order.
        val allStatsView = ArrayList<UserMiniStatsView>()
        // The delay grows by 50 ms per index: step 0 fires at 200 ms, step 5 at 450 ms and step 22
        // at 1300 ms. The views therefore appear top to bottom one after another rather than all
        // at once. Each lambda captures this page and the shared list.
        for (i in 0 until 23) {
            delay((200 + i * 50).toLong()) { attachStatsView(i, this, allStatsView) }
        }
    }

    companion object {
        /**
         * It lives in the companion and takes the page as self, and as part of the same class it
         * can still reach the page's private fields. It handles only i from 0 to 22, the values
         * the loop passes. The vertical order follows i, so Tactic (3) comes before Random Cricket
         * (4) even though their fields are declared the other way round.
         */
        private fun attachStatsView(i: Int, self: FriendMiniStatsPage, allStatsView: ArrayList<UserMiniStatsView>) {
            when (i) {
                0 -> {
                    self.x01MiniStatsView = X01MiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.GameX01
                    )
                    // The callback receives the view before it has an id or a parent, because both
                    // are assigned only after this when block.
                    self.needSetDelegateForMiniStatsView(self.x01MiniStatsView)
                    allStatsView.add(self.x01MiniStatsView)
                }
                1 -> {
                    self.cricketMiniStatsView = CricketMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.StandardCricket
                    )
                    self.needSetDelegateForMiniStatsView(self.cricketMiniStatsView)
                    allStatsView.add(self.cricketMiniStatsView)
                }
                2 -> {
                    self.noScoreCricketMiniStatsView = NoScoreCricketMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.NoScoreCricket
                    )
                    self.needSetDelegateForMiniStatsView(self.noScoreCricketMiniStatsView)
                    allStatsView.add(self.noScoreCricketMiniStatsView)
                }
                3 -> {
                    self.tacticMiniStatsView = CricketMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.Tactic
                    )
                    self.needSetDelegateForMiniStatsView(self.tacticMiniStatsView)
                    allStatsView.add(self.tacticMiniStatsView)
                }
                4 -> {
                    self.randomCricketMiniStatsView = CricketMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.RandomCricket
                    )
                    self.needSetDelegateForMiniStatsView(self.randomCricketMiniStatsView)
                    allStatsView.add(self.randomCricketMiniStatsView)
                }
                5 -> {
                    self.cutThroatMiniStatsView = CricketMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.CutThroat
                    )
                    self.needSetDelegateForMiniStatsView(self.cutThroatMiniStatsView)
                    allStatsView.add(self.cutThroatMiniStatsView)
                }
                6 -> {
                    self.atcMiniStatsView = ATCMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.AroundTheClock
                    )
                    self.needSetDelegateForMiniStatsView(self.atcMiniStatsView)
                    allStatsView.add(self.atcMiniStatsView)
                }
                7 -> {
                    self.jdcMiniStatsView = JDCMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.JDC
                    )
                    self.needSetDelegateForMiniStatsView(self.jdcMiniStatsView)
                    allStatsView.add(self.jdcMiniStatsView)
                }
                8 -> {
                    self.checkout41to60MiniStatsView = Checkout41to60MiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.Checkout41to60
                    )
                    self.needSetDelegateForMiniStatsView(self.checkout41to60MiniStatsView)
                    allStatsView.add(self.checkout41to60MiniStatsView)
                }
                9 -> {
                    self.catch40MiniStatsView = Catch40MiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.Catch40
                    )
                    self.needSetDelegateForMiniStatsView(self.catch40MiniStatsView)
                    allStatsView.add(self.catch40MiniStatsView)
                }
                10 -> {
                    self.nineDartsDoubleOutMiniStatsView = NineDartsDoubleOutMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.NineDartsDoubleOut
                    )
                    self.needSetDelegateForMiniStatsView(self.nineDartsDoubleOutMiniStatsView)
                    allStatsView.add(self.nineDartsDoubleOutMiniStatsView)
                }
                11 -> {
                    self.rtwMiniStatsView = RTWMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.RoundTheWorld
                    )
                    self.needSetDelegateForMiniStatsView(self.rtwMiniStatsView)
                    allStatsView.add(self.rtwMiniStatsView)
                }
                12 -> {
                    self.bobs27MiniStatsView = Bobs27MiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.Bobs27
                    )
                    self.needSetDelegateForMiniStatsView(self.bobs27MiniStatsView)
                    allStatsView.add(self.bobs27MiniStatsView)
                }
                13 -> {
                    self.randomCheckoutMiniStatsView = RandomCheckoutMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.RandomCheckout
                    )
                    self.needSetDelegateForMiniStatsView(self.randomCheckoutMiniStatsView)
                    allStatsView.add(self.randomCheckoutMiniStatsView)
                }
                14 -> {
                    self.practice170MiniStatsView = Practice170MiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.Practice170
                    )
                    self.needSetDelegateForMiniStatsView(self.practice170MiniStatsView)
                    allStatsView.add(self.practice170MiniStatsView)
                }
                15 -> {
                    self.cricketCountUpMiniStatsView = CricketCountUpMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.CricketCountUp
                    )
                    self.needSetDelegateForMiniStatsView(self.cricketCountUpMiniStatsView)
                    allStatsView.add(self.cricketCountUpMiniStatsView)
                }
                16 -> {
                    self.countUpMiniStatsView = CountUpMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.CountUp
                    )
                    self.needSetDelegateForMiniStatsView(self.countUpMiniStatsView)
                    allStatsView.add(self.countUpMiniStatsView)
                }
                17 -> {
                    self.hammerCricketMiniStatsView = HammerCricketMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.HammerCricket
                    )
                    self.needSetDelegateForMiniStatsView(self.hammerCricketMiniStatsView)
                    allStatsView.add(self.hammerCricketMiniStatsView)
                }
                18 -> {
                    self.halfItMiniStatsView = HalfItMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.HalfIt
                    )
                    self.needSetDelegateForMiniStatsView(self.halfItMiniStatsView)
                    allStatsView.add(self.halfItMiniStatsView)
                }
                19 -> {
                    self.killerMiniStatsView = KillerMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.Killer
                    )
                    self.needSetDelegateForMiniStatsView(self.killerMiniStatsView)
                    allStatsView.add(self.killerMiniStatsView)
                }
                20 -> {
                    self.shanghaiMiniStatsView = ShanghaiMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.Shanghai
                    )
                    self.needSetDelegateForMiniStatsView(self.shanghaiMiniStatsView)
                    allStatsView.add(self.shanghaiMiniStatsView)
                }
                21 -> {
                    self.bermudaMiniStatsView = BermudaMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.Bermuda
                    )
                    self.needSetDelegateForMiniStatsView(self.bermudaMiniStatsView)
                    allStatsView.add(self.bermudaMiniStatsView)
                }
                22 -> {
                    self.gotchaMiniStatsView = GotchaMiniStatsView(
                        context = self.context,
                        playerId = self.playerId,
                        gameName = GameName.Gotcha
                    )
                    self.needSetDelegateForMiniStatsView(self.gotchaMiniStatsView)
                    allStatsView.add(self.gotchaMiniStatsView)
                }
                else -> {
                }
            }

            // last() is the view just appended by the branch above. It needs a generated id before
            // the ConstraintSet can refer to it.
            allStatsView.last().id = View.generateViewId()
            self.scrollLayout.addView(allStatsView.last())

            // Cloning from scrollLayout's current state keeps the constraints of the views already
            // placed when this set is applied.
            val cst = ConstraintSet()
            cst.clone(self.scrollLayout)
            // Left and right both go to scrollLayout with sideMargin, so every stats view spans
            // the width minus the inset on each side.
            cst.connect(allStatsView.last().id, 1, self.scrollLayout.id, 1, self.sideMargin)
            cst.connect(allStatsView.last().id, 2, self.scrollLayout.id, 2, self.sideMargin)
            when (i) {
                0 -> {
                    // the first view goes to the top of the scroll layout
                    cst.connect(allStatsView.last().id, 3, self.scrollLayout.id, 3, dpToPxS(9))
                }
                // The last view is chained under its predecessor and also pinned dpToPxS(28) above
                // the bottom of scrollLayout. This closes the vertical chain, so the column's
                // height ends at that view.
                22 -> {
                    cst.connect(allStatsView.last().id, 3, allStatsView[i - 1].id, 4, dpToPxS(20, navRatio))
                    cst.connect(allStatsView.last().id, 4, self.scrollLayout.id, 4, dpToPxS(28))
                }
                else -> {
                    // allStatsView[i] is the same view as last() only while the list holds exactly
                    // i + 1 entries, and allStatsView[i - 1] is the view of the previous index.
                    // Both depend on the delayed steps having run in order. For i = 5, the Cut
                    // Throat view's top goes a dpToPxS(20, navRatio) gap below the Random Cricket
                    // view's bottom.
                    cst.connect(allStatsView[i].id, 3, allStatsView[i - 1].id, 4, dpToPxS(20, navRatio))
                }
            }
            // Applying the set replaces scrollLayout's constraints with the cloned ones plus the
            // links for the new view.
            cst.applyTo(self.scrollLayout)
        }
    }
}
