/*
 * No-argument callback that calls one of three lobby fragment invite handlers with a string fixed
 * at construction.
 */
package com.obvodor.dartsmind.lobby;

import kotlin.jvm.functions.Function0;

public final class LobbyFragmentStringSupplier implements Function0 {
    public final LobbyFragment fragment;
    public final int kind;
    public final String text;

    public LobbyFragmentStringSupplier(LobbyFragment lobbyFragment, int kind, String str) {
        this.kind = kind;
        this.fragment = lobbyFragment;
        this.text = str;
    }

    @Override
    public final Object invoke() {
        LobbyFragment lobbyFragment = this.fragment;
        String str = this.text;
        // Kind 0 accepts and 1 rejects. Every other kind goes to the expired handler, and each
        // handler receives the same stored string.
        switch (this.kind) {
            case 0:
                return LobbyFragment.onAcceptInvite(lobbyFragment, str);
            case 1:
                return LobbyFragment.onRejectInvite(lobbyFragment, str);
            default:
                return LobbyFragment.onInviteExpired(lobbyFragment, str);
        }
    }
}
