/*
 * Shows a blurred modal card that lets the user invite one named player to an online game: a title
 * bar with a close button, a game picker with a settings button, and a send bar, with a hint label
 * floating above the card. Every tap goes through doIfPageActive, which ignores further taps for a
 * short cooldown. uiSignal records which sub-page is open (game selection, game settings or match
 * settings), so onAttachedToWindow can reopen it and popBack can close it by its view tag. While
 * the page is attached, a broadcast receiver refreshes the game texts whenever settings change.
 * Sending dismisses the page and passes a two-player list, the signed-in user first, to
 * onActionTapped.
 */
package com.obvodor.dartsmind.lobby

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.navigation.fragment.findNavController
import app.nav.DartsRuleNavDirections
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.preventTouchPenetrate
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.gameSettingsPage.GameSettingsPage
import com.obvodor.dartsmind.views.GameDropDownButton
import com.obvodor.dartsmind.views.GameRadioGroupPage
import com.obvodor.dartsmind.views.GameSettingButton
import com.obvodor.dartsmind.views.MatchInfoView
import com.obvodor.dartsmind.zlSupport.BetterBounceInterpolator
import com.obvodor.dartsmind.zlSupport.BlurPage
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.fadeInView
import com.obvodor.dartsmind.zlSupport.fadeOutView
import com.obvodor.dartsmind.zlSupport.setBlurEffect
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.lang.ref.WeakReference

