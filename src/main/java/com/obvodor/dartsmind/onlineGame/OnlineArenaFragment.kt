/*
 * Builds the screen where the signed-in player picks friends and sends them an online game
 * invitation. The friends list arrives in AppVars.playerInfoArray through downloadFriendsList, and
 * an observer pushes it into the selector grid and the draggable avatar area. Toggling a friend in
 * the selector adds or removes an avatar. The draggable view then calls back
 * onScreenAvatarUpdated, which saves model.selectedIds, refreshes the action button and re-applies
 * X01 handicaps. Overlay pages and sheet dialogs are opened only by setting model.uiFlagInfo:
 * click handlers set it, one observer shows the matching page, and every dismiss or cancel path
 * sets it back to null. A single broadcast receiver is registered in onViewCreated and
 * unregistered in onDestroyView; it refreshes avatars, online status, setting texts and the coin
 * count.
 */
package com.obvodor.dartsmind.onlineGame

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCUser
import cn.leancloud.im.v2.LCIMClient
import app.nav.DartsRuleNavDirections
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.QueryStatus
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.downloadAvatar_longList
import com.obvodor.dartsmind.appSupport.downloadFriendsList
import com.obvodor.dartsmind.appSupport.getPlayerNameById
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.removeInvalidNameCharacters
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.CoinsAmountButton
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.gameSettingsPage.GameSettingsPage
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.AvatarTemplate
import com.obvodor.dartsmind.views.DraggableAvatarDelegate
import com.obvodor.dartsmind.views.DraggableAvatarView
import com.obvodor.dartsmind.views.FriendsGradAdapter
import com.obvodor.dartsmind.views.FriendsSelectorView
import com.obvodor.dartsmind.views.GameDropDownButton
import com.obvodor.dartsmind.views.GameRadioGroupPage
import com.obvodor.dartsmind.views.GameSettingButton
import com.obvodor.dartsmind.views.PlayerAvatar
import com.obvodor.dartsmind.views.StartGameButton
import com.obvodor.dartsmind.zlSupport.BlurPage
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.checkCameraMicrophonePermission
import com.obvodor.dartsmind.zlSupport.setBlurEffect
import java.lang.ref.WeakReference

/**
 * Hosts the arena screen and acts as the draggable view's delegate, receiving taps, list changes
 * and long-press start and end from it.
 */
class OnlineArenaFragment: CanSendGameInvitationFragment(), DraggableAvatarDelegate {
    /**
     * Scoped to this fragment, so the selected ids, handicap map, UI flag, query status and
     * first-show marker outlive view recreation (for example a rotation), while all views are
     * rebuilt in onViewCreated.
     */
    private val model: OnlineArenaViewModel by viewModels()

    private lateinit var gameDropDownButton: GameDropDownButton
    private lateinit var gameSettingButton: GameSettingButton
    private lateinit var friendsSelectorView: FriendsSelectorView
    private lateinit var actionButton: StartGameButton
    private lateinit var draggableView: DraggableAvatarView
    /**
     * Set on every overlay page added to mainLayout, so that popBackIfCan can find an open overlay
     * and dismiss it instead of leaving the screen.
     */
    private val blurPageTag = "blurPageTag"
    private lateinit var coinsAmountButton: CoinsAmountButton

