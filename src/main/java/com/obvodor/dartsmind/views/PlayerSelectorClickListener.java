/*
 * Routes a click to the select or remove handler of a bound PlayerSelectorView, passing the
 * clicked view along.
 */
package com.obvodor.dartsmind.views;

import android.view.View;

public final class PlayerSelectorClickListener
implements View.OnClickListener {
    // Selects which selector handler this listener forwards to.
    public final int variant;
    public final PlayerSelectorView selector;

    @Override
    public final void onClick(View view) {
        // Only variant 0 selects; any other value, for example 1, runs the remove handler.
        switch (this.variant){
            case 0:
                PlayerSelectorView.onSelectClick(this.selector, view);
                return;
            default:
                PlayerSelectorView.onRemoveClick(this.selector, view);
                return;
        }
    }

    public PlayerSelectorClickListener(PlayerSelectorView playerSelectorView, int variant) {
        this.variant = variant;
        this.selector = playerSelectorView;
    }
}
