/*
 * Routes a click to one of two static DartSectionFor6Darts handlers, passing the captured section,
 * a fixed index and the clicked view. Many listeners can share one section and differ only in
 * index and case.
 */
package com.obvodor.dartsmind.gamePage;

import android.view.View;

public final class DartSectionFor6DartsClickListener implements View.OnClickListener {
    // Selects which DartSectionFor6Darts handler onClick() forwards to
    public final int caseIndex;
    public final int index;
    public final DartSectionFor6Darts section;

    /**
     * The argument order differs from the field order: section, then index, then the case number
     * last.
     */
    public DartSectionFor6DartsClickListener(DartSectionFor6Darts dartSectionFor6Darts, int index, int i) {
        this.caseIndex = i;
        this.section = dartSectionFor6Darts;
        this.index = index;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.caseIndex;
        int index = this.index;
        DartSectionFor6Darts dartSectionFor6Darts = this.section;
        switch (i) {
            case 0:
                DartSectionFor6Darts.onFirstButtonClick(dartSectionFor6Darts, index, view);
                return;
            default:
                DartSectionFor6Darts.onSecondButtonClick(dartSectionFor6Darts, index, view);
                return;
        }
    }
}
