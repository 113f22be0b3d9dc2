/*
 * Pairs each of the two kinds, Phone and Pad, with a fixed label held in text.
 */
package com.obvodor.dartsmind.zlSupport

enum class DeviceTag(val text: String) {
    Phone("Android phone"),
    Pad("Android pad")
}
