/*
 * Forwards focus changes from three sign-up fields to a SignUpFragment, passing the view and
 * hasFocus unchanged to the handler the selector picks.
 */
package com.obvodor.dartsmind.loginAndSignUp;

import android.view.View;

public final class SignUpFocusListener implements View.OnFocusChangeListener {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final SignUpFragment fragment;

    public SignUpFocusListener(SignUpFragment signUpFragment, int n) {
        this.selector = n;
        this.fragment = signUpFragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Selector 0 reaches onEmailFocusChange, 1 reaches onPasswordFocusChange, and anything
        // else reaches onConfirmPasswordFocusChange. The return after the inner branch keeps the
        // email handler from also running.
        if (this.selector != 0) {
            if (this.selector != 1) {
                SignUpFragment.onConfirmPasswordFocusChange(this.fragment, view, hasFocus);
            } else {
                SignUpFragment.onPasswordFocusChange(this.fragment, view, hasFocus);
            }
            return;
        }
        SignUpFragment.onEmailFocusChange(this.fragment, view, hasFocus);
    }
}
