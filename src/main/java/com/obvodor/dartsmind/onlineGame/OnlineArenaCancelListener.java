/*
 * Forwards a dialog's cancel event to one of two OnlineArenaFragment handlers, passing the
 * cancelled DialogInterface through.
 */
package com.obvodor.dartsmind.onlineGame;

import android.content.DialogInterface;

public final class OnlineArenaCancelListener implements DialogInterface.OnCancelListener {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final OnlineArenaFragment fragment;

    public OnlineArenaCancelListener(OnlineArenaFragment onlineArenaFragment, int n) {
        this.selector = n;
        this.fragment = onlineArenaFragment;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Selector 0 goes to onWaitingDialogCancel and any non-zero value goes to
        // onProgressDialogCancel, so each dialog needs its own instance built with the matching
        // selector.
        if (this.selector != 0) {
            OnlineArenaFragment.onProgressDialogCancel(this.fragment, dialogInterface);
            return;
        }
        OnlineArenaFragment.onWaitingDialogCancel(this.fragment, dialogInterface);
    }
}
