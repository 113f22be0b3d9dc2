/*
 * Declares five plain status constants; ordinals follow declaration order, so OK is 4.
 */
package com.obvodor.dartsmind.zlSupport

enum class DVAbilityCode {
    ShouldCheckInferenceTime,
    OSVersionTooLow,
    InvalidDevice,
    InferenceTooSlow,
    OK
}
