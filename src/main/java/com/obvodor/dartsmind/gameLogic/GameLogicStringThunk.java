/*
 * Defers one of two GameLogic calls that take a string: sending progress shots to mates, or
 * forwarding an input shot.
 */
package com.obvodor.dartsmind.gameLogic;

import kotlin.jvm.functions.Function0;

public final class GameLogicStringThunk implements Function0 {

    public final int classId;
    public final GameLogic logic;
    public final String text;

    public GameLogicStringThunk(GameLogic gameLogic, String str, int classId) {
        this.classId = classId;
        this.logic = gameLogic;
        this.text = str;
    }

    @Override
    public final Object invoke() {
        // Any selector other than 0 forwards the input shot.
        switch (this.classId) {
            case 0:
                return GameLogic.sendProgressShootsToMates(this.logic, this.text);
            default:
                return GameLogic.forwardInputShoot(this.logic, this.text);
        }
    }
}
