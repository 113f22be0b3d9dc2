/*
 * No-argument function that carries one boolean into a BillManager$verifySubscription$1 callback
 * and returns that callback's result.
 */
package com.obvodor.dartsmind.appSupport;

import kotlin.jvm.functions.Function0;

public final class BillManagerBooleanInvoker implements Function0 {
    /**
     * 0 calls onSubscriptionState; every other value calls onSubscriptionStatus with the same
     * flag.
     */
    public final int mode;
    public final boolean flag;

    public BillManagerBooleanInvoker(boolean flag, int mode) {
        this.mode = mode;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            default: {
                return BillManager$verifySubscription$1.onSubscriptionStatus(this.flag);
            }
            case 0: 
        }
        return BillManager$verifySubscription$1.onSubscriptionState(this.flag);
    }
}
