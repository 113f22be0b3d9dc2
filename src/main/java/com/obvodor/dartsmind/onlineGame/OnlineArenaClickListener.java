/*
 * Routes clicks on the arena screen to six OnlineArenaFragment handlers, with the selector fixed
 * at construction deciding which one and the clicked view passed along.
 */
package com.obvodor.dartsmind.onlineGame;

import android.view.View;

public final class OnlineArenaClickListener implements View.OnClickListener {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final OnlineArenaFragment fragment;

    public OnlineArenaClickListener(OnlineArenaFragment onlineArenaFragment, int n) {
        this.selector = n;
        this.fragment = onlineArenaFragment;
    }

    @Override
    public final void onClick(View view) {
        // Selectors 1 to 4 go to the menu, action button, info and avatar handlers. The empty case
        // 0 drops out of the switch to onBackClick, and the default catches 5 and every other
        // value for onSettingsClick.
        switch (this.selector) {
            default: {
                OnlineArenaFragment.onSettingsClick(this.fragment, view);
                return;
            }
            case 4: {
                OnlineArenaFragment.onAvatarClick(this.fragment, view);
                return;
            }
            case 3: {
                OnlineArenaFragment.onInfoClick(this.fragment, view);
                return;
            }
            case 2: {
                OnlineArenaFragment.onActionButtonClick(this.fragment, view);
                return;
            }
            case 1: {
                OnlineArenaFragment.onMenuClick(this.fragment, view);
                return;
            }
            case 0: 
        }
        // Reached only when the selector is 0.
        OnlineArenaFragment.onBackClick(this.fragment, view);
    }
}
