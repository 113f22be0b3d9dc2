/*
 * A Function0 that returns the lazily resolved value of one of three detector-related objects,
 * casting target according to kind.
 */
package com.obvodor.dartsmind.dartsVision;

import kotlin.jvm.functions.Function0;

public final class DetectorSupplier implements Function0 {

    public final int kind;
    public final Object target;

    public DetectorSupplier(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object target = this.target;
        // Kind 0 expects a CheckInferenceModel, kind 1 a DVSpeedChecker, and any other kind a
        // Detector; a mismatched target fails on invoke with ClassCastException.
        switch (kind) {
            case 0:
                return CheckInferenceModel.lazyModelValue((CheckInferenceModel) target);
            case 1:
                return DVSpeedChecker.lazyCheckerValue((DVSpeedChecker) target);
            default:
                return Detector.lazyDetectorValue((Detector) target);
        }
    }
}
