/*
 * Clamps numbers into bounds and draws or reverses integer ranges, so b(-3, 10) gives 0 and
 * e(1..3) yields 3, 2, 1.
 */
@file:JvmName("RangesKt")

package kotlin.ranges

import kotlin.random.Random

fun a(value: Float): Float = value.coerceIn(0f, 1f)

fun b(value: Int, maximum: Int): Int = value.coerceIn(0, maximum)

fun c(value: Long, range: LongRange): Long = value.coerceIn(range)

fun d(range: IntRange, random: Random.Default): Int = range.random(random)

fun e(range: IntRange): IntProgression = range.reversed()
