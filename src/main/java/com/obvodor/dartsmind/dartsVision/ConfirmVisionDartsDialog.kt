/*
 * Builds a non-cancelable Material alert dialog that shows a title, a scaled dart section filled
 * from the game context, and a row of text buttons. The init block adds views to
 * alertView.contentSection and positions them with ConstraintSet passes, each cloned after the
 * views are added. Listeners are attached only once the dialog is shown. Button index 1 and dart
 * taps dismiss the dialog and forward to the callbacks, while any other button replays a bounce
 * tip. Every action goes through doIfActive, which uses the shared isActive flag to drop repeats
 * within cdTime, and currentAnimationCode lets a delayed fade-out skip itself when a newer tip
 * animation has started.
 */
package com.obvodor.dartsmind.dartsVision

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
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
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gamePage.DartSectionGeneral
import com.obvodor.dartsmind.gamePage.DartSectionTemplate
import com.obvodor.dartsmind.zlSupport.BetterBounceInterpolator
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDashedLine
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLDialogHelper
import com.obvodor.dartsmind.zlSupport.fadeOutView
import com.obvodor.dartsmind.zlSupport.setMainFont

class ConfirmVisionDartsDialog(
    context: Context,
    private val gameContext: GameContext,
    title: String,
    buttonClickLambda: (Int) -> Unit,
    onDartTapped: (Int) -> Unit,
) {
    companion object {
        val name = "ConfirmVisionDartsDialog"
    }

    /**
     * Assigned once in init; its onDartTapped callback is set only in the show listener.
     */
    private val dartSection: DartSectionTemplate
    /**
     * Starts at alpha 0 and becomes visible only through animatePlayerAmountAllowedTip.
     */
    private val editTip = TextView(context)
    val dialog: AlertDialog
    /**
     * Token of the most recently started tip animation; a delayed fade-out runs only if its own
     * token still matches.
     */
    private var currentAnimationCode = ""
    /**
     * Cleared by stopViewShortly and set again after cdTime, so actions in between are ignored.
     */
    private var isActive = true
    private val cdTime: Long = 150

    init {
        // Index 0 is edit and index 1 is confirm; the when in the show listener depends on this
        // order.
        val buttonsText = listOf(
            context.getString(R.string.edit),
            context.getString(R.string.confirm)
        )
        val alertView = ZLDialogHelper.ZLAlertView(context, buttonsText, null, 0)
        val titleView = TextView(context).apply {
            // Width 0 lets the left and right constraints stretch the title between the 12dp
            // margins.
            layoutParams = ViewGroup.LayoutParams(0, dpToPxS(80))
            id = View.generateViewId()
            setTextColor(ZLColor.blackSoft)
            setMainFont(20f, bold = true)
            gravity = Gravity.CENTER
            text = title
        }
        alertView.contentSection.apply {
            addView(titleView)
        }
        // Row width is 320dp capped at the short screen side minus 32dp; for example, with
        // dpToPxS(320)=960 and dpToPxS(16)=48, a short side of 1080 keeps 960, while 900 gives
        // 804.
        val gameWidthDp = dpToPxS(320).coerceAtMost(ZLDevice.shortSide - 2 * dpToPxS(16))
        val dartsCL = ConstraintLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(gameWidthDp, dpToPxS(96))
            id = View.generateViewId()
        }
        alertView.contentSection.apply {
            addView(dartsCL)
        }
        // Cloned after both views are added, so the set includes them before applyTo replaces the
        // constraints.
        ConstraintSet().apply {
            clone(alertView.contentSection)
            connect(titleView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(12))
            connect(titleView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(12))
            connect(titleView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(dartsCL.id, ConstraintSet.TOP, titleView.id, ConstraintSet.BOTTOM)
            connect(dartsCL.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(dartsCL.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            applyTo(alertView.contentSection)
        }

        //dashed underline for the darts row
        val underline = ZLDashedLine(
            context,
            dpToPxS(1).toFloat(),
            ZLColor.grayDeep,
            false,
            floatArrayOf(12f, 9f)
        ).apply {
            // The underline is 24dp narrower than the row and is centred by its left and right
            // constraints.
            layoutParams = ViewGroup.LayoutParams(gameWidthDp - dpToPxS(24), dpToPxS(1))
            id = View.generateViewId()
        }
        dartsCL.apply {
            addView(underline)
        }

        // The 0.93 scale is visual only, so layout still uses the unscaled size; update with
        // ArrangeInterface fills the section from gameContext.
        dartSection = DartSectionGeneral(context, gameContext.gameName, true, true).apply {
            id = View.generateViewId()
            scaleX = .93f
            scaleY = .93f
            dartsCL.addView(this)
            update(gameContext, LogicSignal.ArrangeInterface)
        }
        ConstraintSet().apply {
            clone(dartsCL)
            connect(underline.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(underline.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(underline.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            connect(dartSection.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            // The right margin is centerShift scaled and truncated; for example, centerShift 40
            // gives 37.2, which becomes 37.
            connect(
                dartSection.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
                (dartSection.centerShift * dartSection.scaleX).toInt()
            )
            // Top and bottom both tied to the parent centre the section vertically in the 96dp
            // row.
            connect(dartSection.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(dartSection.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            applyTo(dartsCL)
        }


        editTip.apply {

            // With a 23dp height, a 60dp corner radius gives fully rounded ends.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPxS(23))
            id = View.generateViewId()
            setPadding(dpToPxS(14), dpToPxS(1), dpToPxS(14), 0)
            background = GradientDrawable().apply {
                setColor(ZLColor.greenSoft)
                cornerRadius = dpToPxS(60).toFloat()
            }
            setTextColor(Color.WHITE)
            setMainFont(18f)
            gravity = Gravity.CENTER
            text = context.getString(R.string.tapDartBelowToEdit)
            alpha = 0f
        }
        alertView.contentSection.apply {
            addView(editTip)
        }
        ConstraintSet().apply {
            clone(alertView.contentSection)
            // The tip is anchored to the darts row's top and added after it, so it draws over the
            // row instead of taking its own space.
            connect(editTip.id, ConstraintSet.TOP, dartsCL.id, ConstraintSet.TOP, -dpToPxS(12))
            connect(editTip.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(editTip.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            applyTo(alertView.contentSection)
        }

        dialog = MaterialAlertDialogBuilder(context, R.style.ZLMaterialAlertDialogTheme).apply {
            setView(alertView)
        }.create()

        // Because the callbacks are wired here, taps are handled only after the dialog is shown.
        dialog.setOnShowListener {
            dartSection.onDartTapped = { dartIndex ->
                doIfActive {
                    // The dialog is dismissed and dismissDialog is called before the caller's
                    // callback runs.
                    dialog.dismiss()
                    MyApp.mainActivity?.dismissDialog()
                    onDartTapped(dartIndex)
                }
            }
            // Here id is the button's position from withIndex, not a view id.
            for ((id, tv) in alertView.textButtons.withIndex()) {
                (tv as TextView).apply {
                    when (id) {
                        // Only this branch calls buttonClickLambda, so it always receives 1.
                        1 -> setOnClickListener {
                            doIfActive {
                                dialog.dismiss()
                                MyApp.mainActivity?.dismissDialog()
                                buttonClickLambda(id)
                            }
                        }
                        else -> setOnClickListener {
                            doIfActive {
                                animatePlayerAmountAllowedTip()
                            }
                        }
                    }
                }
            }
        }
        // Back presses and outside taps cannot close it; only the confirm and dart paths dismiss
        // it.
        dialog.setCancelable(false)
    }

    private fun animatePlayerAmountAllowedTip() {
        // Each call makes a fresh token, and the delayed check compares against the captured
        // codeName.
        currentAnimationCode = ShortUID.uidString().also {
            val codeName = it
            editTip.apply {
                // Resetting alpha and scale restarts the bounce from the hidden state even when
                // the tip is already visible.
                alpha = 0f
                scaleX = .85f
                scaleY = .85f
                animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(400)
                    .setInterpolator(BetterBounceInterpolator())
                    .withEndAction({
                        // For example, taps at 0s and 1s: the first check at about 2.4s sees a
                        // newer token and skips, and the second fades out at about 3.4s.
                        delay(2000) {
                            // only fade out if no newer animation has started meanwhile
                            if (codeName == currentAnimationCode) {
                                fadeOutView(editTip)
                            }
                        }
                    }).start()
            }
        }
    }

    // runs the lambda only if not in the short cooldown after a previous action
    private fun doIfActive(lambda: () -> Unit) {
        // The cooldown starts before the lambda, so the flag is already false while the lambda
        // runs.
        if (isActive){
            stopViewShortly()
            lambda()
        }
    }

    private fun stopViewShortly(){
        // For example, with cdTime 150, a second tap at 100 is dropped and one at 200 is accepted.
        isActive = false
        delay(cdTime) {
            isActive = true
        }
    }
}// class end
