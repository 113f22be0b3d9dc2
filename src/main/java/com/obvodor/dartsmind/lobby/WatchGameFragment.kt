/*
 * Renders a read-only spectator screen for an online darts game: one white box holds the
 * dartboard, the current player's avatar and name, an info strip and a watcher counter, and a gray
 * box holds the scoreboard. Game states arrive as JSON strings through the
 * WatchRoomManagerDelegate callbacks. They are filtered by game key, message category and
 * staleness, stored in the view model and replayed through update, which drives the sounds, the
 * darts and the target highlights. A millisecond budget in the view model spaces bursts of updates
 * 1200 ms apart, and a 100 ms main-thread timer drains it. Because the view model outlives view
 * recreation, the join broadcast and the first watcher count run only for the first view.
 */
package com.obvodor.dartsmind.lobby

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import cn.leancloud.LCUser
import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.callback.LCIMConversationMemberCountCallback
import cn.leancloud.im.v2.messages.LCIMTextMessage
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.showViewToast
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.removeInvalidNameCharacters
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.dartBoard.DartBoardView
import com.obvodor.dartsmind.gameLogic.getProgressText
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gamePage.AutoPlayBoardView
import com.obvodor.dartsmind.gamePage.InGameTopButton
import com.obvodor.dartsmind.gamePage.InfoSection
import com.obvodor.dartsmind.gamePage.OnlineGameAvatarBox
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLFragment
import com.obvodor.dartsmind.zlSupport.fadeInView
import com.obvodor.dartsmind.zlSupport.fadeOutView
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Spectator fragment that builds its whole view tree in code and receives game and watch-room
 * events as the watch room manager's delegate.
 */
class WatchGameFragment : ZLFragment(), WatchRoomManagerDelegate {

    /**
     * Built lazily from the fragment arguments by createModelFactory. It holds the current
     * GameContext, the termination and watcher LiveData, the update delay budget and the
     * view-creation counter, so these survive view recreation.
     */
    private val model: WatchGameViewModel by viewModels { createModelFactory() }
    private lateinit var contentLayout: ConstraintLayout
    private lateinit var boxA: ConstraintLayout
    private lateinit var boxB: ConstraintLayout
    private lateinit var topSection: ConstraintLayout
    private lateinit var infoSection: InfoSection
    private lateinit var watchAmountView: ZLButton
    private lateinit var autoPlayBoardView: AutoPlayBoardView
    private lateinit var dartBoardView: DartBoardView
    private lateinit var avatarBox: OnlineGameAvatarBox
    private lateinit var playerNameView: TextView
    /**
     * Non-null only while the delay-draining timer runs. stopTimer clears it back to null.
     */
    private var timerHandler: Handler? = null

    override var isDarkStatusText: Boolean = true
    private val buttonH = dpToPxS(42)
    /**
     * Recomputed on every read. Per-dart input mode gives 74dp; otherwise it is 90dp in portrait
     * and 100dp in landscape. The name label width in per-dart mode is derived from it.
     */
    private val avatarD: Int
        get() {
            return if (model.gameContext.scoreInputMode == ScoreInputMode.EachDart) {
                dpToPxS(74)
            } else if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                dpToPxS(90)
            } else {
                dpToPxS(100)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this instance as the delegate through a weak reference, so the manager does
        // not keep the fragment alive. Callbacks can therefore arrive while no view exists, which
        // is why the handlers check context first.
        watchRoomManager.delegate = WeakReference(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        // Root of the hierarchy. keepScreenOn keeps the display awake while this view is shown.
        val tileView = TileView(requireContext(), R.drawable.tile_line_slash).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            setBackgroundColor(ZLColor.blackDeep) //background for online game
            keepScreenOn = true
        }

        this.contentLayout = ConstraintLayout(requireContext()).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()

            // Allow children to draw outside parent's bounds
            clipChildren = false
            clipToOutline = false
            clipToPadding = false
        }
        tileView.addView(this@WatchGameFragment.contentLayout)

        this.boxA = ConstraintLayout(requireContext()).apply {
            // A 0x0 size means match-constraint, so the real size comes from the ConstraintSet
            // applied to contentLayout at the end of onCreateView.
            layoutParams = LayoutParams(0, 0)
            id = View.generateViewId()
            setBackgroundColor(Color.WHITE)

            // Allow children to draw outside parent's bounds
            clipChildren = false
            clipToOutline = false
            clipToPadding = false
        }
        this@WatchGameFragment.contentLayout.addView(this.boxA)

