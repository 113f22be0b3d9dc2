/*
 * Orders CPInfo values by the wrapped previous comparator, and compares ascending y only when it
 * ties.
 */
package com.obvodor.dartsmind.dartsVision

private class AllPointsCloseYThenComparator(val previous:Comparator<CPInfo>):Comparator<CPInfo> {
    override fun compare(a: CPInfo, b: CPInfo): Int {
        val previousCompare = previous.compare(a, b)
        if (previousCompare != 0) return previousCompare
        return compareValues(a.y, b.y)
    }
}
