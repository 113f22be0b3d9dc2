/*
 * Horizontal scroll view with state saving turned off, so its scroll position is neither saved nor
 * restored.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.widget.HorizontalScrollView

class ZLHorizontalScrollView(context: Context) : HorizontalScrollView(context) {
    init {
        // Disable automatic view state saving
        isSaveEnabled = false
        isSaveFromParentEnabled = false
    }
}
