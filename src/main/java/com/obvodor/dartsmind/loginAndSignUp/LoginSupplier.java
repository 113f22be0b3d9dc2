/*
 * Serves as a no-argument Kotlin callback for a LoginFragment and returns the result of either
 * onLoginSuccess or onLoginCancel.
 */
package com.obvodor.dartsmind.loginAndSignUp;

import kotlin.jvm.functions.Function0;

public final class LoginSupplier implements Function0 {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final LoginFragment fragment;

    public LoginSupplier(LoginFragment loginFragment, int n) {
        this.selector = n;
        this.fragment = loginFragment;
    }

    @Override
    public final Object invoke() {
        // Zero selects onLoginSuccess; every non-zero selector selects onLoginCancel.
        if (this.selector != 0) {
            return LoginFragment.onLoginCancel(this.fragment);
        }
        return LoginFragment.onLoginSuccess(this.fragment);
    }
}
