/*
 * Builds the tactic game settings panel once the view is attached: an overkill toggle, a
 * through-to target choice, a strict or slop choice and a round-limit choice. Each control starts
 * from the current value in GameSettings.TacticSetting. When the user changes it, the handler
 * writes the new value back there, stores it in MyApp.sharedPref_gameSettings under a tactic_ key,
 * then calls sendSettingUpdatedBroadcast. After all four controls are added, a ConstraintSet
 * stacks them top to bottom, each centred horizontally.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.annotation.SuppressLint
import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings

@SuppressLint("ViewConstructor")
class SettingsTactic(context: Context) : GameSettingsView(context) {
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val overKill = createCheckableControl(context.getString(R.string.overkillMode)).apply {
            setChecked(GameSettings.TacticSetting.isOverKill)
            // The in-memory setting is updated first, then the preference is written
            // (SharedPreferences apply() saves asynchronously), and the broadcast goes out last,
            // once both already hold the new value.
            onToggleLambda = {
                GameSettings.TacticSetting.isOverKill = it
                MyApp.sharedPref_gameSettings.edit().apply {
                    putBoolean("tactic_isOverkill", GameSettings.TacticSetting.isOverKill)
                    apply()
                }
                sendSettingUpdatedBroadcast()
            }
            this@SettingsTactic.addView(this)
        }

        // One label per throughToArray entry, in the same order, so segment index i and
        // throughToArray[i] always refer to the same target.
        val throughTo = createSegmentedControl(
            GameSettings.TacticSetting.throughToArray.map {
                "20 → $it\nD, T, BULL"
            }).apply {
            // indexOf gives -1 if the stored throughTo is not one of the array's entries.
            currentIndex = GameSettings.TacticSetting.throughToArray.indexOf(GameSettings.TacticSetting.throughTo)
            onSelectLambda = { i: Int, _ ->
                GameSettings.TacticSetting.throughTo = GameSettings.TacticSetting.throughToArray[i]
                MyApp.sharedPref_gameSettings.edit().apply {
                    putInt("tactic_throughTo", GameSettings.TacticSetting.throughTo)
                    apply()
                }
                sendSettingUpdatedBroadcast()
            }
            // proOnly
            showProOnlyTagAtIndex(listOf(1, 2))

            this@SettingsTactic.addView(this)
        }

        val modes = listOf(context.getString(R.string.strictMode), context.getString(R.string.slopMode))

        val slopMode = createSegmentedControl(modes)
            .apply {
                // Index 0 is strict and 1 is slop, matching the order of the modes list above; the
                // handler turns index 1 back into isSlop = true.
                currentIndex = if (GameSettings.TacticSetting.isSlop) 1 else 0
                onSelectLambda = { i: Int, _ ->
                    GameSettings.TacticSetting.isSlop = i == 1
                    MyApp.sharedPref_gameSettings.edit().apply {
                        putBoolean("tactic_isSlop", GameSettings.TacticSetting.isSlop)
                        apply()
                    }
                    sendSettingUpdatedBroadcast()
                }
                // proOnly
                showProOnlyTagAtIndex(listOf(1))

                this@SettingsTactic.addView(this)
            }


        // A copy of defaultRoundArray without its first entry, so segment i maps to
        // defaultRoundArray[i + 1]; for an array [a, b, c] the choices are b and c. The shared
        // array itself is left unchanged, and an empty array would make removeAt(0) throw.
        val maxRound = GameSettings.defaultRoundArray.toMutableList().apply { removeAt(0) }

        val maxRoundControl = createSegmentedControl(maxRound.map { context.getString(R.string.xRounds, it.toString()) })
            .apply {
                currentIndex = maxRound.indexOf(GameSettings.TacticSetting.maxRound)
                onSelectLambda = { i: Int, _ ->
                    GameSettings.TacticSetting.maxRound = maxRound[i]
                    MyApp.sharedPref_gameSettings.edit().apply {
                        putInt("tactic_maxRound", GameSettings.TacticSetting.maxRound)
                        apply()
                    }
                    sendSettingUpdatedBroadcast()
                }
                this@SettingsTactic.addView(this)
            }


        // The first control only gets horizontal centring; each later control is tied below the
        // one before it with a vSpace gap. clone captures the children added above, so every
        // addView call must come before it.
        ConstraintSet().apply {
            clone(this@SettingsTactic)
            connect(overKill.id, LEFT, this@SettingsTactic.id, LEFT)
            connect(overKill.id, RIGHT, this@SettingsTactic.id, RIGHT)
            connect(throughTo.id, TOP, overKill.id, BOTTOM, vSpace)
            connect(throughTo.id, LEFT, this@SettingsTactic.id, LEFT)
            connect(throughTo.id, RIGHT, this@SettingsTactic.id, RIGHT)
            connect(slopMode.id, TOP, throughTo.id, BOTTOM, vSpace)
            connect(slopMode.id, LEFT, this@SettingsTactic.id, LEFT)
            connect(slopMode.id, RIGHT, this@SettingsTactic.id, RIGHT)
            connect(maxRoundControl.id, TOP, slopMode.id, BOTTOM, vSpace)
            connect(maxRoundControl.id, LEFT, this@SettingsTactic.id, LEFT)
            connect(maxRoundControl.id, RIGHT, this@SettingsTactic.id, RIGHT)
            applyTo(this@SettingsTactic)
        }
    }


}
