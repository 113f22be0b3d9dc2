/*
 * Adapts three leg-detail fragment handlers to a Kotlin one-argument function: the delete-leg
 * dialog result, UI flag changes and the deleting state.
 */
package com.obvodor.dartsmind.gameHistory;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import kotlin.jvm.functions.Function1;

public final class LegDetailCallback implements Function1 {

    public final int classId;
    public final LegDetailFragment fragment;

    public LegDetailCallback(LegDetailFragment legDetailFragment, int classId) {
        this.classId = classId;
        this.fragment = legDetailFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // Case 0 unboxes its Integer, so a null result throws NullPointerException. The other
        // cases cast and pass the object on.
        switch (this.classId) {
            case 0:
                int intValue = ((Integer) obj).intValue();
                return LegDetailFragment.onDeleteLegDialogResult(this.fragment, intValue);
            case 1:
                return LegDetailFragment.onUiFlagChanged(this.fragment, (UIFlagInfo) obj);
            default:
                return LegDetailFragment.onDeletingLegChanged(this.fragment, (Boolean) obj);
        }
    }
}
