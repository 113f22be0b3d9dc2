/*
 * Click listener for the invite-to-play page. The page and a kind are fixed at construction, and
 * every click is forwarded with its view to the page handler that kind selects.
 */
package com.obvodor.dartsmind.lobby;

import android.view.View;

public final class InviteToPlayClickListener implements View.OnClickListener {
    public final int kind;
    public final InviteToPlayPage page;

    public InviteToPlayClickListener(InviteToPlayPage inviteToPlayPage, int kind) {
        this.kind = kind;
        this.page = inviteToPlayPage;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        InviteToPlayPage inviteToPlayPage = this.page;
        // Kinds 0 to 4 are back, send, search, friends and copy, and share takes any other value.
        // A new button therefore needs its own case before the default, or its clicks would reach
        // share.
        switch (kind) {
            case 0:
                InviteToPlayPage.onBackClick(inviteToPlayPage, view);
                return;
            case 1:
                InviteToPlayPage.onSendClick(inviteToPlayPage, view);
                return;
            case 2:
                InviteToPlayPage.onSearchClick(inviteToPlayPage, view);
                return;
            case 3:
                InviteToPlayPage.onFriendsClick(inviteToPlayPage, view);
                return;
            case 4:
                InviteToPlayPage.onCopyClick(inviteToPlayPage, view);
                return;
            default:
                InviteToPlayPage.onShareClick(inviteToPlayPage, view);
                return;
        }
    }
}
