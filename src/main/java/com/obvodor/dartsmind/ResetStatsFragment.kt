package com.obvodor.dartsmind

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.nav.LegDeleteObserver
import app.nav.PasswordLoginObserver
import app.nav.PlayerViewModel
import app.nav.ResetStatsCallbacks
import app.nav.ResetStatsLambda
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import cn.leancloud.types.LCDate
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerNameById
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.gameLogic.LegSaverForLP
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLBarButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLScrollView
import com.obvodor.dartsmind.zlSupport.setMainFont

/**
 * Resets the stats of one player (argument playerId): one game at a time from the list, or all of
 * them from the nav bar menu. The signed-in user confirms with the password; the reset date goes
 * to the server and the user's own legs of the game (AtLocal) are deleted. A local player's legs
 * of the game are deleted from this device.
 */
class ResetStatsFragment : ZLEmptyNavFragment() {
    companion object {
        /**
         * For the signed-in user (the fragment's player) it deletes the legs of gameName played
         * before the reset date.
         */
        fun updateResetDate(fragment: ResetStatsFragment, gameName: GameName?, date: LCDate, index: Int?) {
            if (gameName != null && LCUser.currentUser()?.objectId == fragment.viewModel.playerId) {
                fragment.maybeTryToFetchAndDeleteMoreLeg(gameName, date, index)
            }
        }
    }

    val viewModel: PlayerViewModel by viewModels { ResetStatsLambda(this, 0)() as ViewModelProvider.Factory }

    val playerName: String
        get() = getPlayerNameById(requireContext(), viewModel.playerId)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navBar.setTitle(getString(R.string.resetStats))
        navBar.setBackgroundColor(ZLColor.navBarColor)
        val menuButton = ZLBarButton(requireContext(), R.drawable.ic_popup_menu).apply {
            id = View.generateViewId()
        }
        navBar.setRightButton(menuButton) { ResetStatsLambda(this, 2)() }

        val scrollView = ZLScrollView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            clipToPadding = false
        }
        val list = LinearLayout(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPxS(12), dpToPxS(12), dpToPxS(12), dpToPxS(12) + ZLDevice.uiInsetB)
        }
        // one row per game; a tap asks to reset that game
        for (game in GameType.allGames) {
            list.addView(TextView(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPxS(48)).apply {
                    bottomMargin = dpToPxS(6)
                }
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dpToPxS(16), 0, dpToPxS(16), 0)
                setMainFont(this, 16f)
                setTextColor(Color.WHITE)
                text = game.value.uppercase()
                background = createRippleDrawable(ZLColor.blackSoft, ZLColor.grayRipple_soft, dpToPxS(6))
                setOnClickListener { doIfPageActive { onGameTapped(game) } }
            })
        }
        scrollView.addView(list)
        contentLayout.addView(scrollView)

        viewModel.uiFlagInfo.observe(viewLifecycleOwner, Observer(ResetStatsCallbacks(this, 1)))
        viewModel.inProgress.observe(viewLifecycleOwner, Observer(ResetStatsCallbacks(this, 2)))
        viewModel.isLoading.observe(viewLifecycleOwner, Observer(ResetStatsCallbacks(this, 2)))
    }

    // Practice99's zones: 1 to 20 and the bull
    private val practice99Zones = (1..20).toList() + 25

    // Practice99 first asks for the zone; every other game goes straight to the confirmation.
    private fun onGameTapped(game: GameName) {
        if (game == GameName.Practice99) {
            val dialog = AppDialogCreator.sheetDialog(
                requireContext(),
                game.value.uppercase(),
                practice99Zones.map { intToDartString(it).uppercase() }
            ) { index -> ResetStatsCallbacks(this, 0)(practice99Zones[index]) }
            showDialog(dialog)
        } else {
            viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.ConfirmResetStatsDialog, game.value)
        }
    }

    // A local player's single game (Practice99: the zone index): its legs on this device are deleted.
    fun resetStats(gameName: GameName, index: Int?) {
        LegSaverForLP(viewModel.playerId, gameName, index).resetStats()
        resetDone(gameName)
    }

    // The signed-in user's single game: the password is checked by logging in again.
    fun resetStatsWithPassword(password: String, gameName: GameName, index: Int?) {
        val username = LCUser.currentUser()?.username ?: return
        viewModel.inProgress.value = true
        LCUser.logIn(username, password).subscribe(PasswordLoginObserver(this, gameName, if (gameName == GameName.Practice99) index else null))
    }

    // Every game of the signed-in user, after the password check.
    fun resetAllUserStats(password: String, gameName: GameName?, index: Int?) {
        val username = LCUser.currentUser()?.username ?: return
        viewModel.isLoading.value = true
        LCUser.logIn(username, password).subscribe(PasswordLoginObserver(this, gameName, index))
    }

    // Every game of a local player, each Practice99 zone included.
    fun resetAllLocalStats(gameName: GameName?, index: Int?) {
        for (game in GameType.allGames) {
            for (zone in if (game == GameName.Practice99) practice99Zones else listOf(null)) LegSaverForLP(viewModel.playerId, game, zone).resetStats()
        }
        resetDone(gameName)
    }

    private fun resetDone(gameName: GameName?) {
        AppVars.toastInfoFlag.value = ToastInfo(R.string.resetStatsSuccessfully, null, ToastDuration.Normal.duration, ToastColor.Positive.color)
        sendBroadcast(IntentActionName.ResetStatsDoneBroadcast, Bundle().apply {
            gameName?.let { putString("gameName", it.value) }
            putString("playerId", viewModel.playerId)
        })
    }

    /**
     * Deletes, 1000 at a time, the signed-in user's legs of gameName that ended before date:
     * LegDeleteObserver removes the AtLocal ones and marks the others, and comes back here while
     * full pages keep arriving.
     */
    fun maybeTryToFetchAndDeleteMoreLeg(gameName: GameName, date: LCDate, count: Int?) {
        val userId = LCUser.currentUser()?.objectId ?: return
        val className = gameName.serverLegInfoClassName()
        val query: LCQuery<LCObject> = LCQuery(className)
        query.setLimit(1000)
        query.whereLessThanOrEqualTo("legEndDate", date.date)
        query.whereEqualTo("playerIds", userId)
        query.whereNotEqualTo("deleteLegPlayerIds", userId)
        if (gameName == GameName.Practice99 && count != null) query.whereEqualTo("practiceZone", count)
        query.selectKeys(listOf("objectId", "vsType"))
        query.cachePolicy = LCQuery.CachePolicy.NETWORK_ONLY
        query.findInBackground().subscribe(LegDeleteObserver(className, userId, this, gameName, date, count))
    }
}
