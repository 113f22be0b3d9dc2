/*
 * Factory function for the parts of the invite-to-play page. invoke calls the page init method
 * chosen by kind and returns its result. One class thus supplies the root, title, back button,
 * search field, friend list, send, share and copy buttons, and the empty and loading views.
 */
package com.obvodor.dartsmind.lobby;

import kotlin.jvm.functions.Function0;

public final class InviteToPlaySupplier implements Function0 {
    public final int kind;
    public final InviteToPlayPage page;

    public InviteToPlaySupplier(InviteToPlayPage inviteToPlayPage, int kind) {
        this.kind = kind;
        this.page = inviteToPlayPage;
    }

    @Override
    public final Object invoke() {
        InviteToPlayPage inviteToPlayPage = this.page;
        // Values 0 to 8 each name one part, and 9 or any other value builds the loading view.
        switch (this.kind) {
            case 0:
                return InviteToPlayPage.initRootView(inviteToPlayPage);
            case 1:
                return InviteToPlayPage.initTitleView(inviteToPlayPage);
            case 2:
                return InviteToPlayPage.initBackButton(inviteToPlayPage);
            case 3:
                return InviteToPlayPage.initSearchField(inviteToPlayPage);
            case 4:
                return InviteToPlayPage.initFriendList(inviteToPlayPage);
            case 5:
                return InviteToPlayPage.initSendButton(inviteToPlayPage);
            case 6:
                return InviteToPlayPage.initShareButton(inviteToPlayPage);
            case 7:
                return InviteToPlayPage.initCopyButton(inviteToPlayPage);
            case 8:
                return InviteToPlayPage.initEmptyView(inviteToPlayPage);
            default:
                return InviteToPlayPage.initLoadingView(inviteToPlayPage);
        }
    }
}
