/*
 * Orders CPInfo values ascending by x, smallest x first.
 */
package com.obvodor.dartsmind.dartsVision

private class CPInfoXComparator1(): Comparator<CPInfo> {
    override fun compare(a: CPInfo, b: CPInfo): Int {
        return compareValues(a.x, b.x)
    }
}
