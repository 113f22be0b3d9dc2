/*
 * Shows a full-screen page where each player gets a dart number before a game: a title bar, a row
 * of player buttons showing their current numbers, a grid of number buttons and a done bar. All of
 * these are added to the inherited container and placed with ConstraintSets. Tapping a player
 * button makes that player the target. Tapping a number then writes it into model.selectedNumbers
 * at that player's index, redraws the player's label and disables every number already taken. The
 * done bar either hands the list to the delegate for local play or, for internet play, exchanges
 * numbers through onlineGameManager according to this device's role. The message handlers at the
 * end apply numbers arriving from mates, and update() redraws every view from the model.
 */
package com.obvodor.dartsmind.gamePage

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.colorStateListOf
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.lighter
import com.obvodor.dartsmind.appSupport.setAvatar
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.PlayerBook
import com.obvodor.dartsmind.gameLogic.PlayerBookKiller
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.GameInfoParser
import com.obvodor.dartsmind.onlineGame.OnlineGameRole
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.views.PlayerAvatar
import com.obvodor.dartsmind.zlSupport.BlurPage
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLTextView
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.lang.ref.WeakReference
import java.util.Locale

@SuppressLint("ViewConstructor")
class ManuallySelectNumberPage(context: Context, private val players: List<PlayerBook>, private val vsType: VsType) : BlurPage(context) {

    private val titleSection: ConstraintLayout
    private val playerSection: ConstraintLayout
    private val actionSection: ConstraintLayout
    private val numberSection: ConstraintLayout
    private val numberBox: ConstraintLayout
    /**
     * Spans from the bottom of the player row to the bottom edge, over the number grid and done
     * bar, while this side waits for the online exchange. remoteMateTryToSelectNumber also reads
     * its visibility as a sign that the creator has pressed done.
     */
    private val onlineGameMask: ConstraintLayout
    private val maskTip: ZLTextView
    /**
     * Number buttons in grid order. Each keeps its number in tag so that disableSomeNumberIfNeed
     * can match it against the selected numbers.
     */
    private var zoneButtons: MutableList<TextView> = mutableListOf()

    /**
     * Placed at the bottom of the title section; taps are forwarded to the delegate through
     * menuButtonTapped.
     */
    private val menuButton: InGameTopButton = InGameTopButton(context, true, R.drawable.ic_popup_menu)
    private var playerButtons: MutableList<ConstraintLayout> = mutableListOf()
    private var playerNumberLabels: MutableList<TextView> = mutableListOf()
    private var triangleIndicators: MutableList<ImageView> = mutableListOf()

    /**
     * Held weakly so this page does not keep its delegate alive. Every call goes through get() and
     * is skipped once the delegate is gone.
     */
    var delegate: WeakReference<ManuallySelectZoneDelegate>? = null
    /**
     * Holds the per-player numbers, the targeted player id and the mask flag. It is public and may
     * be replaced; update() must then be called to redraw the views from it.
     */
    var model = ManuallySelectNumberPageModel()

    init {
        // Reads each player's stored number, and the cast throws if a player is not a
        // PlayerBookKiller. A 0 entry means no number yet, which is how actionButtonTapped and the
        // online handlers treat it.
        model.selectedNumbers = players.map { (it as PlayerBookKiller).selectedNumber }.toMutableList()
        // Starts with the first self-side player as the target; first() throws if no player is
        // self-side.
        model.selectedPlayerId = players.first { PlayerType.selfSidePlayerTypes.contains(it.playerType) }.playerId

        // title section
        titleSection = ConstraintLayout(context).apply {
            // Height 0 is only a starting value; updateViewInsets sets the real height through a
            // ConstraintSet.
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0)
            id = View.generateViewId()
            setBackgroundColor(Color.WHITE)
        }
        container.addView(titleSection)

