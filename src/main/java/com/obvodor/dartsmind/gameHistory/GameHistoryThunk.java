/*
 * Defers one of two game-history list calls until invoked: building the view-model factory, or
 * handling the end of the list being reached.
 */
package com.obvodor.dartsmind.gameHistory;

import kotlin.jvm.functions.Function0;

public final class GameHistoryThunk implements Function0 {

    public final int classId;
    public final GameHistoryListFragment fragment;

    public GameHistoryThunk(GameHistoryListFragment gameHistoryListFragment, int classId) {
        this.classId = classId;
        this.fragment = gameHistoryListFragment;
    }

    @Override
    public final Object invoke() {
        int classId = this.classId;
        GameHistoryListFragment gameHistoryListFragment = this.fragment;
        // Only selector 0 builds the factory. Any other value triggers the list-end handler.
        switch (classId) {
            case 0:
                return GameHistoryListFragment.createViewModelFactory(gameHistoryListFragment);
            default:
                return GameHistoryListFragment$onViewCreated$5.onListEndReached(gameHistoryListFragment);
        }
    }
}
