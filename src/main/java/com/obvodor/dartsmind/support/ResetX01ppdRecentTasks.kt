/*
 * Replaces the shared X01ppd recent-task id list with a new empty list.
 */
package com.obvodor.dartsmind.support

object ResetX01ppdRecentTasks : () -> Unit {
    override fun invoke() {
        recentTaskUserIds_X01ppd = arrayListOf()
    }
}
