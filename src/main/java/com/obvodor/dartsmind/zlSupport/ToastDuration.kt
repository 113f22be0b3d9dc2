/*
 * Named display durations, from 1200 up to 6000, each exposed as a Long.
 */
package com.obvodor.dartsmind.zlSupport

enum class ToastDuration(val duration: Long) {
    Short(1200L),
    Normal(2000L),
    Long(4000L),
    ExtraLong(6000L)
}
