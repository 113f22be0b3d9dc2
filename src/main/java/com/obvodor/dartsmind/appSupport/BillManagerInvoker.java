/*
 * No-argument function bound to one BillManager; invoking it runs a static callback picked by mode
 * and returns its result.
 */
package com.obvodor.dartsmind.appSupport;

import kotlin.jvm.functions.Function0;

public final class BillManagerInvoker implements Function0 {
    /**
     * 0 runs BillManager.runManagerCallback, 1 onCoinsAdded, 2 onConnectionAttempt, and any other
     * value onPurchaseVerified.
     */
    public final int mode;
    public final BillManager manager;

    public BillManagerInvoker(BillManager billManager, int mode) {
        this.mode = mode;
        this.manager = billManager;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            default: {
                return BillManager$verifyInAppPurchase$1.onPurchaseVerified(this.manager);
            }
            case 2: {
                return BillManager$startConnection$1.onConnectionAttempt(this.manager);
            }
            case 1: {
                return BillManager$addFreeCoinsWhenBuySubscription$1.onCoinsAdded(this.manager);
            }
            case 0: 
        }
        return BillManager.runManagerCallback(this.manager);
    }
}
