package app.nav;

import android.os.Parcelable;

import androidx.lifecycle.ViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class StateHolderViewModel extends ViewModel {
    public final Lazy lazyState = LazyKt.lazy(new LazyViewModelInitializer(5));
    /**
     * Null until a caller stores a state.
     */
    public Parcelable savedState;
}
