/*
 * Builds the dartboard setup tip screen in code. Once the base fragment's view exists, it sets the
 * nav bar and then fills a scroll view with a ConstraintLayout holding two headings, tip texts and
 * an illustration. The views are created and given generated ids first. After that, one
 * ConstraintSet taken from the layout stacks them top to bottom and is applied at the end. The
 * scroll view is attached to the inherited content layout only after it is fully built.
 */
package com.obvodor.dartsmind.dartsVision

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.res.ResourcesCompat

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLScrollView
import com.obvodor.dartsmind.zlSupport.setFixedFontSize
import com.obvodor.dartsmind.zlSupport.setHighLightedText

class DVSetupTipFragment : ZLEmptyNavFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run first, because navBar and contentLayout used below are members inherited from
        // ZLEmptyNavFragment.
        super.onViewCreated(view, savedInstanceState)

        // set nav bar
        navBar.setBackgroundColor(ZLColor.navBarColor)
        navBar.setTitle(getString(R.string.setupDV))

        val svTip = ZLScrollView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            id = View.generateViewId()
            // Stretches the child layout to the viewport height when the tips are shorter than the
            // screen, so the content still fills the page.
            isFillViewport = true
            // The overscroll effect shows even when the content fits without scrolling.
            overScrollMode = View.OVER_SCROLL_ALWAYS

            // A ScrollView takes a single direct child, so every other view below goes into
            // mainLayout rather than svTip.
            val mainLayout = ConstraintLayout(requireContext()).apply {  // the constraintLayout for the super ScrollView
                layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                id = View.generateViewId()
            }
            addView(mainLayout)

            val tvHeadline = TextView(requireContext()).apply {
                // MATCH_CONSTRAINT width lets the left and right connections below decide the text
                // width.
                layoutParams = ViewGroup.LayoutParams(MATCH_CONSTRAINT, WRAP_CONTENT)
                id = View.generateViewId()
                setTextColor(ZLColor.blackSoft)
                text = getString(R.string.setupDartboard)
                setTypeface(null, Typeface.BOLD)
                setFixedFontSize(22f)
                mainLayout.addView(this@apply)
            }

            val tvTip = TextView(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(MATCH_CONSTRAINT, WRAP_CONTENT)
                id = View.generateViewId()
                setTextColor(ZLColor.blackSoft)
                text = getString(R.string.setupDartboardTip)
                setFixedFontSize(16f)
                mainLayout.addView(this@apply)
            }
            // Applied after the text is assigned, using the dart_tip string and redSoft as
            // arguments.
            tvTip.setHighLightedText(getString(R.string.dart_tip), ZLColor.redSoft)

            val imgTip = ImageView(requireContext()).apply {
                // Screen short side minus dpToPxS(24), capped at dpToPxS(500). For example, if
                // shortSide is 1080 and the two conversions give 72 and 1500, then min(1008, 1500)
                // gives 1008 px.
                val targetWidth = Math.min(ZLDevice.shortSide - dpToPxS(24), dpToPxS(500))
                // Height 0 equals MATCH_CONSTRAINT, so the dimension ratio set below derives the
                // height from the fixed width.
                layoutParams = ViewGroup.LayoutParams(targetWidth, 0)
                id = View.generateViewId()

                setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.dv_setup, requireContext().theme))
                // Fills the ratio-sized box completely, cropping any part of the drawable that
                // overflows it.
                scaleType = ImageView.ScaleType.CENTER_CROP
                // Clips drawing to the view's outline.
                clipToOutline = true

                mainLayout.addView(this@apply)
            }

            val tvSubTip = TextView(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(MATCH_CONSTRAINT, WRAP_CONTENT)
                id = View.generateViewId()
                setTextColor(ZLColor.redSoft)
                text = getString(R.string.setupDartboardSubTip)
                setFixedFontSize(13f)
                mainLayout.addView(this@apply)
            }

            val tvTipHeadline2 = TextView(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(MATCH_CONSTRAINT, WRAP_CONTENT)
                id = View.generateViewId()
                setTextColor(ZLColor.blackSoft)
                text = getString(R.string.duringTheGame)
                setTypeface(null, Typeface.BOLD)
                setFixedFontSize(22f)
                mainLayout.addView(this@apply)
            }

            // Unlike the others, tvTip2 is not added to mainLayout here; it is handed to
            // ViewHelpers.addViewAndCloneConstraints below instead.
            val tvTip2 = TextView(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(MATCH_CONSTRAINT, WRAP_CONTENT)
                id = View.generateViewId()
                setTextColor(ZLColor.blackSoft)
                text = getString(R.string.duringTheGameTip)
                setFixedFontSize(16f)
            }

            // Runs only after every view exists and has its id, since each connect below refers to
            // those ids.
            val mainConstraintSet = ViewHelpers.addViewAndCloneConstraints(mainLayout, tvTip2, mainLayout)
            mainConstraintSet.run {
                // The texts are pinned to both parent edges with equal margins, and the views form
                // a vertical stack: headline, tip, image, subtip, second headline, second tip.
                this.connect(tvHeadline.id, TOP, PARENT_ID, TOP, dpToPxS(12))
                this.connect(tvHeadline.id, LEFT, PARENT_ID, LEFT, dpToPxS(12))
                this.connect(tvHeadline.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(12))

                this.connect(tvTip.id, TOP, tvHeadline.id, BOTTOM, dpToPxS(6))
                this.connect(tvTip.id, LEFT, PARENT_ID, LEFT, dpToPxS(12))
                this.connect(tvTip.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(12))

                // The image has only TOP and LEFT connections, so it keeps its fixed targetWidth
                // and sits against the left margin.
                this.connect(imgTip.id, TOP, tvTip.id, BOTTOM, dpToPxS(8))
                this.connect(imgTip.id, LEFT, PARENT_ID, LEFT, dpToPxS(12))
                // Height is width divided by 2.17142857, so a 760 px wide image gets 350 px of
                // height.
                this.setDimensionRatio(imgTip.id, "2.17142857:1.0") // Width:Height

                this.connect(tvSubTip.id, TOP, imgTip.id, BOTTOM, dpToPxS(6))
                this.connect(tvSubTip.id, LEFT, PARENT_ID, LEFT, dpToPxS(12))
                this.connect(tvSubTip.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(12))

                // The larger 30 margin separates the setup section from the during-the-game
                // section.
                this.connect(tvTipHeadline2.id, TOP, tvSubTip.id, BOTTOM, dpToPxS(30))
                this.connect(tvTipHeadline2.id, LEFT, PARENT_ID, LEFT, dpToPxS(12))
                this.connect(tvTipHeadline2.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(12))

                this.connect(tvTip2.id, TOP, tvTipHeadline2.id, BOTTOM, dpToPxS(6))
                this.connect(tvTip2.id, LEFT, PARENT_ID, LEFT, dpToPxS(12))
                this.connect(tvTip2.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(12))
                // Tying the last view to the parent bottom gives the WRAP_CONTENT layout a height
                // covering the whole stack plus 40 margin, so the scroll view can reach the end.
                this.connect(tvTip2.id, BOTTOM, PARENT_ID, BOTTOM, dpToPxS(40))
            }
            // Nothing in the constraint set takes effect until applyTo, so it must follow all the
            // connect calls.
            mainConstraintSet.applyTo(mainLayout)
        }

        // The scroll view is added only after its layout and constraints are complete.
        contentLayout.addView(svTip)
    }
}
