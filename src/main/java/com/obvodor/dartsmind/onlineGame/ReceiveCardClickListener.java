/*
 * Routes accept and decline clicks on a received invitation card to the static handlers of a
 * ReceiveInvitationCardFragment, passing the clicked view along.
 */
package com.obvodor.dartsmind.onlineGame;

import android.view.View;

public final class ReceiveCardClickListener implements View.OnClickListener {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final ReceiveInvitationCardFragment fragment;

    public ReceiveCardClickListener(ReceiveInvitationCardFragment receiveInvitationCardFragment, int n) {
        this.selector = n;
        this.fragment = receiveInvitationCardFragment;
    }

    @Override
    public final void onClick(View view) {
        // Only selector 0 reaches onAcceptClick; every non-zero value, negatives included, reaches
        // onDeclineClick.
        if (this.selector != 0) {
            ReceiveInvitationCardFragment.onDeclineClick(this.fragment, view);
            return;
        }
        ReceiveInvitationCardFragment.onAcceptClick(this.fragment, view);
    }
}
