/*
 * Orders CPInfo values by cnf descending by comparing b before a.
 */
package com.obvodor.dartsmind.dartsVision

private class CPInfoCnfDescendingComparator2(): Comparator<CPInfo> {
    override fun compare(a: CPInfo, b: CPInfo): Int {
        return compareValues(b.cnf, a.cnf)
    }
}
