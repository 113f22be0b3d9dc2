/*
 * Routes a click to one of two static ManuallySelectNumberPage handlers, passing the captured page
 * and the clicked view, so one listener type serves both handlers.
 */
package com.obvodor.dartsmind.gamePage;

import android.view.View;

public final class ManuallySelectNumberPageClickListener implements View.OnClickListener {
    // Selects which ManuallySelectNumberPage handler onClick() forwards to
    public final int caseIndex;
    public final ManuallySelectNumberPage page;

    public ManuallySelectNumberPageClickListener(ManuallySelectNumberPage manuallySelectNumberPage, int i) {
        this.caseIndex = i;
        this.page = manuallySelectNumberPage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.caseIndex;
        ManuallySelectNumberPage manuallySelectNumberPage = this.page;
        switch (i) {
            case 0:
                ManuallySelectNumberPage.onFirstButtonClick(manuallySelectNumberPage, view);
                return;
            // Every case number except 0, including negatives, selects the second handler.
            default:
                ManuallySelectNumberPage.onSecondButtonClick(manuallySelectNumberPage, view);
                return;
        }
    }
}
