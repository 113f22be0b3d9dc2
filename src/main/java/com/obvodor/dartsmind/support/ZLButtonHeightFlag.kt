/*
 * Groups three button height constants, 48, 38 and 28, in a companion.
 */
package com.obvodor.dartsmind.support

class ZLButtonHeightFlag {
    companion object {
        const val large = 48
        const val normal = 38
        const val small = 28
    }
}
