/*
 * Builds a non-cancelable Material dialog that shows a game-settings summary: a grey uppercase
 * title strip, a fixed-height body with the caller's string centered in it, and a one-line hint
 * whose visibility follows the shared companion flag showChangeSettingsTips. The three views are
 * added to the ZLAlertView's content section and then stacked top to bottom by a single
 * ConstraintSet. Button listeners are attached only when the dialog is shown, through
 * onDialogShown. Tapping the first button cancels the dialog, asks the main activity to dismiss
 * its dialog, and then runs the caller's dismiss lambda.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDialogHelper
import com.obvodor.dartsmind.zlSupport.setMainFont

class GameSettingInfoDialog(
    context: Context,
    gameSettingInfoString: String,
    dialogDismissLambda : () -> Unit
) {

    // The main dialog
    val dialog : AlertDialog

    companion object
    {
        // Walks textButtons by index each time the dialog is shown, so the click listener is set
        // again on every show. Index 0 gets the confirm handler. Index 1 has an empty branch, and
        // any higher index matches no branch, so those buttons get no listener here.
        private fun onDialogShown(alertView: ZLDialogHelper.ZLAlertView, gameSettingInfoDialog: GameSettingInfoDialog, dialogDismissLambda: () -> Unit, dialogInterface: DialogInterface)
        {
            val totalButtons = alertView.textButtons.size

            for (x in 0..< totalButtons)
            {
                val button = alertView.textButtons[x]

                when (x)
                {
                    0 -> { button.setOnClickListener { b -> confirmClicked(gameSettingInfoDialog, dialogDismissLambda, b) }  }
                    1 -> { }
                }
            }

        }

        // The order matters: this dialog is cancelled first, then MyApp.mainActivity is asked to
        // dismiss its dialog (the safe call skips this when there is no activity), and the
        // caller's lambda runs last, after both have been closed.
        private fun confirmClicked(gameSettingInfoDialog: GameSettingInfoDialog, dialogDismissLambda: () -> Unit, view: View)
        {
            gameSettingInfoDialog.dialog.cancel()
            MyApp.mainActivity?.dismissDialog()
            dialogDismissLambda()
        }

        // This flag lives in the companion, so every instance shares it. It is read only while
        // init builds the hint view, so changing it affects dialogs created afterwards, not one
        // that already exists.
        var showChangeSettingsTips = true
    }

    init {
        // data initializing
        val buttonsTitleArray  : List<String> = listOf(context.getString(R.string.btn_ok))
        val alertView = ZLDialogHelper.ZLAlertView(context, buttonsTitleArray, null, 0)

        // dialog content view
        run {
            // alert view title
            val titleView = run {
                // text view
                val textView = TextView(context).also {

                    // params
                    it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPxS(22, navRatio))

                    // id
                    it.id = View.generateViewId()

                    // style
                    it.setBackgroundColor(ZLColor.grayLight)
                    it.gravity = Gravity.CENTER

                    it.setMainFont(14f, navRatio)
                    it.setTextColor(ZLColor.grayDeep)

                    // uppercase() without arguments uses the default locale rules for the title
                    // text.
                    it.text = context.getString(R.string.gameSettings).uppercase()
                }

                // adding to content view
                alertView.contentSection.addView(textView)

                // The run block returns the view so that its generated id can be used by the outer
                // ConstraintSet below.
                textView
            }

            // alert view body
            val containerLayout = run {
                // container layout
                val containerLayout = ConstraintLayout(context).also {

                    // params
                    it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPxS(90, navRatio))

                    // id
                    it.id = View.generateViewId()
                }

                // adding to content view
                alertView.contentSection.addView(containerLayout)

                // adding contents
                // text view
                val textView = TextView(context).also {

                    // params
                    it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                    // id
                    it.id = View.generateViewId()

                    // style
                    it.gravity = Gravity.CENTER

                    it.setMainFont(20f, navRatio)
                    it.setTextColor(ZLColor.blackSoft)

                    it.text = gameSettingInfoString
                }

                // adding to container view
                containerLayout.addView(textView)

                // constraint setup
                ConstraintSet().also {

                    it.clone(containerLayout)
                    // The helper's result is used as the view id for the second connect. Pinning
                    // both the top and the bottom to the parent centers the wrap-content text
                    // vertically within the 90dp-high container.
                    it.connect(ViewHelpers.connectTextView(textView, it, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

                    it.applyTo(containerLayout)
                }

                containerLayout
            }

            // alert view hint
            val hintView = run {
                // text view
                val textView = TextView(context).also {

                    // params
                    it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Horizontal padding of 16dp keeps the tip off the dialog edges, and 5dp at
                    // the bottom separates it from the button row. All values are scaled by
                    // navRatio.
                    it.setPadding(dpToPxS(16, navRatio), 0, dpToPxS(16, navRatio), dpToPxS(5, navRatio)) // bottom padding

                    // id
                    it.id = View.generateViewId()

                    // style
                    it.gravity = Gravity.CENTER

                    it.setMainFont(16f, navRatio, true)
                    it.setTextColor(ZLColor.graySoft)

                    it.text = context.getString(R.string.changeGameSettingsTip)
                    // GONE takes the hint out of layout. ConstraintLayout then treats its anchors
                    // as zero-sized, so the body ends at the bottom of the section.
                    it.visibility = if (showChangeSettingsTips) View.VISIBLE else View.GONE
                    // A single line keeps a long tip from changing the dialog's height.
                    it.maxLines = 1
                }

                // adding to content view
                alertView.contentSection.addView(textView)

                textView
            }


            // constraint setup
            ConstraintSet().also {

                // The clone happens after all three views are added, so their generated ids exist.
                // The paired top and bottom connections link title, body and hint into one
                // vertical chain between the parent's top and bottom.
                it.clone(alertView.contentSection)
                it.connect(titleView.id,ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                it.connect(titleView.id,ConstraintSet.BOTTOM, containerLayout.id, ConstraintSet.TOP)

                it.connect(containerLayout.id,ConstraintSet.TOP, titleView.id, ConstraintSet.BOTTOM)
                it.connect(containerLayout.id,ConstraintSet.BOTTOM, hintView.id, ConstraintSet.TOP)

                it.connect(hintView.id,ConstraintSet.TOP, containerLayout.id, ConstraintSet.BOTTOM)
                it.connect(hintView.id,ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

                it.applyTo(alertView.contentSection)
            }
        }
        // setting up the dialog
        // specifying view
        val mAlertBuilder = MaterialAlertDialogBuilder(context, R.style.ZLMaterialAlertDialogTheme)
        // The dialog uses the custom alert view, including its own buttons, instead of the
        // builder's standard buttons.
        mAlertBuilder.setView(alertView)

        // create dialog
        dialog = mAlertBuilder.create()


        // listeners
        // show listener is mandatory to deal with buttons
        run {
            // The listener captures this dialog object and alertView. onDialogShown then reads the
            // buttons once the view is attached and shown.
            dialog.setOnShowListener { dialogInterface -> onDialogShown(alertView, this, dialogDismissLambda, dialogInterface) }
        }
        // shouldn't pressed back to dismiss
        dialog.setCancelable(false)

    }
}
