/*
 * Routes a click on one preference entry to the adapter's item handler or switch handler, passing
 * the entry's index captured at construction.
 */
package com.obvodor.dartsmind.views;

import android.view.View;

public final class PreferenceAdapterClickListener
implements View.OnClickListener {
    public final PreferenceAdapter adapter;
    // Selects which adapter handler this listener forwards to.
    public final int variant;
    /**
     * Final and set once, so every click passes the index the listener was built with.
     */
    public final int index;

    @Override
    public final void onClick(View view) {
        switch (this.variant){
            case 0:
                PreferenceAdapter.onItemClick(this.adapter, this.index, view);
                return;
            default:
                PreferenceAdapter.onItemSwitchClick(this.adapter, this.index, view);
                return;
        }
    }

    public PreferenceAdapterClickListener(PreferenceAdapter preferenceAdapter, int index, int variant) {
        this.variant = variant;
        this.adapter = preferenceAdapter;
        this.index = index;
    }
}
