/*
 * Routes an editor action, such as the keyboard's done key, from a field in the password-change or
 * username-change dialog to that dialog's onEditorAction handler, together with the values
 * captured at construction. Like the click listener, it packs two argument sets into seven shared
 * fields, and a final mode set by the matching constructor tells onEditorAction how to cast them
 * back. The handler's boolean is returned unchanged. Android reads true as the action having been
 * consumed, so the handler's result decides whether the default editor behaviour still runs.
 */
package com.obvodor.dartsmind.views;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DialogEditorActionListener implements TextView.OnEditorActionListener {

    // Selects which of the merged lambda bodies onEditorAction runs.
    public final int mode;

    /**
     * Either dialog, stored as CustomDialogCreator and narrowed again by the mode.
     */
    public final CustomDialogCreator owner;

    /**
     * Edit text the listener was built for, passed first or third depending on which handler runs.
     */
    public final TextInputEditText editText;

    public final Context context;

    /**
     * Function0 callback in mode 0, String argument in mode 1.
     */
    public final Object text;

    public final TextInputLayout layout;

    /**
     * Second TextInputEditText in mode 0, AlertDialog in mode 1.
     */
    public final KeyEvent.Callback extra;

    /**
     * Second TextInputLayout in mode 0, Function1 callback in mode 1.
     */
    public final Object handler;

    /**
     * Password variant, mode 0.
     */
    public DialogEditorActionListener(ChangePasswordDialog changePasswordDialog, Function0 function0, TextInputEditText textInputEditText, TextInputLayout textInputLayout, Context context, TextInputEditText secondEditText, TextInputLayout secondLayout) {
        mode = 0;
        owner = changePasswordDialog;
        text = function0;
        this.editText = textInputEditText;
        layout = textInputLayout;
        this.context = context;
        extra = secondEditText;
        handler = secondLayout;
    }

    /**
     * Username variant, mode 1.
     */
    public DialogEditorActionListener(TextInputEditText textInputEditText, ChangeUsernameDialog changeUsernameDialog, Context context, String str, TextInputLayout textInputLayout, AlertDialog alertDialog, Function1 function1) {
        mode = 1;
        editText = textInputEditText;
        owner = changeUsernameDialog;
        this.context = context;
        text = str;
        layout = textInputLayout;
        extra = alertDialog;
        handler = function1;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (mode) {
            case 0:
                ChangePasswordDialog changePasswordDialog = (ChangePasswordDialog) owner;
                Function0 function0 = (Function0) text;
                TextInputEditText textInputEditText = (TextInputEditText) extra;
                TextInputLayout textInputLayout = (TextInputLayout) handler;
                // The password handler takes the dialog and callback before both field pairs, then
                // the TextView, action id and event.
                return ChangePasswordDialog.onEditorAction(changePasswordDialog, function0, editText, layout, context, textInputEditText, textInputLayout, textView, i, keyEvent);
            default:
                ChangeUsernameDialog changeUsernameDialog = (ChangeUsernameDialog) owner;
                String str = (String) text;
                AlertDialog alertDialog = (AlertDialog) extra;
                Function1 function1 = (Function1) handler;
                // Unlike the click path, the username handler here takes the edit text before the
                // dialog.
                return ChangeUsernameDialog.onEditorAction(editText, changeUsernameDialog, context, str, layout, alertDialog, function1, textView, i, keyEvent);
        }
    }
}
