/*
 * Resets the fragment view model's UI flag info to null when a dialog is cancelled.
 */
package app.nav;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvodor.dartsmind.SelectPlayerFragment;

public final class SelectPlayerCancelListener implements DialogInterface.OnCancelListener {

    public final SelectPlayerFragment fragment;
    public final int mode;

    public SelectPlayerCancelListener(@NonNull SelectPlayerFragment fragment, int mode){
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onCancel(@Nullable DialogInterface p0) {

        // Modes 0, 1 and 2 and every other value all run the same statement, so the mode passed in
        // does not change the outcome.
        switch (mode){
            case 0:
                fragment.getViewModel().getUiFlagInfo().setValue(null);
                break;
            case 1:
                fragment.getViewModel().getUiFlagInfo().setValue(null);
                break;
            case 2:
                fragment.getViewModel().getUiFlagInfo().setValue(null);
                break;
            default:
                fragment.getViewModel().getUiFlagInfo().setValue(null);
                break;
        }
    }
}
