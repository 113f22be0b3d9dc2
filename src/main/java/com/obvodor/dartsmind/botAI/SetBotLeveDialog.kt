/*
 * Builds the bot settings dialog with four controls. A level stepper saves each new level right
 * away, refreshes a label with that level's expected average and broadcasts the change. A note
 * label describes the legs the average comes from, and a two-option speed control saves the bot's
 * shooting speed. Each setting is written both to GameSettings and to the game-settings shared
 * preferences. create() must be called to get the AlertDialog, and only its Done button closes it.
 */
package com.obvodor.dartsmind.botAI

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.statsValueStringFromKey
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.xDecimalStr
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.ShootSpeed
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDialogHelper
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import com.obvodor.dartsmind.zlSupport.ZLStepper
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.lang.ref.WeakReference

class SetBotLeveDialog (private val context: Context, private val gameName: GameName)
{
    /**
     * This is a field because setBotStatsLabel rewrites its text each time the level changes, long
     * after create() has laid it out.
     */
    private val statsLabel = TextView(context)

    /**
     * Only the in-memory setting for the matching game family changes. The preference write under
     * botLevelKeyFor(gameName) happens for every game, and apply() queues it without waiting for
     * the disk.
     */
    private fun saveBotLevel(newLevel: Int) {
        when {
            GameType.x01Types.contains(gameName) ->
                GameSettings.X01Setting.botLevel = newLevel
            gameName === GameName.Practice170 ->
                GameSettings.Practice170Setting.botLevel = newLevel
            gameName === GameName.StandardCricket ->
                GameSettings.CricketSetting.botLevel = newLevel
        }
        val editor = MyApp.sharedPref_gameSettings.edit()
        editor.putInt(GameSettings.botLevelKeyFor(gameName), newLevel)
        editor.apply()
    }

    /**
     * Level n reads entry n - 1, so the level must be 1 to 25. For example, x01 level 10 reads
     * 15.771861. A game outside the three branches leaves the label text unchanged.
     */
    private fun setBotStatsLabel(botLevel: Int) {
        val mainStats = DisplayedBotStats.getMainStats(gameName)
        when {
            GameType.x01Types.contains(gameName) -> {
                val key = StatsKey.PPD
                // statsValueStringFromKey takes a map from key to value, so the single value is
                // wrapped in a one-entry map.
                val value = statsValueStringFromKey(key, mutableMapOf(key to mainStats[botLevel - 1]))
                statsLabel.text = "${key.displayText(context)} ≈ $value"
            }
            gameName === GameName.Practice170 -> {
                val key = StatsKey.PPD
                val value = statsValueStringFromKey(key, mutableMapOf(key to mainStats[botLevel - 1]))
                statsLabel.text = "${key.displayText(context)} ≈ $value"
            }
            gameName === GameName.StandardCricket -> {
                // Cricket formats the raw MPR with xDecimalStr instead, dropping decimals when the
                // value is whole.
                val value = mainStats[botLevel - 1].xDecimalStr(noDecimalIfInt = true)
                statsLabel.text = "${StatsKey.MPR.displayText(context)} ≈ $value"
            }
        }
    }

