/*
 * Builds the Killer settings panel from four segmented controls: life count, number section mode,
 * automatic versus manual number assignment, and the penalty for hitting your own number. Each
 * control opens on the value held in GameSettings.KillerSetting. Its companion handler maps the
 * tapped index to a setting value, stores it in that shared object, saves it to
 * MyApp.sharedPref_gameSettings under a killer_ key and then calls sendSettingUpdatedBroadcast.
 * onAttachedToWindow first creates and adds every control with its tips, then stacks them top to
 * bottom with one ConstraintSet.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import java.util.Locale

class SettingsKiller(context: Context) : GameSettingsView(context) {

    /**
     * The handlers take the settings view as a parameter, and the lambdas set in
     * onAttachedToWindow pass this view to them.
     */
    companion object {//lambda receivers
        //SectionSelected_Lambda
        private fun handleSectionSelected(settingsKiller: SettingsKiller, index: Int, previousIndex: Int) {
            // Index 0 becomes sectionMode 4, and indices 1 and 2 become 2 and 3. This is the
            // inverse of the when that sets the control's starting index.
            GameSettings.KillerSetting.let {setting->
                if (index == 0) {
                    setting.sectionMode = 4
                } else{
                    setting.sectionMode = index+1}
                // apply() queues the write asynchronously, but the shared setting already holds
                // the new value when the broadcast goes out.
                MyApp.sharedPref_gameSettings.edit().apply {
                    putInt("killer_sectionMode", setting.sectionMode)
                    apply()
                }
                settingsKiller.sendSettingUpdatedBroadcast()
            }
        }
        
        //HitSelfModeSelected_Lambda
        private fun handleHitSelfModeSelected(settingsKiller: SettingsKiller, index: Int, previousIndex: Int) {
            // Index 0 stores 1 and index 1 stores 2, in the label order lose one life, then lose
            // killer status.
            GameSettings.KillerSetting.let {setting->
                setting.hitSelfNumberMode = index + 1
                MyApp.sharedPref_gameSettings.edit().apply {
                    putInt("killer_hitSelfNumberMode", setting.hitSelfNumberMode)
                    apply()
                }
                settingsKiller.sendSettingUpdatedBroadcast()
            }
        }
        
        //AutomaticSelected_Lambda
        private fun handleAutomaticSelected(settingsKiller: SettingsKiller, index: Int, previousIndex: Int) {
            // Index 0 (automatic) stores true and any other index stores false. This mirrors how
            // currentIndex is chosen when the control is built.
            GameSettings.KillerSetting.let {setting->
                setting.isAutomatic = index == 0
                MyApp.sharedPref_gameSettings.edit().apply {
                    putBoolean("killer_isAutomatic", setting.isAutomatic)
                    apply()
                }
                settingsKiller.sendSettingUpdatedBroadcast()
            }
        }
        
        //LifeAmountSelected_Lambda
        private fun handleLifeAmountSelected(settingsKiller: SettingsKiller, index: Int, previousIndex: Int) {
            // Indices 0 to 3 map to 3 to 6 lives; for example, the third segment (index 2) stores
            // 5.
            GameSettings.KillerSetting.let {setting->
                setting.lifeAmount = index + 3;
                MyApp.sharedPref_gameSettings.edit().apply {
                    putInt("killer_lifeAmount", setting.lifeAmount)
                    apply()
                }
                settingsKiller.sendSettingUpdatedBroadcast()
            }
        }
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // #lives
        val lifeAmounts = (3..6).map { context.getString(R.string.xLives, it).uppercase(Locale.ROOT) }
        // The labels come from the range 3..6, so there are four segments.
        val lifeButtonGroup = createSegmentedControl(lifeAmounts)

        // lifeAmount minus 3 picks the segment, so 4 lives selects index 1. This expects
        // lifeAmount to be within 3..6.
        lifeButtonGroup.currentIndex = GameSettings.KillerSetting.lifeAmount-3;
        lifeButtonGroup.onSelectLambda = { index, previousIndex ->
            handleLifeAmountSelected(this, index, previousIndex)
        }


        addView(lifeButtonGroup)

        // # Number Mode
        val numberLabels = listOf(
            context.getString(R.string.entireSection),
            context.getString(R.string.doubleSection),
            context.getString(R.string.tripleSection)).map {
            // Turns line breaks in the shared section labels into spaces so each label reads as
            // one line here.
            it.replace("\n", " ")}

        val numberModeButtonGroup = createSegmentedControl(numberLabels)
        
        //#killer section mode

        numberModeButtonGroup.currentIndex = when (GameSettings.KillerSetting.sectionMode) {
            // sectionMode 2 or 3 shows index 1 or 2. A value of 4, or any other value, shows index
            // 0 (entire section).
            2,3 -> GameSettings.KillerSetting.sectionMode - 1
            else -> 0
        }
        numberModeButtonGroup.onSelectLambda = { index, previousIndex ->
            handleSectionSelected(this, index, previousIndex)
        }


        addView(numberModeButtonGroup)

        //# Automatic or Manual
        val isAutomaticButtonGroup = createSegmentedControl(
            listOf(
                context.getString(R.string.automatic),
                context.getString(R.string.manual)
            )
        )

        // true shows the automatic segment (index 0) and false shows manual (index 1).
        isAutomaticButtonGroup.currentIndex = if (GameSettings.KillerSetting.isAutomatic)0 else 1
        isAutomaticButtonGroup.onSelectLambda = { index, previousIndex ->
            handleAutomaticSelected(this, index, previousIndex)
        }
        addView(isAutomaticButtonGroup)


        val automaticTips = listOf(
            context.getString(R.string.generateNumbersAutomatically).uppercase(Locale.ROOT),
            context.getString(R.string.selectNumbersManually).uppercase(Locale.ROOT)
        )
        // Gives one tip per segment, in the same order as the automatic and manual labels.
        addBottomTipsForSeg(isAutomaticButtonGroup, automaticTips)

        //# hit self mode
        val hitSelfModeButtonGroup = createSegmentedControl(
            listOf(
                context.getString(R.string.loseOneLife),
                context.getString(R.string.loseKillerStatus)
            )
        )

        // hitSelfNumberMode 1 or 2 becomes index 0 or 1.
        hitSelfModeButtonGroup.currentIndex = GameSettings.KillerSetting.hitSelfNumberMode-1
        hitSelfModeButtonGroup.onSelectLambda = { index, previousIndex ->
            handleHitSelfModeSelected(this, index, previousIndex)
        }
        addView(hitSelfModeButtonGroup)

        // Repeats the same tip text for both segments, so addUpperTipsForSeg gets one entry per
        // option.
        val hitSelfNumberTips = List(2) {
            context.getString(R.string.ifHitYourOwnNumber).uppercase(Locale.ROOT)
        }
        addUpperTipsForSeg(hitSelfModeButtonGroup, hitSelfNumberTips)


        //#Constraints
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        // The controls stack as life, number mode, automatic, then hit-self, each vSpace below the
        // previous one. Only the first and last attach to the parent's top and bottom, with a 12
        // dp margin from dpToPxS.
        constraintSet.connect(lifeButtonGroup.id, ConstraintSet.TOP, this.id, ConstraintSet.TOP, 12.dpToPxS())
        constraintSet.connect(lifeButtonGroup.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        constraintSet.connect(lifeButtonGroup.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)

        constraintSet.connect(numberModeButtonGroup.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        constraintSet.connect(numberModeButtonGroup.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)
        constraintSet.connect(numberModeButtonGroup.id, ConstraintSet.TOP, lifeButtonGroup.id, ConstraintSet.BOTTOM, vSpace)

        constraintSet.connect(isAutomaticButtonGroup.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        constraintSet.connect(isAutomaticButtonGroup.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)
        constraintSet.connect(isAutomaticButtonGroup.id, ConstraintSet.TOP, numberModeButtonGroup.id, ConstraintSet.BOTTOM, vSpace)

        constraintSet.connect(hitSelfModeButtonGroup.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        constraintSet.connect(hitSelfModeButtonGroup.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)
        constraintSet.connect(hitSelfModeButtonGroup.id, ConstraintSet.TOP, isAutomaticButtonGroup.id, ConstraintSet.BOTTOM, vSpace)
        constraintSet.connect(hitSelfModeButtonGroup.id, ConstraintSet.BOTTOM, this.id, ConstraintSet.BOTTOM, 12.dpToPxS())


        // Apply to layout
        constraintSet.applyTo(this)
    }
}
