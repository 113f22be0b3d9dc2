/*
 * Shows a checkout practice summary and a 5-column grid of strike rates for 41 to 60, for the
 * recent leg count picked in seg1. For SelfLocal players the legs are read from the device. For
 * other players two periods of legs are downloaded and kept in Checkout41to60StatsViewModel, which
 * outlives this view and reaches the current instance through a weak reference. onAttachedToWindow
 * restores the picked segment, sets its handler and starts a download only when nothing is cached
 * or running. updateUIByLegInfoArray picks this player's row from each leg, and updateUI turns the
 * rows into label text.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import cn.leancloud.LCUser
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.gameLogic.LegSaverForLP
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import com.obvodor.dartsmind.zlSupport.percentageString
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * 41-60 checkout practice: the average darts per leg and the checkout rate of the recent legs, and
 * the checkout strike rate (checkouts over checkout chances) of every number from 41 to 60.
 * A leg row is (PPD, ScoreGet, DartsThrown, CheckoutPct, CheckoutAmount, CheckoutChances); each
 * entry of eachNumberCheckoutResults is (number, dartsThrown, checkoutAmount, checkoutChances).
 */
class Checkout41to60StatsView(context: Context, private val playerId: String) : ConstraintLayout(context), StatsViewProtocol {
    var delegate: WeakReference<StatsModelDelegate>? = null
        set(value) {
            // Setting a non-null delegate registers this view in the model, so download callbacks
            // update whichever instance is current.
            field = value
            value?.let {
                model.checkout41to60StatsView = WeakReference(this)
            }
        }

    /**
     * Throws if the delegate or its target is gone, which is why callers check delegate?.get()
     * first.
     */
    val model: Checkout41to60StatsViewModel
        get() = delegate!!.get()!!.checkout41to60StatsViewModel

    private val maxRatio = navRatio
    private val gameName = GameName.Checkout41to60
    private val titleViewH = 24.dpToPxS(maxRatio)
    private val summaryH = 30.dpToPxS(maxRatio)
    private val cellH = 44.dpToPxS(maxRatio)
    private val numbers = (41..60).toList()

    /**
     * Seg1 indexes this list; SelfLocal players get no 1,000-leg choice.
     */
    private val recentXLegsArray = if (getPlayerTypeById(playerId) == PlayerType.SelfLocal) {
        listOf(10, 100)
    } else {
        listOf(10, 100, 1_000)
    }

    val seg1: ZLSegmentedControl
    val allZoneContainer = ConstraintLayout(context)
    private val summaryLabel = TextView(context)
    private val numberValueLabels = mutableMapOf<Int, TextView>()

