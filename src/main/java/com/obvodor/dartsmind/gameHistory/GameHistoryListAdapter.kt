/*
 * Displays a history of finished darts legs in a RecyclerView, one card per leg plus a trailing
 * load-more row. updateTableDataSource sorts the LCObject legs newest first and builds parallel
 * per-row lists in a GameHistoryListDataSource: names, ids, winners, end dates, main stat values,
 * their stats key and a match badge text. onBindViewHolder reads those lists by the same position
 * index, so they must stay aligned with legInfoArray. Selection is tracked by objectId in
 * currentSelectedLegId and redrawn through notifyItemChanged, while Cell and LoadMoreCell build
 * their views in code with ConstraintSet. For Practice99 the rebuild step also rewrites and saves
 * winnerIds when the stored winner differs from the player with the highest hit rate.
 */
package com.obvodor.dartsmind.gameHistory

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import cn.leancloud.LCObject
import cn.leancloud.LCQuery

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.colorStateListOf
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.addTopLine
import com.obvodor.dartsmind.appSupport.lighter
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.statsValueStringFromKey
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchMode
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.dateStringFromDate
import com.obvodor.dartsmind.zlSupport.setMainFont

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Date

/**
 * Adapter whose rows are legInfoArray in display order, followed by one footer row when the list
 * is non-empty. gameName picks which stat value and label every row shows, and useSplitLayout
 * gates the selection triangle.
 */
