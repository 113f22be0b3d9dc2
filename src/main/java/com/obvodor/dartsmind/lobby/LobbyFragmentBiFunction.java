/*
 * Two-argument callback into the lobby fragment. The kind decides which handler runs and how the
 * second argument is read.
 */
package com.obvodor.dartsmind.lobby;

import kotlin.jvm.functions.Function2;

public final class LobbyFragmentBiFunction implements Function2 {
    public final LobbyFragment fragment;
    public final int kind;

    public LobbyFragmentBiFunction(LobbyFragment lobbyFragment, int kind) {
        this.kind = kind;
        this.fragment = lobbyFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        LobbyFragment lobbyFragment = this.fragment;
        // Both kinds unbox the first argument as an int. Kind 0 also unboxes the second as an int
        // for the scroll handler, while any other kind casts it to String for the invite reply.
        switch (this.kind) {
            case 0:
                return LobbyFragment.onPageScrolled(lobbyFragment, ((Integer) obj).intValue(), ((Integer) obj2).intValue());
            default:
                return LobbyFragment.onInviteReply(lobbyFragment, ((Integer) obj).intValue(), (String) obj2);
        }
    }
}
