/*
 * No-argument function for two unrelated deferred calls: a lobby game action on a LobbyFragment,
 * or handling a fetched LCFile for an avatar download. Each constructor fixes the mode, so the
 * types stored in target and extra always match the branch that invoke takes.
 */
package com.obvodor.dartsmind.appSupport;

import cn.leancloud.LCFile;

import com.obvodor.dartsmind.lobby.LobbyFragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LobbyFragmentInvoker implements Function0 {
    public final int mode;
    /**
     * A LobbyFragment in mode 1 and a Function2 in mode 0; extra is likewise a String or an
     * LCFile.
     */
    public final Object target;
    public final String text;
    public final Object extra;
    public final boolean flag;

    public LobbyFragmentInvoker(LobbyFragment lobbyFragment, String text, String extraText, boolean flag) {
        this.mode = 1;
        this.target = lobbyFragment;
        this.text = text;
        this.extra = extraText;
        this.flag = flag;
    }

    public LobbyFragmentInvoker(String text, Function2 function2, LCFile file, boolean flag) {
        this.mode = 0;
        this.text = text;
        this.target = function2;
        this.extra = file;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            default: {
                return LobbyFragment.onLobbyGameAction((LobbyFragment) this.target, this.text, (String)this.extra, this.flag);
            }
            case 0: 
        }
        return DownloadUserAvatarKt$downloadAvatar_smallAmount$3.onAvatarFileFetched(this.text, (Function2) this.target, (LCFile) this.extra, this.flag);
    }
}
