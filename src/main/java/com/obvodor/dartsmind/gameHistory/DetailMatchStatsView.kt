/*
 * Displays the statistics of one match as a horizontally scrolling segmented strip above a
 * RecyclerView table. The strip has one segment for the whole match, then one per set, then one
 * per leg. On construction it reads the match mode, sorts the legs and builds the UI. It then
 * either downloads every leg of the match when too few were passed in, or reloads the given legs
 * and refreshes the table. Choosing a segment maps its index to a leg id and stats type through
 * legIdsForNavSeg and swaps the adapter content, keeping a scroll state per segment. The view can
 * also render itself to an image, delete the match through a cloud function, and save and restore
 * its selection.
 */
package com.obvodor.dartsmind.gameHistory

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.WindowInsets
import android.widget.HorizontalScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.recyclerview.widget.RecyclerView

import cn.leancloud.LCCloud
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.lighter
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLHorizontalScrollView
import com.obvodor.dartsmind.zlSupport.ZLLinearLayoutManager
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import com.obvodor.dartsmind.zlSupport.setMainFont
import com.obvodor.dartsmind.zlSupport.fadeInView
import com.obvodor.dartsmind.zlSupport.saveMediaToStorage
import com.obvodor.dartsmind.zlSupport.restoreStateSafe

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlin.math.max
import kotlin.math.min

/**
 * legInfoArray must not be empty, since first() and last() are called on it throughout. Each leg
 * needs an Int "legFlagInSet", and in sets format an Int "setFlagInMatch", or the casts in
 * orderLegs throw.
 */
class DetailMatchStatsView(context: Context, var legInfoArray: MutableList<LCObject>, private val canLocateSourceLeg: Boolean) : ConstraintLayout(context), DetailStatsViewProtocol {
    /**
     * Taken from the unsorted input, because property initializers run before the init block. It
     * falls back to the first leg if no leg has a non-null matchWinnerId.
     */
    override var sourceLegId: String = (legInfoArray.firstOrNull { it["matchWinnerId"] != null } ?: legInfoArray.first()).objectId

    /**
     * Decided from the first leg alone. Any "matchMode" that is missing, not an Int, or not equal
     * to SetsFormat's value gives LegsFormat.
     */
    private val matchModeType: MatchModeType
    /**
     * Pixel height of the segment strip. saveImage reuses it to place the table below the strip
     * and to size the final bitmap.
     */
    private val navSegHeight = dpToPxS(40, navRatio)
    private lateinit var navSeg: ZLSegmentedControl
    /**
     * Holds one saved layout-manager state per segment, in the same index order as
     * legIdsForNavSeg. A null slot means that segment opens scrolled to the top. recreateUI resets
     * every slot.
     */
    private var eachSegTableUIStateArray: MutableList<Parcelable?> = mutableListOf()

    /**
     * Maps a segment index to the objectId of the leg whose data that segment shows. Index 0, the
     * match segment, points at the last leg after sorting.
     */
    private var legIdsForNavSeg: MutableList<String> = mutableListOf()

    private lateinit var navScrollView: HorizontalScrollView
    private lateinit var navScrollBox: ConstraintLayout
    private lateinit var navScrollLayout: ConstraintLayout
    lateinit var recyclerView: RecyclerView
    private lateinit var tableContainer: ConstraintLayout
    /**
     * Set to match stats on the last leg by recreateUI and replaced on every segment selection.
     * getFullLegInfo and the supplement query in init read its legId.
     */
    lateinit var currentStatsTypeInfo: StatsTypeInfo

    /**
     * Returns 0 when no adapter is attached yet. saveImage treats 0 as a failure and shows an
     * error toast.
     */
    private fun getTableWholeHeight(): Int {
        if (recyclerView.adapter == null) return 0
        return (recyclerView.adapter as GameHistoryDetailAdapter).getTableWholeHeight()
    }

