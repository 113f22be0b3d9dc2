/*
 * Holds a position that starts at 1 rather than Java's default 0, plus a saved Parcelable state.
 */
package app.nav;

import android.os.Parcelable;

import androidx.lifecycle.ViewModel;

public final class ScrollStateViewModel extends ViewModel {
    public int position;
    public Parcelable savedState;

    public ScrollStateViewModel() {
        this.position = 1;
    }
}
