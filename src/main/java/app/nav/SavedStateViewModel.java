/*
 * Keeps one Parcelable state across configuration changes; it is null until assigned.
 */
package app.nav;

import android.os.Parcelable;

import androidx.lifecycle.ViewModel;

public final class SavedStateViewModel extends ViewModel {
    public Parcelable savedState=null;
}
