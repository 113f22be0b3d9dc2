/*
 * Keeps one US-locale, ungrouped NumberFormat per max/min fraction pair (key "2-0" for
 * formatter(2, 0)) and returns clones, so callers never share or alter a cached instance.
 */
package com.obvodor.dartsmind.appSupport

import java.text.NumberFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object FormatterCache {
    private val cache = ConcurrentHashMap<String, NumberFormat>()

    fun formatter(maxFraction: Int, minFraction: Int): NumberFormat {
        val key = "$maxFraction-$minFraction"
        return cache.getOrPut(key) {
            NumberFormat.getNumberInstance(Locale.US).apply {
                isGroupingUsed = false
                minimumFractionDigits = minFraction
                maximumFractionDigits = maxFraction
            }
        }.clone() as NumberFormat
    }
}
