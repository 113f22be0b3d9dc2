/*
 * Routes a view click to one of two static FormFragment handlers, passing the fragment and the
 * clicked view through unchanged.
 */
package com.obvodor.dartsmind.loginAndSignUp;

import android.view.View;

public final class FormClickListener implements View.OnClickListener {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final FormFragment fragment;

    public FormClickListener(FormFragment formFragment, int n) {
        this.selector = n;
        this.fragment = formFragment;
    }

    @Override
    public final void onClick(View view) {
        // Only selector 0 reaches onSubmitClick; every other value, negatives included, falls to
        // onBackClick.
        if (this.selector != 0) {
            FormFragment.onBackClick(this.fragment, view);
            return;
        }
        FormFragment.onSubmitClick(this.fragment, view);
    }
}
