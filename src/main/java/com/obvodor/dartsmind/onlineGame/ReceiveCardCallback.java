/*
 * Adapts a ReceiveInvitationCardFragment to a one-argument callback that receives either a dialog
 * result or an IM send error.
 */
package com.obvodor.dartsmind.onlineGame;

import kotlin.jvm.functions.Function1;

public final class ReceiveCardCallback implements Function1 {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final ReceiveInvitationCardFragment fragment;

    public ReceiveCardCallback(ReceiveInvitationCardFragment receiveInvitationCardFragment, int n) {
        this.selector = n;
        this.fragment = receiveInvitationCardFragment;
    }

    @Override
    public final Object invoke(Object object) {
        // Selector 0 casts the value to Integer for onDialogResult. Any other selector casts it to
        // ZLSendIMError for onSendIMError, so a wrong pairing throws ClassCastException.
        if (this.selector != 0) {
            return ReceiveInvitationCardFragment.onSendIMError(this.fragment, (ZLSendIMError)object);
        }
        return ReceiveInvitationCardFragment.onDialogResult(this.fragment, (Integer)object);
    }
}
