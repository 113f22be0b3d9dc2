/*
 * A top-bar toggle button whose tap flips the selected flag and retints the icon: darkened soft
 * green while selected, and the original drawable colours when not.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.content.res.ColorStateList
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.zlSupport.ZLColor

class DVButton(context: Context) : InGameTopButton(context, false, R.drawable.darts_vision) {

    fun performTapDVButton() {
        isSelected = !isSelected
        updateState()
    }

    /**
     * A null tint list removes tinting, so the icon shows its own colours.
     */
    override fun updateState() {
        if (isSelected) {
            image.imageTintList = ColorStateList.valueOf(ZLColor.greenSoft.darker())
        } else {
            image.imageTintList = null
        }
    }

}
