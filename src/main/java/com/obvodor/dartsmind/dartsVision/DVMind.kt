/*
 * Turns per-frame detection boxes into dart scores. Calibration-point boxes are filtered and
 * averaged across frames to choose four reference points. Those points fix a perspective transform
 * from camera pixels onto a 340-unit board square centred at (170, 170). Tip boxes are mapped
 * through this transform and tracked across frames in tip groups. Stable tips become shoots, which
 * are tracked again in shoot groups before being reported through the weak delegate. autoScoring
 * is the per-frame entry, and the other public methods reset or adjust the shared list state that
 * each call reads and rewrites in order.
 */
package com.obvodor.dartsmind.dartsVision

import android.graphics.PointF
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.dartBoard.dvBoard
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLPointF
import java.lang.ref.WeakReference
import java.util.Date
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import org.jetbrains.kotlinx.multik.api.linalg.inv
import org.jetbrains.kotlinx.multik.api.linalg.solve
import org.jetbrains.kotlinx.multik.api.mk
import org.jetbrains.kotlinx.multik.api.ndarray
import org.jetbrains.kotlinx.multik.ndarray.operations.toList

/**
 * Holds the calibration history (cpFlow and the averaged point lists), the tip and shoot tracking
 * groups, the empty-board flags and the recall snapshots. Every public call mutates these lists in
 * place.
 */
class DVMind {
    /**
     * Every callback goes through delegate?.get()?, so a call is skipped when the delegate is gone
     * or was cleared by disconnectAndClear.
     */
    var delegate: WeakReference<DVMindDelegate>? = null
    @Volatile var connectedLogicId: String? = null
    /**
     * Fallback for stableAvgCPs. When a frame matches fewer than two stored points,
     * calculateCPGroup moves stableAvgCPs here and empties it. Later frames are then checked
     * against this list until analyseCPFlow produces a new average.
     */
    private var backupStableAvgCPs = mutableListOf<CPInfo>()
    /**
     * Eight averaged points (class ids 1 to 8, in order) from the latest cpFlow batch that passed
     * analyseCPFlow. Their hasDart is true if any frame in that batch had a tip.
     */
    private var stableAvgCPs = mutableListOf<CPInfo>()
    /**
     * The same averages, but updated only from batches in which no frame had a tip box.
     * calculateCPGroup tries this list before stableAvgCPs.
     */
    private var stableNoDartAvgCPs = mutableListOf<CPInfo>()
    /**
     * One entry per frame that reached the flow logic: either the eight points in id order, or an
     * empty list when the frame was unusable. analyseCPFlow empties it every time it reaches four
     * entries.
     */
    private var cpFlow = mutableListOf<List<CPInfo>>()
    /**
     * Pixel distance. A point counts as the same calibration point when it lies under 3 px from
     * the reference, both when a flow batch is validated and when a frame is matched against
     * stored averages.
     */
    private val cpFlowStableThreshold = 3f
    /**
     * Measured in the 340-unit board space used for tips. A new tip joins a group only if it is at
     * most 1.7 units from the group's mean.
     */
    private val tipMergeThreshold = 1.7f
    /**
     * Measured in the normalised space where the board radius is 1. Since 0.010000001 × 170 ≈ 1.7,
     * this is the same tolerance as tipMergeThreshold once dartTipToShoot has divided by 170.
     */
    private val shootMergeThreshold = 0.010000001f
    /**
     * Per-candidate tip histories. Each frame appends either a matched tip or null, and
     * analyseTipGroups collapses each history to its mean.
     */
    private var tipGroups = mutableListOf<TipGroup>()
    /**
     * Per-dart shoot histories built from stable tips. analyseShootGroups judges stable-0 groups
     * at three entries and moves them to 1 (confirmed) or 2 (protected). Priority 1 keeps a group
     * out of reports.
     */
    private var shootGroups = mutableListOf<ShootGroup>()
    /**
     * Holds at most three flags: addEmptyBoardFlag keeps only the newest one after each
     * evaluation, and clearDetectData reads the true ratio before emptying the list.
     */
    private var emptyBoardFlags = mutableListOf<Boolean>() //记录板面状态
    /**
     * Set true when mergeShoots creates new shoot groups, recomputed in addEmptyBoardFlag, and
     * cleared by clearDetectData.
     */
    private var shouldAutoSwitchWhenEmptyBoard = false //用途：空板后判断是否切换监听状态
    /**
     * Seconds since AppVars.anchorDate. analyseTipGroups uses it to judge whether confirmed tips
     * appeared within 2 s of the board last being seen empty.
     */
    private var latestEmptyBoardTime: Double? = null //记录最近空板时间
    //分布波点被误识别时，在一轮比赛结束时使用此变量制作补偿
    private var recallShootsA = mutableListOf<Shoot>()
    /**
     * Filled by clearDetectData otherwise. While it is non-empty, single matching shoots are
     * demoted even when the full-set match fails, and didIgnorePreviousDarts is sent.
     */
    private var recallShootsB = mutableListOf<Shoot>()
    /**
     * getBoardOutlinePoints steps by 2π divided by this value, starting at the top of the board;
     * with 8 the step is π/4.
     */
    var outlinePointsAmount = 8 //检测边线点的数量，数量越多边线越精确，但增加cpu计算
    /**
     * Also sets the empty-board window (tipThreshold + 1 = 3 flags) and the cpFlow batch size
     * (tipThreshold + 2 = 4 frames).
     */
    val tipThreshold = 2 //必须稳定在一定数量帧内被识别，才会被添加至飞镖检测流程
    /**
     * Inference time read by timeThreshold, where the division by 1000 turns it into seconds; for
     * example, 400 gives 1.92 s.
     */
    private var actualSpeed = ZLDevice.checkInferenceTime
    /**
     * Changed only by updateActualSpeed, which notifies the delegate when this value changes.
     */
    var everyXFrame = 1 //根据检测耗时动态调整
    /**
     * Also recomputed in updateActualSpeed, using five speed bands instead of three. No callback
     * fires when only this value changes.
     */
    var everyXFrame2 = 1
    /**
     * Fixed at 10; nothing in this class changes it.
     */
    val everyXFrame3 = 10
    //基础数据
    private val sin025 = sin(PI / 4)
    private val cos025 = cos(PI / 4)
    private val sin035 = sin(1.0995574287564276)
    private val cos035 = cos(1.0995574287564276)

    /**
     * Counts the shoot groups that are still reported: priority 0 with stable 0 or 1. Protected
     * (stable 2) and demoted groups are left out.
     */
    private val validShootDetectionThisRound: Int
        get() {
            val validGroup = shootGroups.filter { it.priority == 0 && (it.stable == 0 || it.stable == 1) }
            return validGroup.size
        }

    /**
     * Evaluates the flags in windows of three. The board counts as empty only when at least 90% of
     * the flags are true, which with three flags means all three (2 < 2.7). When empty, it stamps
     * latestEmptyBoardTime, decides the auto-switch and calls didRemoveAllDarts. Either way the
     * window restarts with just the newest flag, so the next decision comes two frames later.
     */
    private fun addEmptyBoardFlag(flag: Boolean) {
        emptyBoardFlags.add(flag)
        if (emptyBoardFlags.size >= tipThreshold + 1) {
            val latestItem = emptyBoardFlags.last()
            val validItems = emptyBoardFlags.filter { it }
            if (validItems.size >= emptyBoardFlags.size.toDouble() * 0.9) {
                latestEmptyBoardTime = (Date().time - AppVars.anchorDate.time) / 1000.0
                // Sorted by createdTime so that first and last are the oldest and newest groups,
                // whatever order priority changes left shootGroups in.
                val validShootGroups = shootGroups.sortedBy { it.createdTime }
                if (validShootGroups.isNotEmpty()) {
                    val latestShootTimeInterval = (Date().time - AppVars.anchorDate.time) / 1000.0 - validShootGroups.last().createdTime
                    val firstShootTimeInterval = (Date().time - AppVars.anchorDate.time) / 1000.0 - validShootGroups.first().createdTime
                    // Three or more reported darts always allow the switch. Otherwise a dart
                    // created less than 1.6 s ago, or a first dart less than 2.4 s ago, blocks it;
                    // for example, groups created 3.0 s and 1.0 s ago give 1.0 < 1.6 and false.
                    // With no shoot groups the previous value is kept.
                    if (validShootDetectionThisRound >= 3) {
                        shouldAutoSwitchWhenEmptyBoard = true
                    } else if (latestShootTimeInterval < 1.6 || firstShootTimeInterval < 2.4) {
                        shouldAutoSwitchWhenEmptyBoard = false
                    } else if (validShootDetectionThisRound >= 1) {
                        shouldAutoSwitchWhenEmptyBoard = true
                    }
                }
                // Passes true only when at least one dart is still reported and switching is
                // allowed.
                delegate?.get()?.didRemoveAllDarts(validShootDetectionThisRound >= 1 && shouldAutoSwitchWhenEmptyBoard)
            }
            emptyBoardFlags = mutableListOf(latestItem)
        }
    }

    /**
     * In seconds: at least 1.5, otherwise 4.8 inference periods. For example, speed 200 gives
     * 0.96, so 1.5 is used; speed 400 gives 1.92.
     */
    private val timeThreshold: Double
        get() = max(1.5, actualSpeed * 4.8 / 1000.0)

