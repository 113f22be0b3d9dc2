/*
 * Adapts a two-int Kotlin callback to one of two SimpleStatsView segment handlers, together with
 * the view and PlayerType captured at construction. invoke unboxes both arguments and returns the
 * chosen handler's result.
 */
package com.obvodor.dartsmind.statsPage;

import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType;

import kotlin.jvm.functions.Function2;

public final class SimpleStatsPairFunction implements Function2 {

    // Selects which of the merged lambda bodies invoke runs.
    public final int mode;

    public final SimpleStatsView view;

    public final PlayerType playerType;

    public SimpleStatsPairFunction(SimpleStatsView view, PlayerType playerType, int mode) {
        this.mode = mode;
        this.view = view;
        this.playerType = playerType;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        int i = this.mode;
        // A null or non-Integer argument throws here, before any handler runs.
        int first = ((Integer) p1).intValue();
        int second = ((Integer) p2).intValue();
        // Mode 0 calls onSeg1Selected; every other mode calls onSeg2Selected.
        switch (i) {
            case 0:
                return SimpleStatsView.onSeg1Selected(view, playerType, first, second);
            default:
                return SimpleStatsView.onSeg2Selected(view, playerType, first, second);
        }
    }
}
