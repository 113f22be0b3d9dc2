/*
 * Builds the lobby page in code: a segmented control sits above two pages that fill the same area,
 * and only one of them is visible. The room and user data live in LobbyViewModel. A main-thread
 * Handler refills that data from cloud calls between onResume and onPause, and observers of the
 * model's LiveData rebuild the room cards. Joining and creating a room go through cloud functions,
 * while watching sends an IM to the room's creator. View state such as the segment and the open
 * create page is copied into the model in onDestroyView and read back in onViewCreated.
 */
package com.obvodor.dartsmind.lobby

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.nav.ActionGlobalUserProfile
import app.nav.ActionGlobalWatchGame
import app.nav.JoinLobbyGameAction

import cn.leancloud.LCCloud
import cn.leancloud.LCUser

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.removeInvalidNameCharacters
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.OnlineSetting
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.onlineGame.CanSendGameInvitationFragment
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.onlineGame.InvitationPayload
import com.obvodor.dartsmind.onlineGame.OnlineGameStatus
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLScrollView
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import com.obvodor.dartsmind.zlSupport.setBlurEffect

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * The game lobby: segment 0 lists the open and running lobby rooms (join, watch, the own room and
 * creating one), segment 1 lists the online users (profile, invite to play). Both lists are
 * fetched from the cloud every 6 s while the page is shown.
 */
class LobbyFragment : CanSendGameInvitationFragment(), OnlineUsersPageDelegate, OnlinePlayersListAdapter.OnItemClickListener {

    /**
     * Scoped to the fragment, so it outlives a rebuilt view, while the lateinit views below are
     * created again in each onViewCreated.
     */
    private val model: LobbyViewModel by viewModels()

    private lateinit var segmentedControl: ZLSegmentedControl
    private lateinit var gamesScrollView: ZLScrollView
    private lateinit var gamesBox: LinearLayout
    private lateinit var createGameButton: ZLButton
    private lateinit var onlineUsersView: RecyclerView
    private lateinit var onlinePlayersListAdapter: OnlinePlayersListAdapter
    /**
     * Set while the create page is on screen; its dismissLambda sets it back to null.
     */
    private var createLobbyGamePage: CreateLobbyGamePage? = null
    /**
     * The handler of the polling loop; null while the page is paused, and replaced on every
     * resume.
     */
    private var timerHandler: Handler? = null
    private var receiver: BroadcastReceiver? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navBar.setTitle(getString(R.string.gameLobby))

        segmentedControl = ZLSegmentedControl(
            requireContext(), listOf(getString(R.string.lobbyGame), getString(R.string.onlineUsers)), maxRatio = navRatio
        ).also {
            it.layoutParams = ConstraintLayout.LayoutParams(0, dpToPxS(32, navRatio))
            it.id = View.generateViewId()
            // onSelectLambda is attached only after the index is restored, and showSegment at the
            // end of setup shows the matching page.
            it.currentIndex = model.currentSegIndex
            it.onSelectLambda = { index, _ -> showSegment(index) }
        }
        contentLayout.addView(segmentedControl)

        gamesBox = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        gamesScrollView = ZLScrollView(requireContext()).apply {
            // A size of 0×0 lets the constraints decide it: both pages fill the space from under
            // the control down to the bottom.
            layoutParams = ConstraintLayout.LayoutParams(0, 0)
            id = View.generateViewId()
            // isFillViewport stretches gamesBox to at least the visible height when there are only
            // a few cards.
            isFillViewport = true
            addView(gamesBox)
        }
        contentLayout.addView(gamesScrollView)

