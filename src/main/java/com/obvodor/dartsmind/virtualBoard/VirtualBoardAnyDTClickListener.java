/*
 * Routes a click on a virtual board zone to the double or triple zone handler, passing the board,
 * a stored index, the ZoneButton and the clicked view.
 */
package com.obvodor.dartsmind.virtualBoard;

import android.view.View;

public final class VirtualBoardAnyDTClickListener implements View.OnClickListener {
    // Selects which board handler this listener forwards to.
    public final int variant;
    public final VirtualBoardWithAnyDT board;
    /**
     * Fixed at construction and passed unchanged to both handlers together with zoneButton.
     */
    public final int index;
    public final ZoneButton zoneButton;

    @Override
    public final void onClick(View view) {
        // Only 0 reaches the double handler; any other value goes to the triple handler.
        switch (this.variant){
            case 0:
                VirtualBoardWithAnyDT.onDoubleZoneClick(this.board, this.index, this.zoneButton, view);
                return;
            default:
                VirtualBoardWithAnyDT.onTripleZoneClick(this.board, this.index, this.zoneButton, view);
                return;
        }
    }

    public VirtualBoardAnyDTClickListener(VirtualBoardWithAnyDT virtualBoardWithAnyDT, int index, ZoneButton zoneButton, int variant) {
        this.variant = variant;
        this.board = virtualBoardWithAnyDT;
        this.index = index;
        this.zoneButton = zoneButton;
    }
}
