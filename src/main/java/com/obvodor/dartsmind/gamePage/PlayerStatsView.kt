/*
 * Builds one player's column on the game page: a header with an optional score, ATC progress ring
 * or Killer lives view, the upper-cased name and a dark bar holding match dots, with a stats list
 * added underneath on request. `init` first derives every header height from whether the leg is
 * complete, the game name, the player count and pad size, then adds each child and places it with
 * a ConstraintSet cloned from its parent. `addStatsInfoView` reads the view's current width,
 * height and measuredWidth, so it only sizes rows sensibly once layout has measured the view. Each
 * call to `addStatsInfoView` removes the stats, hit-rate and checkout views from the previous call
 * and rebuilds them. When the leg is complete and the player won something, a bouncing win badge
 * is added above the bar after `delay(700)`.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.statsValueStringFromKey
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.gameLogic.HasSubLegInterface
import com.obvodor.dartsmind.gameLogic.JudgeBook
import com.obvodor.dartsmind.gameLogic.MatchInterface
import com.obvodor.dartsmind.gameLogic.PlayerBook
import com.obvodor.dartsmind.gameLogic.PlayerBook41to60
import com.obvodor.dartsmind.gameLogic.PlayerBookATC
import com.obvodor.dartsmind.gameLogic.PlayerBookJDC
import com.obvodor.dartsmind.gameLogic.PlayerBookKiller
import com.obvodor.dartsmind.gameLogic.PlayerBookShanghai
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsType
import com.obvodor.dartsmind.views.ATCProgressView
import com.obvodor.dartsmind.views.EachZoneCheckoutView
import com.obvodor.dartsmind.views.EachZoneHitRateView
import com.obvodor.dartsmind.views.KillerLifeView
import com.obvodor.dartsmind.views.MatchDotView
import com.obvodor.dartsmind.views.TshirtView
import com.obvodor.dartsmind.zlSupport.BetterBounceInterpolator
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont

/**
 * judgeBook and player are read once in init to build the header; after that, only
 * addStatsInfoView and onLayout read player again.
 */
