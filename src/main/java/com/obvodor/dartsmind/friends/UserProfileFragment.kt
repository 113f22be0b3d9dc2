/*
 * Shows another player's profile as a header with avatar, name and trust info, next to a stats
 * area that hosts a FriendMiniStatsPage. The two are stacked in portrait and placed side by side
 * in landscape. The player id, name and pro flag come from the fragment arguments into a view
 * model, which also owns one mini-stats model per game; getModel hands these out to the stats
 * views. A nav-bar menu can add a friend, open the invite-to-play page, or ask to delete the
 * friend. Deletion goes through model.uiFlagInfo to a confirmation dialog, then to deleteFriend,
 * whose success sets model.isFriendDeleted, which an observer turns into popping the back stack.
 */
package com.obvodor.dartsmind.friends

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import cn.leancloud.LCCloud
import cn.leancloud.LCUser
import cn.leancloud.json.JSONObject

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.TrustInfoManager
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.sendFriendRequest
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.onlineGame.CanSendGameInvitationFragment
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.PlayerAvatar
import com.obvodor.dartsmind.views.TrustInfoView
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLBarButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLPopMenu
import com.obvodor.dartsmind.zlSupport.setMainFont

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Implements UserMiniStatsModelDelegate so that mini stats views, given a weak reference to this
 * fragment, can ask getModel for the view model of a given game.
 */
class UserProfileFragment : CanSendGameInvitationFragment(), UserMiniStatsModelDelegate {
    /**
     * Built lazily through the factory from the arguments. A missing playerId or playerName, or a
     * missing arguments bundle, makes `!!` throw. getBoolean itself returns false for a missing
     * isPro key, so that key can only fail when the bundle is null.
     */
    private val model: UserProfileViewModel by viewModels {
        val playerId = arguments?.getString("playerId")!!
        val playerName = arguments?.getString("playerName")!!
        val isPro = arguments?.getBoolean("isPro")!!
        UserProfileViewModelFactory(playerId, playerName, isPro)
    }
    /**
     * Set in onViewCreated; windowInsetsUpdated reads avatarSection and statsSection, so it must
     * not run before onViewCreated has built them, or the lateinit access throws.
     */
    private lateinit var avatar: PlayerAvatar
    private lateinit var avatarSection: ConstraintLayout
    private lateinit var trustInfoView: TrustInfoView
    private lateinit var statsSection: ConstraintLayout
    private lateinit var friendMiniStatsPage: FriendMiniStatsPage

    /**
     * With no logged-in user it only raises popToHomePageFlag. Otherwise it unfollows the player,
     * and on the first result it asks a cloud function to make the other player unfollow this user
     * too. It then shows a success toast, flags the deletion and drops the player from the cached
     * player list. The toast and state changes run right after starting the cloud call, without
     * waiting for its result.
     */
    private fun deleteFriend() {
        if (LCUser.currentUser() == null) {
            AppVars.popToHomePageFlag.value = true
            return
        }
        // Captured before the async unfollow so the cloud call names the user who started the
        // deletion.
        val selfId = LCUser.currentUser().objectId!!
        LCUser.getCurrentUser().unfollowInBackground(model.playerId).subscribe(
            object : Observer<JSONObject> {
                override fun onSubscribe(d: Disposable) {}
                // On failure only a toast is shown; isFriendDeleted and the cached list stay
                // unchanged, so the page remains open.
                override fun onError(throwable: Throwable) {
                    AppVars.toastInfoFlag.value =
                        ToastInfo(R.string.failedToDeleteFriend)
                }

                override fun onComplete() {}
                override fun onNext(jsonObject: JSONObject) {
                    // unfollow was successful
                    LCCloud.callFunctionInBackground<Any>(
                        "letUserAUnfollowUserB",
                        mapOf(
                            "userAId" to (model.playerId),
                            "userBId" to selfId
                        ),
                    ).subscribe(object : Observer<Any> {
                        override fun onSubscribe(disposable: Disposable) {}

                        override fun onNext(t: Any) { }

                        override fun onError(throwable: Throwable) {
                        }

                        override fun onComplete() {}
                    })
                    AppVars.toastInfoFlag.value = ToastInfo(
                        R.string.friendHasBeenDeletedSuccessfully,
                        null,
                        ToastDuration.Normal.duration,
                        ToastColor.Positive.color
                    )
                    // Observed in onViewCreated, where true pops this page off the back stack.
                    model.isFriendDeleted.value = true
                    // update the friendInfo objects
                    AppVars.playerInfoArray.value?.let {
                        // Only the first entry with a matching id is removed; if none matches, the
                        // list and its observers are untouched.
                        val info = it.firstOrNull { it.id == model.playerId }
                        info?.let {
                            AppVars.playerInfoArray.value?.remove(it)
                            // The in-place remove does not go through the value setter, so the
                            // same list is set again to notify observers of playerInfoArray.
                            AppVars.playerInfoArray.value =
                                AppVars.playerInfoArray.value // update
                        }
                    }
                }
            })
    }

