/*
 * Builds a horizontal card of equal-width columns, one per title key, each with an uppercase title
 * stacked over a larger value label, plus an optional indicator image at the right edge. Each
 * column is its own ConstraintLayout. The constructor first lays out each column's inner pair,
 * then adds the indicator, and finally chains all columns side by side with one ConstraintSet on
 * the outer layout. Callers fill in numbers through valueLabels, whose order matches
 * titleLabelKeys; the labels are also tagged value1, value2 and so on.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.appSupport.countLines
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

class LegsPlayedView(context: Context, titleLabelKeys: List<String>, hasRightIndicator: Boolean, maxRatio: Float) : ConstraintLayout(context) {

    private val valueLabelList = ArrayList<TextView>()

    /**
     * A read-only view of the value labels in column order, so index i belongs to
     * titleLabelKeys[i].
     */
    val valueLabels: List<TextView> get() = valueLabelList

    init {

        background = createRippleDrawable(ZLColor.grayLight, ZLColor.grayRipple_soft, dpToPxS(6, maxRatio), 1, withAlpha(ZLColor.graySoft, 0.6f))

        clipChildren = true
        // clipToOutline clips the children to the outline of the background set above.
        clipToOutline = true

        var tempLayout_arl: ArrayList<ConstraintLayout> = ArrayList()

        titleLabelKeys.forEachIndexed { index, _ ->

            val tempLayout = ConstraintLayout(context)
            // A width of 0 means match-constraint, so once each column is tied on both sides in
            // the chain below, the columns share the free width.
            tempLayout.layoutParams = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            tempLayout.id = View.generateViewId()

            val tempTitleLabel = TextView(context)
            tempTitleLabel.setLayoutParams(LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPxS(24, maxRatio)))
            tempTitleLabel.id = View.generateViewId()
            setMainFont(tempTitleLabel, 14f, maxRatio, true)
            // Locale.ROOT makes the uppercasing independent of the device language, for example
            // the Turkish dotted i.
            tempTitleLabel.text = titleLabelKeys[index].uppercase(Locale.ROOT)
            tempTitleLabel.gravity = Gravity.CENTER
            // maxLines comes from countLines on the raw key, while the label height stays fixed at
            // dpToPxS(24, maxRatio).
            tempTitleLabel.maxLines = countLines(titleLabelKeys[index])
            tempTitleLabel.setTextColor(ZLColor.blackSoft)
            tempLayout.addView(tempTitleLabel)

            val tempValueLabel = TextView(context)
            tempValueLabel.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPxS(30, maxRatio))
            tempValueLabel.id = View.generateViewId()
            // Tags start at value1, one above the column index.
            tempValueLabel.setTag("value" + (index + 1))
            tempValueLabel.maxLines = 1
            setMainFont(tempValueLabel, 24f, maxRatio, true)
            tempValueLabel.gravity = Gravity.CENTER
            tempValueLabel.setTextColor(ZLColor.blackSoft)
            valueLabelList.add(tempValueLabel)
            tempLayout.addView(tempValueLabel)

            val tempConstraintSet = ConstraintSet()
            tempConstraintSet.clone(tempLayout)

            tempConstraintSet.connect(tempTitleLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            // The value label hangs from the title's bottom with a negative margin of 6 converted
            // by dpToPxS; the title itself is pinned only to the column top.
            tempConstraintSet.connect(tempValueLabel.getId(), ConstraintSet.TOP, tempTitleLabel.getId(), ConstraintSet.BOTTOM, -dpToPxS(6, maxRatio))

            tempConstraintSet.applyTo(tempLayout)

            tempLayout_arl.add(tempLayout)
            addView(tempLayout)
        }

        if (hasRightIndicator) {

            val imageView = ImageView(context)

            // The indicator is a fixed square, pinned to the parent's top and bottom so it centres
            // vertically, and kept 10 in from the right edge.
            imageView.layoutParams = ConstraintLayout.LayoutParams(dpToPxS(20, maxRatio), dpToPxS(20, maxRatio))
            imageView.id = View.generateViewId()
            ViewHelpers.setImageFromResources(
                context,
                context.resources,
                R.drawable.yellow_indicator,
                imageView)
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            addView(imageView)

            val setIndicator = ConstraintSet()
            // This set is applied before the column ConstraintSet below clones the layout, so the
            // indicator's constraints are copied into that clone and survive when it is applied.
            setIndicator.clone(this)

            setIndicator.connect(
                ViewHelpers.connectImageView(
                    imageView,
                    setIndicator,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
                ),
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM)

            setIndicator.connect(
                imageView.getId(),
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                dpToPxS(10, maxRatio))

            setIndicator.applyTo(this)
        }

        val setLayout = ConstraintSet()
        setLayout.clone(this)
        // Each column is pinned to the parent's top and bottom, with a bottom margin of 2, and is
        // linked to its neighbours with gaps of 3; the outer edges keep 6 from the parent.
        for (i in tempLayout_arl.indices) {
            setLayout.connect(tempLayout_arl[i].getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            setLayout.connect(tempLayout_arl[i].getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(2, maxRatio))
            if (i == 0) {
                setLayout.connect(tempLayout_arl[i].getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(6, maxRatio))
                // The first column links right to the next one, and these two-way neighbour links
                // form the horizontal chain.
                setLayout.connect(tempLayout_arl[i].getId(), ConstraintSet.RIGHT, tempLayout_arl[i + 1].getId(), ConstraintSet.LEFT, dpToPxS(3, maxRatio))
            } else if (i == tempLayout_arl.size - 1) {
                setLayout.connect(tempLayout_arl[i].getId(), ConstraintSet.LEFT, tempLayout_arl[i - 1].getId(), ConstraintSet.RIGHT, dpToPxS(3, maxRatio))
                // With the indicator present, the last column's right margin grows from 6 to 20.
                if (hasRightIndicator) {
                    setLayout.connect(tempLayout_arl[i].getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(20, maxRatio))
                } else {
                    setLayout.connect(tempLayout_arl[i].getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(6, maxRatio))
                }
            } else {
                setLayout.connect(tempLayout_arl[i].getId(), ConstraintSet.LEFT, tempLayout_arl[i - 1].getId(), ConstraintSet.RIGHT, dpToPxS(3, maxRatio))
                setLayout.connect(tempLayout_arl[i].getId(), ConstraintSet.RIGHT, tempLayout_arl[i + 1].getId(), ConstraintSet.LEFT, dpToPxS(3, maxRatio))
            }
        }
        setLayout.applyTo(this)
    }
}
