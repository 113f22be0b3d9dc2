/*
 * Defers one of thirteen GameLogic calls until invoked. These cover UI flag set checks and updates
 * for frozen and dead players, moving on to the next player, completing a leg, and accepting input
 * scores.
 */
package com.obvodor.dartsmind.gameLogic;

import kotlin.jvm.functions.Function0;

public final class GameLogicThunk implements Function0 {

    public final int classId;
    public final GameLogic logic;

    public GameLogicThunk(GameLogic gameLogic, int classId) {
        this.classId = classId;
        this.logic = gameLogic;
    }

    @Override
    public final Object invoke() {
        int classId = this.classId;
        GameLogic gameLogic = this.logic;
        // Selectors 0 to 11 are matched explicitly. Every other value, including 12 or -1, calls
        // notifyUIFlagInfoSetRefreshed.
        switch (classId) {
            case 0:
                return GameLogic.forwardUIFlagSetCheck(gameLogic);
            case 1:
                return GameLogic.notifyUIFlagInfoSetUpdated(gameLogic);
            case 2:
                return GameLogic.updateFlagInfoSetForFrozenPlayers(gameLogic);
            case 3:
                return GameLogic.updateUIFlagInfoSet(gameLogic);
            case 4:
                return GameLogic.runUpdateUIFlagInfoSetIfNeedLambda(gameLogic);
            case 5:
                return GameLogic.activateAfterToNextPlayer(gameLogic);
            case 6:
                return GameLogic.invokeCompleteLeg(gameLogic);
            case 7:
                return GameLogic.activateAndCompleteLeg(gameLogic);
            case 8:
                return GameLogic.invokeAcceptInputScore(gameLogic);
            case 9:
                return GameLogic.acceptInputScore2(gameLogic);
            case 10:
                return GameLogic.updateFlagInfoSetForDeadPlayers(gameLogic);
            case 11:
                return GameLogic.forwardUIFlagInfoUpdate(gameLogic);
            default:
                return GameLogic.notifyUIFlagInfoSetRefreshed(gameLogic);
        }
    }
}
