/*
 * Binds a PlayerBoard to a case number so one Function0 can supply either of two board values,
 * taken unchanged from the chosen static method.
 */
package com.obvodor.dartsmind.gamePage;

import kotlin.jvm.functions.Function0;

public final class PlayerBoardSupplier implements Function0 {
    // Selects which PlayerBoard function invoke() forwards to
    public final int caseIndex;
    public final PlayerBoard board;

    public PlayerBoardSupplier(PlayerBoard playerBoard, int i) {
        this.caseIndex = i;
        this.board = playerBoard;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.caseIndex;
        PlayerBoard playerBoard = this.board;
        switch (i) {
            case 0:
                return PlayerBoard.supplyFirstValue(playerBoard);
            // Every case other than 0 yields the second value.
            default:
                return PlayerBoard.supplySecondValue(playerBoard);
        }
    }
}
