/*
 * Shows, for each of the 21 practice zones, the mean hit rate of a player's recent 99-dart legs in
 * the chosen section. Two segments choose the window (seg1) and the section (seg2), and both
 * indexes are kept on the model reached through `delegate`. A local player's legs are read from
 * the device by LegSaverForLP. Any other player triggers one server query per zone, and each
 * answer is stored in per-zone model lists. Every query carries the segFlagString of the moment it
 * was sent, so answers for an older choice are dropped. zoneFinished renders the grid once all
 * zones have answered.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.legInfoQueryStartDate
import com.obvodor.dartsmind.appSupport.removeDuplicatedLegs
import com.obvodor.dartsmind.gameLogic.LegSaverForLP
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import com.obvodor.dartsmind.zlSupport.percentageString
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.Date

/**
 * 99 darts at one zone: the hit rate of the recent legs for each of the 21 zones (1 to 20 and the
 * bull), for the chosen section (entire, double, triple). A leg row is (Score, HitRate, SingleHits,
 * DoubleHits, TripleHits, IsLegWinner, PlayerAmount); every leg throws 99 darts, so the mean of the
 * legs' hit rates is the hit rate of all their darts.
 */
class Practice99StatsView(context: Context, private val playerId: String, private val maxRatio: Float) : ConstraintLayout(context), StatsViewProtocol {
    /**
     * Setting a delegate also registers this view on the model, and updateUIByLegInfoArray renders
     * through that registered view; a null delegate leaves the model untouched.
     */
    var delegate: WeakReference<StatsModelDelegate>? = null
        set(value) {
            field = value
            value?.let {
                model.practice99StatsView = WeakReference(this)
            }
        }

    /**
     * Force-unwraps, so it must only be read while the delegate is set and alive; every caller
     * checks delegate?.get() first.
     */
    val model: Practice99StatsViewModel
        get() = delegate!!.get()!!.practice99StatsViewModel

    private val gameName = GameName.Practice99
    private val titleViewH = 24.dpToPxS(maxRatio)
    private val cellH = 44.dpToPxS(maxRatio)

    /**
     * Slot i holds zone i + 1; the last slot is the bull (25).
     */
    private val zones = (1..20).toList() + 25

    /**
     * A local player can choose 10 or 100 legs, other players also 1,000; seg1's index selects
     * from this list.
     */
    private val recentXLegsArray = if (getPlayerTypeById(playerId) == PlayerType.SelfLocal) {
        listOf(10, 100)
    } else {
        listOf(10, 100, 1_000)
    }

    val seg1: ZLSegmentedControl
    val seg2: ZLSegmentedControl
    val allZoneContainer = ConstraintLayout(context)
    private val zoneValueLabels = mutableListOf<TextView>()

