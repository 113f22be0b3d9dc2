/*
 * Wraps one of three no-argument HammerWildSelectView callbacks as a Kotlin Function0 and returns
 * whatever that callback returns.
 */
package com.obvodor.dartsmind.views;

import kotlin.jvm.functions.Function0;

public final class HammerWildSelectViewSupplier implements Function0 {
    // Selects which view callback this function forwards to.
    public final int variant;
    public final HammerWildSelectView view;

    public HammerWildSelectViewSupplier(HammerWildSelectView hammerWildSelectView, int variant) {
        this.variant = variant;
        this.view = hammerWildSelectView;
    }

    @Override
    public final Object invoke() {
        // 0 selects hammer, 1 selects wild, and every other value, including negatives such as -1,
        // runs the none handler.
        switch (this.variant){
            case 0:
                return HammerWildSelectView.onHammerSelected(this.view);
            case 1:
                return HammerWildSelectView.onWildSelected(this.view);
            default:
                return HammerWildSelectView.onNoneSelected(this.view);
        }
    }
}
