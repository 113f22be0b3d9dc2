/*
 * Builds the cricket settings panel when it is attached to a window: an overkill toggle, a
 * max-round segmented control and a continue-play toggle, stacked top to bottom with a
 * ConstraintSet. Each control starts from the current CricketSetting value. Each change goes
 * through a save method that updates CricketSetting, writes the same value to
 * MyApp.sharedPref_gameSettings under a cricket_ key, and then calls sendSettingUpdatedBroadcast.
 * The isOnlineGame flag is fixed at construction and only decides whether the continue-play toggle
 * is shown.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.CricketSetting
import com.obvodor.dartsmind.zlSupport.ZLCheckableButton

class SettingsCricket : GameSettingsView {

    private val isOnlineGame: Boolean

    /**
     * Round choices offered here are 10 prepended to GameSettings.defaultRoundArray, so segment 0
     * is always 10 and segment i maps to defaultRoundArray[i - 1]. saveMaxRound uses this same
     * list to turn a segment index back into a round count.
     */
    private val cricketRoundArray = listOf(10) + GameSettings.defaultRoundArray

    /**
     * The single-argument form treats the game as offline, so the continue-play toggle stays
     * visible.
     */
    constructor(context: Context) : this(context, false)
    constructor(context: Context, isOnlineGame: Boolean) : super(context) {
        this.isOnlineGame = isOnlineGame
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        //overkill setting
        val isOverkill: ZLCheckableButton =
            createCheckableControl(context.getString(R.string.overkillMode)).apply {
                isChecked = CricketSetting.isOverKill
                onToggleLambda = { checked -> saveOverkill(checked) }
                this@SettingsCricket.addView(this)
            }

        //MaxRound
        val maxRoundTitles: List<String> =
            cricketRoundArray.map { context.getString(R.string.xRounds, it.toString()) }
        val maxRounds = createSegmentedControl(maxRoundTitles).apply {
            // The stored round count is turned back into a segment position. A value that is not
            // in cricketRoundArray gives -1 from indexOf.
            currentIndex = cricketRoundArray.indexOf(CricketSetting.maxRound)
            onSelectLambda = ::saveMaxRound
            this@SettingsCricket.addView(this)
        }

        //continue play
        val isContinuePlay = createCheckableControl(context.getString(R.string.continuePlay)).apply {
            isChecked = CricketSetting.isContinuePlay
            onToggleLambda = ::saveContinuePlay
            this@SettingsCricket.addView(this)
        }

        //hide continue play setting for online mode
        if (isOnlineGame) {
            isContinuePlay.visibility = GONE
        }

        // clone copies the constraints of the children already added, so connect only adds to
        // them, and applyTo must run last for the new anchors to take effect. Each control is
        // pinned to both sides of the panel, and every control after the first is placed vSpace
        // below the previous one.
        ConstraintSet().apply {
            clone(this@SettingsCricket)

            connect(
                isOverkill.id,
                ConstraintSet.LEFT,
                this@SettingsCricket.id,
                ConstraintSet.LEFT
            )
            connect(
                isOverkill.id,
                ConstraintSet.RIGHT,
                this@SettingsCricket.id,
                ConstraintSet.RIGHT
            )

            connect(
                maxRounds.id,
                ConstraintSet.LEFT,
                this@SettingsCricket.id,
                ConstraintSet.LEFT
            )
            connect(
                maxRounds.id,
                ConstraintSet.RIGHT,
                this@SettingsCricket.id,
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
                isContinuePlay.id,
                ConstraintSet.LEFT,
                this@SettingsCricket.id,
                ConstraintSet.LEFT
            )
            connect(
                isContinuePlay.id,
                ConstraintSet.RIGHT,
                this@SettingsCricket.id,
                ConstraintSet.RIGHT
            )
            connect(
                isContinuePlay.id,
                ConstraintSet.TOP,
                maxRounds.id,
                ConstraintSet.BOTTOM,
                vSpace
            )

            applyTo(this@SettingsCricket)
        }
    }

    /**
     * Like the other save methods, this assigns the in-memory setting first and then persists the
     * value read back from it, so the preference and CricketSetting hold the same value. The
     * core-ktx edit block commits with apply by default.
     */
    private fun saveOverkill(value: Boolean) {
        CricketSetting.isOverKill = value
        MyApp.sharedPref_gameSettings.edit {
            putBoolean("cricket_isOverkill", CricketSetting.isOverKill)
        }
        sendSettingUpdatedBroadcast()
    }

    /**
     * index is the selected segment, and state is not read. For example, index 0 stores 10 and
     * index 1 stores the first entry of defaultRoundArray.
     */
    private fun saveMaxRound(index: Int, state: Int) {
        CricketSetting.maxRound = cricketRoundArray[index]
        MyApp.sharedPref_gameSettings.edit {
            putInt("cricket_maxRound", CricketSetting.maxRound)
        }
        sendSettingUpdatedBroadcast()
    }

    private fun saveContinuePlay(value: Boolean) {
        CricketSetting.isContinuePlay = value
        MyApp.sharedPref_gameSettings.edit {
            putBoolean("cricket_isContinuePlay", CricketSetting.isContinuePlay)
        }
        sendSettingUpdatedBroadcast()
    }


}
