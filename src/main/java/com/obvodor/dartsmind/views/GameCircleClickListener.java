/*
 * Routes a view click to one of two static GameCircle handlers, passing the bound circle and the
 * clicked view.
 */
package com.obvodor.dartsmind.views;

import android.view.View;

public final class GameCircleClickListener
implements View.OnClickListener {
    // Selects which circle handler this listener forwards to.
    public final int variant;
    public final GameCircle circle;

    @Override
    public final void onClick(View view) {
        // Only 0 picks the circle handler; every other value, such as 1 or -3, picks the label
        // handler.
        switch (this.variant){
            case 0:
                GameCircle.onCircleClick(this.circle, view);
                return;
            default:
                GameCircle.onLabelClick(this.circle, view);
                return;
        }
    }

    public GameCircleClickListener(GameCircle gameCircle, int variant) {
        this.variant = variant;
        this.circle = gameCircle;
    }
}
