/*
 * Builds a stats card with a title, a segment that picks how many recent legs to cover, and a
 * rounded table backed by PlayerStatsTableAdapter, then fills the table from the leg stats of two
 * periods: the current one and the one before it. On attach the view restores the segment index
 * from its SimpleStatsViewModel. It then reads legs saved on the device for SelfLocal players, or
 * downloads them from the server for others, and discards stale replies by comparing request ids.
 * Everything that must outlive the view (selected index, downloaded legs, download flag) lives in
 * the model reached through the delegate, and each method returns early once the delegate is gone.
 * Two extensions at the end build the title and segment pair, and a grid of name and value cells
 * for other stats views.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.nav.GameHistoryListAction
import cn.leancloud.LCObject
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameHistory.tmpHistoryLegs
import com.obvodor.dartsmind.gameLogic.LegSaverForLP
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLFragment
import com.obvodor.dartsmind.zlSupport.ZLLinearLayoutManager
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.lang.ref.WeakReference

/**
 * Base of the table-only stats views: a title (with the history arrow for account players), the
 * recent-legs segment and a PlayerStatsTableAdapter table. Subclasses give the table keys
 * (leftStatsKeys) and turn the legStats rows of the current and previous period into table values
 * (calculateDataSourceValue).
 */
open class SimpleStatsView(context: Context, val playerId: String, val gameName: GameName, val maxRatio: Float) :
    ConstraintLayout(context), StatsViewProtocol {

    /**
     * Held weakly, so the view does not keep the delegate alive; model can only be read after this
     * is set, so the load in onAttachedToWindow needs it set before attach.
     */
    var delegate: WeakReference<StatsModelDelegate>? = null
        set(value) {
            field = value
            // Registers this view in its model, which the calculations reach through
            // model.simpleStatsView.
            value?.let {
                model.simpleStatsView = WeakReference(this)
            }
        }

    /**
     * Force-unwraps the delegate; every caller checks delegate?.get() first.
     */
    val model: SimpleStatsViewModel
        get() = delegate!!.get()!!.getSimpleStatsViewModel(gameName)

    /**
     * Outer list is sections, inner lists are the rows of each section. It is read during
     * construction (tableH, viewHeight, the adapter), so an override must not depend on subclass
     * state that is initialised after the base init.
     */
    open val leftStatsKeys: List<List<StatsKey>>
        get() = emptyList()

    private val titleViewH = 24.dpToPxS(maxRatio)

    /**
     * Local players get two windows; other players also get 1,000.
     */
    private val recentXLegsArray = if (getPlayerTypeById(playerId) == PlayerType.SelfLocal) {
        listOf(10, 100)
    } else {
        listOf(10, 100, 1_000)
    }

    /**
     * Assigned once in init from addStatsTitleAndSeg1.
     */
    val seg1: ZLSegmentedControl

    var seg2: ZLSegmentedControl? = null

    /**
     * Raised on each download and captured by its reply; a reply whose id no longer matches is
     * dropped, so switching segments quickly only shows the last selection's legs.
     */
    private var downloadRequestId = 0

    val tableContainer = ConstraintLayout(context)

    val recyclerView = RecyclerView(context)

    /**
     * Example: keys [[a, b, c], [d, e]] give 5 * rowH + 2 * sectionH plus 12dp scaled; the 2dp and
     * 10dp are the recyclerView's top and bottom margins set below.
     */
    private val tableH: Int
        get() {
            val rowAmount = leftStatsKeys.sumOf { it.size }
            return rowAmount * PlayerStatsTableAdapter.rowH + leftStatsKeys.size * PlayerStatsTableAdapter.sectionH +
                    2.dpToPxS(maxRatio) + 10.dpToPxS(maxRatio)
        }

    /**
     * Title, a 5dp gap, the 28dp segment, another 5dp gap, the table and 1px; the two gaps match
     * the margins in the outer ConstraintSet.
     */
    override val viewHeight: Int
        get() = titleViewH + 5.dpToPxS() + 28.dpToPxS(maxRatio) + 5.dpToPxS() + tableH + 1

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, viewHeight)
        clipChildren = false
        clipToOutline = false

        // The delegate is still null during construction, so a lambda is passed that reads it only
        // when the title arrow is tapped.
        val (titleView, recentLegsSeg) = addStatsTitleAndSeg1(playerId, gameName, maxRatio, titleViewH, recentXLegsArray) { delegate?.get() }
        seg1 = recentLegsSeg

        tableContainer.layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, tableH)
        tableContainer.id = View.generateViewId()
        tableContainer.background = GradientDrawable().apply {
            cornerRadius = 6.dpToPxS(maxRatio).toFloat()
            setColor(ZLColor.blackSoft)
        }
        addView(tableContainer)

        recyclerView.apply {
            // Zero sizes are MATCH_CONSTRAINT, so the list fills the container minus its 2dp top
            // and 10dp bottom margins.
            layoutParams = LayoutParams(0, 0)
            id = View.generateViewId()
            overScrollMode = OVER_SCROLL_NEVER
            layoutManager = ZLLinearLayoutManager(context)
            // Without an item animator, notifyDataSetChanged redraws the table in place.
            itemAnimator = null
            // The table is sized to all its rows by tableH, so it scrolls with the page instead of
            // on its own.
            isNestedScrollingEnabled = false
            adapter = PlayerStatsTableAdapter(context, gameName, leftStatsKeys).apply {
                // The listener uses this view to find its fragment when a best leg is tapped.
                listener = StatsBestLegListener(this@SimpleStatsView)
            }
        }
        tableContainer.addView(recyclerView)
        // The set clones the container after the list was added, so it can connect by the ids
        // generated above.
        ConstraintSet().apply {
            clone(tableContainer)
            connect(recyclerView.id, LEFT, PARENT_ID, LEFT)
            connect(recyclerView.id, RIGHT, PARENT_ID, RIGHT)
            connect(recyclerView.id, TOP, PARENT_ID, TOP, 2.dpToPxS(maxRatio))
            connect(recyclerView.id, BOTTOM, PARENT_ID, BOTTOM, 10.dpToPxS(maxRatio))
            applyTo(tableContainer)
        }

        // The title keeps its place at the top; seg1 hangs under it and the table under seg1.
        ConstraintSet().apply {
            clone(this@SimpleStatsView)
            connect(seg1.id, LEFT, PARENT_ID, LEFT)
            connect(seg1.id, RIGHT, PARENT_ID, RIGHT)
            connect(seg1.id, TOP, titleView.id, BOTTOM, 5.dpToPxS())
            connect(tableContainer.id, LEFT, PARENT_ID, LEFT)
            connect(tableContainer.id, RIGHT, PARENT_ID, RIGHT)
            connect(tableContainer.id, TOP, seg1.id, BOTTOM, 5.dpToPxS())
            applyTo(this@SimpleStatsView)
        }
    }

    /**
     * The base only records how many legs the current period covers; subclasses fill the values.
     */
    open fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>?, forCurrentPeriod: Boolean) {
        if (delegate?.get() == null) {
            return
        }
        // Records how many legs the current period really holds, e.g. 7 when the 10-leg window is
        // selected but only 7 legs exist; the adapter is reached through the view registered in
        // the model.
        if (forCurrentPeriod) {
            (model.simpleStatsView?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter)?.fromXLegsAmount = statsArray.size
        }
    }

    /**
     * Resets the table to nulls in the shape of leftStatsKeys, e.g. [[a, b], [c]] gives [[null,
     * null], [null]]. The current-period call clears every array and redraws; the previous-period
     * call clears only the previous arrays and leaves the redraw to the caller.
     */
    fun createEmptyDataSourceValue(forCurrentPeriod: Boolean) {
        if (delegate?.get() == null) {
            return
        }
        val rva = model.simpleStatsView?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter ?: return
        if (forCurrentPeriod) {
            rva.fromXLegsAmount = 0
            // Null tables keep the shape of leftStatsKeys.
            rva.valueArrayA = leftStatsKeys.map { arr -> arr.map { null } }.toMutableList()
            rva.valueArrayB = leftStatsKeys.map { arr -> arr.map { null } }.toMutableList()
            rva.previousValueArrayA = leftStatsKeys.map { arr -> arr.map { null } }.toMutableList()
            rva.previousValueArrayB = leftStatsKeys.map { arr -> arr.map { null } }.toMutableList()
            // Mutable rows, since updateBestLegIdFor writes into these slots.
            rva.bestLegInfoArray = leftStatsKeys.map { arr -> MutableList<LCObject?>(arr.size) { null } }.toMutableList()
            rva.notifyDataSetChanged()
        } else {
            rva.previousValueArrayA = leftStatsKeys.map { arr -> arr.map { null } }.toMutableList()
            rva.previousValueArrayB = leftStatsKeys.map { arr -> arr.map { null } }.toMutableList()
        }
    }

    /**
     * section and row index the shape built from leftStatsKeys. The slot gets the current-period
     * leg whose objectId equals legId, or null when none matches.
     */
    fun updateBestLegIdFor(section: Int, row: Int, legId: String?) {
        if (delegate?.get() == null) {
            return
        }
        (model.simpleStatsView?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter)?.let {
            // Local legs have no ids, so their best-leg slots stay empty.
            it.bestLegInfoArray[section][row] = model.legInfoArray?.firstOrNull { legInfo -> legInfo.objectId == legId }
        }
    }

    /**
     * Runs on every attach, so a reattached view rebuilds its state from the model.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // With no signed-in user nothing is wired, not even the segment listener.
        if (LCUser.currentUser() == null) {
            return
        }

        if (this.delegate?.get() == null) {
            return
        }

        val playerType = getPlayerTypeById(playerId)

        seg1.currentIndex = this.model.seg1Index
        seg1.onSelectLambda = { index, _ ->
            this.onSeg1Selected(playerType, index)
        }

        // Local players never query the server.
        if (playerType == PlayerType.SelfLocal) {
            this.updateUIForLocal()
            return
        }

        // Shows the spinner again if a download is still running.
        this.model.downloadingInProgress = this.model.downloadingInProgress
        // Draws the legs the model already holds, so a reattached view shows them without
        // downloading again.
        this.updateUIByLegInfoArray()

        // Downloads only when nothing is cached and no download is running.
        if (this.model.legInfoArray == null && !this.model.downloadingInProgress) {
            // codeName() followed by the index, so each window of each game gets its own key.
            val cachePolicyKey = this.gameName.codeName() + this.seg1.currentIndex
            this.downloadLegs(cachePolicyKey)
        }
    }

    private fun onSeg1Selected(playerType: PlayerType?, index: Int) {
        if (this.delegate?.get() == null) {
            return
        }

        this.model.seg1Index = index

        if (playerType == PlayerType.SelfLocal) {
            this.updateUIForLocal()
        } else {
            val cachePolicyKey = this.gameName.codeName() + this.seg1.currentIndex
            // Both periods are cleared and redrawn before the download, so the old window's
            // numbers do not stay while the new one loads.
            this.model.legInfoArray = null
            this.model.previousPeriodLegInfoArray = null
            this.updateUIByLegInfoArray()
            this.downloadLegs(cachePolicyKey)
        }
    }

    /**
     * Loads twice the selected window: the current period and the previous one.
     */
    private fun downloadLegs(cachePolicyKey: String) {
        if (LCUser.currentUser() == null) {
            return
        }

        if (this.delegate?.get() == null) {
            return
        }

        if (!this.model.downloadingInProgress) {
            this.model.downloadingInProgress = true
        }

        // The new id is captured by the reply lambda below.
        val requestId = ++this.downloadRequestId
        // The window size comes from the selected index, e.g. index 1 fetches the latest 100 legs
        // and the 100 before them, with only the four listed fields.
        downloadTwoPeriodsOfLegs(this.playerId, this.gameName, this.recentXLegsArray[this.seg1.currentIndex],
            listOf("legStats", "playerIds", "legEndDate", "objectId"), cachePolicyKey) { current, previous ->
            if (this.delegate?.get() == null) {
                return@downloadTwoPeriodsOfLegs
            }
            if (requestId != this.downloadRequestId) {
                return@downloadTwoPeriodsOfLegs
            }

            // Null replies leave the model's arrays null.
            this.model.legInfoArray = current?.toMutableList()
            this.model.previousPeriodLegInfoArray = previous?.toMutableList()
            this.updateUIByLegInfoArray()
            // Cleared only by the reply that is still current; a stale reply leaves the flag to
            // the newer request.
            this.model.downloadingInProgress = false
        }
    }

    fun updateUIByLegInfoArray() {
        if (this.delegate?.get() == null) {
            return
        }

        // Each call gives the player's stats rows and the matching leg ids for one period.
        val (currentStats, currentIds) = legStatsOfPlayer(this.model.legInfoArray, this.playerId)
        val (previousStats, previousIds) = legStatsOfPlayer(this.model.previousPeriodLegInfoArray, this.playerId)
        this.calculateDataSourceValue(currentStats, currentIds, true)
        this.calculateDataSourceValue(previousStats, previousIds, false)
        // One redraw after both periods are computed.
        this.model.simpleStatsView?.get()?.recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Reads the legs saved on the device and splits them as the server path does.
     */
    private fun updateUIForLocal() {
        if (this.delegate?.get() == null) {
            return
        }

        val recentXLegs = this.recentXLegsArray[this.seg1.currentIndex]
        val localInfo = LegSaverForLP(this.playerId, this.gameName, null).readLegStatsFromDevice(null)
        // Example with a 10-leg window: 25 saved legs give current 0..9 and previous 10..19; 15
        // give current 0..9 and no previous period, which needs 20; 6 give all 6 as current.
        val previousPeriod = if (localInfo.size >= recentXLegs * 2) {
            localInfo.slice(recentXLegs until recentXLegs * 2)
        } else {
            listOf()
        }
        val currentPeriod = if (localInfo.size > recentXLegs) localInfo.slice(0 until recentXLegs) else localInfo

        // No leg ids, because device legs carry none.
        this.calculateDataSourceValue(currentPeriod, null, true)
        this.calculateDataSourceValue(previousPeriod, null, false)
        this.model.simpleStatsView?.get()?.recyclerView?.adapter?.notifyDataSetChanged()
    }
}

