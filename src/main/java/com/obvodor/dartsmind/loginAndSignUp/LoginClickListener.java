/*
 * Forwards clicks to a LoginFragment, choosing between its login and sign-up handlers by the
 * selector fixed at construction.
 */
package com.obvodor.dartsmind.loginAndSignUp;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final LoginFragment fragment;

    public LoginClickListener(LoginFragment loginFragment, int n) {
        this.selector = n;
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(View view) {
        // Selector 0 means onLoginClick; any non-zero value, negatives included, means
        // onSignUpClick.
        if (this.selector != 0) {
            LoginFragment.onSignUpClick(this.fragment, view);
            return;
        }
        LoginFragment.onLoginClick(this.fragment, view);
    }
}
