/*
 * Callback for the watch game fragment that delivers either a loading flag or a watcher count,
 * depending on kind.
 */
package com.obvodor.dartsmind.lobby;

import kotlin.jvm.functions.Function1;

public final class WatchGameFragmentFunction implements Function1 {
    public final WatchGameFragment fragment;
    public final int kind;

    public WatchGameFragmentFunction(WatchGameFragment watchGameFragment, int kind) {
        this.kind = kind;
        this.fragment = watchGameFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        WatchGameFragment watchGameFragment = this.fragment;
        // Both paths cast without unboxing, so a null Boolean or Integer reaches the handler as
        // null. Kind 0 is loading, and any other kind is the watcher count.
        switch (this.kind) {
            case 0:
                return WatchGameFragment.onLoadingChanged(watchGameFragment, (Boolean) obj);
            default:
                return WatchGameFragment.onWatcherCountChanged(watchGameFragment, (Integer) obj);
        }
    }
}
