/*
 * Click listener for an EditDartResultPage with two actions: a background click, or a click passed
 * to EditDartResultPage$onAttachedToWindow$2$1$transition$1$1.handleClick.
 */
package com.obvodor.dartsmind.dartsVision;

import android.view.View;

public final class EditDartResultViewClickListener implements View.OnClickListener {

    public final int kind;
    public final EditDartResultPage page;

    public EditDartResultViewClickListener(EditDartResultPage page, int kind) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public final void onClick(View v) {
        int kind = this.kind;
        EditDartResultPage page = this.page;
        // Kind 0 routes to onBackgroundClick and every other value goes to handleClick; both
        // receive the page and the clicked view.
        switch (kind) {
            case 0:
                EditDartResultPage.onBackgroundClick(page, v);
                return;
            default:
                EditDartResultPage$onAttachedToWindow$2$1$transition$1$1.handleClick(page, v);
                return;
        }
    }
}
