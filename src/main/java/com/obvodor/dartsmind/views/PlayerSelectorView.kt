/*
 * Builds a player picker: a tip line showing how many players are allowed, above a translucent
 * panel holding the signed-in user's avatar, an optional bot avatar and twelve local-player
 * avatars with name labels. The init block creates every view, gives each an id and then pins it
 * with a ConstraintSet, which is why views are added before each set is cloned and applied.
 * Tapping an avatar or its label routes through tryToToggleAvatar, which enforces the minP/maxP
 * range against selectedIds before passing the change to avatarToggleLambda. Callers seed the
 * initial choice with setDefaultCheck, refresh names with updateUI and detach callbacks with
 * clearLambda.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerNameById
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.zlSupport.BetterBounceInterpolator
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLHorizontalScrollView
import com.obvodor.dartsmind.zlSupport.ZLScrollView
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.lang.ref.WeakReference

/**
 * Lays out twelve local slots in one horizontal row in landscape, or a 3 by 4 grid in portrait,
 * and shows the bot slot only when gameName is in GameType.botTypes.
 */
class PlayerSelectorView(
    context: Context,
    gameName: GameName,
    private val lineColor: Int,
    private val minP: Int,
    private val maxP: Int
): ConstraintLayout(context) {
    /**
     * Both self views are assigned once in init; the bot pair stays null unless the game is a bot
     * type, so bot access uses ?. or !! after that check.
     */
    private val selfAvatar: IndicatorAvatar
    private val selfName: TextView
    private var botAvatar: IndicatorAvatar? = null
    private var botName: TextView? = null

    /**
     * avatars and names are parallel lists: index i holds the avatar and label for
     * "localPlayer_${i + 1}", so avatars[0] is localPlayer_1 and avatars[11] is localPlayer_12.
     */
    private val avatars: MutableList<IndicatorAvatar> = ArrayList()
    private val names: MutableList<TextView> = ArrayList()

    private var playerAmountAllowedTip: TextView

    /**
     * Token of the latest tip animation; a pending reset only runs if the token it captured is
     * still current.
     */
    private var currentAnimationCode = ""

    /**
     * Supplies the view with only a Context by fixing the game to Game501, the divider colour to
     * blackSoft and the allowed range to 2..6.
     */
    constructor(context: Context): this(context, GameName.Game501, ZLColor.blackSoft, 2, 6)

    init {
        // A width of 0 is MATCH_CONSTRAINT inside a ConstraintLayout parent, so the parent must
        // constrain this view's left and right edges.
        layoutParams = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        id = View.generateViewId()

        val orientation = context.resources.configuration.orientation

        val avatarSize = dpToPxS(52)
        val avatarMargin = dpToPxS(11)
        val bigMargin = dpToPxS(22)
        val disTop = dpToPxS(7)

        val panel = ConstraintLayout(context).apply {
            // Portrait panels get a fixed height of two avatar rows, two big gaps and 18 dp, e.g.
            // 52 * 2 + 22 * 2 + 18 = 166 dp (scaled by dpToPxS); the grid below is taller, so its
            // scroll view scrolls inside that height.
            layoutParams = if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            } else {
                LayoutParams(LayoutParams.MATCH_PARENT,  avatarSize * 2 + bigMargin * 2 + dpToPxS(18))
            }
            id = View.generateViewId()
            background = GradientDrawable().apply {
                setColor(Color.WHITE.withAlpha(0.6f))
                cornerRadius = dpToPxS(6).toFloat()
            }
        }
        addView(panel)

        // The self column must hold a second avatar beside the first in landscape bot games: 52 *
        // 2 + 11 * 3 = 137 dp, otherwise 52 + 11 * 2 = 74 dp.
        val selfSectionWidth = if(GameType.botTypes.contains(gameName) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            avatarSize * 2 + avatarMargin * 3
        } else {
            avatarSize + avatarMargin * 2
        }
        val selfSection = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(selfSectionWidth, LayoutParams.MATCH_CONSTRAINT)
            id = View.generateViewId()
        }
        panel.addView(selfSection)

        // Twelve slots overflow the panel, so the local section scrolls horizontally in landscape
        // and vertically in portrait.
        val localPlayerSection = if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ZLHorizontalScrollView(context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT)
                id = View.generateViewId()
                isFillViewport = true
                isHorizontalScrollBarEnabled = false
                isVerticalScrollBarEnabled = false
            }
        } else {
            ZLScrollView(context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT)
                id = View.generateViewId()
                isFillViewport = true
                isHorizontalScrollBarEnabled = false
                isVerticalScrollBarEnabled = false
            }
        }
        panel.addView(localPlayerSection)

        // cardArea is the scroll view's single child and is what the avatar constraints below
        // attach to.
        val cardArea = ConstraintLayout(context).let {
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            it.id = View.generateViewId()
            localPlayerSection.addView(it)
            it
        }

        val verticalLine = View(context).apply {
            layoutParams = LayoutParams(1, LayoutParams.MATCH_CONSTRAINT)
            id = View.generateViewId()
            setBackgroundColor(lineColor)
        }
        panel.addView(verticalLine)

        // Chains self column, divider and local section left to right; the divider is inset by
        // disTop at top and bottom so it does not touch the rounded corners.
        ConstraintSet().let {
            it.clone(panel)
            it.connect(selfSection.id, LEFT, panel.id, LEFT)
            it.connect(selfSection.id, RIGHT, verticalLine.id, LEFT)
            it.connect(selfSection.id, TOP, panel.id, TOP)
            it.connect(selfSection.id, BOTTOM, panel.id, BOTTOM)

            it.connect(verticalLine.id, LEFT, selfSection.id, RIGHT)
            it.connect(verticalLine.id, RIGHT, localPlayerSection.id, LEFT)
            it.connect(verticalLine.id, TOP, panel.id, TOP, disTop)
            it.connect(verticalLine.id, BOTTOM, panel.id, BOTTOM, disTop)

            it.connect(localPlayerSection.id, LEFT, verticalLine.id, RIGHT)
            it.connect(localPlayerSection.id, RIGHT, panel.id, RIGHT)

            it.applyTo(panel)
        }

        playerAmountAllowedTip = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            this.setTextColor(Color.WHITE.withAlpha(0.5f))
            setMainFont(16f)
            gravity = Gravity.CENTER

            setPadding(dpToPxS(12), dpToPx(1), dpToPxS(12), 0)

            // maxP of 1 shows a single number; otherwise the range is shown as "min~max", e.g. ":
            // 2~6".
            text = if(maxP == 1) {
                "${context.getString(R.string.playerNumbersAllowed)}: $maxP"
            } else {
                "${context.getString(R.string.playerNumbersAllowed)}: $minP~$maxP"
            }
        }
        addView(playerAmountAllowedTip)

        // Puts the tip at the top of this view and hangs the panel 2 dp below it.
        ConstraintSet().let {
            it.clone(this@PlayerSelectorView)
            it.connect(playerAmountAllowedTip.id, LEFT, id, LEFT)
            it.connect(playerAmountAllowedTip.id, RIGHT, id, RIGHT)
            it.connect(playerAmountAllowedTip.id, TOP, id, TOP)
            it.connect(panel.id, TOP, playerAmountAllowedTip.id, BOTTOM, dpToPxS(2))
            it.applyTo(this@PlayerSelectorView)
        }

        // GameSettings.localPlayerNames is indexed 0..11 here, so it must hold at least twelve
        // names.
        for(i in 0..11) {
            val playerId = "localPlayer_${i + 1}"

            val avatar = IndicatorAvatar(context, avatarSize, playerId, null, false).let {
                it.id = View.generateViewId()
                // The fifth to twelfth local slots (indices 4..11) are marked as locked features.
                if(i >= 4) {
                    it.isLockedFeature = true
                }
                it.onToggleLambda = { _, isSelected ->
                    WeakReference(this@PlayerSelectorView).get()?.tryToToggleAvatar(playerId, isSelected)
                }
                avatars.add(it)
                cardArea.addView(it)
                it
            }

            TextView(context).apply {
                // Labels are 8 dp wider than the avatar and centred under it by the left/right
                // constraints that follow, with the playerId kept as the tag.
                layoutParams = LayoutParams(avatarSize + dpToPxS(8), dpToPxS(20))
                id = View.generateViewId()
                tag = playerId
                setMainFont(16f, 0f, true)
                maxLines = 2
                text = GameSettings.localPlayerNames[i].uppercase()
                gravity = Gravity.CENTER
                background = createRippleDrawable(0, ZLColor.grayRipple_soft, dpToPxS(20))
                setTextColor(ZLColor.blackSoft)
                this.setOnClickListener {
                    avatar.toggle()
                }
                names.add(this)
                cardArea.addView(this)
            }
        }

        val cs = ConstraintSet()
        cs.clone(cardArea)

        // Landscape: a horizontal chain from cardArea's left through avatars 0..11 to its right;
        // avatar 0 gets avatarMargin on both sides and every later link only a right margin, so
        // the gaps stay equal.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            for(i in 0..11) {
                cs.connect(avatars[i].id, TOP, cardArea.id, TOP, disTop)

                cs.connect(names[i].id, TOP, avatars[i].id, BOTTOM)
                cs.connect(names[i].id, BOTTOM, cardArea.id, BOTTOM, dpToPxS(4))

                cs.connect(names[i].id, LEFT, avatars[i].id, LEFT)
                cs.connect(names[i].id, RIGHT, avatars[i].id, RIGHT)

                when(i) {
                    0 -> {
                        cs.connect(avatars[i].id, LEFT, cardArea.id, LEFT, avatarMargin)
                        cs.connect(avatars[i].id, RIGHT, avatars[i + 1].id, LEFT, avatarMargin)
                    }
                    11 -> {
                        cs.connect(avatars[i].id, LEFT, avatars[i - 1].id, RIGHT)
                        cs.connect(avatars[i].id, RIGHT, cardArea.id, RIGHT, avatarMargin)
                    }
                    else -> {
                        cs.connect(avatars[i].id, LEFT, avatars[i - 1].id, RIGHT)
                        cs.connect(avatars[i].id, RIGHT, avatars[i + 1].id, LEFT, avatarMargin)
                    }
                }
            }
        } else {
            // Portrait: index = i * 4 + j with i as row and j as column, e.g. index 5 is row 1,
            // column 1, chained left to 4, right to 6, above to 1 with bigMargin and below to 9.
            for(i in 0..2) {
                for(j in 0..3) {
                    val index = i * 4 + j
                    cs.connect(names[index].id, LEFT, avatars[index].id, LEFT)
                    cs.connect(names[index].id, RIGHT, avatars[index].id, RIGHT)

                    when(j) {
                        0 -> {
                            cs.connect(avatars[index].id, LEFT, cardArea.id, LEFT)
                            cs.connect(avatars[index].id, RIGHT, avatars[index + 1].id, LEFT)
                        }
                        3 -> {
                            cs.connect(avatars[index].id, LEFT, avatars[index - 1].id, RIGHT)
                            cs.connect(avatars[index].id, RIGHT, cardArea.id, RIGHT)
                        }
                        else -> {
                            cs.connect(avatars[index].id, LEFT, avatars[index - 1].id, RIGHT)
                            cs.connect(avatars[index].id, RIGHT, avatars[index + 1].id, LEFT)
                        }
                    }

                    // Rows form a vertical chain too; only row 2 anchors its labels to cardArea's
                    // bottom, which sets the card height.
                    when(i) {
                        0 -> {
                            cs.connect(avatars[index].id, TOP, cardArea.id, TOP, disTop)
                            cs.connect(avatars[index].id, BOTTOM, avatars[index + 4].id, TOP)
                        }
                        2 -> {
                            cs.connect(avatars[index].id, TOP, avatars[index - 4].id, BOTTOM, bigMargin)
                            cs.connect(names[index].id, BOTTOM, cardArea.id, BOTTOM, dpToPxS(4))
                        }
                        else -> {
                            cs.connect(avatars[index].id, TOP, avatars[index - 4].id, BOTTOM, bigMargin)
                            cs.connect(avatars[index].id, BOTTOM, avatars[index + 4].id, TOP)
                        }
                    }

                    cs.connect(names[index].id, TOP, avatars[index].id, BOTTOM)
                }
            }
        }

        cs.applyTo(cardArea)

        // Uses the self id "selfGeneralId"; the toggle callback reads avatar.playerId rather than
        // a fixed string.
        selfAvatar = IndicatorAvatar(context, avatarSize, "selfGeneralId").let { avatar ->
            avatar.id = View.generateViewId()
            avatar.onToggleLambda = { _, isSelected ->
                WeakReference(this@PlayerSelectorView).get()?.tryToToggleAvatar(avatar.playerId, isSelected)
            }
            avatar
        }
        selfSection.addView(selfAvatar)

        selfName = TextView(context).apply {
            layoutParams = LayoutParams(avatarSize + dpToPxS(8), dpToPxS(20))
            id = View.generateViewId()
            tag = "selfGeneralId"
            setMainFont(16f, 0f, true)
            // Shows the signed-in LeanCloud user name, or the localised login text when no user is
            // signed in.
            text = if(LCUser.currentUser() == null) {
                context.getString(R.string.login).uppercase()
            } else {
                LCUser.currentUser().username.uppercase()
            }
            gravity = Gravity.CENTER
            maxLines = 2
            background = createRippleDrawable(0, ZLColor.grayRipple_soft, dpToPxS(20))
            setTextColor(ZLColor.blackSoft)
            this.setOnClickListener {
                selfAvatar.toggle()
            }
        }

        selfSection.addView(selfName)
        ConstraintSet().let {
            it.clone(selfSection)
            it.connect(selfAvatar.id, LEFT, selfSection.id, LEFT, avatarMargin)
            // Without a bot in portrait the lone self avatar is pushed down by half an avatar plus
            // gap, e.g. 7 + (52 + 22) * 0.5 = 44 dp, so it sits between the two rows a bot layout
            // would fill.
            if(GameType.botTypes.contains(gameName) || orientation != Configuration.ORIENTATION_PORTRAIT) {
                it.connect(selfAvatar.id, TOP, selfSection.id, TOP, disTop)
            } else {
                it.connect(selfAvatar.id, TOP, selfSection.id, TOP, disTop + ((avatarSize + bigMargin) * 0.5).toInt())
            }
            // The label starts 4 dp left of the avatar and is 8 dp wider, so both are centred on
            // the same line: avatar 11..63, label 7..67, centre 37.
            it.connect(selfName.id, LEFT, selfSection.id, LEFT, avatarMargin - dpToPxS(4))
            it.connect(selfName.id, TOP, selfAvatar.id, BOTTOM)
            it.applyTo(selfSection)
        }

        if(GameType.botTypes.contains(gameName)) {
            botAvatar = IndicatorAvatar(context, avatarSize, "dartBot_", null, false).let { avatar ->
                avatar.id = View.generateViewId()
                // The bot slot is always a locked feature, like local slots five to twelve.
                avatar.isLockedFeature = true
                avatar.onToggleLambda = { _, isSelected ->
                    WeakReference(this@PlayerSelectorView).get()?.tryToToggleAvatar(avatar.playerId, isSelected)
                }
                avatar
            }
            selfSection.addView(botAvatar)

            val nameText = context.getPlayerNameById("dartBot_").uppercase()
            botName = TextView(context).apply {
                layoutParams = LayoutParams(avatarSize + dpToPxS(8), dpToPxS(20))
                id = View.generateViewId()
                tag = "dartBot_"
                setMainFont(16f, 0f, true)
                text = nameText
                gravity = Gravity.CENTER
                background = createRippleDrawable(0, ZLColor.grayRipple_soft, dpToPxS(20))
                setTextColor(ZLColor.blackSoft)
                this.setOnClickListener {
                    botAvatar!!.toggle()
                }
            }

            selfSection.addView(botName)
            ConstraintSet().let { botCs ->
                botCs.clone(selfSection)

                // Landscape puts the bot to the right of the self avatar; its label is pinned to
                // the section's right edge, e.g. in a 137 dp section the avatar spans 74..126 and
                // the label 70..130, both centred at 100.
                if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    botCs.connect(botAvatar!!.id, TOP, selfAvatar.id, TOP)
                    botCs.connect(botAvatar!!.id, LEFT, selfAvatar.id, RIGHT, avatarMargin)
                    botCs.connect(botName!!.id, RIGHT, selfSection.id, RIGHT, avatarMargin - dpToPxS(4))
                } else {
                    // Portrait stacks the bot below the self avatar, one bigMargin apart, with its
                    // label aligned like the self label.
                    botCs.connect(botAvatar!!.id, LEFT, selfAvatar.id, LEFT)
                    botCs.connect(botAvatar!!.id, TOP, selfAvatar.id, BOTTOM, bigMargin)
                    botCs.connect(botName!!.id, LEFT, selfSection.id, LEFT, avatarMargin - dpToPxS(4))
                }

                botCs.connect(botName!!.id, TOP, botAvatar!!.id, BOTTOM)

                botCs.applyTo(selfSection)
            }
        }
    }

    /**
     * Flashes the tip when a selection is refused: a pill background that contrasts with
     * lineColor, white text and a bounce from 86 % to full size over 440 ms, then a reset 600 ms
     * after the bounce ends.
     */
    private fun animatePlayerAmountAllowedTip() {
        currentAnimationCode = ShortUID.uidString()
        val animationCode = currentAnimationCode

        playerAmountAllowedTip.apply {
            background = GradientDrawable().apply {
                setColor(if(lineColor == ZLColor.yellowSoft){ ZLColor.yellowDeep } else {ZLColor.yellowSoft })
                // A 600 dp radius exceeds the tip's height, so the background draws with fully
                // rounded ends.
                cornerRadius = dpToPxS(600).toFloat()
            }

            this.setTextColor(Color.WHITE)
            this.scaleX = 0.86f
            this.scaleY = 0.86f

            this.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(440)
                .setInterpolator(BetterBounceInterpolator())
                .withEndAction {
                    delay(600) {
                        // only reset when no newer animation has started meanwhile
                        if(animationCode == currentAnimationCode) {
                            playerAmountAllowedTip.apply {
                                setBackgroundResource(0)
                                setTextColor(Color.WHITE.withAlpha(0.5f))
                                scaleX = 1f
                                scaleY = 1f
                            }
                        }
                    }
                }
                .start()
        }
    }

    /**
     * Enforces the player limit before forwarding a toggle. Over the limit with maxP of 2 or more,
     * the new avatar is unchecked and the tip flashes, and avatarToggleLambda is not called; with
     * maxP below 2 the other selections are toggled off instead. Deselects and selections within
     * the limit pass straight through, e.g. with maxP 6 a count of 6 is forwarded but 7 is
     * refused.
     */
    private fun tryToToggleAvatar(playerId: String, isToSelect: Boolean) {
        if(selectedIds.count() > maxP && isToSelect) {
            if(maxP>= 2) {
                getAvatarById(playerId).setChecked(false)
                animatePlayerAmountAllowedTip()
            } else {
                //keep only the newly selected player selected
                selectedIds.forEach {
                    if(it != playerId) {
                        getAvatarById(it).toggle()
                    }
                }
                avatarToggleLambda(playerId, isToSelect)
            }
        } else {
            avatarToggleLambda(playerId, isToSelect)
        }
    }

    /**
     * Resolves an id to its avatar by player type; a bot id throws on the !! when the game has no
     * bot, and an unknown local id throws NoSuchElementException from first.
     */
    fun getAvatarById(playerId: String): IndicatorAvatar {
        return when(playerId.getPlayerTypeById()) {
            PlayerType.SelfUser -> selfAvatar
            PlayerType.SelfBot -> botAvatar!!
            PlayerType.SelfLocal -> avatars.first { it.playerId == playerId }
            else -> avatars.first { it.playerId == playerId }
        }
    }

    /**
     * Enables or disables every avatar and label together, including the optional bot pair when
     * present.
     */
    fun makeEnable(isEnable: Boolean) {
        avatars.forEach {
            it.isEnabled = isEnable
        }
        names.forEach {
            it.isEnabled = isEnable
        }
        selfAvatar.isEnabled = isEnable
        selfName.isEnabled = isEnable

        botAvatar?.isEnabled = isEnable
        botName?.isEnabled = isEnable
    }

    /**
     * Re-reads each avatar's state and rewrites the self and local labels from getPlayerNameById,
     * so renamed players show their current names.
     */
    fun updateUI() {
        selfAvatar.update()
        selfName.text = this.context.getPlayerNameById(selfAvatar.playerId).uppercase()

        botAvatar?.update()

        avatars.indices.forEach { i->
            avatars[i].update()
            names[i].text = this.context.getPlayerNameById(avatars[i].playerId).uppercase()
        }
    }

    /**
     * Built fresh on each read in a fixed order: self, then bot, then local slots by index; its
     * count is what tryToToggleAvatar compares with maxP.
     */
    private val selectedIds: List<String> get() {
        val result = ArrayList<String>()
        if(selfAvatar.isSelected) {
            result.add(selfAvatar.playerId)
        }
        if(botAvatar?.isSelected == true) {
            result.add(botAvatar!!.playerId)
        }
        avatars.forEach {
            if(it.isSelected) {
                result.add(it.playerId)
            }
        }
        return result
    }

    /**
     * External listener told of each accepted toggle with the player id and new state; it defaults
     * to a no-op.
     */
    var avatarToggleLambda: (String, Boolean) -> Unit = { _, _ -> }

    /**
     * Replaces the external listener with a no-op and asks every avatar to clear its own callback.
     */
    fun clearLambda() {
        avatarToggleLambda = { _, _ -> }
        selfAvatar.clearLambda()
        botAvatar?.clearLambda()
        avatars.forEach { it.clearLambda() }
    }

    /**
     * Checks the avatars for the given ids: "dartBot_" is ignored when there is no bot slot,
     * SelfLocal ids must match one of the twelve slots or first throws, and any other id checks
     * the self avatar.
     */
    fun setDefaultCheck(selectedIds: List<String>) {
        selectedIds.forEach {
            when(it) {
                "dartBot_" -> {
                    botAvatar?.setChecked(true)
                }
                else -> {
                    if(it.getPlayerTypeById() == PlayerType.SelfLocal) {
                        avatars.first { avatar -> avatar.playerId == it }.setChecked(true)
                    } else{
                        selfAvatar.setChecked(true)
                    }

                }
            }
        }
    }

    /**
     * Toggles only when the id is currently selected, so an unselected id is never turned on by
     * this call.
     */
    fun deselectAvatar(playerId: String) {
        if(selectedIds.contains(playerId)) {
            getAvatarById(playerId).toggle()
        }
    }
}
