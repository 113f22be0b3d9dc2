/*
 * Adapts one of two static GameFragment handlers into a two-argument function that takes an
 * integer and a string and returns the handler's result.
 */
package com.obvodor.dartsmind.gamePage;

import kotlin.jvm.functions.Function2;

public final class GameFragmentIntStringFunction implements Function2 {
    // Selects which GameFragment handler invoke() forwards the values to
    public final int caseIndex;
    public final GameFragment fragment;

    public GameFragmentIntStringFunction(GameFragment gameFragment, int i) {
        this.caseIndex = i;
        this.fragment = gameFragment;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.caseIndex;
        // The first argument is unboxed, so null throws here. The string may be null, since a cast
        // of null succeeds.
        int intValue = ((Integer) obj).intValue();
        String str = (String) obj2;
        GameFragment gameFragment = this.fragment;
        switch (i) {
            case 0:
                return GameFragment.handleFirstIndexedText(gameFragment, intValue, str);
            default:
                return GameFragment.handleSecondIndexedText(gameFragment, intValue, str);
        }
    }
}
