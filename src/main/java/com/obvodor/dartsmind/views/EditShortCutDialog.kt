/*
 * Builds a modal dialog where the user edits the quick-pick shortcut scores, one numeric field per
 * entry in GameSettings.mostUsedScoresForInputMode. The init block builds the views, chains the
 * fields side by side under a shared error label, creates the dialog and runs a first validation.
 * Its buttons are bound each time the dialog is shown: Done validates, then saves, persists,
 * broadcasts and dismisses, while Cancel discards the edits. The companion-level
 * currentInputStrings is shared by every instance and holds the typed text per index. It is reset
 * to the saved scores whenever either button closes the dialog.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.gameLogic.logicHelper.DartScorePossibility
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDialogHelper
import com.obvodor.dartsmind.zlSupport.setMainFont

class EditShortCutDialog(private val context: Context ,dialogDismissLambda: () -> Unit) {
    companion object {
        /**
         * Sized once, from the scores saved when the class loads. Each field writes its index
         * here, so it must hold at least as many entries as mostUsedScoresForInputMode.
         */
        private var currentInputStrings = GameSettings.mostUsedScoresForInputMode.map { "$it" }.toMutableList()

        private fun onDoneButtonClick(dialog: EditShortCutDialog , function : () -> Unit ,mAlertView: View ) {
            // If the check fails, nothing is saved and the dialog stays open, with the error label
            // showing the reason.
            if (dialog.checkShortCutScores()) {
                // The check has already parsed every field, so toInt cannot throw here.
                GameSettings.mostUsedScoresForInputMode = dialog.scoreFields.map { it.text.toString().toInt() }
                // Saved as a string set, which keeps no order. The duplicate check means no score
                // is lost when the list becomes a set.
                MyApp.sharedPref_gameSettings.edit()
                    .putStringSet("mostUsedScoresForInputMode_key",GameSettings.mostUsedScoresForInputMode.map { "$it" }.toSet() )
                    .apply()
                sendBroadcast(IntentActionName.ShortcutScoreUpdatedBroadcast)
                currentInputStrings = GameSettings.mostUsedScoresForInputMode.map { "$it" }.toMutableList()
                dialog.dialog.dismiss()
                MyApp.mainActivity?.dismissDialog()
                function()
            }
        }

        private fun onCancelButtonClick(dialog: EditShortCutDialog , function : () -> Unit,mAlertView: View) {
            // Throws away any typed text, so the next dialog opens with the saved scores.
            currentInputStrings = GameSettings.mostUsedScoresForInputMode.map { "$it" }.toMutableList()
            dialog.dialog.cancel()
            MyApp.mainActivity?.dismissDialog()
            function()
        }

        /**
         * This runs from the show listener, so the listeners are attached again on every show.
         * Index 1 is Done, matching the cancel-then-done order of dialogStrings. Every other
         * button acts as Cancel.
         */
        private fun bindButtonListeners(mAlertView: ZLDialogHelper.ZLAlertView, editShortCutDialog: EditShortCutDialog,function : () -> Unit,dialog: DialogInterface) {
            for (i in mAlertView.textButtons.indices) {
                val textView = mAlertView.textButtons[i] as TextView
                if (i == 1) {
                    textView.setOnClickListener { onDoneButtonClick(editShortCutDialog,function, mAlertView) }
                }else {
                    textView.setOnClickListener { onCancelButtonClick(editShortCutDialog,function, mAlertView) }
                }
            }
        }
    }

    /**
     * This list and inputLayoutArray run in parallel: index i is the same score slot in both and
     * in currentInputStrings.
     */
    private val scoreFields = mutableListOf<TextInputEditText>()
    private val inputLayoutArray = mutableListOf<TextInputLayout>()
    private val errorLabel = TextView(context)
    val dialog: AlertDialog
    init {
        val mostUsedScoresForInputMode = GameSettings.mostUsedScoresForInputMode
        val dialogStrings = listOf(context.getString(R.string.btn_cancel),context.getString(R.string.btn_done))
        val dialogTitle = context.getString(R.string.shortcutScores)
        val alertView = ZLDialogHelper.ZLAlertView(context, dialogStrings, dialogTitle)
        errorLabel.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Given an id so the ConstraintSet below can anchor the fields to its bottom edge.
        errorLabel.id = View.generateViewId()
        errorLabel.gravity = Gravity.CENTER
        errorLabel.setMainFont(16f, navRatio)
        errorLabel.setTextColor(ZLColor.redSoft)
        // Placeholder text. When every check passes, the label is made INVISIBLE rather than GONE,
        // so it keeps its height and the fields do not shift when errors come and go.
        errorLabel.text = "errorMessageView"
        alertView.contentSection.addView(errorLabel)
        for (i in mostUsedScoresForInputMode.indices) {
            val cornerRadius = dpToPxS(3,navRatio).toFloat()
            val editTextLayout: TextInputLayout = ZLDialogHelper.createInputLayout(context)
            editTextLayout.setLayoutParams(ViewGroup.LayoutParams(dpToPxS(36, navRatio),ViewGroup.LayoutParams.WRAP_CONTENT))
            editTextLayout.setBoxCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
            editTextLayout.setBoxStrokeWidth(dpToPxS(1, navRatio))
            // The focused stroke is 2dp scaled, minus one pixel.
            editTextLayout.boxStrokeWidthFocused = dpToPxS(2, navRatio) -1
            editTextLayout.minimumHeight = dpToPxS(70, navRatio)
            inputLayoutArray.add(editTextLayout)
            alertView.contentSection.addView(editTextLayout)
            val editText: TextInputEditText = ZLDialogHelper.createEditText(context)
            // The signed flag lets a leading minus through, so a value such as -5 reaches the
            // check and gets the greater-than-9 message.
            editText.inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
            editText.imeOptions = EditorInfo.IME_ACTION_NEXT
            editText.gravity = Gravity.CENTER
            editText.setMainFont(24f)
            editText.setPadding(dpToPxS(1), 0, dpToPxS(1), 0)
            val textWatcher = object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                // An emptied field is not recorded, so currentInputStrings keeps the last
                // non-empty text for that slot. Any non-empty text clears the field's error
                // outline before the next check.
                override fun afterTextChanged(s: Editable) {
                    if (s.length > 0) {
                        editTextLayout.error = null
                        currentInputStrings[i] = s.toString()
                    }
                    // Keep at most three digits
                    if (s.length >= 4) {
                        // This setText runs the watcher again with three characters, and that pass
                        // records the cut value. For example, 1805 becomes 180 and -123 becomes
                        // -12.
                        editText.setText(s.substring(0, 3))
                        editText.setSelection(3)
                    }
                }
            }

            // The watcher is added before the first setText, so filling the field also runs it
            // once.
            editText.addTextChangedListener(textWatcher)
            editText.setText(currentInputStrings[i])
            editText.setSelection(currentInputStrings[i].length)
            scoreFields.add(editText)
            editTextLayout.addView(editText)
        }
        val constraintSet = ConstraintSet()
        constraintSet.clone(alertView.contentSection)
        constraintSet.connect(errorLabel.id, TOP, alertView.contentSection.id, TOP)
        for (i in mostUsedScoresForInputMode.indices) {
            // Every field hangs 5dp below the error label and is pinned to the bottom of the
            // content section.
            constraintSet.connect(inputLayoutArray[i].id, TOP, errorLabel.id,BOTTOM, dpToPxS(5,navRatio))
            constraintSet.connect(inputLayoutArray[i].id, BOTTOM, alertView.contentSection.id, BOTTOM)
            // The fields form a packed horizontal chain: the first is tied to the parent's left,
            // the last to the parent's right, and each one is linked to its neighbours. Every
            // field but the last leaves a 6dp gap on its right. The first field links to index 1,
            // so at least two scores are needed.
            if (i == 0){
                constraintSet.connect(inputLayoutArray[i].id, LEFT, alertView.contentSection.id, LEFT)
                constraintSet.connect(inputLayoutArray[i].id, RIGHT, inputLayoutArray[i + 1].id, LEFT, dpToPxS(6,navRatio))
            }else if (i == (mostUsedScoresForInputMode.size - 1)){
                constraintSet.connect(inputLayoutArray[i].id, LEFT, inputLayoutArray[i - 1].id, RIGHT)
                constraintSet.connect(inputLayoutArray[i].id, RIGHT, alertView.contentSection.id, RIGHT)
            }else {
                constraintSet.connect(inputLayoutArray[i].id, LEFT, inputLayoutArray[i - 1].id, RIGHT)
                constraintSet.connect(inputLayoutArray[i].id, RIGHT, inputLayoutArray[i + 1].id, LEFT, dpToPxS(6,navRatio))
            }
            // Set on every link, but ConstraintLayout takes the chain style from the head, the
            // first field.
            constraintSet.setHorizontalChainStyle(inputLayoutArray[i].id, ConstraintSet.CHAIN_PACKED)

        }
        constraintSet.applyTo(alertView.contentSection)
        val builder = MaterialAlertDialogBuilder(context,R.style.ZLMaterialAlertDialogTheme)
        builder.setView(alertView)
        dialog = builder.create()
        val dialogShowListener = DialogInterface.OnShowListener { bindButtonListeners(alertView, this, dialogDismissLambda, it) }
        dialog.setOnShowListener(dialogShowListener)
        // Back and outside taps cannot close the dialog, so only the two buttons close it, and
        // each resets currentInputStrings.
        dialog.setCancelable(false)
        // Runs once at build time, so an invalid stored or typed score shows its message as soon
        // as the dialog opens.
        checkShortCutScores()
    }
    /**
     * Checks the fields in order and stops at the first bad one. That field gets a one-space
     * error, which outlines it while the message goes to the shared label. For example, 9 fails as
     * too small, 181 as too large, a lone minus sign as not a number, and an empty field as empty.
     * A number from 10 to 180 can still fail if DartScorePossibility.impossibleScore contains it.
     * Error outlines set earlier are not cleared here.
     */
    private fun checkShortCutScores(): Boolean {
        var result = true
        for (i in scoreFields.indices) {
            var checkResult = false
            val text = scoreFields[i].text.toString()

            if (text.isNotEmpty()) {
                val num = text.toIntOrNull()
                if (num != null) {
                    if (num < 10) {
                        errorLabel.text = context.getString(R.string.shortcutScoreShouldBeGreaterThan9)
                        inputLayoutArray[i].error =" "
                    } else if (num > 180) {
                        errorLabel.text =context.getString(R.string.shortcutScoreCannotBeGreaterThan180)
                        inputLayoutArray[i].error =" "
                    } else if (DartScorePossibility.impossibleScore.contains(num)) {
                        errorLabel.text =context.getString(R.string.impossibleScoreWithin3Darts)
                        inputLayoutArray[i].error =" "
                    } else {
                        checkResult = true
                    }
                } else {
                    errorLabel.text =context.getString(R.string.invalidShortcutScore)
                    inputLayoutArray[i].error =" "
                }
            }else {
                errorLabel.text =context.getString(R.string.oneShortCutScoreIsEmpty)
                inputLayoutArray[i].error =" "
            }
            if (!checkResult){
                result = false
                break
            }
        }

        // Check if any ret is equal
        if (result) {
            // This is reached only when every field parsed. For example, 60, 60, 100 gives a set
            // of two values against three fields. No single field is outlined in this case.
            val ret = scoreFields.map { it.text.toString().toInt() }
            if (ret.toSet().size < ret.size) {
                errorLabel.text =context.getString(R.string.someShortcutScoresHaveTheSameValue)
                result = false
            }
        }
        if (result){
            errorLabel.visibility = View.INVISIBLE
        }else{
            errorLabel.visibility = View.VISIBLE
        }
        return result
    }
}