        val title = TextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, dpToPxS(42))
            id = View.generateViewId()
            gravity = Gravity.CENTER
            setPadding(dpToPxS(30), dpToPxS(1), dpToPxS(30), 0)
            setMainFont(18f, bold = true)
            setTextColor(ZLColor.blackSoft)
            text = if (vsType == VsType.Internet)
                context.getString(R.string.selectYourNumber)
            else
                context.getString(R.string.selectANumberForEachPlayer)
        }
        titleSection.addView(title)

        menuButton.setOnClickListener { this.menuButtonTapped() }
        titleSection.addView(menuButton)
        // Pins both the title and the menu button to the bottom of the section. The top window
        // inset, which updateViewInsets adds to the section height, therefore ends up above them.
        ConstraintSet().also {
            it.clone(titleSection)
            it.connect(menuButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            it.connect(title.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            it.applyTo(titleSection)
        }

        // player section
        playerSection = ConstraintLayout(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, dpToPxS(144))
            id = View.generateViewId()
            setBackgroundColor(ZLColor.blackSoft.withAlpha(0.5f))
        }
        container.addView(playerSection)
        // Hangs the player row under the title section; the number section and the mask both hang
        // from this row in turn.
        ConstraintSet().also {
            it.clone(container)
            it.connect(playerSection.id, ConstraintSet.TOP, titleSection.id, ConstraintSet.BOTTOM)
            it.applyTo(container)
        }

        // player section stack view
        val stackContainer = ConstraintLayout(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
        }
        playerSection.addView(stackContainer)

        for (i in players.indices) {
            val button = ConstraintLayout(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT)
                id = View.generateViewId()

                // A selected button shows a solid darker fill that fades in and out over 140 ms.
                // Any other state falls through to the ripple, because a StateListDrawable uses
                // the first state that matches.
                val stateListDrawable = StateListDrawable().apply {
                    setEnterFadeDuration(140)
                    setExitFadeDuration(140)
                    val selectedDrawable = GradientDrawable().apply {
                        setColor(ZLColor.blackSoft.withAlpha(0.8f))
                    }
                    addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
                    addState(StateSet.WILD_CARD, createRippleDrawable(0, ZLColor.blackSoft.withAlpha(0.8f)))
                }
                background = stateListDrawable

                // Only self-side players can be targeted. Other players are disabled and dimmed to
                // 0.2, so their numbers change only when incoming messages call setSelectedNumber.
                if (PlayerType.selfSidePlayerTypes.contains(players[i].playerType)) {
                    isEnabled = true
                    alpha = 1.0f
                } else {
                    isEnabled = false
                    alpha = 0.2f
                }
                isSelected = model.selectedPlayerId == players[i].playerId

                // Captures the player id rather than the index, so playerButtonTapped looks the
                // index up again.
                setOnClickListener { playerButtonTapped(players[i].playerId) }
            }
            playerButtons.add(button)
            stackContainer.addView(button)

            val avatar = PlayerAvatar(context, dpToPxS(50), players[i].playerId, players[i].playerName, false).apply {
                id = View.generateViewId()
                strokeWidth = dpToPxS(1)
                avatarImage.setAvatar(players[i].playerId)
                this.tinyCloud?.visibility = View.INVISIBLE
                preventInteraction()
            }
            button.addView(avatar)

            val playerName = TextView(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(0, dpToPxS(20))
                id = View.generateViewId()
                text = avatar.playerName.uppercase(Locale.ROOT)
                gravity = Gravity.CENTER
                setMainFont(16f, bold = true)
                setTextColor(Color.WHITE)
            }
            button.addView(playerName)

            // Kept in playerNumberLabels. setSelectedNumber and actionButtonTapped later replace
            // this background, so setSelectedNumber rebuilds the same white fill with a dark
            // stroke.
            val numberBackground = TextView(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(dpToPxS(48), dpToPxS(34))
                id = View.generateViewId()

                val defaultBackground = GradientDrawable().apply {
                    cornerRadius = dpToPxS(6).toFloat()
                    setColor(Color.WHITE)
                    setStroke(dpToPxS(2), ZLColor.blackSoft)
                }
                background = defaultBackground
                clipToOutline = true
                setPadding(0, dpToPxS(1), 0, 0)

                text = intToDartString(model.selectedNumbers[i])
                gravity = Gravity.CENTER
                setMainFont(24f, bold = true)
                setTextColor(ZLColor.blackSoft)
            }
            playerNumberLabels.add(numberBackground)
            button.addView(numberBackground)

            val triangle = ImageView(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(dpToPxS(24), dpToPxS(12))
                id = View.generateViewId()
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_triangle_up))
                scaleType = ImageView.ScaleType.FIT_XY
                imageTintList = ColorStateList.valueOf(ZLColor.zoneS)

                // Only the targeted player's triangle is visible. INVISIBLE keeps its space, so
                // the layout does not shift when playerButtonTapped toggles it.
                if (players[i].playerId != model.selectedPlayerId) visibility = View.INVISIBLE
            }
            triangleIndicators.add(triangle)
            button.addView(triangle)

            ConstraintSet().also {
                it.clone(button)
                it.connect(avatar.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                it.connect(avatar.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                it.connect(avatar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                // The 66 dp bottom margin leaves room below the avatar for the name, the number
                // box and the triangle inside the 144 dp row.
                it.connect(avatar.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(66))

                it.connect(playerName.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(8))
                it.connect(playerName.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(8))
                it.connect(playerName.id, ConstraintSet.TOP, avatar.id, ConstraintSet.BOTTOM, dpToPxS(2))

                it.connect(numberBackground.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                it.connect(numberBackground.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                it.connect(numberBackground.id, ConstraintSet.TOP, playerName.id, ConstraintSet.BOTTOM, dpToPxS(3))

                it.connect(triangle.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                it.connect(triangle.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                it.connect(triangle.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                it.applyTo(button)
            }
        }
        // Links the player buttons into one horizontal packed chain, and their width of 0 makes
        // them share the row. The first branch reads playerButtons[1], so this needs at least two
        // players. Branch order matters: with two players, index 1 matches size - 1 and links to
        // the right edge.
        stackContainer.let { cl ->
            ConstraintSet().also { cs ->
                cs.clone(cl)
                for (i in playerButtons.indices) {
                    val section = playerButtons[i]
                    cs.connect(section.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    cs.connect(section.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    when (i) {
                        0 -> {
                            cs.connect(section.id, ConstraintSet.LEFT, cl.id, ConstraintSet.LEFT)
                            cs.connect(section.id, ConstraintSet.RIGHT, playerButtons[i + 1].id, ConstraintSet.LEFT)
                        }

                        playerButtons.size - 1 -> {
                            cs.connect(section.id, ConstraintSet.LEFT, playerButtons[i - 1].id, ConstraintSet.RIGHT)
                            cs.connect(section.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                        }

                        else -> {
                            cs.connect(section.id, ConstraintSet.LEFT, playerButtons[i - 1].id, ConstraintSet.RIGHT)
                            cs.connect(section.id, ConstraintSet.RIGHT, playerButtons[i + 1].id, ConstraintSet.LEFT)
                        }
                    }
                    cs.setHorizontalChainStyle(section.id, ConstraintSet.CHAIN_PACKED)
                }
                cs.applyTo(cl)
            }
        }

        // action section
        actionSection = ConstraintLayout(context).apply {
            // This first height is replaced in updateViewInsets, which adds the bottom inset in
            // every case except landscape tablets.
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) dpToPxS(120)
                else if (ZLDevice.isPadSize) dpToPxS(120) else dpToPxS(60))
            id = View.generateViewId()
            background = createRippleDrawable(ZLColor.blackSoft, ZLColor.blackDeep)

            // The whole dark bar acts as the done button.
            setOnClickListener { actionButtonTapped() }
        }
        container.addView(actionSection)
        ConstraintSet().also {
            it.clone(container)
            it.connect(actionSection.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            it.applyTo(container)
        }

        val actionTitle = TextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
            text = context.getString(R.string.btn_done).uppercase(Locale.ROOT)
            gravity = Gravity.CENTER
            setMainFont(26f)
            setTextColor(Color.WHITE)
            setPadding(0, dpToPxS(1), 0, 0)
        }
        actionSection.addView(actionTitle)

        // number section
        numberSection = ConstraintLayout(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0)
            id = View.generateViewId()
            setBackgroundColor(ZLColor.zoneS)
        }
        container.addView(numberSection)
        // The number section fills the space between the player row and the done bar.
        ConstraintSet().also {
            it.clone(container)
            it.connect(numberSection.id, ConstraintSet.TOP, playerSection.id, ConstraintSet.BOTTOM)
            it.connect(numberSection.id, ConstraintSet.BOTTOM, actionSection.id, ConstraintSet.TOP)
            it.applyTo(container)
        }

        // number box
        numberBox = ConstraintLayout(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
        }
        numberSection.addView(numberBox)

        // section modes 2 and 4 also offer the bull (25)
        val numbers = when ((players[0] as PlayerBookKiller).sectionMode) {
            2, 4 -> (1..20).toList() + listOf(25)
            else -> (1..20).toList()
        }

        // One gap value sets both the outer margins and the spacing between cells. It is applied
        // on each button's right and bottom side, and on the outer left and top edges.
        val gap = dpToPxS(8)
        for (i in numbers.indices) {
            val button = TextView(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(0, 0)
                id = View.generateViewId()
                // The tag carries the number for disableSomeNumberIfNeed, which compares it with
                // the Int values in model.selectedNumbers.
                tag = numbers[i]

                val dynamicDrawable = StateListDrawable().apply {
                    val disabledDrawable = GradientDrawable().apply {
                        cornerRadius = dpToPxS(6).toFloat()
                        setColor(ZLColor.zoneD.withAlpha(0.2f))
                        setStroke(dpToPx(1), ZLColor.zoneStroke.withAlpha(0.5f))
                    }
                    // A taken number is drawn disabled and faded, with grey text; enabled buttons
                    // use the ripple. Android delivers no clicks to disabled views, so a number
                    // held by one player cannot be tapped for another.
                    addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
                    addState(StateSet.WILD_CARD,
                        createRippleDrawable(ZLColor.zoneD, null, dpToPxS(6).toFloat(), dpToPx(1), ZLColor.zoneStroke))

                }
                background = dynamicDrawable

                setTextColor(colorStateListOf(
                    intArrayOf(-android.R.attr.state_enabled) to ZLColor.graySoft,
                    StateSet.WILD_CARD to ZLColor.blackSoft
                ))

                text = intToDartString(numbers[i])
                gravity = Gravity.CENTER
                setMainFont(28f, bold = true)

                // Assigns the number to whichever player is targeted when the tap happens, not
                // when the button is created.
                setOnClickListener { zoneButtonTapped(numbers[i]) }
            }
            zoneButtons.add(button)
            numberBox.addView(button)
        }

        // Lays the buttons out as a grid of 0-sized cells stretched by chains: 4 columns in
        // portrait and 10 in landscape. Each row is chained left to right and each column top to
        // bottom, so the cells share width and height evenly. Index 20, which exists only in the
        // bull modes, always joins the last row by matching the top of index 19.
        ConstraintSet().also {
            it.clone(numberBox)
            for (i in zoneButtons.indices) {
                if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    when (i) {
                        in 0..3 -> {
                            // Top row: pinned to the top edge, and chained down to the button four
                            // places ahead, which sits directly below it.
                            it.connect(zoneButtons[i].id, ConstraintSet.TOP, numberBox.id, ConstraintSet.TOP, gap)
                            if (i == 0) {
                                it.connect(zoneButtons[i].id, ConstraintSet.LEFT, numberBox.id, ConstraintSet.LEFT, gap)
                            } else {
                                it.connect(zoneButtons[i].id, ConstraintSet.LEFT, zoneButtons[i - 1].id, ConstraintSet.RIGHT)
                            }
                            if (i == 3) {
                                it.connect(zoneButtons[i].id, ConstraintSet.RIGHT, numberBox.id, ConstraintSet.RIGHT, gap)
                            } else {
                                it.connect(zoneButtons[i].id, ConstraintSet.RIGHT, zoneButtons[i + 1].id, ConstraintSet.LEFT, gap)
                            }
                            it.connect(zoneButtons[i].id, ConstraintSet.BOTTOM, zoneButtons[i + 4].id, ConstraintSet.TOP, gap)
                        }
                        in 4..7, in 8..11, in 12..15 -> {
                            // Rows two to four hang from the button four places back and chain
                            // down to the one four places ahead. Indices 4, 8 and 12 start a row,
                            // and 7, 11 and 15 end one.
                            it.connect(zoneButtons[i].id, ConstraintSet.TOP, zoneButtons[i - 4].id, ConstraintSet.BOTTOM)
                            if (i == 4 || i == 8 || i == 12) {
                                it.connect(zoneButtons[i].id, ConstraintSet.LEFT, numberBox.id, ConstraintSet.LEFT, gap)
                            } else {
                                it.connect(zoneButtons[i].id, ConstraintSet.LEFT, zoneButtons[i - 1].id, ConstraintSet.RIGHT)
                            }
                            if (i == 7 || i == 11 || i == 15) {
                                it.connect(zoneButtons[i].id, ConstraintSet.RIGHT, numberBox.id, ConstraintSet.RIGHT, gap)
                            } else {
                                it.connect(zoneButtons[i].id, ConstraintSet.RIGHT, zoneButtons[i + 1].id, ConstraintSet.LEFT, gap)
                            }
                            it.connect(zoneButtons[i].id, ConstraintSet.BOTTOM, zoneButtons[i + 4].id, ConstraintSet.TOP, gap)
                        }
                        else -> {
                            // Last row: indices 16 to 19, plus 20 when the bull exists. With 21
                            // buttons this row holds 17, 18, 19, 20 and 25, so its five cells are
                            // narrower than the four cells of the rows above. Only the last index
                            // reaches the right edge.
                            if (i == 20) {
                                it.connect(zoneButtons[i].id, ConstraintSet.TOP, zoneButtons[19].id, ConstraintSet.TOP)
                            } else {
                                it.connect(zoneButtons[i].id, ConstraintSet.TOP, zoneButtons[i - 4].id, ConstraintSet.BOTTOM)
                            }
                            if (i == 16) {
                                it.connect(zoneButtons[i].id, ConstraintSet.LEFT, numberBox.id, ConstraintSet.LEFT, gap)
                            } else {
                                it.connect(zoneButtons[i].id, ConstraintSet.LEFT, zoneButtons[i - 1].id, ConstraintSet.RIGHT)
                            }
                            if (i == zoneButtons.size - 1) {
                                it.connect(zoneButtons[i].id, ConstraintSet.RIGHT, numberBox.id, ConstraintSet.RIGHT, gap)
                            } else {
                                it.connect(zoneButtons[i].id, ConstraintSet.RIGHT, zoneButtons[i + 1].id, ConstraintSet.LEFT, gap)
                            }
                            it.connect(zoneButtons[i].id, ConstraintSet.BOTTOM, numberBox.id, ConstraintSet.BOTTOM, gap)
                        }
                    }
                } else {
                    when (i) {
                        in 0..9 -> {
                            // Landscape uses two rows of ten: indices 0 to 9 on top, each chained
                            // down to the button ten places ahead.
                            it.connect(zoneButtons[i].id, ConstraintSet.TOP, numberBox.id, ConstraintSet.TOP, gap)
                            if (i == 0) {
                                it.connect(zoneButtons[i].id, ConstraintSet.LEFT, numberBox.id, ConstraintSet.LEFT, gap)
                            } else {
                                it.connect(zoneButtons[i].id, ConstraintSet.LEFT, zoneButtons[i - 1].id, ConstraintSet.RIGHT)
                            }
                            if (i == 9) {
                                it.connect(zoneButtons[i].id, ConstraintSet.RIGHT, numberBox.id, ConstraintSet.RIGHT, gap)
                            } else {
                                it.connect(zoneButtons[i].id, ConstraintSet.RIGHT, zoneButtons[i + 1].id, ConstraintSet.LEFT, gap)
                            }
                            it.connect(zoneButtons[i].id, ConstraintSet.BOTTOM, zoneButtons[i + 10].id, ConstraintSet.TOP, gap)
                        }
                        else -> {
                            // Second row: indices 10 to 19 sit below their top-row partners and
                            // reach the bottom edge. The bull at index 20 joins this row and makes
                            // it eleven cells, just as it joins the last row in portrait.
                            if (i == 20) {
                                it.connect(zoneButtons[i].id, ConstraintSet.TOP, zoneButtons[19].id, ConstraintSet.TOP)
                            } else {
                                it.connect(zoneButtons[i].id, ConstraintSet.TOP, zoneButtons[i - 10].id, ConstraintSet.BOTTOM)
                            }
                            if (i == 10) {
                                it.connect(zoneButtons[i].id, ConstraintSet.LEFT, numberBox.id, ConstraintSet.LEFT, gap)
                            } else {
                                it.connect(zoneButtons[i].id, ConstraintSet.LEFT, zoneButtons[i - 1].id, ConstraintSet.RIGHT)
                            }
                            if (i == zoneButtons.size - 1) {
                                it.connect(zoneButtons[i].id, ConstraintSet.RIGHT, numberBox.id, ConstraintSet.RIGHT, gap)
                            } else {
                                it.connect(zoneButtons[i].id, ConstraintSet.RIGHT, zoneButtons[i + 1].id, ConstraintSet.LEFT, gap)
                            }
                            it.connect(zoneButtons[i].id, ConstraintSet.BOTTOM, numberBox.id, ConstraintSet.BOTTOM, gap)
                        }
                    }
                }

            }
            it.applyTo(numberBox)
        }

        // Added after the number section and the done bar, so it draws over both of them while
        // visible.
        onlineGameMask = ConstraintLayout(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0)
            id = View.generateViewId()
            setBackgroundColor(ZLColor.zoneS)
        }
        container.addView(onlineGameMask)
        ConstraintSet().also {
            it.clone(container)
            it.connect(onlineGameMask.id, ConstraintSet.TOP, playerSection.id, ConstraintSet.BOTTOM)
            it.connect(onlineGameMask.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            it.applyTo(container)
        }

        maskTip = ZLTextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
            gravity = Gravity.CENTER
            setMainFont(20f, bold = true)
            setTextColor(ZLColor.blackSoft)
            text = context.getString(R.string.gameWillBeStartedAutomaticallyWhenFinishSelectingNumbers)

        }
        onlineGameMask.addView(maskTip)
        ConstraintSet().also {
            it.clone(onlineGameMask)
            // The tip takes 72% of the mask's width and is centred in both directions.
            it.constrainPercentWidth(maskTip.id, 0.72f)
            it.connect(maskTip.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            it.connect(maskTip.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            it.connect(maskTip.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            it.connect(maskTip.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            it.applyTo(onlineGameMask)
        }

        // Applies the model's mask flag; both paths also write that flag back.
        if (model.shouldShowMask) showOnlineMask()
        else hideOnlineMask()


        // Disables numbers already held in the starting list, then sizes the sections for the
        // current insets.
        disableSomeNumberIfNeed()

        updateViewInsets()
    }

    private fun zoneButtonTapped(zoneNumber: Int) {
        // Writes to the currently targeted player, which is normally self-side because other
        // players' buttons are disabled.
        setSelectedNumber(zoneNumber, model.selectedPlayerId)
    }

    private fun setSelectedNumber(selectedNumber: Int, playerId: String) {
        // Looks up the player's index, stores the number there and redraws that label; an unknown
        // id changes nothing. The new background also clears the red warning drawn by
        // actionButtonTapped. Passing 0 clears the player's number, and the old number is
        // re-enabled in the grid because it is no longer in the list.
        val idx = players.indexOfFirst { it.playerId == playerId }
        if (idx >= 0) {
            model.selectedNumbers[idx] = selectedNumber
            playerNumberLabels[idx].apply {
                background = GradientDrawable().apply {
                    cornerRadius = dpToPxS(6).toFloat()
                    setColor(Color.WHITE)
                    setStroke(dpToPxS(2), ZLColor.blackSoft)
                }
                text = intToDartString(selectedNumber)
            }
            disableSomeNumberIfNeed()
        }
    }

    private fun playerButtonTapped(playerId: String) {
        // Points number taps at playerId and moves the triangle and the selected background to
        // that player's button. An id not found in players leaves every triangle hidden and no
        // button selected.
        model.selectedPlayerId = playerId

        val idx = players.indexOfFirst { it.playerId == playerId }
        for (i in triangleIndicators.indices) {
            if (i == idx) triangleIndicators[i].visibility = View.VISIBLE
            else triangleIndicators[i].visibility = View.INVISIBLE
        }

        for (i in playerButtons.indices) {
            playerButtons[i].isSelected = (i == idx)
        }
    }

    private fun actionButtonTapped() {
        // First checks each self-side player. Any still at 0 gets a red label that grows to 1.15
        // and shrinks back, 160 ms each way, and the method then returns without sending anything.
        // Zeros held by other players are not checked here.
        var hasNotInputNumberYet = false

        model.selectedNumbers.forEachIndexed { index, number ->
            if (number == 0 && PlayerType.selfSidePlayerTypes.contains(players[index].playerType)) {
                val label = playerNumberLabels[index]
                label.background = GradientDrawable().apply {
                    cornerRadius = dpToPxS(6).toFloat()
                    setColor(ZLColor.redLight.lighter())
                    setStroke(dpToPxS(2), ZLColor.redSoft)
                }

                // Resets the scale first, so a second tap during a pulse starts again from normal
                // size.
                label.scaleX = 1.0f
                label.scaleY = 1.0f
                label.animate()
                    .scaleX(1.15f)
                    .scaleY(1.15f)
                    .setDuration(160)
                    .withEndAction {
                        label.animate().scaleX(1.0f).scaleY(1.0f).setDuration(160)
                            .setInterpolator(DecelerateInterpolator(2.0f))
                    }
                    .start()

                hasNotInputNumberYet = true
            }
        }

        if (hasNotInputNumberYet) return

        // Local games go straight to the delegate; internet games branch on this device's role.
        if (vsType == VsType.Internet) {
            when (onlineGameManager.data.role) {
                // A receiver only proposes its own number to the creator and then waits behind the
                // mask. The creator answers with DidSelectNumber or SelectedNumberIsTaken.
                OnlineGameRole.Receiver -> {
                    // Finds this user's entry by the signed-in account's objectId; if there is no
                    // match, nothing is sent.
                    var mineIndex = -1
                    for (i in players.indices) {
                        val player = players[i]
                        if (player.playerId == LCUser.currentUser()?.objectId) {
                            mineIndex = i
                            break
                        }
                    }
                    if (mineIndex < 0) return
                    val numberOfMine = model.selectedNumbers[mineIndex]
                    if (numberOfMine == 0) return   // 0 means no number selected yet
                    // The force unwrap throws if no game info string is stored. The creator id
                    // parsed from that string is the only recipient.
                    val gameInfo = onlineGameManager.data.gameInfoString!!
                    val target = GameInfoParser.getCreatorId(gameInfo)
                    onlineGameManager.sendDartMessageToMates(numberOfMine.toString(), listOf(target), DartIMCat.TryToSelectNumber)

                    showOnlineMask()
                    return
                }
                // The creator's own numbers are already in the list. If no entry is 0, the full
                // list is broadcast as final after a one-second delay. Otherwise the partial list
                // goes to the remote users, and remoteMateTryToSelectNumber finishes the exchange
                // once the last number arrives while this mask is up.
                OnlineGameRole.Creator -> {
                    showOnlineMask()

                    // Serialised in players order, matching the index-by-index use in
                    // mateDidSelectNumbers.
                    val numberInfo = stringArrayToString(model.selectedNumbers.map { it.toString() })
                    // Only RemoteUser players receive the message, addressed by their player ids.
                    val users = players.filter { it.playerType == PlayerType.RemoteUser }.map { it.playerId }
                    if (!model.selectedNumbers.contains(0)) {
                        delay(1000L) {
                            broadcastAllPlayersSelected(numberInfo, users, this)
                        }

                    } else {
                        onlineGameManager.sendDartMessageToMates(numberInfo, users, DartIMCat.DidSelectNumber)
                    }
                    return
                }
                else -> {}
            }
        } else {
            // Passes the model's own list object, not a copy.
            delegate?.get()?.allPlayersHaveSelectedNumbers(model.selectedNumbers)
        }
    }

    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        // Rebuilds section sizes and paddings whenever insets change, before passing the insets on
        // to the parent.
        updateViewInsets()

        return super.onApplyWindowInsets(insets)
    }

    /**
     * Reads inset values from ZLDevice rather than from the WindowInsets passed in, so it relies
     * on ZLDevice already holding the current values.
     */
    private fun updateViewInsets() {
        ConstraintSet().also {
            it.clone(container)
            // Phone landscape hides the title with height 0. Otherwise the height is dpToPxS(42)
            // plus the top inset, and the bottom-pinned title sits below that inset.
            it.constrainHeight(titleSection.id, if (ZLDevice.isPhoneInLandscapeMode) {
                0
            } else {
                dpToPxS(42) + ZLDevice.winInsets.top
            })

            // Portrait adds the bottom inset to 120; landscape tablets keep a flat 120, and
            // landscape phones use 60 plus the inset.
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                it.constrainHeight(actionSection.id, dpToPxS(120) + ZLDevice.winInsets.bottom)
            } else {
                it.constrainHeight(actionSection.id , if (ZLDevice.isPadSize) {
                    dpToPxS(120)
                } else {
                    dpToPxS(60) + ZLDevice.winInsets.bottom
                })
            }
            it.applyTo(container)
        }

        titleSection.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, 0)
        // Only the outer player buttons take the side insets, so edge content clears the screen
        // sides while the inner buttons stay unpadded.
        playerButtons[0].setPadding(ZLDevice.uiInsetL, 0, 0, 0)
        playerButtons[playerButtons.size - 1].setPadding(0, 0, ZLDevice.uiInsetR, 0)
        numberSection.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, 0)
        // Bottom padding keeps the done text and the mask tip above the bottom inset.
        actionSection.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, ZLDevice.winInsets.bottom)
        onlineGameMask.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, ZLDevice.winInsets.bottom)
    }

    /**
     * 禁用已选过的数字
     */
    private fun disableSomeNumberIfNeed() {
        // Disables every button whose tag is in the selected list and enables all others, so a
        // cleared number becomes tappable again.
        for (btn in zoneButtons) {
            btn.isEnabled = !model.selectedNumbers.contains(btn.tag)
        }
    }

    private fun menuButtonTapped() {
        // Forwarded only if the delegate still exists.
        delegate?.get()?.menuButtonTapped()
    }

    private fun showOnlineMask() {
        // Sets the flag so that update() can restore the mask later; the blinking starts 100 ms
        // after the mask is shown.
        onlineGameMask.visibility = View.VISIBLE
        delay(100L) { maskTip.startBlink(ZLColor.blackSoft, ZLColor.blackSoft.withAlpha(0.3f)) }
        model.shouldShowMask = true
    }

    private fun hideOnlineMask() {
        // Stops the blink, hides the mask and clears the flag, which lets the user pick again.
        maskTip.stopBlink()
        onlineGameMask.visibility = View.INVISIBLE
        model.shouldShowMask = false
    }

    ///////////////////  message handlers ///////////////////

    fun mateDidSelectNumbers(numbers: List<Int>) {
        // Applies a full list from a mate. numbers must be in players order and have at least
        // players.size entries. Self-side entries are skipped, so this device's own choices are
        // not overwritten, and each write refreshes the grid.
        for (i in players.indices) {
            if (!PlayerType.selfSidePlayerTypes.contains(players[i].playerType)) {
                // only players not on this side:
                setSelectedNumber(numbers[i], players[i].playerId)
            }
        }
    }

    // 创建者收到远端用户投放的选号结果
    fun remoteMateTryToSelectNumber(number: Int, mateUserId: String) {
        // Runs on the creator. The check covers every player's current number, so a number held by
        // anyone, including the asker's own earlier pick, is refused. The reply text is the number
        // and the mate's id joined by a comma.
        if (model.selectedNumbers.contains(number)) {
            onlineGameManager.sendDartMessageToMates("$number,$mateUserId", listOf(mateUserId), DartIMCat.SelectedNumberIsTaken)
            return
        }

        // Accepts the number, then sends the updated full list to all remote users as
        // DidSelectNumber.
        setSelectedNumber(number, mateUserId)
        val numberInfo = stringArrayToString(model.selectedNumbers.map { it.toString() })
        val users = players.filter { it.playerType == PlayerType.RemoteUser }.map { it.playerId }
        onlineGameManager.sendDartMessageToMates(numberInfo, users, DartIMCat.DidSelectNumber)
        // The final broadcast fires only if the creator has already pressed done, which shows the
        // mask, and no zero remains. Otherwise it is triggered later, when the creator taps done
        // with a complete list.
        if (onlineGameMask.visibility == View.VISIBLE && !model.selectedNumbers.contains(0)) {
            delay(1000L) {
                broadcastAllPlayersSelected(numberInfo, users, this)
            }
        }
    }

    fun selectedNumberIsTaken(numbers: Int, playerId: String) {
        // Receiver side: clears the refused pick to 0, which re-enables that number in the grid,
        // and hides the mask so the user can choose another.
        setSelectedNumber(0, playerId)
        hideOnlineMask()
    }

    companion object {

        /**
         * Takes the page as a parameter so the delayed lambdas can pass it in. Sends the final
         * list to mates, hands the list to the delegate and then tells the watch room. The
         * delegate gets page.model as it stands when this runs, one second after scheduling.
         */
        private fun broadcastAllPlayersSelected(numberString: String, users: List<String>, page: ManuallySelectNumberPage) {
            onlineGameManager.sendDartMessageToMates(numberString, users, DartIMCat.AllPlayersHaveSelectedNumbers)
            page.delegate?.get()?.allPlayersHaveSelectedNumbers(page.model.selectedNumbers)
            onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.AllPlayersHaveSelectedNumbers)
        }
    }

    fun update() {
        // Redraws every view from model: the target player, each number label (which also clears
        // red warnings and refreshes the grid) and the mask.
        playerButtonTapped(model.selectedPlayerId)
        for (i in model.selectedNumbers.indices) {
            setSelectedNumber(model.selectedNumbers[i], players[i].playerId)
        }

        if (model.shouldShowMask) {
            showOnlineMask()
        } else {
            hideOnlineMask()
        }
    }

}
