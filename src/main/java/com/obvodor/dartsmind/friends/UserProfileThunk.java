/*
 * Defers one of three user-profile fragment calls until invoked: creating the view-model factory,
 * showing the pop menu, or showing the pop menu when the page becomes active.
 */
package com.obvodor.dartsmind.friends;

import kotlin.jvm.functions.Function0;

public final class UserProfileThunk implements Function0 {

    public final int classId;
    public final UserProfileFragment fragment;

    public UserProfileThunk(UserProfileFragment userProfileFragment, int classId) {
        this.classId = classId;
        this.fragment = userProfileFragment;
    }

    @Override
    public final Object invoke() {
        int classId = this.classId;
        UserProfileFragment userProfileFragment = this.fragment;
        // Selector 0 returns whatever factory the fragment builds. Every selector other than 0 or
        // 1 ends up at onPageActiveShowPopMenu.
        switch (classId) {
            case 0:
                return UserProfileFragment.createViewModelFactory(userProfileFragment);
            case 1:
                return UserProfileFragment.showPopMenuAction(userProfileFragment);
            default:
                return UserProfileFragment.onPageActiveShowPopMenu(userProfileFragment);
        }
    }
}
