/*
 * Routes a dialog cancel to one of three static GameFragment handlers, passing the captured
 * fragment and the cancelled dialog, so one listener type serves several dialogs.
 */
package com.obvodor.dartsmind.gamePage;

import android.content.DialogInterface;

public final class GameFragmentCancelListener implements DialogInterface.OnCancelListener {
    // Selects which GameFragment cancel handler onCancel() forwards to
    public final int caseIndex;
    public final GameFragment fragment;

    public GameFragmentCancelListener(GameFragment gameFragment, int i) {
        this.caseIndex = i;
        this.fragment = gameFragment;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        int i = this.caseIndex;
        GameFragment gameFragment = this.fragment;
        switch (i) {
            case 0:
                GameFragment.onFirstDialogCancel(gameFragment, dialogInterface);
                return;
            // Only 0 and 1 are matched explicitly. 2 and every other number, negatives included,
            // reach the third handler.
            case 1:
                GameFragment.onSecondDialogCancel(gameFragment, dialogInterface);
                return;
            default:
                GameFragment.onThirdDialogCancel(gameFragment, dialogInterface);
                return;
        }
    }
}
