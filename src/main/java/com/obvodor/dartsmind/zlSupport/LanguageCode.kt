/*
 * Maps each supported language to the lowercase code stored in preferences and used to build a
 * Locale.
 */
package com.obvodor.dartsmind.zlSupport

enum class LanguageCode(val text: String) {
    EN("en"), ZH("zh"), DE("de"), NL("nl"), FR("fr")
}
