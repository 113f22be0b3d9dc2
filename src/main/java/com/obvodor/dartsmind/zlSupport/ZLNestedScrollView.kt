/*
 * A NestedScrollView that opts out of saved instance state, both its own and its parent's save
 * pass, so the framework does not restore its scroll position.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context

import androidx.core.widget.NestedScrollView

class ZLNestedScrollView : NestedScrollView {
    constructor (context: Context) : super(context) {
        this.isSaveEnabled = false
        this.isSaveFromParentEnabled = false
    }
}