    /**
     * Order matters: views and constraints come first, then the draggable view is filled from
     * model.selectedIds, then observers are registered, then the first load and the receivers
     * start. isFirstShowView is cleared last because the playerInfoArray observer and the load
     * check below both read it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainLayout.setBackgroundColor(ZLColor.coffeeSoft)

        // nav title
        navBar.setTitle(getString(R.string.vsFriends))

        // coins button
        coinsAmountButton = CoinsAmountButton(requireContext()).also() { cb ->
            cb.id = View.generateViewId()
            coinsAmountButton = cb
        }
        // Tapping the coin count goes to the global buy-coins destination while the page is
        // active.
        navBar.setRightButton(coinsAmountButton, true) {
            doIfPageActive {
                findNavController().navigate(R.id.action_global_buyCoins)
            }
        }

        // In landscape on a non-pad device, the game buttons sit inside the nav bar row (see the
        // constraints below). The title is therefore moved to the left, next to the left bar
        // button, and left-aligned.
        if ((ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) && !ZLDevice.isPadSize) {
            ConstraintSet().also { cs ->
                cs.clone(navBar.contentContainer)
                // Both horizontal anchors are cleared first; a leftover RIGHT connection would
                // keep the title centered between the two edges.
                cs.clear(navBar.mainTitleView.id, ConstraintSet.LEFT)
                cs.clear(navBar.mainTitleView.id, ConstraintSet.RIGHT)
                cs.connect(navBar.mainTitleView.id, ConstraintSet.LEFT, navBar.leftBarButton.id, ConstraintSet.RIGHT, dpToPx(6))

                cs.applyTo(navBar.contentContainer)
                navBar.mainTitleView.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            }
        }

        gameDropDownButton = GameDropDownButton(requireContext(), VsType.Internet, navRatio).also() { gb ->
            gb.layoutParams = ConstraintLayout.LayoutParams(dpToPxS(180, navRatio), dpToPxS(34, navRatio))
            gb.id = View.generateViewId()
            gb.setOnClickListener {
                doIfPageActive {
                    // While the settings page is the current flag, a tap does not replace it with
                    // another overlay.
                    if (model.uiFlagInfo.value?.flag != UIFlag.GameSettingsPage) {
                        model.uiFlagInfo.value = UIFlagInfo(UIFlag.GameRadioGroupPage)
                    }
                }
            }
            gameDropDownButton = gb
        }
        mainLayout.addView(gameDropDownButton)

        // set game button
        gameSettingButton = GameSettingButton(requireContext(), ZLColor.blackSoft, navRatio).also() { gb ->
            gb.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, dpToPxS(34, navRatio))
            gb.id = View.generateViewId()
            gb.updateText(GameSettings.OnlineSetting.selectedGameName)
            gb.setOnClickListener {
                doIfPageActive {
                    if (model.uiFlagInfo.value?.flag != UIFlag.GameSettingsPage) {
                        // The info "0" opens the general settings page; the observer turns only
                        // "1" into match settings, which is what matchInfoView sends below.
                        model.uiFlagInfo.value = UIFlagInfo(UIFlag.GameSettingsPage, "0")
                    }
                }
            }
            gameSettingButton = gb
        }
        mainLayout.addView(gameSettingButton)

        // The two game buttons form a packed horizontal chain between the nav bar's left and right
        // edges, with a 6dp gap. The settings button follows the dropdown's top edge.
        ConstraintSet().also { cs ->
            cs.clone(mainLayout)
            cs.connect(gameDropDownButton.id, ConstraintSet.LEFT, navBar.id, ConstraintSet.LEFT)
            cs.connect(gameDropDownButton.id, ConstraintSet.RIGHT, gameSettingButton.id, ConstraintSet.LEFT, dpToPxS(6, navRatio))

            // Landscape non-pad: vertically centered inside the nav bar. Otherwise: placed just
            // below it.
            if ((ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) && !ZLDevice.isPadSize) {
                cs.connect(gameDropDownButton.id, ConstraintSet.TOP, navBar.id, ConstraintSet.TOP)
                cs.connect(gameDropDownButton.id, ConstraintSet.BOTTOM, navBar.id, ConstraintSet.BOTTOM)
            } else {
                cs.connect(gameDropDownButton.id, ConstraintSet.TOP, navBar.id, ConstraintSet.BOTTOM)
            }

            cs.connect(gameSettingButton.id, ConstraintSet.LEFT, gameDropDownButton.id, ConstraintSet.RIGHT)
            cs.connect(gameSettingButton.id, ConstraintSet.RIGHT, navBar.id, ConstraintSet.RIGHT)
            cs.connect(gameSettingButton.id, ConstraintSet.TOP, gameDropDownButton.id, ConstraintSet.TOP)

            cs.setHorizontalChainStyle(gameDropDownButton.id, ConstraintSet.CHAIN_PACKED)
            cs.setHorizontalChainStyle(gameSettingButton.id, ConstraintSet.CHAIN_PACKED)

            cs.applyTo(mainLayout)
        }

        // send game invitation button
        actionButton = StartGameButton(requireContext(), ZLColor.coffeeSoft, 2, 4).also() { ab ->
            ab.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, dpToPxS(48))
            ab.id = View.generateViewId()
            ab.actionText = getString(R.string.sendGameInvitation).uppercase()
            ab.updateAppearance(GameSettings.OnlineSetting.selectedGameName, model.selectedIds)
            ab.setOnClickListener {
                doIfPageActive {
                    actionButtonTapped()
                }
            }
            ab.matchInfoView.setOnClickListener {
                doIfPageActive {
                    if (model.uiFlagInfo.value?.flag != UIFlag.GameSettingsPage) {
                        model.uiFlagInfo.value = UIFlagInfo(UIFlag.GameSettingsPage, "1")
                    }
                }
            }
            actionButton = ab
        }
        contentLayout.addView(actionButton)

        // Width 0 means match-constraint in ConstraintLayout; the height is a fixed constant per
        // orientation.
        friendsSelectorView = FriendsSelectorView(requireContext()).also() { fv ->
            fv.layoutParams = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ViewGroup.LayoutParams(0, FriendsSelectorView.verticalViewH)
            } else {
                ViewGroup.LayoutParams(0, FriendsSelectorView.horizontalViewH)
            }
            fv.id = View.generateViewId()
            // The selector only edits the draggable view. The draggable view reports back through
            // onScreenAvatarUpdated, which is where model.selectedIds is changed and saved.
            fv.avatarToggleLambda = { playerId, isSelected ->
                if (isSelected) {
                    draggableView.addOnePlayer(playerId, null)
                } else {
                    draggableView.removeOnePlayer(playerId)
                }
            }
            fv.addFriendsLambda = {
                addFriendsTapped()
            }
            friendsSelectorView = fv
        }
        contentLayout.addView(friendsSelectorView)

        // The selector sits 6dp above the action button and spans the same width.
        ConstraintSet().also() { cs ->
            cs.clone(contentLayout)
            cs.connect(actionButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(12))
            cs.connect(actionButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(12))
            cs.connect(actionButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(12))

            cs.connect(friendsSelectorView.id, ConstraintSet.LEFT, actionButton.id, ConstraintSet.LEFT)
            cs.connect(friendsSelectorView.id, ConstraintSet.RIGHT, actionButton.id, ConstraintSet.RIGHT)
            cs.connect(friendsSelectorView.id, ConstraintSet.BOTTOM, actionButton.id, ConstraintSet.TOP, dpToPxS(6))

            cs.applyTo(contentLayout)
        }

        // The draggable view is inserted at child index 0, so it is drawn beneath the selector and
        // the action button that were added earlier.
        draggableView = DraggableAvatarView(requireContext(), model.minP, model.maxP, true, true, 248, 194).also() { v ->
            v.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            v.id = View.generateViewId()
            v.needShowOnlineStatus = true

            draggableView = v
        }
        // The delegate is held weakly, so the draggable view does not keep this fragment alive.
        draggableView.draggableAvatarDelegate = WeakReference<DraggableAvatarDelegate>(this)
        contentLayout.addView(draggableView, 0)
        // Restores the avatars from the ViewModel, so a recreated view shows the same players in
        // the same order.
        draggableView.addDefaultPlayers(model.selectedIds, emptyList())
        draggableView.updateImAvgTrustInfo(model.onlineIdSet)
        checkHandicapAndDisplayIfNeed()

        // The empty guide shows only when the grid has no adapter and no load is running. The
        // spinner shows only while loading with no cached list, so a reload over an existing list
        // leaves the list visible.
        model.queryStatus.observe(viewLifecycleOwner) {
            friendsSelectorView.emptyGuideView.visibility = if (friendsSelectorView.recyclerView.adapter == null && it != QueryStatus.Loading) {
                View.VISIBLE
            } else {
                View.GONE
            }

            setEmptyGuideViewText()
            if (it == QueryStatus.Loading) {
                if (AppVars.playerInfoArray.value == null) {
                    friendsSelectorView.recyclerViewContainer.showSpinner(null, 0, ZLColor.coffeeSoft.withAlpha(0.7f))
                }
            } else {
                friendsSelectorView.recyclerViewContainer.removeSpinner()
            }
        }

        AppVars.playerInfoArray.observe(viewLifecycleOwner) {
            // Selected ids are updated before the adapter and avatars are rebuilt, so both use the
            // ids that match the new list.
            model.updateSelectedIds()
            if (it != null && it.isNotEmpty()) {
                friendsSelectorView.createAdapter(model.selectedIds.toMutableSet(), model.onlineIdSet)
            } else {
                // A null or empty list removes the adapter, which lets the queryStatus observer
                // show the empty guide.
                friendsSelectorView.recyclerView.adapter = null
            }
            draggableView.addDefaultPlayers(model.selectedIds, emptyList())

            downloadAvatar_longList(AppVars.playerInfoArray.value?.map {it.id}?.toMutableList() ?: mutableListOf(), model.isFirstShowView)
            imManager.tryToRepeatGetFriendsOnlineIds()

            // After the first show, any list change ends the loading state here. On the first show
            // the status is left to the callbacks in loadFriendsList.
            if (!model.isFirstShowView) model.queryStatus.value = QueryStatus.Stop
        }

        // Keeps the current user's own id in onlineIdSet only while the IM client status is
        // opened.
        imManager.imStatus.observe(viewLifecycleOwner) {
            if (it == LCIMClient.LCIMClientStatus.LCIMClientStatusOpened) {
                if (LCUser.currentUser() != null) {
                    model.onlineIdSet.add(LCUser.currentUser().objectId)
                }
            } else {
                if (LCUser.currentUser() != null) {
                    model.onlineIdSet.remove(LCUser.currentUser().objectId)
                }
            }
        }

        // The single place where overlays and dialogs are opened. The flag lives in the ViewModel,
        // so an overlay that was open when the view was destroyed is shown again by the new view.
        // The two sheet flags are always set with a player id, which is why their info is
        // force-unwrapped.
        model.uiFlagInfo.observe(viewLifecycleOwner) {
            if (it != null) {
                when (it.flag) {
                    UIFlag.GameRadioGroupPage -> { showGameRadioGroupPage() }
                    UIFlag.GameSettingsPage -> { showSettingsPage(it.info == "1") }
                    UIFlag.MiniPlayerSettingSheetDialog -> { showMiniPlayerSettingSheetDialog(it.info!!) }
                    UIFlag.HandicapSheetDialog -> { showHandicapSheetDialog(it.info!!) }
                    else -> {}
                }
            }
        }

        // A load starts on the first show or when there is no cached list, but never while one is
        // already running, to avoid a duplicate request.
        if (model.isFirstShowView || AppVars.playerInfoArray.value == null) {
            if (model.queryStatus.value != QueryStatus.Loading) {
                loadFriendsList()
            }
        }

        // broadcast receiver
        mMessageReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action

                if (action == IntentActionName.AvatarImageDataUpdatedBroadcast.text) {
                    val playerId = intent.getStringExtra("playerId")

                    if (playerId != null) {
                        // The position in AppVars.playerInfoArray is used as the grid's adapter
                        // position. -1 (not found, or no list) skips the grid refresh.
                        val index = AppVars.playerInfoArray.value?.indexOfFirst { it.id == playerId } ?: -1
                        if (index >= 0) {
                            friendsSelectorView.recyclerView.adapter?.notifyItemChanged(index)
                        }

                        val theAvatar = draggableView.onScreenAvatars.firstOrNull { it.innerPlayerId == playerId }
                        if (theAvatar != null) {
                            theAvatar.update()
                        }

                        return
                    }
                }

                if (action == IntentActionName.OnlineIdsUpdatedBroadcast.text) {
                    // A missing extra gives an empty set, so every friend is then shown as
                    // offline.
                    val onlineIdSet = intent.getStringArrayExtra("onlineIdSet")?.toSet() ?: setOf()
                    // The set is replaced, not merged, and then pushed to both the grid and the
                    // avatars.
                    model.onlineIdSet = onlineIdSet.toMutableSet()

                    val adapter = friendsSelectorView.recyclerView.adapter
                    if (adapter is FriendsGradAdapter) {
                        adapter.updateOnlineStatus(model.onlineIdSet)
                    }
                    draggableView.updateImAvgTrustInfo(model.onlineIdSet)

                    return
                }

                if (action == IntentActionName.SettingUpdatedBroadcast.text) {
                    updateSettingText()
                    return
                }

                if (action == IntentActionName.CoinsUpdatedBroadcast.text) {
                    updateCoinsAmount()
                    return
                }
            }
        }

        // The same receiver is registered once per action. RECEIVER_NOT_EXPORTED limits it to
        // broadcasts from this app. The single unregisterReceiver call in onDestroyView removes
        // all four registrations.
        ContextCompat.registerReceiver(
            requireContext(), mMessageReceiver, IntentFilter(IntentActionName.AvatarImageDataUpdatedBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(), mMessageReceiver, IntentFilter(IntentActionName.SettingUpdatedBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(), mMessageReceiver, IntentFilter(IntentActionName.OnlineIdsUpdatedBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(), mMessageReceiver, IntentFilter(IntentActionName.CoinsUpdatedBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED
        )

        model.isFirstShowView = false
        // Applies the current insets now instead of waiting for the next insets change.
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    /**
     * Set in onViewCreated; it stays null if the view was never created, and the let in
     * onDestroyView skips that case.
     */
    private var mMessageReceiver: BroadcastReceiver? = null
    override fun onDestroyView() {
        super.onDestroyView()

        mMessageReceiver?.let { requireContext().unregisterReceiver(it) }
    }

