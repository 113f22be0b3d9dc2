/*
 * Adapts a two-int Kotlin callback to one of two ATCStatsView segment handlers, reusing the view
 * and PlayerType captured at construction. invoke unboxes both arguments and forwards them with
 * the captured pair, so the mode picked at construction fixes which handler every later call
 * reaches.
 */
package com.obvodor.dartsmind.statsPage;

import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType;

import kotlin.jvm.functions.Function2;

public final class ATCStatsPairFunction implements Function2 {

    // Selects which of the merged lambda bodies invoke runs.
    public final int mode;

    public final ATCStatsView statsView;

    public final PlayerType playerType;

    public ATCStatsPairFunction(ATCStatsView statsView, PlayerType playerType, int mode) {
        this.mode = mode;
        this.statsView = statsView;
        this.playerType = playerType;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        int i = this.mode;
        // Both arguments must be non-null Integers: a null fails unboxing with a
        // NullPointerException and any other type fails the cast.
        int first = ((Integer) p1).intValue();
        int second = ((Integer) p2).intValue();
        // Mode 0 reaches onSeg1Selected; any other value, not just 1, falls through to
        // onSeg2Selected.
        switch (i) {
            case 0:
                return ATCStatsView.onSeg1Selected(statsView, playerType, first, second);
            default:
                return ATCStatsView.onSeg2Selected(statsView, playerType, first, second);
        }
    }
}
