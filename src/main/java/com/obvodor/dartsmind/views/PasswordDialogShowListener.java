/*
 * Runs a password dialog's setup when the dialog is shown, forwarding the alert view, dialog, text
 * field, layout, context, callback and the shown DialogInterface to a static onDialogShown
 * handler. The two constructors match those of the click listener, and each hardcodes variant, so
 * the casts of dialog and callback in onShow always match the objects stored.
 */
package com.obvodor.dartsmind.views;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obvodor.dartsmind.zlSupport.ZLDialogHelper;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PasswordDialogShowListener implements DialogInterface.OnShowListener {
    // 0 forwards to an InputPasswordToContinueDialog, anything else to a ResetPasswordDialog.
    public final int variant;
    /**
     * Passed first to either handler, ahead of the dialog itself.
     */
    public final ZLDialogHelper.ZLAlertView alert;
    public final CustomDialogCreator dialog;
    public final TextInputEditText input;
    /**
     * Stored as kotlin.Function so it can hold either callback shape; variant 0 needs a Function1
     * and variant 1 needs a Function0.
     */
    public final Function callback;
    public final TextInputLayout layout;
    public final Context context;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The DialogInterface from the show event is passed last, after all the stored values.
        switch (this.variant){
            case 0:
                InputPasswordToContinueDialog.onDialogShown(this.alert, (InputPasswordToContinueDialog) this.dialog, this.input, (Function1) this.callback, this.layout, this.context, dialogInterface);
                return;
            default:
                ResetPasswordDialog.onDialogShown(this.alert, (ResetPasswordDialog) this.dialog, this.input, this.context, this.layout, (Function0) this.callback, dialogInterface);
                return;
        }
    }

    public PasswordDialogShowListener(ZLDialogHelper.ZLAlertView zLAlertView, InputPasswordToContinueDialog inputPasswordToContinueDialog, TextInputEditText textInputEditText, Function1 function1, TextInputLayout textInputLayout, Context context) {
        this.variant = 0;
        this.alert = zLAlertView;
        this.dialog = inputPasswordToContinueDialog;
        this.input = textInputEditText;
        this.callback = function1;
        this.layout = textInputLayout;
        this.context = context;
    }

    /**
     * Builds the reset form; unlike the first constructor, it takes context before layout.
     */
    public PasswordDialogShowListener(ZLDialogHelper.ZLAlertView zLAlertView, ResetPasswordDialog resetPasswordDialog, TextInputEditText textInputEditText, Context context, TextInputLayout textInputLayout, Function0 function0) {
        this.variant = 1;
        this.alert = zLAlertView;
        this.dialog = resetPasswordDialog;
        this.input = textInputEditText;
        this.context = context;
        this.layout = textInputLayout;
        this.callback = function0;
    }
}
