/*
 * Forwards BuyCoinsFragment button clicks to its back, buy or restore handler based on the
 * selector given at construction, passing the fragment and the view.
 */
package com.obvodor.dartsmind.coins;

import android.view.View;

public final class BuyCoinsClickListener implements View.OnClickListener {
    public final int selector;
    public final BuyCoinsFragment fragment;

    public BuyCoinsClickListener(BuyCoinsFragment buyCoinsFragment, int i) {
        this.selector = i;
        this.fragment = buyCoinsFragment;
    }

    @Override
    public final void onClick(View view) {
        // 0 is back, 1 is buy, and 2 or any other value reaches onRestoreClicked.
        switch (selector){
            case 0:
                BuyCoinsFragment.onBackClicked(fragment, view);
                return;

            case 1:
                BuyCoinsFragment.onBuyClicked(fragment, view);
                return;

            default:
                BuyCoinsFragment.onRestoreClicked(fragment, view);
                return;

        }
    }
}
