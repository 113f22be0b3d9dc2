/*
 * Feeds a RecyclerView that shows one game record's statistics table: a top info bar, a header,
 * one row per stats key, an optional per-round history block, and a footer. getLeftStatsKeys picks
 * the ordered stats keys from the record's class name, statsType and whichever per-number arrays
 * the record carries, and the row layout, view types and binding are all derived from that list.
 * updateTable swaps in a new record and stats type, decides whether the per-round block exists by
 * setting sectionAmount, and refreshes the list; sectionAmount stays 1 until it runs. Each bound
 * cell gets the record, the stats type, a row index local to its section and the key list, while
 * getTableWholeHeight sums fixed per-type heights so a caller can size the table.
 */
package com.obvodor.dartsmind.gameHistory

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsType

/**
 * legInfo is the record whose stats are shown and may be replaced by updateTable; sourceLegInfo,
 * canLocateSourceLeg and isForMatchDetail only feed the top info bar.
 */
class GameHistoryDetailAdapter(
    private val context: Context,
    private var legInfo: LCObject,
    private var sourceLegInfo: LCObject,
    private var statsType: StatsType,
    private val canLocateSourceLeg: Boolean,
    private val isForMatchDetail: Boolean
): RecyclerView.Adapter<GameHistoryDetailAdapter.CellHolder>() {
    /**
     * Read once from the initial record: the size of its playerIds list sets how many player
     * columns every cell is built with. updateTable does not recompute it, so a replacement record
     * is drawn with this player count.
     */
    private val playerAmount = (legInfo.get("playerIds") as List<String>).count()
    /**
     * 1 means stats rows only and 2 adds the per-round history section. Only updateTable raises it
     * to 2, and getItemCount reads it to decide whether winAtRound rows are added.
     */
    private var sectionAmount = 1

    /**
     * Resolves the game from legInfo's class name, so it follows whichever record updateTable last
     * set.
     */
    private fun getGameName(): GameName {
        return GameName.getGameName(legInfo.className)
    }
    /**
     * Builds the ordered list of stats keys shown under the first header; entry i is the key for
     * stats row i. It is rebuilt on every call from the current legInfo and statsType, and item
     * count, view types, row mapping and binding all call it, so they stay consistent only while
     * it returns the same list for the same record. Branches are tested top to bottom, so x01 and
     * cricket types win over the single-game checks below, and only those two branches vary with
     * statsType.
     */
    private fun getLeftStatsKeys(): MutableList<StatsKey> {
        when {
            // x01 leg stats show darts thrown and checkout points; set and match stats replace
            // those with win counts and best checkout points.
            GameType.x01Types.contains(getGameName()) -> {
                return when(statsType) {
                    StatsType.LegStats -> mutableListOf(
                        StatsKey.PPD,
                        StatsKey.F9PPD,
                        StatsKey.DartsThrown,
                        StatsKey.CheckoutPct,
                        StatsKey.CheckoutPoints,
                        StatsKey.Over60,
                        StatsKey.Over100,
                        StatsKey.Over140,
                        StatsKey.Ton80,
                    )
                    StatsType.SetStats -> mutableListOf(
                        StatsKey.LegsWinInThisSet,
                        StatsKey.PPD,
                        StatsKey.F9PPD,
                        StatsKey.CheckoutPct,
                        StatsKey.BestCheckoutPoints,
                        StatsKey.Over60,
                        StatsKey.Over100,
                        StatsKey.Over140,
                        StatsKey.Ton80,
                    )
                    StatsType.MatchStats -> {
                        // The sets-won row appears only when the record carries setsWinArray;
                        // otherwise match stats start with legs won.
                        if (legInfo.get("setsWinArray") != null) {
                            mutableListOf(
                                StatsKey.SetsWinInThisMatch,
                                StatsKey.LegsWinInThisMatch,
                                StatsKey.PPD,
                                StatsKey.F9PPD,
                                StatsKey.CheckoutPct,
                                StatsKey.BestCheckoutPoints,
                                StatsKey.Over60,
                                StatsKey.Over100,
                                StatsKey.Over140,
                                StatsKey.Ton80,
                            )
                        } else {
                             mutableListOf(
                               StatsKey.LegsWinInThisMatch,
                               StatsKey.PPD,
                               StatsKey.F9PPD,
                               StatsKey.CheckoutPct,
                               StatsKey.BestCheckoutPoints,
                               StatsKey.Over60,
                               StatsKey.Over100,
                               StatsKey.Over140,
                               StatsKey.Ton80,
                            )
                        }
                    }
                }
            }

            // Practice170 reaches this branch only when x01Types does not contain it; its five
            // keys ignore statsType.
            getGameName() == GameName.Practice170 -> {
                return mutableListOf(
                    StatsKey.PPD,
                    StatsKey.F9PPD,
                    StatsKey.DartsThrown,
                    StatsKey.CheckoutPct,
                    StatsKey.CheckoutPoints,
                )
            }

            GameType.cricketTypes.contains(getGameName()) -> {
                return when(statsType) {
                    StatsType.LegStats -> {
                        // NoScoreCricket leg stats omit Score; every other cricket leg adds Score
                        // right after DartsThrown.
                        if (getGameName() == GameName.NoScoreCricket) {
                            mutableListOf(
                                StatsKey.MPR,
                                StatsKey.F9MPR,
                                StatsKey.DartsThrown,
                                StatsKey.Marks5,
                                StatsKey.Marks6,
                                StatsKey.Marks7,
                                StatsKey.Marks8,
                                StatsKey.Marks9,
                                StatsKey.WhiteHorse,
                            )
                        } else {
                            mutableListOf(
                                StatsKey.MPR,
                                StatsKey.F9MPR,
                                StatsKey.DartsThrown,
                                StatsKey.Score,
                                StatsKey.Marks5,
                                StatsKey.Marks6,
                                StatsKey.Marks7,
                                StatsKey.Marks8,
                                StatsKey.Marks9,
                                StatsKey.WhiteHorse,
                            )
                        }
                    }
                    // Cricket set stats replace DartsThrown and Score with LegsWinInThisSet first
                    // and BestScore after F9MPR.
                    StatsType.SetStats -> mutableListOf(
                        StatsKey.LegsWinInThisSet,
                        StatsKey.MPR,
                        StatsKey.F9MPR,
                        StatsKey.BestScore,
                        StatsKey.Marks5,
                        StatsKey.Marks6,
                        StatsKey.Marks7,
                        StatsKey.Marks8,
                        StatsKey.Marks9,
                        StatsKey.WhiteHorse,
                    )
                    // Cricket match stats follow the same setsWinArray rule as x01 match stats.
                    StatsType.MatchStats -> {
                        if (legInfo.get("setsWinArray") != null) {
                            mutableListOf(
                                StatsKey.SetsWinInThisMatch,
                                StatsKey.LegsWinInThisMatch,
                                StatsKey.MPR,
                                StatsKey.F9MPR,
                                StatsKey.BestScore,
                                StatsKey.Marks5,
                                StatsKey.Marks6,
                                StatsKey.Marks7,
                                StatsKey.Marks8,
                                StatsKey.Marks9,
                                StatsKey.WhiteHorse,
                            )
                        } else {
                             mutableListOf(
                               StatsKey.LegsWinInThisMatch,
                               StatsKey.MPR,
                               StatsKey.F9MPR,
                               StatsKey.BestScore,
                               StatsKey.Marks5,
                               StatsKey.Marks6,
                               StatsKey.Marks7,
                               StatsKey.Marks8,
                               StatsKey.Marks9,
                               StatsKey.WhiteHorse,
                            )
                        }
                    }
                }
            }

            getGameName() == GameName.AroundTheClock -> {
                // Without a per-number result list only the three summary rows are shown.
                val eachNumberResults = legInfo.get("eachNumberResults")
                if (eachNumberResults !is List<*>) {
                    return mutableListOf(
                        StatsKey.OverallHitRate,
                        StatsKey.Hits,
                        StatsKey.DartsThrown,
                    )
                }
                // This local sectionAmount shadows the field and only sizes the list: sectionMode
                // 3 gives 20 HitRate rows, any other or missing mode gives 21, so 3 summary keys
                // plus 21 make 24 rows.
                val sectionMode = legInfo.get("sectionMode") as? Int
                val sectionAmount = if (sectionMode == 3) {
                    20
                } else {
                    21
                }
                return (mutableListOf(
                    StatsKey.OverallHitRate,
                    StatsKey.Hits,
                    StatsKey.DartsThrown,
                ) + MutableList(sectionAmount) {
                    StatsKey.HitRate
                }).toMutableList()
            }

            getGameName() == GameName.JDC -> {
                return mutableListOf(
                    StatsKey.Score,
                    StatsKey.HitRate,
                    StatsKey.Part1Score,
                    StatsKey.Part1HitRate,
                    StatsKey.Part1ShanghaiAmount,
                    StatsKey.Part2Score,
                    StatsKey.Part2HitRate,
                    StatsKey.Part3Score,
                    StatsKey.Part3HitRate,
                    StatsKey.Part3ShanghaiAmount,
                )
            }

            getGameName() == GameName.Checkout41to60 -> {
                // When eachNumberCheckoutResults is a list, 20 CheckoutPct rows follow the two
                // summary rows, making 22, whatever the list's length.
                val eachNumberCheckoutResults = legInfo.get("eachNumberCheckoutResults")
                if (eachNumberCheckoutResults is List<*>) {
                    val sectionAmount = 20
                    return (mutableListOf(
                        StatsKey.DartsThrown,
                        StatsKey.CheckoutPct,
                    ) + MutableList(sectionAmount) {
                        StatsKey.CheckoutPct
                    }).toMutableList()
                } else {
                    return mutableListOf(
                        StatsKey.DartsThrown,
                        StatsKey.CheckoutPct,
                    )
                }
            }

            getGameName() == GameName.Catch40 -> {
                // Catch40 likewise appends 40 CheckoutPct rows when eachNumberStats is a list, so
                // 4 + 40 = 44 stats rows; without it only the four summary rows show.
                val eachNumberStats = legInfo.get("eachNumberStats")
                if (eachNumberStats is List<*>) {
                    val sectionAmount = 40
                    return (mutableListOf(
                        StatsKey.MainScore,
                        StatsKey.CheckoutPct,
                        StatsKey.PPD,
                        StatsKey.DartsThrown,
                    ) + MutableList(sectionAmount) {
                        StatsKey.CheckoutPct
                    }).toMutableList()
                } else {
                    return mutableListOf(
                        StatsKey.MainScore,
                        StatsKey.CheckoutPct,
                        StatsKey.PPD,
                        StatsKey.DartsThrown,
                    )
                }
            }

            getGameName() == GameName.Practice99 -> {
                return mutableListOf(
                    StatsKey.HitRate,
                    StatsKey.Score,
                    StatsKey.Hits,
                    StatsKey.SingleHits,
                    StatsKey.DoubleHits,
                    StatsKey.TripleHits,
                )
            }

            getGameName() == GameName.NineDartsDoubleOut -> {
                // HighNumberReached is added only when the record stores numberProgress; otherwise
                // the same six keys end at FinalNumber.
                val r = legInfo.get("numberProgress") == null
                if (r) {
                    return mutableListOf(
                        StatsKey.CheckoutPct,
                        StatsKey.PPD,
                        StatsKey.DartsThrown,
                        StatsKey.BestCheckoutPoints,
                        StatsKey.StartNumber,
                        StatsKey.FinalNumber,
                    )
                } else {
                    return mutableListOf(
                        StatsKey.CheckoutPct,
                        StatsKey.PPD,
                        StatsKey.DartsThrown,
                        StatsKey.BestCheckoutPoints,
                        StatsKey.StartNumber,
                        StatsKey.FinalNumber,
                        StatsKey.HighNumberReached,
                    )
                }
            }

            getGameName() == GameName.RoundTheWorld -> {
                // Adds 21 HitRate rows after the four summary rows when eachNumberResults is a
                // list, giving 25.
                val eachNumberResults = legInfo.get("eachNumberResults")
                if (eachNumberResults is List<*>) {
                    val sectionAmount = 21
                    return (mutableListOf(
                        StatsKey.Score,
                        StatsKey.MPR,
                        StatsKey.F9MPR,
                        StatsKey.OverallHitRate,
                    ) + MutableList(sectionAmount) {
                        StatsKey.HitRate
                    }).toMutableList()
                } else {
                    return mutableListOf(
                        StatsKey.Score,
                        StatsKey.MPR,
                        StatsKey.F9MPR,
                        StatsKey.OverallHitRate,
                    )
                }
            }

            getGameName() == GameName.Bobs27 -> {
                val normalStatsKeys = mutableListOf(
                    StatsKey.DoubleHitRate,
                    StatsKey.DoubleHits,
                    StatsKey.DartsThrown,
                    StatsKey.Score,
                    StatsKey.HighScoreReached,
                )
                // The HitRate row count comes from the data: take the first element of
                // eachNumberResults and count its entries whose value at index 2 is nonzero. For
                // example a first element of [[x,y,3],[x,y,0],[x,y,1]] yields 2, so 5 + 2 = 7
                // rows. A null, non-list or empty eachNumberResults keeps just the five base keys.
                val eachNumberResults = legInfo.get("eachNumberResults") as? List<*>
                if (eachNumberResults.isNullOrEmpty()) {
                    return normalStatsKeys
                } else {
                    val firstList = eachNumberResults!!.first() as Iterable<*>
                    val hitRateArray = firstList.filter { ((it as List<*>)[2] as Number).toInt() != 0 }
                    val sectionAmount = hitRateArray.count()
                    return (normalStatsKeys + MutableList(sectionAmount) {
                        StatsKey.HitRate
                    }).toMutableList()
                }
            }

            getGameName() == GameName.RandomCheckout -> {
                return mutableListOf(
                    StatsKey.CheckoutPct,
                    StatsKey.StartNumber,
                    StatsKey.DartsThrown,
                )
            }

            getGameName() == GameName.CricketCountUp -> {
                val normalStatsKeys = mutableListOf(
                    StatsKey.Score,
                    StatsKey.MPR,
                    StatsKey.F9MPR,
                )
                // Same counting as Bobs27: one HitRate row per entry of the first element with a
                // nonzero value at index 2; null or empty results leave the three base keys.
                val eachNumberResults = legInfo.get("eachNumberResults") as? List<*>
                if (eachNumberResults.isNullOrEmpty()) {
                    return normalStatsKeys
                } else {
                    val firstList = eachNumberResults!!.first() as Iterable<*>
                    val hitRateArray = firstList.filter { ((it as List<*>)[2] as Number).toInt() != 0 }
                    val sectionAmount = hitRateArray.count()
                    return (normalStatsKeys + MutableList(sectionAmount) {
                        StatsKey.HitRate
                    }).toMutableList()
                }
            }

            getGameName() == GameName.CountUp -> {
                return mutableListOf(
                    StatsKey.Score,
                    StatsKey.PPD,
                    StatsKey.F9PPD,
                    StatsKey.Over40,
                    StatsKey.Over60,
                    StatsKey.Over100,
                    StatsKey.Over140,
                    StatsKey.Ton80,
                )
            }

            getGameName() == GameName.Killer -> {
                return mutableListOf(
                    StatsKey.SelectedNumber,
                    StatsKey.LifeAmount,
                    StatsKey.LivesLeft,
                    StatsKey.KillingPct,
                    StatsKey.KillingAmount,
                    StatsKey.DartsThrown,
                )
            }

            getGameName() == GameName.Shanghai -> {
                val normalStatsKeys = mutableListOf(
                    StatsKey.Score,
                    StatsKey.MPR,
                    StatsKey.DartsThrown,
                    StatsKey.OverallHitRate,
                )

                // allStatsKeys starts as the base list and is replaced rather than mutated, so the
                // optional parts stack in order: per-number HitRate rows first, then a single
                // ShanghaiDetail row last.
                var allStatsKeys = normalStatsKeys
                val eachNumberResults = legInfo.get("eachNumberResults") as? List<*>
                // Only a null check guards this; the HitRate count uses the same index-2 rule as
                // Bobs27.
                if (eachNumberResults != null) {
                    val firstList = eachNumberResults.first() as Iterable<*>
                    val hitRateArray = firstList.filter { ((it as List<*>)[2] as Number).toInt() != 0 }
                    val sectionAmount = hitRateArray.count()
                    allStatsKeys = (normalStatsKeys + MutableList(sectionAmount) {
                        StatsKey.HitRate
                    }).toMutableList()
                }
                // ShanghaiDetail is appended whenever shanghaiDetails is a list, independent of
                // whether HitRate rows were added.
                val shanghaiDetails = legInfo.get("shanghaiDetails") as? List<*>
                if (shanghaiDetails != null) {
                    allStatsKeys = (allStatsKeys + StatsKey.ShanghaiDetail).toMutableList()
                }
                return allStatsKeys
            }

            getGameName() == GameName.HammerCricket -> {
                val normalStatsKeys = mutableListOf(
                    StatsKey.Score,
                    StatsKey.HighScoreReached,
                    StatsKey.MPR,
                    StatsKey.OverallHitRate,
                )
                // A missing eachNumberResults returns the four base keys; otherwise HitRate rows
                // are counted with the index-2 rule.
                val eachNumberResults = legInfo.get("eachNumberResults") as? List<*>
                if (eachNumberResults == null) {
                    return normalStatsKeys
                } else {
                    val firstList = eachNumberResults.first() as Iterable<*>
                    val hitRateArray = firstList.filter { ((it as List<*>)[2] as Number).toInt() != 0 }
                    val sectionAmount = hitRateArray.count()
                    return (normalStatsKeys + MutableList(sectionAmount) {
                        StatsKey.HitRate
                    }).toMutableList()
                }
            }

            // HalfIt uses the same base keys and the same per-number counting as HammerCricket.
            getGameName() == GameName.HalfIt -> {
                val normalStatsKeys = mutableListOf(
                    StatsKey.Score,
                    StatsKey.HighScoreReached,
                    StatsKey.MPR,
                    StatsKey.OverallHitRate,
                )
                val eachNumberResults = legInfo.get("eachNumberResults") as? List<*>
                if (eachNumberResults == null) {
                    return normalStatsKeys
                } else {
                    val firstList = eachNumberResults.first() as Iterable<*>
                    val hitRateArray = firstList.filter { ((it as List<*>)[2] as Number).toInt() != 0 }
                    val sectionAmount = hitRateArray.count()
                    return (normalStatsKeys + MutableList(sectionAmount) {
                        StatsKey.HitRate
                    }).toMutableList()
                }
            }

            getGameName() == GameName.Bermuda -> {
                var normalStatsKeys = mutableListOf(
                    StatsKey.Score,
                    StatsKey.HighScoreReached,
                    StatsKey.MPR,
                    StatsKey.OverallHitRate,
                )

                var allStatsKeys = normalStatsKeys
                val eachNumberResults = legInfo.get("eachNumberResults") as? List<*>
                if (eachNumberResults != null) {
                    // Bermuda adds per-number HitRate rows only when the record also stores an
                    // appVersion of at least 3110; a missing or lower appVersion keeps the four
                    // base keys even if eachNumberResults exists.
                    val appVersion = legInfo.get("appVersion") as? Int
                    if (appVersion != null) {
                        if (appVersion >= 3110) {
                            val firstList = eachNumberResults.first() as Iterable<*>
                            val hitRateArray = firstList.filter { ((it as List<*>)[2] as Number).toInt() != 0 }
                            val sectionAmount = hitRateArray.count()
                            allStatsKeys = (normalStatsKeys + MutableList(sectionAmount) {
                                StatsKey.HitRate
                            }).toMutableList()
                        }
                    }
                }
                return allStatsKeys
            }

            getGameName() == GameName.Gotcha -> {
                return mutableListOf(
                    StatsKey.Score,
                    StatsKey.DartsThrown,
                    StatsKey.KillingAmount,
                    StatsKey.Over60,
                    StatsKey.Over100,
                    StatsKey.Over140,
                    StatsKey.Ton80,
                )
            }

            else -> {
                // Fallback for any game not matched above: the same five keys as Practice170.
                return mutableListOf(
                    StatsKey.PPD,
                    StatsKey.F9PPD,
                    StatsKey.DartsThrown,
                    StatsKey.CheckoutPct,
                    StatsKey.CheckoutPoints,
                )
            }
        }
    }
    
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * getTableWholeHeight; each must stay distinct for the switches to pick the right cell.
     */
    private val normalCell = 1

    private val topBarCell = 2
    private val sectionHeaderCell = 3
    private val historySectionHeaderCell = 4
    private val x01EachDartCell = 5
    private val x01WholeRoundCell = 6
    private val cricketMarksCell = 7
    private val footerCell = 8

    /**
     * Holds the custom row view so onBindViewHolder can reach it directly through cell.
     */
    class CellHolder(var cell: View) : RecyclerView.ViewHolder(cell) {
    }

    // Row layout: top bar, section header, stats rows, second section header, per-round rows, footer
    private fun positionToRowIndex(position: Int): Int? {
        // Maps an adapter position to a row index within its own section, or null for non-data
        // rows. With 9 stats keys and winAtRound 5: positions 0 and 1 give null, 2 to 10 give 0 to
        // 8, 11 (history header) gives null, 12 to 16 give 0 to 4, and 17 (footer) gives null.
        return if (position < 2 && position >= 0) {
            null
        } else if (position < getLeftStatsKeys().count() + 2) {
            position - 2
        } else if (position == getLeftStatsKeys().count() + 2) {
            // Without the history section this position is the footer; in both layouts it maps to
            // null.
            null
        } else if (position == itemCount - 1) {
            null
        } else if (position > getLeftStatsKeys().count() + 2) {
            position - (getLeftStatsKeys().count() + 3)
        } else {
            null
        }
    }

    /**
     * Counts the top bar, the first header, one row per stats key and the footer, i.e. keys + 3.
     * With the history section it adds that header and winAtRound round rows: 9 keys and
     * winAtRound 5 give 9 + 3 + 5 + 1 = 18. winAtRound is read only when sectionAmount is 2 and is
     * cast directly to Int.
     */
    override fun getItemCount(): Int {
        if (sectionAmount == 1) {
            return getLeftStatsKeys().count() + 3
        } else {
            return getLeftStatsKeys().count() + 3 + (legInfo.get("winAtRound") as Int) + 1
        }
    }
    
    /**
     * The footer test comes before the stats and history-header tests, so without the history
     * section position keys + 2 is typed as the footer, not a history header.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            topBarCell
        } else if (position == 1) {
            sectionHeaderCell
        } else if (position == itemCount - 1) {
            footerCell
        } else if (position < getLeftStatsKeys().count() + 2) {
            normalCell
        } else if (position == getLeftStatsKeys().count() + 2) {
            historySectionHeaderCell
        } else if (position > getLeftStatsKeys().count() + 2) {
            when {
                // Round rows for x01 and Practice170 use the whole-round layout when settings
                // contains inputEachRound or scoreInputMode equals WholeRound's value, otherwise
                // the per-dart layout. updateTable applies the same test to choose which per-round
                // field must exist, so the two tests must stay in step.
                GameType.x01Types.contains(getGameName()) or (getGameName() == GameName.Practice170) -> {
                    val settings = legInfo.get("settings") as? List<String>
                    val scoreInputMode = legInfo.get("scoreInputMode") as? String
                    if (settings?.contains("inputEachRound") ?: false || scoreInputMode == ScoreInputMode.WholeRound.value) {
                        x01WholeRoundCell
                    } else {
                        x01EachDartCell
                    }
                }

                GameType.cricketTypes.contains(getGameName()) -> cricketMarksCell
                else -> normalCell
            }
        } else {
            normalCell
        }
    }
    
    /**
     * Builds the view for the view type; normalCell and any unlisted type become a
     * DetailStatsCell, and every cell is sized for playerAmount players.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        val cell: View
        if (viewType == topBarCell) {
            // The top bar is built from sourceLegInfo, not legInfo, so it keeps showing the source
            // record after updateTable.
            cell = DetailTopInfoBar(context, sourceLegInfo, canLocateSourceLeg, isForMatchDetail)
            // The top bar's menu button hands the click to the companion's onPopupMenuClick
            // together with this bar.
            cell.popupMenuButton.setOnClickListener { onPopupMenuClick(cell, it) }
        } else if (viewType == sectionHeaderCell) {
            cell = DetailSectionHeader(context, playerAmount)
        } else if (viewType == historySectionHeaderCell) {
            cell = DetailHistorySectionHeader(context, playerAmount)
        } else if (viewType == x01EachDartCell) {
            cell = DetailX01EachDartCell(context, playerAmount)
        } else if (viewType == x01WholeRoundCell) {
            cell = DetailX01WholeRoundCell(context, playerAmount)
        } else if (viewType == cricketMarksCell) {
            cell = DetailCricketMarksCell(context, getGameName(), playerAmount)
        } else if (viewType == footerCell) {
            cell = DetailFooterView(context)
        } else {
            cell = DetailStatsCell(context, playerAmount)
        }
        return CellHolder(cell)
    }

    /**
     * Walks every position through getItemViewType and sums a fixed height per type, so the total
     * tracks the current itemCount; heights are in dp and converted with dpToPxS and navRatio.
     * With 9 stats keys and no history section: 44 + 34 + 9 × 34 + 24 = 408 dp. The views are
     * never measured, so these numbers must match the cells' real heights for the total to fit.
     */
    fun getTableWholeHeight(): Int {
        var height = 0
        for (index in 0 until itemCount) {
            val viewType = getItemViewType(index)
            height += if (viewType == topBarCell) {
                dpToPxS(44, navRatio)
            } else if (viewType == footerCell) {
                dpToPxS(24, navRatio)
            } else if (viewType == sectionHeaderCell || viewType == historySectionHeaderCell) {
                dpToPxS(34, navRatio)
            } else if (viewType == normalCell) {
                dpToPxS(34, navRatio)
            } else if (viewType == x01EachDartCell) {
                dpToPxS(97, navRatio)
            } else if (viewType == x01WholeRoundCell) {
                dpToPxS(78, navRatio)
            } else if (viewType == cricketMarksCell) {
                // Cricket round rows vary by game: 60 dp for NoScoreCricket, 80 dp for CutThroat
                // and 104 dp for every other cricket game.
                when (getGameName()) {
                    GameName.NoScoreCricket -> dpToPxS(60, navRatio)
                    GameName.CutThroat -> dpToPxS(80, navRatio)
                    else -> dpToPxS(104, navRatio)
                }
            } else {
                // Any view type not listed adds nothing to the total.
                0
            }
        }
        return height
    }
    /**
     * Swaps in a new record and stats type and rebuilds the whole list. sectionAmount is reset to
     * 1, then raised to 2 only for leg stats whose record carries the per-round field its layout
     * needs: totalScoreForEachRound for whole-round x01 input, shootResultsForEachRound for
     * per-dart x01 input, scoreIndicatorsForEachRound for cricket. Set and match stats, and all
     * other games, get no history section.
     */
    fun updateTable(legInfo: LCObject, statsType: StatsType) {
        // The field must be set before the checks below, because getGameName reads this.legInfo
        // rather than the parameter.
        this.legInfo = legInfo
        this.statsType = statsType
        sectionAmount = 1
        if(statsType == StatsType.LegStats) {
            when {
                GameType.x01Types.contains(getGameName()) or (getGameName() == GameName.Practice170) -> {
                    val settings = legInfo.get("settings") as? List<String>
                    val scoreInputMode = legInfo.get("scoreInputMode") as? String
                    if (settings?.contains("inputEachRound") ?: false || scoreInputMode == ScoreInputMode.WholeRound.value) {
                        if (legInfo.get("totalScoreForEachRound") != null) {
                            sectionAmount = 2
                        }
                    } else {
                        if (legInfo.get("shootResultsForEachRound") != null) {
                            sectionAmount = 2
                        }
                    }
                }

                GameType.cricketTypes.contains(getGameName()) -> {
                    if (legInfo.get("scoreIndicatorsForEachRound") != null) {
                        sectionAmount = 2
                    }
                }
                else -> {}
            }
        }

        // A full refresh is used because the key list, item count and view types can all change at
        // once.
        notifyDataSetChanged()
    }

    /**
     * Only views implementing DetailHistoryCellProtocol receive data; each gets the record, the
     * stats type, its section-local row index (null for the top bar, headers and footer) and the
     * full key list.
     */
    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        val cell = holder.cell
        if (cell is DetailHistoryCellProtocol) {
            cell.setCell(
                legInfo,
                statsType,
                positionToRowIndex(position),
                getLeftStatsKeys(),
            )
        }
    }

    companion object {
        /**
         * Packs the bar's sheet dialog title and its isForMatchDetail flag into a Bundle under the
         * keys sheetDialogTitle and isForMatchDetail, then passes it to sendBroadcast with the
         * NeedShowHistoryDetailSheetDialogBroadcast action. The adapter keeps no reference to the
         * sheet it requests.
         */
        private fun onPopupMenuClick(cell: DetailTopInfoBar, it: View?) {
            val sheetDialogInfo = Bundle()
            sheetDialogInfo.putString("sheetDialogTitle", cell.getSheetDialogTitle())
            sheetDialogInfo.putBoolean("isForMatchDetail", cell.isForMatchDetail)
            sendBroadcast(IntentActionName.NeedShowHistoryDetailSheetDialogBroadcast, sheetDialogInfo)
        }
    }
}