class InviteToPlayPage(
    context: Context,
    val playerId: String,
    val playerName: String,
    val isPro: Boolean,
    var uiSignal: Int
) : BlurPage(context) {

    /**
     * Tap gate: false during the cooldown that follows an accepted tap, true again once the delay
     * has run.
     */
    private var isPageActive = true
    /**
     * Cooldown length in milliseconds that stopPageShortly waits before taps are accepted again.
     */
    private var pageCDTime = 360L

    /**
     * Receives the current user followed by the invited player; it is called only when a user is
     * signed in, and the default does nothing.
     */
    var onActionTapped: (MutableList<PlayerInfo>) -> Unit = { _ -> }

    /**
     * Full-screen tint behind the card; startAnimation fades it in and then slowly out again.
     */
    private val bgView: View = View(context)
    private val tipLabel = TextView(context)
    private val box = ConstraintLayout(context)
    /**
     * These three controls are fields rather than locals because updateSettingText must refresh
     * them after init and on each settings broadcast.
     */
    private val gameDropDownButton = GameDropDownButton(context, VsType.Internet, navRatio)
    private val gameSettingButton = GameSettingButton(context, ZLColor.blackSoft, navRatio)
    private val matchInfoView = MatchInfoView(context, maxRatio = navRatio)

    init {
        bgView.layoutParams = FrameLayout.LayoutParams(-1, -1)
        bgView.id = generateViewId()
        // The tint depends on the navigation destination at construction time: coffeeSoft over the
        // lobby, grayLight anywhere else; it is not re-evaluated later.
        bgView.setBackgroundColor(
            if (MyApp.mainActivity?.getCurrentDestinationId() == R.id.lobby_destination) {
                ZLColor.coffeeSoft
            } else {
                ZLColor.grayLight
            }
        )

        addView(bgView)

        // The card is 350 dp wide, scaled by navRatio, and -2 (wrap content) high, so its height
        // is the sum of the rows stacked inside it.
        box.layoutParams = FrameLayout.LayoutParams(
            350.dpToPxS(navRatio), -2
        )
        box.id = generateViewId()
        box.background = GradientDrawable().also {
            it.cornerRadius = 6.dpToPxS(navRatio).toFloat()
            it.setColor(ZLColor.blackSoft)
        }
        box.elevation = 14.dpToPxS(navRatio).toFloat()
        box.outlineAmbientShadowColor = Color.BLACK.withAlpha(0.9f)
        box.outlineSpotShadowColor = Color.BLACK.withAlpha(0.9f)
        // Clipping to the outline of the rounded GradientDrawable also rounds the corners of the
        // coloured rows inside.
        box.clipChildren = true
        box.clipToOutline = true
        // The card starts invisible so that startAnimation can fade and zoom it in.
        box.alpha = 0f
        preventTouchPenetrate(box)
        container.addView(box)

        tipLabel.setMainFont(18f, navRatio)
        // A width of 0 lets the constraints below set the width, so the label spans exactly from
        // the card's left edge to its right edge.
        tipLabel.layoutParams = FrameLayout.LayoutParams(
            0, -2
        )
        tipLabel.id = generateViewId()
        tipLabel.gravity = Gravity.CENTER
        tipLabel.text = context.getString(R.string.inviteXToPlay, playerName)
        tipLabel.alpha = 0f
        tipLabel.setTextColor(ZLColor.blackDeep.withAlpha(0.6f))
        container.addView(tipLabel)

        // Centres the card in the container by pinning all four sides, and places the hint label
        // 16 dp (scaled) above the card's top edge.
        val frameSS = ConstraintSet()
        frameSS.clone(container)
        frameSS.connect(box.id, ConstraintSet.TOP, container.id, ConstraintSet.TOP)
        frameSS.connect(box.id, ConstraintSet.BOTTOM, container.id, ConstraintSet.BOTTOM)
        frameSS.connect(box.id, ConstraintSet.LEFT, container.id, ConstraintSet.LEFT)
        frameSS.connect(box.id, ConstraintSet.RIGHT, container.id, ConstraintSet.RIGHT)

        frameSS.connect(
            tipLabel.id, ConstraintSet.LEFT, box.id, ConstraintSet.LEFT
        )
        frameSS.connect(
            tipLabel.id, ConstraintSet.RIGHT, box.id, ConstraintSet.RIGHT
        )
        frameSS.connect(
            tipLabel.id, ConstraintSet.BOTTOM, box.id, ConstraintSet.TOP, 16.dpToPxS(navRatio)
        )
        frameSS.applyTo(container)

        // Rows are added to the card here; their vertical order is set later by layoutSS.
        val titleBar = ConstraintLayout(context)
        titleBar.layoutParams = FrameLayout.LayoutParams(
            -1, 40.dpToPxS(navRatio)
        )
        titleBar.id = generateViewId()
        titleBar.setBackgroundColor(ZLColor.grayLight)
        box.addView(titleBar)

        val titleTxt = TextView(context)
        titleTxt.layoutParams = ConstraintLayout.LayoutParams(
            -1, 40.dpToPxS(navRatio)
        )
        titleTxt.id = generateViewId()
        titleTxt.setMainFont(18f, navRatio)
        titleTxt.setTextColor(ZLColor.blackSoft)
        titleTxt.gravity = Gravity.CENTER
        titleTxt.text = context.getString(R.string.onlineGameInvitation).uppercase()
        titleBar.addView(titleTxt)

        val closeBtn = ZLButton(context)
        closeBtn.layoutParams = ConstraintLayout.LayoutParams(
            40.dpToPxS(navRatio), 40.dpToPxS(navRatio)
        )
        closeBtn.id = generateViewId()
        closeBtn.bgColor = Color.TRANSPARENT
        closeBtn.addIcon(
            R.drawable.ic_cross, ButtonIconPosition.Center, 26.dpToPxS(navRatio)
        )
        closeBtn.iconView?.imageTintList = ColorStateList.valueOf(ZLColor.blackSoft)
        // Closing goes through dismissByUserInteraction so uiSignal is cleared and no sub-page is
        // reopened.
        closeBtn.setOnClickListener {
            doIfPageActive { dismissByUserInteraction() }
        }
        titleBar.addView(closeBtn)

        val gameSelection = ConstraintLayout(context)
        gameSelection.layoutParams = FrameLayout.LayoutParams(
            -1, 110.dpToPxS(navRatio)
        )
        gameSelection.id = generateViewId()
        gameSelection.setBackgroundColor(Color.WHITE)
        box.addView(gameSelection)

        gameDropDownButton.layoutParams = ConstraintLayout.LayoutParams(
            192.dpToPxS(navRatio), 40.dpToPxS(navRatio)
        )
        gameDropDownButton.id = generateViewId()
        gameDropDownButton.background = createRippleDrawable(
            Color.WHITE, ZLColor.grayRipple_soft, 6.dpToPxS(navRatio).toFloat(), 1, ZLColor.blackSoft.withAlpha(
                0.5f
            )
        )
        gameDropDownButton.setOnClickListener {
            doIfPageActive { showSelectGamePage() }
        }
        gameSelection.addView(gameDropDownButton)

        gameSettingButton.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT, 40.dpToPxS(navRatio)
        )
        gameSettingButton.id = generateViewId()
        gameSettingButton.background = createRippleDrawable(
            Color.WHITE, ZLColor.grayRipple_soft, 6.dpToPxS(navRatio).toFloat(), 1, ZLColor.blackSoft.withAlpha(
                0.5f
            )
        )
        // This only sets the starting text; updateSettingText sets it again at the end of init.
        gameSettingButton.updateText(GameSettings.OnlineSetting.selectedGameName)
        gameSettingButton.setOnClickListener {
            doIfPageActive { showSettingsPage(false) }
        }
        gameSelection.addView(gameSettingButton)

        // Both buttons form a packed horizontal chain centred in the 110 dp row, 8 dp apart. The
        // dropdown is centred vertically, and the settings button shares its top edge.
        val gameSelectionSS = ConstraintSet()
        gameSelectionSS.clone(gameSelection)
        gameSelectionSS.connect(
            gameDropDownButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP
        )
        gameSelectionSS.connect(
            gameDropDownButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
        )
        gameSelectionSS.connect(
            gameDropDownButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT
        )
        gameSelectionSS.connect(
            gameDropDownButton.id,
            ConstraintSet.RIGHT,
            gameSettingButton.id,
            ConstraintSet.LEFT,
            8.dpToPxS(navRatio)
        )
        gameSelectionSS.setHorizontalChainStyle(gameDropDownButton.id, ConstraintSet.CHAIN_PACKED)
        gameSelectionSS.connect(
            gameSettingButton.id,
            ConstraintSet.TOP,
            gameDropDownButton.id,
            ConstraintSet.TOP
        )
        gameSelectionSS.connect(
            gameSettingButton.id,
            ConstraintSet.LEFT,
            gameDropDownButton.id,
            ConstraintSet.RIGHT
        )
        gameSelectionSS.connect(
            gameSettingButton.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )
        gameSelectionSS.setHorizontalChainStyle(gameSettingButton.id, ConstraintSet.CHAIN_PACKED)
        gameSelectionSS.applyTo(gameSelection)

        // A 48 dp bar; the send button fills it, and matchInfoView is added later without
        // constraints, so it sits at the bar's top-left on top of the send button.
        val creationButtons = ConstraintLayout(context)
        creationButtons.layoutParams = FrameLayout.LayoutParams(
            -1, 48.dpToPxS(navRatio)
        )
        creationButtons.id = generateViewId()
        creationButtons.setBackgroundColor(ZLColor.blackSoft)
        box.addView(creationButtons)

        val sendInviteButton = TextView(context)
        sendInviteButton.layoutParams = ConstraintLayout.LayoutParams(
            -1, -1
        )
        sendInviteButton.id = generateViewId()
        sendInviteButton.background = createRippleDrawable(
            ZLColor.blackSoft, ZLColor.grayRipple_deep
        )
        sendInviteButton.setMainFont(20f, navRatio)
        sendInviteButton.setTextColor(Color.WHITE)
        sendInviteButton.gravity = Gravity.CENTER
        sendInviteButton.text = context.getString(R.string.sendGameInvitation).uppercase()
        sendInviteButton.setPadding(
            40.dpToPxS(navRatio),
            1.dpToPxS(navRatio),
            40.dpToPxS(navRatio),
            0
        )
        // The page is dismissed before the callback runs. The invitee's PlayerInfo has a null last
        // field, while the current user's carries createdAt.
        sendInviteButton.setOnClickListener {
            doIfPageActive {
                dismissByUserInteraction()
                if (LCUser.currentUser() != null) {
                    onActionTapped(
                        mutableListOf(
                            PlayerInfo(
                                LCUser.currentUser()!!.objectId!!,
                                LCUser.currentUser()!!.username!!,
                                AppVars.isProAccount,
                                LCUser.currentUser()?.createdAt
                            ), PlayerInfo(
                                playerId, playerName, isPro, null
                            )
                        )
                    )
                }
            }
        }
        creationButtons.addView(sendInviteButton)

        matchInfoView.layoutParams = ConstraintLayout.LayoutParams(
            96.dpToPxS(navRatio), -1
        )
        matchInfoView.id = generateViewId()
        matchInfoView.background = createRippleDrawable(
            Color.TRANSPARENT, ZLColor.grayRipple_deep
        )
        matchInfoView.setTintColor(ZLColor.grayLight)
        matchInfoView.setOnClickListener {
            doIfPageActive { showSettingsPage(true) }
        }
        matchInfoView.hideTriangle()
        creationButtons.addView(matchInfoView)

        // Stacks the rows: gameSelection below titleBar, then creationButtons below gameSelection.
        // Because the card wraps its content, its unscaled height comes to 40 + 110 + 48 = 198 dp.
        val layoutSS = ConstraintSet()
        layoutSS.clone(box)
        layoutSS.connect(
            titleBar.id, ConstraintSet.TOP, container.id, ConstraintSet.TOP
        )
        layoutSS.connect(
            gameSelection.id, ConstraintSet.TOP, titleBar.id, ConstraintSet.BOTTOM
        )
        layoutSS.connect(
            creationButtons.id, ConstraintSet.TOP, gameSelection.id, ConstraintSet.BOTTOM
        )
        layoutSS.applyTo(box)

        // Tapping outside the box gives it a short bounce
        container.setOnClickListener {
            box.scaleX = 0.96f
            box.scaleY = 0.96f
            box.animate().scaleX(1f).scaleY(1f).setDuration(320)
                .setInterpolator(BetterBounceInterpolator(4.2)).start()
        }
        // Brings the texts and the match info in line with the current online setting before the
        // first draw, then applies padding from the current insets.
        updateSettingText()
        updateViewInsets()
    }

    /**
     * Clearing uiSignal before dismissing means no recorded sub-page is reopened or looked up by
     * tag afterwards.
     */
    private fun dismissByUserInteraction() {
        uiSignal = 0
        tryToDismiss()
    }

    /**
     * Disables taps immediately and schedules them to be enabled again after pageCDTime; for
     * example, a second tap 100 ms after the first is ignored.
     */
    private fun stopPageShortly(): Unit {
        isPageActive = false
        delay(pageCDTime) {
            isPageActive = true
        }
    }

    /**
     * The cooldown starts before the action runs, so any tap made while the action is opening a
     * sub-page or navigating falls inside the blocked window.
     */
    private fun doIfPageActive(lambda: () -> Unit): Unit {
        if (isPageActive) {
            stopPageShortly()
            lambda()
        }
    }

    /**
     * The blur effect needs the parent view group, so nothing is shown while the page is detached.
     */
    private fun showSelectGamePage() {
        if (parent == null) {
            return
        }
        val selectGameRadioGroupPage = GameRadioGroupPage(context, VsType.Internet)
        selectGameRadioGroupPage.alpha = 0f
        uiSignal = 1
        // The tag "1" matches uiSignal, which lets popBack find and dismiss this sub-page through
        // findViewWithTag.
        selectGameRadioGroupPage.tag = "$uiSignal"
        selectGameRadioGroupPage.setBlurEffect(parent as ViewGroup)
        // Resets uiSignal to 0 when the sub-page closes on its own, so a later reattach does not
        // reopen it.
        selectGameRadioGroupPage.dismissLambda = {
            WeakReference(this@InviteToPlayPage).get()?.let {
                it.uiSignal = 0
            }
        }
        addView(selectGameRadioGroupPage)
        selectGameRadioGroupPage.animate().alpha(1f).setDuration(
            240
        ).start()
    }

    /**
     * Opens the settings sub-page for the currently selected online game; isForMatchSettings
     * chooses match settings (signal 3) over game settings (signal 2).
     */
    private fun showSettingsPage(isForMatchSettings: Boolean = false) {
        if (parent == null) {
            return
        }
        val settingsPage = GameSettingsPage(context, GameSettings.OnlineSetting.selectedGameName, isForMatchSettings, true)
        settingsPage.alpha = 0f
        val signal = if (isForMatchSettings) {
            3
        } else {
            2
        }
        uiSignal = signal
        settingsPage.tag = "$signal"
        settingsPage.setBlurEffect(parent as ViewGroup)
        settingsPage.dismissLambda = {
            WeakReference(this@InviteToPlayPage).get()?.let {
                it.uiSignal = 0
            }
        }
        // The rules link navigates, through the fragment that hosts this view, to the rule screen
        // for the selected online game, and it is gated by the same cooldown as every other tap.
        settingsPage.setShowDartsRuleLambda {
            WeakReference(this@InviteToPlayPage).get()?.let { page ->
                page.doIfPageActive {
                    page.findFragment<Fragment>().findNavController()
                        .navigate(
                            DartsRuleNavDirections(GameSettings.OnlineSetting.selectedGameName)
                        )
                }
            }
        }
        addView(settingsPage)
        settingsPage.animate().alpha(1f).setDuration(240).start()
    }

    /**
     * Reads the selected game name once and pushes it to the dropdown, the settings button and the
     * match info. The match info is shown only for names in GameType.matchTypes; INVISIBLE keeps
     * its space in the bar.
     */
    private fun updateSettingText() {
        val optionName = GameSettings.OnlineSetting.selectedGameName
        gameDropDownButton.updateAppearance()
        gameSettingButton.updateText(optionName)
        val matchMode = GameSettings.getMatchMode(optionName, 2)
        matchInfoView.updateMatchText(matchMode)
        matchInfoView.visibility = if (GameType.matchTypes.contains(optionName)) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    /**
     * On a phone in landscape the top padding is 0 and only the side insets apply. In both
     * branches the bottom inset is added only when the top window inset is at least
     * AppVars.dotNavH; otherwise the bottom padding is 0.
     */
    private fun updateViewInsets(): Unit {
        if (ZLDevice.isPhoneInLandscapeMode) {
            container.setPadding(
                ZLDevice.uiInsetL,
                0,
                ZLDevice.uiInsetR,
                if (ZLDevice.winInsets.top >= AppVars.dotNavH) ZLDevice.uiInsetB else 0
            )
            return
        }
        // In portrait the top window inset becomes top padding, keeping the content below the
        // status area.
        container.setPadding(
            ZLDevice.uiInsetL,
            ZLDevice.winInsets.top,
            ZLDevice.uiInsetR,
            if (ZLDevice.winInsets.top >= AppVars.dotNavH) ZLDevice.uiInsetB else 0
        )
    }

    /**
     * Recomputes the padding each time insets are dispatched, for example after a rotation.
     */
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        updateViewInsets()
        return super.onApplyWindowInsets(insets)
    }

    /**
     * Set only while the page is attached; cleared again on detach.
     */
    private var mMessageReceiver: BroadcastReceiver? = null

    /**
     * Reopens any sub-page recorded in uiSignal; for example, a page reattached with uiSignal 3
     * shows the match settings page again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 1: game selection, 2: game settings, 3: match settings
        if (uiSignal == 1) {
            showSelectGamePage()
        } else if (uiSignal == 2 || uiSignal == 3) {
            showSettingsPage(uiSignal == 3)
        }

        // Reacts only to the settings-updated action and refreshes the game texts.
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == IntentActionName.SettingUpdatedBroadcast.text) {
                    updateSettingText()
                }
            }
        }

        // Registered as not exported, so only broadcasts from within the app are delivered.
        ContextCompat.registerReceiver(
            context,
            mMessageReceiver,
            IntentFilter(IntentActionName.SettingUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Nulling the field after unregistering prevents a second detach from unregistering the same
     * receiver again.
     */
    override fun onDetachedFromWindow() {
        mMessageReceiver?.let {
            context.unregisterReceiver(it)
            mMessageReceiver = null
        }
        super.onDetachedFromWindow()
    }

    /**
     * The tint fades in over 240 ms and then fades out over 1200 ms. The card zooms from 2x to 1x
     * while fading in, doneFunc runs when that animation ends, and the hint label starts fading in
     * 60 ms after the start.
     */
    fun startAnimation(doneFunc: () -> Unit = {}) {
        bgView.alpha = 0f
        bgView.animate().setDuration(240).setInterpolator(DecelerateInterpolator(1.6f)).alpha(1f)
            .withEndAction { fadeOutView(bgView, 1200) }.start()
        box.alpha = 0f
        box.scaleX = 2f
        box.scaleY = 2f
        box.animate().setDuration(240).setInterpolator(DecelerateInterpolator(1.6f)).alpha(1f)
            .scaleX(1f).scaleY(1f)
            .withEndAction { doneFunc() }.start()
        delay(60) {
            fadeInView(tipLabel)
        }
    }

    /**
     * Back handling closes only the open sub-page when one is recorded; for example, with uiSignal
     * 2 it dismisses the view tagged "2" and resets the signal. Otherwise it dismisses the whole
     * page.
     */
    fun popBack(): Unit {
        if (uiSignal > 0) {
            findViewWithTag<BlurPage>("$uiSignal")?.tryToDismiss()
            uiSignal = 0
        } else {
            dismissByUserInteraction()
        }
    }
}