class GameHistoryListAdapter (
    private val context: Context,
    private val gameName: GameName,
    private val useSplitLayout: Boolean,
    private var legInfoArray: MutableList<LCObject>,
    var currentSelectedLegId: String?,
    private var allLegsAreDownloaded: Boolean,
    private var allLegsAmount: Int,
    private val listener: OnItemClickListener
) :
    RecyclerView.Adapter<GameHistoryListAdapter.CellHolder>() {
    /**
     * Callbacks to the host. onItemClick gets the row index and its leg on every card tap,
     * including a tap on the card that is already selected, and loadMoreTapped fires from the
     * footer text.
     */
    interface OnItemClickListener {
        fun onItemClick(index: Int, legInfo: LCObject)
        fun loadMoreTapped()
    }
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder; any value other
     * than normalCell yields a LoadMoreCell.
     */
    private val normalCell = 1
    private val loadMoreCell = 2

    /**
     * Holds the derived per-row lists. Each list is indexed like legInfoArray and is replaced
     * wholesale by updateTableDataSource.
     */
    private val tableDataSource = GameHistoryListDataSource()

    /**
     * Fills tableDataSource before the first bind. This works because tableDataSource is declared
     * above this block, and Kotlin runs property initializers and init blocks in source order.
     */
    init {
        updateTableDataSource(legInfoArray, allLegsAreDownloaded, allLegsAmount)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        // Only the two view types exist, so every non-normal row is built as the footer.
        return if (viewType == normalCell) {
            CellHolder(Cell(context))
        } else {
            CellHolder(LoadMoreCell(context))
        }
    }

    /**
     * Adds the footer row only when there are legs. Five legs give 6 rows with the footer at
     * position 5, while zero legs give 0 rows and no footer at all.
     */
    override fun getItemCount(): Int {
        return if (legInfoArray.isNotEmpty()) {
            legInfoArray.size + 1
        } else {
            legInfoArray.size
        }
    }

    /**
     * The footer is the row whose position equals legInfoArray.size, the same test
     * onBindViewHolder uses before casting the holder to LoadMoreCell.
     */
    override fun getItemViewType(position: Int): Int {
        return if (legInfoArray.isNotEmpty() && position == legInfoArray.size) {
            loadMoreCell
        } else {
            normalCell
        }
    }

    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        if (legInfoArray.isNotEmpty() && position == legInfoArray.size) {
            //加载更多
            val loadMoreCell = holder.cell as LoadMoreCell
            // When everything is loaded, the footer is disabled and dimmed to half alpha, so as a
            // disabled Android view it no longer delivers clicks. Its text shows the total count,
            // for example the loaded text followed by (120).
            if (allLegsAreDownloaded) {
                loadMoreCell.textView.isEnabled = false
                loadMoreCell.textView.alpha = 0.5f
                loadMoreCell.textView.text = context.getString(R.string.allLegsAreLoaded) + " ($allLegsAmount)"
                loadMoreCell.textView.setTextColor(ZLColor.grayDeep)
            } else {
                // Enabled state and full alpha are set again here because a recycled footer may
                // have been disabled by an earlier bind.
                loadMoreCell.textView.isEnabled = true
                loadMoreCell.textView.alpha = 1f
                // Pro accounts get a plain load-more prompt in grayDeep. Other accounts see an
                // upgrade prompt in blueSoft, which turns a darker shade while pressed.
                if (AppVars.isProAccount) {
                    loadMoreCell.textView.text = context.getString(R.string.tapToLoadMore)
                    loadMoreCell.textView.setTextColor(colorStateListOf(
                        intArrayOf(android.R.attr.state_pressed) to ZLColor.blackSoft,
                        StateSet.WILD_CARD to ZLColor.grayDeep
                    ))
                } else {
                    loadMoreCell.textView.text = context.getString(R.string.upgradeToProToLoadAllHistories)
                    loadMoreCell.textView.setTextColor(colorStateListOf(
                        intArrayOf(android.R.attr.state_pressed) to ZLColor.blueSoft.darker(0.15f),
                        StateSet.WILD_CARD to ZLColor.blueSoft
                    ))
                }
            }

            // The same callback is attached in every footer state; what happens on tap is left to
            // loadMoreTapped.
            loadMoreCell.textView.setOnClickListener {
                listener.loadMoreTapped()
            }
        } else {
            // Rows other than the footer were created as Cell, because getItemViewType returned
            // normalCell for them.
            val gameHistoryCell = holder.cell as Cell
            // The listener is set again on each bind, so it uses this bind's position. On a new
            // selection it records the new objectId, then redraws the previously selected row (if
            // it is still in the list) and the new one, so their triangle indicators update. Rows
            // are looked up by objectId, not by position.
            gameHistoryCell.box.setOnClickListener {
                if (legInfoArray[position].objectId != currentSelectedLegId) {
                    val lastId = currentSelectedLegId
                    currentSelectedLegId = legInfoArray[position].objectId
                    if (lastId != null) {
                        val last = legInfoArray.indexOfFirst {
                            it.objectId == lastId
                        }
                        if (last >= 0)
                            notifyItemChanged(last)
                    }
                    val currentSelectedIndex = legInfoArray.indexOfFirst {
                        it.objectId == currentSelectedLegId
                    }
                    if (currentSelectedIndex >= 0)
                        notifyItemChanged(currentSelectedIndex)
                }
                // Called even when the tapped leg was already selected, so the host hears about
                // every tap.
                listener.onItemClick(position, legInfoArray[position])
            }

            // The number of player ids decides the card height. The cast throws if the leg has no
            // playerIds list.
            val playerIds = legInfoArray[position]["playerIds"] as List<String>
            val playerIDAmount = playerIds.count()

            // Height grows by 24 per player, on top of 32 for the title band and 6 for the top
            // gap, each scaled separately with dpToPxS(navRatio). Two players give 48 + 32 + 6 =
            // 86 units before scaling, compared with the 78 set when the Cell is built.
            val cellHeight = playerIDAmount * 24.dpToPxS(navRatio) + 32.dpToPxS(navRatio) + 6.dpToPxS(navRatio)
            gameHistoryCell.layoutParams.height = cellHeight

            val gameName = getGameNameStringFromLegInfo(legInfoArray[position])
            val matchString = tableDataSource.matchStringArray[position]
            gameHistoryCell.gameNameLabel.text = gameName
            // Match legs show the badge and push the time text down 5 units so both fit. Plain
            // legs hide the badge with INVISIBLE and reset the padding, because recycled cells
            // keep earlier values.
            if (matchString != null) {
                gameHistoryCell.matchLabel.visibility = View.VISIBLE
                gameHistoryCell.matchLabel.text = matchString
                gameHistoryCell.timeLabel.setPadding(0, 5.dpToPxS(navRatio), 0, 0)
            } else {
                gameHistoryCell.matchLabel.visibility = View.INVISIBLE
                gameHistoryCell.timeLabel.setPadding(0, 0, 0, 0)
            }
            // End time comes from the derived legEndDateArray, which is in the same sorted order
            // as legInfoArray.
            gameHistoryCell.timeLabel.text = dateStringFromDate(tableDataSource.legEndDateArray[position])
            if (legInfoArray[position]["matchWinnerId"] is String) {
                //表示是一场比赛的一个leg，需要显示叠起来的卡片
                gameHistoryCell.leftCardPile.visibility = View.VISIBLE
            } else {
                gameHistoryCell.leftCardPile.visibility = View.INVISIBLE
            }

            // The triangle appears only for the selected leg, and only when useSplitLayout is
            // true.
            if (legInfoArray[position].objectId == currentSelectedLegId && useSplitLayout) {
                gameHistoryCell.triangleIndicator.visibility = View.VISIBLE
            } else {
                gameHistoryCell.triangleIndicator.visibility = View.INVISIBLE
            }

            // Fills one prebuilt player row per display name, using index i into the parallel
            // names, ids and stats lists for this position; names are shown in upper case.
            val names = tableDataSource.playerNamesArray[position]
            for (i in 0 until names.count()) {
                gameHistoryCell.nameLabels[i].text = names[i].uppercase()
                // Winner dots are purple on match legs and yellowSoft otherwise. Each dot is
                // visible only when that player's id is in the leg's winnerIds list, which is
                // empty when the field was missing.
                if (matchString != null) {
                    gameHistoryCell.winnerDots[i].background.setTint(ZLColor.purple)
                } else {
                    gameHistoryCell.winnerDots[i].background.setTint(ZLColor.yellowSoft)
                }
                if (tableDataSource.winnerIdsArray[position].contains(tableDataSource.playerIdsArray[position][i]))
                    gameHistoryCell.winnerDots[i].visibility = View.VISIBLE
                else gameHistoryCell.winnerDots[i].visibility = View.INVISIBLE
                // Every player in a row shares one stats key. The value is formatted by
                // statsValueStringFromKey from a one-entry map, and a null value (a zero divisor
                // in updateTableDataSource) is passed through unchanged.
                val statsName = tableDataSource.mainStatsKeyArray[position]
                val statsNum = tableDataSource.mainStatsArray[position][i]
                gameHistoryCell.statsNameLabels[i].text = statsName.displayText(context)
                gameHistoryCell.statsLabels[i].text = statsValueStringFromKey(statsName, mutableMapOf(
                    statsName to statsNum
                ))
            }
        }
    }

    /**
     * Updates only the footer state and redraws the footer row at index legInfoArray.size. With no
     * legs there is no footer, so nothing is redrawn.
     */
    fun updateLoadMoreCell(allLegsAreDownloaded: Boolean, allLegsAmount: Int) {
        this.allLegsAreDownloaded = allLegsAreDownloaded
        this.allLegsAmount = allLegsAmount
        if (legInfoArray.isNotEmpty()) {
            notifyItemChanged(legInfoArray.size)
        }
    }

    /**
     * Replaces the leg list with a copy sorted by legEndDate, newest first, and rebuilds every
     * derived list in that order, so index i in each list matches legInfoArray[i]. This method
     * makes no notify call itself; only the data changes here.
     */
    fun updateTableDataSource(legs: MutableList<LCObject>, allLegsAreDownloaded: Boolean, allLegsAmount: Int) {
        legInfoArray = legs.sortedByDescending {
            it.getDate("legEndDate")
        }.toMutableList()
        this.allLegsAreDownloaded = allLegsAreDownloaded
        this.allLegsAmount = allLegsAmount

        // Display names and player ids are cast without a fallback, so a leg lacking either field
        // throws here. Both lists are read per player in the same order.
        tableDataSource.playerNamesArray = legInfoArray
            .map {
                it["displayNames"] as MutableList<String>
            }.toMutableList()
        tableDataSource.playerIdsArray = legInfoArray
            .map {
                it["playerIds"] as MutableList<String>
            }.toMutableList()
        // A missing or non-list winnerIds becomes an empty list, so the contains check during
        // binding simply hides every dot.
        tableDataSource.winnerIdsArray = legInfoArray
            .map {
                (it["winnerIds"] as? MutableList<String>) ?: mutableListOf()
            }.toMutableList()
        tableDataSource.legEndDateArray = legInfoArray
            .map {
                it.getDate("legEndDate")
            }.toMutableList()

        // Main stat per player. A match leg (matchWinnerId present) shows set wins if setsWinArray
        // exists, otherwise leg wins; for example setsWinArray [2, 1] becomes [2.0, 1.0]. Other
        // legs take their value from legStats according to gameName.
        tableDataSource.mainStatsArray = legInfoArray.map {
            val matchWinnerId = it["matchWinnerId"] as? String
            val setsWinArray = it["setsWinArray"] as? MutableList<Number>
            val legsWinArray = it["legsWinArray"] as? MutableList<Number>
            //calculate main stats
            return@map if (setsWinArray != null && matchWinnerId != null) {
                // Win counts arrive as Number, so each is narrowed to Int and then widened to
                // Double to fit the Double? list type.
                setsWinArray.map { winAmount ->
                    winAmount.toInt().toDouble()
                }.toMutableList() as MutableList<Double?>
            } else if (legsWinArray != null && matchWinnerId != null) {
                legsWinArray.map { winAmount ->
                    winAmount.toInt().toDouble()
                }.toMutableList() as MutableList<Double?>
            } else {
                // Each inner list in legStats belongs to one player, in the same order as
                // playerIds. The branches below either take one entry as is or divide one entry by
                // another.
                val legStatsArray = it["legStats"] as MutableList<MutableList<Double>>
                when (gameName) {
                    // Ratio branches yield null instead of dividing when the divisor entry is
                    // zero. For instance, entries 3 at index 1 and 12 at index 2 give 0.25, while
                    // a 0 at index 2 gives null.
                    GameName.RandomCheckout -> {
                        legStatsArray.map { legStats ->
                            if (legStats[2].toDouble() == 0.0) {
                                null
                            } else {
                                legStats[1].toDouble() / legStats[2].toDouble()
                            }
                        }.toMutableList()
                    }
                    // Single-entry branches copy one position of each player's legStats unchanged;
                    // the position depends on the game.
                    GameName.Checkout41to60 -> {
                        legStatsArray.map { legStats ->
                            legStats[2].toDouble()
                        } as MutableList<Double?>
                    }
                    GameName.Killer -> {
                        legStatsArray.map { legStats ->
                            if (legStats[5].toDouble() == 0.0) {
                                null
                            } else {
                                legStats[6].toDouble() / legStats[5].toDouble()
                            }
                        } as MutableList<Double?>
                    }
                    GameName.Gotcha -> {
                        legStatsArray.map { legStats ->
                            legStats[9].toDouble()
                        } as MutableList<Double?>
                    }
                    GameName.NineDartsDoubleOut -> {
                        legStatsArray.map { legStats ->
                            if (legStats[5].toDouble() == 0.0) {
                                null
                            } else {
                                legStats[4].toDouble() / legStats[5].toDouble()
                            }
                        }.toMutableList()
                    }
                    GameName.CricketCountUp -> {
                        legStatsArray.map { legStats ->
                            legStats[6].toDouble()
                        } as MutableList<Double?>
                    }
                    GameName.Bobs27 -> {
                        legStatsArray.map { legStats ->
                            if (legStats[1].toDouble() == 0.0) {
                                null
                            } else {
                                legStats[0].toDouble() / legStats[1].toDouble()
                            }
                        }.toMutableList()
                    }
                    GameName.Practice99 -> {
                        legStatsArray.map { legStats ->
                            legStats[1].toDouble()
                        } as MutableList<Double?>
                    }
                    GameName.AroundTheClock -> {
                        legStatsArray.map { legStats ->
                            if (legStats[1].toDouble() == 0.0) {
                                null
                            } else {
                                legStats[0].toDouble() / legStats[1].toDouble()
                            }
                        }.toMutableList()
                    }
                    GameName.Shanghai -> {
                        legStatsArray.map { legStats ->
                            legStats[3].toDouble()
                        } as MutableList<Double?>
                    }
                    else -> {
                        // Games without a branch of their own use the first entry of each player's
                        // legStats.
                        legStatsArray.map { legStats ->
                            legStats[0].toDouble()
                        } as MutableList<Double?>
                    }
                }
            }
        }.toMutableList()

        // Chooses the stats key shown beside every value. It uses the same match test as
        // mainStatsArray so that value and label agree: set wins first, then leg wins, then a
        // per-game key. The when is checked top to bottom, so a game in an earlier group takes
        // that group's key, and unmatched games fall back to PPD.
        tableDataSource.mainStatsKeyArray = legInfoArray.map {
            val matchWinnerId = it["matchWinnerId"] as? String
            val setsWinArray = it["setsWinArray"] as? MutableList<Number>
            val legsWinArray = it["legsWinArray"] as? MutableList<Number>
            return@map if (setsWinArray != null && matchWinnerId != null) {
                StatsKey.SetsWinInThisMatch
            } else if (legsWinArray != null && matchWinnerId != null) {
                StatsKey.LegsWinInThisMatch
            } else {
                when (gameName) {
                    in GameType.x01Types -> { StatsKey.PPD }
                    in GameType.cricketTypes -> { StatsKey.MPR }
                    in listOf(GameName.AroundTheClock, GameName.Bobs27, GameName.Practice99) -> { StatsKey.HitRate }
                    GameName.Checkout41to60 -> { StatsKey.DartsThrown }
                    in listOf(GameName.Catch40) -> { StatsKey.MainScore }
                    in listOf(
                        GameName.NineDartsDoubleOut,
                        GameName.RandomCheckout,
                    ) -> { StatsKey.CheckoutPct }
                    in listOf(
                        GameName.JDC,
                        GameName.RoundTheWorld,
                        GameName.CricketCountUp,
                        GameName.CountUp,
                        GameName.HammerCricket,
                        GameName.HalfIt,
                        GameName.Bermuda
                    )-> { StatsKey.Score }
                    GameName.Killer -> { StatsKey.KillingPct }
                    GameName.Shanghai -> { StatsKey.MPR }
                    GameName.Gotcha -> { StatsKey.KillingAmount }
                    else -> { StatsKey.PPD }
                }
            }
        }.toMutableList()

        // Match legs get badge text built from MatchMode with firstToX and firstToXSets, using 0
        // when a field is missing or not an Int, and only the part before the first newline is
        // kept. Plain legs get null, which onBindViewHolder uses to hide the badge and pick the
        // dot colour.
        tableDataSource.matchStringArray = legInfoArray.map {
            val matchWinnerId = it["matchWinnerId"] as? String
            return@map if (matchWinnerId != null) {
                val firstToX = it["firstToX"] as? Int ?: 0
                val firstToXSets = it["firstToXSets"] as? Int ?: 0
                val matchMode = MatchMode(firstToXLegs = firstToX, firstToXSets = firstToXSets)
                matchMode.text.split("\n")[0]
            } else {
                null
            }

        }.toMutableList()

        if (gameName == GameName.Practice99) {
            //只专门针对99实现一个错误处理，
            var pairWinnerIdChanged = false
            // Walks every Practice99 row. Only rows with at least two values and the HitRate key
            // are checked, which leaves out match legs because their key is a win count.
            for (i in 0 until tableDataSource.mainStatsArray.size) {
                val legStats = tableDataSource.mainStatsArray[i] as? List<Double>
                if (legStats == null || legStats.size < 2) continue
                if (tableDataSource.mainStatsKeyArray[i] != StatsKey.HitRate) continue
                val maxValue = legStats.maxOrNull()
                maxValue ?: continue
                // Collects the indices holding the top value. A tie for the top leaves the winner
                // unchanged, because the block below runs only when there is a single top index.
                val maxValueLocations = legStats.withIndex().filter {
                    it.value == maxValue
                }.map {
                    it.index
                }
                // Example: values [0.4, 0.6] with playerIds [a, b] and winnerIds [a] give winner
                // b, so both the local winner list and the LCObject are set to [b].
                if (maxValueLocations.size == 1) {
                    val winnerId = maxValueLocations[0]
                    val winnerIdString = tableDataSource.playerIdsArray[i][winnerId]
                    if (winnerIdString != tableDataSource.winnerIdsArray[i].getOrNull(0)) {
                        pairWinnerIdChanged = true
                        //原来的winnerIds有误，此处进行上传更改
                        println("这一局胜负判定有误，leg index: $i")
                        tableDataSource.winnerIdsArray[i] = mutableListOf(winnerIdString)
                        legInfoArray[i].put("winnerIds", mutableListOf(winnerIdString))
                        // Saves the corrected LCObject in the background. The observer has empty
                        // handlers, so neither the result nor any error of the save is acted on
                        // here.
                        legInfoArray[i].saveInBackground()?.subscribe(object : Observer<LCObject> {
                            override fun onComplete() {}

                            override fun onError(error: Throwable) {}

                            override fun onNext(legInfoObject: LCObject) {}

                            override fun onSubscribe(disposable: Disposable) {}

                        })
                    }
                }

            }
            // Cached LCQuery results are cleared after any correction, so later cached queries are
            // not served the earlier winnerIds.
            if (pairWinnerIdChanged) {
                LCQuery.clearAllCachedResults()
            }
        }
    }


    /**
     * Holder for either cell type; the adapter casts cell back to Cell or LoadMoreCell according
     * to position.
     */
    class CellHolder(var cell: View) : RecyclerView.ViewHolder(cell)

    /**
     * Footer row, 50 units tall, whose full-size centred TextView both shows the state text and
     * receives the taps.
     */
    class LoadMoreCell(context: Context) : ConstraintLayout(context) {
        val textView = TextView(context)
        init {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                50.dpToPxS(navRatio)
            )
            // Generated ids give each view the unique id that the ConstraintSet connections need.
            id = generateViewId()

            textView.apply {
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
                id = generateViewId()
                gravity = Gravity.CENTER
                setTextColor(ZLColor.grayDeep)
                maxLines = 1

                text = context.getString(R.string.tapToLoadMore)
                setMainFont(18f, navRatio, true)
            }
            this.addView(textView)
        }
    }

    /**
     * Card for one leg. It has a rounded box with the title, match badge and end time along the
     * top, then six prebuilt player rows, a card pile behind its left edge and a triangle at the
     * right. onBindViewHolder fills in the rows and sets the height, so the constructor only lays
     * out placeholders.
     */
    class Cell(context: Context) : ConstraintLayout(context) {
        val box = ConstraintLayout(context)
        val leftCardPile = ConstraintLayout(context)
        val triangleIndicator = ImageView(context)
        val gameNameLabel = TextView(context)
        val matchLabel = TextView(context)
        val timeLabel = TextView(context)
        /**
         * playerBoxArray keeps the row containers so each new row can be chained below the
         * previous one; the four public lists give binding access by player index.
         */
        private val playerBoxArray: MutableList<ConstraintLayout> = arrayListOf()
        val nameLabels: MutableList<TextView> = arrayListOf()
        val winnerDots: MutableList<View> = arrayListOf()
        val statsLabels: MutableList<TextView> = arrayListOf()
        val statsNameLabels: MutableList<TextView> = arrayListOf()

        init {
            // Init containers
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                78.dpToPxS(navRatio)
            )
            id = generateViewId()
            // Children may draw outside their parent; the winner dots sit just left of their
            // player rows.
            clipChildren = false

            box.apply {
                // A size of 0 together with constraints to all four parent sides, set at the end
                // of init, makes the box fill the cell apart from its margins.
                layoutParams = LayoutParams(0, 0)
                id = generateViewId()
                background = createRippleDrawable(
                    ZLColor.grayLight,
                    ZLColor.grayRipple_soft,
                    6.dpToPxS(navRatio),
                    1.dpToPx(),
                    ZLColor.graySoft.withAlpha(0.5f)
                )
                clipChildren = false
            }
            addView(box)

            // Set up gameNameLabel
            gameNameLabel.apply {
                layoutParams = LayoutParams(
                    160.dpToPxS(navRatio),
                    32.dpToPxS(navRatio)
                )
                id = generateViewId()
                setMainFont(18f, navRatio, true)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setTextColor(ZLColor.blackSoft)
                maxLines = 1
                text = ("X01")
            }
            box.addView(gameNameLabel)

            matchLabel.apply {
                layoutParams = LayoutParams(
                    68.dpToPxS(navRatio),
                    15.dpToPxS(navRatio)
                )
                id = generateViewId()
                background = GradientDrawable().apply {
                    setColor(ZLColor.blackSoft)
                    cornerRadius = 3.dpToPxS(navRatio).toFloat()
                }
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                maxLines = 1
                text = "First to X legs".uppercase()
                setPadding(3.dpToPxS(navRatio), 0, 3.dpToPxS(navRatio), 0)
                // Shifted 3 units upward from its laid-out position by translation.
                y = -3.dpToPxS(navRatio).toFloat()
                setMainFont(12f, navRatio, true)
            }
            box.addView(matchLabel)

            timeLabel.apply {
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    32.dpToPxS(navRatio)
                )
                id = generateViewId()
                text = dateStringFromDate(Date())
                setMainFont(12f, navRatio, true)
                gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                setTextColor(ZLColor.grayDeep)
                maxLines = 1
            }
            box.addView(timeLabel)

            // The title sits at top left and the time at top right within the first 32-unit band.
            // The badge is pinned only to the right edge, which is why binding gives the time
            // label 5 units of top padding when the badge shows.
            ConstraintSet().apply {
                clone(box)
                connect(gameNameLabel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(gameNameLabel.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 14.dpToPxS(navRatio))
                connect(matchLabel.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 14.dpToPxS(navRatio))
                connect(timeLabel.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 14.dpToPxS(navRatio))
                connect(timeLabel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                applyTo(box)
            }

            // Six rows are built up front; binding fills as many as the leg has display names.
            val maxAmount = 6
            for (i in 0 until maxAmount) {
                val playerBox = ConstraintLayout(context).apply {
                    layoutParams = LayoutParams(0, 24.dpToPxS(navRatio))
                    id = generateViewId()
                    addTopLine(ZLColor.graySoft, 1)
                    clipChildren = false
                }
                playerBoxArray.add(playerBox)
                box.addView(playerBox)

                // Cloned from box after addView, so the constraints already set on earlier
                // children are kept when the set is applied. Each row hangs below the previous
                // one, and the first hangs below the title, so rows stack in 24-unit steps.
                ConstraintSet().apply {
                    clone(box)
                    connect(playerBox.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 14.dpToPxS(navRatio))
                    connect(playerBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 14.dpToPxS(navRatio))
                    if (i == 0) {
                        connect(playerBox.id, ConstraintSet.TOP, gameNameLabel.id, ConstraintSet.BOTTOM)
                    } else {
                        connect(playerBox.id, ConstraintSet.TOP, playerBoxArray[i - 1].id, ConstraintSet.BOTTOM)
                    }
                    applyTo(box)
                }

                val nameLabel = TextView(context).apply {
                    layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
                    id = generateViewId()
                    setMainFont(16f, navRatio, true)
                    gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                    setTextColor(ZLColor.grayDeep)
                    maxLines = 1
                    setPadding(0, 1.dpToPxS(navRatio), 0, 0)
                    text = "PLAYER NAME"
                }
                nameLabels.add(nameLabel)
                playerBox.addView(nameLabel)

                val winnerDot = View(context).apply {
                    layoutParams = LayoutParams(6.dpToPxS(navRatio), 6.dpToPxS(navRatio))
                    id = generateViewId()
                    background = GradientDrawable().apply {
                        setColor(ZLColor.yellowSoft)
                        cornerRadius = 6.dpToPxS(navRatio) * 0.5f
                    }
                }
                winnerDots.add(winnerDot)
                playerBox.addView(winnerDot)

                val statsLabel = TextView(context).apply {
                    layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
                    id = generateViewId()
                    setMainFont(16f, navRatio, true)
                    gravity = Gravity.CENTER
                    setPadding(8.dpToPxS(navRatio), 0, 0, 0)
                    setTextColor(ZLColor.blackSoft)
                    maxLines = 1
                    text = "stats"
                }
                statsLabels.add(statsLabel)
                playerBox.addView(statsLabel)

                val statsNameLabel = TextView(context).apply {
                    layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
                    id = generateViewId()
                    setMainFont(10f, navRatio, true)
                    gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                    setTextColor(ZLColor.grayDeep)
                    maxLines = 1
                    text = "statsName"
                    setPadding(0, 1.dpToPxS(navRatio), 0, 0)
                }
                statsNameLabels.add(statsNameLabel)
                playerBox.addView(statsNameLabel)

                // Within a row, the name takes 48 percent from the left, the stats name starts
                // right after it at 22 percent, and the value takes 42 percent at the right edge.
                // The dot's right side is pinned 4 units out from the row's left side, so the dot
                // sits just outside the row, centred vertically.
                ConstraintSet().apply {
                    clone(playerBox)
                    connect(nameLabel.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                    constrainPercentWidth(nameLabel.id, 0.48f)
                    connect(winnerDot.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 4.dpToPxS(navRatio))
                    connect(winnerDot.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(winnerDot.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    connect(statsLabel.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                    constrainPercentWidth(statsLabel.id, 0.42f)
                    connect(statsNameLabel.id, ConstraintSet.LEFT, nameLabel.id, ConstraintSet.RIGHT)
                    constrainPercentWidth(statsNameLabel.id, 0.22f)
                    applyTo(playerBox)
                }
            }

            // A 1-unit vertical rule running from the bottom of the title band to the bottom of
            // the box, centred horizontally because both of its sides are pinned to the parent.
            val line = View(context).apply {
                layoutParams = LayoutParams(1, 0)
                id = generateViewId()
                setBackgroundColor(ZLColor.graySoft)
            }
            box.addView(line)

            ConstraintSet().apply {
                clone(box)
                connect(line.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(line.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(line.id, ConstraintSet.TOP, gameNameLabel.id, ConstraintSet.BOTTOM)
                connect(line.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                applyTo(box)
            }

            // Card pile of two rounded shapes, added at index 0 so the box draws over it. It spans
            // the box height and starts 6 scaled units left of the box, so only the left edges of
            // the shapes show. Binding toggles it for match legs.
            leftCardPile.apply {
                layoutParams = LayoutParams(50.dpToPxS(navRatio), 0)
                id = generateViewId()
            }
            addView(leftCardPile, 0)

            val leftLine1 = View(context).apply {
                layoutParams = LayoutParams(50.dpToPxS(navRatio), 0)
                id = generateViewId()
                background = GradientDrawable().apply {
                    setColor(ZLColor.grayLight.lighter(0.06f))
                    cornerRadius = 5.dpToPxS(navRatio).toFloat()
                    setStroke(1.dpToPx(), ZLColor.graySoft.withAlpha(0.8f))
                }
            }
            leftCardPile.addView(leftLine1)

            val leftLine2 = View(context).apply {
                layoutParams = LayoutParams(50.dpToPxS(navRatio), 0)
                id = generateViewId()
                background = GradientDrawable().apply {
                    setColor(ZLColor.grayLight.lighter(0.05f))
                    cornerRadius = 5.dpToPxS(navRatio).toFloat()
                    setStroke(1.dpToPx(), ZLColor.graySoft.withAlpha(0.8f))
                }
            }
            leftCardPile.addView(leftLine2)

            // leftLine1 sits flush left and is inset 9 units vertically. leftLine2 sits 3 units
            // further right and is inset only 4 units, and because it is added later it draws over
            // leftLine1, so the shorter shape peeks out on the left.
            ConstraintSet().apply {
                clone(leftCardPile)
                connect(leftLine1.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(leftLine1.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 9.dpToPxS(navRatio))
                connect(leftLine1.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 9.dpToPxS(navRatio))
                connect(leftLine2.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 3.dpToPxS(navRatio))
                connect(leftLine2.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 4.dpToPxS(navRatio))
                connect(leftLine2.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 4.dpToPxS(navRatio))
                applyTo(leftCardPile)
            }

            // Triangle of 8 by 16 units, pinned to the cell's right edge and centred on the box.
            // It stays hidden until binding marks the selected leg.
            triangleIndicator.apply {
                layoutParams = LayoutParams(8.dpToPxS(navRatio), 8.dpToPxS(navRatio) * 2)
                id = generateViewId()
                setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_triangle_left, context.theme))
                imageTintList = ColorStateList.valueOf(ZLColor.graySoft)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            addView(triangleIndicator)

            // The box gets 12 units at left and right (via dpToPxS without navRatio) and a 6-unit
            // top gap, which matches the 6 added to the bound height.
            ConstraintSet().apply {
                clone(this@Cell)
                connect(leftCardPile.id, ConstraintSet.TOP, box.id, ConstraintSet.TOP)
                connect(leftCardPile.id, ConstraintSet.BOTTOM, box.id, ConstraintSet.BOTTOM)
                connect(leftCardPile.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 12.dpToPxS() - 6.dpToPxS(navRatio))
                connect(box.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,6.dpToPxS(navRatio))
                connect(box.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 12.dpToPxS())
                connect(box.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 12.dpToPxS())
                connect(box.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,)
                connect(triangleIndicator.id, ConstraintSet.TOP, box.id, ConstraintSet.TOP)
                connect(triangleIndicator.id, ConstraintSet.BOTTOM, box.id, ConstraintSet.BOTTOM)
                connect(triangleIndicator.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                applyTo(this@Cell)
            }
        }

    }
}
