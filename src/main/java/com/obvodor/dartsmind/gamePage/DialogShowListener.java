/*
 * Bundles a dialog's content view, a target object and a Kotlin callback with an integer kind.
 * When the dialog is shown, it forwards them to the show handler that the kind selects. The fields
 * are set once in a constructor, and onShow casts each one to the type its handler expects. The
 * kind given at construction must therefore match the real types of the view, target and callback,
 * or the cast throws ClassCastException.
 */
package com.obvodor.dartsmind.gamePage;

import android.content.DialogInterface;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.obvodor.dartsmind.views.AppDialogCreator;
import com.obvodor.dartsmind.views.EditShortCutDialog;
import com.obvodor.dartsmind.zlSupport.ZLDialogHelper;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final Function callback;
    public final int kind;
    public final ViewGroup view;
    public final Object target;

    /**
     * General constructor. Kind 0 expects a GameSettingInfoDialog target and a Function0 callback,
     * and any kind above 3 falls through to the EditShortCutDialog branch with the same
     * expectations.
     */
    public DialogShowListener(ViewGroup viewGroup, Object target, Function callback, int kind) {
        this.kind = kind;
        this.view = viewGroup;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Kinds 1 to 3 read the target as an AlertDialog. Kinds 1 and 2 expect a one-argument
        // callback, and kind 3 a no-argument one. Kind 2 alone reads the view as a sheet view
        // rather than an alert view.
        switch (this.kind) {
            case 0:
                GameSettingInfoDialog.onDialogShow((ZLDialogHelper.ZLAlertView) this.view, (GameSettingInfoDialog) this.target, (Function0) this.callback, dialogInterface);
                return;
            case 1:
                ((AppDialogCreator.Companion) null).onAlertShowWithResult((ZLDialogHelper.ZLAlertView) this.view, (AlertDialog) this.target, (Function1) this.callback, dialogInterface);
                return;
            case 2:
                ((AppDialogCreator.Companion) null).onSheetShow((ZLDialogHelper.ZLSheetDialogView) this.view, (AlertDialog) this.target, (Function1) this.callback, dialogInterface);
                return;
            case 3:
                ((AppDialogCreator.Companion) null).onAlertShow((ZLDialogHelper.ZLAlertView) this.view, (Function0) this.callback, (AlertDialog) this.target, dialogInterface);
                return;
            default:
                EditShortCutDialog.onDialogShow((ZLDialogHelper.ZLAlertView) this.view, (EditShortCutDialog) this.target, (Function0) this.callback, dialogInterface);
                return;
        }
    }

    /**
     * Shorthand for kind 3. The callback comes before the dialog here, unlike the general
     * constructor, so the two can't be swapped without a compile error.
     */
    public DialogShowListener(ZLDialogHelper.ZLAlertView zLAlertView, Function0 function0, AlertDialog alertDialog) {
        this.kind = 3;
        this.view = zLAlertView;
        this.callback = function0;
        this.target = alertDialog;
    }
}
