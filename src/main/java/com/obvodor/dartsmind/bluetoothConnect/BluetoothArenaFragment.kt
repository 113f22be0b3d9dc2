/*
 * Lays out the arena in code: a game drop-down and a settings button chained under the nav bar, a
 * draggable avatar board filling the content, and a start button pinned to the bottom. Each
 * overlay (game picker, settings page, player menu, handicap sheet) opens when a UIFlagInfo is
 * written to model.uiFlagInfo, and the observer shows it. State lives in the view model:
 * playerInfoArray holds every joined player, selectedPlayerInfoArray the playing ones in order,
 * and handicapForX01Map the X01 handicaps by id. A settings broadcast refreshes the buttons and
 * the handicap badges, and board changes rebuild the selection in on-screen order.
 */
package com.obvodor.dartsmind.bluetoothConnect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.nav.DartsRuleNavDirections
import app.nav.GameNavDirections
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.gameSettingsPage.GameSettingsPage
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.DraggableAvatarDelegate
import com.obvodor.dartsmind.views.DraggableAvatarView
import com.obvodor.dartsmind.views.GameDropDownButton
import com.obvodor.dartsmind.views.GameRadioGroupPage
import com.obvodor.dartsmind.views.GameSettingButton
import com.obvodor.dartsmind.views.StartGameButton
import com.obvodor.dartsmind.zlSupport.BlurPage
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.setBlurEffect
import java.lang.ref.WeakReference

/**
 * The central phone's arena after a Bluetooth lobby: the joined players are fixed, the user picks
 * a game, orders the players, sets X01 handicaps or leaves a player out, and starts the game. The
 * game runs on this phone with VsType.Bluetooth.
 */
class BluetoothArenaFragment : ZLEmptyNavFragment(), DraggableAvatarDelegate {

    /**
     * playerIds and playerNames must both be in the arguments. Otherwise the first access to model
     * throws.
     */
    private val model: BluetoothArenaViewModel by viewModels {
        // ViewModelProvider calls this factory only when no model exists yet for this fragment, so
        // after a recreation the stored model is reused and the arguments are not read again.
        val args = BluetoothArenaFragmentArgs.fromBundle(requireArguments())
        BluetoothArenaViewModelFactory(args.playerIds, args.playerNames)
    }

    private lateinit var gameDropDownButton: GameDropDownButton
    private lateinit var gameSettingButton: GameSettingButton
    private lateinit var actionButton: StartGameButton
    private lateinit var draggableView: DraggableAvatarView
    /**
     * Every overlay page gets this tag, so popBackIfCan can find an open one with findViewWithTag.
     */
    private val blurPageTag = "blurPageTag"
    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it lives as long as the
     * view, not the fragment.
     */
    private var mMessageReceiver: BroadcastReceiver? = null

    /**
     * A new list on each read, so changing it leaves the model untouched.
     */
    private val selectedIds: MutableList<String> get() = model.selectedPlayerInfoArray.map { it.id }.toMutableList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainLayout.setBackgroundColor(ZLColor.coffeeSoft)
        navBar.setTitle(getString(R.string.bluetoothGame))

        gameDropDownButton = GameDropDownButton(requireContext(), VsType.Bluetooth, navRatio).also { gb ->
            gb.layoutParams = ConstraintLayout.LayoutParams(dpToPxS(180, navRatio), dpToPxS(34, navRatio))
            gb.id = View.generateViewId()
            gb.setOnClickListener { onGameClicked() }
        }
        mainLayout.addView(gameDropDownButton)