    /**
     * Runs once cpFlow holds four frames. The batch is accepted only if every frame has all eight
     * points, every confidence exceeds 0.85, and every point stays within 3 px of the same point
     * in the first stored frame. An accepted batch is averaged per value into stableAvgCPs, and
     * also into stableNoDartAvgCPs when no frame had a tip. cpFlow is emptied afterwards whether
     * or not the batch passed, so batches never overlap.
     */
    private fun analyseCPFlow() {
        if (cpFlow.size < tipThreshold + 2) {
            return
        }
        // Divisor for the averages; it equals the batch size, normally four.
        val threshold = cpFlow.size
        run analysis@{
            // An unusable frame is stored as an empty list of size 0, so a single such frame
            // rejects the whole batch.
            if (cpFlow.any { it.size != 8 }) {
                return@analysis
            }
            // All points of one cpFlow entry carry the same hasDart value, so checking index 0 is
            // enough.
            val hasALlCenters = cpFlow.all { !it[0].hasDart }
            // Despite the name, this is the oldest frame in the batch, because frames are appended
            // at the end. Every other frame is compared with it.
            val latestFlow = cpFlow[0]
            // Written as !(cnf > 0.85), so a NaN confidence also rejects the batch.
            if (latestFlow.any { !(it.cnf > 0.85) }) {
                return@analysis
            }
            for (flow in cpFlow.subList(1, cpFlow.size)) {
                if (flow.any { !(it.cnf > 0.85) }) {
                    return@analysis
                }
                for (cpInx in 0 until 8) {
                    if (ZLPointF.distanceOf2Points(
                            PointF(latestFlow[cpInx].x, latestFlow[cpInx].y),
                            PointF(flow[cpInx].x, flow[cpInx].y)
                        ) >= cpFlowStableThreshold
                    ) {
                        return@analysis
                    }
                }
            }
            // Slots 4·i to 4·i+3 hold the x, y, squareness and confidence sums of point i+1. For
            // example, p1 x values of 400, 401, 402 and 401 average to 401.
            val sumValues = MutableList(32) { 0f }
            for (flow in cpFlow) {
                for (cp in flow.withIndex()) {
                    sumValues[cp.index * 4] += cp.value.x
                    sumValues[cp.index * 4 + 1] += cp.value.y
                    sumValues[cp.index * 4 + 2] += cp.value.squareness
                    sumValues[cp.index * 4 + 3] += cp.value.cnf
                }
            }
            val aggregatedValues = sumValues.map { it / threshold }
            // The hasDart of each average is true when any frame in the batch had a tip.
            val cp1 = CPInfo(1, aggregatedValues[0], aggregatedValues[1], aggregatedValues[2], aggregatedValues[3], !hasALlCenters)
            val cp2 = CPInfo(2, aggregatedValues[4], aggregatedValues[5], aggregatedValues[6], aggregatedValues[7], !hasALlCenters)
            val cp3 = CPInfo(3, aggregatedValues[8], aggregatedValues[9], aggregatedValues[10], aggregatedValues[11], !hasALlCenters)
            val cp4 = CPInfo(4, aggregatedValues[12], aggregatedValues[13], aggregatedValues[14], aggregatedValues[15], !hasALlCenters)
            val cp5 = CPInfo(5, aggregatedValues[16], aggregatedValues[17], aggregatedValues[18], aggregatedValues[19], !hasALlCenters)
            val cp6 = CPInfo(6, aggregatedValues[20], aggregatedValues[21], aggregatedValues[22], aggregatedValues[23], !hasALlCenters)
            val cp7 = CPInfo(7, aggregatedValues[24], aggregatedValues[25], aggregatedValues[26], aggregatedValues[27], !hasALlCenters)
            val cp8 = CPInfo(8, aggregatedValues[28], aggregatedValues[29], aggregatedValues[30], aggregatedValues[31], !hasALlCenters)
            stableAvgCPs = mutableListOf(cp1, cp2, cp3, cp4, cp5, cp6, cp7, cp8)
            if (hasALlCenters) {
                stableNoDartAvgCPs = mutableListOf(cp1, cp2, cp3, cp4, cp5, cp6, cp7, cp8)
            }
        }
        // 无论分析结果如何，都重新收集
        cpFlow = mutableListOf()
    }

    /**
     * Buckets this frame's calibration boxes by class (p1 to index 0 through p8 to index 7),
     * converts normalised centres to pixels, and records the frame in cpFlow. A frame with exactly
     * one box per class and no tip is stored as it is. Otherwise, if at least two classes have a
     * box within 3 px of a stored average, the frame is replaced wholesale by that stored set.
     * Returns the buckets (possibly replaced) and the count of classes seen before replacement,
     * then calls analyseCPFlow.
     */
    private fun calculateCPGroup(
        bBoxes: List<BBox>,
        bufferW: Int,
        bufferH: Int
    ): Pair<MutableList<MutableList<CPInfo>>, Int> {
        var output = mutableListOf<MutableList<CPInfo>>()
        for (_i in 0 until 8) {
            output.add(mutableListOf())
        }
        // An empty frame returns here and adds nothing to cpFlow, so it does not count toward the
        // four-frame batch.
        if (bBoxes.isEmpty()) {
            return Pair(output, 0)
        }
        // A single tip anywhere in the frame marks every point of that frame with hasDart.
        val hasDartTip = bBoxes.filter { it.clsName == "tip" }.size >= 1
        for (item in bBoxes) {
            val clsName = item.clsName
            // Only classes named p followed by a number are used, and the number must be 1 to 8 to
            // index a bucket.
            if (!clsName.startsWith("p")) {
                continue
            }
            val x = item.cx * bufferW.toDouble().toFloat()
            val y = item.cy * bufferH.toDouble().toFloat()
            // Long side over short side: 1 for a square box and larger for stretched ones.
            val squareness = max(item.w, item.h) / min(item.w, item.h)
            val clsId = clsName.removePrefix("p").toInt()
            output[clsId - 1].add(
                CPInfo(
                    clsId,
                    x,
                    y,
                    squareness,
                    item.cnf,
                    hasDartTip
                )
            )
        }
        // Counted from the raw buckets before any replacement below, so it reflects how many of
        // the eight classes were really detected.
        val existedBoxesCount = output.filter { it.isNotEmpty() }.size
        if (output.all { it.size == 1 } && !hasDartTip) {
            cpFlow.add(output.map { it[0] })
        } else {
            var cpFlowChanged = false
            // Tip-free averages are tried first. Two matched classes are enough to adopt all eight
            // stored points for this frame, for example p1 and p5 each within 3 px while the rest
            // are hidden.
            if (stableNoDartAvgCPs.isNotEmpty()) {
                var checkedCPCount = 0
                for (cpInx in output.indices) {
                    val cpGroup = output[cpInx]
                    // break stops at the first close box, so each class counts at most once.
                    for (cp in cpGroup) {
                        val targetPoint = PointF(stableNoDartAvgCPs[cpInx].x, stableNoDartAvgCPs[cpInx].y)
                        val distance = ZLPointF.distanceOf2Points(targetPoint, PointF(cp.x, cp.y))
                        if (distance < cpFlowStableThreshold) {
                            checkedCPCount += 1
                            break
                        }
                    }
                }
                if (checkedCPCount >= 2) {
                    cpFlowChanged = true
                    output = stableNoDartAvgCPs.map { mutableListOf(it) }.toMutableList()
                    cpFlow.add(stableNoDartAvgCPs)
                }
            }
            // Falls back to backupStableAvgCPs when stableAvgCPs was emptied by an earlier
            // mismatch.
            var validStableAvgCPs = mutableListOf<CPInfo>()
            if (stableAvgCPs.isNotEmpty()) {
                validStableAvgCPs = stableAvgCPs
            } else if (backupStableAvgCPs.isNotEmpty()) {
                validStableAvgCPs = backupStableAvgCPs
            }
            if (validStableAvgCPs.isNotEmpty() && !cpFlowChanged) {
                var checkedCPCount = 0
                for (cpInx in output.indices) {
                    val cpGroup = output[cpInx]
                    for (cp in cpGroup) {
                        val targetPoint = PointF(validStableAvgCPs[cpInx].x, validStableAvgCPs[cpInx].y)
                        val distance = ZLPointF.distanceOf2Points(targetPoint, PointF(cp.x, cp.y))
                        if (distance < cpFlowStableThreshold) {
                            checkedCPCount += 1
                            break
                        }
                    }
                }
                if (checkedCPCount >= 2) {
                    cpFlowChanged = true
                    output = validStableAvgCPs.map { mutableListOf(it) }.toMutableList()
                    cpFlow.add(validStableAvgCPs)
                } else {
                    // Too few matches: the current averages become the backup and stableAvgCPs is
                    // emptied. When the backup was the list just checked, it stays as it is.
                    if (stableAvgCPs.isNotEmpty()) {
                        backupStableAvgCPs = stableAvgCPs
                        stableAvgCPs = mutableListOf()
                    }
                }
            }
            // Nothing was adopted. A frame with missing or duplicate classes enters cpFlow as an
            // empty list, which makes its batch fail in analyseCPFlow.
            if (!cpFlowChanged) {
                if (output.any { it.size != 1 }) {
                    cpFlow.add(emptyList())
                } else {
                    cpFlow.add(output.map { it[0] })
                }
            }
        }
        // Called on every frame with boxes, but it only acts once cpFlow holds four entries.
        analyseCPFlow()
        return Pair(output, existedBoxesCount)
    }

