/*
 * No-argument function bound to a BillManager and one string; invoking it passes both to a
 * callback chosen by mode and returns that callback's result.
 */
package com.obvodor.dartsmind.appSupport;

import kotlin.jvm.functions.Function0;

public final class BillManagerStringInvoker implements Function0 {
    /**
     * 0 runs BillManager.runManagerTextCallback, 1 onReceiptSaved, 2 onSubscriptionVerified, and
     * any other value onSubscriptionFailed. All of them receive the manager and then the text.
     */
    public final int mode;
    public final BillManager manager;
    public final String text;

    public BillManagerStringInvoker(BillManager billManager, String text, int mode) {
        this.mode = mode;
        this.manager = billManager;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            default: {
                return BillManager$verifySubscription$1.onSubscriptionFailed(this.manager, this.text);
            }
            case 2: {
                return BillManager$verifySubscription$1.onSubscriptionVerified(this.manager, this.text);
            }
            case 1: {
                return BillManager$saveEncodedReceiptToServer$2.onReceiptSaved(this.manager, this.text);
            }
            case 0: 
        }
        return BillManager.runManagerTextCallback(this.manager, this.text);
    }
}
