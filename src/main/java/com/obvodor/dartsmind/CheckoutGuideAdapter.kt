/*
 * Shows a checkout guide as a list of rows. The parser turns a raw file into a map, which is
 * sorted with the largest key first and split into two parallel lists, zoneList and
 * guideStringList, both read by position. Each row is a Cell with a fixed-width title and two
 * guide texts separated by a thin divider. onBindViewHolder fills a row from the lists, and
 * updateDataSource swaps in another raw file by rebuilding the map and both lists together.
 */
package com.obvodor.dartsmind

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.obvodor.dartsmind.gamePage.CheckoutGuideParser
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class CheckoutGuideAdapter(val context: Context) : RecyclerView.Adapter<CheckoutGuideAdapter.CellHolder>() {

    /**
     * reverseOrder() puts the largest key at position 0, so the first row shows the highest key.
     */
    private var checkoutGuideMap = CheckoutGuideParser().parse(R.raw.checkout_guide_do).toSortedMap(reverseOrder())

    /**
     * zoneList and guideStringList come from the same sorted map, so index i in both lists belongs
     * to one entry.
     */
    private var zoneList = checkoutGuideMap.map { it.key }
    private var guideStringList = checkoutGuideMap.map { it.value }

    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        holder.cell.titleView.text = "${zoneList[position]}"

        // A guide string holds routes separated by "|", and only the first two parts are shown.
        // Dashes are removed and commas become " - ". For example, "T20,D20|T19,D12" gives guideA
        // "T20 - D20" and guideB "T19 - D12".
        val guides = guideStringList[position].split("|")

        holder.cell.guideA.text = guides[0].replace("-", "").replace(",", " - ")

        // With no "|" the split yields one part, so guideB is cleared. Setting it to "" matters
        // because a recycled cell may still hold an earlier row's text.
        if (guides.size >= 2) {
            holder.cell.guideB.text = guides[1].replace("-", "").replace(",", " - ")
        } else {
            holder.cell.guideB.text = ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        val cell = Cell(context)
        return CellHolder(cell)
    }

    override fun getItemCount(): Int = checkoutGuideMap.size

    /**
     * All three fields are replaced in this order, so the lists match the new map that
     * getItemCount reads.
     */
    fun updateDataSource(rawFileId: Int) {
        checkoutGuideMap = CheckoutGuideParser().parse(rawFileId).toSortedMap(reverseOrder())
        zoneList = checkoutGuideMap.map { it.key }
        guideStringList = checkoutGuideMap.map { it.value }
    }


    class CellHolder(var cell: Cell) : RecyclerView.ViewHolder(cell)

    class Cell(context: Context) : ConstraintLayout(context) {
        val titleView: TextView
        val guideA: TextView
        val guideB: TextView

        init {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                dpToPxS(44, navRatio)
            )
            id = generateViewId()
            background = GradientDrawable().apply {
                cornerRadius = dpToPxS(3).toFloat()
                setColor(ZLColor.grayLight)
            }
            // clipToOutline, together with the rounded GradientDrawable background, clips the
            // title's dark fill to the 3dp corners.
            clipChildren = true
            clipToOutline = true

            titleView = TextView(context).apply {
                layoutParams = LayoutParams(
                    dpToPxS(60, navRatio),
                    LayoutParams.MATCH_PARENT
                )
                id = generateViewId()
                gravity = Gravity.CENTER
                setMainFont(24f, navRatio)
                setBackgroundColor(ZLColor.grayDeep)
                setTextColor(Color.WHITE)
                this@Cell.addView(this)
            }

            guideA = TextView(context).apply {
                // A width of 0 in ConstraintLayout means match constraints, so guideA and guideB
                // share the width left after the 60dp title and the 1dp line.
                layoutParams = LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT
                )
                id = generateViewId()
                gravity = Gravity.CENTER
                setMainFont(24f, navRatio)
                setTextColor(ZLColor.blackDeep.withAlpha(0.75f))
                this@Cell.addView(this)
            }

            val line = createLine().apply {
                this@Cell.addView(this)
            }

            guideB = TextView(context).apply {
                layoutParams = LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT
                )
                id = generateViewId()
                gravity = Gravity.CENTER
                setMainFont(24f, navRatio)
                setTextColor(ZLColor.blackDeep.withAlpha(0.75f))
                this@Cell.addView(this)
            }

            // clone must come after every addView and id assignment, because it copies the current
            // children. The left and right links form a chain from the title through guideB.
            ConstraintSet().apply {
                clone(this@Cell)
                connect(titleView.id, ConstraintSet.LEFT, this@Cell.id, ConstraintSet.LEFT)
                connect(titleView.id, ConstraintSet.RIGHT, guideA.id, ConstraintSet.LEFT)

                connect(guideA.id, ConstraintSet.LEFT, titleView.id, ConstraintSet.RIGHT)
                connect(guideA.id, ConstraintSet.RIGHT, line.id, ConstraintSet.LEFT)

                // Only the line is tied to top and bottom, which centers its 18dp height
                // vertically; the text views already fill the row's height.
                connect(line.id, ConstraintSet.TOP, this@Cell.id, ConstraintSet.TOP)
                connect(line.id, ConstraintSet.BOTTOM, this@Cell.id, ConstraintSet.BOTTOM)
                connect(line.id, ConstraintSet.LEFT, guideA.id, ConstraintSet.RIGHT)
                connect(line.id, ConstraintSet.RIGHT, guideB.id, ConstraintSet.LEFT)

                connect(guideB.id, ConstraintSet.LEFT, line.id, ConstraintSet.RIGHT)
                connect(guideB.id, ConstraintSet.RIGHT, this@Cell.id, ConstraintSet.RIGHT)

                applyTo(this@Cell)
            }
        }

        private fun createLine() = View(context).apply {
            layoutParams = LayoutParams(
                dpToPx(1),
                dpToPxS(18, navRatio)
            )
            id = generateViewId()
            setBackgroundColor(ZLColor.grayDeep.withAlpha(0.6f))
        }
    }
}
