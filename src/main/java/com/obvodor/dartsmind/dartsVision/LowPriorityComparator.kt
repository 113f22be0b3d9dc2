package com.obvodor.dartsmind.dartsVision

/**
 * Orders ShootGroup values ascending by priority using compareValues.
 */
private class LowPriorityComparator():Comparator<ShootGroup> {
    override fun compare(a: ShootGroup, b: ShootGroup): Int {
        return compareValues(a.priority, b.priority)
    }

}
