/*
 * Builds a 24dp-high footer strip holding one white panel with 6dp rounded corners that is 36dp
 * tall and shifted up by 12dp. All sizes pass through dpToPxS with navRatio.
 */
package com.obvodor.dartsmind.gameHistory

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio

class DetailFooterView : ConstraintLayout {

    constructor(context: Context): super(context) {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 24.dpToPxS(navRatio))
        id = View.generateViewId()

        val cvBackContainer = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 36.dpToPxS(navRatio))
            id = View.generateViewId()
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 6.dpToPxS(navRatio).toFloat()
            }
            // With a 36dp panel in a 24dp footer, moving up 12dp ends the panel exactly at the
            // footer's bottom edge, and its top reaches 12dp above the footer.
            y = - 12.dpToPxS(navRatio).toFloat()
        }
        addView(cvBackContainer)
    }
}
