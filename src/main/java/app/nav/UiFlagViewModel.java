package app.nav;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class UiFlagViewModel extends ViewModel {
    public final Lazy lazyUiFlag = LazyKt.lazy(new LazyViewModelInitializer(10));

    /**
     * The LiveData is created on first access and reused after that.
     */
    public final MutableLiveData getUiFlagInfo() {
        return (MutableLiveData) this.lazyUiFlag.getValue();
    }
}