    /**
     * Chooses four calibration points for the transform, checking classes in pairs (p1,p2),
     * (p3,p4), (p5,p6), (p7,p8). Each pair must keep a fixed left/right and up/down order. A class
     * with several boxes is reduced to the box on the correct side nearest its partner in x, or
     * dropped. The survivors are merged per pair, and the four best by confidence are returned in
     * class-id order with their ids. The third value is [non-empty classes, classes seen, reset
     * flag]; the flag is 1 when a pair was out of order or a duplicate set was spread too far.
     */
    private fun extract4CPs(
        bBoxes: List<BBox>,
        bufferW: Int,
        bufferH: Int
    ): Triple<List<PointF>?, List<Int>?, List<Int>> {
        // With no boxes, calculateCPGroup is skipped, so cpFlow is untouched this frame.
        if (bBoxes.isEmpty()) {
            return Triple(null, null, listOf(0, 0, 0))
        }
        // Scale for isAllPointsClose: duplicates must lie within 8% of the shorter buffer side.
        val shortestLength = min(bufferW, bufferH).toFloat()
        val (cpInfoMiddle, existedBoxesCount) = calculateCPGroup(bBoxes, bufferW, bufferH)
        val allNonEmptyGroup = cpInfoMiddle.filter { it.isNotEmpty() }
        val allNonEmptyGroupCount = allNonEmptyGroup.size
        // Counted after calculateCPGroup, so a frame replaced by stored averages counts all eight
        // classes even if only a few were seen.
        if (allNonEmptyGroupCount < 4) {
            return Triple(null, null, listOf(allNonEmptyGroupCount, existedBoxesCount, 0))
        }
        var resetDueToPointsRange = false
        // p1 must be left of and above p2, that is smaller x and smaller y. If not, both are
        // dropped and the reset flag is raised.
        if (cpInfoMiddle[0].size == 1 && cpInfoMiddle[1].size == 1) {
            val cp0 = cpInfoMiddle[0].first()
            val cp1 = cpInfoMiddle[1].first()
            if (!(cp0.x < cp1.x && cp0.y < cp1.y)) {
                resetDueToPointsRange = true
                cpInfoMiddle[0] = mutableListOf()
                cpInfoMiddle[1] = mutableListOf()
            }
        } else if (cpInfoMiddle[0].size >= 2 && cpInfoMiddle[1].size == 1) {
            // Several p1 boxes: keep those left of and above p2, and among them the one with the
            // largest x, which is closest to p2 horizontally. The flag is raised if the p1 boxes
            // are spread out, but the filtering still happens.
            resetDueToPointsRange = !isAllPointsClose(cpInfoMiddle[0], shortestLength)
            val tipCp = cpInfoMiddle[1].first()
            val validCPs = cpInfoMiddle[0].filter { it.x < tipCp.x && it.y < tipCp.y }
            cpInfoMiddle[0] = validCPs.sortedBy { it.x }.toMutableList()
            if (cpInfoMiddle[0].isNotEmpty()) {
                cpInfoMiddle[0] = mutableListOf(cpInfoMiddle[0].last())
            }
        } else if (cpInfoMiddle[0].size == 1 && cpInfoMiddle[1].size >= 2) {
            // Several p2 boxes: keep those right of and below p1, then take the one with the
            // smallest x.
            resetDueToPointsRange = !isAllPointsClose(cpInfoMiddle[1], shortestLength)
            val tipCp = cpInfoMiddle[0].first()
            val validCPs = cpInfoMiddle[1].filter { it.x > tipCp.x && it.y > tipCp.y }
            cpInfoMiddle[1] = validCPs.sortedBy { it.x }.toMutableList()
            if (cpInfoMiddle[1].isNotEmpty()) {
                cpInfoMiddle[1] = mutableListOf(cpInfoMiddle[1].first())
            }
        } else if (cpInfoMiddle[0].size >= 2 && cpInfoMiddle[1].size >= 2) {
            // Both classes are duplicated: the pair is dropped, and the flag is raised only if
            // either set is spread out.
            resetDueToPointsRange = !isAllPointsClose(cpInfoMiddle[0], shortestLength)
            if (!isAllPointsClose(cpInfoMiddle[1], shortestLength)) {
                resetDueToPointsRange = true
            }
            cpInfoMiddle[0] = mutableListOf()
            cpInfoMiddle[1] = mutableListOf()
        } else if (cpInfoMiddle[0].isEmpty() && cpInfoMiddle[1].size >= 2 || cpInfoMiddle[0].size >= 2 && cpInfoMiddle[1].isEmpty()) {
            if (cpInfoMiddle[0].size >= 2 && !isAllPointsClose(cpInfoMiddle[0], shortestLength)) {
                resetDueToPointsRange = true
            }
            if (cpInfoMiddle[1].size >= 2 && !isAllPointsClose(cpInfoMiddle[1], shortestLength)) {
                resetDueToPointsRange = true
            }
            cpInfoMiddle[0] = mutableListOf()
            cpInfoMiddle[1] = mutableListOf()
        }
        // Second pair: p3 must have larger x and smaller y than p4. The branches below mirror the
        // first pair with the sides swapped.
        if (cpInfoMiddle[2].size == 1 && cpInfoMiddle[3].size == 1) {
            val cp2 = cpInfoMiddle[2].first()
            val cp3 = cpInfoMiddle[3].first()
            if (!(cp2.x > cp3.x && cp2.y < cp3.y)) {
                resetDueToPointsRange = true
                cpInfoMiddle[2] = mutableListOf()
                cpInfoMiddle[3] = mutableListOf()
            }
        } else if (cpInfoMiddle[2].size >= 2 && cpInfoMiddle[3].size == 1) {
            if (!isAllPointsClose(cpInfoMiddle[2], shortestLength)) {
                resetDueToPointsRange = true
            }
            val tipCp = cpInfoMiddle[3].first()
            val validCPs = cpInfoMiddle[2].filter { it.x > tipCp.x && it.y < tipCp.y }
            cpInfoMiddle[2] = validCPs.sortedBy { it.x }.toMutableList()
            if (cpInfoMiddle[2].isNotEmpty()) {
                cpInfoMiddle[2] = mutableListOf(cpInfoMiddle[2].first())
            }
        } else if (cpInfoMiddle[2].size == 1 && cpInfoMiddle[3].size >= 2) {
            if (!isAllPointsClose(cpInfoMiddle[3], shortestLength)) {
                resetDueToPointsRange = true
            }
            val tipCp = cpInfoMiddle[2].first()
            val validCPs = cpInfoMiddle[3].filter { it.x < tipCp.x && it.y > tipCp.y }
            cpInfoMiddle[3] = validCPs.sortedBy { it.x }.toMutableList()
            if (cpInfoMiddle[3].isNotEmpty()) {
                cpInfoMiddle[3] = mutableListOf(cpInfoMiddle[3].last())
            }
        } else if (cpInfoMiddle[2].size >= 2 && cpInfoMiddle[3].size >= 2) {
            if (!isAllPointsClose(cpInfoMiddle[2], shortestLength)) {
                resetDueToPointsRange = true
            }
            if (!isAllPointsClose(cpInfoMiddle[3], shortestLength)) {
                resetDueToPointsRange = true
            }
            cpInfoMiddle[2] = mutableListOf()
            cpInfoMiddle[3] = mutableListOf()
        } else if (cpInfoMiddle[2].isEmpty() && cpInfoMiddle[3].size >= 2 || cpInfoMiddle[2].size >= 2 && cpInfoMiddle[3].isEmpty()) {
            if (cpInfoMiddle[2].size >= 2 && !isAllPointsClose(cpInfoMiddle[2], shortestLength)) {
                resetDueToPointsRange = true
            }
            if (cpInfoMiddle[3].size >= 2 && !isAllPointsClose(cpInfoMiddle[3], shortestLength)) {
                resetDueToPointsRange = true
            }
            cpInfoMiddle[2] = mutableListOf()
            cpInfoMiddle[3] = mutableListOf()
        }
        // Third pair: p5 must have larger x and larger y than p6.
        if (cpInfoMiddle[4].size == 1 && cpInfoMiddle[5].size == 1) {
            val cp4 = cpInfoMiddle[4].first()
            val cp5 = cpInfoMiddle[5].first()
            if (!(cp4.x > cp5.x && cp4.y > cp5.y)) {
                resetDueToPointsRange = true
                cpInfoMiddle[4] = mutableListOf()
                cpInfoMiddle[5] = mutableListOf()
            }
        } else if (cpInfoMiddle[4].size >= 2 && cpInfoMiddle[5].size == 1) {
            if (!isAllPointsClose(cpInfoMiddle[4], shortestLength)) {
                resetDueToPointsRange = true
            }
            val tipCp = cpInfoMiddle[5].first()
            val validCPs = cpInfoMiddle[4].filter { it.x > tipCp.x && it.y > tipCp.y }
            cpInfoMiddle[4] = validCPs.sortedBy { it.x }.toMutableList()
            if (cpInfoMiddle[4].isNotEmpty()) {
                cpInfoMiddle[4] = mutableListOf(cpInfoMiddle[4].first())
            }
        } else if (cpInfoMiddle[4].size == 1 && cpInfoMiddle[5].size >= 2) {
            if (!isAllPointsClose(cpInfoMiddle[5], shortestLength)) {
                resetDueToPointsRange = true
            }
            val tipCp = cpInfoMiddle[4].first()
            val validCPs = cpInfoMiddle[5].filter { it.x < tipCp.x && it.y < tipCp.y }
            cpInfoMiddle[5] = validCPs.sortedBy { it.x }.toMutableList()
            if (cpInfoMiddle[5].isNotEmpty()) {
                cpInfoMiddle[5] = mutableListOf(cpInfoMiddle[5].last())
            }
        } else if (cpInfoMiddle[4].size >= 2 && cpInfoMiddle[5].size >= 2) {
            if (!isAllPointsClose(cpInfoMiddle[4], shortestLength)) {
                resetDueToPointsRange = true
            }
            if (!isAllPointsClose(cpInfoMiddle[5], shortestLength)) {
                resetDueToPointsRange = true
            }
            cpInfoMiddle[4] = mutableListOf()
            cpInfoMiddle[5] = mutableListOf()
        } else if (cpInfoMiddle[4].isEmpty() && cpInfoMiddle[5].size >= 2 || cpInfoMiddle[4].size >= 2 && cpInfoMiddle[5].isEmpty()) {
            if (cpInfoMiddle[4].size >= 2 && !isAllPointsClose(cpInfoMiddle[4], shortestLength)) {
                resetDueToPointsRange = true
            }
            if (cpInfoMiddle[5].size >= 2 && !isAllPointsClose(cpInfoMiddle[5], shortestLength)) {
                resetDueToPointsRange = true
            }
            cpInfoMiddle[4] = mutableListOf()
            cpInfoMiddle[5] = mutableListOf()
        }
        // Fourth pair: p7 must have smaller x and larger y than p8.
        if (cpInfoMiddle[6].size == 1 && cpInfoMiddle[7].size == 1) {
            val cp6 = cpInfoMiddle[6].first()
            val cp7 = cpInfoMiddle[7].first()
            if (!(cp6.x < cp7.x && cp6.y > cp7.y)) {
                resetDueToPointsRange = true
                cpInfoMiddle[6] = mutableListOf()
                cpInfoMiddle[7] = mutableListOf()
            }
        } else if (cpInfoMiddle[6].size >= 2 && cpInfoMiddle[7].size == 1) {
            if (!isAllPointsClose(cpInfoMiddle[6], shortestLength)) {
                resetDueToPointsRange = true
            }
            val tipCp = cpInfoMiddle[7].first()
            val validCPs = cpInfoMiddle[6].filter { it.x < tipCp.x && it.y > tipCp.y }
            cpInfoMiddle[6] = validCPs.sortedBy { it.x }.toMutableList()
            if (cpInfoMiddle[6].isNotEmpty()) {
                cpInfoMiddle[6] = mutableListOf(cpInfoMiddle[6].last())
            }
        } else if (cpInfoMiddle[6].size == 1 && cpInfoMiddle[7].size >= 2) {
            if (!isAllPointsClose(cpInfoMiddle[7], shortestLength)) {
                resetDueToPointsRange = true
            }
            val tipCp = cpInfoMiddle[6].first()
            val validCPs = cpInfoMiddle[7].filter { it.x > tipCp.x && it.y < tipCp.y }
            cpInfoMiddle[7] = validCPs.sortedBy { it.x }.toMutableList()
            if (cpInfoMiddle[7].isNotEmpty()) {
                cpInfoMiddle[7] = mutableListOf(cpInfoMiddle[7].first())
            }
        } else if (cpInfoMiddle[6].size >= 2 && cpInfoMiddle[7].size >= 2) {
            if (!isAllPointsClose(cpInfoMiddle[6], shortestLength)) {
                resetDueToPointsRange = true
            }
            if (!isAllPointsClose(cpInfoMiddle[7], shortestLength)) {
                resetDueToPointsRange = true
            }
            cpInfoMiddle[6] = mutableListOf()
            cpInfoMiddle[7] = mutableListOf()
        } else if (cpInfoMiddle[6].isEmpty() && cpInfoMiddle[7].size >= 2 || cpInfoMiddle[6].size >= 2 && cpInfoMiddle[7].isEmpty()) {
            if (cpInfoMiddle[6].size >= 2 && !isAllPointsClose(cpInfoMiddle[6], shortestLength)) {
                resetDueToPointsRange = true
            }
            if (cpInfoMiddle[7].size >= 2 && !isAllPointsClose(cpInfoMiddle[7], shortestLength)) {
                resetDueToPointsRange = true
            }
            cpInfoMiddle[6] = mutableListOf()
            cpInfoMiddle[7] = mutableListOf()
        }
        val resetFlag = if (resetDueToPointsRange) 1 else 0
        val allNonEmptyGroup2 = cpInfoMiddle.filter { it.isNotEmpty() }
        // The checks above may have emptied classes, so four non-empty classes are needed again.
        if (allNonEmptyGroup2.size < 4) {
            return Triple(null, null, listOf(allNonEmptyGroupCount, existedBoxesCount, resetFlag))
        }
        // Each pair becomes one candidate list holding zero to two points.
        val output = mutableListOf(
            (cpInfoMiddle[0] + cpInfoMiddle[1]).toMutableList(),
            (cpInfoMiddle[2] + cpInfoMiddle[3]).toMutableList(),
            (cpInfoMiddle[4] + cpInfoMiddle[5]).toMutableList(),
            (cpInfoMiddle[6] + cpInfoMiddle[7]).toMutableList()
        )
        for (index in output.indices) {
            output[index] = output[index].sortedByDescending { it.cnf }.toMutableList()
        }
        val possibleCPs = mutableListOf<CPInfo>()
        for (index in output.indices) {
            if (output[index].isEmpty()) {
                continue
            }
            // The first pass takes at most one point per pair: the most confident one above 0.9.
            val bestCPIndex = output[index].indexOfFirst { it.cnf > 0.9f }
            if (bestCPIndex >= 0) {
                possibleCPs.add(output[index][bestCPIndex])
                output[index].removeAt(bestCPIndex)
            }
        }
        // The second pass fills up from all leftover points above 0.85 in confidence order, and
        // may take both points of one pair. For example, with p1, p2, p5 and p6 each at 0.95 and
        // in order, the first pass takes p1 and p5, the second takes p2 and p6, giving flags [1,
        // 2, 5, 6].
        if (possibleCPs.size < 4) {
            val sortedByCnfCPs = output.flatten().sortedByDescending { it.cnf }
            for (cp in sortedByCnfCPs) {
                if (cp.cnf > 0.85f) {
                    possibleCPs.add(cp)
                    if (possibleCPs.size == 4) {
                        break
                    }
                }
            }
        }
        if (possibleCPs.size == 4) {
            // Sorted by class id so that each point lines up with its flag in getMatrix33.
            val realCPs = possibleCPs.sortedBy { it.flag }.toMutableList()
            val p0 = PointF(realCPs[0].x, realCPs[0].y)
            val p1 = PointF(realCPs[1].x, realCPs[1].y)
            val p2 = PointF(realCPs[2].x, realCPs[2].y)
            val p3 = PointF(realCPs[3].x, realCPs[3].y)
            val flags = realCPs.map { it.flag }
            return Triple(
                listOf(p0, p1, p2, p3),
                flags,
                listOf(allNonEmptyGroupCount, existedBoxesCount, resetFlag)
            )
        } else {
            return Triple(null, null, listOf(allNonEmptyGroupCount, existedBoxesCount, resetFlag))
        }
    }

