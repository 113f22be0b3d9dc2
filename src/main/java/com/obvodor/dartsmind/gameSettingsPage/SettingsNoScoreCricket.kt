/*
 * Builds the NoScoreCricket settings panel, which has a round-count segmented control, a
 * two-option order-mode control and a zone selector that is visible only in the custom mode. Each
 * callback writes the chosen value into GameSettings.NoScoreCricketSetting, saves it under its own
 * key in MyApp.sharedPref_gameSettings and calls sendSettingUpdatedBroadcast. The picked zone
 * numbers are held in AllZoneSelectorView.companionSelectedNumbers, a companion-level list that is
 * seeded from the saved settings before the selector is built. canDismissNow is recomputed after
 * every order-mode or zone change, and cannotDismissAtPresent tells the user the allowed count.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.views.AllZoneSelectorView

class SettingsNoScoreCricket(context: Context) : GameSettingsView(context) {
    /**
     * Assigned in onAttachedToWindow; cannotDismissAtPresent and handleOrderModeSelected both read
     * it, so they rely on the view having been attached first.
     */
    private lateinit var allZoneSelectorView: AllZoneSelectorView

    /**
     * Fills the message with the first and last values of customNumberAmountRange and animates it
     * into the selector's title, so the user sees the count that would allow dismissal.
     */
    override fun cannotDismissAtPresent() {
        val str = context.getString(
            R.string.youNeedToSelectXNumbers,
            GameSettings.NoScoreCricketSetting.customNumberAmountRange.first().toString(),
            GameSettings.NoScoreCricketSetting.customNumberAmountRange.last().toString()
        )
        allZoneSelectorView.animateTitleView(str)
    }

    companion object {
        /**
         * Maps the segment index to a 1-based orderMode, so index 0 (default) is stored as 1 and
         * index 1 (custom) as 2. Only the custom index shows the zone selector.
         */
        private fun handleOrderModeSelected(orderModeControl: SettingsNoScoreCricket, index: Int, callFromAutorotate: Int) {
            GameSettings.NoScoreCricketSetting.orderMode = index.plus(1)
            orderModeControl.allZoneSelectorView.visibility = if(index == 1) View.VISIBLE else View.GONE
            MyApp.sharedPref_gameSettings.edit {
                this.putInt("noScoreCricket_orderMode", GameSettings.NoScoreCricketSetting.orderMode)
            }
            orderModeControl.sendSettingUpdatedBroadcast()
            // Default mode can always be dismissed. In custom mode the pick count must lie in the
            // range; for example, if the range were 3..5, two picks would give false.
            orderModeControl.canDismissNow = index != 1 || GameSettings.NoScoreCricketSetting.customNumberAmountRange.contains(AllZoneSelectorView.companionSelectedNumbers.size)
        }

        /**
         * The segments are built from defaultRoundArray in the same order, so the index maps
         * straight back to a round count.
         */
        private fun handleMaxRoundSelected(orderModeControl: SettingsNoScoreCricket, index: Int, callFromAutorotate: Int) {
            GameSettings.NoScoreCricketSetting.maxRound = GameSettings.defaultRoundArray[index]
            MyApp.sharedPref_gameSettings.edit {
                this.putInt("noScoreCricket_maxRound", GameSettings.NoScoreCricketSetting.maxRound)
            }
            orderModeControl.sendSettingUpdatedBroadcast()
        }

        /**
         * Converts the Int list into a String set because putStringSet stores strings; duplicates
         * collapse and list order is lost. Dismissal is then rechecked against the size of the
         * list.
         */
        private fun handleCustomZonesConfirmed(orderModeControl: SettingsNoScoreCricket) {
            GameSettings.NoScoreCricketSetting.customZoneNumbers = AllZoneSelectorView.companionSelectedNumbers.map { it.toString() }.toSet()
            MyApp.sharedPref_gameSettings.edit {
                this.putStringSet("noScoreCricket_customZoneNumbers", GameSettings.NoScoreCricketSetting.customZoneNumbers)
            }
            orderModeControl.sendSettingUpdatedBroadcast()
            orderModeControl.canDismissNow = GameSettings.NoScoreCricketSetting.customNumberAmountRange.contains(AllZoneSelectorView.companionSelectedNumbers.size)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val maxRoundControl = createSegmentedControl(
            GameSettings.defaultRoundArray.map { context.getString(R.string.xRounds, it.toString()) }
        )
        // A saved maxRound that is missing from defaultRoundArray makes indexOf return -1 here.
        maxRoundControl.currentIndex = GameSettings.defaultRoundArray.indexOf(GameSettings.NoScoreCricketSetting.maxRound)
        maxRoundControl.onSelectLambda = { index, callFromAutorotate ->
            handleMaxRoundSelected(this, index, callFromAutorotate)
        }
        addView(maxRoundControl)

        val zoneSelectorTitle = context.getString(R.string.tapToSelectXNumbers,
            GameSettings.NoScoreCricketSetting.customNumberAmountRange.first().toString(),
            GameSettings.NoScoreCricketSetting.customNumberAmountRange.last().toString())

        // Must run before the selector is constructed so that it starts from the saved picks. Each
        // stored string is parsed back with toInt, which throws on a non-numeric entry.
        AllZoneSelectorView.companionSelectedNumbers = GameSettings.NoScoreCricketSetting.customZoneNumbers.map { it.toInt() }.toMutableList()

        val allZoneSelectorView1 = AllZoneSelectorView(context, viewWidth, zoneSelectorTitle, GameName.NoScoreCricket, maxRatio)
        // Every selection change is saved and broadcast at once, with no separate confirm step.
        allZoneSelectorView1.selectionChangedLambda = {
            handleCustomZonesConfirmed(this)
        }

        // Kept in the field so the order-mode handler can toggle its visibility and
        // cannotDismissAtPresent can animate its title.
        allZoneSelectorView = allZoneSelectorView1

        addView(allZoneSelectorView1)

        val orderModeControl = createSegmentedControl(
            listOf(context.getString(R.string.defaultMode), context.getString(R.string.custom))
        )
        orderModeControl.onSelectLambda = { index, callFromAutorotate ->
            handleOrderModeSelected(this, index, callFromAutorotate)
        }
        orderModeControl.items[1].maxLines = 1

        // Turns the stored 1 or 2 back into index 0 or 1; any other stored value, such as 3
        // (giving 2), falls back to index 0.
        orderModeControl.currentIndex = if (GameSettings.NoScoreCricketSetting.orderMode - 1 in 0..<2) GameSettings.NoScoreCricketSetting.orderMode - 1 else 0

        orderModeControl.showProOnlyTagAtIndex(listOf(1))

        addView(orderModeControl)

        // One tip per segment: the fixed default sequence, and the allowed custom count in upper
        // case.
        addBottomTipsForSeg(orderModeControl, listOf("20→15+BULL", "${context.getString(
            R.string.xToYNumbers,
            GameSettings.NoScoreCricketSetting.customNumberAmountRange.first().toString(),
            GameSettings.NoScoreCricketSetting.customNumberAmountRange.last().toString()).uppercase()}"))

        // Dismissal is blocked only in custom mode with a pick count outside the range.
        canDismissNow = orderModeControl.currentIndex != 1 || GameSettings.NoScoreCricketSetting.customNumberAmountRange.contains(AllZoneSelectorView.companionSelectedNumbers.size)

        // Runs after every addView so that clone captures all the children. The stack from top to
        // bottom is round count, order mode, then selector, which differs from the order in which
        // the views were added.
        val set = ConstraintSet()
        set.clone(this)
        set.connect(maxRoundControl.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        set.connect(maxRoundControl.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)

        set.connect(orderModeControl.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        set.connect(orderModeControl.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)
        set.connect(orderModeControl.id, ConstraintSet.TOP, maxRoundControl.id, ConstraintSet.BOTTOM, vSpace)

        set.connect(allZoneSelectorView.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        set.connect(allZoneSelectorView.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)
        set.connect(allZoneSelectorView.id, ConstraintSet.TOP, orderModeControl.id, ConstraintSet.BOTTOM, vSpace)

        set.applyTo(this)
    }
}
