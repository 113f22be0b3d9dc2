/*
 * Builds the ATC settings form when the view is attached: an order-mode selector, a section
 * selector, a hit-count selector and a continue-play checkbox, stacked top to bottom. Each control
 * starts from the current value in GameSettings.ATCSetting. On change, it writes the new value
 * back there, saves it in the shared game-settings preferences and sends the setting-updated
 * broadcast. The section selector also rewrites the order-mode labels, so the order selector has
 * to exist before it is built. Order mode and hit count are stored as the zero-based segment index
 * plus one, while section mode uses the codes 4, 2 and 3.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings

/**
 * Settings UI for the ATC game mode.
 *
 * Displays four controls: order mode, section type, required hits
 * and continue play.
 *
 * @param context The Android [Context] passed to the view.
 */
class SettingsATC(context: Context) : GameSettingsView(context) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Labels for order mode selector
        val orderModeStr =
            listOf(
                "1→20+BULL",
                "20→1+BULL",
                context.getString(R.string.random).uppercase() + "+BULL",
            )

        // Labels without BULL, used while the triple section mode is selected
        val orderModeStrNoBull =
            listOf(
                "1→20",
                "20→1",
                context.getString(R.string.random).uppercase(),
            )

        // Order mode selector
        val ro =
            createSegmentedControl(orderModeStr)
                .apply {
                    // Triple mode (sectionMode 3) starts with the labels that leave out BULL,
                    // which are the same labels the section selector switches to when triple is
                    // picked later.
                    if (GameSettings.ATCSetting.sectionMode == 3) {
                        updateItemText(orderModeStrNoBull)
                    }
                    // orderMode is stored one-based, so mode 1 selects segment 0 and mode 3
                    // selects the random segment 2.
                    currentIndex = GameSettings.ATCSetting.orderMode - 1
                    onSelectLambda = { index, subIndex -> selectOrderMode(this@SettingsATC, index, subIndex) }
                    showProOnlyTagAtIndex(listOf(1, 2))
                }
        addView(ro)

        // Section selector
        val sl =
            createSegmentedControl(
                listOf(
                    context.getString(R.string.entireSection),
                    context.getString(R.string.doubleSection),
                    context.getString(R.string.tripleSection),
                ),
            ).apply {
                // Stored sectionMode maps back to a segment: 2 gives index 1 (double) and 3 gives
                // index 2 (triple). Any other value, including the 4 written for entire section,
                // falls to index 0.
                currentIndex = if (GameSettings.ATCSetting.sectionMode == 2 || GameSettings.ATCSetting.sectionMode == 3) GameSettings.ATCSetting.sectionMode - 1 else 0
                // Writes the inverse mapping: index 0 stores 4, index 1 stores 2 and index 2
                // stores 3. The order labels switch to the no-BULL set only when 3 is stored, and
                // this happens before the value is persisted and broadcast.
                onSelectLambda = { index, _ ->
                    GameSettings.ATCSetting.sectionMode = if (index == 0) 4 else index + 1
                    if (GameSettings.ATCSetting.sectionMode == 3) {
                        ro.updateItemText(orderModeStrNoBull)
                    } else {
                        ro.updateItemText(orderModeStr)
                    }
                    MyApp.sharedPref_gameSettings.edit {
                        putInt("atc_sectionMode", GameSettings.ATCSetting.sectionMode)
                    }
                    sendSettingUpdatedBroadcast()
                }
                showProOnlyTagAtIndex(listOf(1, 2))
            }
        addView(sl)

        // Hit times selector
        val hts =
            createSegmentedControl(
                listOf(
                    context.getString(R.string.hit1Time),
                    context.getString(R.string.hitXTimes, "2"),
                    context.getString(R.string.hitXTimes, "3"),
                ),
            ).apply {
                // hitAmount is one-based: 1, 2 or 3 hits select segments 0 to 2, and
                // selectHitAmount writes index + 1 back.
                currentIndex = GameSettings.ATCSetting.hitAmount - 1
                onSelectLambda = { index, subIndex -> selectHitAmount(this@SettingsATC, index, subIndex) }
            }
        addView(hts)

        // One tip string is built per segment, so repeat(3) matches the three hit options and
        // every segment gets the same uppercased hitsOfEachNumber text.
        addUpperTipsForSeg(
            hts,
            arrayListOf<String>().apply {
                repeat(3) {
                    this.add(context.getString(R.string.hitsOfEachNumber).uppercase())
                }
            },
        )

        val cp =
            createCheckableControl(context.getString(R.string.continuePlay)).apply {
                setChecked(GameSettings.ATCSetting.isContinuePlay)
                onToggleLambda = { checked -> toggleContinuePlay(this@SettingsATC, checked) }
            }
        addView(cp)

        // Layout
        ConstraintSet().run {
            // Cloning after every addView copies the current constraints of all four children; a
            // view added after this point would not be in the set.
            clone(this@SettingsATC)
            // Vertical chain: the order selector sits 12 dp (via dpToPxS with maxRatio) below the
            // top, each following control sits vSpace below the one above, and the checkbox sits
            // 12 dp above the bottom.
            connect(ro.id, ConstraintSet.TOP, id, ConstraintSet.TOP, dpToPxS(12, maxRatio))
            connect(ro.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            connect(ro.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
            connect(sl.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            connect(sl.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
            connect(sl.id, ConstraintSet.TOP, ro.id, ConstraintSet.BOTTOM, vSpace)
            connect(hts.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            connect(hts.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
            connect(hts.id, ConstraintSet.TOP, sl.id, ConstraintSet.BOTTOM, vSpace)
            connect(cp.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            connect(cp.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
            connect(cp.id, ConstraintSet.TOP, hts.id, ConstraintSet.BOTTOM, vSpace)
            connect(cp.id, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM, dpToPxS(12, maxRatio))
            applyTo(this@SettingsATC)
        }
    }

    /**
     * The handlers take the view only to send the broadcast. Each one sets GameSettings first, so
     * the preference write that follows stores the new value.
     */
    companion object {
        /** Persists the selected order mode to [GameSettings] and SharedPreferences. */
        private fun selectOrderMode(
            v: SettingsATC,
            index: Int,
            subIndex: Int,
        ) {
            // Segment 0 stores 1 and segment 2 stores 3, which pairs with currentIndex = orderMode
            // - 1 when the form is built.
            GameSettings.ATCSetting.orderMode = index + 1
            MyApp.sharedPref_gameSettings.edit {
                putInt("atc_orderMode", GameSettings.ATCSetting.orderMode)
            }
            v.sendSettingUpdatedBroadcast()
        }

        /** Persists the selected hit-count requirement to [GameSettings] and SharedPreferences. */
        private fun selectHitAmount(
            v: SettingsATC,
            index: Int,
            subIndex: Int,
        ) {
            // Segment index 0 to 2 becomes 1 to 3 required hits, saved under atc_hitAmount.
            GameSettings.ATCSetting.hitAmount = index + 1
            MyApp.sharedPref_gameSettings.edit {
                putInt("atc_hitAmount", GameSettings.ATCSetting.hitAmount)
            }
            v.sendSettingUpdatedBroadcast()
        }

        /** Persists the continue-play toggle state to [GameSettings] and SharedPreferences. */
        private fun toggleContinuePlay(
            v: SettingsATC,
            checked: Boolean,
        ) {
            GameSettings.ATCSetting.isContinuePlay = checked
            MyApp.sharedPref_gameSettings.edit {
                putBoolean("atc_isContinuePlay", GameSettings.ATCSetting.isContinuePlay)
            }
            v.sendSettingUpdatedBroadcast()
        }
    }
}
