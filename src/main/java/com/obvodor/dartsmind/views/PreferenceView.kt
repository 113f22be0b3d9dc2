/*
 * Builds a full-screen preferences panel: a tappable header with the current user's avatar, stats
 * and a gear button, and below it a list whose item taps are turned into navigation action ids.
 * All navigation leaves through navLambda; its default does nothing, so taps have no effect until
 * the host assigns it. update() fills the header and list. It runs once at construction and again
 * on each login, logout, pro or basic broadcast received while the view is attached. Other
 * broadcasts refresh only the focus time label, the invite label, or the avatar and stats.
 * Receivers are registered in onAttachedToWindow and removed in onDetachedFromWindow.
 */
package com.obvodor.dartsmind.views

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLLinearLayoutManager
import java.util.Locale

class PreferenceView(context: Context) :
    ConstraintLayout(context) {
    private val avatarSection = ConstraintLayout(context)
    /**
     * Header avatar view; init overrides its stats and trust text colours to grey shades so they
     * read on the soft grey header.
     */
    internal val comAvatarView = ComAvatarView(context, navRatio, true, false, false)
    /**
     * Receives a navigation action id and optional arguments; id 0 is used when the arguments
     * carry only a "preferenceSignal" string instead of a destination.
     */
    var navLambda: (Int, Bundle?) -> Unit = { _, _ -> }
    private val settingsButtonContainer: ConstraintLayout
    private val recyclerView: RecyclerView

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        id = View.generateViewId()
        setBackgroundColor(ZLColor.purple)

        avatarSection.id = View.generateViewId()
        avatarSection.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        avatarSection.background = createRippleDrawable(
            ZLColor.graySoft, withAlpha(
                ZLColor.grayRipple_soft,
                0.4f
            )
        )
        // With no logged-in user a header tap opens login; otherwise it opens player stats with
        // the current user's objectId as "playerId".
        avatarSection.setOnClickListener {
            if (LCUser.currentUser() == null) {
                navLambda(R.id.action_global_login, null)
                return@setOnClickListener
            }
            navLambda(R.id.action_global_playerStats, Bundle().apply {
                putString("playerId", LCUser.currentUser().objectId)
            })
        }
        addView(avatarSection)

        comAvatarView.apply {
            x01ppdView.x01Avg.setTextColor(ZLColor.grayDeep.darker())
            x01ppdView.fromXLegs.setTextColor(ZLColor.grayDeep)
            x01ppdView.statsValue.setTextColor(ZLColor.grayDeep.darker())
            trustInfoView.updateDefaultColor(ZLColor.grayDeep.darker())
        }
        avatarSection.addView(comAvatarView)

        // The gear button is 70 dp tall, scaled with navRatio, with 12 dp left and 8 dp right
        // padding around the icon.
        settingsButtonContainer = ConstraintLayout(context)
        settingsButtonContainer.layoutParams =
            LayoutParams(LayoutParams.WRAP_CONTENT, dpToPxS(70, navRatio))
        settingsButtonContainer.id = View.generateViewId()
        settingsButtonContainer.background = createRippleDrawable(
            Color.TRANSPARENT,
            withAlpha(ZLColor.grayRipple_soft, 0.4f)
        )
        settingsButtonContainer.setPadding(
            dpToPxS(12, navRatio),
            0,
            dpToPxS(8, navRatio),
            0
        )
        // Does nothing when logged out; update() also hides this button in that state.
        settingsButtonContainer.setOnClickListener {
            if (LCUser.currentUser() != null) {
                navLambda(R.id.action_home_to_profileSettings, null)
            }
        }
        avatarSection.addView(settingsButtonContainer)

        val gearIcon = ImageView(context)
        // The icon is 28 dp wide and fills the container's height; CENTER_INSIDE keeps the
        // drawable unstretched within that box.
        gearIcon.layoutParams = LayoutParams(dpToPxS(28, navRatio), LayoutParams.MATCH_PARENT)
        gearIcon.id = View.generateViewId()
        gearIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
        gearIcon.setImageDrawable(
            ResourcesCompat.getDrawable(
                gearIcon.resources,
                R.drawable.ic_settings,
                context.theme
            )
        )
        gearIcon.imageTintList = ColorStateList.valueOf(ZLColor.blackSoft)
        settingsButtonContainer.addView(gearIcon)

        // Inside the header, the avatar is centred vertically and inset 14 dp from the left, and
        // the gear button is pinned to the right edge.
        ConstraintSet().apply {
            clone(avatarSection)
            connect(comAvatarView.id, ConstraintSet.TOP, avatarSection.id, ConstraintSet.TOP)
            connect(comAvatarView.id, ConstraintSet.BOTTOM, avatarSection.id, ConstraintSet.BOTTOM)
            connect(comAvatarView.id, ConstraintSet.LEFT, avatarSection.id, ConstraintSet.LEFT, dpToPxS(14))
            connect(settingsButtonContainer.id, ConstraintSet.RIGHT, avatarSection.id, ConstraintSet.RIGHT)
            applyTo(avatarSection)
        }

        recyclerView = RecyclerView(context)
        // A height of 0 together with the top and bottom constraints below makes the list fill the
        // space between the header and the bottom edge.
        recyclerView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0)
        recyclerView.id = View.generateViewId()
        recyclerView.setBackgroundColor(ZLColor.grayLight)
        recyclerView.layoutManager = ZLLinearLayoutManager(context)
        // With no item animator, the full refreshes from update() redraw rows without change
        // animations.
        recyclerView.itemAnimator = null
        recyclerView.adapter = PreferenceAdapter(context, object : PreferenceAdapter.OnItemClickListener {
            override fun onItemClick(info: Any?) {
                // Items report their displayed title, and titles are matched against localized
                // string resources, so the adapter's titles must equal these strings exactly.
                val title = info as String?
                if (title != null) {
                    // Maps a title to a destination. Any title not listed, such as focusMode,
                    // falls to action_global_signUp; the second when then sends id 0 for the
                    // signal titles, so only titles unmatched by both whens actually open sign-up.
                    val actionId = when (title) {
                        context.getString(R.string.coins) -> R.id.action_global_buyCoins
                        context.getString(R.string.friends) -> R.id.action_global_friendsList
                        context.getString(R.string.statsAndHeatmap) -> R.id.action_global_playerStats
                        context.getString(R.string.localPlayers) -> R.id.action_home_to_localPlayers
                        context.getString(R.string.dartsRules) -> R.id.action_home_to_rulesList
                        context.getString(R.string.x01CheckoutGuide) -> R.id.action_home_to_checkoutGuide
                        context.getString(R.string.language) -> R.id.action_home_to_language
                        context.getString(R.string.releaseNotes) -> R.id.action_global_pureText
                        else -> R.id.action_global_signUp
                    }
                    when (title) {
                        context.getString(R.string.statsAndHeatmap) -> {
                            // When logged out this item does nothing, because no playerId is
                            // available.
                            val userId = LCUser.currentUser()?.objectId
                            if (userId != null) {
                                navLambda(actionId, Bundle().apply {
                                    putString("playerId", userId)
                                })
                            }
                        }

                        context.getString(R.string.releaseNotes) -> navLambda(actionId, Bundle().apply {
                            // Locale.ROOT keeps the upper-casing independent of the device locale.
                            putString("navTitle", context.getString(R.string.releaseNotes).uppercase(Locale.ROOT))
                            putString("fileName", "release_notes")
                        })
                        // Destination id 0 carries only a preference signal for the host to handle
                        context.getString(R.string.whoCanSendMeInvite) -> navLambda(0, Bundle().apply {
                            putString("preferenceSignal", PreferenceSignal.OnlineGameACL.text)
                        })
                        context.getString(R.string.focusMode) -> navLambda(0, Bundle().apply {
                            putString("preferenceSignal", PreferenceSignal.FocusMode.text)
                        })
                        context.getString(R.string.rateTheApp) -> navLambda(0, Bundle().apply {
                            putString("preferenceSignal", PreferenceSignal.RateTheApp.text)
                        })
                        context.getString(R.string.faq) -> navLambda(0, Bundle().apply {
                            putString("preferenceSignal", PreferenceSignal.FAQ.text)
                        })
                        context.getString(R.string.followIns) -> navLambda(0, Bundle().apply {
                            putString("preferenceSignal", PreferenceSignal.FollowIns.text)
                        })
                        else -> navLambda(actionId, null)
                    }
                }
            }

            // Reloads the header stats when the average type changes, using the same
            // "selfGeneralId" fallback as update() when logged out.
            override fun onAvgTypeChanged() {
                comAvatarView.update(LCUser.currentUser()?.objectId ?: "selfGeneralId")
            }
        })
        addView(recyclerView)

        // Attaches the list's top to the header's bottom and its bottom to the parent's bottom.
        ConstraintSet().apply {
            clone(this@PreferenceView)
            connect(recyclerView.id, ConstraintSet.TOP, avatarSection.id, ConstraintSet.BOTTOM)
            connect(recyclerView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            applyTo(this@PreferenceView)
        }

        // Runs last in init because update() uses settingsButtonContainer and recyclerView, which
        // must already be assigned.
        update()
    }

    /**
     * One receiver handles all eight actions; it is null while the view is detached.
     */
    private var mMessageReceiver: BroadcastReceiver? = null
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A fresh receiver is created on each attach, and detach unregisters it.
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                when (action) {
                    IntentActionName.DidLogoutBroadcast.text -> {
                        update()
                    }
                    IntentActionName.DidLoginBroadcast.text -> {
                        update()
                    }
                    IntentActionName.ProActivatedBroadcast.text -> {
                        update()
                    }
                    IntentActionName.ShouldSetAsBasicBroadcast.text -> {
                        update()
                    }
                    IntentActionName.FocusRemainingTimeUpdatedBroadcast.text -> {
                        // The focus countdown label is refreshed only while the drawer flag is
                        // true; a false or null value skips the update.
                        if (AppVars.isDrawerOpened.value == true)
                            (recyclerView.adapter as? PreferenceAdapter)?.updateFocusTimeLabel()
                    }
                    IntentActionName.OnlineGameACLUpdatedBroadcast.text -> {
                        (recyclerView.adapter as? PreferenceAdapter)?.updateACLLabel()
                    }
                    IntentActionName.AvatarImageDataUpdatedBroadcast.text, IntentActionName.X01ppdFetchedBroadcast.text -> {
                        // Broadcasts without a "playerId" extra are ignored.
                        val playerId = intent.getStringExtra("playerId") ?: return
                        avatarOrX01ppdUpdated(playerId)
                    }
                }
            }
        }

        // The same receiver is registered eight times, once per action. Android adds each filter
        // to the one receiver, so the single unregisterReceiver call on detach removes them all.
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        ContextCompat.registerReceiver(
            context,
            mMessageReceiver,
            IntentFilter(IntentActionName.DidLoginBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            context,
            mMessageReceiver,
            IntentFilter(IntentActionName.DidLogoutBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            context,
            mMessageReceiver,
            IntentFilter(IntentActionName.ProActivatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            context,
            mMessageReceiver,
            IntentFilter(IntentActionName.ShouldSetAsBasicBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            context,
            mMessageReceiver,
            IntentFilter(IntentActionName.FocusRemainingTimeUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            context,
            mMessageReceiver,
            IntentFilter(IntentActionName.OnlineGameACLUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            context,
            mMessageReceiver,
            IntentFilter(IntentActionName.AvatarImageDataUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            context,
            mMessageReceiver,
            IntentFilter(IntentActionName.X01ppdFetchedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }
    override fun onDetachedFromWindow() {
        // Unregisters before the super call and clears the field, so a repeated detach does not
        // unregister twice.
        mMessageReceiver?.let { context.unregisterReceiver(it); mMessageReceiver = null }
        super.onDetachedFromWindow()
    }

    /**
     * Refreshes the header for the current user or the "selfGeneralId" fallback, toggles the
     * logged-out layout, rebuilds the list titles, and reapplies insets.
     */
    fun update() {
        val userId = LCUser.currentUser()?.objectId ?: "selfGeneralId"
        comAvatarView.update(userId)
        // INVISIBLE rather than GONE keeps the gear button's space, so the header keeps its layout
        // when logged out.
        if (LCUser.currentUser() == null) {
            comAvatarView.showOnlyName()
            settingsButtonContainer.visibility = INVISIBLE
        } else {
            comAvatarView.showAll()
            settingsButtonContainer.visibility = VISIBLE
        }
        (recyclerView.adapter as? PreferenceAdapter)?.updateTitleArray()
        // Redraws every row after updateTitleArray so that rows added or removed on login state
        // changes appear.
        recyclerView.adapter?.notifyDataSetChanged()

        updateTopBottomInset()
    }
    fun avatarOrX01ppdUpdated(playerId: String) {
        // Only updates for the local signed-in player refresh the header; broadcasts about other
        // players are ignored.
        if (playerId.getPlayerTypeById() == PlayerType.SelfUser) {
            comAvatarView.avatar.update()
            comAvatarView.x01ppdView.update(playerId)
        }
    }

    /**
     * Applies the left UI inset and, except for phones in landscape, the top window inset to the
     * header, so its content clears the status area.
     */
    fun updateTopBottomInset() {
        avatarSection.setPadding(
            ZLDevice.uiInsetL,
            if (ZLDevice.isPhoneInLandscapeMode) 0 else ZLDevice.winInsets.top,
            0,
            0
        )
        // The list gets bottom padding only when the bottom inset is at least dotNavH. For
        // example, with dotNavH 24, an inset of 48 gives 48 px of padding and an inset of 10 gives
        // none.
        if (ZLDevice.winInsets.bottom >= AppVars.dotNavH)
            recyclerView.setPadding(0, 0, 0, ZLDevice.winInsets.bottom)
        else
            recyclerView.setPadding(0, 0, 0, 0)
    }
}
