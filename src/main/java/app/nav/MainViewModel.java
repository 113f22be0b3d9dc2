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
    public final Lazy<MutableLiveData<Boolean>> gameLazy = LazyKt.lazy(() -> new MutableLiveData<Boolean>());

    @SuppressWarnings("unchecked")
    public final Lazy<MutableLiveData<UIFlagInfo>> firstLiveData = (Lazy<MutableLiveData<UIFlagInfo>>) (Lazy<?>) LazyKt.lazy(new LazyViewModelInitializer(0));

    @SuppressWarnings("unchecked")
    public final Lazy<MutableLiveData<Boolean>> secondLiveData = (Lazy<MutableLiveData<Boolean>>) (Lazy<?>) LazyKt.lazy(new LazyViewModelInitializer(1));

    // the delete-account dialog flag
    public MutableLiveData<UIFlagInfo> getUiFlag() {
        return firstLiveData.getValue();
    }

    // true while the password is being checked
    public MutableLiveData<Boolean> getLoading() {
        return secondLiveData.getValue();
    }

    // true once the password is accepted and the account's data is being deleted
    public MutableLiveData<Boolean> getCompleted() {
        return gameLazy.getValue();
    }
}
