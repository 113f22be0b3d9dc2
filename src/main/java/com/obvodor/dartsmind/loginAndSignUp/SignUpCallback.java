/*
 * Turns a SignUpFragment into a one-argument Kotlin callback for its three text handlers, and each
 * branch casts the value to String before forwarding it.
 */
package com.obvodor.dartsmind.loginAndSignUp;

import kotlin.jvm.functions.Function1;

public final class SignUpCallback implements Function1 {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final SignUpFragment fragment;

    public SignUpCallback(SignUpFragment signUpFragment, int n) {
        this.selector = n;
        this.fragment = signUpFragment;
    }

    @Override
    public final Object invoke(Object object) {
        // Selector 0 feeds onEmailChanged and 1 feeds onPasswordChanged. Any other value, such as
        // 2 or a negative, feeds onConfirmPasswordChanged.
        if (this.selector != 0) {
            if (this.selector != 1) {
                return SignUpFragment.onConfirmPasswordChanged(this.fragment, (String)object);
            }
            return SignUpFragment.onPasswordChanged(this.fragment, (String)object);
        }
        return SignUpFragment.onEmailChanged(this.fragment, (String)object);
    }
}
