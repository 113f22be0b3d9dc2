/*
 * Wraps Kotlin standard-library array extensions as standalone functions that join elements into
 * text, append one element, draw a random element, sort a leading slice up or down, copy ranges
 * between arrays of one element type, and fill arrays. Each function delegates to a single library
 * call, so the functions share no state and need no call order, and bounds checks and exceptions
 * come from those calls.
 */
@file:JvmName("ArraysKt")

package kotlin.collections

import android.text.InputFilter.AllCaps
import com.obvodor.dartsmind.onlineGame.OnlineGameCallback
import kotlin.random.Random
import kotlinx.coroutines.internal.Symbol

fun A(array: IntArray, separator: String, prefix: String, postfix: String): String =
    array.joinToString(separator = separator, prefix = prefix, postfix = postfix)

fun B(
    array: Array<out Any?>,
    separator: String,
    prefix: String,
    postfix: String,
    transform: (Any?) -> CharSequence,
): String = array.joinToString(separator = separator, prefix = prefix, postfix = postfix, transform = transform)

/**
 * Returns a new array one slot longer with element at the end, and values itself is left
 * unchanged.
 */
fun C(values: Array<Any?>, element: AllCaps): Array<Any?> = values + element

/**
 * Throws NoSuchElementException when values is empty.
 */
fun D(values: CharArray, random: Random.Default): Char = values.random(random)

fun E(array: FloatArray, limit: Int) {
    // Sorts only indices 0 until limit and leaves later elements in place, so [3f, 1f, 2f] with
    // limit 2 becomes [1f, 3f, 2f]. A limit above the size or below zero throws.
    array.sort(fromIndex = 0, toIndex = limit)
}

fun F(array: IntArray, limit: Int) {
    array.sort(fromIndex = 0, toIndex = limit)
}

fun G(array: LongArray, limit: Int) {
    array.sort(fromIndex = 0, toIndex = limit)
}

fun H(array: FloatArray, limit: Int) {
    // Uses the same 0 until limit slice as E but puts the largest first, so [1f, 3f, 2f] with
    // limit 2 becomes [3f, 1f, 2f].
    array.sortDescending(0, limit)
}

fun I(array: IntArray, limit: Int) {
    array.sortDescending(0, limit)
}

fun J(array: LongArray, limit: Int) {
    array.sortDescending(0, limit)
}

fun j(
    source: DoubleArray,
    destination: DoubleArray,
    destinationOffset: Int,
    startIndex: Int,
    endIndex: Int,
) {
    // Copies source[startIndex until endIndex] into destination from destinationOffset, so
    // startIndex 2, endIndex 5 and offset 0 fill destination[0..2]. A range outside either array
    // throws IndexOutOfBoundsException.
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

fun k(
    source: FloatArray,
    destination: FloatArray,
    destinationOffset: Int,
    startIndex: Int,
    endIndex: Int,
) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

fun l(
    source: IntArray,
    destination: IntArray,
    destinationOffset: Int,
    startIndex: Int,
    endIndex: Int,
) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

fun m(
    source: LongArray,
    destination: LongArray,
    destinationOffset: Int,
    startIndex: Int,
    endIndex: Int,
) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

fun n(
    source: Array<Any?>,
    destination: Array<Any?>,
    destinationOffset: Int,
    startIndex: Int,
    endIndex: Int,
) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

fun o(
    source: ShortArray,
    destination: ShortArray,
    destinationOffset: Int,
    startIndex: Int,
    endIndex: Int,
) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

fun p(source: ByteArray, destination: ByteArray, startIndex: Int, endIndex: Int) {
    // Leaves destinationOffset at its default of 0, so the slice lands at the start of
    // destination.
    source.copyInto(destination, startIndex = startIndex, endIndex = endIndex)
}

fun q(source: DoubleArray, destination: DoubleArray) {
    // Copies all of source to index 0, so destination must be at least as long as source.
    source.copyInto(destination)
}

fun r(source: FloatArray, destination: FloatArray, destinationOffset: Int) {
    source.copyInto(destination, destinationOffset = destinationOffset)
}

fun s(source: IntArray, destination: IntArray, destinationOffset: Int, endIndex: Int) {
    // Because startIndex defaults to 0, the first endIndex elements of source are copied.
    source.copyInto(destination, destinationOffset = destinationOffset, endIndex = endIndex)
}

fun t(source: LongArray, destination: LongArray, destinationOffset: Int) {
    source.copyInto(destination, destinationOffset = destinationOffset)
}

fun u(source: Array<Any?>, destination: Array<Any?>, destinationOffset: Int, endIndex: Int) {
    source.copyInto(destination, destinationOffset = destinationOffset, endIndex = endIndex)
}

fun v(array: IntArray, value: Int) {
    array.fill(value)
}

// Fills every element with the bit pattern 0x8080808080808080.
fun w(array: LongArray) {
    array.fill(-9187201950435737472L)
}

fun x(array: Array<Any?>, value: Symbol) {
    array.fill(value)
}

fun y(array: Array<out Any?>, buffer: StringBuilder, transform: (Any?) -> CharSequence) {
    // Uses the default ", " separator, so [1, 2] with a toString transform appends <1, 2> to
    // buffer.
    array.joinTo(buffer, prefix = "<", postfix = ">", transform = transform)
}

fun z(
    array: ByteArray,
    separator: String,
    prefix: String,
    postfix: String,
    limit: Int,
    transform: OnlineGameCallback,
): String = array.joinToString(separator = separator, prefix = prefix, postfix = postfix, limit = limit, transform = transform)
