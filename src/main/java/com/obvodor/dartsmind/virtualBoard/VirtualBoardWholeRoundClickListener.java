/*
 * Routes a click on the whole-round input board to one of four handlers (miss, undo, bust or
 * confirm), always passing the bound board and the clicked view.
 */
package com.obvodor.dartsmind.virtualBoard;

import android.view.View;

public final class VirtualBoardWholeRoundClickListener implements View.OnClickListener {
    // Selects which board handler this listener forwards to.
    public final int variant;
    public final VirtualBoardInputWholeRound board;

    @Override
    public final void onClick(View view) {
        // 0 is miss and 1 is undo, and bust takes 2 here, so confirm is reached by any value
        // outside 0 to 2, such as 3 or -1.
        switch (this.variant){
            case 0:
                VirtualBoardInputWholeRound.onMissClick(this.board, view);
                return;
            case 1:
                VirtualBoardInputWholeRound.onUndoClick(this.board, view);
                return;
            case 2:
                VirtualBoardInputWholeRound.onBustClick(this.board, view);
                return;
            default:
                VirtualBoardInputWholeRound.onConfirmClick(this.board, view);
                return;
        }
    }

    public VirtualBoardWholeRoundClickListener(VirtualBoardInputWholeRound virtualBoardInputWholeRound, int variant) {
        this.variant = variant;
        this.board = virtualBoardInputWholeRound;
    }
}
