/*
 * Keeps a LiveData of Object, created on the first lazyState.getValue call, and a Parcelable
 * savedState that callers set.
 */
package app.nav;

import android.os.Parcelable;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class StateHolderViewModel extends ViewModel {
    @SuppressWarnings("unchecked")
    public final Lazy<MutableLiveData<Object>> lazyState = (Lazy<MutableLiveData<Object>>) (Lazy<?>) LazyKt.lazy(new LazyViewModelInitializer(5));
    public Parcelable savedState;
}
