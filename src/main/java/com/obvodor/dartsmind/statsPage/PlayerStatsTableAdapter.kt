/*
 * Builds the rows of a RecyclerView table of player statistics: each section opens with a title
 * row and then has one row per StatsKey in leftStatsKeys. Each stat row shows the key's label, a
 * column A value and a column B value, each with an optional previous-period value and a trend
 * arrow. The caller fills the public value arrays, counts and bestLegInfoArray, and
 * onBindViewHolder reads them only when a row is bound, so changes appear after the affected rows
 * are rebound. Tapping the best-leg button on a row reports that row's key and leg object through
 * OnItemClickListener.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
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
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.lighter
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.statsValueStringFromKey
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

/**
 * leftStatsKeys holds one inner list per section. Its shape fixes the adapter positions and the
 * size of every per-row array below.
 */
class PlayerStatsTableAdapter(private val context: Context,
                              private val gameName: GameName,
                              private val leftStatsKeys: List<List<StatsKey>>):
    RecyclerView.Adapter<PlayerStatsTableAdapter.CellHolder>() {

    /**
     * Both heights are computed once, when the class is first loaded, using navRatio as it is at
     * that moment. They are then shared by every Cell and TitleCell.
     */
    companion object {
        val rowH = dpToPxS(40, navRatio)
        val sectionH = dpToPxS(24, navRatio) // row height for section titles
    }

    /**
     * View-type codes returned by getItemViewType and used by onCreateViewHolder to choose which
     * row view to build.
     */
    private val titleCell = 0
    private val normalCell = 1
    /**
     * noSoloGameAmount and winAmount only appear in the WinPct row, as the "(wins/games)" suffix
     * after column A.
     */
    var noSoloGameAmount = 0
    var winAmount = 0
    var listener: OnItemClickListener? = null

    /**
     * Title rows sit at position 0 and, when there are two sections, right after the first
     * section's rows. For example, section sizes 5 and 3 give title positions 0 and 6. Only the
     * first two sections get a title position.
     */
    private val titlePositions = if (leftStatsKeys.size == 1) listOf(0) else listOf(0, leftStatsKeys[0].size + 1)
    /**
     * Each array is indexed [section][row within section] and starts filled with nulls in the
     * shape of leftStatsKeys. A replacement list must keep that shape, or binding throws
     * IndexOutOfBoundsException. A null entry means no value for that cell.
     */
    var valueArrayA: List<List<Double?>> = leftStatsKeys.map { MutableList<Double?>(it.size) { null } }.toMutableList()
    var valueArrayB: List<List<Double?>> = leftStatsKeys.map { MutableList<Double?>(it.size) { null } }.toMutableList()
    /**
     * Previous-period values drive the small sub-labels and, together with the current values, the
     * trend arrows.
     */
    var previousValueArrayA: List<List<Double?>> = leftStatsKeys.map { MutableList<Double?>(it.size) { null } }.toMutableList()
    var previousValueArrayB: List<List<Double?>> = leftStatsKeys.map { MutableList<Double?>(it.size) { null } }.toMutableList()
    /**
     * A non-null entry makes the row's best-leg button visible and is passed to the listener when
     * the button is tapped.
     */
    var bestLegInfoArray = leftStatsKeys.map { MutableList<LCObject?>(it.size) { null } }.toMutableList()
    /**
     * Number of legs named in the title row's leg-count label. 0 hides the label, 1 uses the
     * singular string, and any other value is formatted into R.string.fromXLegs.
     */
    var fromXLegsAmount = 0

    /**
     * A position is a title only if it is listed in titlePositions. Every other position is a stat
     * row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (titlePositions.contains(position)) {
            titleCell
        } else {
            normalCell
        }
    }

    /**
     * The view type decides the concrete view class, so onBindViewHolder can safely cast
     * holder.cell to match.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        return if (viewType == normalCell) {
            CellHolder(Cell(context))
        } else {
            CellHolder(TitleCell(context))
        }
    }

    /**
     * Title rows get their text from getSectionTitleKeys. Stat rows map the adapter position to a
     * section and a row index and then fill both value columns.
     */
    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        if (titlePositions.contains(position)) {
            (holder.cell as TitleCell).apply {
                // Position 0 uses the first section's titles. Any other title position uses the
                // second section's titles.
                if (position == 0) {
                    titleA.text = getSectionTitleKeys()[0][0].uppercase(Locale.ROOT)
                    titleB.text = getSectionTitleKeys()[0][1].uppercase(Locale.ROOT)
                } else {
                    titleA.text = getSectionTitleKeys()[1][0].uppercase(Locale.ROOT)
                    titleB.text = getSectionTitleKeys()[1][1].uppercase(Locale.ROOT)
                }
                if (fromXLegsAmount == 1) {
                    val s = context.getString(R.string.fromOneLeg)
                    legAmountLabel.text = s.uppercase(Locale.ROOT)
                } else {
                    val s = context.getString(R.string.fromXLegs, fromXLegsAmount.toString())
                    legAmountLabel.text = s.uppercase(Locale.ROOT)
                }
                // Visibility is set separately from the text, so a 0 count keeps the formatted
                // text but hides the label with INVISIBLE, which keeps its space.
                if (fromXLegsAmount == 0) {
                    legAmountLabel.visibility = View.INVISIBLE
                } else {
                    legAmountLabel.visibility = View.VISIBLE
                }
            }
        } else {
            // With sections of sizes 5 and 3, position 3 maps to section 0, row 2. Position 7 is
            // at or past title position 6, so it maps to section 1, row 7 - 7 = 0.
            val hasTwoSections = titlePositions.size != 1
            val section = if (!hasTwoSections || position < titlePositions[1]) 0 else 1
            val localIndex = if (!hasTwoSections || position < titlePositions[1]) {
                position - 1
            } else {
                position - (titlePositions[1] + 1)
            }

            (holder.cell as Cell).apply {
                // Alternating row background
                if (position % 2 == 0) {
                    (box.background as GradientDrawable).setColor(Color.WHITE.withAlpha(0.1f))
                } else {
                    (box.background as GradientDrawable).setColor(Color.WHITE.withAlpha(0.18f))
                }

                // The left label always names the row's own key, even when RandomCheckout
                // substitutes other keys for the value columns below.
                leftLabel.text = leftStatsKeys[section][localIndex].displayText(context).uppercase(Locale.ROOT)
                // Random checkout always shows the checkout percentage and darts thrown
                val statsKeyToUse = if (gameName == GameName.RandomCheckout) {
                    StatsKey.CheckoutPct
                } else {
                    leftStatsKeys[section][localIndex]
                }
                // The value is wrapped in a single-entry map keyed by the key being shown, so the
                // formatter can look it up under that key.
                val statsValue = statsValueStringFromKey(statsKeyToUse, mutableMapOf(statsKeyToUse to valueArrayA[section][localIndex]))
                valueLabelA.text = statsValue
                // The count suffix is only added when the formatted value is not "-". For example,
                // 60% with winAmount 3 and noSoloGameAmount 5 shows "60% (3/5)".
                if (statsKeyToUse == StatsKey.WinPct && statsValue != "-") {
                    valueLabelA.text = statsValue + " (" + winAmount + "/" + noSoloGameAmount + ")"
                }

                // With no previous value, the left sub-label is hidden and the bottom padding is
                // dropped, so the main texts center in the full row height.
                if (previousValueArrayA[section][localIndex] == null) {
                    previousPeriodLeftLabel.visibility = View.INVISIBLE
                    leftLabel.setPadding(dpToPxS(12, navRatio), 0, dpToPxS(12, navRatio), 0)
                    // A WinPct row with a value reuses the empty previous-period slot to show the
                    // solo-excluded note. It keeps the 12dp bottom padding so the value text sits
                    // above that note.
                    if (statsKeyToUse == StatsKey.WinPct && statsValue != "-") {
                        previousPeriodA.text = context.getString(R.string.soloExcluded)
                        previousPeriodA.visibility = View.VISIBLE
                        valueLabelA.setPadding(dpToPxS(12, navRatio), 0, dpToPxS(12, navRatio), dpToPxS(12, navRatio))
                    } else {
                        previousPeriodA.visibility = View.INVISIBLE
                        valueLabelA.setPadding(dpToPxS(12, navRatio), 0, dpToPxS(12, navRatio), 0)
                    }
                } else {
                    // The 12dp bottom padding lifts the label and value text clear of the
                    // sub-labels, which are anchored near the bottom of the box.
                    previousPeriodLeftLabel.visibility = View.VISIBLE
                    leftLabel.setPadding(dpToPxS(12, navRatio), 0, dpToPxS(12, navRatio), dpToPxS(12, navRatio))
                    previousPeriodA.text = statsValueStringFromKey(statsKeyToUse, mutableMapOf(statsKeyToUse to previousValueArrayA[section][localIndex]))
                    previousPeriodA.visibility = View.VISIBLE
                    valueLabelA.setPadding(dpToPxS(12, navRatio), 0, dpToPxS(12, navRatio), dpToPxS(12, navRatio))
                }

                // Column B pairs with column A's substitution. For RandomCheckout, A shows
                // CheckoutPct and B shows DartsThrown on every row.
                val statsKeyToUseB = if (gameName == GameName.RandomCheckout) {
                    StatsKey.DartsThrown
                } else {
                    leftStatsKeys[section][localIndex]
                }
                // For WinPct, column B is left blank and covered by the slash mask, because only
                // column A carries a win percentage. Any other key hides the mask again, which
                // matters because holders are reused across rows.
                if (statsKeyToUseB != StatsKey.WinPct) {
                    valueLabelB.text = statsValueStringFromKey(statsKeyToUseB, mutableMapOf(statsKeyToUseB to valueArrayB[section][localIndex]))
                    slashMaskView.visibility = View.GONE
                } else {
                    valueLabelB.text = ""
                    slashMaskView.visibility = View.VISIBLE
                }

                // Column B's previous value toggles only its own sub-label and padding. The left
                // label's previous-period caption follows column A alone.
                if (previousValueArrayB[section][localIndex] == null) {
                    previousPeriodB.visibility = View.INVISIBLE
                    valueLabelB.setPadding(dpToPxS(12, navRatio), 0, dpToPxS(12, navRatio), 0)
                } else {
                    previousPeriodB.text = statsValueStringFromKey(statsKeyToUseB, mutableMapOf(statsKeyToUseB to previousValueArrayB[section][localIndex]))
                    previousPeriodB.visibility = View.VISIBLE
                    valueLabelB.setPadding(dpToPxS(12, navRatio), 0, dpToPxS(12, navRatio), dpToPxS(12, navRatio))
                }

                // Trend arrows
                if (valueArrayA[section][localIndex] != null && previousValueArrayA[section][localIndex] != null) {
                    // The arrow compares current to previous as a ratio, so small changes count as
                    // no trend. For example, 50 vs 48 gives about 1.042 and shows the up arrow,
                    // while 50 vs 49.8 gives about 1.004 and hides it. A previous value of 0
                    // yields Infinity (up arrow) or, for 0/0, NaN (hidden).
                    val ratio = valueArrayA[section][localIndex]!! / previousValueArrayA[section][localIndex]!!
                    // The up arrow is tinted green and the down arrow red, whatever the stat. Its
                    // direction follows the raw ratio, not whether a higher value is better for
                    // that stat.
                    if (ratio >= 1.01) {
                        trendArrowA.visibility = View.VISIBLE
                        trendArrowA.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_trends_up, context.theme))
                        trendArrowA.setImageTintList(ColorStateList.valueOf(ZLColor.greenSoft.lighter(0.18f)))
                    } else if (ratio <= 0.99) {
                        trendArrowA.visibility = View.VISIBLE
                        trendArrowA.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_trends_down, context.theme))
                        trendArrowA.setImageTintList(ColorStateList.valueOf(ZLColor.redSoft.lighter(0.20f)))
                    } else {
                        trendArrowA.visibility = View.INVISIBLE
                    }
                } else {
                    trendArrowA.visibility = View.INVISIBLE
                }

                // Same 1.01 and 0.99 thresholds as column A, applied to column B's values.
                if (valueArrayB[section][localIndex] != null && previousValueArrayB[section][localIndex] != null) {
                    val ratio = valueArrayB[section][localIndex]!! / previousValueArrayB[section][localIndex]!!
                    if (ratio >= 1.01) {
                        trendArrowB.visibility = View.VISIBLE
                        trendArrowB.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_trends_up, context.theme))
                        trendArrowB.setImageTintList(ColorStateList.valueOf(ZLColor.greenSoft.lighter(0.18f)))
                    } else if (ratio <= 0.99) {
                        trendArrowB.visibility = View.VISIBLE
                        trendArrowB.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_trends_down, context.theme))
                        trendArrowB.setImageTintList(ColorStateList.valueOf(ZLColor.redSoft.lighter(0.20f)))
                    } else {
                        trendArrowB.visibility = View.INVISIBLE
                    }
                } else {
                    trendArrowB.visibility = View.INVISIBLE
                }

                // Assigning through the setter also shows or hides the best-leg button for this
                // row.
                bestLegInfo = bestLegInfoArray[section][localIndex]
                // The listener is replaced on every bind because cells are recycled. The lambda
                // captures this bind's section and row, and reads the cell's bestLegInfo at tap
                // time. It reports the row's own key, not a RandomCheckout substitute.
                bestLegButton.setOnClickListener {
                    listener?.bestLegTapped(leftStatsKeys[section][localIndex], bestLegInfo)
                }
            }
        }

    }

    /**
     * Returns one [A, B] title pair per section. RandomCheckout gets a single pair describing its
     * substituted columns, and other games get two pairs: average/best, then total/per leg.
     */
    private fun getSectionTitleKeys(): List<List<String>> {
        return if (gameName == GameName.RandomCheckout) {
            listOf(listOf(context.getString(R.string.avg) + " " + StatsKey.CheckoutPct.displayText(context),
                context.getString(R.string.avg) + " " + context.getString(R.string.dartsThrown)))
        } else {
            listOf(listOf(context.getString(R.string.average), context.getString(R.string.best)),
                listOf(context.getString(R.string.total), context.getString(R.string.perLeg)))
        }
    }

    /**
     * Counts every stat row across sections, then adds one title row per section.
     */
    override fun getItemCount(): Int {
        var amount = 0
        leftStatsKeys.forEach { list ->
            list.forEach { amount++ }
        }
        // For example, section sizes 5 and 3 give 8 stat rows plus 2 titles, for 10 positions.
        return amount + leftStatsKeys.size
    }

    /**
     * Holds either a Cell or a TitleCell as a plain View. The binder casts it according to the
     * position's view type.
     */
    class CellHolder(var cell: View): RecyclerView.ViewHolder(cell) {}

    /**
     * A stat row is a fixed-height outer layout holding an inset rounded box. Inside the box, a
     * horizontal chain runs: label, divider, column A, divider, column B. The best-leg button and
     * the slash mask lie over column B.
     */
    inner class Cell(context: Context): ConstraintLayout(context) {
        val box: ConstraintLayout
        val leftLabel: TextView
        val previousPeriodLeftLabel: TextView
        val valueLabelA: TextView
        val previousPeriodA: TextView
        val trendArrowA: ImageView
        val valueLabelB: TextView
        val previousPeriodB: TextView
        val trendArrowB: ImageView
        /**
         * The setter keeps the button's visibility tied to whether a leg object is present, so
         * callers never toggle the button directly.
         */
        var bestLegInfo: LCObject? = null
            set(value) {
                if (value == null) {
                    bestLegButton.visibility = View.INVISIBLE
                } else {
                    bestLegButton.visibility = View.VISIBLE
                }
                field = value
            }
        /**
         * The button is created at declaration so the bestLegInfo setter can reach it. Its styling
         * and placement happen in init.
         */
        val bestLegButton = ZLButton(context)
        var slashMaskView = TileView(context, R.drawable.tile_line_slash, ZLColor.blackDeep.withAlpha(0.5f))


        init {
            // The rowH height is fixed, so the sub-label offsets and paddings below are tuned to
            // that height.
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, rowH)
            id = View.generateViewId()

            // Box for the actual stats
            box = ConstraintLayout(context).apply {
                // Zero sizes mean match-constraints, so the box takes its size from the
                // constraints set in generalSet.
                layoutParams = LayoutParams(0, 0)
                id = View.generateViewId()
                background = GradientDrawable().apply {
                    cornerRadius = dpToPxS(3, navRatio).toFloat()
                }
            }

            addView(box)

            // The box is inset 12dp on each side, and its 2dp bottom margin leaves a gap between
            // stacked rows.
            val generalSet = ConstraintSet()
            generalSet.clone(this)
            generalSet.connect(box.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(12, navRatio))
            generalSet.connect(box.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(12, navRatio))
            generalSet.connect(box.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            generalSet.connect(box.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(2, navRatio))
            generalSet.applyTo(this)

            leftLabel = TextView(context).apply {
                layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
                id = View.generateViewId()
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
                maxLines = 1
                // The label is limited to a single line, so long stat names do not wrap into the
                // sub-label area.
                setMainFont(20f, navRatio, true)
                setTextColor(Color.WHITE)
            }

            box.addView(leftLabel)

            previousPeriodLeftLabel = TextView(context).apply {
                layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
                id = View.generateViewId()
                setPadding(dpToPxS(12, navRatio), 0, dpToPxS(12, navRatio), 0)
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
                setMainFont(10f, navRatio)
                setTextColor(Color.WHITE.withAlpha(0.4f))
                // The caption is fixed at creation. Binding only shows or hides it, depending on
                // column A's previous value.
                text = context.getString(R.string.previousPeriod).uppercase(Locale.ROOT) + "\u2192"
            }
            box.addView(previousPeriodLeftLabel)

            // Dividers are added between the columns in chain order. They are 1px wide and stretch
            // the full height of the box.
            val vBarLeftView = createLine().apply {
                box.addView(this)
            }

            valueLabelA = createColumnText().apply {
                box.addView(this)
            }

            previousPeriodA = TextView(context).apply {
                // The sub-label is 16dp tall and is constrained below so it sits 1dp above the box
                // bottom, under the padded-up main value.
                layoutParams = LayoutParams(0, dpToPxS(16, navRatio))
                id = View.generateViewId()
                setPadding(dpToPxS(6, navRatio), 0, dpToPxS(6, navRatio), 0)
                gravity = Gravity.CENTER
                setMainFont(14f, navRatio, true)
                setTextColor(Color.WHITE.withAlpha(0.4f))
                box.addView(this)
            }

            trendArrowA = ImageView(context).apply {
                // The arrow starts with the up drawable and a green tint. onBindViewHolder sets
                // its final drawable, tint and visibility.
                layoutParams = LayoutParams(dpToPxS(7, navRatio), dpToPxS(14, navRatio))
                id = View.generateViewId()
                setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_trends_up, context.theme))
                scaleType = ImageView.ScaleType.FIT_CENTER
                setImageTintList(ColorStateList.valueOf(ZLColor.greenLight))
                box.addView(this)
            }

            val vBarRightView = createLine().apply {
                box.addView(this)
            }

            valueLabelB = createColumnText().apply {
                box.addView(this)
            }

            previousPeriodB = TextView(context).apply {
                layoutParams = LayoutParams(0, dpToPxS(16, navRatio))
                id = View.generateViewId()
                setPadding(dpToPxS(6, navRatio), 0, dpToPxS(6, navRatio), 0)
                gravity = Gravity.CENTER
                setMainFont(14f, navRatio, true)
                setTextColor(Color.WHITE.withAlpha(0.4f))
                box.addView(this)
            }

            // Unlike trendArrowA, no tint is set here. Binding sets it whenever the arrow is
            // shown.
            trendArrowB = ImageView(context).apply {
                layoutParams = LayoutParams(dpToPxS(7, navRatio), dpToPxS(14, navRatio))
                id = View.generateViewId()
                setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_trends_up, context.theme))
                scaleType = ImageView.ScaleType.FIT_CENTER
                box.addView(this)
            }

            // Finally add the best leg button
            bestLegButton.apply {
                // The button is added after the labels, so it draws above them and receives taps
                // over column B. Its transparent background lets the value show through, with only
                // the ripple and the arrow icon visible.
                layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
                id = View.generateViewId()
                bgColor = Color.TRANSPARENT
                rippleColor = ZLColor.yellowSoft.withAlpha(0.5f)
                addIcon(R.drawable.ic_thicker_arrow, ButtonIconPosition.Right, dpToPxS(10, navRatio))
                setPadding(0, 0, dpToPxS(5, navRatio), 0)
                iconView?.imageTintList = ColorStateList.valueOf(ZLColor.zoneT)
                setOnClickListener { noOpClick(it) } // replaced when the row is bound
                box.addView(this)
            }
            // Add the slash mask on top
            slashMaskView.apply {
                layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
                id = View.generateViewId()
                visibility = View.GONE
                box.addView(this)
            }

            // The constraints are applied to the box rather than the row. Because the three text
            // columns use zero widths and are linked both ways in one horizontal chain, they split
            // the space left after the two 1px dividers.
            val localSet = ConstraintSet()
            localSet.clone(box)
            localSet.connect(leftLabel.id, ConstraintSet.LEFT, box.id, ConstraintSet.LEFT)
            localSet.connect(leftLabel.id, ConstraintSet.RIGHT, vBarLeftView.id, ConstraintSet.LEFT)

            localSet.connect(previousPeriodLeftLabel.id, ConstraintSet.LEFT, leftLabel.id, ConstraintSet.LEFT)
            localSet.connect(previousPeriodLeftLabel.id, ConstraintSet.RIGHT, leftLabel.id, ConstraintSet.RIGHT)
            // The previous-period caption is anchored 3dp above the bottom, under the left label's
            // padded text.
            localSet.connect(previousPeriodLeftLabel.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(3, navRatio))

            localSet.connect(vBarLeftView.id, ConstraintSet.TOP, box.id, ConstraintSet.TOP)
            localSet.connect(vBarLeftView.id, ConstraintSet.BOTTOM, box.id, ConstraintSet.BOTTOM)
            localSet.connect(vBarLeftView.id, ConstraintSet.LEFT, leftLabel.id, ConstraintSet.RIGHT)
            localSet.connect(vBarLeftView.id, ConstraintSet.RIGHT, valueLabelA.id, ConstraintSet.LEFT)

            localSet.connect(valueLabelA.id, ConstraintSet.LEFT, vBarLeftView.id, ConstraintSet.RIGHT)
            localSet.connect(valueLabelA.id, ConstraintSet.RIGHT, vBarRightView.id, ConstraintSet.LEFT)

            localSet.connect(previousPeriodA.id, ConstraintSet.LEFT, valueLabelA.id, ConstraintSet.LEFT)
            localSet.connect(previousPeriodA.id, ConstraintSet.RIGHT, valueLabelA.id, ConstraintSet.RIGHT)
            localSet.connect(previousPeriodA.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(1, navRatio))

            // The 56dp left margin and 12dp bottom margin move the arrow toward the right of the
            // value's column and up into the text line, away from the sub-label.
            localSet.connect(trendArrowA.id, ConstraintSet.LEFT, valueLabelA.id, ConstraintSet.LEFT, dpToPxS(56, navRatio))
            localSet.connect(trendArrowA.id, ConstraintSet.RIGHT, valueLabelA.id, ConstraintSet.RIGHT)
            localSet.connect(trendArrowA.id, ConstraintSet.TOP, valueLabelA.id, ConstraintSet.TOP)
            localSet.connect(trendArrowA.id, ConstraintSet.BOTTOM, valueLabelA.id, ConstraintSet.BOTTOM, dpToPxS(12, navRatio))

            localSet.connect(vBarRightView.id, ConstraintSet.TOP, box.id, ConstraintSet.TOP)
            localSet.connect(vBarRightView.id, ConstraintSet.BOTTOM, box.id, ConstraintSet.BOTTOM)
            localSet.connect(vBarRightView.id, ConstraintSet.LEFT, valueLabelA.id, ConstraintSet.RIGHT)
            localSet.connect(vBarRightView.id, ConstraintSet.RIGHT, valueLabelB.id, ConstraintSet.LEFT)

            localSet.connect(valueLabelB.id, ConstraintSet.LEFT, vBarRightView.id, ConstraintSet.RIGHT)
            localSet.connect(valueLabelB.id, ConstraintSet.RIGHT, box.id, ConstraintSet.RIGHT)

            localSet.connect(previousPeriodB.id, ConstraintSet.LEFT, valueLabelB.id, ConstraintSet.LEFT)
            localSet.connect(previousPeriodB.id, ConstraintSet.RIGHT, valueLabelB.id, ConstraintSet.RIGHT)
            localSet.connect(previousPeriodB.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(1, navRatio))

            localSet.connect(trendArrowB.id, ConstraintSet.LEFT, valueLabelB.id, ConstraintSet.LEFT, dpToPxS(56, navRatio))
            localSet.connect(trendArrowB.id, ConstraintSet.RIGHT, valueLabelB.id, ConstraintSet.RIGHT)
            localSet.connect(trendArrowB.id, ConstraintSet.TOP, valueLabelB.id, ConstraintSet.TOP)
            localSet.connect(trendArrowB.id, ConstraintSet.BOTTOM, valueLabelB.id, ConstraintSet.BOTTOM, dpToPxS(12, navRatio))

            localSet.connect(bestLegButton.id, ConstraintSet.LEFT, valueLabelB.id, ConstraintSet.LEFT)
            localSet.connect(bestLegButton.id, ConstraintSet.RIGHT, valueLabelB.id, ConstraintSet.RIGHT)

            localSet.connect(slashMaskView.id, ConstraintSet.LEFT, valueLabelB.id, ConstraintSet.LEFT)
            localSet.connect(slashMaskView.id, ConstraintSet.RIGHT, valueLabelB.id, ConstraintSet.RIGHT)

            localSet.applyTo(box)
        }

        /**
         * Each call makes a new 1px divider with its own generated id, as the two separate chain
         * links need.
         */
        private fun createLine(): View {
            return View(context).apply {
                layoutParams = LayoutParams(dpToPx(1), 0)
                id = View.generateViewId()
                setBackgroundColor(ZLColor.blackSoft)
            }
        }

        /**
         * Column values share one style: centered, bold 20sp-style font via setMainFont, white,
         * filling the row height.
         */
        private fun createColumnText(): TextView {
            return TextView(context).apply {
                layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
                id = View.generateViewId()
                gravity = Gravity.CENTER
                setMainFont(20f, navRatio, true)
                setTextColor(Color.WHITE)
            }
        }

        /**
         * An empty handler, used only until the first bind attaches the real listener.
         */
        private fun noOpClick(view: View) {

        }
    }

    /**
     * A title row is a shorter row with three equal columns that mirror the stat row's layout. The
     * leg-count label sits over the stat labels, and the two titles sit over columns A and B.
     */
    inner class TitleCell(context: Context): ConstraintLayout(context) {
        val titleA: TextView
        val titleB: TextView
        var legAmountLabel: TextView

        init {
            // The sectionH height makes title rows shorter than the rowH stat rows.
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, sectionH)
            id = View.generateViewId()

            val leftView = TextView(context).apply {
                layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
                id = View.generateViewId()
                gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                setMainFont(12f, navRatio, true)
                setPadding(dpToPxS(12, navRatio), 0, dpToPxS(12, navRatio), 0)
                setTextColor(Color.WHITE.withAlpha(0.4f))
            }
            // The right-aligned leftmost view doubles as the leg-count label that onBindViewHolder
            // fills.
            legAmountLabel = leftView
            addView(leftView)

            titleA = createColumnText().apply {
                addView(this)
            }

            titleB = createColumnText().apply {
                addView(this)
            }

            // The 12dp outer margins match the stat box's side insets, so the title columns line
            // up over the value columns.
            val set = ConstraintSet()
            set.clone(this)
            set.connect(legAmountLabel.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT, dpToPxS(12, navRatio))
            set.connect(legAmountLabel.id, ConstraintSet.RIGHT, titleA.id, ConstraintSet.LEFT)
            set.connect(titleA.id, ConstraintSet.LEFT, leftView.id, ConstraintSet.RIGHT)
            set.connect(titleA.id, ConstraintSet.RIGHT, titleB.id, ConstraintSet.LEFT)
            set.connect(titleB.id, ConstraintSet.LEFT, titleA.id, ConstraintSet.RIGHT)
            set.connect(titleB.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT, dpToPxS(12, navRatio))
            set.applyTo(this)
        }

        /**
         * This title style is smaller than the stat values, dimmed to 40% white, and padded 8dp on
         * each side.
         */
        private fun createColumnText(): TextView {
            return TextView(context).apply {
                layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
                id = View.generateViewId()
                gravity = Gravity.CENTER
                setMainFont(18f, navRatio, true)
                setPadding(dpToPxS(8, navRatio), 0, dpToPxS(8, navRatio), 0)
                setTextColor(Color.WHITE.withAlpha(0.4f))
            }
        }
    }

    /**
     * Implemented by the screen hosting the table. The adapter calls it only from the best-leg
     * button's click handler.
     */
    interface OnItemClickListener {
        fun bestLegTapped(statsKey: StatsKey, legInfo: LCObject?)
    }
}
