/*
 * A fixed-height white header strip shows, from left to right, the game's name, an info button and
 * a GameProgressView, all positioned by constraints. The name text is worked out once from the
 * GameContext, while the progress view is refreshed through update(). Clicking the button posts
 * the game's settings text to AppVars.globalUIFlagInfo. The child views are built in the property
 * initializers before the init block runs, and they must exist then because the constraints refer
 * to their generated ids.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.gameNameStringInGamePage
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont

class InfoSection(context: Context, private val sectionH: Int, gameContext: GameContext, showChangeSettingsTips: Boolean, isInGamePage: Boolean): ConstraintLayout(context) {

    /**
     * Starts at -1 so the first update() reaches the progress view, unless the context's roundFlag
     * is also -1.
     */
    private var recordedRoundFlag = -1

    private val gameNameView = TextView(context).also {
        val gameName = gameContext.gameName

        // The label takes 90% of the section height, so a sectionH of 100 px gives 90 px, and its
        // width follows the text.
        it.layoutParams = LayoutParams((LayoutParams.WRAP_CONTENT), (sectionH * 0.9).toInt())
        it.id = View.generateViewId()

        // The x01 games and Practice170 get a 30f font and one extra pixel of top padding. All
        // other games use 26f.
        if (GameType.x01Types.contains(gameName) || gameName == GameName.Practice170) {
            it.setMainFont(30f)
            it.setPadding(0,dpToPxS(1)+1, dpToPxS(4), 0)
        } else {
            it.setMainFont(26f)
            it.setPadding(0, dpToPxS(1), dpToPxS(4), 0)
        }

        it.setTextColor(ZLColor.blackSoft)
        it.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT

        val gameNameString: String =
            if (isInGamePage) {
                // The flag is true unless the device is pad-sized with a display ratio of at least
                // 1.1.
                val isPadWideScreen = !(ZLDevice.isPadSize && ZLDevice.displayRatio >= 1.1)
                val info = gameContext.gameInfoString
                val vsType = gameContext.vsType
                gameNameStringInGamePage(gameName, info, vsType, isPadWideScreen)
            } else {
                // Outside the game page the abbreviated name is shown in upper case.
                GameSettings.getAbbrGameNameString(gameName, gameContext.gameInfoString, gameContext.vsType).uppercase()
            }

        it.text = gameNameString

        addView(it)
    }

    /**
     * This 9 dp spacer is only pinned by its right edge, to the name's right edge. The info
     * button's left edge then lands 9 dp inside the name view's bounds.
     */
    private val paddingSeparator2 = View(context).also {
        it.layoutParams = LayoutParams(dpToPxS(9), LayoutParams.MATCH_PARENT)
        it.id = View.generateViewId()
        addView(it)
    }

    private val settingInfoButton = ZLButton(context).also {
        it.layoutParams = LayoutParams(dpToPxS(39), dpToPxS(39))
        it.id = View.generateViewId()

        it.addPaddingBox(dpToPxS(10), dpToPxS(10), dpToPxS(10), dpToPxS(10), dpToPxS(6).toFloat(), ZLColor.grayLight, withAlpha(ZLColor.grayRipple_soft, 0.3f))
        it.addIcon(R.drawable.info, ButtonIconPosition.Center, dpToPxS(18), 0, ZLColor.graySoft.darker())

        it.setOnClickListener { v ->
            onSettingInfoClick(showChangeSettingsTips, this, context, gameContext, v)
        }
        addView(it)

        // The button is hidden for these three games. This must happen here, because the init
        // block reads this visibility to choose the progress view's anchor.
        if (gameContext.gameName in listOf(GameName.Checkout41to60, GameName.Catch40, GameName.JDC)) {
            it.visibility = GONE
        }
    }

    /**
     * This 2 dp spacer's right edge matches the button's right edge. The progress view therefore
     * starts 2 dp before the button ends.
     */
    private val paddingSeparator = View(context).also {
        it.layoutParams = LayoutParams(dpToPxS(2), LayoutParams.MATCH_PARENT)
        it.id = View.generateViewId()
        addView(it)
    }

    /**
     * The progress view is created with a progress of 0f and is refreshed only through update().
     */
    private var gameProgressView = GameProgressView(context,gameContext.gameName,0f).also {
        it.id = View.generateViewId()
        addView(it)
    }

    init {
        // A width of 0 lets a ConstraintLayout parent size this strip by its constraints, and the
        // height is the sectionH passed in.
        layoutParams = LayoutParams(0, sectionH)

        setBackgroundColor(Color.WHITE)

        ConstraintSet().also {
            // Cloning copies the current children's layout, so the connections below are added to
            // it and take effect only at applyTo.
            it.clone(this)

            it.connect(
                gameNameView.id,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                dpToPxS(4)
            )
            it.connect(
                gameNameView.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            it.connect(
                gameNameView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )

            it.connect(
                paddingSeparator2.id,
                ConstraintSet.RIGHT,
                gameNameView.id,
                ConstraintSet.RIGHT
            )

            it.connect(
                settingInfoButton.id,
                ConstraintSet.LEFT,
                paddingSeparator2.id,
                ConstraintSet.LEFT
            )

            it.connect(
                settingInfoButton.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )

            it.connect(
                settingInfoButton.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )

            it.connect(
                paddingSeparator.id,
                ConstraintSet.RIGHT,
                settingInfoButton.id,
                ConstraintSet.RIGHT
            )

            // When the button is GONE, the progress view is attached to the name's right edge plus
            // 2 dp instead of to the spacer, which is anchored to the hidden button.
            if (settingInfoButton.visibility == GONE) {
                it.connect(
                    gameProgressView.id,
                    ConstraintSet.LEFT,
                    gameNameView.id,
                    ConstraintSet.RIGHT,
                    dpToPxS(2)
                )

            } else {
                it.connect(
                    gameProgressView.id,
                    ConstraintSet.LEFT,
                    paddingSeparator.id,
                    ConstraintSet.LEFT
                )
            }

            it.connect(
                gameProgressView.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )

            it.connect(
                gameProgressView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )

            it.applyTo(this)
        }
    }

    fun hideProgress() {
        gameProgressView.visibility = INVISIBLE
    }

    fun showProgress() {
        gameProgressView.visibility = VISIBLE
    }

    fun update(gameContext: GameContext, signal: LogicSignal) {
        // The update is skipped when the round flag has not changed since the last call.
        // StartNewLeg always passes, because a new leg may begin with the same flag value.
        val noNeedToUpdate = gameContext.roundFlag == recordedRoundFlag && signal != LogicSignal.StartNewLeg

        if (noNeedToUpdate) {
            return
        }

        // The flag is recorded before the progress view is updated, so repeated signals for the
        // same round do nothing.
        recordedRoundFlag = gameContext.roundFlag

        gameProgressView.update(gameContext)
    }

    /**
     * The settings text gets the match mode's text as a second line when the mode is not NoMatch,
     * with its internal line breaks turned into commas. For example, "Best of 3\nSets" is appended
     * as "Best of 3, Sets".
     */
    private fun gameContextToGameSettingInfoString(context: Context, gameContext: GameContext): String {
        val settingInfoString = GameSettings.getSettingString(context, gameContext.gameName, gameContext.gameInfoString, true, true)

        val matchModeToAppend = if (gameContext.matchMode.type != MatchModeType.NoMatch) {
            gameContext.matchMode.text.replace("\n", ", ")
        } else null

        return if (matchModeToAppend == null) settingInfoString else settingInfoString + "\n" + matchModeToAppend
    }

    companion object {

        @JvmStatic
        private fun onSettingInfoClick(
            showChangeSettingsTips: Boolean,
            infoSection: InfoSection,
            context: Context,
            gameContext: GameContext,
            v: View
        ) {
            // Nothing is posted when the global flag already equals a GameSettingInfoDialog flag
            // with no text. The tips setting is stored on GameSettingInfoDialog before the flag is
            // posted, so whatever reacts to the flag sees the current value.
            if (AppVars.globalUIFlagInfo.value != UIFlagInfo(UIFlag.GameSettingInfoDialog)) {
                GameSettingInfoDialog.showChangeSettingsTips = showChangeSettingsTips
                val gameSettingInfoString = infoSection.gameContextToGameSettingInfoString(context, gameContext)
                AppVars.globalUIFlagInfo.value = UIFlagInfo(UIFlag.GameSettingInfoDialog, gameSettingInfoString)
            }
        }
    }
}
