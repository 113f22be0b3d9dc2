/*
 * Forwards a dialog's show event to the password-change or username-change dialog's onDialogShown
 * handler. It passes a ZLDialogHelper.ZLAlertView and every value captured at construction. The
 * two constructors fill the same shared fields with different types and set a final mode, and
 * onShow casts the fields back according to that mode before the call. Here the username
 * constructor sets mode 1 and the password constructor sets mode 0, so the mode, not the
 * constructor order in the class, picks the branch.
 */
package com.obvodor.dartsmind.views;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obvodor.dartsmind.zlSupport.ZLDialogHelper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    // Selects which of the merged lambda bodies onShow runs.
    public final int mode;

    /**
     * Passed first to both show handlers without a cast.
     */
    public final ZLDialogHelper.ZLAlertView alertView;

    /**
     * Either dialog, stored as CustomDialogCreator and narrowed again by the mode.
     */
    public final CustomDialogCreator owner;

    /**
     * Function0 callback in mode 0, String argument in mode 1.
     */
    public final Object payload;

    /**
     * First input field in both modes.
     */
    public final TextInputEditText editText;

    public final TextInputLayout layout;

    public final Context context;

    /**
     * Second TextInputEditText in mode 0, AlertDialog in mode 1.
     */
    public final KeyEvent.Callback extra;

    /**
     * Second TextInputLayout in mode 0, Function1 callback in mode 1.
     */
    public final Object lastArg;

    /**
     * Username variant: sets mode 1, with the String in payload, the AlertDialog in extra and the
     * Function1 in lastArg.
     */
    public DialogShowListener(ZLDialogHelper.ZLAlertView zLAlertView, ChangeUsernameDialog changeUsernameDialog, TextInputEditText textInputEditText, Context context, String str, TextInputLayout textInputLayout, AlertDialog alertDialog, Function1 function1) {
        mode = 1;
        this.alertView = zLAlertView;
        owner = changeUsernameDialog;
        this.editText = textInputEditText;
        this.context = context;
        this.payload = str;
        this.layout = textInputLayout;
        extra = alertDialog;
        lastArg = function1;
    }

    /**
     * Password variant: sets mode 0, with the Function0 in payload and the second field pair in
     * extra and lastArg.
     */
    public DialogShowListener(ZLDialogHelper.ZLAlertView zLAlertView, ChangePasswordDialog changePasswordDialog, Function0 function0, TextInputEditText textInputEditText, TextInputLayout textInputLayout, Context context, TextInputEditText secondEditText, TextInputLayout secondLayout) {
        mode = 0;
        this.alertView = zLAlertView;
        owner = changePasswordDialog;
        this.payload = function0;
        this.editText = textInputEditText;
        this.layout = textInputLayout;
        this.context = context;
        extra = secondEditText;
        lastArg = secondLayout;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        switch (mode) {
            case 0:
                ChangePasswordDialog changePasswordDialog = (ChangePasswordDialog) owner;
                Function0 function0 = (Function0) payload;
                TextInputEditText textInputEditText = (TextInputEditText) extra;
                TextInputLayout textInputLayout = (TextInputLayout) lastArg;
                // The arguments follow the password handler's order, alert view first and the
                // shown DialogInterface last.
                ChangePasswordDialog.onDialogShown(alertView, changePasswordDialog, function0, editText, layout, context, textInputEditText, textInputLayout, dialogInterface);
                return;
            default:
                ChangeUsernameDialog changeUsernameDialog = (ChangeUsernameDialog) owner;
                String str = (String) payload;
                AlertDialog alertDialog = (AlertDialog) extra;
                Function1 function1 = (Function1) lastArg;
                // The username handler takes the edit text before the context and the String, with
                // the DialogInterface last.
                ChangeUsernameDialog.onDialogShown(alertView, changeUsernameDialog, editText, context, str, layout, alertDialog, function1, dialogInterface);
                return;
        }
    }
}