    /**
     * A signed-out user raises popToHomePageFlag and nothing else runs. Otherwise the coin count
     * is refreshed and online-id polling restarts, which onPause stops.
     */
    override fun onResume() {
        super.onResume()

        if (LCUser.currentUser() == null) {
            AppVars.popToHomePageFlag.value = true
            return
        }

        if (view == null) return
        updateCoinsAmount()
        imManager.tryToRepeatGetFriendsOnlineIds()
    }

    override fun onPause() {
        super.onPause()

        imManager.stopRepeatGetOnlineIds()
    }

    /**
     * Permission is requested at most once per ViewModel lifetime. For example, the first tap
     * without permissions asks and returns with permissionAskAmount at 1; a second tap goes on to
     * send even if permission was refused.
     */
    private fun actionButtonTapped() {
        if (LCUser.currentUser() == null) {
            AppVars.popToHomePageFlag.value = true
            return
        }

        if (!(ZLDevice.hasCameraPermission && ZLDevice.hasAudioPermission) && (model.permissionAskAmount == 0)) {
            model.permissionAskAmount += 1
            checkCameraMicrophonePermission()
            return
        }

        // The current user's own entry; the name is passed through removeInvalidNameCharacters
        // before use.
        val selfPlayerInfo = PlayerInfo(LCUser.currentUser().objectId, LCUser.currentUser().username.removeInvalidNameCharacters(), AppVars.isProAccount, LCUser.currentUser()?.createdAt)

        val playerInfoArray = mutableListOf<PlayerInfo>()

        // Keeps the order of model.selectedIds. The literal "selfGeneralId" becomes the user's own
        // info, and ids missing from the cached friends list are skipped without notice.
        model.selectedIds.forEach {
            if (it == "selfGeneralId") {
                playerInfoArray.add(selfPlayerInfo)
                return@forEach
            }

            val thePlayerInfo = AppVars.playerInfoArray.value?.firstOrNull { pi ->
                pi.id == it
            }
            if (thePlayerInfo != null) {
                playerInfoArray.add(thePlayerInfo)
                return@forEach
            }
        }

        // The X01 handicap map is sent along with the players, whatever game is selected.
        tryToSendInvitation(playerInfoArray, model.handicapForX01Map)
    }

