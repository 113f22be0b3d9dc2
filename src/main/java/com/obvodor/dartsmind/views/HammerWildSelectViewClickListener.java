/*
 * Routes a view click to one of two static HammerWildSelectView handlers, passing the bound
 * selector view and the clicked view.
 */
package com.obvodor.dartsmind.views;

import android.view.View;

public final class HammerWildSelectViewClickListener
implements View.OnClickListener {
    // Selects which view handler this listener forwards to.
    public final int variant;
    public final HammerWildSelectView view;

    @Override
    public final void onClick(View view) {
        // The parameter shadows the field: this.view is the bound selector and view is the clicked
        // one. Nonzero variants reach the wild handler.
        switch (this.variant){
            case 0:
                HammerWildSelectView.onHammerClick(this.view, view);
                return;
            default:
                HammerWildSelectView.onWildClick(this.view, view);
                return;
        }
    }

    public HammerWildSelectViewClickListener(HammerWildSelectView hammerWildSelectView, int variant) {
        this.variant = variant;
        this.view = hammerWildSelectView;
    }
}
