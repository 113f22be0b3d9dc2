/*
 * Supplies the lobby manager's floating circle or observer, or runs the follow-up step after a
 * circle is shown, chosen by kind.
 */
package com.obvodor.dartsmind.lobby;

import kotlin.jvm.functions.Function0;

public final class LobbyManagerSupplier implements Function0 {
    public final LobbyManager manager;
    public final int kind;

    public LobbyManagerSupplier(LobbyManager lobbyManager, int kind) {
        this.kind = kind;
        this.manager = lobbyManager;
    }

    @Override
    public final Object invoke() {
        LobbyManager lobbyManager = this.manager;
        // Kinds 0 and 1 build parts, and any other kind runs the step defined in a nested class of
        // the manager.
        switch (this.kind) {
            case 0:
                return LobbyManager.initFloatingCircle(lobbyManager);
            case 1:
                return LobbyManager.initObserver(lobbyManager);
            default:
                return LobbyManager$showLobbyGameCircleIfNeed$1.onCircleShown(lobbyManager);
        }
    }
}
