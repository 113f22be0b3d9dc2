/*
 * Routes an editor action from a password field to one of three dialog handlers: email change,
 * password-to-continue or password reset. Each handler gets the edit text, context and layout,
 * plus an owner object and a callback whose concrete types depend on the mode. The first
 * constructor fixes mode 1 with typed arguments. The general constructor takes the mode from the
 * caller with untyped owner and callback, so a mismatched pair only fails at the cast when an
 * action arrives.
 */
package com.obvodor.dartsmind.views;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PasswordEditorActionListener implements TextView.OnEditorActionListener {

    // Selects which of the merged lambda bodies onEditorAction runs.
    public final int mode;

    public final TextInputEditText editText;

    public final Context context;

    public final TextInputLayout layout;

    /**
     * An AlertDialog in mode 0, an InputPasswordToContinueDialog in mode 1, and a
     * ResetPasswordDialog in any other mode.
     */
    public final Object owner;

    /**
     * Function1 in modes 0 and 1, and Function0 in any other mode; kept as the shared Function
     * supertype so one field fits all three.
     */
    public final Function callback;

    /**
     * Typed shortcut that can only build mode 1, so its casts cannot fail.
     */
    public PasswordEditorActionListener(TextInputEditText textInputEditText, InputPasswordToContinueDialog inputPasswordToContinueDialog, Function1 function1, TextInputLayout textInputLayout, Context context) {
        mode = 1;
        editText = textInputEditText;
        owner = inputPasswordToContinueDialog;
        callback = function1;
        layout = textInputLayout;
        this.context = context;
    }

    /**
     * The caller must pair the mode with matching owner and callback types; for example mode 0
     * with a ResetPasswordDialog throws ClassCastException on the first editor action.
     */
    public PasswordEditorActionListener(TextInputEditText textInputEditText, Context context, TextInputLayout textInputLayout, Object obj, Function function, int i) {
        mode = i;
        editText = textInputEditText;
        this.context = context;
        layout = textInputLayout;
        owner = obj;
        callback = function;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // The handler's boolean is returned as the consumed flag; mode 0 and 1 are explicit, and
        // every other value is treated as the reset case.
        switch (mode) {
            case 0:
                AlertDialog alertDialog = (AlertDialog) owner;
                Function1 function1 = (Function1) callback;
                // Email-change handler: the owner is passed as an AlertDialog, after the layout.
                return ChangeEmailDialog.onEditorAction(editText, context, layout, alertDialog, function1, textView, i, keyEvent);
            case 1:
                InputPasswordToContinueDialog inputPasswordToContinueDialog = (InputPasswordToContinueDialog) owner;
                Function1 passwordCallback = (Function1) callback;
                // The password-to-continue handler takes the dialog second, right after the edit
                // text.
                return InputPasswordToContinueDialog.onEditorAction(editText, inputPasswordToContinueDialog, passwordCallback, layout, context, textView, i, keyEvent);
            default:
                ResetPasswordDialog resetPasswordDialog = (ResetPasswordDialog) owner;
                Function0 function0 = (Function0) callback;
                // Reset handler: the callback takes no argument, unlike the other two modes.
                return ResetPasswordDialog.onEditorAction(editText, context, layout, resetPasswordDialog, function0, textView, i, keyEvent);
        }
    }
}
