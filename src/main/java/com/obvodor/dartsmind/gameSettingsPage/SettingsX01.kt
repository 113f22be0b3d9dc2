/*
 * Builds the X01 game settings panel when the view is attached. It offers segmented choices for in
 * mode, out mode, round limit and dart-by-dart versus per-round input, plus checkable options for
 * the checkout guide and continue play. Each control is seeded from GameSettings.X01Setting; on
 * change it writes back there, saves the value in MyApp.sharedPref_gameSettings under an x01_ key
 * and calls sendSettingUpdatedBroadcast. When isOnlineGame is true, the checkout guide option gets
 * an extra tip label and the continue play option is hidden. A final ConstraintSet stacks the six
 * controls vertically in creation order.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.InMode
import com.obvodor.dartsmind.gameLogic.logicHelper.OutMode
import com.obvodor.dartsmind.zlSupport.ZLCheckableButton
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl

@SuppressLint("ViewConstructor")
class SettingsX01 @JvmOverloads constructor(context: Context, private val isOnlineGame: Boolean = false) : GameSettingsView(context) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()


        // Declared here and assigned inside apply so the reference is available to the
        // ConstraintSet at the end; a val may be set in that block because apply's contract runs
        // it exactly once.
        val segInMode : ZLSegmentedControl
        // In Mode Segmented Control
        createSegmentedControl(listOf(InMode.S.fullName(), InMode.D.fullName(), InMode.M.fullName()))
            .apply {
                // Segment i stands for the mode whose value is i + 1, so the labels S, D, M line
                // up only while those modes carry values 1, 2 and 3. In the handler, fromValue(i +
                // 1)!! throws if no mode has that value.
                currentIndex = GameSettings.X01Setting.inMode.value - 1
                onSelectLambda = { i: Int, _ ->
                    GameSettings.X01Setting.inMode = InMode.fromValue(i + 1)!!
                    MyApp.sharedPref_gameSettings.edit().apply {
                        putInt("x01_inMode", GameSettings.X01Setting.inMode.value)
                        apply()
                    }
                    sendSettingUpdatedBroadcast()
                }
                segInMode = this
                this@SettingsX01.addView(this)
            }


        val segOutMode : ZLSegmentedControl
        // Out Mode Segmented Control
        createSegmentedControl(listOf(OutMode.S.fullName(), OutMode.D.fullName(), OutMode.M.fullName()))
            .apply {
                // Same mapping as the in mode control: index = value - 1, and the handler picks
                // fromValue(i + 1).
                currentIndex = GameSettings.X01Setting.outMode.value - 1
                onSelectLambda = { i: Int, _ ->
                    GameSettings.X01Setting.outMode = OutMode.fromValue(i + 1)!!
                    MyApp.sharedPref_gameSettings.edit().apply {
                        putInt("x01_outMode", GameSettings.X01Setting.outMode.value)
                        apply()
                    }
                    sendSettingUpdatedBroadcast()
                }

                segOutMode = this
                this@SettingsX01.addView(this)
            }



        val segMaxRound : ZLSegmentedControl
        // Max Round Segmented Control
        createSegmentedControl(GameSettings.defaultRoundArray.map { context.getString(R.string.xRounds, it.toString()) })
            .apply {
                // Labels follow defaultRoundArray order, so index i round-trips through
                // defaultRoundArray[i]; unlike the tactic panel, the first entry is kept here.
                // indexOf gives -1 when the stored maxRound is not in the array.
                currentIndex = GameSettings.defaultRoundArray.indexOf(GameSettings.X01Setting.maxRound)
                onSelectLambda = { i: Int, _ ->
                    GameSettings.X01Setting.maxRound = GameSettings.defaultRoundArray[i]
                    MyApp.sharedPref_gameSettings.edit().apply {
                        putInt("x01_maxRound", GameSettings.X01Setting.maxRound)
                        apply()
                    }
                    sendSettingUpdatedBroadcast()
                }

                segMaxRound = this
                this@SettingsX01.addView(this)
            }



        val segIsInputEachDart : ZLSegmentedControl
        // Dart Input Method Segmented Control
        createSegmentedControl(listOf(context.getString(R.string.inputEachDart), context.getString(R.string.inputEachRound)))
            .apply {
                // Index 0 means input each dart and 1 means input each round, matching the label
                // order; the handler stores i == 0.
                currentIndex = if (GameSettings.X01Setting.isInputEachDart) 0 else 1
                onSelectLambda = { i: Int, _ ->
                    GameSettings.X01Setting.isInputEachDart = i == 0
                    MyApp.sharedPref_gameSettings.edit().apply {
                        putBoolean("x01_isInputEachDart", GameSettings.X01Setting.isInputEachDart)
                        apply()
                    }
                    sendSettingUpdatedBroadcast()
                }

                segIsInputEachDart = this
                this@SettingsX01.addView(this)
            }


        val isShowCheckoutGuide : ZLCheckableButton
        // Show CheckoutGuide Checkable Button
        createCheckableControl(context.getString(R.string.showCheckoutGuide))
            .apply {
                setChecked(GameSettings.X01Setting.isShowCheckoutGuide)
                onToggleLambda = {
                    GameSettings.X01Setting.isShowCheckoutGuide = it
                    MyApp.sharedPref_gameSettings.edit().apply {
                        putBoolean("x01_isShowCheckoutGuide", GameSettings.X01Setting.isShowCheckoutGuide)
                        apply()
                    }
                    sendSettingUpdatedBroadcast()
                }
                // proOnly
                showProOnlyTag()

                isShowCheckoutGuide = this
                this@SettingsX01.addView(this)
            }


        if (isOnlineGame) {
            // The tip becomes a child of the checkout guide button, not of this panel. It has
            // wrap-content width and a height of 13 dp, scaled through dpToPxS with maxRatio.
            val tip = createButtonTipLabel()
            tip.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, dpToPxS(13, maxRatio)
            )
            tip.text = tip.context.getString(R.string.thisSettingWillNotAffectOthers).uppercase()
            tip.gravity = Gravity.LEFT

            // The tip is added before the ConstraintSet clones the button, so the clone includes
            // it.
            isShowCheckoutGuide.addView(tip)

            ConstraintSet().apply {
                clone(isShowCheckoutGuide)
                // Target id 0 is ConstraintSet.PARENT_ID, so the tip is pinned to the button's own
                // left and bottom edges, 35 dp and 3 dp in.
                connect(tip.id, LEFT,0, LEFT, dpToPxS(35, maxRatio))
                connect(tip.id, BOTTOM,0, BOTTOM, dpToPxS(3, maxRatio))
            }.applyTo(isShowCheckoutGuide)
        }



        val isContinuePlay : ZLCheckableButton
        // Always Continue Play Checkable Button
        createCheckableControl(context.getString(R.string.continuePlay))
            .apply {
                setChecked(GameSettings.X01Setting.isContinuePlay)
                onToggleLambda = {
                    GameSettings.X01Setting.isContinuePlay = it
                    MyApp.sharedPref_gameSettings.edit().apply {
                        putBoolean("x01_isContinuePlay", GameSettings.X01Setting.isContinuePlay)
                        apply()
                    }
                    sendSettingUpdatedBroadcast()
                }

                isContinuePlay = this
                this@SettingsX01.addView(this)
            }

        // hide continue play option for online game
        if (isOnlineGame) {
            // The option is still built, added and constrained below; only its visibility changes,
            // and since it is the last control nothing else is anchored to it.
            isContinuePlay.visibility = GONE
        }

        // From the top, the order is in mode, out mode, round limit, input method, checkout guide,
        // continue play. Each is centred horizontally with vSpace between neighbours, and the top
        // control gets no vertical constraint here.
        ConstraintSet().apply {
            clone(this@SettingsX01)
            connect(segInMode.id, LEFT, this@SettingsX01.id, LEFT)
            connect(segInMode.id, RIGHT, this@SettingsX01.id, RIGHT)
            connect(segOutMode.id, TOP, segInMode.id, BOTTOM,vSpace)
            connect(segOutMode.id, LEFT, this@SettingsX01.id, LEFT)
            connect(segOutMode.id, RIGHT, this@SettingsX01.id, RIGHT)
            connect(segMaxRound.id, LEFT, this@SettingsX01.id, LEFT)
            connect(segMaxRound.id, RIGHT, this@SettingsX01.id, RIGHT)
            connect(segMaxRound.id, TOP, segOutMode.id, BOTTOM,vSpace)
            connect(segIsInputEachDart.id, TOP, segMaxRound.id, BOTTOM,vSpace)
            connect(segIsInputEachDart.id, LEFT, this@SettingsX01.id, LEFT)
            connect(segIsInputEachDart.id, RIGHT, this@SettingsX01.id, RIGHT)
            connect(isShowCheckoutGuide.id, LEFT, this@SettingsX01.id, LEFT)
            connect(isShowCheckoutGuide.id, RIGHT, this@SettingsX01.id, RIGHT)
            connect(isShowCheckoutGuide.id, TOP, segIsInputEachDart.id, BOTTOM,vSpace)
            connect(isContinuePlay.id, LEFT, this@SettingsX01.id, LEFT)
            connect(isContinuePlay.id, RIGHT, this@SettingsX01.id, RIGHT)
            connect(isContinuePlay.id, TOP, isShowCheckoutGuide.id, BOTTOM,vSpace)
            applyTo(this@SettingsX01)
        }
    }
}
