/*
 * One-argument callback into the lobby fragment that also carries a string fixed at construction.
 * That string is handed to each handler along with the runtime argument.
 */
package com.obvodor.dartsmind.lobby;

import com.obvodor.dartsmind.onlineGame.ZLSendIMError;

import kotlin.jvm.functions.Function1;

public final class LobbyFragmentFunction implements Function1 {
    public final LobbyFragment fragment;
    public final int kind;
    public final String text;

    public LobbyFragmentFunction(LobbyFragment lobbyFragment, int kind, String str) {
        this.kind = kind;
        this.fragment = lobbyFragment;
        this.text = str;
    }

    @Override
    public final Object invoke(Object obj) {
        LobbyFragment lobbyFragment = this.fragment;
        String str = this.text;
        // Kind 0 unboxes an Integer option index and passes the string after it. Other kinds take
        // a ZLSendIMError and pass the string before it, matching each handler's parameter order.
        switch (this.kind) {
            case 0:
                return LobbyFragment.onInviteOptionSelected(lobbyFragment, ((Integer) obj).intValue(), str);
            default:
                return LobbyFragment.onInviteSendResult(lobbyFragment, str, (ZLSendIMError) obj);
        }
    }
}
