/*
 * Binds a BillManager and two strings so that a receipt or purchase callback can run later with no
 * arguments and return its result.
 */
package com.obvodor.dartsmind.appSupport;

import kotlin.jvm.functions.Function0;

public final class BillManagerStringPairInvoker implements Function0 {
    /**
     * 0 calls onConsumableReceiptSaved; every other value calls onPurchaseResult. Both get first
     * and second in the order they were passed to the constructor.
     */
    public final int mode;
    public final BillManager manager;
    public final String first;
    public final String second;

    public BillManagerStringPairInvoker(BillManager billManager, String first, String second, int mode) {
        this.mode = mode;
        this.manager = billManager;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            default: {
                return BillManager$verifyInAppPurchase$1.onPurchaseResult(this.manager, this.first, this.second);
            }
            case 0: 
        }
        return BillManager$saveConsumableReceiptToServer$1.onConsumableReceiptSaved(this.manager, this.first, this.second);
    }
}
