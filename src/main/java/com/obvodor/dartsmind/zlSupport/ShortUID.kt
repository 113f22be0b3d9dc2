/*
 * Builds random IDs by drawing each character uniformly from a fixed alphabet with Kotlin's
 * default random source. A length of zero or less gives an empty string.
 */
package com.obvodor.dartsmind.zlSupport

class ShortUID {
    companion object {
        fun uidString(length: Int = 8): String {
            var uid = ""
            for (i in 0 until length) {
                // Each draw picks one of 62 characters, so the default 8 give 62^8 ≈ 2.2×10^14
                // IDs.
                uid += base62chars.random()
            }
            return uid
        }

        fun uidStringClear(length: Int = 8): String {
            var uid = ""
            for (i in 0 until length) {
                uid += base62charsClear.random()
            }
            return uid
        }

        private val base62chars =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
                .toCharArray()

        /**
         * Leaves out 0, 1, I, L, O, i, l and o, which look alike, leaving 54 characters.
         */
        private val base62charsClear =
            "23456789ABCDEFGHJKMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz"
                .toCharArray()
    }
}
