/*
 * Routes a click in a password dialog to the continue or reset handler, handing over the dialog,
 * its text field, its layout, a context and a completion callback. Each of the two constructors
 * fixes variant, so the stored dialog and callback always have the types that onClick casts them
 * to.
 */
package com.obvodor.dartsmind.views;

import android.content.Context;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PasswordDialogClickListener implements View.OnClickListener {
    // 0 forwards to an InputPasswordToContinueDialog, anything else to a ResetPasswordDialog.
    public final int variant;
    public final CustomDialogCreator dialog;
    public final TextInputEditText input;
    /**
     * Held as kotlin.Function so it can carry either a Function1 or a Function0; onClick casts it
     * back according to variant.
     */
    public final Function callback;
    public final Context context;
    public final TextInputLayout layout;

    @Override
    public final void onClick(View view) {
        switch (this.variant){
            case 0:
                // The two handlers take their arguments in different orders: here callback comes
                // before layout and context, while the reset handler takes context and layout
                // before callback.
                InputPasswordToContinueDialog.onContinueClick((InputPasswordToContinueDialog) this.dialog, this.input, (Function1) this.callback, this.layout, this.context, view);
                return;
            default:
                ResetPasswordDialog.onResetClick((ResetPasswordDialog) this.dialog, this.input, this.context, this.layout, (Function0) this.callback, view);
                return;
        }
    }

    public PasswordDialogClickListener(TextInputEditText textInputEditText, Context context, TextInputLayout textInputLayout, ResetPasswordDialog resetPasswordDialog, Function0 function0) {
        this.variant = 1;
        this.dialog = resetPasswordDialog;
        this.input = textInputEditText;
        this.context = context;
        this.layout = textInputLayout;
        this.callback = function0;
    }

    public PasswordDialogClickListener(TextInputEditText textInputEditText, InputPasswordToContinueDialog inputPasswordToContinueDialog, Function1 function1, TextInputLayout textInputLayout, Context context) {
        this.variant = 0;
        this.dialog = inputPasswordToContinueDialog;
        this.input = textInputEditText;
        this.callback = function1;
        this.layout = textInputLayout;
        this.context = context;
    }
}
