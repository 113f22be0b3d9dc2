/*
 * Lets one Function0 type stand for any of ten no-argument GameFragment value functions. The
 * constructor fixes the fragment and a case number, and invoke() returns whatever the matching
 * static function returns.
 */
package com.obvodor.dartsmind.gamePage;

import kotlin.jvm.functions.Function0;

public final class GameFragmentValueSupplier implements Function0 {
    // Selects which GameFragment function invoke() forwards to
    public final int caseIndex;
    public final GameFragment fragment;

    public GameFragmentValueSupplier(GameFragment gameFragment, int i) {
        this.caseIndex = i;
        this.fragment = gameFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.caseIndex;
        GameFragment gameFragment = this.fragment;
        // Cases 0 to 8 pick the first nine functions in order, so case 4 calls the fifth.
        switch (i) {
            case 0:
                return GameFragment.supplyFirstValue(gameFragment);
            case 1:
                return GameFragment.supplySecondValue(gameFragment);
            case 2:
                return GameFragment.supplyThirdValue(gameFragment);
            case 3:
                return GameFragment.supplyFourthValue(gameFragment);
            case 4:
                return GameFragment.supplyFifthValue(gameFragment);
            case 5:
                return GameFragment.supplySixthValue(gameFragment);
            case 6:
                return GameFragment.supplySeventhValue(gameFragment);
            case 7:
                return GameFragment.supplyEighthValue(gameFragment);
            case 8:
                return GameFragment.supplyNinthValue(gameFragment);
            // Case 9 and any number outside 0 to 8, negatives included, fall through to the tenth
            // function.
            default:
                return GameFragment.supplyTenthValue(gameFragment);
        }
    }
}
