/*
 * Corner-radius steps, from tiny 2 to large 12, for rounded drawables.
 */
package com.obvodor.dartsmind.support

class ZLRadiusFlag {
    companion object {
        const val tiny = 2
        const val small = 3
        const val normal = 6
        const val large = 12
    }
}
