package app.nav;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class MainViewModel extends ViewModel {

    /**
     * Each value is created on first access and the first result is reused.
     */
    public final Lazy<MutableLiveData<Boolean>> completedLazy = LazyKt.lazy(() -> new MutableLiveData<Boolean>());

    @SuppressWarnings("unchecked")
    public final Lazy<MutableLiveData<UIFlagInfo>> uiFlagLazy = (Lazy<MutableLiveData<UIFlagInfo>>) (Lazy<?>) LazyKt.lazy(new LazyViewModelInitializer(0));

    @SuppressWarnings("unchecked")
    public final Lazy<MutableLiveData<Boolean>> loadingLazy = (Lazy<MutableLiveData<Boolean>>) (Lazy<?>) LazyKt.lazy(new LazyViewModelInitializer(1));

    // the delete-account dialog flag
    public MutableLiveData<UIFlagInfo> getUiFlag() {
        return uiFlagLazy.getValue();
    }

    // true while the password is being checked
    public MutableLiveData<Boolean> getLoading() {
        return loadingLazy.getValue();
    }

    // true once the password is accepted and the account's data is being deleted
    public MutableLiveData<Boolean> getCompleted() {
        return completedLazy.getValue();
    }
}
