/*
 * Click listener for the lobby fragment. A click goes to the create-game handler when kind is 0
 * and to the filter handler for any other kind.
 */
package com.obvodor.dartsmind.lobby;

import android.view.View;

public final class LobbyFragmentClickListener implements View.OnClickListener {
    public final LobbyFragment fragment;
    public final int kind;

    public LobbyFragmentClickListener(LobbyFragment lobbyFragment, int kind) {
        this.kind = kind;
        this.fragment = lobbyFragment;
    }

    @Override
    public final void onClick(View view) {
        LobbyFragment lobbyFragment = this.fragment;
        // The clicked view is forwarded unchanged together with the fragment, since both handlers
        // are static.
        switch (this.kind) {
            case 0:
                LobbyFragment.onCreateGameClick(lobbyFragment, view);
                return;
            default:
                LobbyFragment.onFilterClick(lobbyFragment, view);
                return;
        }
    }
}