    /**
     * Builds the page in order: nav bar, menu button, header section and its children, header
     * constraints, stats section, content constraints, stats page, observers, and finally the
     * inset padding, which needs both sections to exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setup navBar
        navBar.apply {
            // In portrait the header extends under a transparent, untitled bar and supplies the
            // color itself; landscape keeps a colored bar with the title.
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setBackgroundColor(Color.TRANSPARENT)
                setTitle("")
            } else {
                setBackgroundColor(ZLColor.navBarColor)
                setTitle(getString(R.string.friendProfile))
            }
        }
        // setup pop menu button
        val profileBtnView = ZLBarButton(requireContext(), R.drawable.popup_menu_h).apply {
            id = View.generateViewId()
        }
        // Taps reach the menu only through doIfPageActive.
        navBar.setRightButton(profileBtnView, onClickLambda = {
            doIfPageActive { showPopMenu() }
        })

        // setup UI
        if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT)
            extendContentToTop()

        // setup layouts
        avatarSection = ConstraintLayout(requireContext()).apply {
            // In landscape the header is a fixed-width column of 42% of the device's long side,
            // e.g. 2400 px long side gives 1008 px, at full height.
            layoutParams = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            } else {
                ViewGroup.LayoutParams(
                    (ZLDevice.longSide * 0.42f).toInt(),
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            // Every child gets a generated id because ConstraintSet connects views by id.
            id = View.generateViewId()
            setBackgroundColor(
                if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT)
                    ZLColor.navBarColor
                else ZLColor.graySoft
            )
        }
        contentLayout.addView(avatarSection)

        // setup avatar
        val avatarSize = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT)
            dpToPxS(78, navRatio)
        else
            dpToPxS(85, navRatio)

        // Sized 78 or 85 dp by orientation, scaled by navRatio, and shows the pro badge from the
        // arguments.
        avatar = PlayerAvatar(requireContext(), avatarSize, model.playerId).apply {
            id = View.generateViewId()
            strokeWidth = dpToPxS(2, navRatio)
            updateIsProBadge(model.isPro)
            preventInteraction()
        }
        avatarSection.addView(avatar)

        // setup name label
        val nameTextView = TextView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            id = View.generateViewId()
            setTextColor(
                if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) Color.WHITE else
                    ZLColor.blackSoft
            )
            setMainFont(20f)
            gravity = Gravity.CENTER
            ViewHelpers.setUpperCaseText(model.playerName, Locale.ROOT, "toUpperCase(...)", this)
            avatarSection.addView(this)
        }

        // setup trust info label
        trustInfoView = TrustInfoView(
            context = requireContext(),
            maxRatio = navRatio
        ).apply {
            id = View.generateViewId()
            // Filled with the stored trust data for this player id.
            update(TrustInfoManager.getData(model.playerId))
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) updateDefaultColor(
                ZLColor.graySoft
            ) else updateDefaultColor(
                ZLColor.grayDeep
            )
            avatarSection.addView(this)
        }


        // setup avatar constraints
        ConstraintSet().apply {
            // Cloning copies the section's current children, so it has to come after avatar, name
            // and trust views were added.
            clone(avatarSection)
            connect(
                avatar.id,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT
            )
            connect(
                avatar.id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT
            )
            connect(avatar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            // Together with the name's top linked back to the avatar's bottom, this forms a
            // vertical chain from the parent top through the avatar and name to the parent bottom.
            // The packed style below keeps the two together and centered.
            connect(avatar.id, ConstraintSet.BOTTOM, nameTextView.id, ConstraintSet.TOP)
            // name text label
            connect(
                nameTextView.id,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT
            )
            // connects the label's right side and returns the id used for its top constraint
            val nameTextViewId = ViewHelpers.connectTextView(
                nameTextView,
                this,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT
            )
            // Uses the id returned by connectTextView, with a 6 dp gap below the avatar.
            connect(
                nameTextViewId,
                ConstraintSet.TOP,
                avatar.id,
                ConstraintSet.BOTTOM,
                dpToPxS(6, navRatio)
            )
            connect(
                nameTextView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
            // trust info label
            connect(
                trustInfoView.id,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT
            )
            connect(
                trustInfoView.id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT
            )
            // The trust view hangs 2 dp below the name and is not part of the chain, so it does
            // not shift the packed avatar and name.
            connect(
                trustInfoView.id,
                ConstraintSet.TOP,
                nameTextView.id,
                ConstraintSet.BOTTOM,
                dpToPxS(2, navRatio)
            )
            setVerticalChainStyle(avatar.id, ConstraintSet.CHAIN_PACKED)
            setVerticalChainStyle(nameTextView.id, ConstraintSet.CHAIN_PACKED)
            applyTo(avatarSection)
        }

        // setup statsSection
        statsSection = ConstraintLayout(requireContext()).also {
            // Both sizes are MATCH_CONSTRAINT, so the stats area takes its size only from the
            // content constraints set below.
            ViewHelpers.setupLayoutSize(
                it,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            )
        }
        contentLayout.addView(statsSection)

        // setup contentLayoutLayout constraints
        ConstraintSet().apply {
            clone(contentLayout)
            // Portrait puts the header at the top and lets the stats fill the space below it to
            // the bottom. Landscape pins the header to the left and lets the stats fill from its
            // right edge to the parent's right, at full height.
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                connect(
                    avatarSection.id,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
                )
                connect(
                    statsSection.id,
                    ConstraintSet.LEFT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT
                )
                connect(
                    statsSection.id,
                    ConstraintSet.RIGHT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT
                )
                connect(
                    statsSection.id,
                    ConstraintSet.TOP,
                    avatarSection.id,
                    ConstraintSet.BOTTOM
                )
                connect(
                    statsSection.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
            } else {
                connect(
                    avatarSection.id,
                    ConstraintSet.LEFT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT
                )
                connect(
                    statsSection.id,
                    ConstraintSet.LEFT,
                    avatarSection.id,
                    ConstraintSet.RIGHT
                )
                connect(
                    statsSection.id,
                    ConstraintSet.RIGHT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT
                )
                connect(
                    statsSection.id,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
                )
                connect(
                    statsSection.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
            }
            applyTo(contentLayout)
        }

        // setup friend mini stats page
        friendMiniStatsPage = FriendMiniStatsPage(requireContext(), model.playerId).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            needSetDelegateForMiniStatsView = {
                it.setDelegate(WeakReference(this@UserProfileFragment))
            }
        }
        statsSection.addView(friendMiniStatsPage)

        // observe
        model.uiFlagInfo.observe(viewLifecycleOwner) { uiFlagInfo ->
            if (uiFlagInfo != null) {
                when (uiFlagInfo.flag) {
                    UIFlag.ConfirmDeleteFriendDialog -> showConfirmDeleteFriendDialog(uiFlagInfo.info!!)
                    else -> {}
                }
            }
        }
        model.isFriendDeleted.observe(viewLifecycleOwner) {
            // isAdded keeps the nav controller call from running on a fragment that is no longer
            // attached.
            if (it == true && isAdded)
                findNavController().popBackStack()
        }

        // update safe area
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    /**
     * An open invite-to-play page is closed first; only when none is open does back leave this
     * profile.
     */
    override fun popBackIfCan() {
        if (inviteToPlayPage != null) {
            inviteToPlayPage?.popBack()
        } else findNavController().popBackStack()
    }

