/*
 * Display variants for ZoneButton; the X01 board uses three of them.
 */
package com.obvodor.dartsmind.virtualBoard

enum class ZoneAppearance {
    ImageOnly,
    MainTextOnly,
    WithSubText,
    WithSubImage
}
