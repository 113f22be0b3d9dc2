/*
 * Shows five fixed languages in a RecyclerView, one LanguageCell per row. Each bind compares the
 * row's code text with LanguageManager.codeString. A match marks the current language with a check
 * and makes the row unclickable. A tap on any other row passes its LanguageCode to the listener's
 * updateAppLanguage.
 */
package app.nav

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvodor.dartsmind.zlSupport.LanguageCode
import com.obvodor.dartsmind.zlSupport.LanguageInfo
import com.obvodor.dartsmind.zlSupport.LanguageManager

class LanguageAdapter(
    context: Context,
    val listener: LanguageFragmentHolder
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val context = context

    val languages = listOf(
        LanguageInfo(LanguageCode.EN, "English"),
        LanguageInfo(LanguageCode.ZH, "简体中文"),
        LanguageInfo(LanguageCode.DE, "Deutsch"),
        LanguageInfo(LanguageCode.NL, "Dutch"),
        LanguageInfo(LanguageCode.FR, "French")
    )

    /**
     * Every row uses the same cell type, so viewType is not read, and the holder keeps a typed
     * reference to the cell for binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = LanguageCell(context)
        val holder = SettingsViewHolder(item)
        holder.item = item
        return holder
    }

    override fun getItemCount(): Int {
        return languages.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates SettingsViewHolder
        // instances.
        holder as SettingsViewHolder


        holder.item.textView.text = languages[position].displayText

        val codeString = LanguageManager.codeString

        holder.item.indicator.visibility = if (languages[position].code.text == codeString) {
            View.VISIBLE
        } else {
            View.GONE
        }

        holder.item.setOnClickListener{
            listener.updateAppLanguage(languages[position].code)
        }

        // Both branches set all three properties because holders are recycled, so a row that was
        // once current would otherwise stay disabled. While disabled, the current row does not
        // fire its click listener.
        if (languages[position].code.text == codeString) {
            holder.item.indicator.visibility = View.VISIBLE
            holder.item.isEnabled = false
            holder.item.isFocusable = false
        }else{
            holder.item.indicator.visibility = View.GONE
            holder.item.isEnabled = true
            holder.item.isFocusable = true
        }

    }

}
