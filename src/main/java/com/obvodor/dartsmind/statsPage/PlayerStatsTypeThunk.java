/*
 * Binds a PlayerType and a PlayerStatsFragment into a no-argument Kotlin function that runs one of
 * two fragment handlers. There is no mode parameter: the order of the constructor arguments sets
 * the mode, so the overload chosen at the call site decides which handler runs.
 */
package com.obvodor.dartsmind.statsPage;

import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType;

import kotlin.jvm.functions.Function0;

public final class PlayerStatsTypeThunk implements Function0 {

    // Selects which of the merged lambda bodies invoke runs.
    public final int mode;

    public final PlayerType playerType;

    public final PlayerStatsFragment fragment;

    /**
     * PlayerType first sets mode 1, so invoke calls onRightButtonTapped.
     */
    public PlayerStatsTypeThunk(PlayerType playerType, PlayerStatsFragment playerStatsFragment) {
        mode = 1;
        this.playerType = playerType;
        fragment = playerStatsFragment;
    }

    /**
     * Fragment first sets mode 0, so invoke calls onPlayerTypeReady.
     */
    public PlayerStatsTypeThunk(PlayerStatsFragment playerStatsFragment, PlayerType playerType) {
        mode = 0;
        this.fragment = playerStatsFragment;
        this.playerType = playerType;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        PlayerStatsFragment playerStatsFragment;
        switch (mode) {
            case 0:
                playerStatsFragment = fragment;
                // Both handlers take the PlayerType before the fragment, whatever order the
                // constructor used.
                return PlayerStatsFragment.onPlayerTypeReady(playerType, playerStatsFragment);
            default:
                playerStatsFragment = fragment;
                return PlayerStatsFragment.onRightButtonTapped(playerType, playerStatsFragment);
        }
    }
}
