/*
 * Routes a click on a target-zone virtual board to the miss, undo or confirm handler of the bound
 * VirtualBoardWithTargetZone, along with the clicked view.
 */
package com.obvodor.dartsmind.virtualBoard;

import android.view.View;

public final class VirtualBoardTargetZoneClickListener implements View.OnClickListener {
    // Selects which board handler this listener forwards to.
    public final int variant;
    public final VirtualBoardWithTargetZone board;

    @Override
    public final void onClick(View view) {
        // 0 maps to miss and 1 to undo; every other int, including negatives, falls to confirm, so
        // no variant is rejected.
        switch (this.variant){
            case 0:
                VirtualBoardWithTargetZone.onMissClick(this.board, view);
                return;
            case 1:
                VirtualBoardWithTargetZone.onUndoClick(this.board, view);
                return;
            default:
                VirtualBoardWithTargetZone.onConfirmClick(this.board, view);
                return;
        }
    }

    public VirtualBoardTargetZoneClickListener(VirtualBoardWithTargetZone virtualBoardWithTargetZone, int variant) {
        this.variant = variant;
        this.board = virtualBoardWithTargetZone;
    }
}
