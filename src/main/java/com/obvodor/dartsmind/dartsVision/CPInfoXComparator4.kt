/*
 * Orders CPInfo values ascending by x using compareValues.
 */
package com.obvodor.dartsmind.dartsVision

private class CPInfoXComparator4(): Comparator<CPInfo> {
    override fun compare(a: CPInfo, b: CPInfo): Int {
        return compareValues(a.x, b.x)
    }
}
