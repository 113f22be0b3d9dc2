/*
 * Holds one LiveData of UIFlagInfo, created lazily on the first getUiFlagInfo call and returned as
 * the same instance afterwards. Whoever sets a flag and whoever observes it therefore share one
 * object.
 */
package app.nav;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class UiFlagViewModel extends ViewModel {
    @SuppressWarnings("unchecked")
    public final Lazy<MutableLiveData<UIFlagInfo>> lazyUiFlag = (Lazy<MutableLiveData<UIFlagInfo>>) (Lazy<?>) LazyKt.lazy(new LazyViewModelInitializer(10));

    public final MutableLiveData<UIFlagInfo> getUiFlagInfo() {
        return this.lazyUiFlag.getValue();
    }
}