    init {
        // Legs must be sorted before the UI is built, because recreateUI takes the last leg as the
        // match-level leg and numbers leg segments by position.
        matchModeType = if (legInfoArray.first()["matchMode"] as? Int == MatchModeType.SetsFormat.intValue) MatchModeType.SetsFormat else MatchModeType.LegsFormat

        orderLegs()
        recreateUI()

        // Example: a winner leg with legsWinArray [3, 1] sums to 4. If only 2 legs were passed in,
        // 4 > 2, so the whole match is fetched by matchUUID. No winner leg or no array means no
        // fetch.
        val matchWinnerLeg = legInfoArray.firstOrNull { it["matchWinnerId"] != null }
        val legsWinArray = matchWinnerLeg?.get("legsWinArray") as? List<Int>
        val requiredLegsToWinTheMatch = legsWinArray?.sum()
        val needSupplementLegs =
            matchWinnerLeg != null && requiredLegsToWinTheMatch != null && requiredLegsToWinTheMatch > legInfoArray.size

        if (needSupplementLegs) {
            zlPrint("从服务端重新下载本match所有leg并重建UI")
            val matchId = legInfoArray.first()["matchUUID"] as String
            // This is the last leg, because recreateUI just set currentStatsTypeInfo to it. Only
            // its className is used, to pick the query class.
            val sourceLegObject = legInfoArray.first { it.objectId == currentStatsTypeInfo.legId }
            val className = sourceLegObject.className
            val legQuery = LCQuery<LCObject>(className)
            legQuery.whereEqualTo("matchUUID", matchId)
            legQuery.setLimit(1000)
            legQuery.orderByDescending("legEndDate")
            // Prefers the network so the missing legs are actually fetched, falling back to cache.
            legQuery.setCachePolicy(LCQuery.CachePolicy.NETWORK_ELSE_CACHE)
            legQuery.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(disposable: Disposable) {
                }

                override fun onNext(legs: List<LCObject>) {
                    // A result with fewer than 2 legs is ignored, and the UI built from the
                    // passed-in legs stays.
                    if (legs.size < 2) return

                    this@DetailMatchStatsView.legInfoArray = legs.toMutableList()
                    this@DetailMatchStatsView.orderLegs()
                    // Rebuilds the whole UI from the fetched legs, which resets the selected
                    // segment and all saved scroll states. getFullLegInfo is not called on this
                    // path.
                    this@DetailMatchStatsView.recreateUI()
                }

                override fun onError(throwable: Throwable) {
                }

                override fun onComplete() {
                }
            })
        } else {
            getFullLegInfo()
        }
    }

    /**
     * Reloads exactly the legs already held, by objectId, trying the cache first. It then
     * refreshes the table only if a leg segment is showing.
     */
    private fun getFullLegInfo() {
        val sourceLegObject = legInfoArray.first { it.objectId == currentStatsTypeInfo.legId }
        val className = sourceLegObject.className
        val legIds = legInfoArray.map { it.objectId }.toMutableList()
        val legQuery = LCQuery<LCObject>(className)
        legQuery.whereContainedIn("objectId", legIds)
        legQuery.setLimit(1000)
        legQuery.orderByDescending("legEndDate")
        legQuery.setCachePolicy(LCQuery.CachePolicy.CACHE_ELSE_NETWORK)
        legQuery.findInBackground().subscribe(object : Observer<List<LCObject>> {
            override fun onSubscribe(disposable: Disposable) {
            }

            override fun onNext(legs: List<LCObject>) {
                // If any requested id is absent, or the counts differ for any other reason, the
                // result is dropped.
                if (legs.size != legIds.size) return

                this@DetailMatchStatsView.legInfoArray = legs.toMutableList()
                // The list is replaced and re-sorted but the UI is not rebuilt. legIdsForNavSeg
                // stays valid because the same ids were fetched.
                this@DetailMatchStatsView.orderLegs()

                // Match and set tables are left as they are. Only a visible leg table is redrawn
                // with the reloaded object.
                if (currentStatsTypeInfo.type != StatsType.LegStats) return
                val theLegInfo =
                    this@DetailMatchStatsView.legInfoArray.firstOrNull { it.objectId == currentStatsTypeInfo.legId }!!

                val adapter =
                    this@DetailMatchStatsView.recyclerView.adapter as? GameHistoryDetailAdapter
                adapter?.updateTable(theLegInfo, StatsType.LegStats)
            }

            override fun onError(throwable: Throwable) {
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * Broadcasts the game name, derived from the first leg's className, and every leg id so other
     * screens can drop them, then shows a positive toast.
     */
    private fun matchDeletedSuccessfully() {
        val broadcastData = Bundle()
        broadcastData.putString("gameName", GameName.getGameName(legInfoArray.first().className).value)
        broadcastData.putStringArray("legIds", legInfoArray.map { it.objectId }.toTypedArray())
        sendBroadcast(IntentActionName.LegsAreDeletedBroadcast, broadcastData)

        AppVars.toastInfoFlag.value = ToastInfo(
            R.string.matchDeletedSuccessfully,
            null,
            ToastDuration.Normal.duration,
            ToastColor.Positive.color
        )
    }

    /**
     * Sort example in sets format: (set 2, leg 1), (set 1, leg 3), (set 1, leg 1) becomes (1,1),
     * (1,3), (2,1). In legs format only legFlagInSet is compared.
     */
    internal fun orderLegs() {
        /**
         * 按 setFlagInMatch 与 legFlagInSet 排序 */
        legInfoArray = if (matchModeType == MatchModeType.SetsFormat) {
            legInfoArray.sortedWith(
                compareBy<LCObject> { it["setFlagInMatch"] as Int }.thenBy { it["legFlagInSet"] as Int }
            ).toMutableList()
        } else {
            legInfoArray.sortedBy { it["legFlagInSet"] as Int }.toMutableList()
        }
    }

    /**
     * Discards every child view and builds the strip and table again from the current
     * legInfoArray. The selection returns to the match segment.
     */
    private fun recreateUI() {
        removeAllViews()

        currentStatsTypeInfo = StatsTypeInfo(StatsType.MatchStats, legInfoArray.last().objectId)

        // A rounded box that clips the scroll view, so the strip's corners follow the 6dp radius.
        navScrollBox = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(0, navSegHeight)
            id = generateViewId()
            background = GradientDrawable().apply {
                cornerRadius = dpToPxS(6, navRatio).toFloat()
            }
            clipChildren = true
            clipToOutline = true
        }
        addView(navScrollBox)

        navScrollView = ZLHorizontalScrollView(context).apply {
            layoutParams = LayoutParams(-1, -1)
            id = generateViewId()
            // fillViewport stretches the segment layout to the full visible width when the
            // segments are narrower than the box.
            isFillViewport = true
            isHorizontalScrollBarEnabled = false
        }
        navScrollBox.addView(navScrollView)

        navScrollLayout = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(-1, -1)
            id = generateViewId()
        }
        navScrollView.addView(navScrollLayout)

        // Ends up as the number of set segments. The leg segment indices start right after them.
        var legFlagInLastSet = 0 // 带 setStats 的盘数
        val itemNames: MutableList<String> = mutableListOf(context.getString(R.string.matchStatsTwoLines))
        // 将所有 setStats 和 legStats 添加到 navSeg 的数据源
        if (matchModeType == MatchModeType.SetsFormat) {
            // Only legs carrying "setStats" with an Int "setFlagInMatch" produce a set segment.
            // Because of mapNotNull, the count can be lower than the number of legs with setStats.
            val setFlagInMatchArray =
                legInfoArray.filter { it["setStats"] != null }.mapNotNull { it["setFlagInMatch"] as? Int }
            legFlagInLastSet = setFlagInMatchArray.count()
            if (!setFlagInMatchArray.isEmpty()) {
                val setTitleArray = setFlagInMatchArray.map { context.getString(R.string.setXStats, it) }
                itemNames.addAll(setTitleArray)
            }

            // Leg titles in sets format are numbered by sorted position, 1..n across the whole
            // match, because legFlagInSet restarts in each set.
            val legTitleArray = (1..legInfoArray.count()).map { context.getString(R.string.legX, it) }
            itemNames.addAll(legTitleArray)
        } else if (matchModeType == MatchModeType.LegsFormat) {
            val mylegFlagInMatch = mutableListOf<Int>()
            legInfoArray.forEachIndexed { index, legInfo ->
                val legFlagInMatch = legInfo["legFlagInSet"] as? Int ?: (index + 1)
                mylegFlagInMatch.add(legFlagInMatch)
            }
            val legTitleArray = mylegFlagInMatch.map { context.getString(R.string.legX, it) }
            itemNames.addAll(legTitleArray)
        }
        // Both bounds scale with the item count. For 5 items the strip is at least 5 × 65dp and at
        // most 5 × 240dp, scaled by navRatio.
        val navSegMinWidth = dpToPxS(65, navRatio) * itemNames.size
        val navSegMaxWidth = dpToPxS(240, navRatio) * itemNames.size

        // One color per item, in item order: purple for the match, blueSoft for each set,
        // yellowSoft for each leg. With 2 sets and 5 legs that is 1 + 2 + 5 = 8 colors, matching
        // the 8 titles.
        val backgroundArray =
            if (matchModeType == MatchModeType.SetsFormat && legFlagInLastSet >= 1) {
                listOf(ZLColor.purple.lighter()) + List(
                    legFlagInLastSet,
                    { ZLColor.blueSoft.lighter() }
                ) + List(legInfoArray.size, { ZLColor.yellowSoft })
            } else {
                listOf(ZLColor.purple.lighter()) + List(
                    legInfoArray.count(),
                    { ZLColor.yellowSoft }
                )
            }
        navSeg = ZLSegmentedControl(
            context = context,
            itemTextArray = itemNames,
            heightFlag = 28,
            itemSpecifiedColors = backgroundArray,
            selectedItemColor = ZLColor.blackSoft.darker(),
            maxRatio = navRatio
        ).apply {
            layoutParams = LayoutParams(0, -1)
            id = generateViewId()
            bgColor = ZLColor.blackSoft
        }
        navScrollLayout.addView(navSeg)

        // Pins the control to both sides of the scroll layout, so its width lies between the min
        // and max bounds computed above.
        ConstraintSet().apply {
            clone(navScrollLayout)
            connect(navSeg.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(navSeg.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            constrainMaxWidth(navSeg.id, navSegMaxWidth)
            constrainMinWidth(navSeg.id, navSegMinWidth)
            applyTo(navScrollLayout)
        }

        // 设置 每个 leg segment 的文本说明
        if (matchModeType == MatchModeType.SetsFormat && legFlagInLastSet >= 1) {
            // Walks only the leg segments. bounceArrayIndex turns a segment index into a leg
            // position. With 2 set segments, indices 3..7 map to legs 0..4.
            for (index in legFlagInLastSet + 1..<itemNames.count()) {
                val bounceArrayIndex = index - (legFlagInLastSet + 1)
                val setFlagInMatchOptional = legInfoArray[bounceArrayIndex]["setFlagInMatch"] as? Int
                val legFlagInSetOptional = legInfoArray[bounceArrayIndex]["legFlagInSet"] as? Int
                // A leg missing either flag keeps its plain title with no subtitle.
                if (setFlagInMatchOptional == null || legFlagInSetOptional == null) continue
                val box = navSeg.itemBoxArray[index] as ConstraintLayout
                val tv = navSeg.items[index] as TextView
                // The extra bottom padding lifts the title so the subtitle placed at y = 23dp fits
                // under it.
                tv.setPadding(
                    dpToPxS(7, navRatio),
                    0,
                    dpToPxS(7, navRatio),
                    dpToPxS(10, navRatio)
                )

                val subText = TextView(context).apply {
                    layoutParams = LayoutParams(-1, -2)
                    id = generateViewId()
                    setTextColor(Color.WHITE.withAlpha(0.75f))
                    maxLines = 1
                    gravity = Gravity.CENTER
                    setMainFont(11f, navRatio, true)
                    // Renders, for example, "LEG 2 / SET 1".
                    text = "Leg $legFlagInSetOptional / Set $setFlagInMatchOptional".uppercase()
                    y = dpToPxS(23, navRatio).toFloat()
                }
                box.addView(subText)
            }
        }

        // legIdsForNavSeg is filled in the same order as itemNames. A set segment points at the
        // leg that carries that set's setStats.
        val allLegIds = legInfoArray.map { it.objectId }
        val allLegsHaveSetStats = legInfoArray.filter { it["setStats"] != null }
        // 这里是每个 segment 的 leg id
        val allSetIds = allLegsHaveSetStats.map { it.objectId }
        // 每个 segment 对应的 leg id: 整场比赛, 各盘, 各 leg
        legIdsForNavSeg = if (matchModeType == MatchModeType.SetsFormat && legFlagInLastSet >= 1) {
            (listOf(legInfoArray.last().objectId) + allSetIds + allLegIds).toMutableList()
        } else {
            (listOf(legInfoArray.last().objectId) + allLegIds).toMutableList()
        }
        eachSegTableUIStateArray = MutableList(this.legIdsForNavSeg.size) { null }

        tableContainer = ConstraintLayout(context).apply {
            // A height of 0 with top and bottom constraints makes the container fill the space
            // between the strip and the bottom edge.
            layoutParams = LayoutParams(-1, 0)
            id = generateViewId()
        }
        addView(tableContainer)

        ConstraintSet().apply {
            clone(this@DetailMatchStatsView)
            connect(navScrollBox.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(12))
            connect(navScrollBox.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(12))
            connect(navScrollBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(12))
            connect(
                tableContainer.id,
                ConstraintSet.TOP,
                navScrollBox.id,
                ConstraintSet.BOTTOM,
                dpToPxS(6, navRatio)
            )
            connect(tableContainer.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            applyTo(this@DetailMatchStatsView)
        }

        recyclerView = RecyclerView(context).apply {
            layoutParams = LayoutParams(-1, -1)
            id = generateViewId()
            layoutManager = ZLLinearLayoutManager(this.context)
            clipToPadding = false
            itemAnimator = null
        }
        tableContainer.addView(recyclerView)

        // The table starts on match stats. Both legInfo and sourceLegInfo are the last leg,
        // matching segment 0.
        recyclerView.adapter = GameHistoryDetailAdapter(
            context,
            legInfo = legInfoArray.last(),
            sourceLegInfo = legInfoArray.last(),
            statsType = StatsType.MatchStats,
            canLocateSourceLeg = canLocateSourceLeg,
            isForMatchDetail = true
        )
        // Stores the outgoing segment's scroll position before the index changes, so returning to
        // that segment restores it.
        navSeg.willChangeToNewIndexLambda = {
            eachSegTableUIStateArray[navSeg.currentIndex] = recyclerView.layoutManager?.onSaveInstanceState()
        }
        // Index ranges decide the type. With 2 set segments, index 0 is MatchStats, indices 1–2
        // are SetStats and index 3 onward is LegStats. Without set segments, every index above 0
        // is LegStats.
        navSeg.onSelectLambda = { index, title ->
            val newLegInfo = legInfoArray.firstOrNull { it.objectId == legIdsForNavSeg[index] }
            if (newLegInfo != null) {
                val newStatsType = if (index == 0) {
                    StatsType.MatchStats
                } else {
                    if (matchModeType == MatchModeType.SetsFormat && legFlagInLastSet >= 1) {
                        if (index in 1..legFlagInLastSet) StatsType.SetStats else StatsType.LegStats
                    } else {
                        StatsType.LegStats
                    }
                }
                this.currentStatsTypeInfo = StatsTypeInfo(newStatsType, legIdsForNavSeg[index])
                val adapter = recyclerView.adapter as? GameHistoryDetailAdapter
                adapter?.updateTable(newLegInfo, newStatsType)
            }

            val state = eachSegTableUIStateArray[index]
            if (state != null) {
                recyclerView.restoreStateSafe(state)
            } else {
                recyclerView.scrollToPosition(0)
            }
        }
        // Once the indicator stops, the strip is scrolled so the selected segment sits as near the
        // center as the scroll range allows.
        navSeg.indicatorBarFinishMovingLambda = { hasAnimation ->
            tryToKeepSelectedSegVisible(hasAnimation)
        }

        updateViewInsets()
    }

    /**
     * Assumes equal segment widths. Example: a 1000px layout with 5 segments gives 200px each.
     * Index 3 is centered at 700px, so in a 400px viewport the target is 700 − 200 = 500. That is
     * clamped to [0, 600], giving 500. Nothing happens when the layout fits the viewport.
     */
    private fun tryToKeepSelectedSegVisible(hasAnimation: Boolean) {
        if (navScrollLayout.measuredWidth <= navScrollView.measuredWidth) return
        val avarageAreaWidth = navScrollLayout.measuredWidth.toDouble() / legIdsForNavSeg.size
        val segIndexCenterX = 0.5 * avarageAreaWidth + navSeg.currentIndex * avarageAreaWidth
        val targetScrollXPosition = max(0.0, segIndexCenterX - navScrollView.measuredWidth * 0.5)
        val finalScrollXPosition =
            min(navScrollLayout.measuredWidth - navScrollView.measuredWidth.toDouble(), targetScrollXPosition)
        if (hasAnimation) {
            navScrollView.smoothScrollTo(finalScrollXPosition.toInt(), 0)
        } else {
            navScrollView.scrollTo(finalScrollXPosition.toInt(), 0)
        }
    }

    /**
     * Temporarily gives the container a fixed height of full table height plus 120dp and offsets
     * the RecyclerView below the strip. After 100ms it draws the strip and table into one bitmap
     * and stores it, then restores the normal layout.
     */
    private fun saveImage() {
        if (getTableWholeHeight() == 0) {
            AppVars.toastInfoFlag.value =
                ToastInfo(R.string.failedToSaveImage, null, ToastDuration.Normal.duration)
            return
        }

        showSpinner(null, 0, 0)

        val tableOffsetTop = dpToPxS(120)
        var constraintSet = ConstraintSet() // 用来恢复约束
        constraintSet.clone(this)
        // The bottom constraint must be cleared, or the container could not take a fixed height
        // larger than the space above the bottom edge.
        constraintSet.clear(tableContainer.id, ConstraintSet.BOTTOM)
        constraintSet.applyTo(this)
        tableContainer.layoutParams = LayoutParams(-1, getTableWholeHeight() + tableOffsetTop)
        recyclerView.layoutParams = LayoutParams(-1, getTableWholeHeight() + tableOffsetTop)
        // The offset equals the strip's top margin, its height and the 6dp gap, so the table lands
        // below the strip's area in the captured bitmap.
        recyclerView.y = (dpToPxS(
            12
        ) + navSegHeight + dpToPxS(
            6,
            navRatio
        )).toFloat() // 直接设置 y, 渲染完成后要恢复为 0
        recyclerView.scrollToPosition(recyclerView.adapter!!.itemCount - 1)

        delay(100) {
            // The final height is 12dp + strip + 6dp + table + 12dp. The strip is drawn at (12dp,
            // 12dp) over a graySoft fill, then the table bitmap is drawn from the origin.
            val tempBitmap1 = createBitmap(measuredWidth, navSegHeight)
            val tempCanvas1 = Canvas(tempBitmap1)
            navScrollBox.draw(tempCanvas1)
            val tempBitmap2 = createBitmap(measuredWidth, getTableWholeHeight() + tableOffsetTop)
            val tempCanvas2 = Canvas(tempBitmap2)
            tableContainer.draw(tempCanvas2)
            val finalBitmap = createBitmap(
                measuredWidth,
                dpToPxS(12) + navSegHeight + dpToPxS(6, navRatio) + getTableWholeHeight() + dpToPxS(12)
            )
            val finalCanvas = Canvas(finalBitmap)
            finalCanvas.drawColor(ZLColor.graySoft)
            finalCanvas.drawBitmap(tempBitmap1, dpToPxS(12).toFloat(), dpToPxS(12).toFloat(), null)
            finalCanvas.drawBitmap(tempBitmap2, 0f, 0f, null)
            saveMediaToStorage(context, finalBitmap)

            // Puts back the same container constraints recreateUI set: top under the strip with a
            // 6dp gap, and bottom to the parent.
            tableContainer.layoutParams = LayoutParams(-1, 0)
            recyclerView.layoutParams = LayoutParams(-1, -1)
            recyclerView.y = 0.0f
            constraintSet = ConstraintSet()
            constraintSet.clone(this)
            constraintSet.connect(
                tableContainer.id,
                ConstraintSet.TOP,
                navScrollBox.id,
                ConstraintSet.BOTTOM,
                dpToPxS(6, navRatio)
            )
            constraintSet.connect(tableContainer.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            constraintSet.applyTo(this)

            removeSpinner()
        }
    }

    /**
     * Returns silently when no user is logged in or the user has no objectId. The match is
     * identified by the first leg's matchUUID and className.
     */
    fun deleteMatch() {
        val currentUser = LCUser.currentUser() ?: return
        val userId = currentUser.objectId ?: return
        val matchId = legInfoArray.first()["matchUUID"] as String

        LCCloud.callFunctionInBackground<Any>(
            "deleteMatchByUser",
            mapOf("userId" to userId, "matchUUID" to matchId, "className" to legInfoArray.first().className)
        ).subscribe(object : Observer<Any> {
            override fun onSubscribe(disposable: Disposable) {
            }

            override fun onNext(t: Any) {
                // The done broadcast is sent on both success and error, so listeners are told the
                // task ended either way.
                sendBroadcast(IntentActionName.DeleteMatchTaskDoneBroadcast)
                matchDeletedSuccessfully()
            }

            override fun onError(error: Throwable) {
                sendBroadcast(IntentActionName.DeleteMatchTaskDoneBroadcast)
                // An error whose message is exactly "104" is handled the same as a successful
                // deletion.
                if (error.message == "104") {
                    matchDeletedSuccessfully()
                } else {
                    AppVars.toastInfoFlag.value =
                        ToastInfo(R.string.failedToDeleteThisMatch, null, ToastDuration.Normal.duration)
                }
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * Keyed by the last leg's id, which restoreUI compares so that a state saved for a different
     * match is ignored.
     */
    override fun getUIState(): DetailStatsViewUIState {
        return DetailStatsViewUIState(
            legInfoArray.last().objectId,
            navSeg.currentIndex,
            recyclerView.layoutManager?.onSaveInstanceState()
        )
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        updateViewInsets()
        return super.onApplyWindowInsets(insets)
    }

    /**
     * Called at the end of recreateUI because the RecyclerView is new there. When the bottom inset
     * reaches AppVars.dotNavH the bottom padding is a flat 12dp. Otherwise it is the larger of
     * 12dp and ZLDevice.uiInsetB.
     */
    private fun updateViewInsets() {
        // 当没有手势栏时, 更新底部 padding 为具体值
        if (ZLDevice.winInsets.bottom >= AppVars.dotNavH) {
            recyclerView.setPadding(dpToPxS(12), 0, dpToPxS(12), dpToPxS(12))
        } else {
            recyclerView.setPadding(
                dpToPxS(12),
                0,
                dpToPxS(12),
                max(dpToPxS(12), ZLDevice.uiInsetB)
            )
        }
    }

    /**
     * Puts the saved parcelable in the target segment's slot, which onSelectLambda reads for that
     * index. The view stays invisible for 320ms, then selects the segment and fades in. A null
     * segIndex leaves everything untouched.
     */
    override fun restoreUI(uiState: DetailStatsViewUIState) {
        if (uiState.legId != legInfoArray.last().objectId) return
        val segIndex = uiState.segIndex ?: return

        eachSegTableUIStateArray[segIndex] = uiState.parcelable

        alpha = 0f // hide for switch match smoothless, and show in follow action
        delay(320) {
            navSeg.currentIndex = segIndex
            fadeInView(this)
        }
    }

    /**
     * On the pre-13 branches context must be an Activity, or the rationale check's cast throws. If
     * the permission is missing, a rationale flag is posted or the launcher is started, and no
     * image is saved in that call.
     */
    override fun tryToSaveImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 及以上版本直接保存
            saveImage()
        } else { // Android 12 及更低版本使用 WRITE_EXTERNAL_STORAGE 权限
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                saveImage()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    context as Activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                AppVars.permissionUIFlagInfo.value = UIFlagInfo(UIFlag.AskWriteMediaPermissionDialog)
            } else {
                // Nothing happens when mainActivity or its launcher is null.
                MyApp.mainActivity?.permissionLauncher?.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }
}
