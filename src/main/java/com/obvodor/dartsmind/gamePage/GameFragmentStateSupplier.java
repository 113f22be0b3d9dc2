/*
 * Lets one Function0 type stand for any of thirty no-argument GameFragment state functions. The
 * constructor fixes the fragment and a case number, and each invoke() calls the matching static
 * function and returns its result unchanged.
 */
package com.obvodor.dartsmind.gamePage;

import kotlin.jvm.functions.Function0;

public final class GameFragmentStateSupplier implements Function0 {
    // Selects which GameFragment function invoke() forwards to
    public final int caseIndex;
    public final GameFragment fragment;

    /**
     * Numbers 0 to 28 map one-to-one onto the first twenty-nine functions in order, so case 9
     * calls the tenth. Reordering the cases changes which state the existing callers' numbers
     * return.
     */
    public GameFragmentStateSupplier(GameFragment gameFragment, int i) {
        this.caseIndex = i;
        this.fragment = gameFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The number is final, so a given instance always dispatches to the same function however
        // often it is invoked.
        int i = this.caseIndex;
        GameFragment gameFragment = this.fragment;
        // The switch compares only the stored number. The fragment is passed on without checks, so
        // a null fragment reaches the chosen function as is.
        switch (i) {
            case 0:
                return GameFragment.supplyFirstState(gameFragment);
            case 1:
                return GameFragment.supplySecondState(gameFragment);
            case 2:
                return GameFragment.supplyThirdState(gameFragment);
            case 3:
                return GameFragment.supplyFourthState(gameFragment);
            case 4:
                return GameFragment.supplyFifthState(gameFragment);
            case 5:
                return GameFragment.supplySixthState(gameFragment);
            case 6:
                return GameFragment.supplySeventhState(gameFragment);
            case 7:
                return GameFragment.supplyEighthState(gameFragment);
            case 8:
                return GameFragment.supplyNinthState(gameFragment);
            case 9:
                return GameFragment.supplyTenthState(gameFragment);
            case 10:
                return GameFragment.supplyEleventhState(gameFragment);
            case 11:
                return GameFragment.supplyTwelfthState(gameFragment);
            case 12:
                return GameFragment.supplyThirteenthState(gameFragment);
            case 13:
                return GameFragment.supplyFourteenthState(gameFragment);
            case 14:
                return GameFragment.supplyFifteenthState(gameFragment);
            case 15:
                return GameFragment.supplySixteenthState(gameFragment);
            case 16:
                return GameFragment.supplySeventeenthState(gameFragment);
            case 17:
                return GameFragment.supplyEighteenthState(gameFragment);
            case 18:
                return GameFragment.supplyNineteenthState(gameFragment);
            case 19:
                return GameFragment.supplyTwentiethState(gameFragment);
            case 20:
                return GameFragment.supplyTwentyFirstState(gameFragment);
            case 21:
                return GameFragment.supplyTwentySecondState(gameFragment);
            case 22:
                return GameFragment.supplyTwentyThirdState(gameFragment);
            case 23:
                return GameFragment.supplyTwentyFourthState(gameFragment);
            case 24:
                return GameFragment.supplyTwentyFifthState(gameFragment);
            case 25:
                return GameFragment.supplyTwentySixthState(gameFragment);
            case 26:
                return GameFragment.supplyTwentySeventhState(gameFragment);
            case 27:
                return GameFragment.supplyTwentyEighthState(gameFragment);
            case 28:
                return GameFragment.supplyTwentyNinthState(gameFragment);
            // The thirtieth function is the fallback for 29 and for any number outside 0 to 28,
            // including negatives. A wrong index therefore yields a state rather than an error.
            default:
                return GameFragment.supplyThirtiethState(gameFragment);
        }
    }
}
