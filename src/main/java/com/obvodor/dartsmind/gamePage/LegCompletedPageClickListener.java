/*
 * Routes a click to one of three static LegCompletedPage handlers, passing the captured page and
 * the clicked view. The case number fixed at construction picks the handler.
 */
package com.obvodor.dartsmind.gamePage;

import android.view.View;

public final class LegCompletedPageClickListener implements View.OnClickListener {
    // Selects which LegCompletedPage handler onClick() forwards to
    public final int caseIndex;
    public final LegCompletedPage page;

    public LegCompletedPageClickListener(LegCompletedPage legCompletedPage, int i) {
        this.caseIndex = i;
        this.page = legCompletedPage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.caseIndex;
        LegCompletedPage legCompletedPage = this.page;
        switch (i) {
            case 0:
                LegCompletedPage.onFirstButtonClick(legCompletedPage, view);
                return;
            case 1:
                LegCompletedPage.onSecondButtonClick(legCompletedPage, view);
                return;
            // Case 2 and any unmatched number, negatives included, reach the third handler.
            default:
                LegCompletedPage.onThirdButtonClick(legCompletedPage, view);
                return;
        }
    }
}
