/*
 * Rebuilds key and id strings by rotating characters and reordering the pieces between separators.
 */
package com.obvodor.dartsmind.dartsVision

internal class APPKey {
    companion object {
        fun setKey(licence: String) : String {
            // Needs at least 12 characters and two "M" separators, or it throws.
            val ss = licence.substring(12) + licence.substring(0, 12)
            val dd = ss.split("M")
            return dd[0] + "M" + dd[2] + "M" + dd[1]
        }
        fun setId(multiLingInfo: String) = multiLingInfo.split("-").let { "${it[1].substring(4) + it[1].substring(0, 4)}-${it[0].substring(3) + it[0].substring(0, 3)}" }
    }
}
