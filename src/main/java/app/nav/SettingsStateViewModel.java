/*
 * Holds an online user count LiveData starting at 0, a lastTime value, a count, a flag, and two
 * lazily created LiveData for a friend request count and UI flag info. Each lazy LiveData is built
 * only on the first call to its getter.
 */
package app.nav;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class SettingsStateViewModel extends ViewModel {
    public long lastTime;
    public final MutableLiveData<Integer> onlineUserCount = new MutableLiveData<>(0);
    public int count = 0;
    public boolean flag = false;
    @SuppressWarnings("unchecked")
    public final Lazy<MutableLiveData<Integer>> friendRequestCountLazy = (Lazy<MutableLiveData<Integer>>) (Lazy<?>) LazyKt.lazy(new LazyViewModelInitializer(3));
    @SuppressWarnings("unchecked")
    public final Lazy<MutableLiveData<UIFlagInfo>> uiFlagInfoLazy = (Lazy<MutableLiveData<UIFlagInfo>>) (Lazy<?>) LazyKt.lazy(new LazyViewModelInitializer(4));

    // the number of online users, from the server's countOnlineUsers
    public MutableLiveData<Integer> getOnlineUserCount() {
        return onlineUserCount;
    }

    /**
     * Repeated calls return the same LiveData instance held by the Lazy, so all observers share
     * one source.
     */
    public MutableLiveData<Integer> getFriendRequestCount() {
        return friendRequestCountLazy.getValue();
    }

    public MutableLiveData<UIFlagInfo> getUiFlagInfo() {
        return uiFlagInfoLazy.getValue();
    }
}
