/*
 * Lists five states an action can report, including success, failure and error.
 */
package com.obvodor.dartsmind.appSupport

enum class ActionStatus {
    Normal,
    InProgress,
    PositiveDone,
    NegativeDone,
    Error
}