    /**
     * The height is the title, a 5 dp gap, the 28 dp segment, a 5 dp gap, the summary, four rows
     * of cells (20 numbers in 5 columns), 10 dp of padding and the 1 px bottom margin.
     */
    override val viewHeight: Int
        get() = titleViewH + 5.dpToPxS() + 28.dpToPxS(maxRatio) + 5.dpToPxS() + summaryH + 4 * cellH + 10.dpToPxS(maxRatio) + 1

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, viewHeight)

        val (titleView, recentLegsSeg) = addStatsTitleAndSeg1(playerId, gameName, maxRatio, titleViewH, recentXLegsArray) { delegate?.get() }
        seg1 = recentLegsSeg

        summaryLabel.apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, summaryH)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            maxLines = 1
            setMainFont(16f, maxRatio, bold = true)
            setTextColor(ZLColor.blackSoft)
        }
        // Zipping with numbers pairs 41 with the first label addCellGrid returns, 42 with the
        // second, and so on.
        numberValueLabels.putAll(numbers.zip(addCellGrid(
            allZoneContainer, summaryH + 4 * cellH + 10.dpToPxS(maxRatio), maxRatio, summaryLabel,
            numbers.map { it.toString() }, 5, cellH, 14f, false
        )))

        ConstraintSet().apply {
            clone(this@Checkout41to60StatsView)
            connect(seg1.id, LEFT, PARENT_ID, LEFT)
            connect(seg1.id, RIGHT, PARENT_ID, RIGHT)
            connect(seg1.id, TOP, titleView.id, BOTTOM, 5.dpToPxS())
            connect(allZoneContainer.id, LEFT, PARENT_ID, LEFT)
            connect(allZoneContainer.id, RIGHT, PARENT_ID, RIGHT)
            connect(allZoneContainer.id, TOP, seg1.id, BOTTOM, 5.dpToPxS())
            connect(allZoneContainer.id, BOTTOM, PARENT_ID, BOTTOM, 1)
            applyTo(this@Checkout41to60StatsView)
        }
        // The view starts with dashes until data arrives.
        updateUI(listOf(), listOf())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (LCUser.currentUser() == null) return
        if (this.delegate?.get() == null) return

        val playerType = getPlayerTypeById(playerId)
        // Restores the choice kept in the model across view recreation.
        seg1.currentIndex = model.seg1Index
        seg1.onSelectLambda = { index, _ ->
            if (this.delegate?.get() != null) {
                model.seg1Index = index
                if (playerType == PlayerType.SelfLocal) {
                    updateUIForLocal()
                } else {
                    // The cached legs are cleared first, so the old figures are not shown while
                    // the new leg count downloads.
                    model.legInfoArray = null
                    model.previousPeriodLegInfoArray = null
                    updateUIByLegInfoArray()
                    // The cache key joins the game code name and the segment index, so each leg
                    // count has its own cache stamp.
                    val key = gameName.codeName() + seg1.currentIndex
                    downloadLegs(key)
                }
            }
        }

        if (playerType == PlayerType.SelfLocal) {
            updateUIForLocal()
            return
        }

        // Assigning the value to itself runs the property's setter again with the current state,
        // so any view changes it makes are redone for this new instance.
        model.downloadingInProgress = model.downloadingInProgress
        updateUIByLegInfoArray()
        // Downloads only when nothing is cached and no download is running, so a reattached view
        // reuses the model's legs.
        if (model.legInfoArray == null && !model.downloadingInProgress) {
            val key = gameName.codeName() + seg1.currentIndex
            downloadLegs(key)
        }
    }

    private fun downloadLegs(cachePolicyKey: String) {
        if (LCUser.currentUser() == null) return
        if (this.delegate?.get() == null) return

        if (!model.downloadingInProgress) model.downloadingInProgress = true

        // Fetches the recent leg count for the current segment and passes along the listed field
        // names.
        downloadTwoPeriodsOfLegs(playerId, gameName, recentXLegsArray[seg1.currentIndex],
            listOf("legStats", "eachNumberCheckoutResults", "playerIds", "legEndDate", "objectId"), cachePolicyKey) { current, previous ->
            if (this.delegate?.get() == null) return@downloadTwoPeriodsOfLegs
            model.legInfoArray = current?.toMutableList()
            model.previousPeriodLegInfoArray = previous?.toMutableList()
            updateUIByLegInfoArray()
            // The flag is cleared only after the UI holds the new legs.
            model.downloadingInProgress = false
        }
    }

    private fun updateUIByLegInfoArray() {
        if (this.delegate?.get() == null) return
        val legStatsArray = mutableListOf<List<Double>>()
        val checkoutResultsArray = mutableListOf<List<List<Double>>>()
        model.legInfoArray?.forEach { legInfo ->
            val index = (legInfo["playerIds"] as? List<*>)?.indexOf(playerId) ?: -1
            if (index < 0) return@forEach
            (legInfo["legStats"] as? List<*>)?.getOrNull(index)?.let { row ->
                legStatsArray.add((row as List<*>).map { (it as Number).toDouble() })
            }
            (legInfo["eachNumberCheckoutResults"] as? List<*>)?.getOrNull(index)?.let { results ->
                checkoutResultsArray.add((results as List<*>).map { entry -> (entry as List<*>).map { (it as Number).toDouble() } })
            }
        }
        // Goes through the model's reference so that the currently registered view is updated.
        model.checkout41to60StatsView?.get()?.updateUI(legStatsArray, checkoutResultsArray)
    }

    private fun updateUIForLocal() {
        if (this.delegate?.get() == null) return
        val recentXLegs = recentXLegsArray[seg1.currentIndex]
        val legSaver = LegSaverForLP(playerId, gameName, null)
        // Only the first recentXLegs entries of each list are used, so both lists are cut to the
        // same count.
        val legStatsArray = legSaver.readLegStatsFromDevice(null).take(recentXLegs)
        val checkoutResultsArray = legSaver.readEachNumberCheckoutResultsFromDevice(null).take(recentXLegs).map { results ->
            results.map { entry -> entry.map { (it as Number).toDouble() } }
        }
        updateUI(legStatsArray, checkoutResultsArray)
    }

    private fun updateUI(legStatsArray: List<List<Double>>, checkoutResultsArray: List<List<List<Double>>>) {
        if (legStatsArray.isEmpty()) {
            summaryLabel.text = "${StatsKey.DartsThrown.displayText(context)}: -    ${StatsKey.CheckoutPct.displayText(context)}: -".uppercase(Locale.ROOT)
        } else {
            // Average darts per leg, and checkouts over checkout chances of all legs.
            val avgDarts = legStatsArray.sumOf { it[2] } / legStatsArray.size
            val checkouts = legStatsArray.sumOf { it[4] }
            val chances = legStatsArray.sumOf { it[5] }
            // Example: 2 checkouts from 5 chances and 1 from 3 give 3 / 8 = 37.5%; when there are
            // no chances at all, null is passed on.
            val checkoutRate = if (chances == 0.0) null else checkouts / chances
            summaryLabel.text = ("${StatsKey.DartsThrown.displayText(context)}: ${String.format(Locale.ROOT, "%.1f", avgDarts)}    " +
                    "${StatsKey.CheckoutPct.displayText(context)}: ${percentageString(checkoutRate)}").uppercase(Locale.ROOT)
        }

        // Per number: checkouts over checkout chances summed over the legs.
        val sums = mutableMapOf<Int, Pair<Double, Double>>()
        checkoutResultsArray.forEach { results ->
            results.forEach { entry ->
                if (entry.size < 4) return@forEach
                val number = entry[0].toInt()
                val old = sums[number] ?: (0.0 to 0.0)
                sums[number] = (old.first + entry[2]) to (old.second + entry[3])
            }
        }
        numbers.forEach { number ->
            val sum = sums[number]
            // Example: number 50 with (1, 2) and (0, 2) shows 1 / 4 = 25%; a number with no
            // entries, or with zero chances, shows a dash.
            numberValueLabels[number]?.text = if (sum == null || sum.second == 0.0) "-" else percentageString(sum.first / sum.second)
        }
    }
}