    // 按坐标排序后，相邻两点都足够近才算全部接近
    private fun isAllPointsClose(points: List<CPInfo>, bufferShortSide: Float): Boolean {
        // The limit is 8% of bufferShortSide, for example 57.6 px for a 720 px side. A list with
        // zero or one point returns true because the loop never runs.
        val sortedPoints = points.sortedWith(compareBy<CPInfo> { it.x }.thenBy { it.y })
        for (inx in 0 until sortedPoints.size - 1) {
            val p0 = PointF(sortedPoints[inx].x, sortedPoints[inx].y)
            val p1 = PointF(sortedPoints[inx + 1].x, sortedPoints[inx + 1].y)
            if (ZLPointF.distanceOf2Points(p0, p1) >= 0.08f * bufferShortSide) {
                return false
            }
        }
        return true
    }

    /**
     * Returns each tip box centre in buffer pixels with its confidence; calibration boxes are
     * skipped.
     */
    private fun extractTips(bBoxes: List<BBox>, bufferW: Int, bufferH: Int): List<CnfPoint> {
        if (bBoxes.isEmpty()) {
            return emptyList()
        }
        val output = mutableListOf<CnfPoint>()
        for (item in bBoxes) {
            if (item.clsName != "tip") {
                continue
            }
            val x = item.cx * bufferW.toDouble().toFloat()
            val y = item.cy * bufferH.toDouble().toFloat()
            output.add(CnfPoint(x, y, item.cnf))
        }
        return output.toList()
    }

    /**
     * Reads the nine values as a row-major 3×3 matrix and returns its inverse in the same order.
     */
    private fun invertM(matrix: List<Double>): List<Double> {
        val matrix = mk.ndarray(matrix.toDoubleArray(), 3, 3)
        return mk.linalg.inv(matrix).flatten().toList()
    }

    /**
     * Draws the board edge back onto the camera image. Points on the canonical circle (radius
     * 0.4·bufferW around the buffer centre) are pushed through the inverse of getMatrix33's
     * transform. Returns the sampled points followed by four corners of their bounding box
     * (min-min, max-min, max-max, min-max), or null when there is no transform.
     */
    private fun getBoardOutlinePoints(
        bufferW: Int,
        bufferH: Int,
        matrix: List<Double>?
    ): List<PointF>? {
        if (matrix == null || matrix.isEmpty()) {
            return null
        }
        val invertedMatrix = invertM(matrix)
        val a0 = invertedMatrix[0]
        val a1 = invertedMatrix[1]
        val a2 = invertedMatrix[2]
        val a3 = invertedMatrix[3]
        val a4 = invertedMatrix[4]
        val a5 = invertedMatrix[5]
        val a6 = invertedMatrix[6]
        val a7 = invertedMatrix[7]
        val a8 = invertedMatrix[8]
        val centerX = bufferW.toDouble() * 0.5
        val centerY = bufferH.toDouble() * 0.5
        var minXValue = Double.MAX_VALUE
        var maxXValue = Double.MIN_VALUE
        var minYValue = Double.MAX_VALUE
        var maxYValue = Double.MIN_VALUE
        val output = mutableListOf<PointF>()
        // Same radius and centre as the targets in getMatrix33, so the circle passes through the
        // eight calibration target positions.
        val boardRadius = 0.4 * bufferW.toDouble()

        val theta2 = PI * 2

        // Step is 2π / outlinePointsAmount. For W 720 and H 1280, theta 0 lands at (360, 352), the
        // top of the circle, and larger theta moves right, because x uses sin and y subtracts cos.
        val deltaTheta = 1.0 / (outlinePointsAmount * 0.5) * PI
        var theta = 0.0
        while (true) {
            val sinVal = sin(theta)
            val cosVal = cos(theta)
            val displayX = centerX + sinVal * boardRadius
            val adjustedDisplayY = centerY - cosVal * boardRadius
            // Perspective divide: the inverse matrix gives homogeneous coordinates, and u rescales
            // them to pixels.
            val u = (a6 * displayX + a7 * adjustedDisplayY + a8)
            val x = (a0 * displayX + a1 * adjustedDisplayY + a2) / u
            val y = (a3 * displayX + a4 * adjustedDisplayY + a5) / u
            minXValue = min(minXValue, x)
            maxXValue = max(maxXValue, x)
            minYValue = min(minYValue, y)
            maxYValue = max(maxYValue, y)
            output.add(PointF(x.toFloat(), y.toFloat()))
            theta += deltaTheta
            // Stops once theta reaches a full turn.
            if (theta >= theta2) {
                break
            }
        }
        output.add(PointF(minXValue.toFloat(), minYValue.toFloat()))
        output.add(PointF(maxXValue.toFloat(), minYValue.toFloat()))
        output.add(PointF(maxXValue.toFloat(), maxYValue.toFloat()))
        output.add(PointF(minXValue.toFloat(), maxYValue.toFloat()))
        return output.toList()
    }

