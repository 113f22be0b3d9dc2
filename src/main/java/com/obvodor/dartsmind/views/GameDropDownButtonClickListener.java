/*
 * Routes a view click to one of two static GameDropDownButton handlers, passing the bound button
 * first and the clicked view second.
 */
package com.obvodor.dartsmind.views;

import android.view.View;

public final class GameDropDownButtonClickListener
implements View.OnClickListener {
    // Selects which button handler this listener forwards to.
    public final int variant;
    public final GameDropDownButton button;

    @Override
    public final void onClick(View view) {
        // Only 0 reaches the button handler; any other value, for example 1, falls to the arrow
        // handler.
        switch (this.variant){
            case 0:
                GameDropDownButton.onButtonClick(this.button, view);
                return;
            default:
                GameDropDownButton.onArrowClick(this.button, view);
                return;
        }
    }

    public GameDropDownButtonClickListener(GameDropDownButton gameDropDownButton, int variant) {
        this.variant = variant;
        this.button = gameDropDownButton;
    }
}
