/*
 * Dialog cancel listener for the reset stats screen that sets the view model's UI flag LiveData to
 * null when a dialog is cancelled.
 */
package app.nav;

import android.content.DialogInterface;

import com.obvodor.dartsmind.ResetStatsFragment;

public final class ResetStatsCancelListener implements DialogInterface.OnCancelListener {
    public final int variant;
    public final ResetStatsFragment fragment;

    public ResetStatsCancelListener(ResetStatsFragment resetStatsFragment, int variant) {
        this.variant = variant;
        this.fragment = resetStatsFragment;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Both branches are identical, so variant 0 and any other value behave the same.
        switch (this.variant) {
            case 0:
                this.fragment.getViewModel().getUiFlagInfo().setValue(null);
                return;
            default:
                this.fragment.getViewModel().getUiFlagInfo().setValue(null);
                return;
        }
    }
}
