/*
 * Builds a non-cancelable password prompt on a ZLAlertView: a message above a password field with
 * a visibility toggle, positioned by a ConstraintSet inside a Material alert dialog. Each edit is
 * copied, with all whitespace removed, into a companion field shared by every instance, so a
 * prompt reopened before confirm or cancel restores the text. The confirm button (index 1) and the
 * keyboard Done action both validate. A non-empty stripped password clears the shared copy, closes
 * this dialog and the main activity's dialog, then reaches positiveButtonClickLambda; an empty one
 * shows an error and keeps the dialog open.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.removeAllWhiteSpace
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDialogHelper
import com.obvodor.dartsmind.zlSupport.setMainFont

class InputPasswordToContinueDialog(
    context: Context,
    title: String,
    message: String,
    itemStringArray: List<String>,
    positiveButtonClickLambda: (password: String) -> Unit,
) : CustomDialogCreator() {
    companion object {
        /**
         * Lives in the companion, so it outlives each dialog; reset to empty only on a successful
         * submit or on cancel.
         */
        private var savedInputPassword = ""
    }

    init {
        val zlAlertView =
            ZLDialogHelper.ZLAlertView(context, itemStringArray, title).apply {
                // Index 1 is also the button wired as confirm in the show listener below.
                setDestructive(1)
            }

        val descriptionText =
            TextView(context).apply {
                // Width 0 lets the left and right constraints set below determine the width.
                layoutParams =
                    ViewGroup.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                id = View.generateViewId()
                gravity = Gravity.CENTER
                setMainFont(16f, navRatio)
                setTextColor(ZLColor.grayDeep)
                text = message
            }
        zlAlertView.contentSection.addView(descriptionText)

        val textInputLayout =
            ZLDialogHelper.createInputLayout(context).apply {
                hint = context.getString(R.string.password)
                endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
                setEndIconTintList(ColorStateList.valueOf(ZLColor.blackSoft))
            }
        zlAlertView.contentSection.addView(textInputLayout)

        val editText =
            ZLDialogHelper.createEditText(context).apply {
                // The visible-password variation keeps suggestions off, while the transformation
                // method still masks characters; the end icon switches masking on and off.
                inputType =
                    InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                transformationMethod = PasswordTransformationMethod.getInstance()
                imeOptions = EditorInfo.IME_ACTION_DONE
                addTextChangedListener(
                    object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int,
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int,
                        ) {
                        }

                        override fun afterTextChanged(s: Editable) {
                            // Every edit updates the shared copy, so the text survives the dialog
                            // being closed and recreated.
                            savedInputPassword = s.toString().removeAllWhiteSpace()
                        }
                    },
                )
                // The first setText fires the watcher, which rewrites savedInputPassword without
                // whitespace; the second writes that stripped value and the cursor goes to its
                // end. Example: saved "ab c" becomes "abc" with the cursor at 3.
                setText(savedInputPassword)
                setText(savedInputPassword.removeAllWhiteSpace())
                setSelection(savedInputPassword.length)
            }
        textInputLayout.addView(editText)

        with(ConstraintSet()) {
            // Clones first so the constraints build on the children already added to
            // contentSection.
            clone(zlAlertView.contentSection)
            // margin
            connect(descriptionText.id, ConstraintSet.LEFT, zlAlertView.contentSection.id, ConstraintSet.LEFT, dpToPxS(20, maxRatio))
            connect(descriptionText.id, ConstraintSet.RIGHT, zlAlertView.contentSection.id, ConstraintSet.RIGHT, dpToPxS(20, maxRatio))
            connect(descriptionText.id, ConstraintSet.TOP, zlAlertView.contentSection.id, ConstraintSet.TOP)
            // The description sits above the field with a 5 dp gap; both get 20 dp side margins
            // and together fill the section from top to bottom.
            connect(descriptionText.id, ConstraintSet.BOTTOM, textInputLayout.id, ConstraintSet.TOP, dpToPxS(5, maxRatio))
            connect(textInputLayout.id, ConstraintSet.LEFT, zlAlertView.contentSection.id, ConstraintSet.LEFT, dpToPxS(20, maxRatio))
            connect(textInputLayout.id, ConstraintSet.RIGHT, zlAlertView.contentSection.id, ConstraintSet.RIGHT, dpToPxS(20, maxRatio))
            connect(textInputLayout.id, ConstraintSet.TOP, descriptionText.id, ConstraintSet.BOTTOM)
            connect(textInputLayout.id, ConstraintSet.BOTTOM, zlAlertView.contentSection.id, ConstraintSet.BOTTOM)
            applyTo(zlAlertView.contentSection)
        }

        dialog =
            MaterialAlertDialogBuilder(
                context,
                R.style.ZLMaterialAlertDialogTheme,
            ).also {
                it.setView(zlAlertView)
            }.create()

        // Buttons are wired once the dialog is shown: index 1 submits and every other index
        // cancels.
        dialog.setOnShowListener {
            zlAlertView.textButtons.forEachIndexed { i, button ->
                (button as TextView).also {
                    when (i) {
                        1 -> {
                            // confirm
                            it.setOnClickListener {
                                onConfirmClicked(this, editText, positiveButtonClickLambda, textInputLayout, context)
                            }
                        }

                        else -> {
                            // cancel
                            it.setOnClickListener {
                                onCancelClicked(this)
                            }
                        }
                    }
                }
            }
        }
        // Back presses and outside taps cannot close it, so every close goes through a handler
        // that clears savedInputPassword (cancel always, confirm only on success).
        dialog.setCancelable(false)

        // Keyboard Done submits the same way as the confirm button, but without the doIfActive
        // wrapper.
        editText.setOnEditorActionListener { _, actionId, _ ->
            onEditorAction(editText, this, positiveButtonClickLambda, textInputLayout, context, actionId)
        }
    }

    /**
     * Consumes only IME_ACTION_DONE by returning true; other actions return false and fall through
     * to default handling. The stripped text is written back to the field, which also updates the
     * shared copy through the watcher, and that same text is what the callback receives.
     */
    private fun onEditorAction(
        editText: TextInputEditText,
        dialog: InputPasswordToContinueDialog,
        positiveButtonClickLambda: (password: String) -> Unit,
        textInputLayout: TextInputLayout,
        context: Context,
        actionId: Int,
    ): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (editText.text?.toString() != null) {
                val password = editText.text!!.toString().removeAllWhiteSpace()
                editText.setText(password)
                // Example: input of only spaces strips to "" and shows the emptyPassword error
                // while the dialog stays open.
                if (password.isNotEmpty()) {
                    // Cleared before dismissing, so a later prompt starts empty.
                    savedInputPassword = ""
                    dialog.dialog.dismiss()
                    MyApp.mainActivity?.dismissDialog()
                    positiveButtonClickLambda(editText.text!!.toString())
                } else {
                    textInputLayout.error = context.getString(R.string.emptyPassword)
                }
            } else {
                textInputLayout.error = context.getString(R.string.emptyPassword)
            }
            return true
        }
        return false
    }

    private fun onConfirmClicked(
        dialog: InputPasswordToContinueDialog,
        editText: TextInputEditText,
        positiveButtonClickLambda: (password: String) -> Unit,
        textInputLayout: TextInputLayout,
        context: Context,
    ) {
        dialog.doIfActive {
            validateAndSubmit(editText, dialog, positiveButtonClickLambda, textInputLayout, context)
        }
    }

    private fun onCancelClicked(dialog: InputPasswordToContinueDialog) {
        dialog.doIfActive {
            clearPasswordAndCancel(dialog)
        }
    }

    /**
     * Same steps as the Done path: strip whitespace, write it back, then either submit a non-empty
     * value or set the emptyPassword error on the layout.
     */
    private fun validateAndSubmit(
        editText: TextInputEditText,
        dialog: InputPasswordToContinueDialog,
        positiveButtonClickLambda: (password: String) -> Unit,
        textInputLayout: TextInputLayout,
        context: Context,
    ) {
        if (editText.text?.toString() != null) {
            val password = editText.text!!.toString().removeAllWhiteSpace()
            editText.setText(password)
            if (password.isNotEmpty()) {
                savedInputPassword = ""
                dialog.dialog.dismiss()
                MyApp.mainActivity?.dismissDialog()
                positiveButtonClickLambda(editText.text!!.toString())
            } else {
                textInputLayout.error = context.getString(R.string.emptyPassword)
            }
        } else {
            textInputLayout.error = context.getString(R.string.emptyPassword)
        }
    }

    /**
     * Used for every non-confirm button: drops the remembered text, cancels this dialog, then asks
     * the main activity to dismiss its dialog.
     */
    private fun clearPasswordAndCancel(dialog: InputPasswordToContinueDialog) {
        savedInputPassword = ""
        dialog.dialog.cancel()
        MyApp.mainActivity?.dismissDialog()
    }
}
