/*
 * Builds the match-format section of a game's settings screen. It shows a three-way segmented
 * control (off, legs format, sets format) above a rounded panel of number pickers, and writes each
 * choice to the game settings. Attaching to a window creates the control and at once builds the
 * panel for the stored mode; every later selection rebuilds the panel from scratch. Each panel
 * build and each picker change goes through saveNewMatchMode, which, for x01 games or Standard
 * Cricket, updates the in-memory setting, persists a "sets-legs" string in shared preferences, and
 * then sends a settings-updated broadcast. The sets-format pickers read the other half of their
 * pair back through currentMatchMode, so the stored mode is the state the two pickers share.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchMode
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import java.util.Locale

/**
 * View for one game's match format; gameName decides which stored mode is read and which settings
 * slot a new choice is written to.
 */
@SuppressLint("ViewConstructor")
class SettingsMatch(context: Context, private val gameName: GameName): GameSettingsView(context) {

    /**
     * Reads the stored mode again on every call instead of caching it, so the picker listeners
     * combine their new value with the latest saved other half of the pair.
     */
    private fun currentMatchMode() = GameSettings.getMatchMode(gameName, 2)

    // UI elements
    private lateinit var matchModeView: ZLSegmentedControl


    /**
     * Single-argument constructor; it falls back to GameName.Game501.
     */
    constructor(context: Context): this(context, GameName.Game501)

    //*---------------------------------* Actions Functions *---------------------------------*//
    private fun saveNewMatchMode(matchMode: MatchMode) {

        // Only x01 games and Standard Cricket have a stored slot; for any other game nothing is
        // written, yet the broadcast below still fires. For example, MatchMode(3,2) is stored as
        // the string "3-2".
        if(GameType.x01Types.contains(gameName)) {
            GameSettings.X01Setting.matchMode = matchMode
            val sharedPref = MyApp.sharedPref_gameSettings.edit()
            sharedPref.putString("x01_matchModeString","${matchMode.firstToXSets}-${matchMode.firstToXLegs}")
            // apply() commits the edit asynchronously, without blocking the UI thread.
            sharedPref.apply()
        } else if (gameName == GameName.StandardCricket) {
            GameSettings.CricketSetting.matchMode = matchMode
            val sharedPref = MyApp.sharedPref_gameSettings.edit()
            sharedPref.putString("cricket_matchModeString","${matchMode.firstToXSets}-${matchMode.firstToXLegs}")
            sharedPref.apply()
        }

        // Sent on every save, including the saves made while a panel is being built.
        sendSettingUpdatedBroadcast()
    }
    private fun updatePickerContainer(selectIndex: Int) {


        // Removes the panel from the previous selection by its tag, so switching modes replaces it
        // instead of stacking a second panel under the control.
        val view = this.findViewWithTag<View>("pickContainer")
        this.removeView(view)

        val pickContainer = ConstraintLayout(context).apply {
            // The 155dp height is the 20dp title row plus the 135dp picker used in both panels
            // below.
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,155.dpToPxS(maxRatio))
            id = View.generateViewId()
            tag = "pickContainer"
            background = GradientDrawable().apply {
                setColor(ZLColor.blackDeep.withAlpha(0.75f))
                cornerRadius = 6.dpToPxS(maxRatio).toFloat()
            }
            clipToOutline = true
            clipChildren = true
        }
        this.addView(pickContainer)

        // Cloning keeps the existing constraints of this layout's children while the control is
        // centred horizontally and the new panel is placed 10dp below it.
        ConstraintSet().apply {
            clone(this@SettingsMatch)
            connect(matchModeView.id,ConstraintSet.LEFT,this@SettingsMatch.id,ConstraintSet.LEFT)
            connect(matchModeView.id,ConstraintSet.RIGHT,this@SettingsMatch.id,ConstraintSet.RIGHT)
            connect(pickContainer.id,ConstraintSet.TOP,matchModeView.id,ConstraintSet.BOTTOM,10.dpToPxS(maxRatio))
        }.applyTo(this)



        // Translucent band behind the pickers' selected row
        val highlightView = View(context).apply {
            layoutParams = LayoutParams(0,45.dpToPxS(maxRatio))
            id = View.generateViewId()
            background = GradientDrawable().apply {
                setColor(Color.WHITE.withAlpha(0.07f))
                cornerRadius = 12.dpToPxS(maxRatio).toFloat()
            }
        }.also {
            pickContainer.addView(it)
        }

