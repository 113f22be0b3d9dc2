/*
 * Wraps two ReceiveInvitationCardFragment handlers as no-argument Kotlin callbacks and returns
 * whatever the chosen handler returns.
 */
package com.obvodor.dartsmind.onlineGame;

import kotlin.jvm.functions.Function0;

public final class ReceiveCardSupplier implements Function0 {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final ReceiveInvitationCardFragment fragment;

    public ReceiveCardSupplier(ReceiveInvitationCardFragment receiveInvitationCardFragment, int n) {
        this.selector = n;
        this.fragment = receiveInvitationCardFragment;
    }

    @Override
    public final Object invoke() {
        // Selector 0 runs onCountdownFinished; any other value runs onCardDismissed.
        if (this.selector != 0) {
            return ReceiveInvitationCardFragment.onCardDismissed(this.fragment);
        }
        return ReceiveInvitationCardFragment.onCountdownFinished(this.fragment);
    }
}