        // Made once per view; each updateRoomCards removes it together with the cards and adds it
        // back at the top of gamesBox.
        createGameButton = ZLButton(requireContext(), ZLButtonSize.Action, navRatio).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPxS(48, navRatio)).apply {
                setMargins(dpToPxS(12), dpToPxS(12), dpToPxS(12), dpToPxS(6))
            }
            buttonText = getString(R.string.createGame).uppercase()
            bgColor = ZLColor.coffeeSoft
            setOnClickListener { doIfPageActive { showCreateLobbyGamePage() } }
        }

        // The adapter starts from a copy of the cached list, so the last fetched users show at
        // once after the view is rebuilt.
        onlinePlayersListAdapter = OnlinePlayersListAdapter(requireContext(), ArrayList(model.userDataArray), this)
        onlineUsersView = RecyclerView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(0, 0)
            id = View.generateViewId()
            layoutManager = LinearLayoutManager(requireContext())
            adapter = onlinePlayersListAdapter
        }
        contentLayout.addView(onlineUsersView)

        ConstraintSet().also {
            it.clone(contentLayout)
            it.connect(segmentedControl.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(10))
            it.connect(segmentedControl.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(12))
            it.connect(segmentedControl.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(12))
            // Both pages get the same rectangle under the control; showSegment decides which one
            // is seen.
            for (page in listOf(gamesScrollView.id, onlineUsersView.id)) {
                it.connect(page, ConstraintSet.TOP, segmentedControl.id, ConstraintSet.BOTTOM, dpToPxS(6))
                it.connect(page, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                it.connect(page, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                it.connect(page, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            }
            it.applyTo(contentLayout)
        }
        showSegment(model.currentSegIndex)

        // One fetch sets both values, so the cards can be rebuilt twice in a row; each rebuild
        // starts from an empty gamesBox.
        model.cellDataArray.observe(viewLifecycleOwner) { updateRoomCards() }
        model.selfRoomCardData.observe(viewLifecycleOwner) { updateRoomCards() }
        // Comparing with true makes a null value hide the spinner.
        model.isCreatingGame.observe(viewLifecycleOwner) {
            if (it == true) mainLayout.showSpinner() else mainLayout.removeSpinner()
        }

        // Reopens the create page if one was open when the last view was destroyed, using the
        // saved player amount and uiSignal.
        if (model.hasCreateGamePage) showCreateLobbyGamePage()

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    IntentActionName.ToWatchGameFragmentBroadcast.text -> {
                        val gameContextString = intent.getStringExtra("gameContextString") ?: return
                        val lobbyGameKey = intent.getStringExtra("lobbyGameKey") ?: return
                        // Clears the pending watch marker before leaving for the watch screen; the
                        // isAdded check keeps a detached fragment from navigating.
                        model.watchingRedisKey.value = null
                        if (isAdded) findNavController().navigate(ActionGlobalWatchGame(gameContextString, lobbyGameKey))
                    }
                    IntentActionName.OnlineIdsUpdatedBroadcast.text -> {
                        // A missing extra gives an empty set rather than keeping the old ids.
                        model.onlineIdSet = intent.getStringArrayExtra("onlineIdSet")?.toSet() ?: setOf()
                    }
                    IntentActionName.SelfLobbyGameNotExistBroadcast.text -> {
                        model.selfRoomCardData.value = null
                    }
                    // a user's avatar or recent X01 average arrived: redraw that user's row
                    IntentActionName.AvatarImageDataUpdatedBroadcast.text, IntentActionName.X01ppdFetchedBroadcast.text -> {
                        // If the user is not in the current list, indexOfFirst gives -1 and no row
                        // is redrawn.
                        val index = onlinePlayersListAdapter.userDataArray.indexOfFirst { it.userId == intent.getStringExtra("playerId") }
                        if (index >= 0) onlinePlayersListAdapter.notifyItemChanged(index)
                    }
                }
            }
        }
        // There is one registration per action, but it is the same receiver object, so the single
        // unregisterReceiver call in onDestroyView removes all of them.
        for (action in listOf(IntentActionName.ToWatchGameFragmentBroadcast, IntentActionName.OnlineIdsUpdatedBroadcast, IntentActionName.SelfLobbyGameNotExistBroadcast,
                IntentActionName.AvatarImageDataUpdatedBroadcast, IntentActionName.X01ppdFetchedBroadcast)) {
            // RECEIVER_NOT_EXPORTED lets only this app's own broadcasts reach the receiver.
            ContextCompat.registerReceiver(requireContext(), receiver, IntentFilter(action.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    override fun onResume() {
        super.onResume()
        // Stopping first means a repeated onResume never leaves two polling loops running.
        stopTimer()
        timerHandler = Handler(Looper.getMainLooper())
        // Each run posts itself again 6000 ms later, so the loop ends only when stopTimer clears
        // the handler's queue.
        val runnable = object : Runnable {
            override fun run() {
                fetchLobbyGames()
                fetchOnlineUsers()
                timerHandler?.postDelayed(this, 6000)
            }
        }
        // The first fetch runs right after onResume returns instead of after 6 s.
        timerHandler?.postDelayed(runnable, 1)
    }

    override fun onPause() {
        super.onPause()
        stopTimer()
    }

    override fun onDestroyView() {
        // The model survives the view, so these values are what onViewCreated reads back on the
        // next build.
        model.currentSegIndex = segmentedControl.currentIndex
        model.hasCreateGamePage = createLobbyGamePage != null
        // When no page is open, the old amount is kept, so the next page opens with the last
        // amount used.
        model.createGamePagePAmount = createLobbyGamePage?.currentPlayerAmount ?: model.createGamePagePAmount
        model.createGamePageUISignal = createLobbyGamePage?.uiSignal ?: 0
        createLobbyGamePage = null
        // The receiver is unregistered here because it was registered in onViewCreated; if it
        // stayed registered, its handlers could touch views that no longer exist.
        receiver?.let { requireContext().unregisterReceiver(it) }
        receiver = null
        super.onDestroyView()
    }

    private fun stopTimer() {
        // Passing null removes every pending post on this handler, including the self-posting
        // runnable.
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler = null
    }

    /**
     * Any index other than 0 or 1 hides both pages.
     */
    private fun showSegment(index: Int) {
        model.currentSegIndex = index
        gamesScrollView.visibility = if (index == 0) View.VISIBLE else View.GONE
        onlineUsersView.visibility = if (index == 1) View.VISIBLE else View.GONE
    }

    // ---------------------------------------------------------------------------------- rooms

    /**
     * getLobbyGames answers [[redisKeys], [redisValues]]. The own room goes to selfRoomCardData,
     * every other room to cellDataArray.
     */
    private fun fetchLobbyGames() {
        // Without a signed-in user nothing is fetched, because selfId is what separates the user's
        // own room from the rest.
        val selfId = LCUser.currentUser()?.objectId ?: return
        // This is set when the request is sent, before any answer arrives and whether or not the
        // call succeeds.
        model.getGamesCalled.value = true
        // Errors are dropped, and the next tick retries 6 s later.
        LCCloud.callFunctionInBackground<Any>("getLobbyGames", mapOf("appVersion" to "4227")).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {}
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
            override fun onNext(t: Any) {
                // An answer of any other shape is ignored, and the current lists stay as they are.
                val results = t as? List<List<String?>> ?: return
                // Keys and values are paired by index, so an answer whose two lists differ in
                // length is rejected whole.
                if (results.size != 2 || results[0].size != results[1].size) return
                model.getLobbyGamesTime = System.currentTimeMillis()
                // Only the cached copy turns null into an empty string; the loop below skips null
                // entries instead.
                model.fetchedKeyValues.value = listOf(results[0].map { it ?: "" }, results[1].map { it ?: "" })
                var selfRoom: LobbyCellData? = null
                val rooms = mutableListOf<LobbyCellData>()
                for (i in results[0].indices) {
                    val redisKey = results[0][i] ?: continue
                    val redisValue = results[1][i] ?: continue
                    // A key needs at least six '|'-separated fields and a value must contain '##'
                    // before it is parsed. For example, "a|b|c|d|e" splits into 5 fields and is
                    // skipped.
                    if (redisKey.split("|").size < 6 || !redisValue.contains("##")) continue
                    val cellData = LobbyCellData(redisKey, redisValue)
                    // If several rooms carry the user's creator id, the last one becomes selfRoom
                    // and the earlier ones are dropped.
                    if (cellData.creatorId == selfId) selfRoom = cellData else rooms.add(cellData)
                }
                // Both values are set even when empty, so a room missing from the answer also
                // disappears from the page.
                model.selfRoomCardData.value = selfRoom
                model.cellDataArray.value = rooms
            }
        })
    }

    /**
     * The cards are rebuilt in a fixed order: the create button, then the user's own room, then
     * the other rooms in the order they were fetched.
     */
    private fun updateRoomCards() {
        gamesBox.removeAllViews()
        gamesBox.addView(createGameButton)
        model.selfRoomCardData.value?.let { cellData ->
            gamesBox.addView(SelfRoomCard(requireContext()).also { card ->
                card.layoutParams = roomCardLayoutParams()
                card.update(cellData)
                // "Your game is from another device" only over a room made on another device.
                card.topMask.visibility = if (cellData.zlUID == ZLDevice.zlUID) View.GONE else View.VISIBLE
                // A full own room shows the full label; the own card has no join or watch action.
                card.fullLabel.visibility = if (cellData.isFull) View.VISIBLE else View.GONE
                // The own room is handled in the floating circle.
                card.rightButton.buttonText = getString(R.string.yourLobbyGame).uppercase()
                card.rightButton.setOnClickListener { doIfPageActive { lobbyManager.showLobbyGameCircleIfNeed() } }
            })
        }
        model.cellDataArray.value?.forEach { cellData ->
            gamesBox.addView(RoomCard(requireContext()).also { card ->
                card.layoutParams = roomCardLayoutParams()
                card.update(cellData)
                // A started room can only be watched. An open room can be joined, but its button
                // is disabled once every seat is taken.
                if (cellData.isGameStarted) {
                    card.rightButton.buttonText = getString(R.string.watch).uppercase()
                    card.rightButton.setOnClickListener { doIfPageActive { watchLobbyGame(cellData) } }
                } else {
                    card.rightButton.buttonText = getString(R.string.join).uppercase()
                    card.rightButton.isEnabled = !cellData.isFull
                    card.rightButton.setOnClickListener { doIfPageActive { tryToJoinLobbyGame(cellData) } }
                }
            })
        }
    }

    /**
     * Each card gets its own params object; 6dp above and below each card makes a 12dp gap between
     * neighbouring cards.
     */
    private fun roomCardLayoutParams() =
        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RoomCard.viewH).apply {
            setMargins(dpToPxS(12), dpToPxS(6), dpToPxS(12), dpToPxS(6))
        }

    /**
     * Like the new-room banner: a lobby game of my own made on this device may be replaced
     * (confirm), one from another device blocks joining; error "100" means I have none.
     */
    private fun tryToJoinLobbyGame(cellData: LobbyCellData) {
        val myUid = LCUser.currentUser()?.objectId ?: return
        // Marks the room being joined while the check and the join run; joinLobbyGame clears it
        // when its answer or error comes back.
        model.joiningRedisKey.value = cellData.redisKey
        LCCloud.callFunctionInBackground<Any>("checkIfExistMyLobbyGame", mapOf("userId" to myUid)).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {}
            override fun onComplete() {}
            override fun onNext(t: Any) {
                // The answer is the key of the user's existing room, and its zlUID part shows
                // which device made it.
                val s = t as? String ?: return
                if (!isAdded) return
                if (ZLDevice.zlUID == LobbyRedisKeyInfo(s).zlUID) {
                    showDialog(AppDialogCreator.normalAlertDialog(
                        requireContext(),
                        listOf(getString(R.string.btn_cancel), getString(R.string.join)),
                        getString(R.string.createdGameWillBeDeletedIfJoin),
                        destructiveIndex = 1
                    ) { index -> if (index == 1) joinLobbyGame(cellData.redisKey) })
                } else {
                    showDialog(AppDialogCreator.simpleAlertDialog(requireContext(), getString(R.string.cannotJoinReminder)))
                }
            }
            override fun onError(e: Throwable) {
                // Any error other than "100" ends the attempt with a toast and no join.
                if (e.message == "100") joinLobbyGame(cellData.redisKey)
                else AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToJoinLobbyGame)
            }
        })
    }

    private fun joinLobbyGame(redisKey: String) {
        val myUid = LCUser.currentUser()?.objectId ?: return
        // The username is filtered with removeInvalidNameCharacters before it is sent; without a
        // username no call is made.
        val myUsername = LCUser.currentUser()?.username?.let { removeInvalidNameCharacters(it) } ?: return
        // Sent as a "1" or "0" string, the same form that createLobbyGame writes for each seat.
        val myIsSupportVideo = if (onlineGameManager.isDeviceSupportVideoGame) "1" else "0"
        LCCloud.callFunctionInBackground<Any>(
            "JoinLobbyGame",
            mapOf("redisKey" to redisKey, "userId" to myUid, "username" to myUsername, "isSupportVideo" to myIsSupportVideo)
        ).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {}
            override fun onComplete() {}
            override fun onNext(t: Any) {
                // Cleared before the type check, so an answer that is not a string still ends the
                // joining state.
                model.joiningRedisKey.value = null
                val redisValue = t as? String ?: return
                // The string answer is passed to the join screen as the room's value, together
                // with its key.
                if (isAdded) findNavController().navigate(JoinLobbyGameAction(redisKey, redisValue))
            }
            override fun onError(e: Throwable) {
                model.joiningRedisKey.value = null
                // The known error codes get their own message; any other error, including one with
                // no message, gets the generic failure toast.
                AppVars.toastInfoFlag.value = ToastInfo(when (e.message) {
                    "100" -> R.string.lobbyGameExpired
                    "102" -> R.string.otherPlayersAlreadyJoined
                    "103" -> R.string.youAlreadyJoinedOnAnotherDevice
                    else -> R.string.failedToJoinLobbyGame
                })
            }
        })
    }

    /**
     * Asks the room's creator for its watch room; the answer (CanJoinWatchRoom) is taken only
     * while toWatchRedisKey still names this room, that is for 8 s.
     */
    private fun watchLobbyGame(cellData: LobbyCellData) {
        // When a watch room cannot be joined now, nothing is marked and no request is sent.
        if (!watchRoomManager.canJoinWatchRoomNow) return
        lobbyManager.toWatchRedisKey = cellData.redisKey
        model.watchingRedisKey.value = cellData.redisKey
        // After 8 s, each marker is cleared only if it still names this room, so a newer watch
        // request made in the meantime is kept.
        delay(8000) {
            if (lobbyManager.toWatchRedisKey == cellData.redisKey) lobbyManager.toWatchRedisKey = null
            if (model.watchingRedisKey.value == cellData.redisKey) model.watchingRedisKey.value = null
        }
        // A watcher has no game of its own (sendDartMessageToMates needs one): the room id is the code
        imManager.sendTextIM(cn.leancloud.im.v2.messages.LCIMTextMessage().apply {
            // The text is a single "-"; what the creator needs to answer travels in attrs, and the
            // creator is the only recipient.
            text = "-"
            attrs = mapOf("msgCode" to cellData.roomId, "msgCat" to DartIMCat.WantToWatchGame.text, "appVersion" to "4.2.27", "lobbyGameKey" to cellData.redisKey)
        }, listOf(cellData.creatorId), "lobby")
    }

    // ---------------------------------------------------------------------------------- create

    private fun showCreateLobbyGamePage() {
        // Stops a second create page from opening on top of one already shown.
        if (createLobbyGamePage != null) return
        val page = CreateLobbyGamePage(requireContext(), model.createGamePagePAmount, model.createGamePageUISignal).also {
            it.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            it.id = View.generateViewId()
            // Clearing both the field and the model flag on dismiss keeps a later view rebuild
            // from reopening the page.
            it.dismissLambda = { createLobbyGamePage = null; model.hasCreateGamePage = false }
            it.onCreateGame = { playerAmount -> createLobbyGame(playerAmount) }
        }
        createLobbyGamePage = page
        model.hasCreateGamePage = true
        mainLayout.addView(page)
        page.startAnimation { page.setBlurEffect(mainLayout) }
    }

    /**
     * The room's game info names me and (playerAmount - 1) empty seats. The stored value is the
     * game info, "##", one video flag per seat, and "|0" (not started).
     */
    private fun createLobbyGame(playerAmount: Int) {
        val currentUser = LCUser.currentUser() ?: return
        // Creating stops without a message unless the online game status is Available.
        if (onlineGameManager.data.status != OnlineGameStatus.Available) return
        val myInfo = PlayerInfo(currentUser.objectId, removeInvalidNameCharacters(currentUser.username), AppVars.isProAccount, currentUser.createdAt)
        // For example, playerAmount 3 gives [me, empty, empty].
        val players = listOf(myInfo) + List(playerAmount - 1) { PlayerInfo("emptyPlayerId", "-", false) }
        // X01 carries one handicap a seat (none in a lobby room), as an invitation does
        val handicapString = if (OnlineSetting.selectedGameName == GameName.GameX01) stringArrayToString(players.map { "0" }) else null
        val payload = InvitationPayload(players, myInfo, OnlineSetting.selectedGameName, handicapString)
        // A payload that reports an error is never sent to the cloud.
        if (payload.errorString != null) {
            AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToCreateLobbyGame)
            return
        }
        // Only the user's own seat can be "1", and only on a device that supports video games.
        val videoFlags = players.map { if (it.id == myInfo.id && onlineGameManager.isDeviceSupportVideoGame) "1" else "0" }
        // For example, with two seats this is the game info, "##", the two flags joined by
        // stringArrayToString, and "|0".
        val redisValue = "${payload.gameInfoString}##${stringArrayToString(videoFlags)}|0"
        // The invitation's message code also serves as the room id; it is saved to the device only
        // after the cloud accepts the room.
        val roomId = payload.messageCode

        // The spinner appears through the isCreatingGame observer, and both onNext and onError
        // hide it again.
        model.isCreatingGame.value = true
        LCCloud.callFunctionInBackground<Any>("createLobbyGame", mapOf(
            "roomId" to roomId,
            "userId" to myInfo.id,
            "redisValue" to redisValue,
            "zlUID" to ZLDevice.zlUID,
            "appVersion" to "4227",
            "alreadyStarted" to "0"
        )).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {}
            override fun onComplete() {}
            override fun onNext(t: Any) {
                model.isCreatingGame.value = false
                // If the answer is not a string, handling ends here with the spinner already off
                // and nothing saved.
                val redisKey = t as? String ?: return
                onlineGameManager.saveMsgCodeToDevice(roomId)
                lobbyManager.saveResidualCreatedRoomInfo(redisKey)
                // The broadcast carries the key, the value and the room's lifetime, so the
                // floating circle can show the new room in mini mode.
                sendBroadcast(IntentActionName.ShowFloatingCircleBroadcast, Bundle().apply {
                    putString("redisKey", redisKey)
                    putString("redisValue", redisValue)
                    putDouble("ttl", lobbyManager.lobbyRoomTTL)
                    putBoolean("isMiniMode", true)
                })
                // Fetches at once so the new room appears as the user's own card without waiting
                // for the next 6 s tick.
                fetchLobbyGames()
            }
            override fun onError(e: Throwable) {
                model.isCreatingGame.value = false
                AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToCreateLobbyGame)
            }
        })
    }

    // ---------------------------------------------------------------------------------- users

    /**
     * getOnlineUsers answers [[keys "…|userId"], [trust strings]] of the users online now.
     */
    private fun fetchOnlineUsers() {
        // Runs only for a signed-in user, even though the call itself sends no user id.
        LCUser.currentUser() ?: return
        LCCloud.callFunctionInBackground<Any>("getOnlineUsers", mapOf("appVersion" to "4227")).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {}
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
            override fun onNext(t: Any) {
                val results = t as? List<List<String>> ?: return
                // isAdded is checked because the answer can arrive after the page has gone.
                if (results.size != 2 || !isAdded) return
                model.isOnlineUserFetched = true
                // The adapter parses the keys and the trust strings into its userDataArray. The
                // model then keeps that list for cellRightButtonTapped and for a rebuilt view.
                onlinePlayersListAdapter.userDataArrayFetched(results[0], results[1], true)
                model.userDataArray = onlinePlayersListAdapter.userDataArray
            }
        })
    }

    /**
     * Adapter taps are routed to the delegate methods, so a list tap and a delegate call behave
     * the same.
     */
    override fun onItemClick(playerId: String, playerName: String, isPro: Boolean) = onlineUserTapped(playerId, playerName, isPro)

    override fun onRightButtonClick(playerId: String) = cellRightButtonTapped(playerId)

    override fun onlineUserTapped(playerId: String, playerName: String, isPro: Boolean) {
        doIfPageActive { findNavController().navigate(ActionGlobalUserProfile(playerId, playerName, isPro)) }
    }

    override fun cellRightButtonTapped(playerId: String) {
        // The lookup uses the model's list, so a user who dropped out of the last fetch cannot be
        // invited.
        val userData = model.userDataArray.firstOrNull { it.userId == playerId } ?: return
        showInviteToPlayPage(userData.userId, userData.username, userData.isPro)
    }
}