    /**
     * Only the error and no-item states rewrite the guide, each with its own retry or add-friends
     * action; other states leave the last text in place.
     */
    private fun setEmptyGuideViewText() {
        if (model.queryStatus.value == QueryStatus.QueryError) {
            friendsSelectorView.emptyGuideView.guideMsg.text = getString(R.string.failedToLoadFriendsList)
            friendsSelectorView.emptyGuideView.guideButton.textView.text = getString(R.string.btn_tryAgain)
            friendsSelectorView.emptyGuideView.guideButton.setOnClickListener {
                loadFriendsList()
            }
        } else if (model.queryStatus.value == QueryStatus.NoItem) {
            friendsSelectorView.emptyGuideView.guideMsg.text = getString(R.string.noFriendsYet)
            friendsSelectorView.emptyGuideView.guideButton.textView.text = getString(R.string.addFriends)
            friendsSelectorView.emptyGuideView.guideButton.setOnClickListener {
                addFriendsTapped()
            }
        }
    }

    private fun addFriendsTapped() {
        doIfPageActive {
            findNavController().navigate(OnlineArenaFragmentDirections.actionOnlineArenaToSearchUser())
        }
    }

    /**
     * Marks loading first, which makes the observer show the spinner and hide the guide. A success
     * callback with status 0 means no friends, anything else means items. A failure becomes
     * QueryError only when no cached list exists, so a failed refresh keeps the old list on
     * screen.
     */
    private fun loadFriendsList() {
        model.queryStatus.value = QueryStatus.Loading

        downloadFriendsList({ status ->
            if (status == 0) {
                model.updateSelectedIds()
                model.queryStatus.value = QueryStatus.NoItem
            } else {
                model.queryStatus.value = QueryStatus.HasItems
            }
            friendsSelectorView.recyclerViewContainer.removeSpinner()

            // Avatars are fetched for every id in the list that has just been stored.
            downloadAvatar_longList(AppVars.playerInfoArray.value?.map {it.id}?.toMutableList() ?: mutableListOf())
        }, { error ->
            friendsSelectorView.recyclerViewContainer.removeSpinner()

            if ((AppVars.playerInfoArray.value?.map {it.id}?.toMutableList() ?: mutableListOf<String>()).isEmpty()) {
                model.queryStatus.value = QueryStatus.QueryError
            }
        })
    }

