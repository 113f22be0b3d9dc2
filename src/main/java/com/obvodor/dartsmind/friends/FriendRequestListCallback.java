/*
 * Adapts one of three friend-request fragment handlers to a Kotlin one-argument function, so that
 * an observer can pass in a query status, a list or a string. The value each handler returns
 * becomes the function's result.
 */
package com.obvodor.dartsmind.friends;

import com.obvodor.dartsmind.appSupport.QueryStatus;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class FriendRequestListCallback implements Function1 {

    public final int classId;
    public final FriendRequestListFragment fragment;

    public FriendRequestListCallback(FriendRequestListFragment friendRequestListFragment, int classId) {
        this.classId = classId;
        this.fragment = friendRequestListFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        int classId = this.classId;
        FriendRequestListFragment friendRequestListFragment = this.fragment;
        // Selector 0 expects a QueryStatus, 1 expects a List and any other value expects a String.
        // A value of the wrong type throws ClassCastException at the cast, before any handler
        // runs.
        switch (classId) {
            case 0:
                return FriendRequestListFragment.onQueryStatusChanged(friendRequestListFragment, (QueryStatus) obj);
            case 1:
                return FriendRequestListFragment.updateActionStatuses(friendRequestListFragment, (List) obj);
            default:
                return FriendRequestListFragment$findUserByIds$1.notifyPlayerItemChanged(friendRequestListFragment, (String) obj);
        }
    }
}
