/*
 * Feeds a RecyclerView with checkout suggestions. A parsed guide map is sorted by score with the
 * highest first, then split into two parallel lists that are read by adapter position. Each row is
 * a CheckoutCellView. loadGuide rebuilds the map and both lists together from another raw
 * resource.
 */
package app.nav

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gamePage.CheckoutGuideParser

class CheckoutGuideAdapter(
	private val context: Context,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * Reverse key order puts the highest score at position 0; scores and guideTexts must always be
	 * derived from the same map so their indices match.
	 */
	private var guideMap = CheckoutGuideParser()
		.parse(R.raw.checkout_guide_do)
		.toSortedMap(reverseOrder())

	private var scores = guideMap.map { it.key }
	private var guideTexts = guideMap.map { it.value }

	fun loadGuide(rawResId: Int) {
		guideMap = CheckoutGuideParser()
			.parse(rawResId)
			.toSortedMap(reverseOrder())
		scores = guideMap.map { it.key }
		guideTexts = guideMap.map { it.value }
	}

	override fun getItemCount(): Int = guideMap.size

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		(holder as ItemViewHolder).item.run {
			titleView.text = scores[position].toString()
			// Text after a '|' is the second suggestion. Hyphens are dropped and commas become " -
			// ": "T20,D20|D10" gives guideA "T20 - D20" and guideB "D10".
			val guides = guideTexts[position].split("|")
			guideA.text = guides[0].replace("-", "").replace(",", " - ")
			// With no '|', guideB is cleared so a recycled cell does not keep an older row's text.
			if (guides.size < 2) {
				guideB.text = ""
			} else {
				guideB.text = guides[1].replace("-", "").replace(",", " - ")
			}

		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val cell = CheckoutCellView(context)
		// The cell is stored back on the holder so onBindViewHolder can reach its text views.
		return ItemViewHolder(cell).apply {
			item = cell
		}
	}
}
