/*
 * Sizes that set a ZLButton's corner radius, font and height.
 */
package com.obvodor.dartsmind.zlSupport

enum class ZLButtonSize {
    Small,
    Normal,
    Action
}
