/*
 * Builds a compact game selector row in a ConstraintLayout: a minus button, a centered game label,
 * a plus button, a thin divider and a drop-down arrow. vsType decides which settings object is
 * read and written: Bluetooth uses GameSettings.BluetoothSetting, and every other type uses
 * GameSettings.OnlineSetting. For the X01 and Gotcha games, the minus and plus buttons step the
 * stored value by 100 within fixed bounds, persist it to shared preferences and broadcast a
 * settings update. For other games the buttons are hidden. Callers invoke updateAppearance to
 * refresh the label and the button visibility from the current settings.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.colorStateListOf
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

/**
 * maxRatio is passed to the dpToPxS and setMainFont calls that size the children; its default is
 * 0f.
 */
class GameDropDownButton(
    context: Context,
    private val vsType: VsType,
    private val maxRatio: Float = 0f
): ConstraintLayout(context) {


    private val dropDownButton: ImageView
    private val gameNameView: TextView
    /**
     * lateinit because both buttons are assigned inside the init loop; they must exist before
     * setPlusMinusButtonState or the constraint block reads them, or access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var minusButton: ZLButton
    private lateinit var plusButton: ZLButton
    /**
     * Alpha given to the plus or minus button once the value sits exactly on its bound; the button
     * stays clickable, and the bound checks in minusTapped and plusTapped turn the tap into a
     * no-op.
     */
    private val translucentAlpha = 0.3f


    init {
        // Clips children to the view's outline, which here comes from the rounded ripple
        // background set next.
        clipToOutline = true
        background = createRippleDrawable(
            Color.WHITE,
            ZLColor.grayRipple_soft,
            dpToPxS(3)
        )

        dropDownButton = ImageView(context)
        // The arrow is a fixed 30dp (20 + 10), scaled through maxRatio, and spans the full height.
        val dropDownButtonLayoutParams = ConstraintLayout.LayoutParams(dpToPxS(20 + 10, maxRatio), ConstraintLayout.LayoutParams.MATCH_PARENT)
        dropDownButton.apply {
            ViewHelpers.setImageFromResources(context, ViewHelpers.applyImageLayoutParams(
                dropDownButton,
                dropDownButtonLayoutParams
            ), R.drawable.drop_down, this@apply)
            this.scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        dropDownButton.imageTintList = ColorStateList.valueOf(ZLColor.blackSoft)
        dropDownButton.adjustViewBounds = true

        addView(dropDownButton)

        // Width 0 means match-constraints: with its left edge on the parent and its right edge on
        // the arrow, the label fills that whole span and centers its text, so the minus and plus
        // buttons added later sit on top of its two ends.
        gameNameView = TextView(context).apply {
            layoutParams = LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            id = generateViewId()

            setPadding(0,dpToPxS(1, maxRatio),0,0)
            gravity = Gravity.CENTER
            setTextColor(ZLColor.blackSoft)
            setMainFont(this, 18f, maxRatio, true)
            // Placeholder until updateAppearance sets the real text at the end of init.
            text = "-"
            maxLines = 1
        }
        addView(gameNameView)


        // Perform the same task for minus & plus button
        for (i in 1..2) {
            // Pass i == 1 builds the minus button and pass i == 2 the plus button; width 0 plus
            // the dimension ratio set later makes each button 1.05 times as wide as it is tall.
            val button = ZLButton(context).apply{
                layoutParams = LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                id = generateViewId()
                addPaddingBox(dpToPxS(3,maxRatio),dpToPxS(3,maxRatio),dpToPxS(3,maxRatio),dpToPxS(3,maxRatio),dpToPxS(3, navRatio).toFloat(),
                    ZLColor.grayDeep.withAlpha(0.3f)
                )
            }

            val icon = ImageView(context).apply {
                layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                )
                id = generateViewId()
                setPadding(0,dpToPxS(8,maxRatio),0,dpToPxS(8,maxRatio))
                // Icon tint follows button state: disabled gives translucent white, pressed gives
                // blackSoft at 0.6 alpha, and the wildcard entry covers every other state.
                val colorStates = colorStateListOf(
                    intArrayOf(-android.R.attr.state_enabled) to Color.WHITE.withAlpha(0.3f),
                    intArrayOf(android.R.attr.state_pressed) to ZLColor.blackSoft.withAlpha(0.6f),
                    StateSet.WILD_CARD to ZLColor.blackSoft)

                imageTintList = colorStates
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                adjustViewBounds = true
                // Together with adjustViewBounds, this caps the icon at 22dp wide (scaled by
                // maxRatio) while keeping its aspect ratio.
                maxWidth = dpToPxS(22, maxRatio)

            }



            if (i == 1) {
                ViewHelpers.setImageFromResources(context, icon.resources, R.drawable.ic_minus, icon)
            } else {
                ViewHelpers.setImageFromResources(context, icon.resources, R.drawable.ic_plus, icon)
            }

            button.addView(icon)

            // Each icon edge is tied to the matching edge of the button on both axes, which
            // centers the icon inside the button.
            val constraintSet = ConstraintSet()
            constraintSet.clone(button)

            constraintSet.apply {
                connect(  ViewHelpers.connectImageView(icon, this, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT ),
                    ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(  ViewHelpers.connectImageView(icon, this, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP ),
                    ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
            constraintSet.applyTo(button)



            if (i == 1) {
                minusButton = button
                minusButton.setOnClickListener { minusTapped() }
                addView(minusButton)
            } else {
                plusButton = button
                plusButton.setOnClickListener { plusTapped() }
                addView(plusButton)

            }

        }

        // Runs only after both lateinit buttons are assigned; it sets their alpha from the current
        // value and does nothing when the game has no adjustable value.
        setPlusMinusButtonState()

        val dividerView = View(context).apply {
            // The divider is 1dp wide and, unlike the other sizes, not scaled by maxRatio; height
            // 0 lets the top and bottom constraints below, each inset 5dp, define it.
            layoutParams = LayoutParams(dpToPx(1), 0)
            id = generateViewId()
            setBackgroundColor(ZLColor.blackDeep.withAlpha(0.2f))
        }
        addView(dividerView)

        // Horizontal order from right to left: arrow on the parent's right edge, divider and plus
        // button just left of the arrow, and minus button on the parent's left edge. The label
        // spans from the parent's left edge to the arrow.
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        constraintSet.apply {
            connect(dropDownButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            connect(dividerView.id, ConstraintSet.RIGHT, dropDownButton.id, ConstraintSet.LEFT)
            connect(dividerView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(5, maxRatio))
            connect(dividerView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(5, maxRatio))

            connect(this@GameDropDownButton.gameNameView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(this@GameDropDownButton.gameNameView.id, ConstraintSet.RIGHT, dropDownButton.id, ConstraintSet.LEFT)

            connect(this@GameDropDownButton.minusButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(this@GameDropDownButton.minusButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(this@GameDropDownButton.minusButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            // With width 0 and full height, this ratio makes a 40px-tall button 42px wide.
            setDimensionRatio(this@GameDropDownButton.minusButton.id, "1.05:1")

            // The 1dp margin keeps the plus button just clear of the divider column next to the
            // arrow.
            connect(this@GameDropDownButton.plusButton.id, ConstraintSet.RIGHT, dropDownButton.id, ConstraintSet.LEFT, dpToPxS(1,maxRatio) )
            connect(this@GameDropDownButton.plusButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(this@GameDropDownButton.plusButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            setDimensionRatio(this@GameDropDownButton.plusButton.id, "1.05:1")

        }

        constraintSet.applyTo(this)
        // Fills the label and sets the button visibility from the stored settings now that all
        // children exist.
        updateAppearance()
    }

    // MARK: - Field

    private val currentValue: Int?
        get() {
            // Returns the X01 starting value or the Gotcha goal from the settings object chosen by
            // vsType. Any other game yields null, which makes the tap handlers and
            // setPlusMinusButtonState do nothing.
            if (this@GameDropDownButton.selectedGameName == GameName.GameX01) {
                return if (vsType == VsType.Bluetooth) {
                    GameSettings.BluetoothSetting.x01Value
                } else {
                    GameSettings.OnlineSetting.x01Value
                }

            } else if (this@GameDropDownButton.selectedGameName == GameName.Gotcha) {
                return if (vsType == VsType.Bluetooth) {
                    GameSettings.BluetoothSetting.gotchaGoal
                } else {
                    GameSettings.OnlineSetting.gotchaGoal
                }
            }
            return null
        }

    private val maxValue: Int
        get() {
            // Upper bound for the stepped value: 1501 for X01, and 701 for every other game,
            // including Gotcha.
            if (this@GameDropDownButton.selectedGameName == GameName.GameX01)
                return 1501
            else
                return 701
        }

    private val minValue: Int
        get() {
            // Lower bound: 201 for X01, 301 otherwise. Starting at 501, X01 reaches 201 after
            // three minus taps and 1501 after ten plus taps.
            if (this@GameDropDownButton.selectedGameName == GameName.GameX01)
                return 201
            else
                return 301
        }

    private val selectedGameName: GameName
        get() {
            // Only VsType.Bluetooth reads the Bluetooth settings; all other vsType values share
            // OnlineSetting.
            if (vsType == VsType.Bluetooth) {
                return GameSettings.BluetoothSetting.selectedGameName
            } else {
                return GameSettings.OnlineSetting.selectedGameName
            }

        }


    // MARK: - Action
    private fun minusTapped() {
        // Steps down by 100 only while strictly above the minimum: for Gotcha at 401 a tap stores
        // 301, and a second tap at 301 does nothing. Only the stored value and the button alpha
        // change here; the label text changes when updateAppearance runs.
        currentValue?.let {
            if (it > minValue) {
                saveValueToDevice(it - 100)
                setPlusMinusButtonState()
            }

        }
    }

    private fun plusTapped() {
        // Mirror of minusTapped: for X01 at 1401 a tap stores 1501, after which the plus button
        // dims and further taps are ignored.
        currentValue?.let {
            if (it < maxValue) {
                saveValueToDevice(it + 100)
                setPlusMinusButtonState()
            }

        }
    }

    // MARK: - Local

    private fun saveValueToDevice(newData: Int) {
        // Updates the in-memory setting first, so other readers of GameSettings see it at once. It
        // then queues an asynchronous SharedPreferences.apply write under a key specific to the
        // connection type and the game.
        if (this@GameDropDownButton.selectedGameName == GameName.GameX01) {
            if (vsType == VsType.Bluetooth) {
                GameSettings.BluetoothSetting.x01Value = newData
                with(MyApp.sharedPref_gameSettings.edit()) {
                    putInt("settingKey_bluetooth_x01Value", newData)
                    apply()
                }
            } else {
                GameSettings.OnlineSetting.x01Value = newData
                with(MyApp.sharedPref_gameSettings.edit()) {
                    putInt("settingKey_online_x01Value", newData)
                    apply()
                }
            }
        } else if (this@GameDropDownButton.selectedGameName == GameName.Gotcha) {
            if (vsType == VsType.Bluetooth) {
                GameSettings.BluetoothSetting.gotchaGoal = newData
                with(MyApp.sharedPref_gameSettings.edit()) {
                    putInt("settingKey_bluetooth_gotchaGoal", newData)
                    apply()
                }
            } else {
                GameSettings.OnlineSetting.gotchaGoal = newData
                with(MyApp.sharedPref_gameSettings.edit()) {
                    putInt("settingKey_online_gotchaGoal", newData)
                    apply()
                }
            }
        }

        // Sent after whichever branch ran; the tap handlers reach this only with a non-null value,
        // so the game is X01 or Gotcha.
        sendBroadcast(IntentActionName.SettingUpdatedBroadcast)
    }

    private fun setPlusMinusButtonState() {
        currentValue?.let {
            // The maximum is tested first; a value strictly between the bounds restores both
            // buttons to full opacity.
            if (it == maxValue) {
                plusButton.alpha = translucentAlpha
                minusButton.alpha = 1f
            } else if (it == minValue) {
                minusButton.alpha = translucentAlpha
                plusButton.alpha = 1f
            } else {
                minusButton.alpha = 1f
                plusButton.alpha = 1f
            }
        }
    }

    /**
     * Public refresh for callers: picks the label font size and text from the selected game and
     * value, then shows or hides the steppers.
     */
    fun updateAppearance() {
        if (selectedGameName == GameName.GameX01) {
            setMainFont(gameNameView, 22f, maxRatio, true)
            // The non-null assertion holds because currentValue is non-null whenever the game is
            // X01.
            gameNameView.text = currentValue!!.toString()
        } else {
            setMainFont(gameNameView, 18f, maxRatio, true)
            if (selectedGameName == GameName.Gotcha) {
                // For Gotcha with goal 401, the text passed in is "Gotcha-401", together with
                // Locale.ROOT.
                ViewHelpers.setUpperCaseText("Gotcha-" + currentValue!!,Locale.ROOT, "toUpperCase(...)", gameNameView)
            } else {
                ViewHelpers.setUpperCaseText(selectedGameName.value,Locale.ROOT, "toUpperCase(...)", gameNameView)
            }
        }

        val elem1 = GameName.GameX01
        val elem2 = GameName.Gotcha
        // INVISIBLE rather than GONE keeps the hidden buttons measured, so their constraints still
        // apply.
        if (listOf(elem1,elem2).contains(selectedGameName)) {
            plusButton.visibility = View.VISIBLE
            minusButton.visibility = View.VISIBLE
            setPlusMinusButtonState()
        } else {
            plusButton.visibility = View.INVISIBLE
            minusButton.visibility = View.INVISIBLE
        }
    }


}
