/*
 * Provides a borderless, single-line text input with side padding, theme colors, a cursor drawable
 * and a fixed pixel font size; setFixedFontSize can be called again later to change the size.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.textfield.TextInputEditText
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import kotlin.math.min

/**
 * A maxRatio of 0 or less means the font size is not capped.
 */
class ZLEditText(context: Context, val maxRatio: Float = 0f) : TextInputEditText(context) {

    init {
        setPadding(10.dpToPxS(), 0, 10.dpToPxS(), 0)
        background = null
        setHighlightColor(ZLColor.zoneD)
        setTextColor(ZLColor.blackSoft)
        setFixedFontSize(14f, maxRatio)
        isSingleLine = true
        // The !! throws if the cursor drawable cannot be loaded.
        textCursorDrawable = ResourcesCompat.getDrawable(resources, R.drawable.cursor, context.theme)!!
    }

    /**
     * Auto-size is turned off so the computed size holds. The pixel size is sizeFlag × density ×
     * min(displayRatio, maxRatio); for example, 14 × 3 × min(1.2, 1.0) = 42 px. Without a positive
     * cap, the full displayRatio is used.
     */
    fun setFixedFontSize(sizeFlag: Float, maxRatio: Float = 0f) {
        setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_NONE)

        if (maxRatio > 0f) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFlag * ZLDevice.density * min(ZLDevice.displayRatio, maxRatio))
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFlag * ZLDevice.density * ZLDevice.displayRatio)
        }
    }
}
