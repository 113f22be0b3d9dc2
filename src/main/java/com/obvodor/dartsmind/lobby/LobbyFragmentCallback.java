/*
 * Gathers the lobby fragment's one-argument callbacks in one class. Each instance keeps the
 * fragment and a kind, and invoke casts its argument to what that kind's handler takes and returns
 * the handler's result. Handlers for messages, UI flags, client status, loading, online users,
 * lobby games, refresh, connection and errors share it with the tap and tab callbacks.
 */
package com.obvodor.dartsmind.lobby;

import cn.leancloud.im.v2.LCIMClient;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class LobbyFragmentCallback implements Function1 {
    public final LobbyFragment fragment;
    public final int kind;

    public LobbyFragmentCallback(LobbyFragment lobbyFragment, int kind) {
        this.kind = kind;
        this.fragment = lobbyFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 10, 11 and any other unlisted value unbox an Integer, so a null argument there
        // throws NullPointerException. The Boolean, String, Set and List kinds pass null through.
        // Kind 5 passes the cell first and the fragment second, the reverse of the other handlers.
        switch (this.kind) {
            case 0:
                return LobbyFragment.onMessageReceived(this.fragment, (String) obj);
            case 1:
                return LobbyFragment.onUIFlagChanged(this.fragment, (UIFlagInfo) obj);
            case 2:
                return LobbyFragment.onClientStatusChanged(this.fragment, (LCIMClient.LCIMClientStatus) obj);
            case 3:
                return LobbyFragment.onLoadingChanged(this.fragment, (Boolean) obj);
            case 4:
                return LobbyFragment.onOnlineUsersChanged(this.fragment, (Set) obj);
            case 5:
                return LobbyFragment.onLobbyCellTapped((LobbyCellData) obj, this.fragment);
            case 6:
                return LobbyFragment.onLobbyGamesChanged(this.fragment, (List) obj);
            case 7:
                return LobbyFragment.onRefreshingChanged(this.fragment, (Boolean) obj);
            case 8:
                return LobbyFragment.onConnectedChanged(this.fragment, (Boolean) obj);
            case 9:
                return LobbyFragment.onErrorMessage(this.fragment, (String) obj);
            case 10:
                return LobbyFragment.onTabSelected(this.fragment, ((Integer) obj).intValue());
            case 11:
                return LobbyFragment.onWatchGameTapped(this.fragment, ((Integer) obj).intValue());
            default:
                return LobbyFragment.onJoinGameTapped(this.fragment, ((Integer) obj).intValue());
        }
    }
}