/**
 * Adds a stats view's title (its history arrow, for SelfUser and RemoteUser players, opens the
 * player's legs of this game) and its recent-legs segment (every window after the first is
 * pro-only) to the view; returns both.
 */
internal fun ConstraintLayout.addStatsTitleAndSeg1(
    playerId: String, gameName: GameName, maxRatio: Float, titleViewH: Int, recentXLegsArray: List<Int>,
    delegate: () -> StatsModelDelegate?
): Pair<StatsTitleView, ZLSegmentedControl> {
    val titleView = StatsTitleView(context, playerId, gameName, maxRatio)
    titleView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, titleViewH)
    titleView.id = View.generateViewId()
    addView(titleView)
    val playerType = getPlayerTypeById(playerId)
    // Only these two player types get a history link.
    if (playerType == PlayerType.SelfUser || playerType == PlayerType.RemoteUser) {
        titleView.rightIndicator?.setOnClickListener {
            (delegate() as? ZLFragment)?.doIfPageActive {
                tmpHistoryLegs = null
                (delegate() as? ZLFragment)?.findNavController()?.navigate(GameHistoryListAction(playerId = playerId, gameName = gameName))
            }
        }
    }

    // One label per window built from R.string.recentXLegs; 1_000 becomes "1000"; 28 is the
    // segment height also counted in viewHeight.
    val seg1 = ZLSegmentedControl(context, recentXLegsArray.map { context.getString(R.string.recentXLegs, it.toString()) }, 28, maxRatio = maxRatio)
    seg1.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, seg1.recommendedH)
    seg1.id = View.generateViewId()
    // The first window is always free: three windows give [1, 2], two give [1].
    seg1.proOnlyIndexArray = (1 until recentXLegsArray.size).toList()
    seg1.strokeColor = ZLColor.graySoft
    addView(seg1)
    return titleView to seg1
}

