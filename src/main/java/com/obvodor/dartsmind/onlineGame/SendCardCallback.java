/*
 * Adapts a SendInvitationCardFragment to a one-argument callback with four handlers: one for the
 * mate response map, two for Integer dialog results and one for a UIFlagInfo.
 */
package com.obvodor.dartsmind.onlineGame;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class SendCardCallback implements Function1 {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final SendInvitationCardFragment fragment;

    public SendCardCallback(SendInvitationCardFragment sendInvitationCardFragment, int n) {
        this.selector = n;
        this.fragment = sendInvitationCardFragment;
    }

    @Override
    public final Object invoke(Object object) {
        // The empty case 0 leaves the switch and casts to Map for onMateResponseChanged. Selector
        // 1 and the default both take an Integer but go to different handlers,
        // onDialogButtonResult and onCancelConfirmationResult, so 3 or any unlisted value lands in
        // onCancelConfirmationResult.
        switch (this.selector) {
            default: {
                return SendInvitationCardFragment.onCancelConfirmationResult(this.fragment, (Integer)object);
            }
            case 2: {
                return SendInvitationCardFragment.handleUiFlagInfo(this.fragment, (UIFlagInfo)object);
            }
            case 1: {
                return SendInvitationCardFragment.onDialogButtonResult(this.fragment, (Integer)object);
            }
            case 0: 
        }
        return SendInvitationCardFragment.onMateResponseChanged(this.fragment, (Map)object);
    }
}