    /**
     * x01Types is checked first, so every x01 variant shares one model. Any game not listed also
     * falls back to the x01 model.
     */
    override fun getModel(gameName: GameName): UserMiniStatsViewModel {
        return when {
            GameType.x01Types.contains(gameName) -> model.x01MiniStatsViewModel
            gameName == GameName.StandardCricket -> model.cricketMiniStatsViewModel
            gameName == GameName.NoScoreCricket -> model.noScoreCricketMiniStatsViewModel
            gameName == GameName.Tactic -> model.tacticMiniStatsViewModel
            gameName == GameName.RandomCricket -> model.randomCricketMiniStatsViewModel
            gameName == GameName.CutThroat -> model.cutThroatMiniStatsViewModel
            gameName == GameName.AroundTheClock -> model.atcMiniStatsViewModel
            gameName == GameName.JDC -> model.jdcMiniStatsViewModel
            gameName == GameName.Checkout41to60 -> model.checkout41to60StatsViewModel
            gameName == GameName.Catch40 -> model.catch40MiniStatsViewModel
            gameName == GameName.NineDartsDoubleOut -> model.nineDartsDoubleOutMiniStatsViewModel
            gameName == GameName.RoundTheWorld -> model.rtwMiniStatsViewModel
            gameName == GameName.Bobs27 -> model.bobs27MiniStatsViewModel
            gameName == GameName.RandomCheckout -> model.randomCheckoutMiniStatsViewModel
            gameName == GameName.Practice170 -> model.practice170MiniStatsViewModel
            gameName == GameName.CricketCountUp -> model.cricketCountUpMiniStatsViewModel
            gameName == GameName.CountUp -> model.countUpMiniStatsViewModel
            gameName == GameName.HammerCricket -> model.hammerCricketMiniStatsViewModel
            gameName == GameName.HalfIt -> model.halfItMiniStatsViewModel
            gameName == GameName.Killer -> model.killerMiniStatsViewModel
            gameName == GameName.Shanghai -> model.shanghaiMiniStatsViewModel
            gameName == GameName.Bermuda -> model.bermudaMiniStatsViewModel
            gameName == GameName.Gotcha -> model.gotchaMiniStatsViewModel
            else -> model.x01MiniStatsViewModel
        }
    }

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)
        // The content itself gets no padding; insets are applied per section below.
        contentLayout.setPadding(0, 0, 0, 0)
        when (ZLDevice.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // In portrait the header runs under the status bar, so its top padding adds
                // insets.top to 10 dp. For example, if 10 dp scales to 30 px and insets.top is 80,
                // the top padding is 110 px.
                avatarSection.setPadding(
                    0,
                    (dpToPxS(10, navRatio)) + insets.top,
                    0,
                    dpToPxS(24, navRatio)
                )
            }

            else -> { // Landscape mode
                // A bottom inset of at least AppVars.dotNavH is added to the header's bottom
                // padding; a smaller inset is ignored and the padding stays at 24 dp.
                if (insets.bottom >= AppVars.dotNavH) {
                    avatarSection.setPadding(
                        ZLDevice.uiInsetL,
                        dpToPxS(10, navRatio),
                        0,
                        (dpToPxS(24, navRatio)) + insets.bottom
                    )
                } else {
                    avatarSection.setPadding(ZLDevice.uiInsetL, dpToPxS(10, navRatio), 0, dpToPxS(24, navRatio))
                }
            }
        }
        // The same dotNavH test decides whether the stats area also gets ZLDevice.uiInsetB at the
        // bottom; its right padding is always uiInsetR.
        if (insets.bottom >= AppVars.dotNavH) {
            statsSection.setPadding(0, 0, ZLDevice.uiInsetR, ZLDevice.uiInsetB)
        } else statsSection.setPadding(0, 0, ZLDevice.uiInsetR, 0)
    }

    /**
     * Button 0 cancels and button 1, marked destructive, deletes. Either button clears uiFlagInfo
     * so the observer does not bring the dialog back.
     */
    private fun showConfirmDeleteFriendDialog(friendName: String) {
        showDialog(
            AppDialogCreator.normalAlertDialog(
                context = requireContext(),
                itemStringArray = listOf(getString(R.string.btn_cancel), getString(R.string.deleteFriend)),
                message = getString(R.string.doYouWantToDeleteFriendX, friendName),
                title = getString(R.string.deleteFriend),
                destructiveIndex = 1,
                buttonClickLambda = {
                    model.uiFlagInfo.value = null
                    if (it == 1)
                        deleteFriend()  // index 1 is the delete button
                }
            )
        )
    }

    private fun showPopMenu() {
        val menuItems = ArrayList<String>().apply {
            // The first item depends on whether this player is in AppVars.friendIds: delete for a
            // friend, add otherwise. Play online is always the second item.
            if (AppVars.friendIds.contains(model.playerId))
                add(getString(R.string.deleteFriend))
            else
                add(getString(R.string.btn_addFriend))
            add(getString(R.string.playOnlineGames))
        }
        ZLPopMenu(requireContext(), menuItems).apply {
            id = View.generateViewId()
            closeToRightNav()
            setBlurBg(mainLayout)
            mainLayout.addView(this)
            onSelectLambda = { _, itemTitle ->
                WeakReference(this@UserProfileFragment).get()?.let {
                    // Items are matched by their localized title, so the three titles must stay
                    // distinct strings.
                    when (itemTitle) {
                        it.getString(R.string.playOnlineGames) -> it.showInviteToPlayPage(
                            it.model.playerId,
                            it.model.playerName,
                            it.model.isPro
                        )

                        it.getString(R.string.deleteFriend) -> {
                            // Takes the name from the cached player list, or "-" if the player is
                            // not in it.
                            val friendInfo =
                                AppVars.playerInfoArray.value?.firstOrNull { info -> info.id == it.model.playerId }
                            // Setting the flag is what shows the dialog, through the uiFlagInfo
                            // observer in onViewCreated.
                            it.model.uiFlagInfo.value =
                                UIFlagInfo(UIFlag.ConfirmDeleteFriendDialog, friendInfo?.name ?: "-")
                        }

                        // Sends a friend request for this player's id; the menu offers this only
                        // when the player is not in friendIds.
                        it.getString(R.string.btn_addFriend) -> sendFriendRequest(it.model.playerId)
                        else -> {}
                    }
                }
            }
        }
    }
}
