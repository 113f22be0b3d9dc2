/*
 * Builds the page where local players are picked and ordered before a darts game starts, and keeps
 * that choice in a GamePlayersViewModel so it survives view recreation. A PlayerSelectorView ticks
 * players on and off, and a DraggableAvatarView shows the chosen avatars in play order. The
 * draggable view reports changes back through DraggableAvatarDelegate, and those reports copy its
 * order into viewModel.playerIds. Overlays and dialogs are not opened directly: a UIFlagInfo is
 * set on the ViewModel, its observer opens the matching page or dialog, and dismissing clears the
 * flag. App-wide broadcasts, such as login, avatar, setting or bot-level changes, reach one
 * receiver registered in onViewCreated and removed in onDestroyView.
 */
package com.obvodor.dartsmind

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.lifecycle.ViewModelProvider
import app.nav.FragmentBroadcastReceiver
import app.nav.GamePlayersViewModel
import app.nav.SelectPlayerActionLambda
import app.nav.SelectPlayerCancelListener
import app.nav.SelectPlayerClickListener
import com.obvodor.dartsmind.appSupport.getPlayerNameById
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.friends.FunctionDispatcher
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.TaggedActionRunner
import com.obvodor.dartsmind.zlSupport.setBlurEffect
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerId
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.gameSettingsPage.GameSettingsPage
import com.obvodor.dartsmind.views.DraggableAvatarDelegate
import com.obvodor.dartsmind.views.DraggableAvatarView
import com.obvodor.dartsmind.views.GameSettingButton
import com.obvodor.dartsmind.views.PlayerSelectorView
import com.obvodor.dartsmind.views.StartGameButton
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.setFixedFontSize
import java.lang.ref.WeakReference

class SelectPlayerFragment: ZLEmptyNavFragment(), DraggableAvatarDelegate {

    /**
     * Holds the avatars in their play order; onScreenAvatarUpdated and the handicap and bot-label
     * refreshes read it.
     */
    lateinit var draggableView: DraggableAvatarView
    lateinit var playerSelectorView: PlayerSelectorView
    lateinit var actionButton: StartGameButton
    /**
     * Null when the game has no settings text, in which case a rules button takes its place, so
     * callers must use a safe call.
     */
    private var gameSettingButton: GameSettingButton? = null
    /**
     * Kept so onDestroyView can unregister the same instance that onViewCreated registered for
     * every action.
     */
    private var broadcastReceiver: BroadcastReceiver? = null

    /**
     * The ViewModel (built for the "gameName" argument) outlives this fragment's view, so the
     * selection, handicaps and open dialog are restored from it when the view is recreated.
     */
    val viewModel: GamePlayersViewModel by viewModels(
        factoryProducer = { SelectPlayerActionLambda(this, 3)() as ViewModelProvider.Factory },
    )

    /**
     * Marks the settings overlay inside mainLayout, so popBackIfCan can find it again and dismiss
     * it.
     */
    private val blurPageTag: String = "blurPageTag"

    /**
     * While an avatar is being long-pressed or dragged, the selector is disabled so a tap there
     * cannot change the avatar set mid-drag.
     */
    override fun avatarLongPressInProgress() {
        playerSelectorView.makeEnable(isEnable = false)
    }

    override fun avatarLongPressFinished() {
        playerSelectorView.makeEnable(isEnable = true)
    }

    /**
     * Back first closes the settings overlay if one is open, and only navigates back when none is
     * shown. The cast holds because showSettingsPage is the only place here that sets this tag.
     */
    override fun popBackIfCan() {
        if (mainLayout.findViewWithTag<View>(blurPageTag) != null) {
            val gameSettingPage = mainLayout.findViewWithTag<View>(blurPageTag) as GameSettingsPage
            gameSettingPage.tryToDismiss()
        } else
            findNavController().popBackStack()
    }

    /**
     * Opens the tapped player's sheet (handicap, leave out), only while the page is active.
     */
    override fun onScreenAvatarTapped(playerId: String) {
        doIfPageActive(TaggedActionRunner(this, playerId, 8))
    }

