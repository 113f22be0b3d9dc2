/*
 * Builds the start-game button: a white ripple background, a centred action text, an optional
 * pro-only tag on the right and a MatchInfoView. updateAppearance is called with the chosen game
 * and players. It shows the match info only for match games with a valid player count and widens
 * or narrows the text padding to suit. It then either shows the normal action text and enables the
 * button, or shows a dimmed reason and disables it. minP and maxP bound the accepted player count.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.zlSupport.LanguageCode
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class StartGameButton(
    context: Context,
    parentBgColor: Int,
    private val minP: Int,
    private val maxP: Int,
    private val isProOnly: Boolean = false,
) : ConstraintLayout(context) {
    /**
     * Read back in updateAppearance whenever the button becomes enabled, so a new value shows on
     * the next call.
     */
    var actionText = context.getString(R.string.btn_startGame).uppercase()
    private val actionTextView: TextView
    private val proOnlyLabel: TextView
    val matchInfoView: MatchInfoView

    init {
        background = createRippleDrawable(
            Color.WHITE, ZLColor.grayLight, 6.dpToPxS()
        )
        clipChildren = true
        // clipToOutline uses the background's outline, keeping children inside its rounded
        // corners.
        clipToOutline = true

        actionTextView = TextView(context).apply {
            ViewHelpers.setupTextView(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, this)
            // The 98dp side padding leaves room for the 96dp-wide MatchInfoView; updateAppearance
            // switches between this and 40dp.
            setPadding(98.dpToPxS(), 1.dpToPx(), 98.dpToPxS(), 0)

            setMainFont(22F, 0f, true)
            text = actionText
            gravity = Gravity.CENTER
            // German text may wrap to two lines; every other language stays on one.
            maxLines = if (LanguageManager.codeString == LanguageCode.DE.text) 2 else 1
            setTextColor(ZLColor.blackSoftWarm)
        }
        addView(actionTextView)
        proOnlyLabel = ProOnlyView(context, ProOnlyLabelSize.Normal).apply {
            visibility = if (isProOnly) VISIBLE else GONE
        }
        addView(proOnlyLabel)

        // Only the action text and the pro-only tag are constrained here. matchInfoView is added
        // after applyTo, so this set gives it no constraints.
        ConstraintSet().apply {
            clone(this@StartGameButton)
            connect(
                ViewHelpers.connectTextView(actionTextView, this@apply, LEFT, PARENT_ID, LEFT),
                RIGHT, PARENT_ID, RIGHT
            )
            connect(proOnlyLabel.id, RIGHT, PARENT_ID, RIGHT, 10.dpToPxS())
            connect(proOnlyLabel.id, TOP, PARENT_ID, TOP)
            connect(proOnlyLabel.id, BOTTOM, PARENT_ID, BOTTOM)
        }.applyTo(this)

        matchInfoView = MatchInfoView(context, parentBgColor).apply {
            layoutParams = LayoutParams(96.dpToPxS(), LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
        }
        addView(matchInfoView)
    }

    fun updateAppearance(
        gameName: GameName,
        playerIds: MutableList<String>
    ) {
        val size = playerIds.size

        // update matchInfoView
        if (gameName !in GameType.matchTypes) {
            matchInfoView.visibility = GONE
        } else if (size == 1 || size < minP || size > maxP) {
            matchInfoView.visibility = GONE
        } else {
            val mode = GameSettings.getMatchMode(gameName, size)
            matchInfoView.updateMatchText(mode)
            matchInfoView.visibility = VISIBLE
        }
        // Keeps the text clear of the match info only while it is visible, e.g. 40dp sides when
        // hidden and 98dp when shown.
        if (matchInfoView.visibility == GONE) {
            actionTextView.setPadding(40.dpToPxS(), 1.dpToPx(), 40.dpToPxS(), 0)
        } else {
            actionTextView.setPadding(98.dpToPxS(), 1.dpToPx(), 98.dpToPxS(), 0)
        }

        // refresh actionTextView
        val belowMin = size < minP
        val overMax = size > maxP
        // Flags a lone player whose id starts with "dartBot_", so one bot disables the button even
        // when minP is 1.
        val stRule = size == 1 &&
                playerIds.any { it.startsWith("dartBot_") }
        when {
            belowMin || overMax || stRule -> {
                actionTextView.setTextColor(ZLColor.blackSoftWarm.withAlpha(0.43F))
                actionTextView.setMainFont(16F, 0f, true)
                // The bot message appears only when the count is inside minP..maxP. Any count
                // outside that range shows the minimum-player text, worded separately for minP 1.
                actionTextView.text = if (stRule && !belowMin && !overMax) {
                    context.getString(R.string.dartBotCannotPlayAlone)
                } else if (minP == 1) {
                    context.getString(R.string.needAtLeast1Player)
                } else {
                    context.getString(R.string.needAtLeastXPlayers, minP.toString())
                }
                this@StartGameButton.isEnabled = false
            }

            else -> run {
                actionTextView.setTextColor(ZLColor.blackSoftWarm)
                actionTextView.setMainFont(22F, 0f, true)
                actionTextView.text = actionText
                this@StartGameButton.isEnabled = true
            }
        }
    }
}
