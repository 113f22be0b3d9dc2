/*
 * One View.OnClickListener type serves seven click handlers across dialogs, pages, virtual boards
 * and a segmented control. The kind picks the handler, and source and target are cast to the types
 * that handler needs, so each kind must be paired with matching objects when the listener is
 * built. onClick passes the fixed index and the clicked view through unchanged.
 */
package com.obvodor.dartsmind.dartsVision;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvodor.dartsmind.gamePage.ManuallySelectNumberPage;
import com.obvodor.dartsmind.virtualBoard.VirtualBoardKiller;
import com.obvodor.dartsmind.virtualBoard.VirtualBoardWithTargetZone;
import com.obvodor.dartsmind.virtualBoard.VirtualBoardX01;
import com.obvodor.dartsmind.virtualBoard.ZoneButton;
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ButtonClickListener implements View.OnClickListener {

    public final int kind;
    public final Object source;
    public final Object target;
    public final int index;

    /**
     * Source and target are stored as plain Objects, so a mismatch with kind only shows up as a
     * ClassCastException when the view is clicked.
     */
    public ButtonClickListener(int index, Object source, int kind, Object target) {
        this.kind = kind;
        this.source = source;
        this.target = target;
        this.index = index;
    }

    /**
     * Stores the layout as source and the button as target, so the kind passed here must be one
     * whose casts in onClick accept those types.
     */
    public ButtonClickListener(ConstraintLayout layout, int index, ZoneButton button, int kind) {
        this.kind = kind;
        this.source = layout;
        this.index = index;
        this.target = button;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 0 through 5 have explicit cases; any other value, not only 6, reaches the
        // segmented-control handler.
        switch (kind) {
            case 0:
                ConfirmVisionDartsDialog.onZoneButtonClick((ConfirmVisionDartsDialog) this.source, (Function1) this.target, index, v);
                return;
            case 1:
                {
                    EditDartResultPage page = (EditDartResultPage) this.source;
                    ZoneButton button = (ZoneButton) this.target;
                    EditDartResultPage.onNumberButtonClick(page, index, button, v);
                    return;
                }
            case 2:
                ManuallySelectNumberPage.onNumberClick((ManuallySelectNumberPage) this.source, (List) this.target, index, v);
                return;
            // Kinds 3 and 4 take the ZoneButton from source and the board from target, which is
            // the reverse of kinds 1 and 5.
            case 3:
                VirtualBoardKiller.onKillerZoneClick((ZoneButton) this.source, (VirtualBoardKiller) this.target, index, v);
                return;
            case 4:
                VirtualBoardWithTargetZone.onTargetZoneClick((ZoneButton) this.source, (VirtualBoardWithTargetZone) this.target, index, v);
                return;
            case 5:
                {
                    VirtualBoardX01 board = (VirtualBoardX01) this.source;
                    ZoneButton button = (ZoneButton) this.target;
                    VirtualBoardX01.onX01ZoneClick(board, index, button, v);
                    return;
                }
            default:
                ZLSegmentedControl.onSegmentClick((TextView) this.source, (ZLSegmentedControl) this.target, index, v);
                return;
        }
    }
}