/**
 * Fills container (the rounded box under the segments of Checkout41to60StatsView and
 * Practice99StatsView) with a padded column: the header if any, then rows of rowSize cells, each a
 * name over a value label that starts as "-". Returns the value labels in the order of names.
 */
internal fun ConstraintLayout.addCellGrid(
    container: ConstraintLayout, height: Int, maxRatio: Float, header: View?,
    names: List<String>, rowSize: Int, cellH: Int, valueFontSize: Float, oneLineValues: Boolean
): List<TextView> {
    // height must leave room for the 5dp padding, the header and every row of cellH.
    container.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, height)
    container.id = View.generateViewId()
    container.background = GradientDrawable().apply {
        cornerRadius = 6.dpToPxS(maxRatio).toFloat()
        setColor(ZLColor.graySoft.withAlpha(0.3f))
    }
    addView(container)

    val column = LinearLayout(context).apply {
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        id = View.generateViewId()
        orientation = LinearLayout.VERTICAL
        setPadding(5.dpToPxS(maxRatio), 5.dpToPxS(maxRatio), 5.dpToPxS(maxRatio), 5.dpToPxS(maxRatio))
    }
    container.addView(column)
    header?.let { column.addView(it) }

    val valueLabels = mutableListOf<TextView>()
    // Example: 5 names with rowSize 2 give rows of 2, 2 and 1; the lone cell in the last row takes
    // the full width, since weights are shared only within a row.
    names.chunked(rowSize).forEach { rowNames ->
        val row = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellH)
            orientation = LinearLayout.HORIZONTAL
        }
        rowNames.forEach { name ->
            val cell = LinearLayout(context).apply {
                // Zero width with weight 1 splits a row equally among its cells.
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
            }
            cell.addView(TextView(context).apply {
                gravity = Gravity.CENTER
                setMainFont(14f, maxRatio, bold = true)
                setTextColor(ZLColor.blackSoft)
                text = name
            })
            val valueLabel = TextView(context).apply {
                gravity = Gravity.CENTER
                if (oneLineValues) maxLines = 1
                setMainFont(valueFontSize, maxRatio)
                setTextColor(ZLColor.blackSoft)
                text = "-"
            }
            // Added in the order of names, so label i belongs to names[i].
            valueLabels.add(valueLabel)
            cell.addView(valueLabel)
            row.addView(cell)
        }
        column.addView(row)
    }
    return valueLabels
}
