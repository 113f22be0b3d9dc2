/*
 * One-argument callback for the join lobby game fragment. The kind chooses both the handler and
 * how the argument is cast.
 */
package com.obvodor.dartsmind.lobby;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import kotlin.jvm.functions.Function1;

public final class JoinLobbyGameFunction implements Function1 {
    public final JoinLobbyGameFragment fragment;
    public final int kind;

    public JoinLobbyGameFunction(JoinLobbyGameFragment joinLobbyGameFragment, int kind) {
        this.kind = kind;
        this.fragment = joinLobbyGameFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        JoinLobbyGameFragment joinLobbyGameFragment = this.fragment;
        // Kind 0 unboxes an Integer index, so null throws NullPointerException. Kinds 1 and 2 cast
        // to UIFlagInfo or Boolean and let null through. Every other kind treats the argument as
        // the LobbyCellData of the game to join.
        switch (this.kind) {
            case 0:
                return JoinLobbyGameFragment.onGameSelected(joinLobbyGameFragment, ((Integer) obj).intValue());
            case 1:
                return JoinLobbyGameFragment.onUIFlagChanged(joinLobbyGameFragment, (UIFlagInfo) obj);
            case 2:
                return JoinLobbyGameFragment.onLoadingChanged(joinLobbyGameFragment, (Boolean) obj);
            default:
                return JoinLobbyGameFragment.onJoinGame(joinLobbyGameFragment, (LobbyCellData) obj);
        }
    }
}