    /**
     * Overlay pages are tagged, blurred over mainLayout and faded in over 240 ms. Dismissing one
     * clears the flag, so it does not reopen when the view is recreated.
     */
    private fun showGameRadioGroupPage() {
        GameRadioGroupPage(requireContext(), VsType.Internet).also { p ->
            p.alpha = 0f
            p.tag = blurPageTag
            p.setBlurEffect(mainLayout)
            p.dismissLambda = {
                model.uiFlagInfo.value = null
            }
            mainLayout.addView(p)
            p.animate().alpha(1f).setDuration(240).start()
        }
    }

    /**
     * isForMatchSettings comes from the flag info "1". The rules link navigates using the game
     * selected at the time of the tap.
     */
    private fun showSettingsPage(isForMatchSettings: Boolean = false) {
        val theGameName = GameSettings.OnlineSetting.selectedGameName

        GameSettingsPage(requireContext(), theGameName, isForMatchSettings, true).also { p ->
            p.alpha = 0f
            p.tag = blurPageTag
            p.setBlurEffect(mainLayout)
            p.dismissLambda = {
                model.uiFlagInfo.value = null
            }
            p.setShowDartsRuleLambda {
                if (isPageActive) {
                    stopPageShortly()

                    val r = DartsRuleNavDirections(GameSettings.OnlineSetting.selectedGameName)
                    findNavController().navigate(r)
                }
            }
            mainLayout.addView(p)
            p.animate().alpha(1f).setDuration(240).start()
        }
    }

