/*
 * Chooses whether ZLNav lays out its tabs as a row or a column.
 */
package com.obvodor.dartsmind.zlSupport

enum class ZLNavStyle {
    Horizontal,
    Vertical,
}
