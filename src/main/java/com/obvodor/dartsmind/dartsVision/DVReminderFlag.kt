/*
 * Seven plain reminder states, None through PerfectBoard, carrying no data or behavior.
 */
package com.obvodor.dartsmind.dartsVision

enum class DVReminderFlag {
    None,
    NoDartboard,
    MakeAllPartsVisible,
    MoveCamCloser,
    CamViewTilted,
    TooStraight,
    PerfectBoard,
}
