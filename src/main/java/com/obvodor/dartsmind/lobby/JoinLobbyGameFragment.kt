/*
 * Shows the waiting screen for a player who has joined a lobby game: a game card, a countdown of
 * the room's remaining lifetime, a blinking tip line and a leave button. While the fragment is
 * resumed it polls the "getLobbyGame" cloud function on the main looper, and each reply stores the
 * remaining time and a new cellData in the view model, whose observer redraws the screen. Every
 * exit path, whether the user leaves from the dialog, is missing from the player list or gets
 * error "100", ends by setting model.shouldLeaveGame. Its observer either stops the timers, resets
 * online game data and pops the fragment, or re-enables the leave button. The companion handlers
 * take the fragment as a parameter and are wired to LiveData observers in onViewCreated.
 */
package com.obvodor.dartsmind.lobby

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCCloud
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.onlineGame.GameCardView
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.TimeElapseView
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLButtonStyle
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLTextView
import com.obvodor.dartsmind.zlSupport.setFixedFontSize
import com.obvodor.dartsmind.zlSupport.setMainFont
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlin.math.min

class JoinLobbyGameFragment : ZLEmptyNavFragment() {
    companion object {
        /**
         * Only the LeaveLobbyGameDialog flag opens the dialog; a null flag, which is set once a
         * dialog choice is made, does nothing.
         */
        private fun onUiFlagChanged(f: JoinLobbyGameFragment, info: UIFlagInfo?) {
            if (info == null) return
            when (info.flag) {
                UIFlag.LeaveLobbyGameDialog -> f.showLeaveLobbyGameDialog()
                else -> {}
            };
        }

        /**
         * True pops the screen; false or null re-enables the leave button, which is the path taken
         * when a leave request fails after the button was disabled.
         */
        private fun onLeaveFlagChanged(f: JoinLobbyGameFragment, shouldLeave: Boolean?) {
            if (shouldLeave == true) {
                f.clearAndDismiss()
            } else {
                f.leaveButton.setEnable()
            }
        }
        /**
        0: cancel
        1: leave the game
         */
        private fun onLeaveDialogChoice(f: JoinLobbyGameFragment, index: Int) {
            // The flag is cleared first so a later back press can request the dialog again, and so
            // clearAndDismiss does not try to dismiss a dialog that is already closed.
            f.model.uiFlagInfo.value = null
            if (index == 1) {
                // With no logged-in user nothing is sent and the button stays enabled.
                val userId = LCUser.currentUser()?.objectId ?: return
                // The button stays disabled until shouldLeaveGame is set by the reply below.
                f.leaveButton.setDisable()
                // Set before the request is sent so that a poll still running in getLobbyGame
                // does not show the kicked toast for this user's own leave.
                f.model.isManuallyLeave = true

                val dataMap: MutableMap<String, Any> = LinkedHashMap()
                dataMap["redisKey"] = f.model.cellData.value!!.redisKey
                dataMap["userId"] = userId

                // Any payload counts as a successful leave; its content is not read.
                LCCloud.callFunctionInBackground<Any>("leaveLobbyGame", dataMap)
                    .subscribe(object : Observer<Any> {
                        override fun onSubscribe(d: Disposable) {}
                        override fun onNext(payload: Any) {
                            f.model.shouldLeaveGame.value = true
                        }
                        override fun onError(error: Throwable) {
                            // An error whose message is "100" is handled the same way as success.
                            if (error.message == "100") {
                                f.model.shouldLeaveGame.value = true
                            } else {
                                // Other errors undo the manual-leave mark so a later poll can
                                // report a kick again, and false re-enables the leave button.
                                f.model.isManuallyLeave = false
                                f.model.shouldLeaveGame.value = false
                            }
                        }
                        override fun onComplete() {}
                    })
            }
        }

        private fun onCellDataChanged(f: JoinLobbyGameFragment, data: LobbyCellData?) {
            if (data == null) return
            f.updateUI()
        }

        /**
         * Both "redisKey" and "redisValue" arguments are required; if either is missing, the !!
         * throws a NullPointerException when the view model is first built.
         */
        fun createModelFactory(f: JoinLobbyGameFragment): ViewModelProvider.Factory {
            val key = f.arguments?.getString("redisKey")!!
            val value = f.arguments?.getString("redisValue")!!
            return JoinLobbyGameModelFactory(key, value)
        }

        fun onLeaveButtonClick(f: JoinLobbyGameFragment, sender: View) {
            f.doIfPageActive {
                requestLeaveDialog(f)
            }
        }

        /**
         * Setting the flag, rather than showing the dialog directly, routes the request through
         * the uiFlagInfo observer, so the request lives in view-model state.
         */
        fun requestLeaveDialog(f: JoinLobbyGameFragment) {
            f.model.uiFlagInfo.value = UIFlagInfo(UIFlag.LeaveLobbyGameDialog)
        }
    }

