/*
 * Fills the section with one TileLineView that covers it completely, on a deep black background
 * with a matching top line. The view is given zoneD at 0.3 alpha.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout

import com.obvodor.dartsmind.appSupport.addTopLine
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.views.TileLineView
import com.obvodor.dartsmind.zlSupport.ZLColor

class BottomPlaceHolderSection(context: Context): ConstraintLayout(context) {

    init {
        val backgroundView = TileLineView(context, withAlpha(ZLColor.zoneD, 0.3f), true).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = generateViewId()
            setBackgroundColor(ZLColor.blackDeep)
            addTopLine(ZLColor.blackDeep)
        }
        addView(backgroundView)
    }
}
