/*
 * Click listener that passes the held stepper and the clicked view to a static ZLStepper handler.
 * Variant 0 calls init$lambda$0 and any other value calls init$lambda$1, so each instance is fixed
 * to one handler.
 */
package com.obvodor.dartsmind.zlSupport;

import android.view.View;

public final class StepperClickListener implements View.OnClickListener {
    public final int variant;
    public final ZLStepper stepper;

    public StepperClickListener(ZLStepper zLStepper, int i) {
        this.variant = i;
        this.stepper = zLStepper;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                ZLStepper.init$lambda$0(this.stepper, view);
                return;
            default:
                ZLStepper.init$lambda$1(this.stepper, view);
                return;
        }
    }
}
