/*
 * Builds a fixed-size circular game tile whose size is scaled by navRatio. It stacks up to four
 * layers: a ripple background, a centred uppercase title, a "one player only" caption for
 * single-player games, and, for GameX01 and Gotcha only, plus and minus buttons that step a target
 * score by 100. That target lives in GameSettings and is also written to shared preferences on
 * every tap. The label and the buttons' enabled states are then read back from GameSettings, so
 * the in-memory setting must be updated before they are refreshed.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Color
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.fragment.app.FragmentManager

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.SelectGameFragment
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.appSupport.colorStateListOf
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

import java.util.Locale

class GameCircle(context: Context, gameName: GameName,
                 textColor: Int
) : ConstraintLayout(context) {
    val gameName: GameName
    var bgCircle: View
    private val maxRatio = navRatio
    /**
     * Tile diameter in pixels; half of it is passed as the ripple's corner radius, which makes the
     * background round.
     */
    private val circleD = dpToPxS(208, maxRatio)
    private val mainTextW = dpToPxS(170, maxRatio)


    private var mainTextView: TextView
    private var minusBtn: ImageView? = null
    private var plusBtn: ImageView? = null
    /**
     * The step buttons use these bounds: 201 to 1501 for GameX01 and 301 to 701 otherwise, which
     * in practice means Gotcha.
     */
    private val maxValue: Int
    private val minValue: Int
    init {
        this.gameName = gameName
        this.layoutParams = LayoutParams(circleD, circleD)
        this.id = generateViewId()

        // layer 1
        bgCircle = View(context)
        bgCircle.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        bgCircle.id = generateViewId()

        bgCircle.background =
                if (GameType.partyTypes.contains(gameName)) {
                    // Party games get an 85%-opaque white fill; every other game gets solid white.
                    createRippleDrawable(withAlpha(Color.WHITE, 0.85f), ZLColor.grayLight, circleD * 0.5f)
                } else {
                    createRippleDrawable(Color.WHITE, ZLColor.grayLight, circleD * 0.5f)
                }
        addView(bgCircle)

        // layer 2
        mainTextView = TextView(context)
        mainTextView.layoutParams = LayoutParams(mainTextW, mainTextW)
        // Centres the square label inside the circle; for example, a 208 px circle and a 170 px
        // label give an offset of 19 px on each axis.
        val xPos = (circleD - mainTextW) * 0.5f
        val yPos = (circleD - mainTextW) * 0.5f
        mainTextView.x = xPos
        mainTextView.y = yPos
        mainTextView.id = generateViewId()
        mainTextView.gravity = Gravity.CENTER
        mainTextView.setTextColor(textColor)
        // The match is on the string value, so three names get hand-broken two-line titles and
        // every other game shows its value uppercased as is.
        val text = when (gameName.value) {
            GameName.AroundTheClock.value -> {
                "Around\nthe Clock".uppercase(Locale.ENGLISH)
            }
            GameName.Practice99.value -> {
                "99 Darts\nAt XX".uppercase(Locale.ENGLISH)
            }
            GameName.CricketCountUp.value -> {
                "Cricket\nCount Up".uppercase(Locale.ENGLISH)
            }
            else -> {
                gameName.value.uppercase(Locale.ENGLISH)
            }
        }
        mainTextView.text = text
        // X01-type games and Practice170 use the larger 70 size; every other game uses 45.
        if (GameType.x01Types.contains(gameName) || gameName == GameName.Practice170) {
            mainTextView.setMainFont(70f, maxRatio, true)
        } else {
            mainTextView.setMainFont(45f, maxRatio, true)
        }
        // A value without spaces gets one line, except Gotcha. Gotcha needs two because
        // setButtonMainText later puts its name and score on separate lines.
        mainTextView.maxLines =
                if (gameName.value.split(" ").size == 1 && gameName != GameName.Gotcha) 1 else 2
        mainTextView.setLineSpacing(0f, 0.95f)
        addView(mainTextView)

        // layer 3
        if (GameType.onePlayerTypes.contains(gameName)) {
            val subTextView = TextView(context)
            subTextView.layoutParams = LayoutParams(
                    (circleD * 0.72).toInt(),
                    dpToPxS(20, maxRatio)
            )
            // The caption spans 72% of the diameter starting at 14%, which leaves an equal 14%
            // margin on each side.
            subTextView.x = 0.14f * circleD
            // Bobs27 and Catch40 place the caption higher, at 61% of the diameter instead of 70%.
            subTextView.y = if (listOf(GameName.Bobs27, GameName.Catch40).contains(gameName)) {
                circleD * 0.61f
            } else {
                circleD * 0.7f
            }
            subTextView.id = generateViewId()
            subTextView.gravity = Gravity.CENTER
            subTextView.maxLines = 1
            subTextView.setMainFont(18f, maxRatio, true)
            subTextView.setTextColor(withAlpha(textColor, 0.7f))
            subTextView.text = context.getString(R.string.onePlayerOnly)
            addView(subTextView)
        }

        maxValue = if (gameName == GameName.GameX01) {
            1501
        } else {
            701
        }
        minValue = if (gameName == GameName.GameX01) {
            201
        } else {
            301
        }

        // layer 4
        if (gameName == GameName.GameX01 || gameName == GameName.Gotcha) {
            // This replaces the title set in layer 2 with the stored value, so the tile shows the
            // current score from the start.
            val currentValue = getCurrentValue()
            setButtonMainText(currentValue)
            val plusBtnH = dpToPxS(56, maxRatio)
            val plusBtnW = dpToPxS(140, maxRatio)
            plusBtn = ImageView(context)
            plusBtn!!.layoutParams = LayoutParams(plusBtnW, plusBtnH)
            plusBtn!!.id = generateViewId()
            // The plus button keeps the default y of 0 at the top of the circle, while the minus
            // button is pinned to the bottom edge below.
            plusBtn!!.x = (circleD - plusBtnW) * 0.5f
            plusBtn!!.setPadding(0, dpToPxS(6, maxRatio), 0, dpToPxS(6, maxRatio))
            ViewHelpers.setImageFromResources(context, plusBtn!!.resources, R.drawable.ic_plus, plusBtn!!)
            // Disabled gets a faded gray, pressed gets a translucent text colour, and the wildcard
            // entry is the fallback for all other states.
            plusBtn!!.imageTintList = colorStateListOf(
                    intArrayOf(-android.R.attr.state_enabled) to withAlpha(ZLColor.graySoft,0.5f),
                    intArrayOf(android.R.attr.state_pressed) to withAlpha(textColor, 0.6f),
                    StateSet.WILD_CARD to textColor
            )
            addView(plusBtn)

            minusBtn = ImageView(context)
            minusBtn!!.layoutParams = LayoutParams(plusBtnW, plusBtnH)
            minusBtn!!.id = generateViewId()
            minusBtn!!.x = (circleD - plusBtnW) * 0.5f
            minusBtn!!.y = (circleD - plusBtnH).toFloat()
            minusBtn!!.setPadding(0, dpToPxS(6, maxRatio), 0, dpToPxS(6, maxRatio))
            ViewHelpers.setImageFromResources(context, minusBtn!!.resources, R.drawable.ic_minus, minusBtn!!)
            minusBtn!!.imageTintList = colorStateListOf(
                    intArrayOf(-android.R.attr.state_enabled) to withAlpha(ZLColor.graySoft,0.5f),
                    intArrayOf(android.R.attr.state_pressed) to withAlpha(textColor, 0.7f),
                    StateSet.WILD_CARD to textColor
            )
            addView(minusBtn)

            // Sets the initial enabled states, so a stored value already at a bound starts with
            // the matching button disabled.
            setPlusMinusButtonState()

            plusBtn?.setOnClickListener {
                plusTapped()
            }
            minusBtn?.setOnClickListener {
                minusTapped()
            }
        }
    }

    /**
     * Tapping the tile: the SelectGameFragment that holds it stores the game and opens the player
     * selection (TaggedActionRunner 7), unless the page is still cooling down from a tap.
     */
    fun selectThisGame() {
        // findFragment throws if this view is not hosted inside a fragment's view hierarchy.
        val fragment = FragmentManager.findFragment<SelectGameFragment>(this)
        fragment.doIfPageActive(TaggedActionRunner(fragment, this, 7))
    }

    private fun getCurrentValue(): Int {
        return if (gameName == GameName.GameX01) {
            GameSettings.X01Setting.customDefinedNumber
        } else {
            GameSettings.GotchaSetting.goalScore
        }
    }

    /**
     * Plus is re-enabled before the step because moving down always leaves room to go up again.
     * For example, Gotcha at 401 steps to 301, which equals minValue, so minus becomes disabled.
     */
    private fun minusTapped() {
        plusBtn?.isEnabled = true
        val currentValue = getCurrentValue() - 100
        setButtonMainText(currentValue)
        saveValueToDevice(currentValue)
        zlPrint("after minusTapped, currentValue: $currentValue")
        setPlusMinusButtonState()
    }
    /**
     * The mirror of minusTapped: minus is re-enabled, and plus is disabled once the new value
     * equals maxValue, for example 1401 to 1501 for GameX01.
     */
    private fun plusTapped() {
        minusBtn?.isEnabled = true
        val currentValue = getCurrentValue() + 100
        setButtonMainText(currentValue)
        saveValueToDevice(currentValue)
        zlPrint("after plusTapped, currentValue: $currentValue")
        setPlusMinusButtonState()
    }

    /**
     * The in-memory GameSettings field is assigned first because setPlusMinusButtonState reads it
     * right away. The preference write through edit is committed with apply by default, so it is
     * not synchronous.
     */
    private fun saveValueToDevice(newValue: Int) {
        if (gameName == GameName.GameX01) {
            GameSettings.X01Setting.customDefinedNumber = newValue
            MyApp.sharedPref_gameSettings.edit {
                putInt("x01_customDefinedNumber", newValue)
            }
        } else {
            GameSettings.GotchaSetting.goalScore = newValue
            MyApp.sharedPref_gameSettings.edit {
                putInt("gotcha_goalScore", newValue)
            }
        }
    }

    /**
     * GameX01 shows only the number, while Gotcha shows its uppercased name with the number on a
     * second line.
     */
    private fun setButtonMainText(currentValue: Int) {
        var text = if (gameName == GameName.GameX01) {
            "$currentValue"
        } else {
            "${gameName.value.uppercase(Locale.ENGLISH)}\n$currentValue"
        }
        mainTextView.text = text
    }

    /**
     * Bounds are checked by exact equality; any value strictly between them enables both buttons.
     */
    private fun setPlusMinusButtonState() {
        val currentValue = getCurrentValue()
        if (currentValue == maxValue) {
            plusBtn?.isEnabled = false
            minusBtn?.isEnabled = true
        } else if (currentValue == minValue) {
            minusBtn?.isEnabled = false
            plusBtn?.isEnabled = true
        } else {
            minusBtn?.isEnabled = true
            plusBtn?.isEnabled = true
        }
    }

    /**
     * Convenience constructor that builds a Game501 tile with the soft red text colour.
     */
    constructor(context: Context) : this(context, GameName.Game501, ZLColor.redSoft)
}
