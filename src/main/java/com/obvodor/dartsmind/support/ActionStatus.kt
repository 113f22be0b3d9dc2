package com.obvodor.dartsmind.support

/**
 * Progress of an action; PositiveDone and NegativeDone are distinct finished outcomes.
 */
enum class ActionStatus {
    Normal,
    InProgress,
    PositiveDone,
    NegativeDone,
    Error
}
