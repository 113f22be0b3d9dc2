/*
 * Turns a two-argument Kotlin function call into a call on one of two static selection handlers,
 * adding a target object and a position that are fixed at construction.
 */
package com.obvodor.dartsmind.views;

import com.obvodor.dartsmind.zlSupport.ZLPopMenu;

import kotlin.jvm.functions.Function2;

public final class DualArgDispatcher implements Function2 {
    // 0 forwards to a FriendsGradAdapter, anything else to a ZLPopMenu.
    public final int variant;
    /**
     * Its runtime type must match variant, because invoke casts it and a mismatch throws
     * ClassCastException.
     */
    public final Object target;
    public final int position;

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.variant){
            case 0:
                return FriendsGradAdapter.onFriendSelected((FriendsGradAdapter) this.target, this.position, (String) first, (Boolean) second);
            default:
                return ZLPopMenu.onItemSelected((ZLPopMenu) this.target, this.position, (Integer) first, (Integer) second);
        }
    }

    public DualArgDispatcher(Object target, int position, int variant) {
        this.variant = variant;
        this.target = target;
        this.position = position;
    }
}