        gameSettingButton = GameSettingButton(requireContext(), ZLColor.blackSoft, navRatio).also { gb ->
            gb.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, dpToPxS(34, navRatio))
            gb.id = View.generateViewId()
            gb.updateText(GameSettings.BluetoothSetting.selectedGameName)
            gb.setOnClickListener { onSettingsClicked("0") }
        }
        mainLayout.addView(gameSettingButton)

        // The two buttons form a packed horizontal chain between the nav bar's left and right
        // edges, so the pair sits centred under the nav bar with a gap of 6 dp scaled by navRatio.
        ConstraintSet().also { cs ->
            cs.clone(mainLayout)
            cs.connect(gameDropDownButton.id, ConstraintSet.LEFT, navBar.id, ConstraintSet.LEFT)
            cs.connect(gameDropDownButton.id, ConstraintSet.RIGHT, gameSettingButton.id, ConstraintSet.LEFT, dpToPxS(6, navRatio))
            cs.connect(gameDropDownButton.id, ConstraintSet.TOP, navBar.id, ConstraintSet.BOTTOM)
            cs.connect(gameSettingButton.id, ConstraintSet.LEFT, gameDropDownButton.id, ConstraintSet.RIGHT)
            cs.connect(gameSettingButton.id, ConstraintSet.RIGHT, navBar.id, ConstraintSet.RIGHT)
            cs.connect(gameSettingButton.id, ConstraintSet.TOP, gameDropDownButton.id, ConstraintSet.TOP)
            cs.setHorizontalChainStyle(gameDropDownButton.id, ConstraintSet.CHAIN_PACKED)
            cs.setHorizontalChainStyle(gameSettingButton.id, ConstraintSet.CHAIN_PACKED)
            cs.applyTo(mainLayout)
        }

        // The button gets minP and maxP so it can show whether the current selection is a valid
        // player count.
        actionButton = StartGameButton(requireContext(), ZLColor.coffeeSoft, model.minP, model.maxP).also { ab ->
            ab.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, dpToPxS(48))
            ab.id = View.generateViewId()
            ab.updateAppearance(GameSettings.BluetoothSetting.selectedGameName, selectedIds)
            ab.setOnClickListener { onStartClicked() }
            // A tap on the match info part of the button opens the match settings.
            ab.matchInfoView.setOnClickListener { onSettingsClicked("1") }
        }
        contentLayout.addView(actionButton)

        ConstraintSet().also { cs ->
            cs.clone(contentLayout)
            // MATCH_CONSTRAINT width stretches the button between the 12 dp left and right
            // margins.
            cs.connect(actionButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(12))
            cs.connect(actionButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(12))
            cs.connect(actionButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(12))
            cs.applyTo(contentLayout)
        }

        // The avatars carry the names sent over Bluetooth, since remote players are not in the
        // friends list.
        draggableView = DraggableAvatarView(requireContext(), model.minP, model.maxP, true, false, 96, 72).also { v ->
            v.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            v.id = View.generateViewId()
        }
        draggableView.draggableAvatarDelegate = WeakReference(this)
        // Index 0 puts the board behind the start button in drawing order.
        contentLayout.addView(draggableView, 0)
        // The board starts from the model's selection, so after a recreation a player who was left
        // out stays out and the order is kept.
        draggableView.addDefaultPlayers(selectedIds, model.selectedPlayerInfoArray.map { it.name })
        // Must follow addDefaultPlayers, since it walks the avatars now on the board.
        checkHandicapAndDisplayIfNeed()

        // The view model outlives the view, so every dismiss and cancel path resets the flag to
        // null; a flag left set reopens its page after recreation.
        model.uiFlagInfo.observe(viewLifecycleOwner) { onUIFlagChanged(it) }

        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == IntentActionName.SettingUpdatedBroadcast.text) {
                    updateSettingText()
                }
            }
        }
        // RECEIVER_NOT_EXPORTED lets only this app's broadcasts reach the receiver.
        ContextCompat.registerReceiver(
            requireContext(), mMessageReceiver, IntentFilter(IntentActionName.SettingUpdatedBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Applies the current insets once at creation.
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mMessageReceiver?.let { requireContext().unregisterReceiver(it) }
        mMessageReceiver = null
    }

    private fun onUIFlagChanged(info: UIFlagInfo?) {
        // Null is the nothing-open state that every dismiss and cancel path writes.
        if (info == null) return
        when (info.flag) {
            UIFlag.GameRadioGroupPage -> showGameRadioGroupPage()
            UIFlag.GameSettingsPage -> showSettingsPage(info.info == "1")
            // Both flags are written in this file with a player id as info, so the !! holds for
            // them.
            UIFlag.MiniPlayerSettingSheetDialog -> showMiniPlayerSettingSheetDialog(info.info!!)
            UIFlag.HandicapSheetDialog -> showHandicapSheetDialog(info.info!!)
            else -> {}
        }
    }

    private fun onGameClicked() {
        doIfPageActive {
            // A tap is ignored while the settings page is open, so two overlays never stack.
            if (model.uiFlagInfo.value?.flag != UIFlag.GameSettingsPage) {
                model.uiFlagInfo.value = UIFlagInfo(UIFlag.GameRadioGroupPage)
            }
        }
    }

    /**
     * Info "1" opens the match settings, "0" the game's own settings.
     */
    private fun onSettingsClicked(info: String) {
        doIfPageActive {
            if (model.uiFlagInfo.value?.flag != UIFlag.GameSettingsPage) {
                model.uiFlagInfo.value = UIFlagInfo(UIFlag.GameSettingsPage, info)
            }
        }
    }

    /**
     * Starts the chosen game with the players in their on-screen order. The StartGameButton
     * already tells when the count is outside minP..maxP; then nothing starts.
     */
    private fun onStartClicked() {
        doIfPageActive {
            val players = model.selectedPlayerInfoArray
            // return@doIfPageActive leaves only the lambda; the wrong count is already shown on
            // the button.
            if (players.size !in model.minP..model.maxP) return@doIfPageActive

            val gameName = GameSettings.BluetoothSetting.selectedGameName
            val ids = players.map { it.id }
            val names = players.map { it.name }
            // One entry per player; only X01 has handicaps, and a missing one is "".
            val handicapInfo = ids.map { id ->
                if (gameName == GameName.GameX01) model.handicapForX01Map[id]?.toString() ?: "" else ""
            }
            // ids, names and handicaps line up by index. For example, in X01 with players A and B,
            // where only A has a 40 handicap, handicapInfo is ["40", ""].
            findNavController().navigate(
                GameNavDirections(gameName, ids.toTypedArray(), names.toTypedArray(), handicapInfo.toTypedArray(), null, VsType.Bluetooth, null)
            )
        }
    }

    private fun showGameRadioGroupPage() {
        GameRadioGroupPage(requireContext(), VsType.Bluetooth).also { p ->
            p.alpha = 0f
            p.tag = blurPageTag
            p.setBlurEffect(mainLayout)
            // Clearing the flag on dismiss stops the page from opening again after a recreation.
            p.dismissLambda = { model.uiFlagInfo.value = null }
            mainLayout.addView(p)
            // Fades in from alpha 0 over 240 ms.
            p.animate().alpha(1f).setDuration(240).start()
        }
    }

    private fun showSettingsPage(isForMatchSettings: Boolean) {
        GameSettingsPage(requireContext(), GameSettings.BluetoothSetting.selectedGameName, isForMatchSettings).also { p ->
            p.alpha = 0f
            p.tag = blurPageTag
            p.setBlurEffect(mainLayout)
            p.dismissLambda = { model.uiFlagInfo.value = null }
            p.setShowDartsRuleLambda {
                if (isPageActive) {
                    stopPageShortly()
                    findNavController().navigate(DartsRuleNavDirections(GameSettings.BluetoothSetting.selectedGameName))
                }
            }
            mainLayout.addView(p)
            p.animate().alpha(1f).setDuration(240).start()
        }
    }

    /**
     * Gives "" for an id that is not among the joined players.
     */
    private fun playerName(playerId: String): String =
        model.playerInfoArray.firstOrNull { it.id == playerId }?.name ?: ""

    /**
     * The menu is built from the current game and player. A game without handicaps and this
     * phone's own user give no items.
     */
    private fun showMiniPlayerSettingSheetDialog(playerId: String) {
        val availableItems = mutableListOf<String>()
        if (GameType.handicapTypes.contains(GameSettings.BluetoothSetting.selectedGameName)) {
            availableItems.add(getString(R.string.handicapSettings))
        }
        // The user of this phone always plays.
        if (getPlayerTypeById(playerId) != PlayerType.SelfUser) {
            availableItems.add(getString(R.string.deselect))
        }
        // With no items, no empty sheet is shown and the flag is cleared at once, so it is not
        // left set.
        if (availableItems.isEmpty()) {
            model.uiFlagInfo.value = null
            return
        }

        // Items are matched by their text, not by position, because the list varies between one
        // and two entries.
        showDialog(AppDialogCreator.sheetDialog(requireContext(), playerName(playerId).uppercase(), availableItems.toList()) { pos ->
            model.uiFlagInfo.value = null
            // The view may be gone, or the player deselected, by the time the sheet answers.
            if (context == null) return@sheetDialog
            if (model.selectedPlayerInfoArray.none { it.id == playerId }) return@sheetDialog

            val targetItem = availableItems[pos]
            if (targetItem == getString(R.string.handicapSettings)) {
                // The game is checked again at the moment of the tap.
                if (!GameType.handicapTypes.contains(GameSettings.BluetoothSetting.selectedGameName)) return@sheetDialog
                // The flag was cleared just before, so this write is a new value and the observer
                // opens the handicap sheet.
                model.uiFlagInfo.value = UIFlagInfo(UIFlag.HandicapSheetDialog, playerId)
                return@sheetDialog
            }
            if (targetItem == getString(R.string.deselect)) {
                // Deselecting removes the player from the selection, drops their handicap and
                // takes the avatar off the board. onScreenAvatarUpdated then rebuilds the
                // selection from the board and refreshes the button and the handicaps.
                model.selectedPlayerInfoArray = model.selectedPlayerInfoArray.filter { it.id != playerId }
                model.handicapForX01Map = model.handicapForX01Map - playerId
                draggableView.removeOnePlayer(playerId)
                onScreenAvatarUpdated()
            }
        }.also { d ->
            d.setOnCancelListener { model.uiFlagInfo.value = null }
        })
    }

    private fun showHandicapSheetDialog(playerId: String) {
        val theGameName = GameSettings.BluetoothSetting.selectedGameName
        if (theGameName != GameName.GameX01) {
            model.uiFlagInfo.value = null
            return
        }
        // The rows are built from this start score; each shows the handicap and the score left. A
        // handicap of 40 with 301 reads "(-40)   261".
        val setInitialScore = GameSettings.getInitialScore(theGameName, null, VsType.Bluetooth)
        // Handicaps that leave 1 point or less, and all larger ones, are not offered, so texts
        // stays a prefix of handicapArray.
        val texts = GameSettings.X01Setting.handicapArray.takeWhile { setInitialScore - it > 1 }.map { h ->
            if (h == 0) "(${getString(R.string.noHandicap)})   $setInitialScore" else "(-$h)   ${setInitialScore - h}"
        }
        val title = "${getString(R.string.setHandicapForPlayerX)}: ${playerName(playerId).uppercase()}"

        showDialog(AppDialogCreator.sheetDialog(requireContext(), title, texts) { pos ->
            model.uiFlagInfo.value = null
            context ?: return@sheetDialog
            // The player may have been left out while the dialog was open.
            if (draggableView.onScreenAvatars.none { it.playerId == playerId }) return@sheetDialog
            // texts is a prefix of handicapArray, so pos picks the same handicap that its row
            // showed.
            model.handicapForX01Map = model.handicapForX01Map + (playerId to GameSettings.X01Setting.handicapArray[pos])
            checkHandicapAndDisplayIfNeed()
        }.also { d ->
            d.setOnCancelListener { model.uiFlagInfo.value = null }
        })
    }

    private fun checkHandicapAndDisplayIfNeed() {
        if (GameSettings.BluetoothSetting.selectedGameName == GameName.GameX01) {
            // x01Value is the start score chosen for Bluetooth X01, and it may differ from the
            // score the handicap was picked against.
            val x01Value = GameSettings.BluetoothSetting.x01Value
            draggableView.onScreenAvatars.forEach { a ->
                var hc = model.handicapForX01Map[a.playerId]
                // A handicap that would leave 1 point or less, after a smaller start score was
                // chosen, is lowered in steps of 40 until it leaves more.
                while (hc != null && x01Value - hc <= 1) {
                    // With x01Value 101 and a stored handicap of 100, 101 - 100 = 1 fails, so it
                    // becomes 60 and 41 points are left. The lowered value is written back to the
                    // map.
                    hc -= 40
                    model.handicapForX01Map = model.handicapForX01Map + (a.playerId to hc)
                }
                // A null handicap is passed through as it is, for a player without one.
                a.displayHandicap(x01Value, hc)
            }
        } else {
            // Entries stay in handicapForX01Map, but onStartClicked uses them only for X01.
            draggableView.onScreenAvatars.forEach { it.removeHandicap() }
        }
    }

    /**
     * Runs on each settings broadcast. The game may have changed, so both buttons, the start
     * button and the handicap badges are all refreshed.
     */
    private fun updateSettingText() {
        gameDropDownButton.updateAppearance()
        gameSettingButton.updateText(GameSettings.BluetoothSetting.selectedGameName)
        actionButton.updateAppearance(GameSettings.BluetoothSetting.selectedGameName, selectedIds)
        checkHandicapAndDisplayIfNeed()
    }

    // draggable avatar delegate
    override fun onScreenAvatarTapped(playerId: String) {
        doIfPageActive {
            // A tap only sets the flag; the observer opens the player menu.
            model.uiFlagInfo.value = UIFlagInfo(UIFlag.MiniPlayerSettingSheetDialog, playerId)
        }
    }

    /**
     * The on-screen order is the playing order.
     */
    override fun onScreenAvatarUpdated() {
        val onScreenIds = draggableView.onScreenAvatars.map { it.playerId }
        // mapNotNull drops any on-screen id that is not among the joined players.
        model.selectedPlayerInfoArray = onScreenIds.mapNotNull { id -> model.playerInfoArray.firstOrNull { it.id == id } }
        actionButton.updateAppearance(GameSettings.BluetoothSetting.selectedGameName, onScreenIds.toMutableList())
        checkHandicapAndDisplayIfNeed()
    }

    /**
     * Long presses need no handling here.
     */
    override fun avatarLongPressInProgress() {}

    override fun avatarLongPressFinished() {}

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)
        // A gesture handle (a bottom inset below dotNavH) gets 12 dp less padding, the start
        // button's own bottom margin.
        if (insets.bottom != 0 && insets.bottom < AppVars.dotNavH) {
            contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, ZLDevice.uiInsetB - dpToPxS(12))
        } else {
            contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, ZLDevice.uiInsetB)
        }
    }

    /**
     * Back closes an open game or settings page first.
     */
    override fun popBackIfCan() {
        // The cast gives null when no tagged view is open or the view is not a BlurPage, and back
        // then leaves the page.
        val blurPage = mainLayout.findViewWithTag<View>(blurPageTag) as? BlurPage
        if (blurPage != null) {
            // Only the overlay reacts to this back press; the arena stays.
            blurPage.tryToDismiss()
        } else {
            findNavController().popBackStack()
        }
    }
}
