/*
 * Adapts an OnlineArenaFragment to a one-argument Kotlin callback that covers six handlers, for UI
 * flags, query status, player lists, IM client status, selection results and text. Each argument
 * is cast to the type its handler takes.
 */
package com.obvodor.dartsmind.onlineGame;

import cn.leancloud.im.v2.LCIMClient;

import com.obvodor.dartsmind.appSupport.QueryStatus;
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class OnlineArenaCallback implements Function1 {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final OnlineArenaFragment fragment;

    public OnlineArenaCallback(OnlineArenaFragment onlineArenaFragment, int n) {
        this.selector = n;
        this.fragment = onlineArenaFragment;
    }

    @Override
    public final Object invoke(Object object) {
        // Case 0 has no body, so it leaves the switch and reaches handleUiFlagInfo after it. The
        // default branch takes 5 and every value outside 0 to 4, including negatives, and casts
        // the argument to String for onTextChanged.
        switch (this.selector) {
            default: {
                return OnlineArenaFragment.onTextChanged(this.fragment, (String)object);
            }
            case 4: {
                return OnlineArenaFragment.onSelectionResult(this.fragment, (Integer)object);
            }
            case 3: {
                return OnlineArenaFragment.onImStatusChanged(this.fragment, (LCIMClient.LCIMClientStatus)object);
            }
            case 2: {
                return OnlineArenaFragment.onPlayerInfoListChanged(this.fragment, (List)object);
            }
            case 1: {
                return OnlineArenaFragment.onQueryStatusChanged(this.fragment, (QueryStatus)object);
            }
            case 0: 
        }
        // Reached only when the selector is 0, with the argument cast to UIFlagInfo.
        return OnlineArenaFragment.handleUiFlagInfo(this.fragment, (UIFlagInfo)object);
    }
}
