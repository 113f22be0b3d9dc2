package app.nav;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class SettingsStateViewModel extends ViewModel {
    public long lastTime;
    public final MutableLiveData<Integer> uiFlagLiveData = new MutableLiveData<>(0);
    public int count = 0;
    public boolean flag = false;
    @SuppressWarnings("unchecked")
    public final Lazy<MutableLiveData<Integer>> lazyA = (Lazy<MutableLiveData<Integer>>) (Lazy<?>) LazyKt.lazy(new LazyViewModelInitializer(3));
    @SuppressWarnings("unchecked")
    public final Lazy<MutableLiveData<UIFlagInfo>> lazyB = (Lazy<MutableLiveData<UIFlagInfo>>) (Lazy<?>) LazyKt.lazy(new LazyViewModelInitializer(4));

    // the number of online users, from the server's countOnlineUsers
    public MutableLiveData<Integer> getCoinsNumber() {
        return uiFlagLiveData;
    }

    public MutableLiveData<Integer> getFriendRequestCount() {
        return lazyA.getValue();
    }

    public MutableLiveData<UIFlagInfo> getUiFlagInfo() {
        return lazyB.getValue();
    }
}
