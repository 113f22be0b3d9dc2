/*
 * Lets one of two IMManager methods run as a no-argument Kotlin callback and returns that method's
 * result.
 */
package com.obvodor.dartsmind.onlineGame;

import kotlin.jvm.functions.Function0;

public final class IMManagerSupplier implements Function0 {
    // Chooses which handler of the manager this instance forwards to.
    public final int selector;
    public final IMManager manager;

    public IMManagerSupplier(IMManager iMManager, int n) {
        this.selector = n;
        this.manager = iMManager;
    }

    @Override
    public final Object invoke() {
        // Selector 0 calls sendSavedUnsentDartIMsNow; any non-zero selector calls
        // repeatOpenIMIfInForeground.
        if (this.selector != 0) {
            return IMManager.repeatOpenIMIfInForeground(this.manager);
        }
        return IMManager.sendSavedUnsentDartIMsNow(this.manager);
    }
}