    /**
     * Scores a point in units where the board radius is boardR and the centre is (boardR, boardR).
     * Dividing by boardR puts the centre at (1, 1) and the rim at distance 1. Tips from
     * analyseTipGroups use boardR 170, while points already averaged in normalised space use 1.
     * The normalised point is stored on the shoot as actualPoint.
     */
    private fun dartTipToShoot(boardR: Float, dartTip: PointF): Shoot {
        val normalizedDartTipX = dartTip.x / boardR
        val normalizedDartTipY = dartTip.y / boardR
        val normalizedDistance = ZLPointF.distanceOf2Points(
            PointF(1f, 1f),
            PointF(normalizedDartTipX, normalizedDartTipY)
        )
        var normalizedDartRad = ZLPointF.angleFromPoint(
            PointF(1f, 1f),
            PointF(normalizedDartTipX, normalizedDartTipY)
        )
        // Angles in [0, 0.15707964) get a full turn added, so a point just past zero is compared
        // as one just past 2π. Angles above 6.4402647 are brought back by one turn.
        if (normalizedDartRad < 0.15707964f) {
            normalizedDartRad += 6.2831855f
        } else if (normalizedDartRad > 6.4402647f) {
            normalizedDartRad -= 6.2831855f
        }
        val shoot: Shoot
        when {
            // Rings are checked from the centre outwards, so the first match wins. For example, a
            // tip at (170, 170) with boardR 170 gives distance 0 and Shoot(2, 25).
            normalizedDistance <= dvBoard.innerBullR -> {
                shoot = Shoot(2, 25)
            }
            normalizedDistance <= dvBoard.outerBullR -> {
                shoot = Shoot(1, 25)
            }
            // Inside the rim, the sector value is the last i in 1..20 whose zoneRadianDict range
            // holds the angle, or 20 if none does. The ring type is 2 or 3 inside zone2Range or
            // zone3Range (upper bound inclusive, lower exclusive), and 1 otherwise.
            normalizedDistance <= 1.0f -> {
                var value = 20
                for (i in 1..20) {
                    val range = dvBoard.zoneRadianDict[i]!!
                    if (normalizedDartRad >= range.first.toFloat() && normalizedDartRad < range.second.toFloat()) {
                        value = i
                    }
                }
                val zoneType = if (normalizedDistance <= dvBoard.zone2Range.first.toFloat() && normalizedDistance > dvBoard.zone2Range.second.toFloat()) {
                    2
                } else if (normalizedDistance <= dvBoard.zone3Range.first.toFloat() && normalizedDistance > dvBoard.zone3Range.second.toFloat()) {
                    3
                } else {
                    1
                }
                shoot = Shoot(zoneType, value)
            }
            else -> {
                // Beyond distance 1 the point is off the board and scores Shoot(0, 26).
                shoot = Shoot(0, 26)
            }
        }
        shoot.actualPoint = listOf(normalizedDartTipX.toDouble(), normalizedDartTipY.toDouble())
        return shoot
    }

