/*
 * Adapts three match-detail fragment handlers to a Kotlin one-argument function: UI flag changes,
 * the deleting state and the delete-match dialog result.
 */
package com.obvodor.dartsmind.gameHistory;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import kotlin.jvm.functions.Function1;

public final class MatchDetailCallback implements Function1 {

    public final int classId;
    public final MatchDetailFragment fragment;

    public MatchDetailCallback(MatchDetailFragment matchDetailFragment, int classId) {
        this.classId = classId;
        this.fragment = matchDetailFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // In this class the dialog result uses the default branch and is unboxed there. Any
        // selector other than 0 or 1 therefore expects an Integer.
        switch (this.classId) {
            case 0:
                return MatchDetailFragment.onUiFlagChanged(this.fragment, (UIFlagInfo) obj);
            case 1:
                return MatchDetailFragment.onDeletingMatchChanged(this.fragment, (Boolean) obj);
            default:
                int intValue = ((Integer) obj).intValue();
                return MatchDetailFragment.onDeleteMatchDialogResult(this.fragment, intValue);
        }
    }
}