    /**
     * Views are added to contentSection before the ConstraintSet clones it, and the Done button is
     * wired only once the dialog is shown.
     */
    fun create(): AlertDialog
    {
        val btnNames = listOf(context.getString(R.string.btn_done))

        var alertView = ZLDialogHelper.ZLAlertView(context, btnNames, context.getString(R.string.dartBotSettings))

        // Stepper
        val stepper = ZLStepper(context, 1, 25, 1, R.string.levelX,navRatio)
        // The stepper is built with 1 and 25, which match the 25 entries per table that
        // setBotStatsLabel indexes with level - 1.
        stepper.layoutParams = ViewGroup.LayoutParams(280.dpToPxS(navRatio), 44.dpToPxS(navRatio))
        stepper.id = View.generateViewId()
        GradientDrawable().apply {
            setColor(ZLColor.grayLight.withAlpha(0.6f))
            cornerRadius = 6.dpToPxS(navRatio).toFloat()
            setStroke(1, ZLColor.graySoft)
            stepper.background = this
        }
        stepper.currentValueView.setMainFont(22f, navRatio)
        // The 15dp bottom padding leaves room inside the stepper for statsLabel, which is pinned
        // 1dp above the stepper's bottom.
        stepper.currentValueView.setPadding(55.dpToPxS(navRatio), 2.dpToPxS(navRatio), 55.dpToPxS(navRatio), 15.dpToPxS(navRatio))
        // The stored level is set before onValueChanged is assigned, so this assignment cannot
        // reach onBotLevelChanged.
        stepper.currentValue = GameSettings.getBotLevel(gameName)
        stepper.onValueChanged = { onBotLevelChanged(this, it) }
        alertView.contentSection.addView(stepper)

        // Stats label
        statsLabel.layoutParams = ConstraintLayout.LayoutParams(0, 18.dpToPxS(navRatio))
        // Every view gets a generated id because ConstraintSet.connect addresses views only by id.
        statsLabel.id = View.generateViewId()
        statsLabel.gravity = Gravity.CENTER
        statsLabel.setTextColor(ZLColor.grayDeep)
        statsLabel.setMainFont(15f, navRatio, true)
        statsLabel.maxLines = 1
        alertView.contentSection.addView(statsLabel)
        // The label is filled from the stored level when the dialog opens; after that, only
        // onBotLevelChanged updates it.
        setBotStatsLabel(GameSettings.getBotLevel(gameName))

        // Note label
        val noteLabel = TextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 14.dpToPxS(navRatio))
            id = View.generateViewId()
            gravity = Gravity.CENTER
            setTextColor(ZLColor.grayDeep)
            setMainFont(12f, navRatio)
            // The suffix depends on the game family: x01 adds "(SI-DO, 501)", Practice170 adds
            // "(SI-DO)" and other games add nothing.
            text = if (GameType.x01Types.contains(gameName))
                context.getString(R.string.averageStatsFromXLegs) + " (SI-DO, 501)"
            else if (gameName === GameName.Practice170)
                context.getString(R.string.averageStatsFromXLegs) + " (SI-DO)"
            else
                context.getString(R.string.averageStatsFromXLegs)
        }
        alertView.contentSection.addView(noteLabel)

        // Speed segmented control
        val speedOptions = listOf(context.getString(R.string.normalSpeed), context.getString(R.string.highSpeed))
        val speedSeg = ZLSegmentedControl(context, speedOptions, 38, maxRatio = navRatio)
        // A width of 0 lets the left and right constraints stretch the control to the stepper's
        // width.
        speedSeg.layoutParams = ConstraintLayout.LayoutParams(0, speedSeg.recommendedH)
        speedSeg.id = View.generateViewId()
        speedSeg.bgColor = ZLColor.grayLight.withAlpha(0.6f)
        speedSeg.strokeColor = ZLColor.graySoft
        speedSeg.setItemTextPadding(4.dpToPxS(navRatio), 4.dpToPxS(navRatio) + 1, 4.dpToPxS(navRatio), 4.dpToPxS(navRatio))
        // Faster maps to index 1 and everything else to 0, the inverse of the mapping in
        // onShootSpeedChanged.
        speedSeg.currentIndex = if (GameSettings.botShootSpeed == ShootSpeed.Faster) 1 else 0
        speedSeg.onSelectLambda = { index, _ -> onShootSpeedChanged(this, index) }
        alertView.contentSection.addView(speedSeg)

        // Constraint layout
        val c = ConstraintSet()
        // The clone reads the children already added, so every addView above must come first.
        c.clone(alertView.contentSection)
        c.connect(stepper.id, ConstraintSet.LEFT, alertView.contentSection.id, ConstraintSet.LEFT, 20.dpToPxS(navRatio))
        c.connect(stepper.id, ConstraintSet.RIGHT, alertView.contentSection.id, ConstraintSet.RIGHT, 20.dpToPxS(navRatio))
        c.connect(stepper.id, ConstraintSet.TOP, alertView.contentSection.id, ConstraintSet.TOP, 12.dpToPxS(navRatio))
        // The 32dp gap between the stepper and the speed control holds noteLabel, which hangs 2dp
        // below the stepper.
        c.connect(stepper.id, ConstraintSet.BOTTOM, speedSeg.id, ConstraintSet.TOP, 32.dpToPxS(navRatio))

        c.connect(statsLabel.id, ConstraintSet.LEFT, stepper.id, ConstraintSet.LEFT, 60.dpToPxS(navRatio))
        c.connect(statsLabel.id, ConstraintSet.RIGHT, stepper.id, ConstraintSet.RIGHT, 60.dpToPxS(navRatio))
        // With 60dp insets on both sides and its bottom near the stepper's bottom, statsLabel sits
        // inside the stepper's lower padding area.
        c.connect(statsLabel.id, ConstraintSet.BOTTOM, stepper.id, ConstraintSet.BOTTOM, 1.dpToPxS(navRatio))

        c.connect(noteLabel.id, ConstraintSet.LEFT, stepper.id, ConstraintSet.LEFT)
        c.connect(noteLabel.id, ConstraintSet.RIGHT, stepper.id, ConstraintSet.RIGHT)
        c.connect(noteLabel.id, ConstraintSet.TOP, stepper.id, ConstraintSet.BOTTOM, 2.dpToPxS(navRatio))

        c.connect(speedSeg.id, ConstraintSet.LEFT, stepper.id, ConstraintSet.LEFT)
        c.connect(speedSeg.id, ConstraintSet.RIGHT, stepper.id, ConstraintSet.RIGHT)
        c.connect(speedSeg.id, ConstraintSet.TOP, stepper.id, ConstraintSet.BOTTOM)
        c.connect(speedSeg.id, ConstraintSet.BOTTOM, alertView.contentSection.id, ConstraintSet.BOTTOM)
        c.applyTo(alertView.contentSection)

        // Dialog
        val dialog = MaterialAlertDialogBuilder(context).setView(alertView).create()
        // The button's listener is set on show, and it passes the built dialog into onDoneClicked.
        dialog.setOnShowListener {
            alertView.textButtons[0].setOnClickListener { onDoneClicked(dialog, it) }
        }
        // With cancelling disabled, back presses and outside taps do nothing, so Done is the only
        // exit.
        dialog.setCancelable(false)
        return dialog
    }

    companion object
    {
        // The WeakReference wraps a parameter that is still strongly held, so get() returns the
        // dialog. The broadcast goes out after the save, so receivers read the new level.
        private fun onBotLevelChanged(dialog: SetBotLeveDialog, newLevel: Int)
        {
            val weakDialog = WeakReference(dialog)
            weakDialog.get()?.let {
                it.saveBotLevel(newLevel)
                it.setBotStatsLabel(newLevel)

                sendBroadcast(IntentActionName.BotLevelUpdatedBroadcast)
            }
        }

        private fun onShootSpeedChanged(self: SetBotLeveDialog, index: Int)
        {
            val weakSelf = WeakReference(self)
            weakSelf.get()?.let {
                // Index 1 selects Faster, and any other index selects Normal.
                GameSettings.botShootSpeed = if (index == 1) ShootSpeed.Faster else ShootSpeed.Normal
                val editor = MyApp.sharedPref_gameSettings.edit()
                // The speed is stored as its string value under a fixed key, not under a key from
                // GameSettings.
                editor.putString("botShootSpeedStringKey", GameSettings.botShootSpeed.value)
                editor.apply()
            }
        }

        private fun onDoneClicked(dialog: AlertDialog, view: View)
        {
            // cancel() closes this dialog, and dismissDialog() runs only when mainActivity is not
            // null.
            dialog.cancel()
            MyApp.mainActivity?.dismissDialog()
        }
    }
}
