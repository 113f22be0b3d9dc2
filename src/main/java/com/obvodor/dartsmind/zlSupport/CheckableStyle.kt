/*
 * Declares two plain constants, RadioButton and LeftCornerCheck, with no data attached.
 */
package com.obvodor.dartsmind.zlSupport

enum class CheckableStyle {
    RadioButton,
    LeftCornerCheck
}
