/*
 * Captures a GameFragment, a string and a LogicSignal so one Function0 can produce either of two
 * signal results. invoke() passes all three to the static method picked by the case number.
 */
package com.obvodor.dartsmind.gamePage;

import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal;

import kotlin.jvm.functions.Function0;

public final class GameFragmentSignalSupplier implements Function0 {
    // Selects which GameFragment signal function invoke() forwards to
    public final int caseIndex;
    public final GameFragment fragment;
    public final LogicSignal signal;
    public final String text;

    /**
     * The string comes before the signal here, the same order in which both functions receive
     * them.
     */
    public GameFragmentSignalSupplier(GameFragment gameFragment, String str, LogicSignal logicSignal, int i) {
        this.caseIndex = i;
        this.fragment = gameFragment;
        this.text = str;
        this.signal = logicSignal;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0:
                return GameFragment.supplyFirstSignalResult(this.fragment, this.text, this.signal);
            default:
                return GameFragment.supplySecondSignalResult(this.fragment, this.text, this.signal);
        }
    }
}