        // Translucent strip one button height tall across the top of boxA, holding the close
        // button and the info section.
        this.topSection = ConstraintLayout(requireContext()).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, this@WatchGameFragment.buttonH
            )
            id = View.generateViewId()
            setBackgroundColor(Color.WHITE.withAlpha(0.6F))
        }
        this@WatchGameFragment.boxA.addView(this.topSection)

        val closeButton = InGameTopButton(requireContext(), true, R.drawable.ic_cross).apply {
            id = View.generateViewId()
            setOnClickListener(this@WatchGameFragment::onCloseClicked)
        }
        this.topSection.addView(closeButton)

        this.infoSection =
            InfoSection(requireContext(), this.buttonH, this.model.gameContext, false, false).apply {
                id = View.generateViewId()
                setBackgroundColor(Color.TRANSPARENT)
            }
        this.topSection.addView(this.infoSection)

        // The close button is pinned top-left, and the info section stretches from its right edge
        // to the parent's right edge.
        ConstraintSet().apply {
            clone(this@WatchGameFragment.topSection)

            connect(closeButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(closeButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)

            connect(
                this@WatchGameFragment.infoSection.id,
                ConstraintSet.LEFT,
                closeButton.id,
                ConstraintSet.RIGHT
            )
            connect(
                this@WatchGameFragment.infoSection.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            connect(
                this@WatchGameFragment.infoSection.id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT
            )

            applyTo(this@WatchGameFragment.topSection)
        }

        // Watcher counter drawn as a transparent, non-rippling button. The 34dp left text padding
        // leaves room for the eye icon added on the left.
        watchAmountView = ZLButton(requireContext(), ZLButtonSize.Small).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, this.recommendedH
            )
            id = View.generateViewId()

            this.bgColor = Color.TRANSPARENT
            this.rippleColor = Color.TRANSPARENT
            this.textView.setMainFont(18F)
            this.textView.setTextColor(ZLColor.graySoft.withAlpha(0.6F))
            this.textView.setPadding(dpToPxS(34), dpToPxS(1), dpToPxS(2), 0)

            this.addIcon(
                R.drawable.eye,
                ButtonIconPosition.Left,
                dpToPxS(20),
                dpToPxS(8),
                ZLColor.graySoft.withAlpha(0.6F)
            )
        }

        this.boxA.addView(this.watchAmountView)

        // Board size is 30% of the smaller of half the long side and the short side. For example,
        // long 2400 and short 1080 give min(1200, 1080) × 0.3 = 324.
        val dartboardSize = min(
            ZLDevice.longSide * 0.5F, ZLDevice.shortSide.toFloat()
        ) * 0.5F * 0.6F
        this.dartBoardView = DartBoardView(requireContext(), dartboardSize).apply {
            id = View.generateViewId()

            // Keeps the target highlight after a dart lands, since update re-highlights the next
            // target itself.
            dartBoard.removeHighlightedZoneWhenShoot = false

            // Cricket games highlight whole numbers and show the unsealed-zones overlay, which
            // update refreshes on each state.
            if (GameType.cricketTypes.contains(this@WatchGameFragment.model.gameContext.gameName)) {
                this.dartBoard.highlightedZone.isHighlightWholeNumber = true
                this.dartBoard.cricketUnsealedZones.visibility = View.VISIBLE
            }
            setPerspective()
            // Only per-dart input shows the board. In other modes it stays INVISIBLE, so it still
            // takes layout space, and update keeps driving it.
            if (this@WatchGameFragment.model.gameContext.scoreInputMode != ScoreInputMode.EachDart) {
                this.visibility = View.INVISIBLE
            }
        }
        this.boxA.addView(this.dartBoardView)


        // Starts on the current player. playerFlag is 1-based, hence the minus one whenever it
        // indexes playerIds or playerNames.
        this.avatarBox = OnlineGameAvatarBox(
            requireContext(),
            this.avatarD,
            this.model.gameContext.playerIds[this.model.gameContext.playerFlag - 1],
            showIMDot = false
        )
        this.avatarBox.id = View.generateViewId()
        this.boxA.addView(this.avatarBox)

        this.playerNameView = TextView(this.context).apply {
            // In per-dart mode the label is exactly 2dp wider than the avatar. Otherwise the width
            // is 0 (match-constraint) and is set to 60% below.
            layoutParams = if (this@WatchGameFragment.model.gameContext.scoreInputMode == ScoreInputMode.EachDart) {
                LayoutParams(dpToPxS(2) + this@WatchGameFragment.avatarD, LayoutParams.WRAP_CONTENT)
            } else {
                LayoutParams(0, LayoutParams.WRAP_CONTENT)
            }
            gravity = Gravity.CENTER
            maxLines = 1
            id = View.generateViewId()
            setTextColor(ZLColor.blackSoft)
        }
        // Placeholder until the first update writes the current player's name.
        this.setPlayerNameText("-")

        ViewHelpers.addViewWithEmptyConstraints(this.boxA, this.playerNameView).apply {
            clone(this@WatchGameFragment.boxA)

            connect(this@WatchGameFragment.topSection.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(this@WatchGameFragment.topSection.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)

            connect(this@WatchGameFragment.watchAmountView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(8))
            connect(this@WatchGameFragment.watchAmountView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(8))

            // Per-dart mode puts the avatar in the bottom-left corner, 28dp up, with the name just
            // under it. Other modes centre the avatar in boxA, leaving 30dp at the bottom for the
            // name below it.
            if (this@WatchGameFragment.model.gameContext.scoreInputMode == ScoreInputMode.EachDart) {
                connect(this@WatchGameFragment.avatarBox.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(10))
                connect(this@WatchGameFragment.avatarBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(28))

                connect(this@WatchGameFragment.playerNameView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(10))
                connect(this@WatchGameFragment.playerNameView.id, ConstraintSet.TOP, this@WatchGameFragment.avatarBox.id, ConstraintSet.BOTTOM, dpToPxS(3))
            } else {
                connect(this@WatchGameFragment.avatarBox.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(this@WatchGameFragment.avatarBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(this@WatchGameFragment.avatarBox.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(this@WatchGameFragment.avatarBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(30))

                constrainPercentWidth(this@WatchGameFragment.playerNameView.id, 0.6F)
                connect(this@WatchGameFragment.playerNameView.id, ConstraintSet.LEFT, this@WatchGameFragment.avatarBox.id, ConstraintSet.LEFT)
                connect(this@WatchGameFragment.playerNameView.id, ConstraintSet.RIGHT, this@WatchGameFragment.avatarBox.id, ConstraintSet.RIGHT)
                connect(this@WatchGameFragment.playerNameView.id, ConstraintSet.TOP, this@WatchGameFragment.avatarBox.id, ConstraintSet.BOTTOM, dpToPxS(6))
            }

            // The board is centred horizontally and vertically, with an extra 18dp top margin.
            connect(this@WatchGameFragment.dartBoardView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(this@WatchGameFragment.dartBoardView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            connect(this@WatchGameFragment.dartBoardView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(18))
            connect(this@WatchGameFragment.dartBoardView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            applyTo(this@WatchGameFragment.boxA)
        }

        // Scoreboard container. Like boxA it is sized by the contentLayout constraints.
        this.boxB = ConstraintLayout(requireContext()).apply {
            layoutParams = LayoutParams(0, 0)
            id = View.generateViewId()
            setBackgroundColor(ZLColor.grayDeep)

            // Allow children to draw outside parent's bounds
            clipChildren = false
            clipToOutline = false
        }
        this@WatchGameFragment.contentLayout.addView(this.boxB)

        this.autoPlayBoardView = AutoPlayBoardView(requireContext(), this@WatchGameFragment.model.gameContext).apply {
            id = View.generateViewId()

            // The current player only blinks while the game is running. The `!!` requires
            // isGameTerminated to already hold a value when the view is built.
            playerSection.needBlinkCurrent = !model.isGameTerminated.value!!
        }
        this.boxB.addView(this.autoPlayBoardView)

        // Forces bar stats to show on every player board in the scoreboard.
        for (board in this.autoPlayBoardView.playerSection.playerBoards) {
            board.forceShowBarStats = true
        }

        ConstraintSet().apply {
            clone(this@WatchGameFragment.boxB)

            connect(
                this@WatchGameFragment.autoPlayBoardView.id,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                dpToPxS(10)
            )
            connect(
                this@WatchGameFragment.autoPlayBoardView.id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                dpToPxS(10)
            )

            // Cricket keeps 10dp above and below the scoreboard. Other games let it span boxB's
            // full height.
            if (GameType.cricketTypes.contains(this@WatchGameFragment.model.gameContext.gameName)) {
                connect(this@WatchGameFragment.autoPlayBoardView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(10))
                connect(this@WatchGameFragment.autoPlayBoardView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(10))
            } else {
                connect(
                    this@WatchGameFragment.autoPlayBoardView.id,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP,
                )
                connect(
                    this@WatchGameFragment.autoPlayBoardView.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                )
            }

            applyTo(this@WatchGameFragment.boxB)
        }

        ConstraintSet().apply {
            clone(this@WatchGameFragment.contentLayout)

            connect(this@WatchGameFragment.boxA.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(this@WatchGameFragment.boxA.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)

            // Portrait stacks boxA over boxB, with boxA taking 48% of the height for cricket and
            // 50% otherwise. Landscape puts them side by side at full height; boxA's width
            // percentage is set later in windowInsetsUpdated.
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                connect(this@WatchGameFragment.boxA.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                constrainPercentHeight(
                    this@WatchGameFragment.boxA.id,
                    if (GameType.cricketTypes.contains(this@WatchGameFragment.model.gameContext.gameName)) 0.48F else 0.5F
                )

                connect(this@WatchGameFragment.boxB.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(this@WatchGameFragment.boxB.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(this@WatchGameFragment.boxB.id, ConstraintSet.TOP, this@WatchGameFragment.boxA.id, ConstraintSet.BOTTOM)
                connect(this@WatchGameFragment.boxB.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            } else {
                connect(this@WatchGameFragment.boxA.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

                connect(this@WatchGameFragment.boxB.id, ConstraintSet.LEFT, this@WatchGameFragment.boxA.id, ConstraintSet.RIGHT)
                connect(this@WatchGameFragment.boxB.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(this@WatchGameFragment.boxB.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(this@WatchGameFragment.boxB.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }

            applyTo(this@WatchGameFragment.contentLayout)
        }

        return tileView
    }

    override fun onPause() {
        super.onPause()
        // Stops the current player's blink animation while the screen is not in the foreground.
        this.autoPlayBoardView.playerSection.stopAnimation(this.model.gameContext.playerFlag)
    }

    override fun onResume() {
        super.onResume()
        // Guards against having no view yet. Otherwise it redraws the whole interface from the
        // stored context with ArrangeInterface.
        if (this.view == null) return
        this.update(this.model.gameContext, LogicSignal.ArrangeInterface)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observers are tied to the view lifecycle, so they detach with the view. A LiveData
        // that already holds a value delivers it on observe, which re-applies the terminated
        // overlay to a recreated view.
        this.model.isGameTerminated.observe(
            this.viewLifecycleOwner, this::onGameTerminatedChanged
        )
        this.model.watchAmount.observe(this.viewLifecycleOwner, this::onWatchAmountChanged)

        // The counter lives in the view model, so the block below runs once per model, not again
        // after a rotation.
        this.model.onViewCreatedAmount++

        if (this.model.onViewCreatedAmount == 1) {
            val user = LCUser.currentUser()
            if (user != null) {
                val userName = user.username
                if (userName != null) {
                    with(onlineGameManager) {
                        // The room id is derived from the lobby game key. The join announcement
                        // carries the username with invalid characters removed, and it is skipped
                        // when there is no logged-in user or no username.
                        val lobbyRedisKey = LobbyRedisKeyInfo(this@WatchGameFragment.model.lobbyGameKey)
                        this.sendMessageToWatchRoom(
                            lobbyRedisKey.roomId,
                            DartIMCat.XJoinedWatchRoom,
                            removeInvalidNameCharacters(userName)
                        )
                    }
                }
            }
            // The first watcher count is deferred 1200 ms and dropped if the fragment has detached
            // by then.
            delay(1200) {
                this.countWatchAmountIfAttached()
            }
        }

        // Draws the stored state immediately, then applies the current window insets to the
        // paddings and widths.
        this.update(this.model.gameContext, LogicSignal.ArrangeInterface)
        this.windowInsetsUpdated(ZLDevice.winInsets)
    }

    private fun onCloseClicked(view: View?) {
        this.popBackIfCan()
    }

    private fun onGameTerminatedChanged(isGameTerminated: Boolean?) {
        // Null and false are ignored. Only a true value adds the overlay and stops the blinking
        // for good.
        if (isGameTerminated != true) return
        this.showGameTerminatedView()
        this.autoPlayBoardView.playerSection.needBlinkCurrent = false
        this.autoPlayBoardView.playerSection.stopAnimation(this.model.gameContext.playerFlag)
    }

    private fun showGameTerminatedView() {
        // Dark overlay announcing that everyone left. It spans boxA's width down to boxA's bottom,
        // starting from the top section's bottom edge.
        val gameTerminatedView = ConstraintLayout(this.requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(0, 0)
            id = View.generateViewId()
            setBackgroundColor(ZLColor.blackDeep.withAlpha(0.92F))
        }
        this.contentLayout.addView(gameTerminatedView)
        this.contentLayout.bringChildToFront(this.topSection)

        ConstraintSet().apply {
            clone(this@WatchGameFragment.contentLayout)

            connect(gameTerminatedView.id, ConstraintSet.TOP, this@WatchGameFragment.topSection.id, ConstraintSet.BOTTOM)
            val terminatedViewId = ViewHelpers.connectLayout(gameTerminatedView, this, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(terminatedViewId, ConstraintSet.RIGHT, this@WatchGameFragment.boxA.id, ConstraintSet.RIGHT)
            connect(gameTerminatedView.id, ConstraintSet.BOTTOM, this@WatchGameFragment.boxA.id, ConstraintSet.BOTTOM)

            applyTo(this@WatchGameFragment.contentLayout)
        }

        val gameTerminatedText = TextView(this.context).apply {
            layoutParams = ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()

            setMainFont(20F, 0F, true)
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            this.text = this@WatchGameFragment.getString(R.string.allPlayersHaveLeft)
        }
        // The message is centred both ways inside the overlay and takes 80% of its width.
        ViewHelpers.addViewAndCloneConstraints(gameTerminatedView, gameTerminatedText, gameTerminatedView).apply {

            connect(
                ViewHelpers.connectTextView(gameTerminatedText, this@apply, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP),
                ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT
            )
            connect(
                ViewHelpers.connectTextView(gameTerminatedText, this@apply, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM),
                ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
            )
            constrainPercentWidth(gameTerminatedText.id, 0.8F)

            applyTo(gameTerminatedView)
        }
    }

    /**
     * Reports whether an incoming state matches the stored one on player ids, game info, the
     * match/set/leg/round/player flags, the shot count, leg stats and this round's shots. A match
     * causes the message to be dropped.
     */
    private fun identicalToCurrent(newGameContext: GameContext): Boolean {
        return (newGameContext.playerIds == this.model.gameContext.playerIds && newGameContext.gameInfoString == this.model.gameContext.gameInfoString && newGameContext.matchFlag == this.model.gameContext.matchFlag && newGameContext.setFlag == this.model.gameContext.setFlag && newGameContext.legFlag == this.model.gameContext.legFlag && newGameContext.roundFlag == this.model.gameContext.roundFlag && newGameContext.playerFlag == this.model.gameContext.playerFlag && newGameContext.shootAmount == this.model.gameContext.shootAmount && newGameContext.legStatsArray == this.model.gameContext.legStatsArray && newGameContext.shootsThisRoundArray == this.model.gameContext.shootsThisRoundArray)
    }

    /**
     * Entry point for game states from the watch room. Checks run in order: attached, not
     * terminated, same game, known sender, parseable, not stale, then termination, then duplicate.
     * Only after all of these is the state stored and shown.
     */
    override fun receiveGameContextString(gameContextString: String, message: LCIMTextMessage) {

        if (this.context == null) return

        // The msgCode and msgCat attributes are required, and the `!!` throws if either is absent.
        val attrs = message.attrs as Map<String, String>
        val msgCode = attrs["msgCode"]!!
        val isGameTerminated = this.model.isGameTerminated.value
        if (isGameTerminated == true) return
        // A message belongs to this game only if its msgCode appears inside the lobby game key.
        if (!this.model.lobbyGameKey.contains(msgCode)) return

        // The sender comes from the message, falling back to the bimSenderId attribute. With
        // neither, the message is dropped.
        val senderId = message.from ?: message.attrs?.get("bimSenderId") as? String ?: return

        val newGameContext = GameContext.fromJsonString(gameContextString) ?: run {
            zlPrint("receiveGameContextString，但是无法转化为GameContext")
            return
        }

        val msgCatString = attrs["msgCat"]!!
        // Drops out-of-order dart messages. For example, with the stored state at round 3 and 2
        // shots, an incoming round 2, or round 3 with 1 shot, is ignored. Round 3 with 2 shots
        // passes here and is then caught by identicalToCurrent.
        if (msgCatString == DartIMCat.ShootDart.text && (newGameContext.roundFlag < this.model.gameContext.roundFlag || (newGameContext.roundFlag == this.model.gameContext.roundFlag && newGameContext.shootAmount < this.model.gameContext.shootAmount))) {
            return
        }

        val theGameTerminated = (msgCatString == DartIMCat.GameTerminated.text)

        // Setting the LiveData triggers onGameTerminatedChanged, which shows the overlay. The
        // toast is shown only when the sender is one of the players. The stored context is left
        // unchanged.
        if (theGameTerminated) {
            this.model.isGameTerminated.value = true
            val senderIndex = this.model.gameContext.playerIds.indexOf(senderId)
            if (senderIndex >= 0) {
                val senderName = this.model.gameContext.playerNames[senderIndex]

                val text = this.getString(R.string.xHasQuitTheGame, senderName)
                this.contentLayout.showViewToast(text)
            }
            return
        }

        if (this.identicalToCurrent(newGameContext)) {
            zlPrint("newGameContext和当前的一样，忽略")
            return
        }

        // Stored before the signal is chosen, so the toasts below read the new flags and names. A
        // delayed update still receives its own captured context.
        this.model.gameContext = newGameContext

        zlPrint("watchRoom receive gameContext, msgCatString: $msgCatString")

        // Maps the message category to the signal passed to update. Result-page, new-leg and
        // unrecognised categories all fall back to a full ArrangeInterface redraw.
        val logicSignal = if (msgCatString == DartIMCat.ShootDart.text) {
            LogicSignal.ShootDart
        } else if (msgCatString == DartIMCat.InputScore.text) {
            LogicSignal.InputScoreAccepted
        } else if (msgCatString == DartIMCat.AfterToNextPlayer.text) {
            LogicSignal.AfterToNextPlayer
        } else if (msgCatString == DartIMCat.BackToPreviousDart.text) {
            LogicSignal.BackToPreviousDart
        } else if (msgCatString == DartIMCat.RestartCurrentLeg.text) {
            val senderIndex = this.model.gameContext.playerIds.indexOf(senderId)
            if (senderIndex >= 0) {
                val senderName = this.model.gameContext.playerNames[senderIndex]

                val text = this.getString(R.string.xHasRestartedTheCurrentLeg, senderName)
                this.contentLayout.showViewToast(text)
            }
            LogicSignal.RestartCurrentLeg
        } else if (msgCatString == DartIMCat.InResultPage.text) {
            LogicSignal.ArrangeInterface
        } else if (msgCatString == DartIMCat.ToNewLeg.text) {

            val toastMessage = this.getString(R.string.newLegStarted).let {
                if (this.model.gameContext.matchMode.type != MatchModeType.NoMatch) {
                    "$it  (" + getProgressText(this.model.gameContext.matchMode, this.model.gameContext.setFlag, this.model.gameContext.legFlag) + ")"
                } else {
                    it
                }
            }
            this.contentLayout.showViewToast(toastMessage)
            LogicSignal.ArrangeInterface
        } else {
            LogicSignal.ArrangeInterface
        }

        // Updates arriving while earlier ones are still shown are queued one after another
        if (this.model.needDelayTime != 0L) {
            if (msgCatString == DartIMCat.AfterToNextPlayer.text) {
                // A player change gets an extra 1200 ms of wait before it is shown. For example,
                // at a budget of 900 it shows after 2100 ms and leaves the budget at 3300.
                this.model.needDelayTime += 1200
            }
            delay(this.model.needDelayTime) {
                this.update(newGameContext, logicSignal)
            }
            this.model.needDelayTime += 1200
        } else {
            this.update(newGameContext, logicSignal)
            this.model.needDelayTime += 1200
            // Only an immediate update starts the draining timer. Delayed updates rely on a timer
            // that is already running.
            this.startTimer()
        }
    }

    /**
     * Restarts the draining loop on the main looper. The first tick fires after 1 ms, then one
     * every 100 ms.
     */
    private fun startTimer() {
        this.stopTimer()
        val runnable = object : Runnable {
            override fun run() {

                this@WatchGameFragment.elapseDelayTime()

                // If elapseDelayTime has just stopped the timer, timerHandler is null and this
                // repost is skipped, which ends the loop.
                this@WatchGameFragment.timerHandler?.postDelayed(this, 100)
            }
        }
        this.timerHandler = Handler(Looper.getMainLooper())
        this.timerHandler!!.postDelayed(runnable, 1)
    }

    /**
     * Subtracts one tick, clamped at 0, and stops the timer on reaching 0. For example, 250
     * becomes 150, then 50; since 50 is below a tick, it is zeroed and the timer stops.
     */
    private fun elapseDelayTime() {
        if (this.model.needDelayTime >= 100) {
            this.model.needDelayTime = max(this.model.needDelayTime - 100, 0L)
            if (this.model.needDelayTime == 0L) {
                this.stopTimer()
            }
        } else {
            this.model.needDelayTime = 0
            this.stopTimer()
        }
    }

    /**
     * Removes every pending post, whether tick or first run, and drops the handler so a running
     * tick cannot reschedule.
     */
    private fun stopTimer() {
        this.timerHandler?.removeCallbacksAndMessages(null)
        this.timerHandler = null
    }

    /**
     * Plays one state onto the views: sounds and board changes first, then the info strip, avatar,
     * name and scoreboard. It can run delayed, hence the detached check.
     */
    private fun update(gameContext: GameContext, logicSignal: LogicSignal) {

        if (this.context == null) return

        // The board only changes while the leg is running. Once the leg is complete, only the
        // target highlight is removed.
        if (!gameContext.isLegComplete) {

            if (logicSignal == LogicSignal.AfterToNextPlayer) {
                playSound("change_player")
            }

            if (logicSignal == LogicSignal.ShootDart) {
                // The current player's shots this round. Darts are drawn from this list, not from
                // the stored context.
                val shootsThisRound = gameContext.shootsThisRoundArray[gameContext.playerFlag - 1]
                val actualShootIndex = this.findActualShootIndex(gameContext)
                // The range check covers an index of -1, which happens with no shots or a bust
                // info of 0, and any index past the shots recorded.
                if (actualShootIndex in 0 until shootsThisRound.size) {
                    this.dartBoardView.dartBoard.addDartToBoard(
                        shootAtIndex = shootsThisRound[actualShootIndex],
                        gameContext = gameContext,
                        animated = true
                    )

                    zlPrint("watch room update: shootDart")

                    // A bust plays the bust sound instead of the dart's own sound. A dart without
                    // a sound file name stays silent.
                    val uiFlagBust = gameContext.uiFlagInfoSet.firstOrNull {
                        it.flag == UIFlag.Bust
                    }
                    if (uiFlagBust != null) {
                        playSound("bust")
                    } else {
                        zlPrint("watch room update: should play sound")
                        shootsThisRound[actualShootIndex].soundFileName?.let {
                            zlPrint("watch room update: did play sound: $it")
                            playSound(it)
                        }
                    }
                }
            } else if (logicSignal == LogicSignal.InputScoreAccepted) {
                val uiFlagBust = gameContext.uiFlagInfoSet.firstOrNull {
                    it.flag == UIFlag.Bust
                }
                if (uiFlagBust != null) {
                    playSound("bust")
                } else {
                    playSound("short_ding")
                }
            } else if (logicSignal == LogicSignal.BackToPreviousDart) {
                // Undo with no shots left clears the board; otherwise only the last dart is
                // removed.
                if (gameContext.shootAmount == 0) {
                    this.dartBoardView.dartBoard.clearBoard()
                } else {
                    this.dartBoardView.dartBoard.removePreviousDart()
                }
                playSound("back")
            } else if (gameContext.shootAmount == 0) {
                this.dartBoardView.dartBoard.clearBoard()
            } else {
                this.dartBoardView.dartBoard.clearBoard()

                val shootsThisRound = gameContext.shootsThisRoundArray[gameContext.playerFlag - 1]
                val actualShootIndex = this.findActualShootIndex(gameContext)
                if (actualShootIndex in 0 until shootsThisRound.size) {
                    for (i in 0..actualShootIndex) {
                        this.dartBoardView.dartBoard.addDartToBoard(shootAtIndex = shootsThisRound[i], gameContext = gameContext, animated = false)
                    }
                }
            }

            val targetOrNull = gameContext.currentTargetZoneNumber
            targetOrNull?.also { targetZoneNumber ->
                val sectionId = if (gameContext.sectionMode == 2 || gameContext.sectionMode == 3) {
                    gameContext.sectionMode!!
                } else {
                    1
                }

                this.dartBoardView.dartBoard.highlightedZone.isHighlightWholeNumber = sectionId == 1 || GameType.cricketTypes.contains(gameContext.gameName)

                // A full redraw applies the highlight after a 100 ms delay. Other signals apply it
                // at once.
                if (logicSignal == LogicSignal.ArrangeInterface) {
                    delay(100) {
                        this.dartBoardView.dartBoard.highlightZone(sectionId to targetZoneNumber.toInt(), true)
                    }
                } else {
                    this.dartBoardView.dartBoard.highlightZone(sectionId to targetZoneNumber.toInt(), true)
                }
            }

            if (GameType.cricketTypes.contains(gameContext.gameName)) {
                this.dartBoardView.dartBoard.cricketUnsealedZones.update(gameContext)
            }

        } else {
            this.dartBoardView.dartBoard.removeHighlightedZone()
        }

        // The info strip, avatar, name and scoreboard update on every call, including when the leg
        // is complete.
        this.infoSection.update(gameContext, logicSignal)

        // The avatar only animates when the current player's id differs from the one shown.
        if (this.avatarBox.avatar.playerId != gameContext.playerIds[gameContext.playerFlag - 1]) {
            this.avatarBox.animateToNewAvatar(
                this.avatarBox.avatar.playerId, gameContext.playerIds[gameContext.playerFlag - 1]
            )
        }
        this.setPlayerNameText(gameContext.playerNames[gameContext.playerFlag - 1])

        this.autoPlayBoardView.update(gameContext, logicSignal)
    }

    /**
     * Index of the dart to show: normally the last shot (shootAmount − 1). A bust flag with info
     * overrides it with info − 1, so 3 shots and a bust info of "2" give 1. The info must be
     * numeric.
     */
    private fun findActualShootIndex(context: GameContext): Int {
        var default = context.shootAmount - 1
        val uiFlagBust = context.uiFlagInfoSet.firstOrNull {
            it.flag == UIFlag.Bust
        }
        uiFlagBust?.info?.also {
            default = it.toInt() - 1
        }
        return default
    }

    /**
     * Clears the text, then chooses the font by input mode: 16 with the extra arguments for
     * per-dart mode, 24 otherwise. The name is set in upper case using Locale.ROOT.
     */
    private fun setPlayerNameText(string: String) {
        this.playerNameView.text = ""
        if (this.model.gameContext.scoreInputMode == ScoreInputMode.EachDart) {
            this.playerNameView.setMainFont(16F, 0F, true)
        } else {
            this.playerNameView.setMainFont(24F)
        }
        ViewHelpers.setUpperCaseText(string, Locale.ROOT, "toUpperCase(...)", this.playerNameView)
    }

    /**
     * Recounts the watchers whenever someone joins the watch room.
     */
    override fun someoneJoinedWatchRoom(playerName: String) {
        this.countWatchAmount()
    }


    /**
     * The `!!` requires a non-null count. The counter fades in when there is at least one watcher
     * and fades out at zero.
     */
    private fun onWatchAmountChanged(watchAmount: Int?) {
        this.watchAmountView.textView.text = watchAmount.toString()
        if (watchAmount!! >= 1) {
            this.watchAmountView.fadeInView()
        } else {
            this.watchAmountView.fadeOutView()
        }
    }

    /**
     * Used by the delayed first count, which is skipped if the fragment has detached.
     */
    private fun countWatchAmountIfAttached() {
        if (this.context == null) return

        this.countWatchAmount()
    }

    /**
     * Watchers are the room's members minus the players, floored at 0. For example, 5 members and
     * 2 players give 3, while 1 member and 2 players give 0. Nothing happens when there is no
     * room, an error, or a null count.
     */
    private fun countWatchAmount() {
        watchRoomManager.watchRoom?.getMemberCount(object : LCIMConversationMemberCountCallback() {
            override fun done(memberCount: Int?, e: LCIMException?) {
                if (e == null && memberCount != null) {
                    this@WatchGameFragment.model.watchAmount.value = max(
                        memberCount.toInt() - this@WatchGameFragment.model.gameContext.playerAmount, 0
                    )
                }
            }
        })
    }

    /**
     * An inset of at least dotNavH on a side is treated as a navigation bar there. Landscape moves
     * that space onto contentLayout, pads each box away from the cutouts and sets boxA's width.
     * Portrait only adjusts the top and bottom padding.
     */
    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)

        if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            this.contentLayout.setPadding(
                if (insets.left >= AppVars.dotNavH) ZLDevice.uiInsetL else 0,
                0,
                if (insets.right >= AppVars.dotNavH) ZLDevice.uiInsetR else 0,
                if (insets.bottom >= AppVars.dotNavH) insets.bottom else 0,
            )

            // Without a left bar, boxA's left padding is the larger of the cutout and 80% of the
            // UI inset. For example, a cutout of 80 and an inset of 60 give max(80, 48) = 80.
            val boxASidePadding = if (insets.left >= AppVars.dotNavH) 0 else max(
                ZLDevice.cutoutLeft, (ZLDevice.uiInsetL * 0.8).toInt()
            )
            // The right side works the same way but uses 80% of the right UI inset for cricket and
            // 60% for other games.
            val boxBSidePadding = if (insets.right >= AppVars.dotNavH) 0 else {
                if (GameType.cricketTypes.contains(this.model.gameContext.gameName)) {
                    max(
                        ZLDevice.cutoutRight, (ZLDevice.uiInsetR * 0.8).toInt()
                    )
                } else {
                    max(
                        ZLDevice.cutoutRight, (ZLDevice.uiInsetR * 0.6).toInt()
                    )
                }
            }
            // Landscape phones get no top padding on boxB; other devices use 60% of the top inset.
            val topPadding =
                if (ZLDevice.isPhoneInLandscapeMode) 0 else (insets.top * 0.6F).toInt()

            // With a bottom bar, boxB pads by the full bottom inset. Otherwise cricket pads by 60%
            // of it and other games by nothing.
            if (insets.bottom >= AppVars.dotNavH) {
                this.boxA.setPadding(
                    boxASidePadding,
                    if (ZLDevice.isPhoneInLandscapeMode) 0 else insets.top,
                    0,
                    0
                )
                this.boxB.setPadding(0, topPadding, boxBSidePadding, insets.bottom)
            } else {
                this.boxA.setPadding(
                    boxASidePadding,
                    if (ZLDevice.isPhoneInLandscapeMode) 0 else insets.top,
                    0,
                    0
                )

                if (!GameType.cricketTypes.contains(
                        this.model.gameContext.gameName
                    )
                ) {
                    this.boxB.setPadding(0, topPadding, boxBSidePadding, 0)
                } else {
                    this.boxB.setPadding(
                        0, topPadding, boxBSidePadding, (insets.bottom * 0.6F).toInt()
                    )
                }
            }

            // boxA takes 46% of the width when a left bar is present, and 50% otherwise.
            ConstraintSet().apply {
                clone(this@WatchGameFragment.contentLayout)
                if (insets.left >= AppVars.dotNavH) {
                    constrainPercentWidth(this@WatchGameFragment.boxA.id, 0.46F)
                } else {
                    constrainPercentWidth(this@WatchGameFragment.boxA.id, 0.5F)
                }
                applyTo(this@WatchGameFragment.contentLayout)
            }
        } else {
            // In portrait a tall bottom bar pads contentLayout by the UI inset; otherwise boxB
            // pads by the raw bottom inset.
            this.contentLayout.setPadding(
                0,
                0,
                0,
                if (insets.bottom >= AppVars.dotNavH) ZLDevice.uiInsetB else 0,
            )

            this.boxA.setPadding(0, insets.top, 0, 0)
            this.boxB.setPadding(
                0, 0, 0, if (insets.bottom >= AppVars.dotNavH) 0 else insets.bottom
            )
        }
    }

    /**
     * Runs on first access to model. Both arguments are required, and the `!!` throws if either is
     * missing.
     */
    private fun createModelFactory(): WatchGameViewModelFactory {
        val gameContextString = arguments?.getString("gameContextString")!!
        val lobbyGameKey = arguments?.getString("lobbyGameKey")!!
        return WatchGameViewModelFactory(gameContextString, lobbyGameKey)
    }
}
