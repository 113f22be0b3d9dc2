/*
 * Captures a GameFragment and two strings so one Function0 can produce either of two string-based
 * results. invoke() passes both strings, in constructor order, to the function picked by the case
 * number.
 */
package com.obvodor.dartsmind.gamePage;

import kotlin.jvm.functions.Function0;

public final class GameFragmentStringSupplier implements Function0 {
    // Selects which GameFragment function invoke() forwards to
    public final int caseIndex;
    public final GameFragment fragment;
    /**
     * Declared before firstText, but filled from the constructor's second string argument.
     */
    public final String secondText;
    public final String firstText;

    public GameFragmentStringSupplier(GameFragment gameFragment, String str, String str2, int i) {
        this.caseIndex = i;
        this.fragment = gameFragment;
        this.firstText = str;
        this.secondText = str2;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0:
                return GameFragment.supplyFirstStringResult(this.fragment, this.firstText, this.secondText);
            default:
                return GameFragment.supplySecondStringResult(this.fragment, this.firstText, this.secondText);
        }
    }
}
