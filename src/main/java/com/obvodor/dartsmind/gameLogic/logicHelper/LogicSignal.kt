/*
 * Declares plain constants with no data or behaviour, naming steps of dart, player, score-input,
 * sub-leg and leg flow.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

enum class LogicSignal {
    LogicInitial,
    ShootDart,
    BackToPreviousDart,
    BeforeToNextPlayer,
    ToNextPlayerReachLegEnd,
    ToNextPlayerReachSubLegEnd,
    AfterToNextPlayer,
    InputScoreAccepted,
    InputScorePreCheck,
    CancelCurrentInputScore,
    BackToPreviousPlayer,
    LegCompleted,
    StartNewLeg,
    RestartCurrentLeg,
    ToNextSubLeg,
    ArrangeInterface,

    FromUserTap,

    BackToPreviousSubLeg,

    SelectedNumbersUpdated,
    DvBackToPrevPlayer,
}
