/*
 * Handles cancellation of the lobby fragment's dialogs. The cancelled dialog is forwarded to the
 * join or waiting handler picked by kind.
 */
package com.obvodor.dartsmind.lobby;

import android.content.DialogInterface;

public final class LobbyFragmentCancelListener implements DialogInterface.OnCancelListener {
    public final LobbyFragment fragment;
    public final int kind;

    public LobbyFragmentCancelListener(LobbyFragment lobbyFragment, int kind) {
        this.kind = kind;
        this.fragment = lobbyFragment;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        LobbyFragment lobbyFragment = this.fragment;
        // Kind 0 is the join dialog, and every other value is treated as the waiting dialog.
        switch (this.kind) {
            case 0:
                LobbyFragment.onJoinDialogCancel(lobbyFragment, dialogInterface);
                return;
            default:
                LobbyFragment.onWaitingDialogCancel(lobbyFragment, dialogInterface);
                return;
        }
    }
}
