/*
 * Builds the cut-throat settings panel on attach: an overkill toggle, a max-round control, a
 * default/custom order-mode control and, under it, a selector for picking custom zone numbers.
 * Values come from CutThroatSetting, and every change is written back to it, then to
 * MyApp.sharedPref_gameSettings under a cutThroat_ key, followed by sendSettingUpdatedBroadcast.
 * Picked zones travel through the shared AllZoneSelectorView.companionSelectedNumbers list, which
 * this class fills before creating the selector and reads when saving. The order-mode and zone
 * handlers also set canDismissNow, which is false while custom mode holds a count of numbers
 * outside customNumberAmountRange.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.CutThroatSetting
import com.obvodor.dartsmind.views.AllZoneSelectorView
import com.obvodor.dartsmind.zlSupport.ZLCheckableButton

class SettingsCutThroat(context: Context) : GameSettingsView(context) {

    /**
     * This is lateinit because it is created in onAttachedToWindow. saveOrderMode reads it, so the
     * selector has to exist before the order-mode control gets its handler.
     */
    private lateinit var allZoneSelectorView: AllZoneSelectorView

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        //overkill setting
        val isOverkill: ZLCheckableButton =
            createCheckableControl(context.getString(R.string.overkillMode)).apply {
                isChecked = CutThroatSetting.isOverKill
                onToggleLambda = { checked -> saveOverkill(checked) }
                this@SettingsCutThroat.addView(this)
            }

        //MaxRound
        val maxRoundTitles: List<String> =
            GameSettings.defaultRoundArray.map { context.getString(R.string.xRounds, it.toString()) }
        val maxRounds = createSegmentedControl(maxRoundTitles).apply {
            currentIndex = GameSettings.defaultRoundArray.indexOf(CutThroatSetting.maxRound)
            onSelectLambda = ::saveMaxRound
            this@SettingsCutThroat.addView(this)
        }

        // custom zones
        val customZoneNumbers: List<Int> =
            CutThroatSetting.customZoneNumbers.map { it.toInt() }
        // The selector works from this shared companion list, so it is seeded before the view is
        // constructed. Each attach replaces it with a fresh mutable copy of the saved zones.
        AllZoneSelectorView.companionSelectedNumbers = customZoneNumbers.toMutableList()
        allZoneSelectorView = AllZoneSelectorView(
            context,
            viewWidth = viewWidth,
            titleText = context.getString(
                R.string.tapToSelectXNumbers,
                CutThroatSetting.customNumberAmountRange.first().toString(),
                CutThroatSetting.customNumberAmountRange.last().toString(),
            ),
            gameName = GameName.CutThroat,
            maxRatio = maxRatio
        ).apply {
            selectionChangedLambda = ::saveCustomZones
        }
        // The selector is added before the order-mode control but is laid out below it. Position
        // comes from the ConstraintSet, not from the order of addView calls.
        addView(allZoneSelectorView)

        // custom mode
        val orderModeControl = createSegmentedControl(listOf(context.getString(R.string.defaultMode), context.getString(R.string.custom))).apply {
            onSelectLambda = ::saveOrderMode
            // Keeps the custom label on one line.
            items[1].setMaxLines(1)
            // orderMode is stored 1-based: 1 selects segment 0 (default) and 2 selects segment 1
            // (custom). Any other stored value, such as 0 or 3, falls back to segment 0.
            currentIndex = (CutThroatSetting.orderMode - 1).takeIf {
                it in 0..1
            } ?: 0
            // Marks the custom segment with the pro-only tag.
            showProOnlyTagAtIndex(listOf(1))
            this@SettingsCutThroat.addView(this)
        }
        // There is one tip per segment, in segment order. The first is the fixed default range;
        // the second is the custom range built from the first and last bounds of
        // customNumberAmountRange and uppercased.
        addBottomTipsForSeg(
            orderModeControl,
            listOf(
                "20\u219215+BULL",
                context.getString(
                    R.string.xToYNumbers,
                    CutThroatSetting.customNumberAmountRange.first().toString(),
                    CutThroatSetting.customNumberAmountRange.last().toString()
                ).uppercase()
            )
        )



        ConstraintSet().apply {
            clone(this@SettingsCutThroat)

            connect(
                isOverkill.id,
                ConstraintSet.LEFT,
                this@SettingsCutThroat.id,
                ConstraintSet.LEFT
            )
            connect(
                isOverkill.id,
                ConstraintSet.RIGHT,
                this@SettingsCutThroat.id,
                ConstraintSet.RIGHT
            )

            connect(
                maxRounds.id,
                ConstraintSet.LEFT,
                this@SettingsCutThroat.id,
                ConstraintSet.LEFT
            )
            connect(
                maxRounds.id,
                ConstraintSet.RIGHT,
                this@SettingsCutThroat.id,
                ConstraintSet.RIGHT
            )
            connect(
                maxRounds.id,
                ConstraintSet.TOP,
                isOverkill.id,
                ConstraintSet.BOTTOM,
                vSpace
            )

            connect(
                orderModeControl.id,
                ConstraintSet.LEFT,
                this@SettingsCutThroat.id,
                ConstraintSet.LEFT
            )
            connect(
                orderModeControl.id,
                ConstraintSet.RIGHT,
                this@SettingsCutThroat.id,
                ConstraintSet.RIGHT
            )
            connect(
                orderModeControl.id,
                ConstraintSet.TOP,
                maxRounds.id,
                ConstraintSet.BOTTOM,
                vSpace
            )

            connect(
                allZoneSelectorView.id,
                ConstraintSet.LEFT,
                this@SettingsCutThroat.id,
                ConstraintSet.LEFT
            )
            connect(
                allZoneSelectorView.id,
                ConstraintSet.RIGHT,
                this@SettingsCutThroat.id,
                ConstraintSet.RIGHT
            )
            // The zone selector sits vSpace under the order-mode control, which itself follows
            // maxRounds.
            connect(
                allZoneSelectorView.id,
                ConstraintSet.TOP,
                orderModeControl.id,
                ConstraintSet.BOTTOM,
                vSpace
            )

            applyTo(this@SettingsCutThroat)
        }
    }


    private fun saveOverkill(isOverKill: Boolean) {
        CutThroatSetting.isOverKill = isOverKill
        MyApp.sharedPref_gameSettings.edit {
            putBoolean("cutThroat_isOverkill", CutThroatSetting.isOverKill)
        }
        sendSettingUpdatedBroadcast()
    }

    private fun saveMaxRound(index: Int, state: Int) {
        // Unlike the cricket panel, indexes map directly onto defaultRoundArray with no extra
        // 10-round entry.
        CutThroatSetting.maxRound = GameSettings.defaultRoundArray[index]
        MyApp.sharedPref_gameSettings.edit {
            putInt("cutThroat_maxRound", CutThroatSetting.maxRound)
        }
        sendSettingUpdatedBroadcast()
    }

    private fun saveOrderMode(index: Int, state: Int) {
        // Converts the 0-based segment back to the stored 1-based mode. This is the only place in
        // the class that shows or hides the zone selector: it is visible for custom and GONE
        // otherwise.
        CutThroatSetting.orderMode = index + 1
        allZoneSelectorView.visibility = if (index == 1) VISIBLE else GONE
        MyApp.sharedPref_gameSettings.edit {
            putInt("cutThroat_orderMode", CutThroatSetting.orderMode)
        }
        sendSettingUpdatedBroadcast()

        // Leaving custom mode always allows dismissal; in custom mode the current selection count
        // must fall within customNumberAmountRange. For example, if that range were 3..7, custom
        // mode with 2 numbers picked gives false, and switching to default gives true.
        canDismissNow =
            index != 1 || CutThroatSetting.customNumberAmountRange
                .contains(AllZoneSelectorView.companionSelectedNumbers.size)
    }

    private fun saveCustomZones() {
        // toSet drops repeated numbers and the selection order before storing.
        CutThroatSetting.customZoneNumbers =
            AllZoneSelectorView.companionSelectedNumbers.map { it.toString() }.toSet()
        MyApp.sharedPref_gameSettings.edit {
            putStringSet(
                "cutThroat_customZoneNumbers",
                CutThroatSetting.customZoneNumbers
            )
        }
        sendSettingUpdatedBroadcast()

        // Unlike saveOrderMode, this check ignores the current order mode, so any zone change sets
        // canDismissNow purely from the selection count.
        canDismissNow =
            CutThroatSetting.customNumberAmountRange
                .contains(AllZoneSelectorView.companionSelectedNumbers.size)
    }


}
