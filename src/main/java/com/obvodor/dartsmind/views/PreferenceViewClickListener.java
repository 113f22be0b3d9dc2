/*
 * Routes a click to the header or value handler of a bound PreferenceView, together with the
 * clicked view.
 */
package com.obvodor.dartsmind.views;

import android.view.View;

public final class PreferenceViewClickListener
implements View.OnClickListener {
    // Selects which view handler this listener forwards to.
    public final int variant;
    public final PreferenceView view;

    @Override
    public final void onClick(View view) {
        // The parameter shadows the field: this.view is the PreferenceView and view is the clicked
        // one. Nonzero variants reach the value handler.
        switch (this.variant){
            case 0:
                PreferenceView.onHeaderClick(this.view, view);
                return;
            default:
                PreferenceView.onValueClick(this.view, view);
                return;
        }
    }

    public PreferenceViewClickListener(PreferenceView preferenceView, int variant) {
        this.variant = variant;
        this.view = preferenceView;
    }
}
