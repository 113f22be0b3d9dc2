/*
 * Touch listener that passes the stored target view, the touched view and the event to a static
 * helper, and returns the helper's boolean as the consumed flag.
 */
package com.obvodor.dartsmind.appSupport;

import android.view.MotionEvent;
import android.view.View;

public final class AppViewTouchListener implements View.OnTouchListener {
    /**
     * 0 selects handlePressTouch; any other value selects handleFadeTouch.
     */
    public final int mode;
    public final View view;

    public AppViewTouchListener(View target, int mode) {
        this.mode = mode;
        this.view = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (this.mode) {
            default: {
                return AppHelperFunctionsKt.handleFadeTouch(this.view, view, event);
            }
            case 0: 
        }
        return AppHelperFunctionsKt.handlePressTouch(this.view, view, event);
    }
}
