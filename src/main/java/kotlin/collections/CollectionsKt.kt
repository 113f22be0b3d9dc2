/*
 * Wraps Kotlin standard-library collection extensions as standalone functions over untyped
 * elements: random picks, in-place removal and retention, copies into arrays and sets, set
 * algebra, joining, searching and min/max. The functions that sum values or build primitive arrays
 * cast each element, so a null or differently typed element throws. No function keeps state
 * between calls.
 */
@file:JvmName("CollectionsKt")

package kotlin.collections

import kotlin.random.Random
import kotlin.ranges.IntRange
import kotlin.sequences.Sequence
import okio.ByteString

/**
 * Returns null instead of throwing when values is empty.
 */
fun A(values: ArrayList<Any?>, random: Random.Default): Any? =
    values.randomOrNull(random)

fun B(values: MutableCollection<Any?>, predicate: (Any?) -> Boolean) {
    values.removeAll(predicate)
}

fun C(values: MutableList<Any?>, predicate: (Any?) -> Boolean) {
    // Drops the Boolean result that tells whether anything was removed.
    values.removeAll(predicate)
}

fun D(values: MutableSet<Any?>, elements: Iterable<Any?>) {
    values.removeAll(elements)
}

fun E(values: ArrayList<Any?>) {
    // Does nothing on an empty list instead of throwing.
    values.removeLastOrNull()
}

fun F(values: MutableSet<Any?>, elements: Iterable<Any?>) {
    values.retainAll(elements)
}

fun G(values: MutableSet<Any?>, predicate: (Any?) -> Boolean) {
    values.retainAll(predicate)
}

/**
 * Returns a new shuffled list, and values keeps its order.
 */
fun H(values: List<Any?>): List<Any?> = values.shuffled()

/**
 * Throws when values is empty or holds more than one element, while J returns null in both cases.
 */
fun I(values: Collection<Any?>): Any? = values.single()

fun J(values: Collection<Any?>): Any? = values.singleOrNull()

/**
 * Compares elements through their own compareTo, so elements of types that cannot be compared with
 * each other throw ClassCastException.
 */
fun K(values: List<Any?>): List<Any?> =
    @Suppress("UNCHECKED_CAST") (values as List<Comparable<Any?>>).sortedDescending()

/**
 * Keeps the order of values, so {1, 2, 3} minus {2} gives {1, 3}.
 */
fun L(values: Set<Any?>, other: Set<Any?>): Set<Any?> = values.subtract(other)

fun M(values: ArrayList<Any?>): Double = values.sumOf { it as Double }

fun N(values: ArrayList<Any?>): Float = values.map { it as Float }.sum()

fun O(values: ArrayList<Any?>): Int = values.sumOf { it as Int }

/**
 * A count above the size returns every element, and a negative count throws
 * IllegalArgumentException.
 */
fun P(values: List<Any?>, count: Int): List<Any?> = values.take(count)

fun Q(values: List<Any?>): BooleanArray =
    values.map { it as Boolean }.toBooleanArray()

fun R(values: List<Any?>): ByteArray =
    values.map { it as Byte }.toByteArray()

fun S(values: List<Any?>): DoubleArray =
    values.map { it as Double }.toDoubleArray()

fun T(values: List<Any?>): FloatArray =
    values.map { it as Float }.toFloatArray()

fun U(values: List<Any?>): HashSet<Any?> = values.toHashSet()

fun V(values: List<Any?>): IntArray =
    values.map { it as Int }.toIntArray()

fun W(values: List<Any?>): LongArray =
    values.map { it as Long }.toLongArray()

fun X(values: IntRange): MutableList<Int> = values.toMutableList()

/**
 * Drops duplicates but keeps first-seen order.
 */
fun Y(values: Collection<Any?>): MutableSet<Any?> = values.toMutableSet()

fun Z(values: List<Any?>): ShortArray =
    values.map { it as Short }.toShortArray()

