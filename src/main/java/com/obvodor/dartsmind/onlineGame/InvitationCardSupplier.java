/*
 * Gives a CanSendGameInvitationFragment two no-argument callbacks, one to confirm and one to
 * cancel an invitation send, and the selector fixed at construction picks which one an instance
 * runs.
 */
package com.obvodor.dartsmind.onlineGame;

import kotlin.jvm.functions.Function0;

public final class InvitationCardSupplier implements Function0 {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final CanSendGameInvitationFragment fragment;

    public InvitationCardSupplier(CanSendGameInvitationFragment canSendGameInvitationFragment, int n) {
        this.selector = n;
        this.fragment = canSendGameInvitationFragment;
    }

    @Override
    public final Object invoke() {
        // Selector 0 maps to onSendInvitationConfirmed; every other value, negatives included,
        // maps to onSendInvitationCancelled.
        if (this.selector != 0) {
            return CanSendGameInvitationFragment.onSendInvitationCancelled(this.fragment);
        }
        return CanSendGameInvitationFragment.onSendInvitationConfirmed(this.fragment);
    }
}
