/*
 * Runs one of eleven no-argument OnlineArenaFragment handlers, chosen by the selector, and returns
 * its result, so each instance fits wherever a Kotlin Function0 is expected.
 */
package com.obvodor.dartsmind.onlineGame;

import kotlin.jvm.functions.Function0;

public final class OnlineArenaSupplier implements Function0 {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final OnlineArenaFragment fragment;

    public OnlineArenaSupplier(OnlineArenaFragment onlineArenaFragment, int n) {
        this.selector = n;
        this.fragment = onlineArenaFragment;
    }

    @Override
    public final Object invoke() {
        // Cases 0 through 9 map in order to refresh, retry, confirm, dismiss, timeout, finish,
        // reset, reload, leave and resume. The empty default leaves the switch, so 10 and every
        // other value, negatives included, end in onGameRadioHide. For example, selector 7 returns
        // the result of onArenaReload, while 12 returns that of onGameRadioHide.
        switch (this.selector) {
            case 0: {
                return OnlineArenaFragment.onArenaRefresh(this.fragment);
            }
            case 1: {
                return OnlineArenaFragment.onArenaRetry(this.fragment);
            }
            case 2: {
                return OnlineArenaFragment.onArenaConfirm(this.fragment);
            }
            case 3: {
                return OnlineArenaFragment.onArenaDismiss(this.fragment);
            }
            case 4: {
                return OnlineArenaFragment.onArenaTimeout(this.fragment);
            }
            case 5: {
                return OnlineArenaFragment.onArenaFinish(this.fragment);
            }
            case 6: {
                return OnlineArenaFragment.onArenaReset(this.fragment);
            }
            case 7: {
                return OnlineArenaFragment.onArenaReload(this.fragment);
            }
            case 8: {
                return OnlineArenaFragment.onArenaLeave(this.fragment);
            }
            case 9: {
                return OnlineArenaFragment.onArenaResume(this.fragment);
            }
            default: 
        }
        return OnlineArenaFragment.onGameRadioHide(this.fragment);
    }
}
