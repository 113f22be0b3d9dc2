/*
 * Builds the Bermuda order-mode selector with two segments, one for the default order and one for
 * the random order. Each segment carries a tip label that lists the targets of that mode.
 * Selecting a segment stores orderMode one-based in GameSettings.BermudaSetting and the shared
 * preferences, then broadcasts the change.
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
 * Settings UI for Bermuda mode: controls the order mode (default or random).
 */
class SettingsBermuda(context: Context) : GameSettingsView(context) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val orderModeStr =
            listOf(
                context.getString(R.string.defaultMode),
                context.getString(R.string.randomMode),
            )
        val orderModeSeg = createSegmentedControl(orderModeStr).also { orderModeSegmentSubViewAndAddUpperText ->
            orderModeSegmentSubViewAndAddUpperText.currentIndex = GameSettings.BermudaSetting.orderMode - 1
            // Inside also the receiver is still the settings view, so this passes the
            // SettingsBermuda instance to the handler.
            orderModeSegmentSubViewAndAddUpperText.onSelectLambda = { index, subIndex -> selectOrderMode(this, index, subIndex) }
            addView(orderModeSegmentSubViewAndAddUpperText)
            repeat(orderModeSegmentSubViewAndAddUpperText.items.size) { index ->
                val segSubView = orderModeSegmentSubViewAndAddUpperText.items[index]
                // Each item gets 8 dp side padding and 9 dp bottom padding. Its tip is then placed
                // 28 dp (15 + 13) down inside the itemBoxArray entry at the same index, so items
                // and boxes must share indices.
                segSubView.setPadding(dpToPxS(8, maxRatio), 0, dpToPxS(8, maxRatio), dpToPxS(9, maxRatio))
                val tip = createButtonTipLabel()
                tip.y = dpToPxS(15 + 13, maxRatio).toFloat()
                orderModeSegmentSubViewAndAddUpperText.itemBoxArray[index].addView(tip)
                // Index 0 gets the fixed default target sequence. Every other index gets the
                // random description, with 9 filled into xRandomNumbers.
                if (index == 0) tip.text = "12, 13, 14, D, 15, 16, 17, T, 18, 19, 20, B, D-BULL"
                else tip.text = "D, T, B, D-Bull + ${context.getString(R.string.xRandomNumbers, "9").uppercase()}"
            }
        }

        ConstraintSet().also { set ->
            set.clone(this)
            // Only left and right are constrained, holding the selector between both sides of the
            // parent.
            set.connect(orderModeSeg.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            set.connect(orderModeSeg.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
            set.applyTo(this)
        }
    }

    companion object {
        private fun selectOrderMode(v: SettingsBermuda, index: Int, subIndex: Int) {
            GameSettings.BermudaSetting.orderMode = index + 1
            MyApp.sharedPref_gameSettings.edit {
                putInt("bermuda_orderMode", GameSettings.BermudaSetting.orderMode)
            }
            v.sendSettingUpdatedBroadcast()
        }
    }
}