    /**
     * Solves for the perspective transform that sends the four detected points to fixed targets on
     * a circle of radius 0.4·bufferW around the buffer centre, one target angle per class id. The
     * result is nine row-major values with the last fixed at 1, applied as (m0·x + m1·y +
     * m2)/(m6·x + m7·y + m8), and likewise m3..m5 for y. Returns null unless there are exactly
     * four points and four ids, or when the solver throws.
     */
    private fun getMatrix33(
        bufferW: Int,
        bufferH: Int,
        pArray: List<PointF>,
        pFlags: List<Int>
    ): List<Double>? {
        if (pArray.size != 4 || pFlags.size != 4) {
            return null
        }
        // For example, with W 720 and H 1280 the centre is (360, 640) and the radius 288, so id 1
        // targets (360 + 203.6, 640 − 203.6) = (563.6, 436.4).
        val adjustedCPscale = bufferW.toDouble() * 0.4
        val centerX = (bufferW.toDouble() * 0.5)
        val centerY = (bufferH.toDouble() * 0.5)
        val outCPCoords = pFlags.map { flag ->
            when (flag) {
                // Ids 1–4 lie right of centre and 5–8 mirror them on the left. Ids 1, 4, 5 and 8
                // sit π/4 from the vertical, and ids 2, 3, 6 and 7 sit 1.0995574287564276 rad from
                // it. Any other id falls back to id 1's target.
                1 -> listOf(centerX + sin025 * adjustedCPscale, centerY - cos025 * adjustedCPscale)
                2 -> listOf(centerX + sin035 * adjustedCPscale, centerY - cos035 * adjustedCPscale)
                3 -> listOf(centerX + sin035 * adjustedCPscale, centerY + cos035 * adjustedCPscale)
                4 -> listOf(centerX + sin025 * adjustedCPscale, centerY + cos025 * adjustedCPscale)
                5 -> listOf(centerX - sin025 * adjustedCPscale, centerY + cos025 * adjustedCPscale)
                6 -> listOf(centerX - sin035 * adjustedCPscale, centerY + cos035 * adjustedCPscale)
                7 -> listOf(centerX - sin035 * adjustedCPscale, centerY - cos035 * adjustedCPscale)
                8 -> listOf(centerX - sin025 * adjustedCPscale, centerY - cos025 * adjustedCPscale)
                else -> listOf(
                    centerX + sin025 * adjustedCPscale,
                    centerY - cos025 * adjustedCPscale
                )
            }
        }
        val sourceX = MutableList(4) { 0.0 }
        val sourceY = MutableList(4) { 0.0 }
        val targetX = MutableList(4) { 0.0 }
        val targetY = MutableList(4) { 0.0 }
        for (inx in 0 until 4) {
            sourceX[inx] = pArray[inx].x.toDouble()
            sourceY[inx] = pArray[inx].y.toDouble()
            targetX[inx] = outCPCoords[inx][0]
            targetY[inx] = outCPCoords[inx][1]
        }
        // Each point contributes two rows of an eight-unknown system: m0·x + m1·y + m2 − m6·x·tx −
        // m7·y·tx = tx, and the same with m3..m5 for ty. Fixing m8 = 1 leaves eight unknowns for
        // eight equations.
        val matrix = mk.ndarray(
            doubleArrayOf(
                sourceX[0], sourceY[0], 1.0, 0.0, 0.0, 0.0, -sourceX[0] * targetX[0], -sourceY[0] * targetX[0],
                sourceX[1], sourceY[1], 1.0, 0.0, 0.0, 0.0, -sourceX[1] * targetX[1], -sourceY[1] * targetX[1],
                sourceX[2], sourceY[2], 1.0, 0.0, 0.0, 0.0, -sourceX[2] * targetX[2], -sourceY[2] * targetX[2],
                sourceX[3], sourceY[3], 1.0, 0.0, 0.0, 0.0, -sourceX[3] * targetX[3], -sourceY[3] * targetX[3],
                0.0, 0.0, 0.0, sourceX[0], sourceY[0], 1.0, -sourceX[0] * targetY[0], -sourceY[0] * targetY[0],
                0.0, 0.0, 0.0, sourceX[1], sourceY[1], 1.0, -sourceX[1] * targetY[1], -sourceY[1] * targetY[1],
                0.0, 0.0, 0.0, sourceX[2], sourceY[2], 1.0, -sourceX[2] * targetY[2], -sourceY[2] * targetY[2],
                0.0, 0.0, 0.0, sourceX[3], sourceY[3], 1.0, -sourceX[3] * targetY[3], -sourceY[3] * targetY[3]
            ), 8, 8
        )
        val vector = mk.ndarray(
            doubleArrayOf(
                targetX[0], targetX[1], targetX[2], targetX[3],
                targetY[0], targetY[1], targetY[2], targetY[3]
            ), 8, 1
        )
        // Any exception from solve yields null, which getBoardOutlinePoints and autoScore treat as
        // having no transform.
        try {
            val solved = mk.linalg.solve(matrix, vector)
            return solved.flatten().toList() + listOf(1.0)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Runs only when every tip group has at least tipThreshold entries, so a group created this
     * frame delays analysis by one frame. Each history is replaced by its mean, so the next run
     * compares that mean with the frames added since. Groups with at least 75% non-null entries
     * count as present. Newly present groups may be demoted to priority 1 by two pruning passes,
     * and then all present priority-0 groups are scored and handed to mergeShoots.
     */
    private fun analyseTipGroups() {
        val validGroups = tipGroups.filter { it.tips.size < tipThreshold }
        if (validGroups.isNotEmpty()) {
            return
        }
        val dartTips = mutableListOf<TipGroup>()
        val onceBecameStableGroups = mutableListOf<TipGroup>()
        val onceBecameInvalidGroups = mutableListOf<TipGroup>()
        // Seconds since AppVars.anchorDate, the same clock that createdTime is compared with in
        // this class.
        val now = (Date().time - AppVars.anchorDate.time) / 1000.0
        for (inx in (tipGroups.size - 1) downTo 0) {
            val group = tipGroups[inx]
            val allItemCount = group.tips.size.toFloat()
            val validItems = group.tips.filterNotNull()
            val itemCount = validItems.size.toFloat()
            val cx = validItems.map { it.x }.sum() / itemCount
            val cy = validItems.map { it.y }.sum() / itemCount
            val cnf = validItems.map { it.cnf }.sum() / itemCount
            // Collapsing to one entry restarts the window; the mean is kept even when the group
            // fails.
            tipGroups[inx].tips = mutableListOf(CnfPoint(cx, cy, cnf))
            // Nulls are excluded from the count. With two entries, [mean, tip] passes (2 ≥ 1.5)
            // while [mean, null] fails (1 < 1.5).
            if (itemCount >= allItemCount * 0.75f) {
                // firstPassTime is set only once, so dartTips holds only groups confirmed for the
                // first time in this run.
                if (tipGroups[inx].firstPassTime == null) {
                    tipGroups[inx].firstPassTime = now
                    dartTips.add(tipGroups[inx])
                }
                tipGroups[inx].latestPassTime = now
                if (group.priority == 0) {
                    onceBecameStableGroups.add(tipGroups[inx])
                }
            } else if (itemCount <= 1f && group.priority == 0 && group.firstPassTime != null) {
                // A confirmed priority-0 group now present in at most one entry is collected as a
                // vanished dart.
                onceBecameInvalidGroups.add(tipGroups[inx])
            }
        }
        // Pruning runs for each newly confirmed group. It works on the confirmed priority-0 groups
        // created within timeThreshold seconds of that group, the group itself included.
        for (group in dartTips) {
            if (group.priority != 0) {
                continue
            }
            val inSameTurnTips = mutableListOf<TipGroup>()
            for (candidate in tipGroups) {
                if (candidate.priority == 0 && candidate.firstPassTime != null && abs(candidate.createdTime - group.createdTime) < timeThreshold) {
                    inSameTurnTips.add(candidate)
                }
            }
            // First pass: while at least two such groups remain and some dart vanished, find the
            // closest (group, vanished group) pair with different ids, and stop if it is 25 units
            // or more apart. Groups whose nearest vanished dart is 75 units or more away are
            // spared. The least confident of the rest is demoted and removed from the set. The
            // pair found guarantees one group under 25 units, so toCompareGroups is never empty.
            while (inSameTurnTips.size >= 2 && onceBecameInvalidGroups.isNotEmpty()) {
                var leastTipGroupInfo: Triple<String, String, Float>? = null
                for (commonGroup in inSameTurnTips) {
                    val middleTip = commonGroup.tips[0]!!
                    for (invalidGroup in onceBecameInvalidGroups) {
                        if (commonGroup.id == invalidGroup.id) {
                            continue
                        }
                        val invalidTip = invalidGroup.tips[0]!!
                        val distance = ZLPointF.distanceOf2Points(
                            PointF(middleTip.x, middleTip.y),
                            PointF(invalidTip.x, invalidTip.y)
                        )
                        if (leastTipGroupInfo == null) {
                            leastTipGroupInfo = Triple(commonGroup.id, invalidGroup.id, distance)
                        } else if (distance < leastTipGroupInfo.third) {
                            leastTipGroupInfo = Triple(commonGroup.id, invalidGroup.id, distance)
                        }
                    }
                }
                if (leastTipGroupInfo == null || leastTipGroupInfo.third >= 25f) {
                    break
                }
                val farAwayGroupIds = mutableListOf<String>()
                for (commonGroup in inSameTurnTips) {
                    val middleTip = commonGroup.tips[0]!!
                    var leastDistance: Float? = null
                    for (invalidGroup in onceBecameInvalidGroups) {
                        val invalidTip = invalidGroup.tips[0]!!
                        val distance = ZLPointF.distanceOf2Points(
                            PointF(middleTip.x, middleTip.y),
                            PointF(invalidTip.x, invalidTip.y)
                        )
                        if (leastDistance == null) {
                            leastDistance = distance
                        } else if (distance < leastDistance) {
                            leastDistance = distance
                        }
                    }
                    if (leastDistance != null && leastDistance >= 75f) {
                        farAwayGroupIds.add(commonGroup.id)
                    }
                }
                val toCompareGroups = inSameTurnTips.filter { !farAwayGroupIds.contains(it.id) }
                // On a tie the earlier group stays the candidate, because only a strictly lower
                // confidence replaces it.
                var groupCnfInfo = Triple(toCompareGroups[0].id, toCompareGroups[0].tips[0]!!.cnf, 0)
                if (toCompareGroups.size >= 2) {
                    for (inx in 1 until toCompareGroups.size) {
                        val commonTip = toCompareGroups[inx].tips[0]!!
                        if (commonTip.cnf < groupCnfInfo.second) {
                            groupCnfInfo = Triple(
                                toCompareGroups[inx].id,
                                toCompareGroups[inx].tips[0]!!.cnf,
                                inx
                            )
                        }
                    }
                }
                // The demoted group leaves the same-turn set and is marked priority 1 in both
                // lists, so it is no longer scored.
                inSameTurnTips.removeAll { groupCnfInfo.first == it.id }
                dartTips.indexOfFirst { it.id == groupCnfInfo.first }.let { targetIndex ->
                    if (targetIndex >= 0) {
                        dartTips[targetIndex].priority = 1
                    }
                }
                tipGroups.indexOfFirst { it.id == groupCnfInfo.first }.let { targetIndex ->
                    if (targetIndex >= 0) {
                        tipGroups[targetIndex].priority = 1
                    }
                }
            }

            // Gate for the second pass. The check fails when the newest confirmed tip was created
            // more than 2 s after the board was last seen empty, or when the confirmed tips span
            // more than 2 s.
            val validDartTips = tipGroups.filter { it.priority == 0 && it.firstPassTime != null }
            val latestEmptyBoardTime = this.latestEmptyBoardTime
            val allowanceTime = 2.0
            var passedEmptyBoardTimeCheck = true
            if (validDartTips.isNotEmpty() && latestEmptyBoardTime != null) {
                passedEmptyBoardTimeCheck = !(validDartTips.last().createdTime - latestEmptyBoardTime > allowanceTime)
            }
            if (validDartTips.size >= 2 && (validDartTips.last().createdTime - validDartTips.first().createdTime) > allowanceTime) {
                passedEmptyBoardTimeCheck = false
            }
            //相近两次检测时间较近或坐标较近，则只取可信度较高的一个检测
            if (inSameTurnTips.size >= 2 && !passedEmptyBoardTimeCheck) {
                // allowedDiffAngle is compared with a distance in board units. allowedDiffTime is
                // timeThreshold − 0.3 clamped to 1.1–1.6 s; for example, 1.5 gives 1.2 and 1.92
                // gives 1.6.
                val allowedDiffAngle = 18f
                val allowedDiffTime = max(min(timeThreshold - 0.3, 1.6), 1.1)
                // Scans neighbouring entries of inSameTurnTips in tipGroups order and restarts
                // from the start after each removal. It ends when a full scan finds no close pair.
                // On equal confidence the earlier entry is removed.
                outerLoop@ while (true) {
                    val loopRange = inSameTurnTips.indices.filter { it < (inSameTurnTips.size - 1) }
                    for (inx in loopRange) {
                        val p0 = PointF(inSameTurnTips[inx + 1].tips[0]!!.x, inSameTurnTips[inx + 1].tips[0]!!.y)
                        val p1 = PointF(inSameTurnTips[inx].tips[0]!!.x, inSameTurnTips[inx].tips[0]!!.y)
                        val rad = ZLPointF.distanceOf2Points(p0, p1)
                        val timeDiff = abs(inSameTurnTips[inx + 1].createdTime - inSameTurnTips[inx].createdTime)
                        if (rad < allowedDiffAngle || timeDiff < allowedDiffTime) {
                            val cnf0 = inSameTurnTips[inx + 1].tips[0]!!.cnf
                            val cnf1 = inSameTurnTips[inx].tips[0]!!.cnf
                            val idToDelete = if (cnf0 < cnf1) inSameTurnTips[inx + 1].id else inSameTurnTips[inx].id
                            inSameTurnTips.removeAll { it.id == idToDelete }
                            dartTips.indexOfFirst { it.id == idToDelete }.let { targetIndex ->
                                if (targetIndex >= 0) {
                                    dartTips[targetIndex].priority = 1
                                }
                            }
                            tipGroups.indexOfFirst { it.id == idToDelete }.let { targetIndex ->
                                if (targetIndex >= 0) {
                                    tipGroups[targetIndex].priority = 1
                                }
                            }
                            continue@outerLoop
                        }
                    }
                    break@outerLoop
                }
            }
        }
        //合规检查
        val shoots = mutableListOf<Shoot>()
        // Only groups that passed in this run and are still priority 0 are scored. 170 is the
        // board radius in the 340-unit space, so each shoot's actualPoint comes out normalised.
        val stableDartTips = tipGroups.filter { it.priority == 0 && it.firstPassTime != null }
        for (group in onceBecameStableGroups) {
            val dGroup = stableDartTips.firstOrNull { it.id == group.id } ?: continue
            val midTip = dGroup.tips[0] ?: continue
            val shoot = dartTipToShoot(170f, PointF(midTip.x, midTip.y))
            shoot.cnf = midTip.cnf.toDouble()
            shoots.add(shoot)
        }
        // Called even when there are no shoots, so shoot groups record a miss for this frame.
        mergeShoots(shoots)
    }

    /**
     * Settles each shoot group's state, matches the reported darts against the recall snapshot
     * from the last clear, and reports priority-0 groups with stable 0 or 1 to the delegate,
     * averaged and sorted. onBoardTipsAmount is the number of shoots this frame, and it only
     * decides whether remindToRemovePreviousDarts may fire.
     */
    private fun analyseShootGroups(onBoardTipsAmount: Int) {
        //处理保护组机制
        val newProtectedShootGroupIds = mutableListOf<String>()
        for (inx in shootGroups.indices) {
            // A stable-0 group is judged at exactly three entries. One hit out of three makes it
            // protected (stable 2), reduced to its first hit, with its id passed to the delegate.
            // Two or more hits make it stable 1 with its nulls removed.
            if (shootGroups[inx].stable == 0 && shootGroups[inx].shoots.size == 3) {
                val allShoots = shootGroups[inx].shoots
                val validShoots = allShoots.filterNotNull()
                if (validShoots.size < 2) {
                    shootGroups[inx].stable = 2
                    shootGroups[inx].shoots = mutableListOf(validShoots[0])
                    newProtectedShootGroupIds.add(shootGroups[inx].id)
                } else {
                    shootGroups[inx].stable = 1
                    shootGroups[inx].shoots = validShoots.toMutableList<Shoot?>()
                }
            } else if (shootGroups[inx].stable == 2 && shootGroups[inx].shoots.size >= 3) {
                // A protected group is judged again each time it reaches three or more entries. At
                // most one miss confirms it; otherwise it restarts from its first entry.
                val allShoots = shootGroups[inx].shoots
                val booleanCount = allShoots.filter { it == null }.size
                if (booleanCount <= 1) {
                    //之前算是检测误差
                    shootGroups[inx].stable = 1
                } else {
                    shootGroups[inx].shoots = mutableListOf(shootGroups[inx].shoots.first())
                }
            }
        }
        // Averages every group with stable 0 or 1, demoted ones included, for comparison with the
        // recall snapshot.
        val validGroups = shootGroups.filter { it.stable == 0 || it.stable == 1 }
        val toUpdateSavedGroups = mutableListOf<Shoot>()
        for (group in validGroups) {
            val midShoots = group.shoots.filterNotNull()
            val shootCount = midShoots.size.toDouble()
            val avgX = midShoots.map { it.actualPoint!![0] }.sum() / shootCount
            val avgY = midShoots.map { it.actualPoint!![1] }.sum() / shootCount
            val shoot = dartTipToShoot(1f, PointF(avgX.toFloat(), avgY.toFloat()))
            shoot.visionId = group.id
            shoot.visionPriority = group.priority
            toUpdateSavedGroups.add(shoot)
        }
        //提取出共同有的保存点
        var canStartRequest = true
        val toSaveCommonShoots = mutableListOf<Shoot>()
        // The full-set match applies only when there are two or more such groups and the first and
        // last entries of shootGroups were created less than 1 s apart. Every current dart must
        // equal a recalled shoot and lie within shootMergeThreshold of it; then all of them are
        // demoted.
        if (toUpdateSavedGroups.size >= 2 && abs(shootGroups.last().createdTime - shootGroups[0].createdTime) < 1.0) {
            // recallShootsA is preferred, and B is used only when A is empty.
            val toSeveWithShoots = if (recallShootsA.isEmpty()) recallShootsB else recallShootsA
            if (toSeveWithShoots.isNotEmpty()) {
                for (shoot in toUpdateSavedGroups) {
                    for (compareShoot in toSeveWithShoots) {
                        // Uses the Shoot type's own == before comparing positions.
                        if (shoot == compareShoot) {
                            val shootDartTip = PointF(shoot.actualPoint!![0].toFloat(), shoot.actualPoint!![1].toFloat())
                            val compareShootDartTip = PointF(compareShoot.actualPoint!![0].toFloat(), compareShoot.actualPoint!![1].toFloat())
                            val rad = ZLPointF.distanceOf2Points(shootDartTip, compareShootDartTip)
                            if (rad < shootMergeThreshold) {
                                toSaveCommonShoots.add(shoot)
                                break
                            }
                        }
                    }
                }
            }
            if (toSaveCommonShoots.size == toUpdateSavedGroups.size) {
                for (shoot in toSaveCommonShoots) {
                    makeDartLowPriority(shoot.visionId!!)
                }
            } else {
                canStartRequest = false
            }
        } else {
            canStartRequest = false
        }
        // Partial match: when the full-set match did not succeed, each dart matching a
        // recallShootsB entry is demoted on its own. Any such match sets canStartRequest back to
        // true.
        if (!canStartRequest && recallShootsB.isNotEmpty()) {
            for (shoot in toUpdateSavedGroups) {
                for (compareShoot in recallShootsB) {
                    if (shoot == compareShoot) {
                        val shootDartTip = PointF(shoot.actualPoint!![0].toFloat(), shoot.actualPoint!![1].toFloat())
                        val compareShootDartTip = PointF(compareShoot.actualPoint!![0].toFloat(), compareShoot.actualPoint!![1].toFloat())
                        val rad = ZLPointF.distanceOf2Points(shootDartTip, compareShootDartTip)
                        if (rad < shootMergeThreshold) {
                            makeDartLowPriority(shoot.visionId!!)
                            canStartRequest = true
                            break
                        }
                    }
                }
            }
        }
        // Only non-demoted groups with stable 0 or 1 are reported. Each becomes one shoot at its
        // mean position with its mean confidence.
        val toSubmitGroup = shootGroups.filter { it.priority == 0 && (it.stable == 0 || it.stable == 1) }
        var toDetectGroups = mutableListOf<Shoot>()
        for (group in toSubmitGroup) {
            val validShoots = group.shoots.filterNotNull()
            val shootCount = validShoots.size.toDouble()
            val avgCnf = validShoots.map { it.cnf!! }.sum() / shootCount
            val avgX = validShoots.map { it.actualPoint!![0] }.sum() / shootCount
            val avgY = validShoots.map { it.actualPoint!![1] }.sum() / shootCount
            val shoot = dartTipToShoot(1f, PointF(avgX.toFloat(), avgY.toFloat()))
            shoot.visionId = group.id
            shoot.visionPriority = group.priority
            shoot.cnf = avgCnf
            toDetectGroups.add(shoot)
        }
        if (toDetectGroups.size >= 2) {
            // Sorted by x + y of the normalised point, largest first; for example, (1.2, 1.1)
            // comes before (0.9, 1.0).
            toDetectGroups = toDetectGroups.sortedByDescending { it.actualPoint!![0] + it.actualPoint!![1] }.toMutableList()
        }
        // Fires when nothing is reportable although this frame had shoots and recall matching left
        // canStartRequest true.
        if (canStartRequest && toDetectGroups.isEmpty() && onBoardTipsAmount >= 1) {
            delegate?.get()?.remindToRemovePreviousDarts()
        }
        //出现保存点的问题事件
        if (toDetectGroups.isNotEmpty() && recallShootsB.isNotEmpty()) {
            delegate?.get()?.didIgnorePreviousDarts()
        }
        // Called on every run, even with an empty list.
        delegate?.get()?.didSeeShoots(toDetectGroups.toList(), newProtectedShootGroupIds.toList())
    }

    /**
     * Matches this frame's tips to existing groups greedily. Each round takes the closest (group
     * mean, tip) pair over all still-unmatched groups and tips, accepts it if it is at most
     * tipMergeThreshold apart, and stops at the first pair that is too far. Matched groups get
     * their tip, the others get null, and each unmatched tip starts a new group. The very first
     * tips only create groups and skip analysis.
     */
    private fun mergeTips(tips: List<CnfPoint>) {
        if (tipGroups.isEmpty()) {
            for (tip in tips) {
                val id = ShortUID.uidString()
                tipGroups.add(TipGroup(id, mutableListOf(tip)))
            }
            return
        }
        //第1个标识组id，第2个是index，第3个是rad相差
        val toMergeInfos = mutableListOf<Triple<String, Int, Float>>()
        var validSearch = true
        while (toMergeInfos.size < tips.size && validSearch) {
            var leastInfo: Triple<String, Int, Float>? = null
            for (inx in tipGroups.indices) {
                if (!toMergeInfos.map { it.first }.contains(tipGroups[inx].id)) {
                    val allTips = tipGroups[inx].tips.filterNotNull()
                    val tipCount = allTips.size.toFloat()
                    val avgTip = PointF(allTips.map { it.x }.sum() / tipCount, allTips.map { it.y }.sum() / tipCount)
                    for (index in tips.indices) {
                        if (!toMergeInfos.map { it.second }.contains(index)) {
                            val rad = ZLPointF.distanceOf2Points(avgTip, PointF(tips[index].x, tips[index].y))
                            if (leastInfo == null) {
                                leastInfo = Triple(tipGroups[inx].id, index, rad)
                            } else if (rad < leastInfo.third) {
                                leastInfo = Triple(tipGroups[inx].id, index, rad)
                            }
                        }
                    }
                }
            }
            if (leastInfo == null || leastInfo.third > tipMergeThreshold) {
                validSearch = false
            } else {
                toMergeInfos.add(leastInfo)
            }
        }
        //更新tipGroups
        val tipMaxCount = 10 + 2
        val toMergeTipGroupIds = toMergeInfos.map { it.first }
        val toMergeTipsIndexes = mutableListOf<Int>()
        for (inx in tipGroups.indices) {
            if (toMergeTipGroupIds.contains(tipGroups[inx].id)) {
                val tuple = toMergeInfos.firstOrNull { it.first == tipGroups[inx].id }!!
                val toAddTipIndex = tuple.second
                tipGroups[inx].tips.add(tips[toAddTipIndex])
                toMergeTipsIndexes.add(toAddTipIndex)
            } else {
                tipGroups[inx].tips.add(null)
            }
            // Histories are capped at 12 entries. Past that, one entry is dropped from the front:
            // the oldest, unless the second entry is null, in which case that null is dropped.
            if (tipGroups[inx].tips.size > tipMaxCount) {
                val removeIndex: Int = if (tipGroups[inx].tips[1] != null) 0 else 1
                tipGroups[inx].tips.removeAt(removeIndex)
            }
        }
        //添加新的tipGroup
        for (inx in tips.indices) {
            if (!toMergeTipsIndexes.contains(inx)) {
                val id = ShortUID.uidString()
                tipGroups.add(TipGroup(id, mutableListOf(tips[inx])))
            }
        }
        //开始分析tipGroups
        analyseTipGroups()
    }

    /**
     * Uses the same greedy matching as mergeTips, in normalised units with shootMergeThreshold.
     * Unmatched groups with stable 0 or 2 record a null, while stable-1 groups grow only when
     * matched. Histories are capped at 10 with the same front-trimming rule, and every new group
     * sets shouldAutoSwitchWhenEmptyBoard.
     */
    private fun mergeShoots(shoots: List<Shoot>) {
        // No shoots this frame: groups with stable 0 or 2 record a miss, then analysis runs with
        // zero shoots.
        if (shoots.isEmpty()) {
            if (shootGroups.isNotEmpty()) {
                for (inx in shootGroups.indices) {
                    if (shootGroups[inx].stable == 0 || shootGroups[inx].stable == 2) {
                        shootGroups[inx].shoots.add(null)
                        val maxCount = 10
                        if (shootGroups[inx].shoots.size > maxCount) {
                            val removeIndex: Int = if (shootGroups[inx].shoots[1] != null) 0 else 1
                            shootGroups[inx].shoots.removeAt(removeIndex)
                        }
                    }
                }
                analyseShootGroups(0)
            }
            return
        }
        // The first shoots since creation or the last clear only create groups, and analysis waits
        // for the next call.
        if (shootGroups.isEmpty()) {
            for (shoot in shoots) {
                val id = ShortUID.uidString()
                shootGroups.add(ShootGroup(id, mutableListOf(shoot)))
            }
            shouldAutoSwitchWhenEmptyBoard = true
            return
        }

        //第1个标识组id, 第2个是index，第3个是rad相差
        val toMergeInfos = mutableListOf<Triple<String, Int, Float>>()
        var validSearch = true
        while (toMergeInfos.size < shoots.size && validSearch) {
            var leastInfo: Triple<String, Int, Float>? = null
            for (inx in shootGroups.indices) {
                if (!toMergeInfos.map { it.first }.contains(shootGroups[inx].id)) {
                    val allShoots = shootGroups[inx].shoots.filterNotNull()
                    val shootCount = allShoots.size.toDouble()
                    val avgX = allShoots.map { it.actualPoint!![0] }.sum() / shootCount
                    val avgY = allShoots.map { it.actualPoint!![1] }.sum() / shootCount
                    val avgPoint = PointF(avgX.toFloat(), avgY.toFloat())
                    for (index in shoots.indices) {
                        if (!toMergeInfos.map { it.second }.contains(index)) {
                            val rad = ZLPointF.distanceOf2Points(
                                avgPoint,
                                PointF(shoots[index].actualPoint!![0].toFloat(), shoots[index].actualPoint!![1].toFloat())
                            )
                            if (leastInfo == null) {
                                leastInfo = Triple(shootGroups[inx].id, index, rad)
                            } else if (rad < leastInfo.third) {
                                leastInfo = Triple(shootGroups[inx].id, index, rad)
                            }
                        }
                    }
                }
            }
            if (leastInfo == null || leastInfo.third > shootMergeThreshold) {
                validSearch = false
            } else {
                toMergeInfos.add(leastInfo)
            }
        }
        //更新shootGroups
        val toMergeGroupIds = toMergeInfos.map { it.first }.toMutableList()
        val toMergeShootsIndexes = mutableListOf<Int>()
        val maxCount = 10
        for (inx in shootGroups.indices) {
            if (toMergeGroupIds.contains(shootGroups[inx].id)) {
                val tuple = toMergeInfos.first { it.first == shootGroups[inx].id }
                val toAddShootIndex = tuple.second
                shootGroups[inx].shoots.add(shoots[toAddShootIndex])
                toMergeShootsIndexes.add(toAddShootIndex)
            } else {
                if (shootGroups[inx].stable == 0 || shootGroups[inx].stable == 2) {
                    shootGroups[inx].shoots.add(null)
                }
            }
            if (shootGroups[inx].shoots.size > maxCount) {
                val removeIndex: Int = if (shootGroups[inx].shoots[1] != null) 0 else 1
                shootGroups[inx].shoots.removeAt(removeIndex)
            }
        }
        //添加新的shootGroup
        for (inx in shoots.indices) {
            if (!toMergeShootsIndexes.contains(inx)) {
                val id = ShortUID.uidString()
                shootGroups.add(ShootGroup(id, mutableListOf(shoots[inx])))
                shouldAutoSwitchWhenEmptyBoard = true
            }
        }
        //开始分析shootGroups
        analyseShootGroups(shoots.size)
    }

    /**
     * Maps tips into the 340-unit board space and feeds them to mergeTips. When there are no tips
     * or no four-point transform, it records a miss for every tip group instead. It also adds this
     * frame's empty-board flag, which is true only when all eight calibration classes were seen
     * and no tip remains. When four points exist but the matrix is null, nothing is recorded at
     * all.
     */
    private fun autoScore(
        bufferW: Int,
        bufferH: Int,
        pArray: List<PointF>,
        pFlags: List<Int>,
        pAmountDetected: Int,
        tipArray: List<CnfPoint>,
        matrix: List<Double>?
    ) {
        val validTransform = pArray.size == 4 && pFlags.size == 4
        if (tipArray.isNotEmpty() && validTransform) {
            if (matrix != null && matrix.isNotEmpty()) {
                var dartTips = tipArray.map { dartTip ->
                    val X = dartTip.x.toDouble()
                    val Y = dartTip.y.toDouble()
                    // Perspective divide, as in getBoardOutlinePoints but with the forward matrix.
                    val TD = (matrix[6] * X + matrix[7] * Y + matrix[8])
                    // The canonical circle spans 0.1·W to 0.9·W, so subtracting the offset and
                    // multiplying by 340/(0.8·W) maps it onto 0–340. For example, with W 720 and H
                    // 1280 the centre (360, 640) gives x = (360 − 72)·0.590 = 170 and y = (640 −
                    // 280 − 72)·0.590 = 170.
                    val offset = 0.1 * bufferW.toDouble()
                    val scale = 340.0 / (0.8 * bufferW.toDouble())
                    val TX = (matrix[0] * X + matrix[1] * Y + matrix[2]) / TD
                    val TY = (matrix[3] * X + matrix[4] * Y + matrix[5]) / TD
                    CnfPoint(
                        ((TX - offset) * scale).toFloat(),
                        ((TY - (bufferH - bufferW) * 0.5 - offset) * scale).toFloat(),
                        dartTip.cnf
                    )
                }
                // Keeps tips up to 340 units from the centre (170, 170), twice the board radius,
                // so tips just off the board still reach dartTipToShoot and score Shoot(0, 26).
                dartTips = dartTips.filter { ZLPointF.distanceOf2Points(PointF(it.x, it.y), PointF(170f, 170f)) <= 340f }
                // pAmountDetected is the number of distinct calibration classes seen, at most
                // eight.
                addEmptyBoardFlag(pAmountDetected >= 8 && dartTips.isEmpty())
                mergeTips(dartTips.toMutableList())
            }
        } else {
            // Every existing group records a miss and is analysed, so confirmed darts can be
            // collected as vanished.
            if (tipGroups.isNotEmpty()) {
                for (inx in tipGroups.indices) {
                    tipGroups[inx].tips.add(null)
                    val maxCount = 10 + 2
                    if (tipGroups[inx].tips.size > maxCount) {
                        val removeIndex: Int = if (tipGroups[inx].tips[1] != null) 0 else 1
                        tipGroups[inx].tips.removeAt(removeIndex)
                    }
                }
                analyseTipGroups() //此处继续分析tips
            }
            // Here the flag uses the raw tip count, since no distance filtering happened on this
            // path.
            addEmptyBoardFlag(pAmountDetected >= 8 && tipArray.isEmpty())
        }
    }

    /**
     * Per-frame entry that runs calibration, tip extraction, transform, outline and scoring in
     * that order. Returns [1 if four points were found else 0, raw tip count, non-empty classes,
     * classes seen, reset flag] together with the outline points or null. The third and fourth
     * numbers can differ; for example, five classes seen plus an adopted stored average gives 8
     * and 5.
     */
    fun autoScoring(
        bBoxes: List<BBox>,
        bufferW: Int,
        bufferH: Int
    ): Pair<List<Int>, List<PointF>?> {
        val (pArray, pFlags, message) = extract4CPs(bBoxes, bufferW, bufferH)
        val pList = pArray ?: emptyList()
        val idList = pFlags ?: emptyList()
        val pAmountDetected = message[1]
        val tips = extractTips(bBoxes, bufferW, bufferH)

        val info = listOf(if (pList.size == 4 && idList.size == 4) 1 else 0, tips.size, message[0], pAmountDetected, message[2])
        val matrix = getMatrix33(bufferW, bufferH, pList, idList)
        val boardOutlinePoints = getBoardOutlinePoints(bufferW, bufferH, matrix)
        autoScore(bufferW, bufferH, pList, idList, pAmountDetected, tips, matrix)
        return Pair(info, boardOutlinePoints)
    }

    /**
     * Forgets tip tracking and the last empty-board time, but keeps shoot groups and calibration.
     */
    fun lostDartBoard() {
        tipGroups = mutableListOf()
        latestEmptyBoardTime = null
    }

    /**
     * Snapshots every shoot group as one averaged shoot into the recall lists, then empties tip
     * groups, shoot groups and flags. The snapshot goes to recallShootsA when at least 80% of the
     * current empty-board flags are true, which also holds when there are none (0 ≥ 0), and to
     * recallShootsB otherwise. With no shoot groups, both lists are left as they were.
     */
    fun clearDetectData() {
        val checkEmptyShoots = mutableListOf<Shoot>()
        for (group in shootGroups) {
            val allShoots = group.shoots.filterNotNull()
            val shootCount = allShoots.size.toDouble()
            val avgX = allShoots.map { it.actualPoint!![0] }.sum() / shootCount
            val avgY = allShoots.map { it.actualPoint!![1] }.sum() / shootCount
            val latestShoot = dartTipToShoot(1f, PointF(avgX.toFloat(), avgY.toFloat()))
            latestShoot.visionId = group.id
            latestShoot.visionPriority = group.priority
            checkEmptyShoots.add(latestShoot)
        }
        if (checkEmptyShoots.isNotEmpty()) {
            val multipleCount = emptyBoardFlags.size.toDouble()
            val newMultipleCount = emptyBoardFlags.filter { it }.size
            if (newMultipleCount >= multipleCount * 0.8) {
                recallShootsA = checkEmptyShoots
                recallShootsB = mutableListOf()
            } else {
                recallShootsA = mutableListOf()
                recallShootsB = checkEmptyShoots
            }
        }
        tipGroups = mutableListOf()
        shootGroups = mutableListOf()
        emptyBoardFlags = mutableListOf()
        shouldAutoSwitchWhenEmptyBoard = false
    }

    /**
     * Resets the delegate and calibration history first. clearDetectData then still snapshots any
     * remaining shoot groups into the recall lists.
     */
    fun disconnectAndClear() {
        connectedLogicId = null
        delegate = null
        backupStableAvgCPs = mutableListOf()
        stableAvgCPs = mutableListOf()
        stableNoDartAvgCPs = mutableListOf()
        cpFlow = mutableListOf()
        latestEmptyBoardTime = null
        clearDetectData()
    }

    /**
     * everyXFrame is 3 below 160, 2 below 240, and otherwise 1. everyXFrame2 runs from 5 below 140
     * down to 1 at 350 and above. For example, 200 gives 2 and 3. The delegate hears only about
     * everyXFrame changes.
     */
    fun updateActualSpeed(speed: Int) {
        actualSpeed = speed
        val original = everyXFrame
        everyXFrame = if (speed < 160) 3 else (if (speed < 240) 2 else 1)
        everyXFrame2 = if (speed < 140) 5 else (if (speed < 170) 4 else (if (speed < 233) 3 else (if (speed < 350) 2 else 1)))
        if (original != everyXFrame) {
            delegate?.get()?.everyXFrameChanged()
        }
    }

    fun clearRecallShoots() {
        recallShootsA = mutableListOf<Shoot>()
        recallShootsB = mutableListOf<Shoot>()
    }

    /**
     * Marks the group with this id as priority 1 and re-sorts shootGroups by priority. The sort is
     * stable, so demoted groups move to the end in their former order. Unknown ids are ignored.
     */
    fun makeDartLowPriority(visionId: String) {
        val inx = shootGroups.indexOfFirst { it.id == visionId }
        if (inx >= 0) {
            shootGroups[inx].priority = 1
            shootGroups = shootGroups.sortedBy { it.priority }.toMutableList()
        }
    }

    /**
     * Reverses makeDartLowPriority, so analyseShootGroups reports the group again once its stable
     * value is 0 or 1.
     */
    fun makeDartNormalPriority(visionId: String) {
        val inx = shootGroups.indexOfFirst { it.id == visionId }
        if (inx >= 0) {
            shootGroups[inx].priority = 0
            shootGroups = shootGroups.sortedBy { it.priority }.toMutableList()
        }
    }
}

const val inferenceThreshold = 500
/**
 * A single instance shared by every caller, so they all read and change the same calibration and
 * tracking state.
 */
val dvMind = DVMind()
