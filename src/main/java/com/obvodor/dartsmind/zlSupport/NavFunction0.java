/*
 * Zero-argument callback that returns the result of a static ZLEmptyNavFragment helper applied to
 * the held fragment. Variant 0 uses popBackFromNavBarClick and any other variant uses
 * popBackFromUltraHighNav.
 */
package com.obvodor.dartsmind.zlSupport;

import kotlin.jvm.functions.Function0;

public final class NavFunction0 implements Function0 {
    public final int variant;
    public final ZLEmptyNavFragment fragment;

    public NavFunction0(ZLEmptyNavFragment zLEmptyNavFragment, int i) {
        this.variant = i;
        this.fragment = zLEmptyNavFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return ZLEmptyNavFragment.popBackFromNavBarClick(this.fragment);
            default:
                return ZLEmptyNavFragment.popBackFromUltraHighNav(this.fragment);
        }
    }
}
