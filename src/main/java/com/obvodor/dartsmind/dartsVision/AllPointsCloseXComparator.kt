/*
 * Orders CPInfo values ascending by x using the standard compareValues.
 */
package com.obvodor.dartsmind.dartsVision

private class AllPointsCloseXComparator():Comparator<CPInfo> {
    override fun compare(a: CPInfo, b: CPInfo): Int {
        return compareValues(a.x, b.x)
    }
}
