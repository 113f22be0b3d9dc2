/*
 * Font sizes, apparently in sp or dp, from small 16 to extraLarge 50.
 */
package com.obvodor.dartsmind.support

class ZLFontSizeFlag {
    companion object {
        const val small = 16
        const val normal = 18
        const val mediumLarge = 20
        const val large = 22
        const val extraLarge = 50
    }
}
