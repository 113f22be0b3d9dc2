/*
 * Adapts two different result callbacks to one Kotlin one-argument function, and the kind decides
 * how the shared fields are read. Kind 0 carries a GameFragment with a label and a user and
 * expects an Integer index when invoked. Kind 1 carries an OnlineGameManager with two no-argument
 * callbacks and expects a ZLSendIMError.
 */
package com.obvodor.dartsmind.gamePage;

import cn.leancloud.LCUser;

import com.obvodor.dartsmind.onlineGame.OnlineGameManager;
import com.obvodor.dartsmind.onlineGame.ZLSendIMError;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class GameActionFunction implements Function1 {
    public final List items;
    public final int kind;
    // kind 0: the label string, kind 1: the first callback
    public final Object labelOrCallback;
    public final Object owner;
    public final int position;
    public final String title;
    // kind 0: the user, kind 1: the second callback
    public final Object userOrCallback;

    /**
     * Kind 0 constructor. The stored list, title, label, user and position are passed back to the
     * fragment handler together with the index chosen at invoke time.
     */
    public GameActionFunction(GameFragment fragment, List items, String title, String label, LCUser user, int position) {
        this.kind = 0;
        this.owner = fragment;
        this.items = items;
        this.title = title;
        this.labelOrCallback = label;
        this.userOrCallback = user;
        this.position = position;
    }

    public GameActionFunction(OnlineGameManager manager, List items, String title, int position, Function0 firstCallback, Function0 secondCallback) {
        this.kind = 1;
        this.position = position;
        this.owner = manager;
        this.labelOrCallback = firstCallback;
        this.items = items;
        this.title = title;
        this.userOrCallback = secondCallback;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 0 unboxes obj, so a null argument throws NullPointerException. Every other kind
        // casts obj to ZLSendIMError, and a plain cast lets null through to the handler.
        switch (this.kind) {
            case 0:
                return GameFragment.onPlayerActionSelected((GameFragment) this.owner, this.items, this.title, (String) this.labelOrCallback, (LCUser) this.userOrCallback, this.position, ((Integer) obj).intValue());
            default:
                int i = this.position;
                return OnlineGameManager.onSendMessageResult(i, (OnlineGameManager) this.owner, (Function0) this.labelOrCallback, this.items, this.title, (Function0) this.userOrCallback, (ZLSendIMError) obj);
        }
    }
}
