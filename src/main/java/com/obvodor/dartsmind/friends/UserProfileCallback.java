/*
 * Adapts four user-profile fragment handlers to a Kotlin one-argument function, covering the
 * delete-friend dialog result, the stats view, UI flag info and deletion completion.
 */
package com.obvodor.dartsmind.friends;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import kotlin.jvm.functions.Function1;

public final class UserProfileCallback implements Function1 {

    public final int classId;
    public final UserProfileFragment fragment;

    public UserProfileCallback(UserProfileFragment userProfileFragment, int classId) {
        this.classId = classId;
        this.fragment = userProfileFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // Case 0 unboxes its Integer, so null throws NullPointerException. The default passes the
        // boxed Boolean on unchanged.
        switch (this.classId) {
            case 0:
                int intValue = ((Integer) obj).intValue();
                return UserProfileFragment.onDeleteFriendDialogResult(this.fragment, intValue);
            case 1:
                return UserProfileFragment.setStatsViewDelegate(this.fragment, (UserMiniStatsView) obj);
            case 2:
                return UserProfileFragment.handleUiFlagInfo(this.fragment, (UIFlagInfo) obj);
            default:
                return UserProfileFragment.popBackWhenFriendDeleted(this.fragment, (Boolean) obj);
        }
    }
}
