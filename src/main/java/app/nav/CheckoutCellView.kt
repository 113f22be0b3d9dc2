/*
 * Builds one rounded row of a checkout table. A fixed-width score label sits on the left, then two
 * text areas that share the remaining width, split by a thin vertical divider. Kotlin runs init
 * blocks and property initializers in declaration order. So the first init gives the cell its id
 * before anything refers to it, each child adds itself as it is created, and the second init wires
 * the constraints only once all four children exist.
 */
package app.nav

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class CheckoutCellView(context: Context) : ConstraintLayout(context) {

	init {
		// Width fills the parent; the 50dp height is scaled by navRatio, like the other sizes that
		// pass it.
		layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(50, navRatio))
		// The constraints below connect children to this id, so it must be set before the second
		// init runs.
		id = View.generateViewId()
		background = GradientDrawable().apply {
			cornerRadius = dpToPxS(6).toFloat()
			setColor(ZLColor.grayLight)
		}
		// With the outline taken from the rounded background, children that paint their own color,
		// such as the title's dark fill, are clipped to the 6dp corners.
		clipChildren = true
		clipToOutline = true
	}

	/**
	 * Public so the adapter can write the score; the text is centered over a darker block.
	 */
	val titleView: TextView = TextView(context).apply {
		layoutParams = LayoutParams(dpToPxS(60, navRatio), LayoutParams.MATCH_PARENT)
		id = View.generateViewId()
		gravity = Gravity.CENTER
		setMainFont(24f, navRatio)
		setBackgroundColor(ZLColor.grayDeep)
		setTextColor(Color.WHITE)
		addView(this)
	}

	/**
	 * Width is MATCH_CONSTRAINT, so its size comes from the chain set up in the second init rather
	 * than from this value.
	 */
	private val guideAView: TextView = TextView(context).apply {
		layoutParams = LayoutParams(
			LayoutParams.MATCH_CONSTRAINT,
			LayoutParams.MATCH_PARENT
		)
		id = View.generateViewId()
		gravity = Gravity.CENTER
		setMainFont(24f, navRatio)
		setTextColor(ZLColor.blackDeep.withAlpha(.75f))
		addView(this)
	}

	/**
	 * Exposes the private view read-only, so callers can set its text but cannot replace the view.
	 */
	val guideA: TextView
		get() = guideAView

	private val dividerView: View = View(context).apply {
		// 1px-scaled width and 18dp height; the top and bottom constraints below center it
		// vertically.
		layoutParams = LayoutParams(dpToPx(1), dpToPxS(18, navRatio))
		id = View.generateViewId()
		setBackgroundColor(ZLColor.grayDeep.withAlpha(.6f))
		addView(this)
	}

	private val guideBView: TextView =
		TextView(context).apply {
			layoutParams = LayoutParams(
				LayoutParams.MATCH_CONSTRAINT,
				LayoutParams.MATCH_PARENT
			)
			id = View.generateViewId()
			gravity = Gravity.CENTER
			setMainFont(24f, navRatio)
			setTextColor(ZLColor.blackDeep.withAlpha(.75f))
			addView(this)
		}

	val guideB: TextView
		get() = guideBView

	/**
	 * Must stay after every child property: a child declared later would not yet be added or have
	 * an id when the set is cloned and applied.
	 */
	init {
		ConstraintSet().apply {
			// Cloning starts from the children's current layout params, so the widths and heights
			// set above carry over into the applied set.
			clone(this@CheckoutCellView)
			// Each neighbour is linked in both directions, which forms a horizontal chain: title,
			// guideA, divider, guideB.
			connect(titleView.id, ConstraintSet.LEFT, this@CheckoutCellView.id, ConstraintSet.LEFT)
			connect(titleView.id, ConstraintSet.RIGHT, guideAView.id, ConstraintSet.LEFT)

			connect(guideAView.id, ConstraintSet.LEFT, titleView.id, ConstraintSet.RIGHT)
			connect(guideAView.id, ConstraintSet.RIGHT, dividerView.id, ConstraintSet.LEFT)

			// Only the divider gets vertical constraints; the text views already fill the height
			// through MATCH_PARENT.
			connect(dividerView.id, ConstraintSet.TOP, this@CheckoutCellView.id, ConstraintSet.TOP)
			connect(
				dividerView.id,
				ConstraintSet.BOTTOM,
				this@CheckoutCellView.id,
				ConstraintSet.BOTTOM
			)
			connect(
				dividerView.id,
				ConstraintSet.LEFT,
				guideAView.id,
				ConstraintSet.RIGHT
			)
			connect(
				dividerView.id,
				ConstraintSet.RIGHT,
				guideBView.id,
				ConstraintSet.LEFT
			)

			connect(guideBView.id, ConstraintSet.LEFT, dividerView.id, ConstraintSet.RIGHT)
			connect(guideBView.id, ConstraintSet.RIGHT, this@CheckoutCellView.id, ConstraintSet.RIGHT)
			applyTo(this@CheckoutCellView)
		}
	}
}