    private fun updateCoinsAmount() {
        coinsAmountButton.updateAmount()
    }

    private fun updateSettingText() {
        gameDropDownButton.updateAppearance()
        gameSettingButton.updateText(GameSettings.OnlineSetting.selectedGameName)
        actionButton.updateAppearance(GameSettings.OnlineSetting.selectedGameName, model.selectedIds)

        checkHandicapAndDisplayIfNeed()
    }

    /**
     * Only X01 offers handicaps. Options come from handicapArray, and the list stops at the first
     * handicap that would leave 1 point or less. With an initial score of 301, a handicap of 100
     * shows "(-100)   201", while 300 leaves 1, so that entry and every later one are dropped.
     * Only the end of the list is cut, so the chosen position still indexes handicapArray
     * correctly.
     */
    private fun showHandicapSheetDialog(playerId: String) {
        val theGameName = GameSettings.OnlineSetting.selectedGameName

        if (theGameName == GameName.GameX01) {
            val setInitialScore = GameSettings.getInitialScore(theGameName, null, VsType.Internet)
            var shouldTruncate = false
            val texts = GameSettings.X01Setting.handicapArray.mapNotNull { h ->
                if (shouldTruncate) return@mapNotNull null

                val finalScore = setInitialScore - h.toInt()

                if (finalScore <= 1) {
                    shouldTruncate = true
                    return@mapNotNull null
                }

                if (h.toInt() == 0) {
                    return@mapNotNull "(${getString(R.string.noHandicap)})   $setInitialScore"
                } else {
                    return@mapNotNull "(-$h)   $finalScore"
                }
            }

            val playerName = getPlayerNameById(requireContext(), playerId).uppercase()
            val title = "${getString(R.string.setHandicapForPlayerX)}: $playerName"

            showDialog(AppDialogCreator.sheetDialog(requireContext(), title, texts) {pos ->
                model.uiFlagInfo.value = null
                // The callback can arrive after the fragment has lost its context; it then only
                // clears the flag.
                context ?: return@sheetDialog

                // If the player was removed from the screen while the sheet was open, the choice
                // is ignored.
                val index = draggableView.onScreenAvatars.map {it.playerId}.indexOfFirst {it == playerId}

                if (index < 0) return@sheetDialog

                model.handicapForX01Map[playerId] = GameSettings.X01Setting.handicapArray[pos]
                checkHandicapAndDisplayIfNeed()
            }.also {d ->
                d.setOnCancelListener {
                    model.uiFlagInfo.value = null
                }
            })
        } else {
            // For other games the flag is cleared at once, so no pending dialog state remains.
            model.uiFlagInfo.value = null
        }
    }

