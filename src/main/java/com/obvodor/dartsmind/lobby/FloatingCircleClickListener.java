/*
 * Routes clicks on the floating circle's views to the circle's static handlers. The kind chosen at
 * construction selects the handler, and the clicked view is passed along.
 */
package com.obvodor.dartsmind.lobby;

import android.view.View;

public final class FloatingCircleClickListener implements View.OnClickListener {
    public final FloatingCircle circle;
    public final int kind;

    public FloatingCircleClickListener(FloatingCircle floatingCircle, int kind) {
        this.kind = kind;
        this.circle = floatingCircle;
    }

    @Override
    public final void onClick(View view) {
        FloatingCircle floatingCircle = this.circle;
        // Kind 0 is the circle itself, 1 is start and 2 is close. Every other kind reaches the
        // expand handler.
        switch (this.kind) {
            case 0:
                FloatingCircle.onCircleClick(floatingCircle, view);
                return;
            case 1:
                FloatingCircle.onStartClick(floatingCircle, view);
                return;
            case 2:
                FloatingCircle.onCloseClick(floatingCircle, view);
                return;
            default:
                FloatingCircle.onExpandClick(floatingCircle, view);
                return;
        }
    }
}