    /**
     * Title, 5dp gap, 28dp segment row, 5dp gap, then the grid container, whose height of 3 *
     * cellH + 10dp matches the height passed to addCellGrid below.
     */
    override val viewHeight: Int
        get() = titleViewH + 5.dpToPxS() + 28.dpToPxS(maxRatio) + 5.dpToPxS() + 3 * cellH + 10.dpToPxS(maxRatio) + 1

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, viewHeight)

        // The delegate lambda is evaluated when needed, so the title row sees the delegate
        // assigned after construction.
        val (titleView, recentLegsSeg) = addStatsTitleAndSeg1(playerId, gameName, maxRatio, titleViewH, recentXLegsArray) { delegate?.get() }
        seg1 = recentLegsSeg

        seg2 = ZLSegmentedControl(
            context,
            listOf(context.getString(R.string.entireSection), context.getString(R.string.doubleSection), context.getString(R.string.tripleSection)),
            28,
            maxRatio = maxRatio
        )
        seg2.layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, seg2.recommendedH)
        seg2.id = View.generateViewId()
        seg2.strokeColor = ZLColor.graySoft
        addView(seg2)

        // updateUI indexes these labels by zone slot, so the labels must come back in the same
        // order as `zones`.
        zoneValueLabels.addAll(addCellGrid(
            allZoneContainer, 3 * cellH + 10.dpToPxS(maxRatio), maxRatio, null,
            zones.map { intToDartString(it) }, 7, cellH, 13f, true
        ))

        // Puts seg1 and seg2 side by side in one row 5dp apart, with seg2's top aligned to seg1's,
        // and places the zone grid 5dp below that row at full width.
        ConstraintSet().apply {
            clone(this@Practice99StatsView)
            connect(seg1.id, LEFT, PARENT_ID, LEFT)
            connect(seg1.id, RIGHT, seg2.id, LEFT)
            connect(seg1.id, TOP, titleView.id, BOTTOM, 5.dpToPxS())
            connect(seg2.id, LEFT, seg1.id, RIGHT, 5.dpToPxS())
            connect(seg2.id, RIGHT, PARENT_ID, RIGHT)
            connect(seg2.id, TOP, seg1.id, TOP)
            connect(allZoneContainer.id, LEFT, PARENT_ID, LEFT)
            connect(allZoneContainer.id, RIGHT, PARENT_ID, RIGHT)
            connect(allZoneContainer.id, TOP, seg1.id, BOTTOM, 5.dpToPxS())
            applyTo(this@Practice99StatsView)
        }
    }

    /**
     * Maps seg2 to the saved sectionMode as the ATC page does: 0 gives 4 (entire), 1 gives 2, 2 gives 3.
     */
    private val sectionMode: Int
        get() = if (seg2.currentIndex == 0) 4 else seg2.currentIndex + 1

    /**
     * Two digits, one per segment, e.g. seg1 1 and seg2 2 give "12". It appears in each cache key
     * and identifies stale answers.
     */
    private val segFlagString: String
        get() = "${seg1.currentIndex}${seg2.currentIndex}"

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Without a logged-in user or a delegate, the segments keep their defaults and have no
        // handlers.
        if (LCUser.currentUser() == null) return
        if (this.delegate?.get() == null) return

        val playerType = getPlayerTypeById(playerId)
        // Restores the choices saved on the model, so a re-created view shows the same window and
        // section.
        seg1.currentIndex = model.seg1Index
        seg2.currentIndex = model.seg2Index
        seg1.onSelectLambda = { index, _ ->
            if (this.delegate?.get() != null) {
                model.seg1Index = index
                onSegChanged(playerType)
            }
        }
        seg2.onSelectLambda = { index, _ ->
            if (this.delegate?.get() != null) {
                model.seg2Index = index
                onSegChanged(playerType)
            }
        }

        // Local players are never queried on the server.
        if (playerType == PlayerType.SelfLocal) {
            updateUIForLocal()
            return
        }

        // Assigning the flag to itself runs the model's setter again with the current value while
        // this view is registered.
        model.downloadingInProgress = model.downloadingInProgress
        updateUIByLegInfoArray()
        // A download starts only if no zone has answered and none is running; otherwise the stored
        // lists are shown as they are.
        if (model.finishedQueryZones.isEmpty() && !model.downloadingInProgress) {
            downloadAllZones()
        }
    }

    private fun onSegChanged(playerType: PlayerType) {
        if (playerType == PlayerType.SelfLocal) {
            updateUIForLocal()
        } else {
            // Clears the stored legs and renders before the new queries start, so the grid is
            // redrawn from the cleared model.
            model.cleanDownloadedLegInfo()
            updateUIByLegInfoArray()
            downloadAllZones()
        }
    }

    /**
     * One query per zone, since each zone has its own reset date. The spinner stays until all 21
     * have answered; answers for an older segment choice are dropped.
     */
    private fun downloadAllZones() {
        if (LCUser.currentUser() == null) return
        if (this.delegate?.get() == null) return

        // Window, mode and flag are read once here because the callbacks run later, when the
        // segments may already have changed.
        model.finishedQueryZones.clear()
        model.downloadingInProgress = true
        val flag = segFlagString
        val recentXLegs = recentXLegsArray[seg1.currentIndex]
        val mode = sectionMode

        zones.forEachIndexed { zoneIndex, zone ->
            val cachePolicyKey = "${gameName.codeName()}$zone$flag"
            val query = LCQuery<LCObject>(gameName.serverLegInfoClassName())
            query.whereEqualTo("playerIds", playerId)
            query.whereNotEqualTo("deleteLegPlayerIds", playerId)
            query.whereEqualTo("practiceZone", zone)
            query.whereEqualTo("sectionMode", mode)
            // The start date is looked up per zone, so a stats reset of one zone leaves the others
            // unaffected.
            query.whereGreaterThan("legEndDate", legInfoQueryStartDate(playerId, gameName, zone))
            query.orderByDescending("legEndDate")
            // Asks for two windows so a previous period can be split off. The cap means the 1,000
            // window also gets at most 1,000 legs, so its previous period stays null.
            query.limit = minOf(recentXLegs * 2, 1_000)
            query.selectKeys(listOf("legStats", "playerIds", "legEndDate", "objectId", "practiceZone", "sectionMode"))
            query.cachePolicy = CachePolicyManager.getPolicy(cachePolicyKey)

            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(legInfoArray: List<LCObject>) {
                    if (LCUser.currentUser() == null) {
                        AppVars.popToHomePageFlag.value = true
                        return
                    }
                    // Drops the answer when the view lost its delegate or the segments changed
                    // after this query was sent.
                    if (this@Practice99StatsView.delegate?.get() == null || segFlagString != flag) return

                    if (query.cachePolicy == LCQuery.CachePolicy.NETWORK_ELSE_CACHE) {
                        CachePolicyManager.queryFromServerDateDict[cachePolicyKey] = Date()
                    }
                    // Current period is the newest recentXLegs after de-duplication; previous is
                    // the next window only when it is whole, e.g. window 10 with 15 legs gives 10
                    // and null.
                    val legs = removeDuplicatedLegs(legInfoArray, gameName)
                    model.legInfoArrayForEachZone[zoneIndex] = legs.take(recentXLegs).toMutableList()
                    model.previousPeriodLegInfoArrayForEachZone[zoneIndex] =
                        if (legs.size >= recentXLegs * 2) legs.slice(recentXLegs until recentXLegs * 2).toMutableList() else null
                    zoneFinished(zone)
                }

                override fun onError(e: Throwable) {
                    if (LCUser.currentUser() == null) {
                        AppVars.popToHomePageFlag.value = true
                        return
                    }
                    if (this@Practice99StatsView.delegate?.get() == null || segFlagString != flag) return
                    // A failed zone still counts as answered so the spinner can stop; its stored
                    // lists stay as they were.
                    zoneFinished(zone)
                }

                override fun onComplete() {}
            })
        }
    }

    private fun zoneFinished(zone: Int) {
        // The contains check counts a zone only once even if it answers more than once.
        if (!model.finishedQueryZones.contains(zone)) model.finishedQueryZones.add(zone)
        if (model.finishedQueryZones.size == zones.size) {
            updateUIByLegInfoArray()
            model.downloadingInProgress = false
        }
    }

    private fun updateUIByLegInfoArray() {
        if (this.delegate?.get() == null) return
        // Each leg contributes the row at the player's index in playerIds. A leg without the
        // player gets index -1, getOrNull returns null and the leg is skipped; a zone with no list
        // becomes empty.
        val legStatsForEachZone = model.legInfoArrayForEachZone.map { legs ->
            legs?.mapNotNull { legInfo ->
                val index = (legInfo["playerIds"] as? List<*>)?.indexOf(playerId) ?: -1
                ((legInfo["legStats"] as? List<*>)?.getOrNull(index) as? List<*>)?.map { (it as Number).toDouble() }
            } ?: listOf()
        }
        // Renders through the view registered on the model, which may be a newer instance than
        // this one.
        model.practice99StatsView?.get()?.updateUI(legStatsForEachZone)
    }

    private fun updateUIForLocal() {
        if (this.delegate?.get() == null) return
        val recentXLegs = recentXLegsArray[seg1.currentIndex]
        val mode = sectionMode
        // Local rows come from the device per zone in the current section mode, cut to the first
        // recentXLegs of each zone.
        updateUI(zones.map { zone -> LegSaverForLP(playerId, gameName, zone).readLegStatsFromDevice(mode).take(recentXLegs) })
    }

    private fun updateUI(legStatsForEachZone: List<List<List<Double>>>) {
        legStatsForEachZone.forEachIndexed { zoneIndex, legStatsArray ->
            zoneValueLabels[zoneIndex].text = if (legStatsArray.isEmpty()) {
                "-"
            } else {
                // Mean of column 1 (HitRate); e.g. legs at 0.2, 0.3 and 0.4 give 0.3. A zone with
                // no legs shows "-".
                percentageString(legStatsArray.sumOf { it[1] } / legStatsArray.size)
            }
        }
    }
}
