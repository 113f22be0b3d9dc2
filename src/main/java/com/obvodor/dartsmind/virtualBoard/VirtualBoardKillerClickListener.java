/*
 * Routes a click on the killer virtual board to its miss, undo or confirm handler, passing the
 * bound board and the clicked view.
 */
package com.obvodor.dartsmind.virtualBoard;

import android.view.View;

public final class VirtualBoardKillerClickListener
implements View.OnClickListener {
    // Selects which board handler this listener forwards to.
    public final int variant;
    public final VirtualBoardKiller board;

    @Override
    public final void onClick(View view) {
        // Mapping: 0 is miss, 1 is undo, and anything else, for example 2, is confirm, so no value
        // is rejected.
        switch (this.variant){
            case 0:
                VirtualBoardKiller.onMissClick(this.board, view);
                return;
            case 1:
                VirtualBoardKiller.onUndoClick(this.board, view);
                return;
            default:
                VirtualBoardKiller.onConfirmClick(this.board, view);
                return;
        }
    }

    public VirtualBoardKillerClickListener(VirtualBoardKiller virtualBoardKiller, int variant) {
        this.variant = variant;
        this.board = virtualBoardKiller;
    }
}
