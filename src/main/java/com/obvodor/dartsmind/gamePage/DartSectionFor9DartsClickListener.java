/*
 * Routes a click to one of two static DartSectionFor9Darts handlers with the captured section, a
 * fixed index and the clicked view. Many listeners can share one section while differing only in
 * index and case.
 */
package com.obvodor.dartsmind.gamePage;

import android.view.View;

public final class DartSectionFor9DartsClickListener implements View.OnClickListener {
    // Selects which DartSectionFor9Darts handler onClick() forwards to
    public final int caseIndex;
    public final int index;
    public final DartSectionFor9Darts section;

    /**
     * Parameters come in the order section, index, case number, unlike the field order.
     */
    public DartSectionFor9DartsClickListener(DartSectionFor9Darts dartSectionFor9Darts, int index, int i) {
        this.caseIndex = i;
        this.section = dartSectionFor9Darts;
        this.index = index;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.caseIndex;
        int index = this.index;
        DartSectionFor9Darts dartSectionFor9Darts = this.section;
        switch (i) {
            case 0:
                DartSectionFor9Darts.onFirstButtonClick(dartSectionFor9Darts, index, view);
                return;
            default:
                DartSectionFor9Darts.onSecondButtonClick(dartSectionFor9Darts, index, view);
                return;
        }
    }
}
