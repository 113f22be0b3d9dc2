/*
 * Wraps a confirm step of the password-change or username-change dialog as a no-argument Kotlin
 * function, so confirmation can be triggered without a click or editor event. Its two constructors
 * pack two different argument sets into the same shared fields and set a final mode. invoke casts
 * the fields back according to that mode and returns whatever the chosen onConfirm returns. The
 * password constructor sets mode 0 and the username constructor mode 1, whatever the class name
 * suggests.
 */
package com.obvodor.dartsmind.views;

import android.content.Context;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class UsernameDialogThunk implements Function0 {

    // Selects which of the merged lambda bodies invoke runs.
    public final int mode;

    /**
     * Either dialog, stored as CustomDialogCreator and narrowed again by the mode.
     */
    public final CustomDialogCreator owner;

    /**
     * First input field in both modes, passed without a cast.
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
     * Password variant, mode 0; the second field pair goes into extra and handler.
     */
    public UsernameDialogThunk(ChangePasswordDialog changePasswordDialog, Function0 function0, TextInputEditText textInputEditText, TextInputLayout textInputLayout, Context context, TextInputEditText secondEditText, TextInputLayout secondLayout) {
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
     * Username variant, mode 1; the String, AlertDialog and callback go into text, extra and
     * handler.
     */
    public UsernameDialogThunk(TextInputEditText textInputEditText, ChangeUsernameDialog changeUsernameDialog, Context context, String str, TextInputLayout textInputLayout, AlertDialog alertDialog, Function1 function1) {
        mode = 1;
        editText = textInputEditText;
        owner = changeUsernameDialog;
        this.context = context;
        text = str;
        layout = textInputLayout;
        extra = alertDialog;
        handler = function1;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (mode) {
            case 0:
                ChangePasswordDialog changePasswordDialog = (ChangePasswordDialog) owner;
                Function0 function0 = (Function0) text;
                TextInputEditText textInputEditText = (TextInputEditText) extra;
                TextInputLayout textInputLayout = (TextInputLayout) handler;
                // Same argument order as the password click path, minus the view.
                return ChangePasswordDialog.onConfirm(changePasswordDialog, function0, editText, layout, context, textInputEditText, textInputLayout);
            default:
                ChangeUsernameDialog changeUsernameDialog = (ChangeUsernameDialog) owner;
                String str = (String) text;
                AlertDialog alertDialog = (AlertDialog) extra;
                Function1 function1 = (Function1) handler;
                // The username onConfirm takes the edit text before the dialog, as the
                // editor-action path does, and no view.
                return ChangeUsernameDialog.onConfirm(editText, changeUsernameDialog, context, str, layout, alertDialog, function1);
        }
    }
}
