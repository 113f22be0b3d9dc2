/*
 * Zero-argument callback that calls one of two static helpers with the held segmented control and
 * returns the result. Variant 0 uses ZLSegmentedControl.activate$lambda$5_0; any other value uses
 * SettingsHammerCricket.init$lambda$3, which belongs to a different class.
 */
package com.obvodor.dartsmind.zlSupport;

import com.obvodor.dartsmind.gameSettingsPage.SettingsHammerCricket;

import kotlin.jvm.functions.Function0;

public final class SegmentedControlFunction0 implements Function0 {
    public final int variant;
    public final ZLSegmentedControl control;

    public SegmentedControlFunction0(ZLSegmentedControl zLSegmentedControl, int i) {
        this.variant = i;
        this.control = zLSegmentedControl;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return ZLSegmentedControl.activate$lambda$5_0(this.control);
            default:
                return SettingsHammerCricket.init$lambda$3(this.control);
        }
    }
}
