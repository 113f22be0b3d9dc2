/*
 * Supplies the watch game fragment's adapter when kind is 0 and its view model for any other kind.
 */
package com.obvodor.dartsmind.lobby;

import kotlin.jvm.functions.Function0;

public final class WatchGameFragmentSupplier implements Function0 {
    public final WatchGameFragment fragment;
    public final int kind;

    public WatchGameFragmentSupplier(WatchGameFragment watchGameFragment, int kind) {
        this.kind = kind;
        this.fragment = watchGameFragment;
    }

    @Override
    public final Object invoke() {
        WatchGameFragment watchGameFragment = this.fragment;
        // The result is returned as Object, so callers cast it to the adapter or view model type
        // themselves.
        switch (this.kind) {
            case 0:
                return WatchGameFragment.initAdapter(watchGameFragment);
            default:
                return WatchGameFragment.initViewModel(watchGameFragment);
        }
    }
}
