/*
 * Provides a zero-argument function object that stores a case index, a context, a view and three
 * extra arguments. invoke casts them back and dispatches on the index to one of four static calls.
 * The first and third constructors fix the index at 0 and 2, while the second takes the index from
 * the caller.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obvodor.dartsmind.views.ChangeEmailDialog
import com.obvodor.dartsmind.views.InputPasswordToContinueDialog
import com.obvodor.dartsmind.views.ResetPasswordDialog
import kotlin.Function
import kotlin.jvm.internal.Ref

class TaggedInvoker : () -> Any? {
    val caseIndex: Int
    val context: Context
    val view: View
    val secondArg: Any?
    val thirdArg: Any?
    val fourthArg: Any?

    override fun invoke(): Any? {
        // Each branch casts the stored fields to the types its target needs. Arguments that do not
        // match the case fail with a ClassCastException when invoked. Any index other than 0, 1 or
        // 2, including 3, falls through to ResetPasswordDialog.
        return when (caseIndex) {
            0 -> PlayerStatsView.showWinBadge(context, view as PlayerStatsView, secondArg as Ref.IntRef, thirdArg as Ref.ObjectRef<*>, fourthArg as ConstraintLayout)
            1 -> ChangeEmailDialog.validateAndSubmit(view as TextInputEditText, context, secondArg as TextInputLayout, thirdArg as AlertDialog, fourthArg as Function1<*, *>)
            2 -> InputPasswordToContinueDialog.validateAndSubmit(view as TextInputEditText, secondArg as InputPasswordToContinueDialog, thirdArg as Function1<*, *>, fourthArg as TextInputLayout, context)
            else -> ResetPasswordDialog.validateAndSubmit(view as TextInputEditText, context, secondArg as TextInputLayout, thirdArg as ResetPasswordDialog, fourthArg as () -> Unit)
        }
    }

    /**
     * Fixes case 0, which passes these values to PlayerStatsView.showWinBadge in the same order.
     */
    constructor(context: Context, playerStatsView: PlayerStatsView, intRef: Ref.IntRef, objectRef: Ref.ObjectRef<*>, layout: ConstraintLayout) {
        caseIndex = 0
        this.context = context
        view = playerStatsView
        secondArg = intRef
        thirdArg = objectRef
        fourthArg = layout
    }

    /**
     * The caller chooses the index. The argument order (text, context, layout, object, function)
     * matches case 1 and the fallback branch, which differ only in how the fourth and fifth values
     * are cast.
     */
    constructor(text: TextInputEditText, context: Context, layout: TextInputLayout, o: Any?, function: Function<*>, i: Int) {
        caseIndex = i
        view = text
        this.context = context
        secondArg = layout
        thirdArg = o
        fourthArg = function
    }

    /**
     * Fixes case 2. The arguments are stored in the positions that
     * InputPasswordToContinueDialog.validateAndSubmit reads them from.
     */
    constructor(editText: TextInputEditText, dialog: InputPasswordToContinueDialog, function: Function1<*, *>, layout: TextInputLayout, context: Context) {
        caseIndex = 2
        view = editText
        secondArg = dialog
        thirdArg = function
        fourthArg = layout
        this.context = context
    }

}