    /**
     * The options depend on the game (handicap types only) and on the player (your own avatar
     * cannot be deselected). With no options, the flag is cleared and nothing opens.
     */
    private fun showMiniPlayerSettingSheetDialog(playerId: String) {
        val availableItems = mutableListOf<String>()

        if (GameType.handicapTypes.contains(GameSettings.OnlineSetting.selectedGameName)) {
            availableItems.add(getString(R.string.handicapSettings))
        }

        if (getPlayerTypeById(playerId) != PlayerType.SelfUser) {
            availableItems.add(getString(R.string.deselect))
        }

        if (availableItems.isEmpty()) {
            model.uiFlagInfo.value = null
            return
        }

        val title = getPlayerNameById(requireContext(), playerId).uppercase()

        showDialog(AppDialogCreator.sheetDialog(requireContext(), title, availableItems.toList()) { pos ->
            model.uiFlagInfo.value = null

            val index = draggableView.onScreenAvatars.map {it.playerId}.indexOfFirst {it == playerId}
            if (index < 0) return@sheetDialog

            if (context == null) return@sheetDialog

            // The choice is matched by its text, because the position of an option shifts with
            // which options were added.
            val targetItem = availableItems[pos]
            if (targetItem == getString(R.string.handicapSettings)) {
                if (!model.selectedIds.contains(playerId)) return@sheetDialog
                if (!GameType.handicapTypes.contains(GameSettings.OnlineSetting.selectedGameName)) return@sheetDialog

                // Instead of opening directly, this sets the flag again, so the observer opens the
                // handicap sheet as a second step.
                model.uiFlagInfo.value = UIFlagInfo(UIFlag.HandicapSheetDialog, playerId)

                return@sheetDialog
            }

            if (targetItem == getString(R.string.deselect)) {
                // Deselecting goes through the selector, the same path as tapping the friend
                // there.
                friendsSelectorView.deselectAvatar(playerId)
                return@sheetDialog
            }
        }.also {d ->
            d.setOnCancelListener {
                model.uiFlagInfo.value = null
            }
        })
    }

