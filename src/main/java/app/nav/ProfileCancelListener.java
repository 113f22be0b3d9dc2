/*
 * Dialog cancel listener for the profile settings screen that sets the view model's UI flag
 * LiveData to null when a dialog is cancelled, for example by the back key or a tap outside it.
 */
package app.nav;

import android.content.DialogInterface;

import com.obvodor.dartsmind.ProfileSettingsFragment;

public final class ProfileCancelListener implements DialogInterface.OnCancelListener {
    public final int variant;
    public final ProfileSettingsFragment fragment;

    public ProfileCancelListener(ProfileSettingsFragment profileSettingsFragment, int variant) {
        this.variant = variant;
        this.fragment = profileSettingsFragment;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // The variant has no effect on behaviour, since all three branches are identical.
        switch (this.variant) {
            case 0:
                this.fragment.getViewModel().getUiFlagInfo().setValue(null);
                return;
            case 1:
                this.fragment.getViewModel().getUiFlagInfo().setValue(null);
                return;
            default:
                this.fragment.getViewModel().getUiFlagInfo().setValue(null);
                return;
        }
    }
}
