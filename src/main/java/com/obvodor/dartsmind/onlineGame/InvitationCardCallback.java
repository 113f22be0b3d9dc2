/*
 * Adapts a CanSendGameInvitationFragment to a one-argument Kotlin callback that receives four
 * kinds of value: a send error, a player list, a UIFlagInfo or a Boolean. Each kind is handed to
 * the matching static handler.
 */
package com.obvodor.dartsmind.onlineGame;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class InvitationCardCallback implements Function1 {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final CanSendGameInvitationFragment fragment;

    public InvitationCardCallback(CanSendGameInvitationFragment canSendGameInvitationFragment, int n) {
        this.selector = n;
        this.fragment = canSendGameInvitationFragment;
    }

    @Override
    public final Object invoke(Object object) {
        // The checks run through 0, 1 and 2 in turn. Selector 0 casts to ZLSendIMError for
        // onSendIMError, 1 casts to List for onPlayerListChanged, 2 casts to UIFlagInfo for
        // handleUiFlagInfo, and anything else casts to Boolean for onLoadingChanged; a value of
        // the wrong type throws ClassCastException.
        if (this.selector != 0) {
            if (this.selector != 1) {
                if (this.selector != 2) {
                    return CanSendGameInvitationFragment.onLoadingChanged(this.fragment, (Boolean)object);
                }
                return CanSendGameInvitationFragment.handleUiFlagInfo(this.fragment, (UIFlagInfo)object);
            }
            return CanSendGameInvitationFragment.onPlayerListChanged(this.fragment, (List)object);
        }
        return CanSendGameInvitationFragment.onSendIMError(this.fragment, (ZLSendIMError)object);
    }
}
