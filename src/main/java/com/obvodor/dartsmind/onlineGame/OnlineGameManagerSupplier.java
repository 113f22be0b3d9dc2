/*
 * Exposes three OnlineGameManager operations as no-argument Kotlin callbacks, with each instance
 * bound to one manager and one selector.
 */
package com.obvodor.dartsmind.onlineGame;

import kotlin.jvm.functions.Function0;

public final class OnlineGameManagerSupplier implements Function0 {
    // Chooses which handler of the manager this instance forwards to.
    public final int selector;
    public final OnlineGameManager manager;

    public OnlineGameManagerSupplier(OnlineGameManager onlineGameManager, int n) {
        this.selector = n;
        this.manager = onlineGameManager;
    }

    @Override
    public final Object invoke() {
        // The empty case 0 leaves the switch for resendResidualMessage, and 1 calls
        // clearResidualAfterSend. The default takes 2 and every other value for
        // showVideoCoinsToast.
        switch (this.selector) {
            default: {
                return OnlineGameManager.showVideoCoinsToast(this.manager);
            }
            case 1: {
                return OnlineGameManager.clearResidualAfterSend(this.manager);
            }
            case 0: 
        }
        return OnlineGameManager.resendResidualMessage(this.manager);
    }
}
