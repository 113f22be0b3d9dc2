/*
 * A ScrollView whose scrolling can be switched off: while isScrollEnabled is false it neither
 * intercepts nor consumes touches, so they stay with its children and parent.
 */
package com.obvodor.dartsmind.zlSupport

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.widget.ScrollView

class ZLScrollView(context: Context) : ScrollView(context) {
    var isScrollEnabled = true

    /**
     * Instance state is not saved, so the framework does not restore the scroll position.
     */
    init {
        this.isSaveEnabled = false
        this.isSaveFromParentEnabled = false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return isScrollEnabled && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return isScrollEnabled && super.onTouchEvent(ev)
    }
}
