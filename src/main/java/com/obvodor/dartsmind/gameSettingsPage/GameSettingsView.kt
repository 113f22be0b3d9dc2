package com.obvodor.dartsmind.gameSettingsPage

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLCheckableButton
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import com.obvodor.dartsmind.zlSupport.setMainFont

/**
 * Base of the settings panels shown in GameSettingsPage, one subclass per game (plus SettingsMatch).
 * A panel builds its controls in onAttachedToWindow, writes every change into GameSettings and the
 * game-settings preferences, and calls sendSettingUpdatedBroadcast so open screens refresh.
 */
open class GameSettingsView(context: Context) : ConstraintLayout(context) {

    val maxRatio: Float = navRatio

    /**
     * Width of the panel and of each control in it; AllZoneSelectorView and HammerWildSelectView
     * size their buttons from it.
     */
    val viewWidth: Int = (ZLDevice.shortSide * if (ZLDevice.isPadSize) 0.6 else 0.86).toInt()

    // Gap between two stacked controls
    val vSpace: Int = dpToPxS(12, maxRatio)

    private val controlH: Int = dpToPxS(45, maxRatio)

    /**
     * False while the panel holds a selection the game cannot start with (too few custom zones);
     * GameSettingsPage then calls cannotDismissAtPresent instead of closing.
     */
    var canDismissNow: Boolean = true

    init {
        id = View.generateViewId()
    }

    /**
     * Tells the user why the page cannot close yet. Only panels that can block dismissal override it.
     */
    open fun cannotDismissAtPresent() {}

    fun sendSettingUpdatedBroadcast() {
        sendBroadcast(IntentActionName.SettingUpdatedBroadcast)
    }

    fun createSegmentedControl(itemTextArray: List<String>): ZLSegmentedControl {
        return ZLSegmentedControl(context, itemTextArray, heightFlag = 38, maxRatio = maxRatio).apply {
            layoutParams = LayoutParams(viewWidth, controlH)
            id = View.generateViewId()
        }
    }

    fun createCheckableControl(title: String): ZLCheckableButton {
        return ZLCheckableButton(context, maxRatio).apply {
            layoutParams = LayoutParams(viewWidth, controlH)
            id = View.generateViewId()
            buttonText = title
        }
    }

    /**
     * Small one-line caption, 13dp high; callers place it with y or constraints.
     */
    fun createButtonTipLabel(): TextView {
        return TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(13, maxRatio))
            id = View.generateViewId()
            gravity = Gravity.CENTER
            maxLines = 1
            setTextColor(Color.WHITE.withAlpha(0.5f))
            setMainFont(10f, maxRatio)
        }
    }

    fun createPickerTitle(): TextView {
        return TextView(context).apply {
            id = View.generateViewId()
            gravity = Gravity.CENTER
            maxLines = 1
            setPadding(0, dpToPxS(4, maxRatio), 0, 0)
            setTextColor(Color.WHITE.withAlpha(0.6f))
            setMainFont(12f, maxRatio)
        }
    }

    fun createPicker(): NumberPicker {
        return NumberPicker(context).apply {
            id = View.generateViewId()
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            wrapSelectorWheel = false
            selectionDividerHeight = 0
            setTextColor(Color.WHITE)
            textSize = dpToPxS(18, maxRatio).toFloat()
        }
    }

    /**
     * One tip per segment, in index order, shown above each segment's title.
     */
    fun addUpperTipsForSeg(seg: ZLSegmentedControl, tips: List<String>) {
        for (i in seg.items.indices) {
            seg.items[i].setPadding(dpToPxS(8, maxRatio), dpToPxS(9, maxRatio), dpToPxS(8, maxRatio), 0)
            val tip = createButtonTipLabel()
            tip.y = dpToPxS(4, maxRatio).toFloat()
            tip.text = tips[i]
            seg.itemBoxArray[i].addView(tip)
        }
    }

    /**
     * One tip per segment, in index order, shown under each segment's title.
     */
    fun addBottomTipsForSeg(seg: ZLSegmentedControl, tips: List<String>) {
        for (i in seg.items.indices) {
            seg.items[i].setPadding(dpToPxS(8, maxRatio), 0, dpToPxS(8, maxRatio), dpToPxS(9, maxRatio))
            val tip = createButtonTipLabel()
            tip.y = dpToPxS(28, maxRatio).toFloat()
            tip.text = tips[i]
            seg.itemBoxArray[i].addView(tip)
        }
    }
}
