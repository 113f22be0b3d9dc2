package app.nav;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class SettingsStateViewModel extends ViewModel {
    public long lastTime;
    public final MutableLiveData uiFlagLiveData = new MutableLiveData(0);
    public int count = 0;
    public boolean flag = false;
    public final Lazy lazyA = LazyKt.lazy(new LazyViewModelInitializer(3));
    public final Lazy lazyB = LazyKt.lazy(new LazyViewModelInitializer(4));
}
