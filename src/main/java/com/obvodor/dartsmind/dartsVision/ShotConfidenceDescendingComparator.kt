package com.obvodor.dartsmind.dartsVision

import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot

/**
 * Orders Shoot values by cnf descending; a null cnf on either side throws NullPointerException.
 */
private class ShotConfidenceDescendingComparator : Comparator<Shoot> {
    override fun compare(a: Shoot, b: Shoot): Int {
        return compareValues(b.cnf!!, a.cnf!!)
    }
}
