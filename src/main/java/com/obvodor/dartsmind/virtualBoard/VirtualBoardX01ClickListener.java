/*
 * Routes a click on the X01 virtual board to its miss, undo or confirm handler, passing the bound
 * board and the clicked view.
 */
package com.obvodor.dartsmind.virtualBoard;

import android.view.View;

public final class VirtualBoardX01ClickListener implements View.OnClickListener {
    // Selects which board handler this listener forwards to.
    public final int variant;
    public final VirtualBoardX01 board;

    @Override
    public final void onClick(View view) {
        // 0 selects miss, 1 selects undo, and any other value, for example 2, selects confirm;
        // unlike the whole-round board, there is no bust case.
        switch (this.variant){
            case 0:
                VirtualBoardX01.onMissClick(this.board, view);
                return;
            case 1:
                VirtualBoardX01.onUndoClick(this.board, view);
                return;
            default:
                VirtualBoardX01.onConfirmClick(this.board, view);
                return;
        }
    }

    public VirtualBoardX01ClickListener(VirtualBoardX01 virtualBoardX01, int variant) {
        this.variant = variant;
        this.board = virtualBoardX01;
    }
}