fun a0(values: Set<Any?>, other: Set<Any?>): Set<Any?> = values.union(other)

fun b0(values: List<Any?>): Iterable<IndexedValue<Any?>> = values.withIndex()

fun c(values: Iterable<Any?>, destination: MutableCollection<Any?>) {
    destination.addAll(values)
}

/**
 * The result is as long as the shorter input, so [a, b, c] with [1, 2] gives [(a, 1), (b, 2)].
 */
fun c0(values: Iterable<Any?>, other: Collection<Any?>): List<Pair<Any?, Any?>> =
    values.zip(other)

fun d(values: MutableCollection<Any?>, sequence: Sequence<Any?>) {
    values.addAll(sequence)
}

fun e(values: MutableCollection<Any?>, array: Array<Any?>) {
    values.addAll(array)
}

/**
 * Returns true for an empty collection.
 */
fun f(values: Collection<Any?>, predicate: (Any?) -> Boolean): Boolean =
    values.all(predicate)

/**
 * Returns a live reversed view, so writes through either list show in the other.
 */
fun g(values: ArrayList<Any?>): MutableList<Any?> =
    values.asReversed()

/**
 * values must be sorted ascending, and a missing key returns -(insertion point) - 1, so searching
 * b in [a, c] gives -2.
 */
fun h(values: List<ByteString?>, bytes: ByteString): Int =
    values.binarySearch(bytes)

/**
 * Returns the size when values is a Collection and 10 for any other Iterable.
 */
fun i(values: Iterable<Any?>): Int =
    values.collectionSizeOrDefault(10)

fun j(values: List<Any?>, type: Class<*>): List<Any?> =
    values.filterIsInstance(type)

fun k(values: List<Any?>): List<Any?> = values.filterNotNull()

fun l(values: Collection<Any?>): Any? = values.first()

fun m(values: List<Iterable<Any?>>): List<Any?> = values.flatten()

fun n(values: Collection<Any?>, other: Collection<Any?>): Set<Any?> =
    values.intersect(other)

fun o(
    values: Collection<Any?>,
    buffer: StringBuilder,
    separator: String,
    prefix: String,
    postfix: String,
    transform: (Any?) -> CharSequence,
): Appendable = values.joinTo(buffer, separator, prefix, postfix, transform = transform)

fun p(
    values: Iterable<Any?>,
    separator: String,
    prefix: String,
    postfix: String,
    transform: (Any?) -> CharSequence,
): String = values.joinToString(separator, prefix, postfix, transform = transform)

fun q(values: Collection<Any?>): Any? = values.last()

fun r(values: Collection<Any?>): Any? = values.lastOrNull()

fun s(values: Collection<Any?>, transform: (Any?) -> Any?): List<Any?> =
    values.map(transform)

fun t(values: List<Any?>): Comparable<Any?>? =
    @Suppress("UNCHECKED_CAST") (values as Iterable<Comparable<Any?>>).maxOrNull()

/**
 * Returns null when values is empty, and NaN if any element is NaN.
 */
fun u(values: List<Any?>): Double? =
    (values as Iterable<Double>).maxOrNull()

fun v(values: ArrayList<Any?>): Float? =
    (values as Iterable<Float>).maxOrNull()

fun w(values: ArrayList<Any?>): Comparable<Any?>? =
    @Suppress("UNCHECKED_CAST") (values as Iterable<Comparable<Any?>>).minOrNull()

/**
 * Removes only the first element equal to the string "value", and later occurrences stay.
 */
fun x(values: Iterable<Any?>): List<Any?> = values.minus("value")

/**
 * Lists the numbers of the range that do not occur in values, so 1..4 minus [2] gives [1, 3, 4].
 */
fun y(values: List<Any?>, range: IntRange): List<Any?> = range.minus(values)

fun z(values: Collection<Any?>, random: Random.Default): Any? =
    values.random(random)
