/*
 * Zero-argument callback that forwards the held fragment to one of two static ZLFragment helpers
 * and returns that helper's result. Variant 0 selects onCreate$lambda$0 and any other value
 * selects activateFragment$lambda$2_0.
 */
package com.obvodor.dartsmind.zlSupport;

import kotlin.jvm.functions.Function0;

public final class FragmentFunction0 implements Function0 {
    public final int variant;
    public final ZLFragment fragment;

    public FragmentFunction0(ZLFragment zLFragment, int i) {
        this.variant = i;
        this.fragment = zLFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return ZLFragment.onCreate$lambda$0(this.fragment);
            default:
                return ZLFragment.activateFragment$lambda$2_0(this.fragment);
        }
    }
}
