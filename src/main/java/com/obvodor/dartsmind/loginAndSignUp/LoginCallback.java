/*
 * Wraps a LoginFragment as a Kotlin one-argument callback whose selector picks one of three
 * handlers, and each call returns whatever the chosen static handler returns.
 */
package com.obvodor.dartsmind.loginAndSignUp;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import kotlin.jvm.functions.Function1;

public final class LoginCallback implements Function1 {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final LoginFragment fragment;

    public LoginCallback(LoginFragment loginFragment, int n) {
        this.selector = n;
        this.fragment = loginFragment;
    }

    @Override
    public final Object invoke(Object object) {
        // Selector 0 sends the value to onEmailChanged and 1 sends it to onPasswordChanged, both
        // cast to String. Any other selector casts the value to UIFlagInfo and passes it to
        // handleUiFlagInfo.
        if (this.selector != 0) {
            if (this.selector != 1) {
                return LoginFragment.handleUiFlagInfo(this.fragment, (UIFlagInfo)object);
            }
            return LoginFragment.onPasswordChanged(this.fragment, (String)object);
        }
        return LoginFragment.onEmailChanged(this.fragment, (String)object);
    }
}
