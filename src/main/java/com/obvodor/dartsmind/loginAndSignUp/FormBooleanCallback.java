/*
 * Adapts a FormFragment to a Kotlin one-argument callback that takes a Boolean, so that one class
 * can serve three handlers picked by the selector given at construction.
 */
package com.obvodor.dartsmind.loginAndSignUp;

import kotlin.jvm.functions.Function1;

public final class FormBooleanCallback implements Function1 {
    // Chooses which handler of the fragment this instance forwards to.
    public final int selector;
    public final FormFragment fragment;

    public FormBooleanCallback(FormFragment formFragment, int n) {
        this.selector = n;
        this.fragment = formFragment;
    }

    @Override
    public final Object invoke(Object object) {
        // Selector 0 goes to onLoadingChanged, 1 goes to onInputValidChanged, and any other value,
        // negatives included, goes to onKeyboardVisibilityChanged. The argument is cast to
        // Boolean, so a value of another type throws ClassCastException.
        if (this.selector != 0) {
            if (this.selector != 1) {
                return FormFragment.onKeyboardVisibilityChanged(this.fragment, (Boolean)object);
            }
            return FormFragment.onInputValidChanged(this.fragment, (Boolean)object);
        }
        return FormFragment.onLoadingChanged(this.fragment, (Boolean)object);
    }
}
