package com.obvodor.dartsmind.views

import android.content.Context
import android.content.res.ColorStateList
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintSet
import cn.leancloud.LCException
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDialogHelper
import com.obvodor.dartsmind.zlSupport.ToastInfo

/**
 * The layout shared by the account dialogs (username, email, password, reset): a ZLAlertView
 * with a cancel button (index 0) and a confirm button (index 1), and one input field per hint,
 * stacked with 20dp side margins. The dialog closes only through its buttons.
 */
class InputFieldsAlert(
    context: Context,
    title: String,
    hints: List<String>,
    isPassword: Boolean,
    confirmTitle: String = context.getString(R.string.confirm),
) {
    val alertView = ZLDialogHelper.ZLAlertView(context, listOf(context.getString(R.string.btn_cancel), confirmTitle), title)
    val inputLayouts: List<TextInputLayout>
    val editTexts: List<TextInputEditText>
    val dialog: AlertDialog

    init {
        val section = alertView.contentSection
        inputLayouts = hints.map { hint ->
            ZLDialogHelper.createInputLayout(context).apply {
                this.hint = hint
                if (isPassword) {
                    endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
                    setEndIconTintList(ColorStateList.valueOf(ZLColor.blackSoft))
                }
                section.addView(this)
            }
        }
        editTexts = inputLayouts.mapIndexed { i, layout ->
            ZLDialogHelper.createEditText(context).apply {
                if (isPassword) {
                    // Same as InputPasswordToContinueDialog: no suggestions, masked by the
                    // transformation method.
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    transformationMethod = PasswordTransformationMethod.getInstance()
                }
                imeOptions = if (i == hints.lastIndex) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
                layout.addView(this)
            }
        }

        with(ConstraintSet()) {
            clone(section)
            inputLayouts.forEachIndexed { i, layout ->
                connect(layout.id, ConstraintSet.LEFT, section.id, ConstraintSet.LEFT, dpToPxS(20, navRatio))
                connect(layout.id, ConstraintSet.RIGHT, section.id, ConstraintSet.RIGHT, dpToPxS(20, navRatio))
                if (i == 0) connect(layout.id, ConstraintSet.TOP, section.id, ConstraintSet.TOP)
                else connect(layout.id, ConstraintSet.TOP, inputLayouts[i - 1].id, ConstraintSet.BOTTOM, dpToPxS(5, navRatio))
            }
            connect(inputLayouts.last().id, ConstraintSet.BOTTOM, section.id, ConstraintSet.BOTTOM)
            applyTo(section)
        }

        dialog = MaterialAlertDialogBuilder(context, R.style.ZLMaterialAlertDialogTheme).also {
            it.setView(alertView)
        }.create()
        dialog.setCancelable(false)
    }

    /** Wires the buttons once the dialog shows, and the keyboard's Done key to confirm. */
    fun setActions(owner: CustomDialogCreator, onCancel: () -> Unit, onConfirm: () -> Unit) {
        dialog.setOnShowListener {
            alertView.textButtons.forEachIndexed { i, button ->
                button.setOnClickListener { owner.doIfActive(if (i == 1) onConfirm else onCancel) }
            }
        }
        editTexts.last().setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                owner.doIfActive(onConfirm)
                true
            } else false
        }
    }

    companion object {
        /**
         * A request that failed for no field-specific reason: the server's message as a toast, or
         * the connection hint when there is none (as FormFragment does).
         */
        fun toastRequestError(error: Throwable) {
            val message = (error as? LCException)?.message
            if (message != null) AppVars.toastInfoFlag.value = ToastInfo(0).apply { fixedString = message }
            else AppVars.toastInfoFlag.value = ToastInfo(R.string.checkYourInternetConnection)
        }
    }
}
