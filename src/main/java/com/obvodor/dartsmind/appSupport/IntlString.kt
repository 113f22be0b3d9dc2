package com.obvodor.dartsmind.appSupport

/**
 * The number with exactly fractionDigits decimals, '.' as separator and no grouping, whatever the
 * device locale, so another device can read it back with toDoubleOrNull: 12.3456.toIntlString(1)
 * gives "12.3", 7.toIntlString(1) gives "7.0".
 */
fun Number.toIntlString(fractionDigits: Int): String =
    FormatterCache.formatter(fractionDigits, fractionDigits).format(this)
