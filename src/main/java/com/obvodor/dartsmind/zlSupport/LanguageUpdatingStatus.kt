/*
 * Declares four plain status constants in the order PendingUpdate, Updating, RecreateActivity,
 * Done; ordinals follow that order.
 */
package com.obvodor.dartsmind.zlSupport

enum class LanguageUpdatingStatus {
    PendingUpdate,
    Updating,
    RecreateActivity,
    Done
}
