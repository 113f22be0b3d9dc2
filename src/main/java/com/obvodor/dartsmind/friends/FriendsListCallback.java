/*
 * Adapts six friends-list fragment handlers to a Kotlin one-argument function. The selector given
 * at construction decides which handler receives the value and how that value is cast.
 */
package com.obvodor.dartsmind.friends;

import com.obvodor.dartsmind.appSupport.QueryStatus;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class FriendsListCallback implements Function1 {

    public final int classId;
    public final FriendsListFragment fragment;

    public FriendsListCallback(FriendsListFragment friendsListFragment, int classId) {
        this.classId = classId;
        this.fragment = friendsListFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // Case 0 unboxes its Integer, so a null value throws NullPointerException there. Cases 4
        // and the default pass the boxed Integer on, so null reaches those handlers. Selectors 5
        // and above, or negative ones, all use the default.
        switch (this.classId) {
            case 0:
                int intValue = ((Integer) obj).intValue();
                return FriendsListFragment.onFriendsListLoaded(this.fragment, intValue);
            case 1:
                return FriendsListFragment.onFriendsListLoadFailed(this.fragment, (String) obj);
            case 2:
                return FriendsListFragment.onQueryStatusChanged(this.fragment, (QueryStatus) obj);
            case 3:
                return FriendsListFragment.onPlayerListChanged(this.fragment, (List) obj);
            case 4:
                return FriendsListFragment.onFriendRequestBarUpdated(this.fragment, (Integer) obj);
            default:
                return FriendsListFragment.onFriendRequestAmountChanged(this.fragment, (Integer) obj);
        }
    }
}
