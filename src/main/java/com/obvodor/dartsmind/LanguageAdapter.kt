/*
 * Shows a fixed list of languages in a RecyclerView and marks the row whose code text equals
 * LanguageManager.codeString with a check icon. That row is also disabled, so only the other rows
 * can be tapped. A tap reports the row's LanguageCode to the listener. After delay(180), every row
 * is rebound, so the check mark follows whatever LanguageManager.codeString holds by then. Each
 * row is a Cell view built in code, held by a CellHolder.
 */
package com.obvodor.dartsmind

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.LanguageCode
import com.obvodor.dartsmind.zlSupport.LanguageInfo
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.MyApplication
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class LanguageAdapter(
    val context: Context,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<LanguageAdapter.CellHolder>() {

    /**
     * List order sets the row positions. A code whose text matches none of these entries leaves
     * every row unchecked and enabled.
     */
    private val languageInfoArray = listOf(
        LanguageInfo(LanguageCode.EN, "English"),
        LanguageInfo(LanguageCode.ZH, "简体中文"),
        LanguageInfo(LanguageCode.DE, "Deutsch"),
        LanguageInfo(LanguageCode.NL, "Dutch"),
        LanguageInfo(LanguageCode.FR, "French")
    )

    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        holder.cell.textView.text = languageInfoArray[position].displayText

        // The current code is read on every bind, so a change only shows once rows are rebound.
        val languageCodeString = LanguageManager.codeString
        val visibility = if (languageInfoArray[position].code.text != languageCodeString) {
            View.GONE
        } else {
            View.VISIBLE
        }
        holder.cell.indicator.visibility = visibility

        // The position is captured when the row is bound; the list never changes, so it still
        // names the right entry when tapped.
        holder.cell.setOnClickListener {
            listener.onItemClick(languageInfoArray[position].code)
            // notifyDataSetChanged rebinds all rows, because both the old and the new selection
            // must change their check mark and enabled state.
            delay(180) {
                notifyDataSetChanged()
            }
        }

        // Both branches set every flag because holders are recycled: a row that was disabled for
        // the old language must be enabled again. A disabled row does not run its click listener,
        // so the current language cannot be picked twice.
        if (languageInfoArray[position].code.text != languageCodeString) {
            holder.cell.indicator.visibility = View.GONE
            holder.cell.isEnabled = true
            holder.cell.isFocusable = true
        } else {
            holder.cell.indicator.visibility = View.VISIBLE
            holder.cell.isEnabled = false
            holder.cell.isFocusable = false
        }
    }

    /**
     * viewType is ignored; every row uses the same Cell layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        return CellHolder(Cell(context))
    }

    override fun getItemCount(): Int {
        return languageInfoArray.size
    }

    interface OnItemClickListener {
        fun onItemClick(languageCode: LanguageCode)
    }

    class CellHolder(var cell: Cell) : RecyclerView.ViewHolder(cell)

    class Cell(context: Context) : ConstraintLayout(context) {
        val textView: TextView
        val indicator: ImageView

        init {
            // Full width, with a fixed height of dpToPxS(48).
            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPxS(48))
            id = generateViewId()
            background = createRippleDrawable(0, ZLColor.grayLight, 0.0f)

            textView = TextView(context).apply {
                // A width of 0 lets the start and end constraints set below decide the text width.
                layoutParams = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
                id = generateViewId()
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setMainFont(20.0f)
                setTextColor(ZLColor.blackSoft)
            }
            addView(textView)

            indicator = ImageView(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(dpToPxS(40), ViewGroup.LayoutParams.MATCH_PARENT)
                id = generateViewId()
                setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_checkable_checked,
                        MyApplication.appContext?.theme
                    )
                )
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                imageTintList = ColorStateList.valueOf(ZLColor.blackSoft)
            }
            addView(indicator)

            // clone(this) copies the constraints of the views already added, so both children and
            // their generated ids must exist first.
            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            constraintSet.connect(textView.id, ConstraintSet.START, id, ConstraintSet.START, dpToPxS(20))
            // The gap of dpToPxS(100) at the end keeps the text clear of the indicator, which is
            // dpToPxS(40) wide and placed dpToPxS(10) from the end.
            constraintSet.connect(textView.id, ConstraintSet.END, id, ConstraintSet.END, dpToPxS(100))
            constraintSet.connect(indicator.id, ConstraintSet.END, id, ConstraintSet.END, dpToPxS(10))
            constraintSet.applyTo(this)
        }
    }

}
