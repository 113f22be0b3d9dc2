/*
 * Builds a dark column with one MarkView row per valid zone, stacked top to bottom with 1 px
 * dividers between them, and refreshes those rows from a zone-to-marks map. Rows are kept in a
 * list in validZones order. update finds each row by its zone's index in the list it is given, so
 * that list must follow the same order used at construction.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.ZLColor

class CricketMarksBoard(
    context: Context, gameName: GameName, validZones: List<Int>, private val flag: Int
) : ConstraintLayout(context) {
    /**
     * Index i holds the row for validZones[i]; both the constraint loop and update depend on this
     * match.
     */
    private var markViews = mutableListOf<MarkView>()

    init {
        id = generateViewId()
        layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
        setBackgroundColor(ZLColor.blackSoft)

        val dividers = mutableListOf<View>()
        for (i in validZones.indices) {
            MarkView(context, gameName, validZones[i], flag).also {
                it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0)
                // Every second row gets an 8% white tint, so the rows alternate in shade.
                if (i % 2 == 1) {
                    it.setBackgroundColor(withAlpha(Color.WHITE, 0.08f))
                }
                markViews.add(it)
                addView(it)
            }
            // Dividers go only between rows, so n zones make n − 1 dividers, and dividers[i] sits
            // below row i.
            if (i < validZones.size - 1) {
                View(context).also { dv ->
                    dv.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 1)
                    dv.id = generateViewId()
                    dv.setBackgroundColor(ZLColor.blackDeep)
                    dividers.add(dv)
                    addView(dv)
                }
            }
        }

        val constraints = ConstraintSet()
        constraints.clone(this)
        // Rows and dividers are linked in both directions, which forms one vertical chain from the
        // parent's top to its bottom. The rows have 0 height, so they share the space the 1 px
        // dividers leave. At least two zones are needed, because the first row links to
        // dividers[0] and markViews[1].
        for (i in validZones.indices) {
            if (i == 0) {
                constraints.connect(markViews[i].id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraints.connect(markViews[i].id, ConstraintSet.BOTTOM, dividers[i].id, ConstraintSet.TOP)
                // divider
                constraints.connect(dividers[i].id, ConstraintSet.TOP, markViews[i].id, ConstraintSet.BOTTOM)
                constraints.connect(dividers[i].id, ConstraintSet.BOTTOM, markViews[i + 1].id, ConstraintSet.TOP)
            } else if (i == validZones.size - 1) {
                constraints.connect(markViews[i].id, ConstraintSet.TOP, dividers[i - 1].id, ConstraintSet.BOTTOM)
                constraints.connect(markViews[i].id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            } else {
                constraints.connect(markViews[i].id, ConstraintSet.TOP, dividers[i - 1].id, ConstraintSet.BOTTOM)
                constraints.connect(markViews[i].id, ConstraintSet.BOTTOM, dividers[i].id, ConstraintSet.TOP)
                // divider
                constraints.connect(dividers[i].id, ConstraintSet.TOP, markViews[i].id, ConstraintSet.BOTTOM)
                constraints.connect(dividers[i].id, ConstraintSet.BOTTOM, markViews[i + 1].id, ConstraintSet.TOP)
            }
        }
        constraints.applyTo(this)
    }

    /**
     * Only shows the zone labels; nothing in this class hides them again.
     */
    fun showZoneCode() {
        for (markView in markViews) {
            markView.zoneNumberView.visibility = VISIBLE
        }
    }

    /**
     * Each key must appear in validZones; otherwise indexOf returns −1 and the list access throws.
     * Example: with validZones [20, 19, 18] and the map {19: 2}, row 1 gets markAmount 2. Rows for
     * zones missing from the map are left unchanged.
     */
    fun update(validZones: List<Int>, cricketMarkDict: Map<Int, Int>, currentPlayerFlag: Int) {
        for ((zoneNumber, markAmount) in cricketMarkDict) {
            val updateIndex = validZones.indexOf(zoneNumber)
            markViews[updateIndex].markAmount = markAmount
            // The label text is rewritten only when the row's stored zone differs, so a row can be
            // relabelled when a new validZones list puts another zone at its index.
            if (markViews[updateIndex].zoneCode != zoneNumber) {
                markViews[updateIndex].zoneCode = zoneNumber
                markViews[updateIndex].zoneNumberView.text = zoneNumber.intToDartString()
            }
        }
    }
}