    /**
     * For X01, stored handicaps are checked against the current x01Value. They may need lowering
     * because the score setting can change after a handicap was chosen. Other games only hide the
     * labels and keep the stored values.
     */
    private fun checkHandicapAndDisplayIfNeed() {
        val theGameName = GameSettings.OnlineSetting.selectedGameName

        if (theGameName == GameName.GameX01) {
            val x01Value = GameSettings.OnlineSetting.x01Value

            draggableView.onScreenAvatars.forEach { a ->
                var hc = model.handicapForX01Map.get(a.playerId)

                // a handicap that leaves 1 point or less is lowered by 40 until it leaves more
                while ((hc != null) && ((x01Value - hc) <= 1)) {
                    // Worked example: with x01Value 301 and a stored handicap of 300, 1 point is
                    // left, so the handicap becomes 260 and leaves 41. The lowered value is
                    // written back to the map.
                    hc -= 40
                    model.handicapForX01Map[a.playerId] = hc
                }

                // hc stays null for a player with no stored handicap and is passed as null.
                a.displayHandicap(x01Value, hc)
            }
        } else {
            draggableView.onScreenAvatars.forEach { a ->
                a.removeHandicap()
            }
        }
    }

    // draggable avatar delegate
    override fun onScreenAvatarTapped(playerId: String) {
        doIfPageActive {
            model.uiFlagInfo.value = UIFlagInfo(UIFlag.MiniPlayerSettingSheetDialog, playerId)
        }
    }

    /**
     * The only place where the selection is changed and saved. The list comparison is element by
     * element and in order, so reordering avatars by dragging is also saved, while an unchanged
     * list skips the write.
     */
    override fun onScreenAvatarUpdated() {
        val theGameName = GameSettings.OnlineSetting.selectedGameName
        val onScreenIds = draggableView.onScreenAvatars.map { it.playerId }.toMutableList()
        actionButton.updateAppearance(theGameName, onScreenIds)

        val newIds = draggableView.onScreenAvatars.map { it.playerId }.toMutableList()
        if (model.selectedIds != newIds) {
            model.selectedIds = newIds.toMutableList()
            model.saveSelectedIdsToDevice()
        }

        draggableView.updateImAvgTrustInfo(model.onlineIdSet)

        checkHandicapAndDisplayIfNeed()
    }

    /**
     * While an avatar is being long-pressed, the selector ignores interaction, until
     * avatarLongPressFinished clears the flag.
     */
    override fun avatarLongPressInProgress() {
        friendsSelectorView.shouldPreventInteraction = true
    }

    override fun avatarLongPressFinished() {
        friendsSelectorView.shouldPreventInteraction = false
    }

    /**
     * When a bottom inset exists but is smaller than AppVars.dotNavH, the bottom padding is 12dp
     * less than ZLDevice.uiInsetB; otherwise uiInsetB is used as is.
     */
    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)

        if ((insets.bottom != 0) && (insets.bottom < AppVars.dotNavH)) {
            contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, ZLDevice.uiInsetB - dpToPxS(12))
        } else {
            contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, ZLDevice.uiInsetB)
        }
    }

    /**
     * Back first closes an open overlay, found by its tag, through tryToDismiss; only with no
     * overlay open does it pop this screen.
     */
    override fun popBackIfCan() {
        if (mainLayout.findViewWithTag<View>(blurPageTag) != null) {
            val blurPage = mainLayout.findViewWithTag<View>(blurPageTag) as BlurPage
            blurPage.tryToDismiss()
        } else {
            findNavController().popBackStack()
        }
    }
}
