/*
 * Returns, per invoke call, the result of one of three InviteFragment provider methods named for
 * the view model store, creation extras and factory.
 */
package com.obvodor.dartsmind.coins;

import kotlin.jvm.functions.Function0;

/**
 * Lambda class.
 */
public final class InviteSupplier implements Function0 {
    public final int selector;
    public final InviteFragment fragment;

    public InviteSupplier(InviteFragment inviteFragment, int i) {
        this.selector = i;
        this.fragment = inviteFragment;
    }

    @Override
    public final Object invoke() {
        // 0 is the store, 1 the extras, and 2 or any other value the factory.
        switch (selector){
            case 0:
                return InviteFragment.provideViewModelStore(fragment);

            case 1:
                return InviteFragment.provideCreationExtras(fragment);

            default:
                return InviteFragment.provideViewModelFactory(fragment);
        }
    }
}
