/*
 * Builds the Practice99 settings panel, with a section-mode segmented control (entire, double,
 * triple) above a single-number zone selector. Each change is written into
 * GameSettings.Practice99Setting, saved to MyApp.sharedPref_gameSettings and broadcast. The triple
 * option is disabled whenever the chosen number is 25, both when the panel is set up and on each
 * selection change. The selector reads the current section mode through getSectionModeLambda
 * rather than holding a copy.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.views.AllZoneSelectorView
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl

class SettingsPractice99(context: Context) : GameSettingsView(context) {
    private lateinit var allZoneSelectorView: AllZoneSelectorView

    companion object {
        /**
         * Index 0 (entire section) is stored as 4, index 1 as 2 and index 2 as 3.
         */
        private fun handleSectionModeSelected(orderModeControl: SettingsPractice99, index: Int, callFromAutorotate: Int) {
            GameSettings.Practice99Setting.sectionMode = if (index == 0) 4 else index.plus(1)
            MyApp.sharedPref_gameSettings.edit {
                this.putInt("practice99_sectionMode", GameSettings.Practice99Setting.sectionMode)
            }
            orderModeControl.sendSettingUpdatedBroadcast()
        }

        /**
         * Reads the shared setting on every call, so the selector always sees the latest mode.
         */
        private fun currentSectionMode(): Int {
            return GameSettings.Practice99Setting.sectionMode
        }

        /**
         * Uses only the first selected number, so the list must not be empty; first() throws on an
         * empty list.
         */
        fun handleSelectedNumberChanged(orderModeControl: ZLSegmentedControl, settingsPractice99: SettingsPractice99) {
            GameSettings.Practice99Setting.selectedNumber = AllZoneSelectorView.companionSelectedNumbers.first()
            MyApp.sharedPref_gameSettings.edit {
                this.putInt("practice99_selectedNumber", GameSettings.Practice99Setting.selectedNumber)
            }
            // Bull (25) has no triple section, so that option is disabled
            if (GameSettings.Practice99Setting.selectedNumber == 25) {
                orderModeControl.disableItem(2)
            } else {
                orderModeControl.enableItem(2)
            }
            settingsPractice99.sendSettingUpdatedBroadcast()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val orderModeControl = createSegmentedControl(
            listOf(context.getString(R.string.entireSection), context.getString(R.string.doubleSection), context.getString(R.string.tripleSection))
        )
        // The inverse mapping turns stored 2 into index 1 and stored 3 into index 2; any other
        // value, including 4 for the entire section, selects index 0.
        orderModeControl.currentIndex = if (GameSettings.Practice99Setting.sectionMode in setOf(2,3)) GameSettings.Practice99Setting.sectionMode - 1 else 0
        orderModeControl.onSelectLambda = { index, callFromAutorotate ->
            handleSectionModeSelected(this, index, callFromAutorotate)
        }
        orderModeControl.showProOnlyTagAtIndex(listOf(1, 2))
        addView(orderModeControl)

        // Applies the same bull rule at setup so the triple option starts out disabled when the
        // saved number is 25.
        if (GameSettings.Practice99Setting.selectedNumber == 25) {
            orderModeControl.disableItem(2)
        } else {
            orderModeControl.enableItem(2)
        }

        // Seeds the shared list with exactly one number before the selector is built, matching the
        // single-number selection.
        AllZoneSelectorView.companionSelectedNumbers = mutableListOf(GameSettings.Practice99Setting.selectedNumber)
        val title = context.getString(R.string.tapToSelectTheNumberYouWantToPractice)
        val allZoneSelectorView1 = AllZoneSelectorView(context, viewWidth, title, GameName.Practice99, maxRatio)
        allZoneSelectorView1.getSectionModeLambda = { currentSectionMode() }
        allZoneSelectorView1.selectionChangedLambda = {
            handleSelectedNumberChanged(orderModeControl, this)
        }

        allZoneSelectorView = allZoneSelectorView1

        addView(allZoneSelectorView1)

        // The control sits 12 dp below the top, and the selector sits under it and is pinned 12 dp
        // above the bottom.
        val set = ConstraintSet()
        set.clone(this)

        set.connect(orderModeControl.id, ConstraintSet.TOP, this.id, ConstraintSet.TOP, 12.dpToPxS())
        set.connect(orderModeControl.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        set.connect(orderModeControl.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)

        set.connect(allZoneSelectorView.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        set.connect(allZoneSelectorView.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)
        set.connect(allZoneSelectorView.id, ConstraintSet.TOP, orderModeControl.id, ConstraintSet.BOTTOM, vSpace)
        set.connect(allZoneSelectorView.id, ConstraintSet.BOTTOM, this.id, ConstraintSet.BOTTOM, 12.dpToPxS())

        set.applyTo(this)
    }
}
