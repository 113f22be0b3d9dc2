package com.obvodor.dartsmind.dartsVision

/**
 * Orders ShootGroup values ascending by createdTime, smallest value first.
 */
private class CreatedTimeComparator : Comparator<ShootGroup> {
    override fun compare(a: ShootGroup, b: ShootGroup): Int {
        return compareValues(a.createdTime, b.createdTime)
    }
}
