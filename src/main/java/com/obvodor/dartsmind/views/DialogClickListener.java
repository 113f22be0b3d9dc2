/*
 * Routes a button click in the password-change or username-change dialog to that dialog's confirm
 * handler, together with the inputs and callbacks captured when the listener was built. The two
 * constructors fill the same seven fields with different types and set the mode to match. onClick
 * casts each field back to the type its constructor stored. Because mode is final and set only by
 * the constructors, the casts in each branch always agree with what was stored.
 */
package com.obvodor.dartsmind.views;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DialogClickListener implements View.OnClickListener {

    // Selects which of the merged lambda bodies onClick runs.
    public final int mode;

    /**
     * Typed as the shared CustomDialogCreator so one field can hold either dialog; onClick narrows
     * it back according to the mode.
     */
    public final CustomDialogCreator owner;

    /**
     * First input field in both modes; it needs no cast and is passed as is.
     */
    public final TextInputEditText editText;

    public final Context context;

    /**
     * Holds the Function0 callback in mode 0 and the String argument in mode 1.
     */
    public final Object text;

    /**
     * Layout paired with the first input field in both modes.
     */
    public final TextInputLayout layout;

    /**
     * Holds the second TextInputEditText in mode 0 and the AlertDialog in mode 1; views and
     * dialogs both implement KeyEvent.Callback, so either fits.
     */
    public final KeyEvent.Callback extra;

    /**
     * Holds the second TextInputLayout in mode 0 and the Function1 callback in mode 1.
     */
    public final Object handler;

    /**
     * Password variant: sets mode 0 and stores the second input field and layout in extra and
     * handler.
     */
    public DialogClickListener(ChangePasswordDialog changePasswordDialog, Function0 function0, TextInputEditText textInputEditText, TextInputLayout textInputLayout, Context context, TextInputEditText secondEditText, TextInputLayout secondLayout) {
        mode = 0;
        owner = changePasswordDialog;
        editText = textInputEditText;
        layout = textInputLayout;
        this.context = context;
        extra = secondEditText;
        handler = secondLayout;
        text = function0;
    }

    /**
     * Username variant: sets mode 1 and stores the String, AlertDialog and Function1 in text,
     * extra and handler.
     */
    public DialogClickListener(TextInputEditText textInputEditText, ChangeUsernameDialog changeUsernameDialog, Context context, String str, TextInputLayout textInputLayout, AlertDialog alertDialog, Function1 function1) {
        mode = 1;
        owner = changeUsernameDialog;
        editText = textInputEditText;
        this.context = context;
        text = str;
        layout = textInputLayout;
        extra = alertDialog;
        handler = function1;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ChangePasswordDialog changePasswordDialog = (ChangePasswordDialog) owner;
                Function0 function0 = (Function0) text;
                TextInputEditText textInputEditText = (TextInputEditText) extra;
                TextInputLayout textInputLayout = (TextInputLayout) handler;
                // The first field and layout go before the context and the second pair after it,
                // with the clicked view last, following onConfirmClicked's parameter order.
                ChangePasswordDialog.onConfirmClicked(changePasswordDialog, function0, editText, layout, context, textInputEditText, textInputLayout, view);
                return;
            default:
                ChangeUsernameDialog changeUsernameDialog = (ChangeUsernameDialog) owner;
                String str = (String) text;
                AlertDialog alertDialog = (AlertDialog) extra;
                Function1 function1 = (Function1) handler;
                // The username handler takes the dialog first, then the edit text, the context,
                // the String, the layout, the AlertDialog, the callback and the view.
                ChangeUsernameDialog.onConfirmClicked(changeUsernameDialog, editText, context, str, layout, alertDialog, function1, view);
                return;
        }
    }
}
