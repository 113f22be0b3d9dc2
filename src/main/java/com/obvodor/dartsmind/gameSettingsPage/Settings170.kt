/*
 * Builds the settings panel for the 170 practice game when the view is attached: four segmented
 * controls (in mode, out mode, round limit, input style) and a checkout-guide toggle, each seeded
 * from GameSettings.Practice170Setting. Every control's callback writes the new choice back to
 * that shared object, persists it under its own practice170_ key in MyApp.sharedPref_gameSettings,
 * then calls sendSettingUpdatedBroadcast. Once all views are added, a ConstraintSet stacks them in
 * one column separated by vSpace and spans each between the left and right edges.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.annotation.SuppressLint
import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.InMode
import com.obvodor.dartsmind.gameLogic.logicHelper.OutMode

@SuppressLint("ViewConstructor")
class Settings170(context: Context): GameSettingsView(context) {

    /**
     * Round limits offered, in display order; a segment index maps straight to an entry here, so
     * index 1 means 20 rounds.
     */
    private val roundArray: List<Int> = listOf(15, 20, 50)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val inModeList = listOf(InMode.S.fullName(), InMode.D.fullName(), InMode.M.fullName())
        val inModeSeg = createSegmentedControl(inModeList)
        // Segment position is tied to the enum's value through an offset of one: a stored value of
        // 2 shows as index 1, and choosing index 1 stores fromValue(2).
        inModeSeg.currentIndex = GameSettings.Practice170Setting.inMode.value - 1
        // The shared setting is updated first so that both the saved preference and the broadcast
        // see the new value; apply writes the preference asynchronously.
        inModeSeg.onSelectLambda = { index, _ ->
            GameSettings.Practice170Setting.inMode = InMode.fromValue(index + 1)!!
            MyApp.sharedPref_gameSettings.edit().run {
                putInt("practice170_inMode", GameSettings.Practice170Setting.inMode.value)
                apply()
            }
            sendSettingUpdatedBroadcast()
        }
        addView(inModeSeg)

        val outModeList = listOf(OutMode.S.fullName(), OutMode.D.fullName(), OutMode.M.fullName())
        val outModeSeg = createSegmentedControl(outModeList)
        outModeSeg.currentIndex = GameSettings.Practice170Setting.outMode.value - 1
        outModeSeg.onSelectLambda = { index, _ ->
            GameSettings.Practice170Setting.outMode = OutMode.fromValue(index + 1)!!
            MyApp.sharedPref_gameSettings.edit().run {
                putInt("practice170_outMode", GameSettings.Practice170Setting.outMode.value)
                apply()
            }
            sendSettingUpdatedBroadcast()
        }
        addView(outModeSeg)

        // One label per entry of roundArray, built from the xRounds string resource with the round
        // count filled in.
        val maxRoundList = roundArray.map { context.getString(R.string.xRounds, it.toString()) }
        val maxRoundSeg = createSegmentedControl(maxRoundList)
        // indexOf gives -1 when the stored maxRound is not 15, 20 or 50.
        maxRoundSeg.currentIndex = roundArray.indexOf(GameSettings.Practice170Setting.maxRound)
        maxRoundSeg.onSelectLambda = { index, _ ->
            GameSettings.Practice170Setting.maxRound = roundArray[index]
            MyApp.sharedPref_gameSettings.edit().run {
                putInt("practice170_maxRound", GameSettings.Practice170Setting.maxRound)
                apply()
            }
            sendSettingUpdatedBroadcast()
        }
        addView(maxRoundSeg)

        val inputModeList = listOf(context.getString(R.string.inputEachDart), context.getString(R.string.inputEachRound))
        val inputModeSeg = createSegmentedControl(inputModeList)
        // Index 0 is per-dart input and index 1 per-round input; the callback reverses this
        // mapping with index == 0.
        inputModeSeg.currentIndex = if (GameSettings.Practice170Setting.isInputEachDart) 0 else 1
        inputModeSeg.onSelectLambda = { index, _ ->
            GameSettings.Practice170Setting.isInputEachDart = index == 0
            MyApp.sharedPref_gameSettings.edit().run {
                putBoolean("practice170_isInputEachDart", GameSettings.Practice170Setting.isInputEachDart)
                apply()
            }
            sendSettingUpdatedBroadcast()
        }
        addView(inputModeSeg)

        val toggleCheckoutGuide = createCheckableControl(context.getString(R.string.showCheckoutGuide))
        toggleCheckoutGuide.setChecked(GameSettings.Practice170Setting.isShowCheckoutGuide)
        toggleCheckoutGuide.onToggleLambda = { isChecked ->
            GameSettings.Practice170Setting.isShowCheckoutGuide = isChecked
            MyApp.sharedPref_gameSettings.edit().run {
                putBoolean("practice170_isShowCheckoutGuide", GameSettings.Practice170Setting.isShowCheckoutGuide)
                apply()
            }
            sendSettingUpdatedBroadcast()
        }
        // The checkout-guide toggle carries the pro-only tag, as it does on the other settings
        // panels here.
        toggleCheckoutGuide.showProOnlyTag()
        addView(toggleCheckoutGuide)

        // Cloning after all addView calls copies the current constraints of every child, so the
        // connections below add to them; this relies on each child already having an id.
        val constraintSet = ConstraintSet().also { it.clone(this) }
        constraintSet.connect(inModeSeg.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        constraintSet.connect(inModeSeg.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)

        // Each following control hangs from the bottom of the previous one with a vSpace gap,
        // giving a top-to-bottom column in the order the controls were added.
        constraintSet.connect(outModeSeg.id, ConstraintSet.TOP, inModeSeg.id, ConstraintSet.BOTTOM, vSpace)
        constraintSet.connect(outModeSeg.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        constraintSet.connect(outModeSeg.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)

        constraintSet.connect(maxRoundSeg.id, ConstraintSet.TOP, outModeSeg.id, ConstraintSet.BOTTOM, vSpace)
        constraintSet.connect(maxRoundSeg.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        constraintSet.connect(maxRoundSeg.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)

        constraintSet.connect(inputModeSeg.id, ConstraintSet.TOP, maxRoundSeg.id, ConstraintSet.BOTTOM, vSpace)
        constraintSet.connect(inputModeSeg.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        constraintSet.connect(inputModeSeg.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)

        constraintSet.connect(toggleCheckoutGuide.id, ConstraintSet.TOP, inputModeSeg.id, ConstraintSet.BOTTOM, vSpace)
        constraintSet.connect(toggleCheckoutGuide.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        constraintSet.connect(toggleCheckoutGuide.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)

        // applyTo pushes the combined constraints onto this layout; without it the connections
        // above would have no effect.
        constraintSet.applyTo(this)
    }
}
