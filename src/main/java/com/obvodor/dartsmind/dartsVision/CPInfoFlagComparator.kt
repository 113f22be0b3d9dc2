/*
 * Orders CPInfo values ascending by flag using the standard compareValues.
 */
package com.obvodor.dartsmind.dartsVision

private class CPInfoFlagComparator(): Comparator<CPInfo> {
    override fun compare(a: CPInfo, b: CPInfo): Int {
        return compareValues(a.flag, b.flag)
    }
}
