/*
 * Forwards focus changes to a LoginFragment, passing the view and its hasFocus flag straight to
 * either the email or the password focus handler.
 */
package com.obvodor.dartsmind.loginAndSignUp;

import android.view.View;

public final class LoginFocusListener implements View.OnFocusChangeListener {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final LoginFragment fragment;

    public LoginFocusListener(LoginFragment loginFragment, int n) {
        this.selector = n;
        this.fragment = loginFragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Selector 0 picks onEmailFocusChange and any other value picks onPasswordFocusChange, so
        // the listener for the email field must be built with 0.
        if (this.selector != 0) {
            LoginFragment.onPasswordFocusChange(this.fragment, view, hasFocus);
            return;
        }
        LoginFragment.onEmailFocusChange(this.fragment, view, hasFocus);
    }
}
