/*
 * Click listener that passes the held fragment and the clicked view to a static ZLEmptyNavFragment
 * handler. Variant 0 calls onNavBarBackClicked and every other value calls
 * onUltraHighNavBackClicked, so one class serves two handlers through its constructor argument.
 */
package com.obvodor.dartsmind.zlSupport;

import android.view.View;

public final class NavClickListener implements View.OnClickListener {
    public final int variant;
    public final ZLEmptyNavFragment fragment;

    public NavClickListener(ZLEmptyNavFragment zLEmptyNavFragment, int i) {
        this.variant = i;
        this.fragment = zLEmptyNavFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                ZLEmptyNavFragment.onNavBarBackClicked(this.fragment, view);
                return;
            default:
                ZLEmptyNavFragment.onUltraHighNavBackClicked(this.fragment, view);
                return;
        }
    }
}
