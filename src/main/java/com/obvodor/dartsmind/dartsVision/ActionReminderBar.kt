/*
 * Shows a full-size, soft-yellow bar holding a single centered label in bold 20 main font. The
 * label shows at most two lines and starts with empty text, so callers set label.text themselves
 * to show a reminder.
 */
package com.obvodor.dartsmind.dartsVision

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLTextView
import com.obvodor.dartsmind.zlSupport.setMainFont

internal class ActionReminderBar (context: Context) : ConstraintLayout(context) {
    val label = ZLTextView(context)

    init {
        setBackgroundColor(ZLColor.yellowSoft)
        label.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Gives the label its own generated id, since children of a ConstraintLayout are placed by
        // id.
        label.id = View.generateViewId()
        label.setPadding(dpToPxS(12), dpToPxS(1), dpToPxS(12), 0)
        label.setMainFont(20f, bold = true)
        label.setTextColor(ZLColor.blackDeep)
        label.gravity = Gravity.CENTER
        label.maxLines = 2
        label.text = ""
        addView(label)
    }
}