class PlayerStatsView(
    context: Context,
    private val judgeBook: JudgeBook,
    private val player: PlayerBook
) : ConstraintLayout(context) {
    /**
     * Null until addStatsInfoView runs; each call of that method replaces it.
     */
    private var statsInfoView: ConstraintLayout? = null
    /**
     * Created only for PlayerBookATC players and only inside addStatsInfoView.
     */
    private var eachZoneHitRateView: EachZoneHitRateView? = null
    /**
     * Created only for PlayerBook41to60 players and only inside addStatsInfoView.
     */
    private var eachZoneCheckoutView: EachZoneCheckoutView? = null
    private val playerInfoView: ConstraintLayout
    private val matchDotView: MatchDotView
    /**
     * Set only when the leg is complete and the player is a PlayerBookATC; onLayout relies on that
     * pairing.
     */
    private var progressView: ATCProgressView? = null
    /**
     * Set only when the leg is complete and the player is a PlayerBookKiller.
     */
    private var killerLifeView: KillerLifeView? = null

    /**
     * All five heights are in pixels and are fixed in init. nameH is derived from the other four.
     */
    private val barH: Int
    private val nameH: Int
    private val scoreH: Int
    private val overlapH: Int
    private val playerInfoH: Int

    companion object {
        /**
         * Builds a pill-shaped label, adds it to view.playerInfoView, centres it horizontally with
         * its bottom 2dp above ct, then bounces it into place. It lives in the companion object,
         * so it reaches the private playerInfoView through the view argument.
         */
        private fun showWinBadge(
            context: Context,
            view: PlayerStatsView,
            color: Int,
            text: String?,
            ct: ConstraintLayout
        ) {
            val badge = ConstraintLayout(context)
            // The 20dp corner radius is at least half of the 20dp height, so the ends come out
            // fully round.
            badge.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPxS(20))
            badge.id = View.generateViewId()
            val drawable = GradientDrawable()
            drawable.setColor(color)
            drawable.cornerRadius = dpToPxS(20).toFloat()
            badge.background = drawable
            view.playerInfoView.addView(badge)

            val mText = TextView(context)
            mText.layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            mText.id = View.generateViewId()
            mText.setTextColor(ZLColor.blackDeep)
            mText.setPadding(dpToPxS(8), 0, dpToPxS(8), 0)
            mText.setMainFont(16f, bold = true)
            mText.text = text
            mText.gravity = Gravity.CENTER
            badge.addView(mText)

            // The clone copies the constraints of the children already in playerInfoView, so
            // applyTo keeps them while adding the badge's constraints.
            val set = ConstraintSet()
            set.clone(view.playerInfoView)
            set.connect(badge.id, ConstraintSet.LEFT, view.playerInfoView.id, ConstraintSet.LEFT)
            set.connect(badge.id, ConstraintSet.RIGHT, view.playerInfoView.id, ConstraintSet.RIGHT)
            set.connect(badge.id, ConstraintSet.BOTTOM, ct.id, ConstraintSet.TOP, dpToPxS(2))
            set.applyTo(view.playerInfoView)

            // The badge starts 40% larger and settles to normal size over 600 ms with the bounce
            // interpolator.
            badge.scaleX = 1.4f
            badge.scaleY = 1.4f
            badge.animate()
                .setDuration(600)
                .setInterpolator(BetterBounceInterpolator())
                .scaleX(1f)
                .scaleY(1f)
                .start()
        }
    }

    init {
        // A finished leg needs a taller header for the score row. ATC on a phone shrinks it as the
        // player count grows: 58dp for 5 or more players, 68dp for 4 players, and 80dp otherwise.
        // An unfinished leg gets 52dp.
        playerInfoH = when {
            judgeBook.isLegComplete -> {
                when {
                    judgeBook.gameName == GameName.AroundTheClock && judgeBook.playerAmount >= 5 && !ZLDevice.isPadSize -> dpToPxS(58)
                    judgeBook.gameName == GameName.AroundTheClock && judgeBook.playerAmount == 4 && !ZLDevice.isPadSize -> dpToPxS(68)
                    else -> dpToPxS(80)
                }
            }
            else -> dpToPxS(52)
        }
        scoreH = when {
            judgeBook.isLegComplete -> {
                when {
                    judgeBook.gameName == GameName.AroundTheClock && judgeBook.playerAmount >= 5 && !ZLDevice.isPadSize -> dpToPxS(34)
                    judgeBook.gameName == GameName.AroundTheClock && judgeBook.playerAmount == 4 && !ZLDevice.isPadSize -> dpToPxS(36)
                    // NoScoreCricket has no score row, so its scoreH stays 0 even when the leg is
                    // complete.
                    judgeBook.gameName != GameName.NoScoreCricket -> dpToPxS(50)
                    else -> 0
                }
            }
            else -> 0
        }
        // overlapH is how far the name row is pulled up into the score row (see name.y). Unlike
        // the two heights above, the ATC case here ignores pad size.
        overlapH = when {
            judgeBook.isLegComplete -> {
                when {
                    judgeBook.gameName == GameName.AroundTheClock && judgeBook.playerAmount >= 4 -> dpToPxS(6)
                    judgeBook.gameName != GameName.NoScoreCricket -> dpToPxS(9)
                    else -> 0
                }
            }
            else -> 0
        }
        // The bar is thinner for ATC with 5 or more players and does not depend on leg completion.
        barH = if (judgeBook.gameName == GameName.AroundTheClock && judgeBook.playerAmount >= 5) dpToPxS(12) else dpToPxS(16)
        // Makes score, name and bar fill playerInfoH once the overlap is counted. Finished leg,
        // non-ATC: 80 - 50 - 16 + 9 = 23dp. Unfinished leg: 52 - 0 - 16 + 0 = 36dp. ATC, 5
        // players, phone: 58 - 34 - 12 + 6 = 18dp.
        nameH = playerInfoH - scoreH - barH + overlapH

        // Main background
        setBackgroundColor(ZLColor.blackSoft)
        // The id is needed because addShanghaiDetails connects constraints to this.id.
        id = View.generateViewId()
        
        // Player Info background
        playerInfoView = ConstraintLayout(context)
        // Inside a ConstraintLayout subclass, LayoutParams resolves to
        // ConstraintLayout.LayoutParams.
        playerInfoView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, playerInfoH)
        playerInfoView.id = View.generateViewId()
        addView(playerInfoView)

        // The score area is built only for a finished leg; during play the header holds just the
        // name and the bar.
        if (judgeBook.isLegComplete) {
            // Score info
            if (player is PlayerBookATC) {
                // The square side is the space above the name row (scoreH - overlapH) minus the
                // same top margin used below. ATC, 5 players, phone: 58 - 12 - 18 - 2 = 26dp.
                val h2 = playerInfoH - barH - nameH - if (ZLDevice.isPadSize) dpToPxS(4) else dpToPxS(2)
                progressView = ATCProgressView(
                    context, player.changeableCommonZones, player.getAmountShouldHit(), player.sectionMode
                )
                progressView!!.layoutParams = LayoutParams(h2, h2)
                progressView!!.id = View.generateViewId()
                playerInfoView.addView(progressView)

                val set = ConstraintSet()
                set.clone(playerInfoView)
                // Target 0 is ConstraintSet.PARENT_ID, so the ring is centred horizontally and
                // pinned to the top with the margin.
                set.connect(progressView!!.id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
                set.connect(progressView!!.id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
                set.connect(progressView!!.id, ConstraintSet.TOP, 0, ConstraintSet.TOP, if (ZLDevice.isPadSize) dpToPxS(4) else dpToPxS(2))
                set.applyTo(playerInfoView)
            } else if (player is PlayerBookKiller) {
                // Same sizing as the ATC ring, but no top margin is subtracted even though a 2dp
                // margin is applied below.
                val h2 = playerInfoH - barH - nameH
                killerLifeView = KillerLifeView(
                    context, player.initialScore, player.score, player.sectionMode
                )
                killerLifeView!!.layoutParams = LayoutParams(h2, h2)
                killerLifeView!!.id = View.generateViewId()
                // The label inside the lives view shows the number this player selected.
                killerLifeView!!.numberLabel.text = player.selectedNumber.intToDartString()
                playerInfoView.addView(killerLifeView)

                val set = ConstraintSet()
                set.clone(playerInfoView)
                set.connect(killerLifeView!!.id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
                set.connect(killerLifeView!!.id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
                set.connect(killerLifeView!!.id, ConstraintSet.TOP, 0, ConstraintSet.TOP, dpToPxS(2))
                set.applyTo(playerInfoView)
            } else {
                // Every other game shows the plain score in a row of height scoreH at the top.
                // NoScoreCricket shows nothing here.
                if (judgeBook.gameName != GameName.NoScoreCricket) {
                    val score = TextView(context)
                    score.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, scoreH)
                    score.id = View.generateViewId()
                    score.y = 0f
                    score.setMainFont(42f, bold = true)
                    score.gravity = Gravity.CENTER
                    score.setTextColor(Color.WHITE)
                    score.text = player.score.toString()
                    score.setPadding(dpToPxS(6), 0, dpToPxS(6), 0)
                    playerInfoView.addView(score)
                }
            }
        }

        // Player name
        val name = TextView(context)
        // The name always gets nameH, so it fills exactly the space between the score row (less
        // the overlap) and the bar.
        name.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, nameH)
        name.id = View.generateViewId()
        name.setMainFont(24f, bold = true)
        if (judgeBook.isLegComplete) {
            // Moves the name just below the score minus the overlap, e.g. 50 - 9 = 41dp down for a
            // finished non-ATC leg. During play y stays 0.
            name.y = (scoreH - overlapH).toFloat()
            name.setPadding(dpToPxS(6), 0, dpToPxS(6), 0)
        } else {
            name.setPadding(dpToPxS(10), dpToPxS(2), dpToPxS(10), 0)
        }
        name.gravity = Gravity.CENTER
        name.setTextColor(Color.WHITE)
        name.text = player.playerName.uppercase()
        // One line only, so long names cannot push the row past nameH.
        name.maxLines = 1
        playerInfoView.addView(name)

        // Player mini display bar
        val bar = ConstraintLayout(context)
        bar.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, barH)
        bar.id = View.generateViewId()
        bar.setBackgroundColor(ZLColor.blackDeep)
        playerInfoView.addView(bar)

        // Pins the bar to the bottom of the header; the name and score rows sit above it through
        // their y offsets.
        val barSet = ConstraintSet()
        barSet.clone(playerInfoView)
        barSet.connect(bar.id, ConstraintSet.BOTTOM, playerInfoView.id, ConstraintSet.BOTTOM)
        barSet.applyTo(playerInfoView)

        // Dot view
        matchDotView = MatchDotView(context)
        bar.addView(matchDotView)

        // Centres the dot view inside the bar on both axes.
        val matchDotSet = ConstraintSet()
        matchDotSet.clone(bar)
        matchDotSet.connect(matchDotView.id, ConstraintSet.LEFT, bar.id, ConstraintSet.LEFT)
        matchDotSet.connect(matchDotView.id, ConstraintSet.RIGHT, bar.id, ConstraintSet.RIGHT)
        matchDotSet.connect(matchDotView.id, ConstraintSet.TOP, bar.id, ConstraintSet.TOP)
        matchDotSet.connect(matchDotView.id, ConstraintSet.BOTTOM, bar.id, ConstraintSet.BOTTOM)
        matchDotSet.applyTo(bar)
        // Must run after matchDotView is assigned, because it sets that view's visibility.
        updateMatchDotIfNeed(player)

        // Shanghai info
        if (player is PlayerBookShanghai) {
            // addShanghaiDetails reads entries 0 to 5 as three pairs, so the list must hold at
            // least six values.
            if (player.specialWinInfo != null) {
                addShanghaiDetails(player.specialWinInfo as List<Int>)
            }
        }

        // Add win badge
        var color = ZLColor.yellowSoft
        var string: String? = null
        // Flags are stored as Doubles. A missing key gives null, which is not 1.0, so it counts as
        // not won.
        val isLegWinner = player.legStats[StatsKey.IsLegWinner] == 1.0
        if (isLegWinner) {
            string = context.getString(R.string.xWinThisLeg, player.playerName)
        }
        if (player is MatchInterface) {
            val isMatchWinner = player.legStats[StatsKey.IsMatchWinner] == 1.0
            val isSetWinner = player.legStats[StatsKey.IsSetWinner] == 1.0
            // Match winner is checked before set winner. Both replace the leg text, even if the
            // leg flag is not set.
            when {
                isMatchWinner -> {
                    color = ZLColor.purple
                    string = context.getString(R.string.xWinThisMatch, player.playerName)
                }
                isSetWinner -> {
                    color = ZLColor.blueSoft
                    string = context.getString(R.string.xWinThisSet, player.playerName)
                }
            }
        }
        // No badge appears during a leg, or when no flag was won.
        if (string != null && judgeBook.isLegComplete) {
            delay(700) {
                // The bar is passed as ct, so the badge's bottom sits 2dp above the bar.
                showWinBadge(context, this, color, string, bar)
            }
        }
    }

    /**
     * Adds a 90x42dp grey rounded box, centred horizontally 8dp below the header, with a title row
     * and a row listing three shots.
     */
    private fun addShanghaiDetails(shanghaiDetails: List<Int>) {
        val container = ConstraintLayout(context)
        container.layoutParams = LayoutParams(dpToPxS(90), dpToPxS(42))
        container.id = View.generateViewId()
        val drawable = GradientDrawable()
        drawable.setColor(ZLColor.grayLight)
        drawable.cornerRadius = dpToPxS(8).toFloat()
        container.background = drawable
        addView(container)
        val cSet1 = ConstraintSet()
        // Cloning this relies on the id set in init, since the connections target this.id.
        cSet1.clone(this)
        cSet1.connect(container.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        cSet1.connect(container.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)
        cSet1.connect(container.id, ConstraintSet.TOP, playerInfoView.id, ConstraintSet.BOTTOM, dpToPxS(8))
        cSet1.applyTo(this)

        val text1 = TextView(context)
        val p1 = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(22))
        text1.layoutParams = p1
        text1.id = View.generateViewId()
        text1.setMainFont(20f)
        text1.setTextColor(ZLColor.blackSoft)
        text1.gravity = Gravity.CENTER
        text1.text = "SHANGHAI"
        container.addView(text1)

        // Builds one Shoot from each pair (0,1), (2,3) and (4,5), joined by commas. A shorter list
        // throws IndexOutOfBoundsException.
        val text = Shoot(shanghaiDetails[0], shanghaiDetails[1]).resultText + ", " +
                Shoot(shanghaiDetails[2], shanghaiDetails[3]).resultText + ", " +
                Shoot(shanghaiDetails[4], shanghaiDetails[5]).resultText
        val text2 = TextView(context)
        val p2 = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(22))
        text2.layoutParams = p2
        text2.id = View.generateViewId()
        text2.setMainFont(20f)
        text2.setTextColor(ZLColor.blackSoft)
        text2.gravity = Gravity.CENTER
        text2.text = text
        
        container.addView(text2)
        val cSet2 = ConstraintSet()
        cSet2.clone(container)
        // Each text row is 22dp inside a 42dp box with 1dp margins, so the two rows overlap by 22
        // + 22 + 2 - 42 = 4dp.
        cSet2.connect(text1.id, ConstraintSet.TOP, container.id, ConstraintSet.TOP, dpToPxS(1))
        cSet2.connect(text2.id, ConstraintSet.BOTTOM, container.id, ConstraintSet.BOTTOM, dpToPxS(1))
        cSet2.applyTo(container)
    }

    /**
     * Requires statsInfoView to exist; it is called right after that view is created. Adding at
     * index 0 draws the shirt behind the stats rows, and the 12dp bottom margin in a
     * top-and-bottom centring lifts it upward.
     */
    private fun addTshirtView(score: Int) {
        val tShirtDimensions = dpToPxS(170)
        val tView = TshirtView(context, score)
        tView.layoutParams = LayoutParams(tShirtDimensions, tShirtDimensions)
        tView.id = View.generateViewId()
        tView.alpha = 0.58f
        statsInfoView!!.addView(tView, 0)

        val bSet = ConstraintSet()
        bSet.clone(statsInfoView!!)
        bSet.connect(tView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        bSet.connect(tView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        bSet.connect(tView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        bSet.connect(tView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(12))
        bSet.applyTo(statsInfoView!!)
    }

    /**
     * When matchMode.type.intValue is 1 or more, the player must implement MatchInterface and have
     * SetsWinInThisMatch and LegsWinInThisSet recorded, or the cast or `!!` throws.
     */
    private fun updateMatchDotIfNeed(player: PlayerBook) {
        if (player.matchMode.type.intValue >= 1) {
            // Double dot for Match - Set - Leg
            var setWon = (player as MatchInterface).matchStats[StatsKey.SetsWinInThisMatch]!!.toInt()
            var legWin = player.setStatsOfCurrentSet[StatsKey.LegsWinInThisSet]!!.toInt()
            val isSetWinner = player.legStats[StatsKey.IsSetWinner] == 1.0
            // After a set win, SetsFormat clears the leg count and other formats clear the set
            // count. Example: SetsFormat with setWon 2 and legWin 3 shows (2, 0).
            if (isSetWinner) {
                if (player.matchMode.type == MatchModeType.SetsFormat) {
                    legWin = 0
                } else {
                    setWon = 0
                }
            }
            matchDotView.update(setWon, legWin)
            // Hidden when both counts are 0, so the bar stays empty until something is won.
            val visible = !(setWon == 0 && legWin == 0)
            matchDotView.visibility = if (visible) View.VISIBLE else View.GONE
        } else {
            // Single dot for leg-only game
            if (judgeBook.playerAmount >= 2) {
                if (player.allTimeLegsWinAmount >= 1) {
                    matchDotView.update(0, player.allTimeLegsWinAmount)
                    matchDotView.visibility = View.VISIBLE
                } else {
                    matchDotView.visibility = View.GONE
                }
            } else { // Single player mode, dot should be gone.
                matchDotView.visibility = View.GONE
            }
        }
    }

    /**
     * Picks the value map and the ordered key list from statsType; any type other than LegStats or
     * SetStats uses match stats. It then drops the previous stats views, rebuilds rows sized to
     * fit the current height, and fades the block in.
     */
    fun addStatsInfoView(statsType: StatsType) {
        val hashDict: Map<StatsKey, Double?> =
            when (statsType) {
                StatsType.LegStats -> {
                    // Players with sub-legs show their main leg's stats rather than the current
                    // sub-leg's.
                    if (player is HasSubLegInterface) player.mainLegStats else player.legStats
                }
                StatsType.SetStats -> {
                    (player as MatchInterface).setStatsOfCurrentSet
                }
                else -> {
                    (player as MatchInterface).matchStats
                }
            }
        val statsArray = when (statsType) {
            StatsType.LegStats -> {
                // A finished leg shows a different key list than a leg still in play.
                if (judgeBook.isLegComplete) player.legStatsToDisplayAtEndKeyArray else player.legStatsToDisplayInGameKeyArray
            }
            StatsType.SetStats -> {
                (player as MatchInterface).setStatsToDisplayKeyArray
            }
            else -> {
                (player as MatchInterface).matchStatsToDisplayKeyArray
            }
        }
        val amount = statsArray.size
        // Removing the old views first lets repeated calls, e.g. switching stats type, replace the
        // list instead of stacking it.
        statsInfoView?.let { removeView(it) }
        statsInfoView = null
        eachZoneHitRateView?.let { removeView(it) }
        eachZoneHitRateView = null
        eachZoneCheckoutView?.let { removeView(it) }
        eachZoneCheckoutView = null

        // Each Number Hit Rate
        if (player is PlayerBookATC) {
            // Columns follow the current width. 142dp or less gives 4 (5 on a phone with 6 or more
            // players), up to 170dp gives 5, up to 220dp gives 6, and wider gives 7. Example:
            // 200dp gives 6.
            val hitRateArranged = when {
                width <= dpToPxS(142) -> {
                    if (ZLDevice.isPadSize || judgeBook.playerAmount < 6){
                        4
                    } else {
                        5
                    }
                }
                width > dpToPxS(170) -> {
                    if (width <= dpToPxS(220)){
                        6
                    } else {
                        7
                    }
                }
                else -> 5
            }
            eachZoneHitRateView = EachZoneHitRateView(
                context, player.changeableCommonZones, player.eachNumberResults, hitRateArranged, judgeBook.playerAmount
            )
            eachZoneHitRateView!!.id = View.generateViewId()
            addView(eachZoneHitRateView)
            // Let children draw outside their bounds
            clipChildren = false
            clipToOutline = false
        }

        // Each Number Checkout Rate
        if (player is PlayerBook41to60) {
            // Checkout results are recomputed from the current legStats on every call. The grid
            // uses 10 columns in landscape and 5 otherwise.
            val eachZoneCheckout = (player as PlayerBook41to60).calculateEachNumberCheckoutResults(player.legStats)
            eachZoneCheckoutView = EachZoneCheckoutView(
                context, eachZoneCheckout, if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) 10 else 5, judgeBook.playerAmount
            )
            eachZoneCheckoutView!!.id = View.generateViewId()
            addView(eachZoneCheckoutView)
            // Let children draw outside their bounds
            clipChildren = false
            clipToOutline = false
        }

        // Stats Item Amount Control
        var itemHeight = dpToPxS(27)
        // With no keys, no rows are built and realHeight is 0.
        val heightToFill = (height - playerInfoH - dpToPxS(14)).toFloat() / amount
        if (itemHeight > heightToFill) itemHeight = heightToFill.toInt()
        // The extra pixel per row is the slot taken by the 1px separator, so row pitch is
        // itemHeight + 1.
        val realItemHeight = itemHeight + 1
        val realHeight = realItemHeight * amount

        statsInfoView = ConstraintLayout(context)
        // Width 0 means match constraints; the width comes from the left and right connections
        // applied at the end.
        statsInfoView!!.layoutParams = LayoutParams(0, realHeight)
        statsInfoView!!.id = View.generateViewId()
        addView(statsInfoView)

        // The JDC shirt is added before the rows, and index 0 keeps it behind them.
        if (player is PlayerBookJDC) {
            addTshirtView((player).score)
        }

        for (i in 0..<amount) {
            val statsKey = statsArray[i]
            val k = TextView(context)
            k.layoutParams = LayoutParams(0, itemHeight)
            k.id = View.generateViewId()
            // Rows are stacked by y translation at i * realItemHeight, not by vertical
            // constraints.
            k.y = (realItemHeight).toFloat() * i
            k.setMainFont(18f, bold = true)
            k.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            k.setTextColor(Color.WHITE)
            k.text = statsKey.displayText(k.context)
            k.maxLines = 1
            if (judgeBook.gameName == GameName.JDC) k.setShadowLayer(2f, 1f, 1f, ZLColor.blackDeep)
            statsInfoView!!.addView(k)

            val v = TextView(context)
            v.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight)
            v.id = View.generateViewId()
            val y = (realItemHeight).toFloat() * i
            v.y = y
            v.setMainFont(18f, bold = true)
            v.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            v.setTextColor(ZLColor.zoneD)

            // Formats the key's value from the map chosen above.
            v.text = statsValueStringFromKey(statsKey, hashDict as MutableMap<StatsKey, Double?>)

            if (judgeBook.gameName == GameName.JDC) v.setShadowLayer(2f, 1f, 1f, ZLColor.blackDeep)
            statsInfoView!!.addView(v)

            // No separator after the last row. Each separator fills the last pixel of its row's
            // slot, at (i + 1) * realItemHeight - 1.
            if (i != statsArray.lastIndex) {
                val separateLine = View(context)
                separateLine.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 1)
                separateLine.id = View.generateViewId()
                separateLine.setBackgroundColor(Color.WHITE.withAlpha(0.5f))
                separateLine.y = (realItemHeight).toFloat() * (i + 1) - 1
                statsInfoView!!.addView(separateLine)
            }

            val cSet3 = ConstraintSet()
            cSet3.clone(statsInfoView!!)
            cSet3.connect(k.id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
            // The key label stretches from the left edge to 3dp before the value, so long keys are
            // cut off instead of overlapping the value.
            cSet3.connect(k.id, ConstraintSet.RIGHT, v.id, ConstraintSet.LEFT, dpToPxS(3))
            cSet3.connect(v.id, ConstraintSet.LEFT, k.id, ConstraintSet.RIGHT)
            cSet3.connect(v.id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
            // Caps the value at the block width (view width minus the 12dp margins, at most 160dp)
            // less 50dp. A 200dp view gives 160 - 50 = 110dp; a 100dp view gives 88 - 50 = 38dp.
            cSet3.constrainMaxWidth(v.id, minOf(measuredWidth - dpToPxS(12), dpToPxS(160)) - dpToPxS(50))
            cSet3.applyTo(statsInfoView!!)
        }

        // Places the fixed-height block under the header with 6dp side margins and at most 160dp
        // wide. Top and bottom are both connected, so it centres in the remaining space.
        val set = ConstraintSet()
        set.clone(this)

        set.connect(statsInfoView!!.id, ConstraintSet.TOP, playerInfoView.id, ConstraintSet.BOTTOM)
        set.connect(statsInfoView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(6))
        set.connect(statsInfoView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(6))
        // The hit-rate or checkout view sits right under the block, and the block's bottom margin
        // equals that view's height, so the block centres in the space above it.
        if (eachZoneHitRateView != null) {
            set.connect(eachZoneHitRateView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            set.connect(eachZoneHitRateView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            set.connect(eachZoneHitRateView!!.id, ConstraintSet.TOP, statsInfoView!!.id, ConstraintSet.BOTTOM)
            set.connect(statsInfoView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, eachZoneHitRateView!!.viewHeight)
        } else if (eachZoneCheckoutView != null) {
            set.connect(eachZoneCheckoutView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            set.connect(eachZoneCheckoutView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            set.connect(eachZoneCheckoutView!!.id, ConstraintSet.TOP, statsInfoView!!.id, ConstraintSet.BOTTOM)
            set.connect(statsInfoView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, eachZoneCheckoutView!!.viewHeight)
        } else {
            set.connect(statsInfoView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        }
        set.constrainMaxWidth(statsInfoView!!.id, dpToPxS(160))
        set.applyTo(this)

        // Starts invisible and fades in over 180 ms on each rebuild.
        statsInfoView!!.alpha = 0f
        statsInfoView!!.animate().setDuration(180).alpha(1f).start()
    }

    /**
     * Because of the safe call, the ATC cast is evaluated only when progressView exists, which
     * happens only for PlayerBookATC players. The ring's progress is pushed again on every layout
     * pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        progressView?.updateProgress((player as PlayerBookATC).zoneProgress, false, true)
    }
}
