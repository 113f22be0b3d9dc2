/*
 * Routes a view click to one of two static ChangeOrderPage handlers. It passes along the button
 * and page captured at construction, together with the clicked view.
 */
package com.obvodor.dartsmind.gamePage;

import android.view.View;

import com.obvodor.dartsmind.zlSupport.ZLButton;

public final class ChangeOrderPageClickListener implements View.OnClickListener {
    // Selects which ChangeOrderPage handler onClick() forwards to
    public final int caseIndex;
    public final ZLButton button;
    public final ChangeOrderPage page;

    /**
     * The button stored here is handed to the handler as is, separate from the View that the
     * framework later passes to onClick().
     */
    public ChangeOrderPageClickListener(ZLButton button, ChangeOrderPage changeOrderPage, int i) {
        this.caseIndex = i;
        this.button = button;
        this.page = changeOrderPage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0:
                ChangeOrderPage.onFirstButtonClick(this.button, this.page, view);
                return;
            default:
                ChangeOrderPage.onSecondButtonClick(this.button, this.page, view);
                return;
        }
    }
}
