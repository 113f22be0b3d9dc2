/*
 * Describes one toast: a string id with optional parameters, a duration defaulting to Normal and a
 * color defaulting to Dangerous.
 */
package com.obvodor.dartsmind.zlSupport

data class ToastInfo(val stringId:Int,
                     val parameters: List<String>? = null,
                     val duration:Long = ToastDuration.Normal.duration,
                     val color: Int = ToastColor.Dangerous.color) {
    /**
     * Declared in the body, so it is set after construction and ignored by the generated equals,
     * hashCode and copy.
     */
    var fixedString:String? = null
}
