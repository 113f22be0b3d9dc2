/*
 * No-argument function into the lobby fragment. Kinds 0 to 3 build its adapters, floating circle
 * and view model. Higher kinds run actions that retry the connection, create a game and answer the
 * join prompt.
 */
package com.obvodor.dartsmind.lobby;

import kotlin.jvm.functions.Function0;

public final class LobbyFragmentSupplier implements Function0 {
    public final LobbyFragment fragment;
    public final int kind;

    public LobbyFragmentSupplier(LobbyFragment lobbyFragment, int kind) {
        this.kind = kind;
        this.fragment = lobbyFragment;
    }

    @Override
    public final Object invoke() {
        LobbyFragment lobbyFragment = this.fragment;
        // Kind 6 is the join confirmation, and 7 or any other unlisted value is the join
        // cancellation. Both are handled in a nested class rather than on the fragment.
        switch (this.kind) {
            case 0:
                return LobbyFragment.initLobbyAdapter(lobbyFragment);
            case 1:
                return LobbyFragment.initWatchAdapter(lobbyFragment);
            case 2:
                return LobbyFragment.initFloatingCircle(lobbyFragment);
            case 3:
                return LobbyFragment.initViewModel(lobbyFragment);
            case 4:
                return LobbyFragment.onRetryConnect(lobbyFragment);
            case 5:
                return LobbyFragment.onCreateGameTapped(lobbyFragment);
            case 6:
                return LobbyFragment$joinLobbyGame$1.onJoinConfirmed(lobbyFragment);
            default:
                return LobbyFragment$joinLobbyGame$1.onJoinCancelled(lobbyFragment);
        }
    }
}