    /**
     * Built lazily on first access, by which time the fragment arguments read by the factory are
     * available.
     */
    private val model: JoinLobbyGameModel by viewModels { createModelFactory(this) }

    /**
     * Null whenever polling is stopped; the polling runnable reposts itself through this field, so
     * clearing it ends the loop.
     */
    private var timerHandler: Handler? = null

    private lateinit var timeElapseView: TimeElapseView
    private lateinit var gameCardView: GameCardView
    private lateinit var shadowBox: ConstraintLayout
    private lateinit var tipLabel: ZLTextView
    private lateinit var leaveButton: ZLButton

    /**
     * The reply is expected to be a list whose element 0 is the game info string and element 1 is
     * the remaining lifetime as a string.
     */
    private fun getLobbyGame() {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["redisKey"] = model.cellData.value!!.redisKey
        map["appVersion"] = "4227"

        LCCloud.callFunctionInBackground<Any>("getLobbyGame", map)
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(payload: Any) {
                    // Without a logged-in user, or with a payload that is not a list, the reply is
                    // ignored.
                    val user = LCUser.currentUser() ?: return
                    val userId = user.objectId ?: return
                    val listUntyped = payload as? List<*>
                    if (listUntyped != null) {
                        val gameInfo = listUntyped[0] as String
                        val currentTTL = listUntyped[1] as String
                        val receivedRemainTTL = currentTTL.toDouble()

                        // Caps the countdown at the room's full lifetime, e.g. a reported 900.5
                        // with lobbyRoomTTL 600 gives 600, while 250.0 stays 250.0.
                        val remainTTL = min(receivedRemainTTL, lobbyManager.lobbyRoomTTL)

                        val data = LobbyCellData(model.cellData.value!!.redisKey, gameInfo)
                        if (data.playerIds.contains(userId)) {
                            zlPrint("currentTTL: $remainTTL")
                            // currentTTL is stored before cellData is assigned because the
                            // cellData observer calls updateUI, which reads currentTTL.
                            model.currentTTL = remainTTL

                            model.cellData.value = data
                        } else {
                            // If the user is no longer among the players, the kick toast is shown
                            // only when the user did not start a leave.
                            if (!model.isManuallyLeave) {
                                AppVars.toastInfoFlag.value = ToastInfo(R.string.youHaveBeenKicked)
                            }
                            model.shouldLeaveGame.value = true
                        }
                    }
                }

                override fun onError(error: Throwable) {
                    // On error "100" the message depends on the local countdown: time left means
                    // the creator is named as having deleted the game, otherwise the game is
                    // reported as expired. Other errors are ignored and the next poll tries again.
                    if (error.message == "100") {
                        if (timeElapseView.currentTTL > 0) {
                            val creatorName = model.cellData.value!!.creatorName;
                            AppVars.toastInfoFlag.value = ToastInfo(R.string.xHasDeletedThisGame, listOf(creatorName))
                        } else {
                            AppVars.toastInfoFlag.value = ToastInfo(R.string.lobbyGameExpired)
                        }

                        model.shouldLeaveGame.value = true
                    }
                }
                override fun onComplete() {}
            })
    }

    /**
     * Removes every pending post; nulling the handler also stops a runnable that is running right
     * now from reposting itself.
     */
    private fun stopRepeatUpdate() {
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler = null
    }

    /**
     * Stopping first guarantees a single poll loop. The first poll runs after 1 ms, and each later
     * one is scheduled 6000 ms after the previous request is sent, not after its reply arrives.
     */
    private fun tryToRepeatUpdate() {
        stopRepeatUpdate()
        val myRunnable: Runnable = object : Runnable {
            override fun run() {
                getLobbyGame()
                timerHandler?.postDelayed(this, 6000)
            }
        }
        timerHandler = Handler(Looper.getMainLooper())
        timerHandler!!.postDelayed(myRunnable, 1)
    }

    /**
     * Restarts the countdown from the full room lifetime and the last stored remaining time, then
     * refreshes the card and the tip line.
     */
    private fun updateUI() {
        gameCardView.updateUI(model.cellData.value!!.gameInfoString)
        timeElapseView.startElapse(lobbyManager.lobbyRoomTTL.toFloat(), model.currentTTL.toFloat())

        // The "emptyPlayerId" entry in playerIds marks an open seat, so the tip asks for players;
        // with no open seat it names the creator as the one to start the game.
        if (model.cellData.value!!.playerIds.contains("emptyPlayerId")) {
            tipLabel.text = getString(R.string.waitingForPlayersToJoin).uppercase()
        } else {
            tipLabel.text = getString(R.string.waitingForXToStartGame, model.cellData.value!!.creatorName).uppercase()
        }
    }

    /**
     * Back navigation asks to confirm leaving instead of popping. If an equal flag is already set,
     * it returns so the observer does not open a second dialog.
     */
    override fun popBackIfCan() {
        if (model.uiFlagInfo.value == UIFlagInfo(UIFlag.LeaveLobbyGameDialog)) return
        model.uiFlagInfo.value = UIFlagInfo(UIFlag.LeaveLobbyGameDialog)
    }

    private fun showLeaveLobbyGameDialog() {
        // The dialog's option index 1 is "leave game"; the selected index goes to
        // onLeaveDialogChoice.
        showDialog(
            AppDialogCreator.normalAlertDialog(requireContext(),
                listOf(
                    getString(R.string.btn_cancel),
                    getString(R.string.leaveGame)
                ),
                null,
                getString(R.string.leaveGameDialogTitle),
                null,
                1
            ) { onLeaveDialogChoice(this, it) })
    }

    /**
     * Polling and animations run only while resumed; onResume starts them again.
     */
    override fun onPause() {
        super.onPause()
        stopTimerAndAnimation()
    }

    private fun stopTimerAndAnimation() {
        stopRepeatUpdate()
        gameCardView.stopTimer()
        tipLabel.stopBlink()
        timeElapseView.stopElapse()
    }

    override fun onResume() {
        super.onResume()
        if (view == null) return

        tryToRepeatUpdate()
        gameCardView.startTimer()

        val color = ZLColor.blackSoft
        tipLabel.startBlink(color, withAlpha(color, 0.2f))
        // Starts from the full lifetime; the first poll, due 1 ms later, calls updateUI with the
        // real remaining time.
        timeElapseView.startElapse(lobbyManager.lobbyRoomTTL.toFloat())
    }

    /**
     * Polling stops before the online game data is reset and the fragment is popped, so no new
     * request is scheduled during teardown.
     */
    private fun clearAndDismiss() {
        stopTimerAndAnimation()
        onlineGameManager.data.reset()

        // A non-null flag means the leave dialog may still be open, so it is dismissed before
        // popping.
        if (model.uiFlagInfo.value != null) {
            dismissDialog()
        }
        findNavController().popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainLayout.setBackgroundColor(ZLColor.coffeeSoft)

        navBar.visibility = View.GONE
        extendContentToTop()

        val shadowLayout = ConstraintLayout(requireContext())
        shadowLayout.setLayoutParams(ConstraintLayout.LayoutParams(AppVars.cardWidth, ConstraintLayout.LayoutParams.WRAP_CONTENT))
        val layoutBG = GradientDrawable()
        // Corner radius of 12 dp plus 6 dp, 18 dp in all, in scaled pixels.
        layoutBG.setCornerRadius(12.dpToPxS().toFloat() + (2 * 3).dpToPxS())
        layoutBG.setColor(ZLColor.grayLight)
        shadowLayout.setBackground(layoutBG);
        shadowLayout.setElevation(14.dpToPxS().toFloat())
        shadowLayout.setOutlineAmbientShadowColor(withAlpha(Color.BLACK, 0.9f))
        shadowLayout.setOutlineSpotShadowColor(withAlpha(Color.BLACK, 0.9f))

        // Clipping to the outline makes the children follow the rounded corners.
        shadowLayout.setClipChildren(true)
        shadowLayout.setClipToOutline(true)

        shadowLayout.id = View.generateViewId()
        shadowBox = shadowLayout
        contentLayout.addView(shadowBox)

        // Added before the card and sized to match all four parent edges, so it fills the box
        // behind the card.
        timeElapseView = TimeElapseView(requireContext(), lobbyManager.lobbyRoomTTL.toFloat(), model.currentTTL.toFloat())
        timeElapseView.setLayoutParams(ConstraintLayout.LayoutParams(0, 0))
        timeElapseView.id = View.generateViewId()
        shadowBox.addView(timeElapseView)

        gameCardView = GameCardView(requireContext(), getString(R.string.lobbyGame), null, model.cellData.value!!.gameInfoString)
        gameCardView.setLayoutParams(ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT))
        gameCardView.id = View.generateViewId()
        // Zero elevation keeps the card from casting a shadow of its own inside the box.
        gameCardView.elevation = 0f
        shadowBox.addView(gameCardView)

        tipLabel = ZLTextView(requireContext())
        tipLabel.setLayoutParams(ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT))
        tipLabel.id = View.generateViewId()
        tipLabel.setTextColor(ZLColor.blackSoft)
        tipLabel.setMainFont(18f, bold = true)
        tipLabel.gravity = Gravity.CENTER
        tipLabel.maxLines = 1

        contentLayout.addView(tipLabel)

        leaveButton = ZLButton(requireContext(), ZLButtonSize.Normal)
        leaveButton.setLayoutParams(ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 34.dpToPxS()))
        leaveButton.id = View.generateViewId()
        leaveButton.textView.setTextColor(withAlpha(ZLColor.blackDeep, 0.7f))
        leaveButton.textView.text = leaveButton.context.getString(R.string.leaveGame).uppercase()
        leaveButton.textView.setFixedFontSize(16f)
        leaveButton.textView.setPadding(16.dpToPxS(), 1.dpToPx(), 16.dpToPxS(), 0)
        leaveButton.style = ZLButtonStyle.Outlined
        leaveButton.setOnClickListener { onLeaveButtonClick(this, it) }
        leaveButton.setFocusable(false)

        contentLayout.addView(leaveButton)

        val shadowBoxConstraintSet = ConstraintSet()
        shadowBoxConstraintSet.clone(shadowBox)
        // The 6 dp inset on every side leaves the countdown view showing as a 6 dp frame around
        // the card. The box wraps its height to the card plus 12 dp.
        shadowBoxConstraintSet.connect(gameCardView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 6.dpToPxS())
        shadowBoxConstraintSet.connect(gameCardView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 6.dpToPxS())
        shadowBoxConstraintSet.connect(gameCardView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 6.dpToPxS())
        shadowBoxConstraintSet.connect(gameCardView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 6.dpToPxS())

        shadowBoxConstraintSet.connect(timeElapseView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        shadowBoxConstraintSet.connect(timeElapseView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        shadowBoxConstraintSet.connect(timeElapseView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        shadowBoxConstraintSet.connect(timeElapseView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        shadowBoxConstraintSet.applyTo(shadowBox)

        val contentConstraintSet = ConstraintSet()
        contentConstraintSet.clone(contentLayout)
        contentConstraintSet.connect(shadowBox.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        contentConstraintSet.connect(shadowBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        contentConstraintSet.connect(shadowBox.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        // Top and bottom are both connected, which centers the box vertically; the 60 dp bottom
        // margin used when orientation is not 1 moves the box up by 30 dp.
        if (ZLDevice.orientation == 1) {
            contentConstraintSet.connect(shadowBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        } else {
            contentConstraintSet.connect(shadowBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 60.dpToPxS())
        }


        contentConstraintSet.connect(tipLabel.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        contentConstraintSet.connect(tipLabel.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        // The tip line sits 12 dp below the box.
        contentConstraintSet.connect(tipLabel.id, ConstraintSet.TOP, shadowBox.id, ConstraintSet.BOTTOM, 12.dpToPxS())

        contentConstraintSet.connect(leaveButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        contentConstraintSet.connect(leaveButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        // The leave button is pinned 16 dp above the bottom and centered horizontally.
        contentConstraintSet.connect(leaveButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 16.dpToPxS())

        contentConstraintSet.applyTo(contentLayout)

        // The observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed while the model survives.
        model.uiFlagInfo.observe(viewLifecycleOwner) { t -> onUiFlagChanged(this, t) }
        model.shouldLeaveGame.observe(viewLifecycleOwner) { t -> onLeaveFlagChanged(this, t) }
        model.cellData.observe(viewLifecycleOwner) { t -> onCellDataChanged(this, t) }
        // Applies the current insets once, since windowInsetsUpdated runs only on later inset
        // changes.
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)

        // The top inset is dropped when a phone is in landscape mode; the side and bottom insets
        // come from ZLDevice instead of the insets parameter.
        contentLayout.setPadding(ZLDevice.uiInsetL, if (ZLDevice.isPhoneInLandscapeMode) 0 else insets.top, ZLDevice.uiInsetR, ZLDevice.uiInsetB)
    }
}
