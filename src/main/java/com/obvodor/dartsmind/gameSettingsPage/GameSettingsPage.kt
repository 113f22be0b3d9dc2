/*
 * Builds a rounded, translucent box in code: a two-line title, the settings panel in a scroll
 * view, and a row with a rules button and a confirm button. The panel is chosen once, during
 * construction: SettingsMatch for match settings, otherwise createBody maps gameName to its panel.
 * Confirm, and any tap outside the box, both go through tryToDismiss, where the panel can refuse
 * to close through canDismissNow. The title, the panel and the buttons are laid out as a vertical
 * chain, and the box is stretched behind them.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.zlSupport.BlurPage
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLScrollView
import com.obvodor.dartsmind.zlSupport.setMainFont

/**
 * Overlay that shows the settings panel of one game, or the match settings (sets/legs) of it when
 * isForMatchSettings. The panels write GameSettings and the preferences at once, so the next game
 * started with this gameName uses them. isOnlineGame hides the options that only apply to local
 * play.
 */
class GameSettingsPage(
    context: Context,
    private val gameName: GameName,
    private val isForMatchSettings: Boolean = false,
    private val isOnlineGame: Boolean = false,
) : BlurPage(context) {

    // Run by the rules button; the host decides how to show the rules of gameName.
    private var showDartsRuleLambda: () -> Unit = {}

    /**
     * The rules button calls whatever lambda is stored when it is tapped, so one set after
     * construction still takes effect; until then a tap does nothing.
     */
    fun setShowDartsRuleLambda(lambda: () -> Unit) {
        showDartsRuleLambda = lambda
    }

    /**
     * Properties and init blocks run in declaration order, so body has to be declared above init,
     * which reads its maxRatio and viewWidth.
     */
    private val body: GameSettingsView =
        if (isForMatchSettings) SettingsMatch(context, gameName) else createBody(context)

    init {
        // Every size on the page is scaled with the panel's own ratio, so the frame and the panel
        // grow together.
        val maxRatio = body.maxRatio
        // The extra 24dp leaves 12dp on each side of the panel, which matches the 12dp side
        // padding of the title and the button row.
        val boxWidth = body.viewWidth + dpToPxS(24, maxRatio)

        // Drawn first, behind the title, the panel and the buttons. Taps on it are consumed, so
        // only taps outside the box dismiss the page.
        val boxView = View(context).apply {
            // A height of 0 under ConstraintLayout means match-constraint: the box takes its
            // height from the top and bottom links made further down.
            layoutParams = ConstraintLayout.LayoutParams(boxWidth, 0)
            id = View.generateViewId()
            background = GradientDrawable().apply {
                setColor(ZLColor.blackDeep.withAlpha(0.85f))
                cornerRadius = dpToPxS(12, maxRatio).toFloat()
            }
            isClickable = true
        }

        val titleView = TextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(boxWidth, WRAP_CONTENT)
            id = View.generateViewId()
            gravity = Gravity.CENTER
            setPadding(dpToPxS(12, maxRatio), dpToPxS(14, maxRatio), dpToPxS(12, maxRatio), 0)
            setTextColor(Color.WHITE)
            setMainFont(18f, maxRatio)
            val title = context.getString(if (isForMatchSettings) R.string.matchSettings else R.string.gameSettings)
            // The game's value forms the first line and the localized title the second, and both
            // are upper-cased together.
            text = "${gameName.value}\n$title".uppercase()
        }

        val scrollView = ZLScrollView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(boxWidth, WRAP_CONTENT)
            id = View.generateViewId()
            isVerticalScrollBarEnabled = false
            // With clipToPadding off, the panel's content scrolls through the 12dp top and bottom
            // padding instead of being cut off at its edge.
            clipToPadding = false
            setPadding(0, dpToPxS(12, maxRatio), 0, dpToPxS(12, maxRatio))
            // The panel keeps its own viewWidth and is centred inside the wider scroll view.
            addView(body, FrameLayout.LayoutParams(body.viewWidth, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
        }

        val buttonRow = ConstraintLayout(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(boxWidth, WRAP_CONTENT)
            id = View.generateViewId()
            setPadding(dpToPxS(12, maxRatio), 0, dpToPxS(12, maxRatio), dpToPxS(12, maxRatio))
        }
        val rulesButton = ZLButton(context, ZLButtonSize.Normal, maxRatio).apply {
            id = View.generateViewId()
            bgColor = ZLColor.blackSoft
            buttonText = context.getString(R.string.dartsRules).uppercase()
            setOnClickListener { showDartsRuleLambda() }
        }
        val doneButton = ZLButton(context, ZLButtonSize.Normal, maxRatio).apply {
            id = View.generateViewId()
            bgColor = ZLColor.greenSoft
            buttonText = context.getString(R.string.confirm).uppercase()
            setOnClickListener { tryToDismiss() }
        }
        // A width of 0 plus the links that tie each button to the other make a horizontal chain in
        // which the two buttons share the row equally.
        buttonRow.addView(rulesButton, ConstraintLayout.LayoutParams(0, rulesButton.recommendedH))
        buttonRow.addView(doneButton, ConstraintLayout.LayoutParams(0, doneButton.recommendedH))
        ConstraintSet().apply {
            // clone has to follow the addView calls, so the set copies both buttons and their
            // sizes before the links are added.
            clone(buttonRow)
            connect(rulesButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(rulesButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(rulesButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            // This right margin is the only gap between the two buttons, 12dp scaled.
            connect(rulesButton.id, ConstraintSet.RIGHT, doneButton.id, ConstraintSet.LEFT, dpToPxS(12, maxRatio))
            connect(doneButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(doneButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(doneButton.id, ConstraintSet.LEFT, rulesButton.id, ConstraintSet.RIGHT)
            connect(doneButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        }.applyTo(buttonRow)

        container.apply {
            addView(boxView)
            addView(titleView)
            addView(scrollView)
            addView(buttonRow)

            // title, panel and buttons form a packed chain centred on the screen; the panel
            // scrolls when the three do not fit between the margins.
            ConstraintSet().apply {
                clone(container)
                // The same scaled 24dp keeps the chain away from the top and bottom edges of the
                // container.
                val margin = dpToPxS(24, maxRatio)
                connect(titleView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, margin)
                connect(titleView.id, ConstraintSet.BOTTOM, scrollView.id, ConstraintSet.TOP)
                connect(scrollView.id, ConstraintSet.TOP, titleView.id, ConstraintSet.BOTTOM)
                connect(scrollView.id, ConstraintSet.BOTTOM, buttonRow.id, ConstraintSet.TOP)
                connect(buttonRow.id, ConstraintSet.TOP, scrollView.id, ConstraintSet.BOTTOM)
                connect(buttonRow.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, margin)
                setVerticalChainStyle(titleView.id, ConstraintSet.CHAIN_PACKED)
                // Without this, the WRAP_CONTENT scroll view would take its full content height
                // and push the chain past the margins; with it, the height is capped by the
                // constraints.
                constrainedHeight(scrollView.id, true)
                // All four views have the same boxWidth, so centring each of them lines up their
                // left and right edges.
                for (v in listOf(boxView, titleView, scrollView, buttonRow)) {
                    connect(v.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                    connect(v.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                }
                // The box is tied to the ends of the chain but is not part of it, so it follows
                // whatever height the chain ends up with.
                connect(boxView.id, ConstraintSet.TOP, titleView.id, ConstraintSet.TOP)
                connect(boxView.id, ConstraintSet.BOTTOM, buttonRow.id, ConstraintSet.BOTTOM)
                applyTo(container)
            }

            // A tap outside the box closes the page, like the done button.
            setOnClickListener { tryToDismiss() }
        }
    }

    /**
     * X01 names are checked first because all of them share one panel. Any other name that is not
     * listed falls through to the plain base panel, which has no controls.
     */
    private fun createBody(context: Context): GameSettingsView {
        // Only the X01 and standard cricket panels receive isOnlineGame.
        if (GameType.x01Types.contains(gameName)) return SettingsX01(context, isOnlineGame)
        return when (gameName) {
            GameName.StandardCricket -> SettingsCricket(context, isOnlineGame)
            GameName.NoScoreCricket -> SettingsNoScoreCricket(context)
            GameName.Tactic -> SettingsTactic(context)
            GameName.RandomCricket -> SettingsRandomCricket(context)
            GameName.CutThroat -> SettingsCutThroat(context)
            GameName.AroundTheClock -> SettingsATC(context)
            GameName.Checkout41to60 -> Settings41to60(context)
            GameName.Catch40 -> SettingsCatch40(context)
            GameName.NineDartsDoubleOut -> Settings9DartsDoubleOut(context)
            GameName.Practice99 -> SettingsPractice99(context)
            GameName.RoundTheWorld -> SettingsRTW(context)
            GameName.Bobs27 -> SettingsBobs27(context)
            GameName.RandomCheckout -> SettingsRandomCheckout(context)
            GameName.Practice170 -> Settings170(context)
            GameName.CricketCountUp -> SettingsCricketCountUp(context)
            GameName.CountUp -> SettingsCountUp(context)
            GameName.HammerCricket -> SettingsHammerCricket(context)
            GameName.HalfIt -> SettingsHalfIt(context)
            GameName.Killer -> SettingsKiller(context)
            GameName.Shanghai -> SettingsShanghai(context)
            GameName.Bermuda -> SettingsBermuda(context)
            GameName.Gotcha -> SettingsGotcha(context)
            // JDC has no options of its own
            else -> GameSettingsView(context)
        }
    }

    /**
     * A panel with an unfinished choice (too few custom zones) keeps the page open and shows why.
     */
    override fun tryToDismiss() {
        // The flag is read on every attempt, so a panel can change canDismissNow while the user
        // edits.
        if (body.canDismissNow) {
            fadeOutAndDismiss()
        } else {
            // The page stays open and the panel shows its own explanation.
            body.cannotDismissAtPresent()
        }
    }
}
