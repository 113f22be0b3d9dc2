/*
 * One-argument callback for the new lobby game view. Kind 0 forwards a changed game name string,
 * and any other kind forwards a join result.
 */
package com.obvodor.dartsmind.lobby;

import kotlin.jvm.functions.Function1;

public final class NewLobbyGameViewFunction implements Function1 {
    public final int kind;
    public final NewLobbyGameView view;

    public NewLobbyGameViewFunction(NewLobbyGameView newLobbyGameView, int kind) {
        this.kind = kind;
        this.view = newLobbyGameView;
    }

    @Override
    public final Object invoke(Object obj) {
        NewLobbyGameView newLobbyGameView = this.view;
        // The join result path unboxes an Integer, so a null argument throws NullPointerException,
        // while the name path passes a null string through.
        switch (this.kind) {
            case 0:
                return NewLobbyGameView.onGameNameChanged(newLobbyGameView, (String) obj);
            default:
                return NewLobbyGameView$joinGameTapped$1.onJoinResult(newLobbyGameView, ((Integer) obj).intValue());
        }
    }
}
