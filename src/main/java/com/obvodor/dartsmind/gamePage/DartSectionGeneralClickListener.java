/*
 * Routes a click to one of two static DartSectionGeneral handlers, passing the captured section, a
 * fixed index and the clicked view, so many listeners can share one section.
 */
package com.obvodor.dartsmind.gamePage;

import android.view.View;

public final class DartSectionGeneralClickListener implements View.OnClickListener {
    // Selects which DartSectionGeneral handler onClick() forwards to
    public final int caseIndex;
    public final int index;
    public final DartSectionGeneral section;

    /**
     * The case number comes last here but is stored first; callers must pass index and case in
     * this order.
     */
    public DartSectionGeneralClickListener(DartSectionGeneral dartSectionGeneral, int index, int i) {
        this.caseIndex = i;
        this.section = dartSectionGeneral;
        this.index = index;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.caseIndex;
        int index = this.index;
        DartSectionGeneral dartSectionGeneral = this.section;
        switch (i) {
            case 0:
                DartSectionGeneral.onFirstButtonClick(dartSectionGeneral, index, view);
                return;
            default:
                DartSectionGeneral.onSecondButtonClick(dartSectionGeneral, index, view);
                return;
        }
    }
}