    /**
     * The player order for the game comes from here: playerIds is rebuilt from the on-screen
     * avatars in the order the draggable view returns them, and the game starts with that list in
     * the same order. The button, bot label and handicap refreshes that follow all read the new
     * list, so it must be assigned first.
     */
    override fun onScreenAvatarUpdated() {
        viewModel.playerIds = draggableView.onScreenAvatars.map { it.playerId }.toMutableList()
        actionButton.updateAppearance(viewModel.gameName, viewModel.playerIds)
        updateSelfBotLevel()
        checkHandicapAndDisplayIfNeed()
    }

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)

        // A non-zero bottom inset smaller than AppVars.dotNavH lifts the content 12 dp less. For
        // example, with a 20 px inset and dotNavH at 24 px, the bottom padding is uiInsetB minus
        // 12 dp. A zero inset, or one at least that tall, uses uiInsetB as it is.
        if (insets.bottom != 0 && insets.bottom < AppVars.dotNavH) {
            contentLayout.setPadding(
                ZLDevice.uiInsetL,
                0,
                ZLDevice.uiInsetR,
                ZLDevice.uiInsetB - dpToPxS(12),
            )
        } else
            contentLayout.setPadding(
                ZLDevice.uiInsetL,
                0,
                ZLDevice.uiInsetR,
                ZLDevice.uiInsetB,
            )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Party games get a full-size image placed at index 0 of mainLayout, so it sits behind all
        // other content, drawn at 85% opacity and cropped to fill.
        mainLayout.setBackgroundColor(viewModel.backgroundColor)

        if (GameType.partyTypes.contains(viewModel.gameName)) {
            val featureImageView = ImageView(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                id = View.generateViewId()
                setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.colorful,
                        requireContext().theme
                    )
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
                alpha = 0.85f
            } // end of imageView
            mainLayout.addView(featureImageView, 0)
        }

        val gameNameString = GameSettings.getGameNameString(viewModel.gameName, null, VsType.AtLocal)
        // NoScoreCricket always shows its full name. Any other game uses the abbreviated name on a
        // phone in portrait and the full name otherwise, and the title is uppercased in every
        // case.
        navBar.setTitle(if (viewModel.gameName == GameName.NoScoreCricket)
            gameNameString.uppercase()
        else if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT
            && !ZLDevice.isPadSize)
            GameSettings.getAbbrGameNameString(viewModel.gameName, null, VsType.AtLocal).uppercase()
        else
            gameNameString.uppercase())

        // A non-empty settings summary gets a button that shows that summary. When the summary is
        // empty, a rules button with the same height is used instead.
        if (GameSettings.getSettingString(requireContext(), viewModel.gameName, null, true, true).isNotEmpty()) {
            gameSettingButton = GameSettingButton(
                requireContext(),
                viewModel.backgroundColor,
                navRatio,
                true
            ).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    dpToPxS(28, navRatio)
                )
                id = View.generateViewId()
                updateText(viewModel.gameName)
            }
            navBar.setRightButton(gameSettingButton!!, true) {
                SelectPlayerActionLambda(this, 4)()
            }
        } else {
            val rulesButton = ZLButton(requireContext(), ZLButtonSize.Small, navRatio).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    recommendedH,
                )
                id = View.generateViewId()
                rippleColor = ZLColor.grayRipple_deep
                bgColor = ZLColor.blackDeep.withAlpha(.7f)
                textView.setTextColor(Color.WHITE)
                textView.text = context.getString(R.string.dartsRules).uppercase()
                textView.setFixedFontSize(16f, navRatio)
                ViewHelpers.setPaddingWithNavRatio(textView, 12, dpToPxS(12, navRatio), dpToPx(1), 0)
                // A radius equal to the height fully rounds the ends, whatever the text width.
                radius = recommendedH.toFloat()
            }

            navBar.setRightButton(rulesButton, true) {
                SelectPlayerActionLambda(this, 2)()
            }

        } // end of rules part

        // The start button is built from the ViewModel's player list and the game's min and max
        // counts, so after view recreation it shows the restored selection.
        actionButton = StartGameButton(
            requireContext(),
            viewModel.backgroundColor,
            viewModel.minPlayers,
            viewModel.maxPlayers,
        ).apply {
            // A width of 0 means match constraints, so the button spans between the 12 dp left and
            // right constraints set below.
            layoutParams = ConstraintLayout.LayoutParams(
                0,
                dpToPxS(48),
            )
            id = View.generateViewId()
            updateAppearance(viewModel.gameName, viewModel.playerIds)
            matchInfoView.updateMatchText(GameSettings.getMatchMode(viewModel.gameName, viewModel.playerIds.size))
            // Starts the local game with the players in their on-screen order
            // (SelectPlayerActionLambda 6), only while the page is active.
            setOnClickListener(SelectPlayerClickListener(this@SelectPlayerFragment, 0))
        } // end of button
        // Tapping the match info opens the match settings overlay.
        actionButton.matchInfoView.setOnClickListener(SelectPlayerClickListener(this, 1))

        contentLayout.addView(actionButton)

        playerSelectorView = PlayerSelectorView(
            requireContext(),
            viewModel.gameName,
            viewModel.backgroundColor,
            viewModel.minPlayers,
            viewModel.maxPlayers,
        )
        // The ViewModel's list pre-ticks the selector, so a recreated view shows the same players
        // again.
        playerSelectorView.setDefaultCheck(viewModel.playerIds)
        // A toggled avatar is added to or removed from the draggable view (FunctionDispatcher 12).
        playerSelectorView.avatarToggleLambda = { playerId, selected ->
            FunctionDispatcher(this, 12)(playerId, selected)
        }
        contentLayout.addView(playerSelectorView)

        // The constraints are cloned from contentLayout after the button and selector are added,
        // so both ids are known. The selector takes the button's left and right edges and sits 6
        // dp above it, and the button is pinned 12 dp from the bottom.
        val constraintSet = ConstraintSet()
        constraintSet.clone(contentLayout)

        constraintSet.connect(
            actionButton.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT,
            dpToPxS(12)
        )
        constraintSet.connect(
            actionButton.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT,
            dpToPxS(12)
        )
        constraintSet.connect(
            actionButton.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM,
            dpToPxS(12)
        )

        constraintSet.connect(
            playerSelectorView.id,
            ConstraintSet.LEFT,
            actionButton.id,
            ConstraintSet.LEFT
        )
        constraintSet.connect(
            playerSelectorView.id,
            ConstraintSet.RIGHT,
            actionButton.id,
            ConstraintSet.RIGHT
        )
        constraintSet.connect(
            playerSelectorView.id,
            ConstraintSet.BOTTOM,
            actionButton.id,
            ConstraintSet.TOP,
            dpToPxS(6)
        )

        constraintSet.applyTo(contentLayout)


        // The draggable view is added after the constraint set has been applied and is not
        // constrained by it. It fills contentLayout at index 0, so the selector and button are
        // drawn above it.
        draggableView = DraggableAvatarView(
            requireContext(),
            viewModel.minPlayers,
            viewModel.maxPlayers,
            false,
            false,
            264,
            186
        ).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
        }
        // Held weakly, so the view does not keep this fragment reachable on its own.
        draggableView.draggableAvatarDelegate = WeakReference(this)

        contentLayout.addView(draggableView, 0)
        // The avatars are laid out in the saved order, so the first onScreenAvatarUpdated rebuilds
        // the same list.
        draggableView.addDefaultPlayers(viewModel.playerIds, emptyList())

        checkHandicapAndDisplayIfNeed()

        if (GameType.handicapTypes.contains(viewModel.gameName))
            checkHandicapAndDisplayIfNeed()

        // Observing with viewLifecycleOwner stops the updates when this view is destroyed, while
        // the ViewModel lives on; a flag still set reopens its page or dialog.
        viewModel.uiFlagInfo.observe(viewLifecycleOwner) { onUIFlagChanged(it) }

        // One receiver (FragmentBroadcastReceiver 2) handles every action registered below.
        broadcastReceiver = FragmentBroadcastReceiver(this, 2)

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app. Each of
        // the ten filters is added to the same receiver object.
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.NeedLoginBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.ChangePhotoSheetDialogRemovedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.AvatarImageDataUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.SettingUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.BotLevelUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.DidLoginBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.LocalPlayerCustomAvatarChangedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.UsernameChangedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.ProActivatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.ShouldSetAsBasicBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // The current insets are applied at once, because windowInsetsUpdated otherwise runs only
        // when the insets change.
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // A single unregisterReceiver call removes every filter registered above for this
        // receiver. Clearing the selector's lambda stops a toggle from calling into this fragment
        // after its view is gone.
        playerSelectorView.clearLambda()
        broadcastReceiver?.let {
            requireContext().unregisterReceiver(it)
        }
    }

    // after a settings change: the nav bar button and the start button show the new settings
    fun refreshGameButtons() {
        // Both buttons are refreshed, and the match text is recomputed from the current player
        // count, because the match mode depends on that count.
        gameSettingButton?.updateText(viewModel.gameName)
        actionButton.updateAppearance(viewModel.gameName, viewModel.playerIds)
        actionButton.matchInfoView.updateMatchText(GameSettings.getMatchMode(viewModel.gameName, viewModel.playerIds.size))
        checkHandicapAndDisplayIfNeed()
    }

    // after a login, name, avatar or pro change: the selector and the avatars are drawn again
    fun refreshPlayerViews() {
        // The draggable view's names are redrawn as well, since the same player can appear in both
        // views.
        playerSelectorView.updateUI()
        draggableView.updateName()
        updateSelfBotLevel()
    }

    /**
     * A null flag means nothing is open. Every branch reopens its UI from the stored info, which
     * is why the same flag shows the dialog again after the view is recreated. The player dialogs
     * need the player id, so their info must not be null.
     */
    private fun onUIFlagChanged(info: UIFlagInfo?) {
        if (info == null) return
        when (info.flag) {
            UIFlag.GameSettingsPage -> showSettingsPage(info.info == "1")
            UIFlag.MiniPlayerSettingSheetDialog -> showMiniPlayerSettingSheetDialog(info.info!!)
            UIFlag.HandicapSheetDialog -> showHandicapSheetDialog(info.info!!)
            // Cancelling the bot-level dialog clears the flag, so it is not reopened later.
            UIFlag.SetDartBotLevelDialog -> showDialog(AppDialogCreator.setDartBotLevelDialog(requireContext(), viewModel.gameName)
                .also { it.setOnCancelListener { viewModel.uiFlagInfo.value = null } })
            else -> {}
        }
    }

    /**
     * The game's settings ("0") or the match settings ("1") over the page; the rules button of
     * the overlay opens the rules page.
     */
    private fun showSettingsPage(isForMatchSettings: Boolean) {
        // The page starts fully transparent and fades in over 240 ms, with the blur taken from
        // mainLayout. Its dismiss callback clears the flag, so the overlay does not come back on
        // the next view creation.
        GameSettingsPage(requireContext(), viewModel.gameName, isForMatchSettings).also { page ->
            page.alpha = 0f
            page.tag = blurPageTag
            page.setBlurEffect(mainLayout)
            page.dismissLambda = { viewModel.uiFlagInfo.value = null }
            page.setShowDartsRuleLambda { SelectPlayerActionLambda(this, 5)() }
            mainLayout.addView(page)
            page.animate().alpha(1f).setDuration(240).start()
        }
    }

    private fun showMiniPlayerSettingSheetDialog(playerId: String) {
        // Which items appear depends on the game and the player. The handicap item appears only
        // for x01 games, the bot item only for a bot id, and "deselect" is always last. For
        // example, a bot in a non-x01 game gets only the bot item and "deselect".
        val items = mutableListOf<String>()
        if (viewModel.gameName in GameType.x01Types) items.add(getString(R.string.handicapSettings))
        if (PlayerId.isBotId(playerId)) items.add(getString(R.string.dartBotSettings))
        items.add(getString(R.string.deselect))
        val title = getPlayerNameById(requireContext(), playerId).uppercase()
        // The choice is matched by its text, not by its position, because the position of each
        // item shifts with which optional items were added.
        showDialog(AppDialogCreator.sheetDialog(requireContext(), title, items) { pos ->
            viewModel.uiFlagInfo.value = null
            // The flag is cleared first. The pick is then ignored if the fragment is detached, or
            // if the player has left the board since the sheet opened.
            if (context == null) return@sheetDialog
            if (draggableView.onScreenAvatars.none { it.playerId == playerId }) return@sheetDialog
            if (items[pos] == getString(R.string.handicapSettings)) {
                // Setting a new flag makes the observer open the next dialog, instead of opening
                // it from inside this callback.
                viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.HandicapSheetDialog, playerId)
            } else if (items[pos] == getString(R.string.dartBotSettings)) {
                viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.SetDartBotLevelDialog, playerId)
            } else {
                // Leaving the player out is the same as unticking the avatar in the selector.
                playerSelectorView.deselectAvatar(playerId)
                // Removing the avatar from the draggable view triggers onScreenAvatarUpdated,
                // which rebuilds playerIds without this player.
                draggableView.removeOnePlayer(playerId)
            }
        }.also { it.setOnCancelListener(SelectPlayerCancelListener(this, 0)) })
    }

    private fun showHandicapSheetDialog(playerId: String) {
        // The same starting score is used for the option texts and for the threshold.
        val initialScore = GameSettings.getInitialScore(viewModel.gameName, null, VsType.AtLocal)
        // Handicaps that would leave 1 point or less are not offered.
        val handicaps = GameSettings.X01Setting.handicapArray.takeWhile { initialScore - it > 1 }
        // The texts run parallel to handicaps, so the picked position indexes both lists. A
        // handicap of 100 from 501 reads "(-100)   401".
        val texts = handicaps.map { h ->
            if (h == 0) "(${getString(R.string.noHandicap)})   $initialScore" else "(-$h)   ${initialScore - h}"
        }
        val title = "${getString(R.string.setHandicapForPlayerX)}: ${getPlayerNameById(requireContext(), playerId).uppercase()}"
        showDialog(AppDialogCreator.sheetDialog(requireContext(), title, texts) { pos ->
            viewModel.uiFlagInfo.value = null
            if (context == null) return@sheetDialog
            // A zero handicap removes the entry, so the map only holds players with a real
            // reduction. Missing players then read as null in checkHandicapAndDisplayIfNeed.
            if (handicaps[pos] == 0) viewModel.handicaps.remove(playerId) else viewModel.handicaps[playerId] = handicaps[pos]
            checkHandicapAndDisplayIfNeed()
        }.also { it.setOnCancelListener(SelectPlayerCancelListener(this, 1)) })
    }

    fun updateSelfBotLevel() {
        // Only the first SelfBot avatar on the board is updated, and nothing happens when none is
        // present.
        val selfBotPlayer = draggableView.onScreenAvatars.find { it.playerType == PlayerType.SelfBot }
        selfBotPlayer?.updateBotLevelLabel(GameSettings.getBotLevel(viewModel.gameName))
    }

    /**
     * Runs after every change to the avatars, the handicaps or the settings, and brings each
     * on-screen avatar in line with the map.
     */
    fun checkHandicapAndDisplayIfNeed() {
        if (viewModel.gameName in GameType.x01Types) {
            for (avatar in draggableView.onScreenAvatars) {
                // Null here means the player has no handicap, and the avatar is still passed the
                // starting score.
                val handicap = viewModel.handicaps[avatar.playerId]
                avatar.displayHandicap(GameSettings.getInitialScore(viewModel.gameName, null, VsType.AtLocal), handicap)
            }
        } else {
            // reset the handicap
            for (avatar in draggableView.onScreenAvatars) {
                avatar.removeHandicap()
            }
        }
    }

} // end of fragment
