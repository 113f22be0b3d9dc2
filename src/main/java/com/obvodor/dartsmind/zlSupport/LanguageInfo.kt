/*
 * Pairs a language code with its display text; as a data class it compares by both fields.
 */
package com.obvodor.dartsmind.zlSupport

data class LanguageInfo(
    val code: LanguageCode,
    val displayText: String
)
