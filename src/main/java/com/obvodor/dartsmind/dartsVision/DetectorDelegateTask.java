/*
 * A Runnable that reports completion to a DetectorDelegate. It casts the delegate to
 * CheckInferenceModel for kind 0 or to DVSpeedChecker otherwise, then calls that class's done
 * handler.
 */
package com.obvodor.dartsmind.dartsVision;

public final class DetectorDelegateTask implements Runnable {

    public final int kind;
    public final DetectorDelegate delegate;

    public DetectorDelegateTask(DetectorDelegate delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        DetectorDelegate delegate = this.delegate;
        // The delegate's runtime type must match kind, because the cast happens only when run
        // executes.
        switch (kind) {
            case 0:
                CheckInferenceModel.onDetectionDone((CheckInferenceModel) delegate);
                return;
            default:
                DVSpeedChecker.onSpeedCheckDone((DVSpeedChecker) delegate);
                return;
        }
    }
}
