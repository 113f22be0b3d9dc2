/*
 * Adapts eleven game-history list handlers to a Kotlin one-argument function, so that observed
 * values reach the fragment. These values are loading, refreshing, deleting, empty, no-more-data
 * and edit-mode flags, the item count, error text, UI flags, dialog results and the chosen filter.
 */
package com.obvodor.dartsmind.gameHistory;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import kotlin.jvm.functions.Function1;

public final class GameHistoryCallback implements Function1 {

    public final int classId;
    public final GameHistoryListFragment fragment;

    public GameHistoryCallback(GameHistoryListFragment gameHistoryListFragment, int classId) {
        this.classId = classId;
        this.fragment = gameHistoryListFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // Most cases cast to a boxed type and pass it on, so null reaches the handler. Cases 7 and
        // 8 unbox and throw NullPointerException on null. Selectors above 9 all fall to
        // onEditModeChanged.
        switch (this.classId) {
            case 0:
                return GameHistoryListFragment.onLoadingChanged(this.fragment, (Boolean) obj);
            case 1:
                return GameHistoryListFragment.onItemCountChanged(this.fragment, (Integer) obj);
            case 2:
                return GameHistoryListFragment.onRefreshingChanged(this.fragment, (Boolean) obj);
            case 3:
                return GameHistoryListFragment.onErrorMessage(this.fragment, (String) obj);
            case 4:
                return GameHistoryListFragment.onUiFlagChanged(this.fragment, (UIFlagInfo) obj);
            case 5:
                return GameHistoryListFragment.onDeletingChanged(this.fragment, (Boolean) obj);
            case 6:
                return GameHistoryListFragment.onEmptyStateChanged(this.fragment, (Boolean) obj);
            case 7:
                // The dialog result is given to the handler as a primitive int.
                int intValue = ((Integer) obj).intValue();
                return GameHistoryListFragment.onDeleteDialogResult(this.fragment, intValue);
            case 8:
                // The index of the selected filter, unboxed before the call.
                int index = ((Integer) obj).intValue();
                return GameHistoryListFragment.onFilterSelected(this.fragment, index);
            case 9:
                return GameHistoryListFragment.onNoMoreDataChanged(this.fragment, (Boolean) obj);
            default:
                return GameHistoryListFragment.onEditModeChanged(this.fragment, (Boolean) obj);
        }
    }
}
