/*
 * Two segment heights: normal 28 and large 38 units.
 */
package com.obvodor.dartsmind.support

class ZLSegHeightFlag {
    companion object {
        const val normal = 28
        const val large = 38
    }
}
