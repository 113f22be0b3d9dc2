/*
 * Routes InviteFragment button clicks to its back, share or send handler, chosen by the selector
 * fixed at construction, passing the fragment and the clicked view.
 */
package com.obvodor.dartsmind.coins;

import android.view.View;

public final class InviteClickListener implements View.OnClickListener {
    public final int selector;
    public final InviteFragment fragment;

    public InviteClickListener(InviteFragment inviteFragment, int i) {
        this.selector = i;
        this.fragment = inviteFragment;
    }

    @Override
    public final void onClick(View view) {
        // 0 is back, 1 is share, and 2 or any other value is send.
        switch (selector){
            case 0:
                InviteFragment.onBackClicked(fragment, view);
                return;

            case 1:
                InviteFragment.onShareClicked(fragment, view);
                return;

            default:
                InviteFragment.onSendClicked(fragment, view);
                return;

        }
    }
}
