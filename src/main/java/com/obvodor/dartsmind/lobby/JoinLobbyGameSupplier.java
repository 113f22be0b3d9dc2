/*
 * Supplies the join lobby game fragment's adapter or view model on demand, choosing by kind.
 */
package com.obvodor.dartsmind.lobby;

import kotlin.jvm.functions.Function0;

public final class JoinLobbyGameSupplier implements Function0 {
    public final JoinLobbyGameFragment fragment;
    public final int kind;

    public JoinLobbyGameSupplier(JoinLobbyGameFragment joinLobbyGameFragment, int kind) {
        this.kind = kind;
        this.fragment = joinLobbyGameFragment;
    }

    @Override
    public final Object invoke() {
        JoinLobbyGameFragment joinLobbyGameFragment = this.fragment;
        // Kind 0 gives the adapter, and every other value gives the view model.
        switch (this.kind) {
            case 0:
                return JoinLobbyGameFragment.initAdapter(joinLobbyGameFragment);
            default:
                return JoinLobbyGameFragment.initViewModel(joinLobbyGameFragment);
        }
    }
}
