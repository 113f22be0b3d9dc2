/*
 * Holds the text resource, parameters, background color and button label for a toast whose action
 * defaults to doing nothing.
 */
package com.obvodor.dartsmind.zlSupport

import com.obvodor.dartsmind.R

data class ActionToastInfo(
    val stringId: Int,
    val parameters: List<String>? = null,
    val bgColor: Int = ToastColor.Warn.color,
    val actionTextId: Int = R.string.btn_ok,
    val actionFunc: () -> Unit = ::noOpAction
) {
    /**
     * Declared in the body rather than the constructor, so equals, hashCode, toString and copy all
     * ignore it.
     */
    var fixedString: String? = null
    companion object {
        private fun noOpAction() {}
    }
}
