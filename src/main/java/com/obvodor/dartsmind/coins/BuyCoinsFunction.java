/*
 * Turns a one-argument Kotlin function call into one of four BuyCoinsFragment callbacks, named for
 * loading, purchase result, coin count and billing readiness, and returns the callback's result.
 */
package com.obvodor.dartsmind.coins;

import kotlin.jvm.functions.Function1;

/**
 * Lambda class.
 */
public final class BuyCoinsFunction implements Function1 {
    public final int selector;
    public final BuyCoinsFragment fragment;

    public BuyCoinsFunction(BuyCoinsFragment buyCoinsFragment, int i) {
        this.selector = i;
        this.fragment = buyCoinsFragment;
    }

    @Override
    public final Object invoke(Object object) {
        switch (selector){
            case 0:
                // Only this branch unboxes, so a null loading flag throws NullPointerException
                // here.
                boolean booleanValue = ((Boolean) object).booleanValue();
                return BuyCoinsFragment.onLoadingChanged(fragment, booleanValue);

            case 1:
                // The remaining branches cast without unboxing, so null reaches the fragment as a
                // null Boolean or Integer.
                return BuyCoinsFragment.onPurchaseFinished(fragment, (Boolean) object);

            case 2:
                return BuyCoinsFragment.onCoinsChanged(fragment, (Integer)object);


            default:
                return BuyCoinsFragment.onBillingReady(fragment, (Boolean)object);
        }
    }
}
