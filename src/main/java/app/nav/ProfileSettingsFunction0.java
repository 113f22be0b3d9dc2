/*
 * Zero-argument callback for the profile settings screen that sets the view model's UI flag
 * LiveData to null and returns Unit.
 */
package app.nav;

import com.obvodor.dartsmind.ProfileSettingsFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ProfileSettingsFunction0 implements Function0 {
    public final int variant;
    public final ProfileSettingsFragment fragment;

    public ProfileSettingsFunction0(ProfileSettingsFragment profileSettingsFragment, int i) {
        this.variant = i;
        this.fragment = profileSettingsFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Every branch runs the same code, so variant 0, 1 or any larger value gives the same
        // outcome.
        switch (this.variant) {
            case 0:
                this.fragment.getViewModel().getUiFlagInfo().setValue(null);
                return Unit.INSTANCE;
            case 1:
                this.fragment.getViewModel().getUiFlagInfo().setValue(null);
                return Unit.INSTANCE;
            default:
                this.fragment.getViewModel().getUiFlagInfo().setValue(null);
                return Unit.INSTANCE;
        }
    }
}
