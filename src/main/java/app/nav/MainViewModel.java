package app.nav;

import androidx.lifecycle.ViewModel;

import com.obvodor.dartsmind.onlineGame.ViewModelSupplier;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class MainViewModel extends ViewModel {

    /**
     * Each value is created on first access and the first result is reused.
     */
    public final Lazy gameLazy = LazyKt.lazy(new ViewModelSupplier(29));

    public final Lazy firstLiveData = LazyKt.lazy(new LazyViewModelInitializer(0));

    public final Lazy secondLiveData = LazyKt.lazy(new LazyViewModelInitializer(1));
}
