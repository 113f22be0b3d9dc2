/*
 * Returns, per invoke call, the result of one of three BuyCoinsFragment provider methods named for
 * the view model store, creation extras and factory.
 */
package com.obvodor.dartsmind.coins;

import kotlin.jvm.functions.Function0;

/**
 * Lambda class.
 */
public final class BuyCoinsSupplier implements Function0 {
    public final int selector;
    public final BuyCoinsFragment fragment;

    public BuyCoinsSupplier(BuyCoinsFragment buyCoinsFragment, int i) {
        this.selector = i;
        this.fragment = buyCoinsFragment;
    }

    @Override
    public final Object invoke() {
        // 0 is the store, 1 the extras, and 2 or any other value the factory.
        switch (selector){
            case 0:
                return BuyCoinsFragment.provideViewModelStore(fragment);

            case 1:
                return BuyCoinsFragment.provideCreationExtras(fragment);

            default:
                return BuyCoinsFragment.provideViewModelFactory(fragment);
        }
    }
}