        // The band has a fixed 45dp height and constraints on both top (20dp margin) and bottom,
        // so it is centred in the 135dp under the titles: (135 − 45) / 2 = 45. It therefore covers
        // 65–110dp, the middle row of a 135dp picker.
        ConstraintSet().apply {
            clone(pickContainer)
            connect(highlightView.id,ConstraintSet.LEFT,0,ConstraintSet.LEFT,20.dpToPxS(maxRatio))
            connect(highlightView.id,ConstraintSet.RIGHT,0,ConstraintSet.RIGHT,20.dpToPxS(maxRatio))
            connect(highlightView.id,ConstraintSet.TOP,0,ConstraintSet.TOP,20.dpToPxS(maxRatio))
            connect(highlightView.id,ConstraintSet.BOTTOM,0,ConstraintSet.BOTTOM)
        }.applyTo(pickContainer)


        // Index 0 (off), and any index outside 1..2, hides the panel and stores MatchMode(0,0).
        when (selectIndex) {
            !in 1..2 -> {
                pickContainer.visibility = GONE
                saveNewMatchMode(MatchMode(0,0))
            }
            1 -> {

                val titleTextView = createPickerTitle().apply {
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,20.dpToPxS(maxRatio))
                    id = View.generateViewId()
                    text = context.getString(R.string.legsPerMatch).uppercase(Locale.ROOT)
                }.also {
                    pickContainer.addView(it)
                }

                val legsPicker = createPicker().apply {
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,135.dpToPxS(maxRatio))
                    // displayedValues needs one label per value in minValue..maxValue, so the
                    // labels are built from the same 2..11 range, ten in all.
                    minValue = 2
                    maxValue = 11
                    displayedValues = (2..11).map { it.toString().let {
                        context.getString(R.string.firstToXLegs,it).uppercase(LanguageManager.locale)
                    } }.toTypedArray()
                    // Restore the saved value when it fits the picker's range
                    value = currentMatchMode().let { mode ->
                        if (mode.type == MatchModeType.LegsFormat && (minValue <= mode.firstToXLegs &&  mode.firstToXLegs <= maxValue)) mode.firstToXLegs else 2
                    }
                    // Legs format is saved with 1 as the first value and the chosen leg count i2
                    // as the second, so "first to 5 legs" is stored as "1-5".
                    setOnValueChangedListener { picker, i, i2 ->
                        saveNewMatchMode(MatchMode(1,i2))
                    }
                }.also {
                    pickContainer.addView(it)
                }

                ConstraintSet().apply {
                    clone(pickContainer)
                    connect(legsPicker.id,ConstraintSet.LEFT,pickContainer.id,ConstraintSet.LEFT)
                    connect(legsPicker.id,ConstraintSet.RIGHT,pickContainer.id,ConstraintSet.RIGHT)
                    connect(legsPicker.id,ConstraintSet.TOP,titleTextView.id,ConstraintSet.BOTTOM)
                    connect(legsPicker.id,ConstraintSet.BOTTOM,pickContainer.id,ConstraintSet.BOTTOM)
                }.applyTo(pickContainer)

