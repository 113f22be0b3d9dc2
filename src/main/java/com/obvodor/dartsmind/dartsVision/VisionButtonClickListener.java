/*
 * Click listener that passes the clicked view to a VisionButtonSection's next or undo handler.
 */
package com.obvodor.dartsmind.dartsVision;

import android.view.View;

public final class VisionButtonClickListener implements View.OnClickListener {

    public final int kind;
    public final VisionButtonSection section;

    public VisionButtonClickListener(VisionButtonSection section, int kind) {
        this.kind = kind;
        this.section = section;
    }

    @Override
    public final void onClick(View v) {
        int kind = this.kind;
        VisionButtonSection section = this.section;
        // Kind 0 calls onNextClick; every other value, including negatives, calls onUndoClick.
        switch (kind) {
            case 0:
                VisionButtonSection.onNextClick(section, v);
                return;
            default:
                VisionButtonSection.onUndoClick(section, v);
                return;
        }
    }
}
