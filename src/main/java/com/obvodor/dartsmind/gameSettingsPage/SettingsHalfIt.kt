/*
 * Builds the Half-It settings panel: an order-mode segmented control (default, random, custom)
 * with a tip label under each segment, and a zone selector for picking and ordering custom
 * numbers. The selector is shown only when custom mode is chosen. Changes go into
 * GameSettings.HalfItSetting, are saved to MyApp.sharedPref_gameSettings, and trigger the
 * settings-updated broadcast. Both callbacks also recompute canDismissNow: in custom mode
 * (orderMode 3), the panel may close only when the count of selected numbers lies within
 * customNumberAmountRange. cannotDismissAtPresent shows the required range in the selector's
 * title.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.views.AllZoneSelectorView

@SuppressLint("ViewConstructor")
class SettingsHalfIt(context: Context): GameSettingsView(context) {
    private lateinit var allZoneSelectorView: AllZoneSelectorView

    /**
     * Runs when a dismissal is refused. The message takes the first and last values of the allowed
     * range, so a range of 5..10 yields "5" and "10".
     */
    override fun cannotDismissAtPresent() {
        val range = GameSettings.HalfItSetting.customNumberAmountRange
        val text = context.getString(
            R.string.youNeedToSelectXNumbers,
            range.first().toString(),
            range.last().toString()
        )
        allZoneSelectorView.animateTitleView(text)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The shared companion list is filled with the saved numbers, converted from strings to
        // Int, before the selector is created. The canDismissNow checks below measure this list's
        // size.
        AllZoneSelectorView.companionSelectedNumbers = GameSettings.HalfItSetting.customZoneNumbers.map { it.toInt() }.toMutableList()

        val range = GameSettings.HalfItSetting.customNumberAmountRange
        val text = context.getString(
            R.string.tapToSelectXNumbers,
            range.first().toString(),
            range.last().toString()
        )

        allZoneSelectorView = AllZoneSelectorView(
            context,
            viewWidth,
            text,
            GameName.HalfIt,
            maxRatio,
            withAnyDT = true,
            hasOrderableZoneView = true
        )

        // orderableZoneView is nullable. With the safe call, the saved zones are not added, and no
        // update callback is set, when it is absent.
        allZoneSelectorView.orderableZoneView?.addDefaultZones(
            GameSettings.HalfItSetting.customZoneNumbers.map { it.toInt() }.toMutableList()
        )

        // The selection is read from each on-screen zone's Int tag. It is saved only when its size
        // falls inside the allowed range; otherwise the previously saved numbers stay unchanged.
        allZoneSelectorView.orderableZoneView?.onScreenZoneUpdated = {
            val selectedNumbers = allZoneSelectorView.orderableZoneView!!.let {orderableZoneView ->
                orderableZoneView.onScreenZones.map {it.tag as Int}
            }
            if (GameSettings.HalfItSetting.customNumberAmountRange.contains(selectedNumbers.size)) {
                GameSettings.HalfItSetting.customZoneNumbers = selectedNumbers.map {"$it"}.toSet()
                val editor = MyApp.sharedPref_gameSettings.edit()
                // The numbers are stored under "halfIt_customZoneOrder" as a single string built
                // by stringArrayToString.
                editor.putString("halfIt_customZoneOrder", stringArrayToString(GameSettings.HalfItSetting.customZoneNumbers.toList()))
                editor.apply()
                this@SettingsHalfIt.sendSettingUpdatedBroadcast()
            }
            canDismissNow = GameSettings.HalfItSetting.orderMode != 3 || GameSettings.HalfItSetting.customNumberAmountRange.contains(AllZoneSelectorView.companionSelectedNumbers.size)
        }

        addView(allZoneSelectorView)

        val segmentControl = createSegmentedControl(listOf(
            context.getString(R.string.defaultMode),
            context.getString(R.string.randomMode),
            context.getString(R.string.custom),
        ))
        segmentControl.showProOnlyTagAtIndex(listOf(1,2))
        // orderMode is index+1, so the custom segment (index 2) is mode 3, the only mode that
        // shows the selector and that can block dismissal.
        segmentControl.onSelectLambda = { index, _ ->
            GameSettings.HalfItSetting.orderMode = index+1
            allZoneSelectorView.visibility = if (index == 2) View.VISIBLE else View.GONE
            val editor = MyApp.sharedPref_gameSettings.edit()
            editor.putInt("halfIt_orderMode", GameSettings.HalfItSetting.orderMode)
            editor.apply()
            this@SettingsHalfIt.sendSettingUpdatedBroadcast()

            canDismissNow = GameSettings.HalfItSetting.orderMode != 3 || GameSettings.HalfItSetting.customNumberAmountRange.contains(AllZoneSelectorView.companionSelectedNumbers.size)
        }
        segmentControl.items[2].maxLines = 1
        // order modes start at 1, segment indices at 0
        val selectedIndex = GameSettings.HalfItSetting.orderMode - 1
        segmentControl.currentIndex = selectedIndex

        addView(segmentControl)
        // Each segment gets 9dp of bottom padding and a tip label placed 28dp down inside its item
        // box. The label text depends on the segment: the fixed default sequence for index 0, the
        // random description with "6" passed as the count for index 1, and the allowed number
        // range for index 2.
        for (i in 0..<segmentControl.items.count()) {
            segmentControl.items[i].setPadding(8.dpToPxS(maxRatio), 0, 8.dpToPxS(maxRatio), 9.dpToPxS(maxRatio))
            val label = createButtonTipLabel()
            label.y = 28.dpToPxS(maxRatio).toFloat()
            segmentControl.itemBoxArray[i].addView(label)
            label.text = if (i == 0) {
                "15, 16, D, 17, 18, T, 19, 20, B"
            } else if (i == 1) {
                "D, T, B + ".plus(context.getString(R.string.xRandomNumbers, "6")).uppercase()
            } else { // i == 2
                val range = GameSettings.HalfItSetting.customNumberAmountRange
                context.getString(R.string.xToYNumbers, range.first().toString(), range.last().toString()).uppercase()
            }
        }

        // The segment control is 12dp from the top, and its bottom links to the selector's top
        // with vSpace. The selector's top links back to the segment's bottom, and its bottom is
        // 12dp above the parent's bottom, so the two views are constrained to each other
        // vertically.
        val cons = ConstraintSet()
        cons.clone(this)
        cons.connect(segmentControl.id, ConstraintSet.TOP, this.id, ConstraintSet.TOP, 12.dpToPxS(maxRatio))
        cons.connect(segmentControl.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        cons.connect(segmentControl.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)
        cons.connect(segmentControl.id, ConstraintSet.BOTTOM, allZoneSelectorView.id, ConstraintSet.TOP, vSpace)
        cons.connect(allZoneSelectorView.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        cons.connect(allZoneSelectorView.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)
        cons.connect(allZoneSelectorView.id, ConstraintSet.TOP, segmentControl.id, ConstraintSet.BOTTOM)
        cons.connect(allZoneSelectorView.id, ConstraintSet.BOTTOM, this.id, ConstraintSet.BOTTOM, 12.dpToPxS(maxRatio))
        cons.applyTo(this)
    }
}
