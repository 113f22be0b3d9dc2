/*
 * Passes a one-argument Kotlin function call to InviteFragment as either a code-string change or a
 * loading-flag change, returning the fragment's result.
 */
package com.obvodor.dartsmind.coins;

import kotlin.jvm.functions.Function1;

public final class InviteFunction implements Function1 {
    public final int selector;
    public final InviteFragment fragment;

    public InviteFunction(InviteFragment inviteFragment, int i) {
        this.selector = i;
        this.fragment = inviteFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (selector){
            case 0:
                return InviteFragment.onCodeChanged(fragment, (String) obj);

            default:
                // Any non-zero selector expects a Boolean; a String here throws
                // ClassCastException.
                return InviteFragment.onLoadingChanged(fragment, (Boolean) obj);
        }
    }
}
