/*
 * Adapts a two-argument Kotlin callback to the value-change or range-change handler of a bound
 * PreferenceAdapter.
 */
package com.obvodor.dartsmind.views;

import kotlin.jvm.functions.Function2;

public final class PreferenceAdapterInvoker
implements Function2 {
    public final PreferenceAdapter adapter;
    // Selects which adapter callback this function forwards to.
    public final int variant;

    @Override
    public final Object invoke(Object first, Object second) {
        // Both arguments are cast to Integer for either handler, and any other argument type
        // throws ClassCastException; nonzero variants reach the range handler.
        switch (this.variant){
            case 0:
                return PreferenceAdapter.onValueChanged(this.adapter, (Integer) first, (Integer) second);
            default:
                return PreferenceAdapter.onRangeChanged(this.adapter, (Integer) first, (Integer) second);
        }
    }

    public PreferenceAdapterInvoker(PreferenceAdapter preferenceAdapter, int variant) {
        this.variant = variant;
        this.adapter = preferenceAdapter;
    }
}
