/*
 * Builds the Hammer Cricket settings panel from a section-mode control, a random/custom wild-order
 * control and a wild-number selector that is shown only for custom order. Each control opens on
 * the value in GameSettings.HammerCricketSetting. Its handler writes the new value back there,
 * saves it to MyApp.sharedPref_gameSettings and calls sendSettingUpdatedBroadcast. All three
 * pieces keep one rule: the triple-section option (segment index 2) may not be used with custom
 * order while 25 is one of the custom wild numbers. The section handler, the order handler and the
 * selector callback each enforce that rule or refresh the option's enabled state.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.views.HammerWildSelectView
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl

class SettingsHammerCricket(context: Context) : GameSettingsView(context) {

    /**
     * The handlers take the settings view as a parameter. The lambdas set in onAttachedToWindow
     * pass this view and the section control to them.
     */
    companion object {//lambda receivers
        //SectionSelected_Lambda
        private fun handleSectionSelected(settingsHammerCricket: SettingsHammerCricket, view: ZLSegmentedControl, index: Int, previousIndex: Int) {
            // Segment index maps to sectionMode as 0→4, 1→2 and 2→3. Picking triple (index 2)
            // while orderMode is 2 and 25 is a custom wild is refused by restoring previousIndex,
            // so nothing is stored or broadcast. For example, with custom wilds [20, 25], a tap on
            // triple snaps back.
            GameSettings.HammerCricketSetting.let {setting->
                if (index == 2 && setting.orderMode == 2 && setting.customWildNumbers.contains(25)
                ) {
                    view.currentIndex = previousIndex
                } else {
                    if (index == 0) {
                        setting.sectionMode = 4
                    } else{
                        setting.sectionMode = index+1}
                    // Runs only after sectionMode is assigned, so the selector sees the new mode.
                    // It is skipped when the pick is refused.
                    settingsHammerCricket.wildSelectorView?.updateBull()
                    // apply() writes asynchronously, but the in-memory setting already holds the
                    // new value before the broadcast.
                    MyApp.sharedPref_gameSettings.edit().apply {
                        putInt("hammerCricket_sectionMode", setting.sectionMode)
                        apply()
                    }
                    settingsHammerCricket.sendSettingUpdatedBroadcast()
                }
            }
        }


        //OrderModeSelected_Lambda
        private fun handleOrderModeSelected(settingsHammerCricket: SettingsHammerCricket, view: ZLSegmentedControl, index: Int, previousIndex: Int) {
            GameSettings.HammerCricketSetting.let {setting->
                setting.orderMode = index + 1
                // Index 0 stores orderMode 1 (random) and index 1 stores 2 (custom). The selector
                // is visible only for index 1.
                settingsHammerCricket.wildSelectorView!!.visibility = if (index == 1) View.VISIBLE else View.GONE
                MyApp.sharedPref_gameSettings.edit().apply {
                    putInt("hammerCricket_orderMode", setting.orderMode)
                    apply()
                }
                
                view.enableItem(2) // re-enable the triple section option
                
                // If triple is already chosen and 25 is a custom wild, each 25 becomes 20 and the
                // list is saved again, which keeps triple valid; for example, [25, 17] becomes
                // [20, 17]. When sectionMode is not 3, 25 stays, and handleSectionSelected still
                // refuses a later triple pick.
                val proWildNumber = 25
                if (setting.sectionMode == 3 && setting.customWildNumbers.contains(proWildNumber)) {
                    setting.customWildNumbers = setting.customWildNumbers.map { if(it == proWildNumber) 20 else it }.toMutableList()
                    MyApp.sharedPref_gameSettings.edit().apply {
                        // Reads the list back from the shared setting after the replacement and
                        // stores it as one string through stringArrayToString.
                        putString("hammerCricket_customWildNumbers", stringArrayToString(GameSettings.HammerCricketSetting.customWildNumbers.map{ "$it" }))
                        apply()
                    }
                }
                settingsHammerCricket.sendSettingUpdatedBroadcast()
                // The selector buttons are redrawn last so they show any 25-to-20 replacement.
                settingsHammerCricket.wildSelectorView?.updateButtonSelectionUI()
            }
        }
        
        /**
         * Runs on every wild selector change. It disables triple while 25 is among the custom
         * wilds and enables it otherwise, without checking orderMode.
         */
        private fun updateCustomWildOption(view: ZLSegmentedControl){
            if(GameSettings.HammerCricketSetting.customWildNumbers.contains(25)){
                view.disableItem(2)
            }else{
                view.enableItem(2)
            }
        }
    }
    
    /**
     * Set in onAttachedToWindow. The handlers reach the selector through this field, so it must
     * exist before any control fires.
     */
    private var wildSelectorView: HammerWildSelectView? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()


        val sectionLabels = listOf(
            context.getString(R.string.entireSection),//sectionMode==4
            context.getString(R.string.doubleSection),//sectionMode==2
            context.getString(R.string.tripleSection))//sectionMode==3

        val proWildNumber = 25
        val proWildSectionIndex = 2

        //#hammer cricket section mode
        val currentSectionIndex = when (GameSettings.HammerCricketSetting.sectionMode) {
            // sectionMode 2 or 3 shows index 1 or 2. A value of 4, or any other value, shows index
            // 0 (entire section).
            2,3 -> GameSettings.HammerCricketSetting.sectionMode - 1
            else -> 0
        }

        // A saved triple choice that clashes with custom order plus wild 25 is reset to
        // sectionMode 4 and saved before the control is built, so the panel never opens on a
        // forbidden option.
        val actualCurrentSectionIndex = if (currentSectionIndex == proWildSectionIndex && GameSettings.HammerCricketSetting.orderMode == 2 && GameSettings.HammerCricketSetting.customWildNumbers.contains(proWildNumber)) {
            GameSettings.HammerCricketSetting.sectionMode = 4
            MyApp.sharedPref_gameSettings.edit().apply {
                putInt("hammerCricket_sectionMode", GameSettings.HammerCricketSetting.sectionMode)
                apply()
            }
            0
        } else {
            currentSectionIndex
        }

        val sectionButtonGroup = createSegmentedControl(sectionLabels)

        sectionButtonGroup.currentIndex = actualCurrentSectionIndex

        // Applies the same rule as updateCustomWildOption, but here it also requires orderMode 2.
        if (GameSettings.HammerCricketSetting.orderMode == 2 && GameSettings.HammerCricketSetting.customWildNumbers.contains(proWildNumber)){
            sectionButtonGroup.disableItem(2)
        }else{
            sectionButtonGroup.enableItem(2)
        }
        sectionButtonGroup.showProOnlyTagAtIndex(listOf(1, 2))

        // The handler receives sectionButtonGroup itself so it can reset currentIndex when a pick
        // is refused.
        sectionButtonGroup.onSelectLambda = { index, previousIndex ->
            handleSectionSelected(this, sectionButtonGroup, index, previousIndex)
        }


        addView(sectionButtonGroup)

        //#Hammer cricket wild selector

        this.wildSelectorView = HammerWildSelectView(context, viewWidth, maxRatio).apply{
            selectionChangedLambda = { updateCustomWildOption(sectionButtonGroup) }
            // Visible for any orderMode other than 1, which matches the order handler showing it
            // only for index 1.
            visibility = if (GameSettings.HammerCricketSetting.orderMode != 1) {
                VISIBLE
            } else {
                GONE
            }
        }
        addView(wildSelectorView)


        //#Hammer cricket wild order options
        val wildOrderOptions = listOf(
            context.getString(R.string.randomWild),//orderMode==1
            context.getString(R.string.customWild))//orderMode==2

        val wildOrderButtonGroup = createSegmentedControl(wildOrderOptions)

        // orderMode 1 or 2 becomes index 0 or 1.
        wildOrderButtonGroup.currentIndex = GameSettings.HammerCricketSetting.orderMode - 1

        wildOrderButtonGroup.showProOnlyTagAtIndex(listOf(1))
        // Passes sectionButtonGroup rather than this control, because the handler re-enables the
        // triple segment on the section control.
        wildOrderButtonGroup.onSelectLambda = { index, previousIndex ->
            handleOrderModeSelected(this, sectionButtonGroup, index, previousIndex)
        }


        addView(wildOrderButtonGroup)


        //#Constraints
        val constraintSet = ConstraintSet()
        // clone copies the constraints of the children already added, so each connect adds to them
        // until applyTo.
        constraintSet.clone(this)

        constraintSet.connect(sectionButtonGroup.id, ConstraintSet.TOP, this.id, ConstraintSet.TOP, (12.dpToPxS(maxRatio)))
        constraintSet.connect(sectionButtonGroup.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        constraintSet.connect(sectionButtonGroup.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)

        constraintSet.connect(wildOrderButtonGroup.id, ConstraintSet.TOP, sectionButtonGroup.id, ConstraintSet.BOTTOM, vSpace)
        constraintSet.connect(wildOrderButtonGroup.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        constraintSet.connect(wildOrderButtonGroup.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)

        // The vertical order is section control, then wild-order control, then selector,
        // regardless of the order in which the views were added. Only the selector is pinned to
        // the bottom, 12 dp scaled by maxRatio.
        constraintSet.connect(wildSelectorView!!.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        constraintSet.connect(wildSelectorView!!.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)
        constraintSet.connect(wildSelectorView!!.id, ConstraintSet.TOP, wildOrderButtonGroup.id, ConstraintSet.BOTTOM, vSpace)
        constraintSet.connect(wildSelectorView!!.id, ConstraintSet.BOTTOM, this.id, ConstraintSet.BOTTOM, (12.dpToPxS(maxRatio)))


        // Apply to layout
        constraintSet.applyTo(this)
    }


}
