/*
 * Adapts one of three static GameFragment handlers into a one-argument function. The captured
 * fragment and UIFlagInfo are combined with the integer passed to invoke(), and the handler's
 * result is returned.
 */
package com.obvodor.dartsmind.gamePage;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import kotlin.jvm.functions.Function1;

public final class GameFragmentFlagInfoFunction implements Function1 {
    // Selects which GameFragment handler invoke() forwards the value to
    public final int caseIndex;
    public final GameFragment fragment;
    public final UIFlagInfo flagInfo;

    public GameFragmentFlagInfoFunction(GameFragment gameFragment, UIFlagInfo flagInfo, int i) {
        this.caseIndex = i;
        this.fragment = gameFragment;
        this.flagInfo = flagInfo;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.caseIndex;
        // The argument must be an Integer. A null fails here with NullPointerException and another
        // type with ClassCastException, in both cases before any handler runs.
        int intValue = ((Integer) obj).intValue();
        switch (i) {
            case 0:
                return GameFragment.handleFirstFlagInfoIndex(this.fragment, this.flagInfo, intValue);
            case 1:
                return GameFragment.handleSecondFlagInfoIndex(this.fragment, this.flagInfo, intValue);
            default:
                return GameFragment.handleThirdFlagInfoIndex(this.fragment, this.flagInfo, intValue);
        }
    }
}
