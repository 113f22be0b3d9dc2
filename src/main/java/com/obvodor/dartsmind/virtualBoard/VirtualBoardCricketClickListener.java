/*
 * Routes a click on the cricket virtual board to its miss, undo or confirm handler, chosen by
 * variant, passing the board and the clicked view.
 */
package com.obvodor.dartsmind.virtualBoard;

import android.view.View;

public final class VirtualBoardCricketClickListener implements View.OnClickListener {
    // Selects which board handler this listener forwards to.
    public final int variant;
    public final VirtualBoardCricket board;

    @Override
    public final void onClick(View view) {
        // 0 is miss, 1 is undo, and every other value, such as 2 or -1, is confirm.
        switch (this.variant){
            case 0:
                VirtualBoardCricket.onMissClick(this.board, view);
                return;
            case 1:
                VirtualBoardCricket.onUndoClick(this.board, view);
                return;
            default:
                VirtualBoardCricket.onConfirmClick(this.board, view);
                return;
        }
    }

    public VirtualBoardCricketClickListener(VirtualBoardCricket virtualBoardCricket, int variant) {
        this.variant = variant;
        this.board = virtualBoardCricket;
    }
}
