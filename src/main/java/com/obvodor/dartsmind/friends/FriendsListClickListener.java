/*
 * Routes a click on the friends list screen to one of three fragment actions: opening friend
 * requests, retrying the list load, or opening user search from the guide.
 */
package com.obvodor.dartsmind.friends;

import android.view.View;

public final class FriendsListClickListener implements View.OnClickListener {

    public final int classId;
    public final FriendsListFragment fragment;

    public FriendsListClickListener(FriendsListFragment friendsListFragment, int classId) {
        this.classId = classId;
        this.fragment = friendsListFragment;
    }

    @Override
    public final void onClick(View view) {
        int classId = this.classId;
        FriendsListFragment friendsListFragment = this.fragment;
        // Only selectors 0 and 1 are matched explicitly. Every other value, for example 2, opens
        // user search.
        switch (classId) {
            case 0:
                FriendsListFragment.openFriendRequestList(friendsListFragment, view);
                return;
            case 1:
                FriendsListFragment.retryLoadFriendsList(friendsListFragment, view);
                return;
            default:
                FriendsListFragment.openSearchUserFromGuide(friendsListFragment, view);
                return;
        }
    }
}