                // Saves the shown value immediately, so a fallback is stored too. Switching from
                // sets format to legs shows 2 and stores MatchMode(1,2) even if the picker is
                // never touched.
                saveNewMatchMode(MatchMode(1,legsPicker.value))

            }
            2 -> {

                val title1TextView = createPickerTitle().apply {
                    layoutParams = LayoutParams(0,20.dpToPxS(maxRatio))
                    id = View.generateViewId()
                    text = context.getString(R.string.setsPerMatch).uppercase(Locale.ROOT)
                }.also {
                    pickContainer.addView(it)
                }
                val title2TextView = createPickerTitle().apply {
                    layoutParams = LayoutParams(0,20.dpToPxS(maxRatio))
                    id = View.generateViewId()
                    text = context.getString(R.string.legsPerSet).uppercase(Locale.ROOT)
                }.also {
                    pickContainer.addView(it)
                }

                val firstPicker = createPicker().apply {
                    layoutParams = LayoutParams(0,135.dpToPxS(maxRatio))
                    minValue = 2
                    // Sets run from 2 to 7, with labels built from that same range.
                    maxValue = 7
                    displayedValues = (2..7).map { it.toString().let {
                        context.getString(R.string.firstToXSets,it).uppercase(LanguageManager.locale)
                    } }.toTypedArray()
                    // Restore the saved value when it fits the picker's range
                    value = currentMatchMode().let { mode ->
                        if (mode.type == MatchModeType.SetsFormat && (minValue <= mode.firstToXSets && mode.firstToXSets <= maxValue)) mode.firstToXSets  else 2
                    }
                    // Only the set count comes from this picker; the leg count is read back from
                    // the stored mode, which holds the pair saved at the end of this branch.
                    setOnValueChangedListener { picker, i, i2 ->
                        saveNewMatchMode(MatchMode(i2,currentMatchMode().firstToXLegs))
                    }
                }.also {
                    pickContainer.addView(it)
                }
                val secondPicker = createPicker().apply {
                    layoutParams = LayoutParams(0,135.dpToPxS(maxRatio))
                    minValue = 2
                    // Legs per set are limited to 2..3. Without a saved sets-format value, this
                    // picker starts at 3 rather than at its minimum.
                    maxValue = 3
                    displayedValues = (2..3).map { it.toString().let {
                        context.getString(R.string.firstToXLegs,it).uppercase(LanguageManager.locale)
                    } }.toTypedArray()
                    value = currentMatchMode().let { mode ->
                        if (mode.type == MatchModeType.SetsFormat && ( minValue <= mode.firstToXLegs && mode.firstToXLegs <= maxValue)) mode.firstToXLegs else 3
                    }
                    // Mirror of the sets listener: it keeps the stored set count and replaces the
                    // leg count with i2.
                    setOnValueChangedListener { picker, i, i2 ->
                        saveNewMatchMode(MatchMode(currentMatchMode().firstToXSets,i2))
                    }
                }.also {
                    pickContainer.addView(it)
                }


                // The titles and pickers have width 0 and are linked to each other on both sides.
                // This forms horizontal chains that split the panel into two columns, with each
                // title above its own picker.
                ConstraintSet().apply {

                    clone(pickContainer)

                    connect(title1TextView.id,ConstraintSet.TOP,0,ConstraintSet.TOP)
                    connect(title1TextView.id,ConstraintSet.LEFT,0,ConstraintSet.LEFT)
                    connect(title1TextView.id,ConstraintSet.RIGHT,title2TextView.id,ConstraintSet.LEFT)

                    connect(title2TextView.id,ConstraintSet.TOP,0,ConstraintSet.TOP)
                    connect(title2TextView.id,ConstraintSet.LEFT,title1TextView.id,ConstraintSet.RIGHT)
                    connect(title2TextView.id,ConstraintSet.RIGHT,0,ConstraintSet.RIGHT)


                    connect(firstPicker.id,ConstraintSet.LEFT,pickContainer.id,ConstraintSet.LEFT)
                    connect(firstPicker.id,ConstraintSet.RIGHT,secondPicker.id,ConstraintSet.LEFT)
                    connect(firstPicker.id,ConstraintSet.TOP,title1TextView.id,ConstraintSet.BOTTOM)
                    connect(firstPicker.id,ConstraintSet.BOTTOM,pickContainer.id,ConstraintSet.BOTTOM)

                    connect(secondPicker.id,ConstraintSet.LEFT,firstPicker.id,ConstraintSet.RIGHT)
                    connect(secondPicker.id,ConstraintSet.RIGHT,pickContainer.id,ConstraintSet.RIGHT)
                    connect(secondPicker.id,ConstraintSet.TOP,title2TextView.id,ConstraintSet.BOTTOM)
                    connect(secondPicker.id,ConstraintSet.BOTTOM,pickContainer.id,ConstraintSet.BOTTOM)
                }.applyTo(pickContainer)

                // Stores the starting pair; with no prior sets-format mode, this is
                // MatchMode(2,3).
                saveNewMatchMode(MatchMode(firstPicker.value,secondPicker.value))
            }
        }

    }


    /**
     * The segmented control is created here, so matchModeView is only initialised once the view is
     * attached; updatePickerContainer relies on it for its constraints.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Mode match view
        matchModeView = createSegmentedControl(
            listOf(context.getString(R.string.matchOff),
                context.getString(R.string.legsFormat),
                context.getString(R.string.setsFormat))).apply {
            // Maps the stored type to the segment order off, legs, sets; the when covers all three
            // MatchModeType values without an else branch.
            this.currentIndex = when (currentMatchMode().type) {
                MatchModeType.NoMatch -> 0
                MatchModeType.LegsFormat -> 1
                MatchModeType.SetsFormat -> 2
            }
            // Each selection rebuilds the panel from its index; the second lambda argument is
            // ignored.
            this.onSelectLambda = { index, _ ->
                updatePickerContainer(index)
            }

        }.also {
            this.addView(it)
        }

        // Builds the first panel for the restored index. This also re-saves the stored mode and
        // sends one broadcast.
        updatePickerContainer(matchModeView.currentIndex)
    }
}
