/*
 * Background styles a ZLButton chooses between in its updateDrawable method.
 */
package com.obvodor.dartsmind.zlSupport

enum class ZLButtonStyle {
    Outlined,
    Default,
    PureText
}
