/*
 * Routes a view click to one of four static GameFragment handlers, passing the captured fragment
 * and the clicked view. The case number chosen at construction fixes the handler for the
 * listener's whole life.
 */
package com.obvodor.dartsmind.gamePage;

import android.view.View;

public final class GameFragmentClickListener implements View.OnClickListener {
    // Selects which GameFragment handler onClick() forwards to
    public final int caseIndex;
    public final GameFragment fragment;

    public GameFragmentClickListener(GameFragment gameFragment, int i) {
        this.caseIndex = i;
        this.fragment = gameFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.caseIndex;
        GameFragment gameFragment = this.fragment;
        switch (i) {
            case 0:
                GameFragment.onFirstButtonClick(gameFragment, view);
                return;
            case 1:
                GameFragment.onSecondButtonClick(gameFragment, view);
                return;
            // Cases 0 to 2 are explicit. 3 and every other value, negatives included, go to the
            // fourth handler.
            case 2:
                GameFragment.onThirdButtonClick(gameFragment, view);
                return;
            default:
                GameFragment.onFourthButtonClick(gameFragment, view);
                return;
        }
    }
}
