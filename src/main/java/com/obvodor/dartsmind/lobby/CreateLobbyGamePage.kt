/*
 * Shows a blurred modal for creating an online lobby game. The page builds a rounded box with
 * three parts: a header with a close button, a body with a game drop-down, a settings button and a
 * player stepper, and a footer with the create button and match info. uiSignal records which sub
 * page is open over the box. Attaching reopens that sub page, and popBack closes it again by
 * looking it up by tag. While the page is attached, a broadcast receiver refreshes the setting
 * texts. Every tap handler runs through doIfPageActive, which blocks further input for pageCDTime
 * after each accepted tap.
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
import androidx.navigation.fragment.findNavController

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.preventTouchPenetrate
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.OnlineSetting
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.gameSettingsPage.GameSettingsPage
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.views.GameDropDownButton
import com.obvodor.dartsmind.views.GameRadioGroupPage
import com.obvodor.dartsmind.views.GameSettingButton
import com.obvodor.dartsmind.views.MatchInfoView
import com.obvodor.dartsmind.zlSupport.BetterBounceInterpolator
import com.obvodor.dartsmind.zlSupport.BlurPage
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLStepper
import com.obvodor.dartsmind.zlSupport.fadeInView
import com.obvodor.dartsmind.zlSupport.fadeOutView
import com.obvodor.dartsmind.zlSupport.setBlurEffect
import com.obvodor.dartsmind.zlSupport.setMainFont

import app.nav.DartsRuleNavDirections

import java.lang.ref.WeakReference

// uiSignal: 0 = no sub page, 1 = game select page, 2 = game settings page, 3 = match settings page
class CreateLobbyGamePage(context: Context, var currentPlayerAmount: Int, var uiSignal: Int):
    BlurPage(context) {

    /**
     * Full-size backdrop added at index 0 so it sits beneath every other child; startAnimation
     * fades it in and then out again.
     */
    private val bgView: View = View(context)
    /**
     * Hint shown above the box; it starts fully transparent and only becomes visible through
     * startAnimation.
     */
    private val tipLabel = TextView(context)
    /**
     * The card holding header, body and footer. It stays invisible (alpha 0) until startAnimation
     * scales and fades it in.
     */
    private val box = ConstraintLayout(context)
    private val gameDropDownButton = GameDropDownButton(context, VsType.Internet, navRatio)
    private val gameSettingButton = GameSettingButton(context, ZLColor.blackSoft, navRatio)
    private val matchInfoView = MatchInfoView(context, maxRatio = navRatio)
    /**
     * Non-null only between onAttachedToWindow and onDetachedFromWindow.
     */
    private var mMessageReceiver: BroadcastReceiver? = null

    init {
        bgView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        bgView.id = View.generateViewId()
        bgView.setBackgroundColor(ZLColor.coffeeSoft)
        addView(bgView, 0)

        // Fixed width of 350 dp scaled by navRatio. The height wraps the header, body and footer
        // stacked below.
        box.layoutParams = FrameLayout.LayoutParams(350.dpToPxS(navRatio), FrameLayout.LayoutParams.WRAP_CONTENT)
        box.id = View.generateViewId()
        run {
            val box0DrawableBox = GradientDrawable()
            box0DrawableBox.cornerRadius = 6.dpToPxS(navRatio).toFloat()
            box0DrawableBox.setColor(ZLColor.blackSoft)
            box.background = box0DrawableBox
            box.elevation = 14.dpToPxS(navRatio).toFloat()
            box.outlineAmbientShadowColor = Color.BLACK.withAlpha(0.9f)
            box.outlineSpotShadowColor = Color.BLACK.withAlpha(0.9f)
            // Clipping to the outline of the rounded GradientDrawable cuts the square backgrounds
            // of header and footer to the 6 dp corners.
            box.clipChildren = true
            box.clipToOutline = true
            box.alpha = 0f
        }
        box.preventTouchPenetrate()
        container.addView(box)

        val header = ConstraintLayout(context)
        header.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 40.dpToPxS(navRatio))
        header.id = View.generateViewId()

        header.setBackgroundColor(ZLColor.grayLight)
        box.addView(header)

        val headerTitle = TextView(context)
        headerTitle.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 40.dpToPxS(navRatio))
        headerTitle.id = View.generateViewId()
        headerTitle.setMainFont(18f, navRatio)
        headerTitle.setTextColor(ZLColor.blackSoft)
        headerTitle.gravity = Gravity.CENTER
        headerTitle.text = context.getString(R.string.createGame).uppercase()
        header.addView(headerTitle)

        val closeButton = ZLButton(context)
        closeButton.layoutParams = ConstraintLayout.LayoutParams(40.dpToPxS(navRatio), 40.dpToPxS(navRatio))
        closeButton.id = View.generateViewId()
        closeButton.bgColor = Color.TRANSPARENT
        closeButton.rippleColor = ZLColor.grayRipple_soft
        closeButton.addIcon(R.drawable.ic_cross, ButtonIconPosition.Center, 26.dpToPxS(navRatio))
        closeButton.iconView?.imageTintList = ColorStateList.valueOf(ZLColor.grayDeep.darker(0.12f))

        // Closing goes through dismissByUserInteraction, which also resets currentPlayerAmount to
        // 2 and uiSignal to 0.
        closeButton.setOnClickListener {
            doIfPageActive { dismissByUserInteraction() }
        }
        header.addView(closeButton)

        val body = ConstraintLayout(context)
        body.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 140.dpToPxS(navRatio))
        body.id = View.generateViewId()
        body.setBackgroundColor(Color.WHITE)
        box.addView(body)

        gameDropDownButton.layoutParams = ConstraintLayout.LayoutParams(192.dpToPxS(navRatio), 40.dpToPxS(navRatio))
        gameDropDownButton.id = View.generateViewId()
        gameDropDownButton.background = createRippleDrawable(Color.WHITE, ZLColor.grayRipple_soft,
            6.dpToPxS(navRatio).toFloat(), 1, ZLColor.blackSoft.withAlpha(0.5f))
        // Opens the game selection sub page and sets uiSignal to 1.
        gameDropDownButton.setOnClickListener {
            doIfPageActive { showSelectGamePage() }
        }
        body.addView(gameDropDownButton)

        gameSettingButton.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 40.dpToPxS(navRatio))
        gameSettingButton.id = View.generateViewId()
        gameSettingButton.background = createRippleDrawable(Color.WHITE, ZLColor.grayRipple_soft,
            6.dpToPxS(navRatio).toFloat(), 1, ZLColor.blackSoft.withAlpha(0.5f))
        gameSettingButton.updateText(OnlineSetting.selectedGameName)
        // Opens the game settings sub page (uiSignal 2). The footer's match info opens the match
        // variant (uiSignal 3).
        gameSettingButton.setOnClickListener {
            doIfPageActive { showSettingsPage(false) }
        }
        body.addView(gameSettingButton)

        val playerAmountSelect = ZLStepper(context, 2, 4, 1, R.string.xPlayers, navRatio)
        playerAmountSelect.layoutParams = ConstraintLayout.LayoutParams(0, 40.dpToPxS(navRatio))
        playerAmountSelect.id = View.generateViewId()
        playerAmountSelect.background = GradientDrawable().also {
            it.setColor(Color.WHITE)
            it.cornerRadius = 6.dpToPxS(navRatio).toFloat()
            it.setStroke(1, ZLColor.blackSoft.withAlpha(0.5f))
        }
        playerAmountSelect.currentValueView.setMainFont(18f, navRatio)
        // The stepper is seeded from the constructor value. Each change is written back to
        // currentPlayerAmount, which the create button later passes to onCreateGame.
        playerAmountSelect.currentValue = currentPlayerAmount
        playerAmountSelect.onValueChanged = { res -> WeakReference(this).get()?.currentPlayerAmount = res }
        body.addView(playerAmountSelect)

        // The drop-down and settings button form a packed horizontal chain centred in the body.
        // The drop-down and stepper form a packed vertical chain, and the stepper spans from the
        // drop-down's start to the settings button's end.
        val bodySet = ConstraintSet()
        bodySet.clone(body)

        bodySet.connect(gameDropDownButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        // Leaves a 10 dp gap between the drop-down row and the stepper below it.
        bodySet.connect(gameDropDownButton.id, ConstraintSet.BOTTOM, playerAmountSelect.id, ConstraintSet.TOP, 10.dpToPxS(navRatio))
        bodySet.connect(gameDropDownButton.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        // Leaves an 8 dp gap between the drop-down and the settings button.
        bodySet.connect(gameDropDownButton.id, ConstraintSet.END, gameSettingButton.id, ConstraintSet.START, 8.dpToPxS(navRatio))
        bodySet.setHorizontalChainStyle(gameDropDownButton.id, ConstraintSet.CHAIN_PACKED)
        bodySet.setVerticalChainStyle(gameDropDownButton.id, ConstraintSet.CHAIN_PACKED)

        bodySet.connect(gameSettingButton.id, ConstraintSet.TOP, gameDropDownButton.id, ConstraintSet.TOP)
        bodySet.connect(gameSettingButton.id, ConstraintSet.START, gameDropDownButton.id, ConstraintSet.END)
        bodySet.connect(gameSettingButton.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        bodySet.setHorizontalChainStyle(gameSettingButton.id, ConstraintSet.CHAIN_PACKED)

        bodySet.connect(playerAmountSelect.id, ConstraintSet.START, gameDropDownButton.id, ConstraintSet.START)
        bodySet.connect(playerAmountSelect.id, ConstraintSet.END, gameSettingButton.id, ConstraintSet.END)
        bodySet.connect(playerAmountSelect.id, ConstraintSet.TOP, gameDropDownButton.id, ConstraintSet.BOTTOM)
        bodySet.connect(playerAmountSelect.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        bodySet.setVerticalChainStyle(playerAmountSelect.id, ConstraintSet.CHAIN_PACKED)

        bodySet.applyTo(body)

        val footer = ConstraintLayout(context)
        footer.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 48.dpToPxS(navRatio))
        footer.id = View.generateViewId()
        footer.setBackgroundColor(ZLColor.blackSoft)
        box.addView(footer)

        val createButton = TextView(context)
        createButton.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        createButton.id = View.generateViewId()
        createButton.background = createRippleDrawable(ZLColor.blackSoft)
        createButton.setMainFont(20f, navRatio)
        createButton.setTextColor(Color.WHITE)
        createButton.gravity = Gravity.CENTER
        createButton.text = context.getString(R.string.createGame).uppercase()
        createButton.setPadding(40.dpToPxS(navRatio), 1.dpToPxS(navRatio), 40.dpToPxS(navRatio), 0)
        createButton.setOnClickListener {
            doIfPageActive {
                // onCreateGame is only called when the messaging manager reports the user can be
                // treated as online. Otherwise a toast is posted through AppVars.toastInfoFlag.
                if (imManager.canTreatSelfAsOnline) {
                    onCreateGame(currentPlayerAmount)
                } else {
                    AppVars.toastInfoFlag.value = ToastInfo(R.string.cannotConnectOnlineGameServer)
                }
                // Runs in both branches, so the page closes whether or not a game was created.
                dismissByUserInteraction()
            }
        }
        footer.addView(createButton)

        matchInfoView.layoutParams = ConstraintLayout.LayoutParams(96.dpToPxS(navRatio), ConstraintLayout.LayoutParams.MATCH_PARENT)
        matchInfoView.id = View.generateViewId()

        matchInfoView.background = createRippleDrawable(Color.TRANSPARENT, ZLColor.blackSoft.darker())
        matchInfoView.setTintColor(ZLColor.grayLight)
        matchInfoView.setOnClickListener {
            doIfPageActive { showSettingsPage(true) }
        }
        // Match info sits in the footer's start area, 96 dp wide. It is hidden by
        // updateSettingText for game types not listed in GameType.matchTypes.
        matchInfoView.hideTriangle()
        footer.addView(matchInfoView)

        // Stacks header, body and footer vertically. With heights of 40, 140 and 48 dp, the
        // wrapped box is 228 dp tall before navRatio scaling.
        val boxSet = ConstraintSet()
        boxSet.clone(box)
        boxSet.connect(header.id, ConstraintSet.TOP, container.id, ConstraintSet.TOP)
        boxSet.connect(body.id, ConstraintSet.TOP, header.id, ConstraintSet.BOTTOM)
        boxSet.connect(footer.id, ConstraintSet.TOP, body.id, ConstraintSet.BOTTOM)
        boxSet.applyTo(box)

        // Tapping outside the box gives it a short bounce
        container.setOnClickListener {
            // Scale snaps to 96% and springs back to 100% over 320 ms with a bounce interpolator.
            box.scaleX = 0.96f
            box.scaleY = 0.96f
            box.animate().scaleX(1f).scaleY(1f).setDuration(320)
                .setInterpolator(BetterBounceInterpolator(4.2)).start()
        }
        tipLabel.layoutParams = FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT)
        tipLabel.id = View.generateViewId()
        tipLabel.setMainFont(18f, navRatio)
        tipLabel.gravity = Gravity.CENTER
        // The room lifetime is divided by 60 and truncated to an integer, so 150 becomes 2 and 59
        // becomes 0.
        tipLabel.text = context.getString(R.string.createGameDescription, (lobbyManager.lobbyRoomTTL / 60.0).toInt())
        tipLabel.alpha = 0f
        tipLabel.setTextColor(ZLColor.blackDeep.withAlpha(0.6f))
        container.addView(tipLabel)

        // The box is centred in the container. The tip label, with zero width, takes the box's
        // horizontal extent and sits 16 dp above its top edge.
        val containerSet = ConstraintSet()
        containerSet.clone(container)
        containerSet.connect(box.id, ConstraintSet.TOP, container.id, ConstraintSet.TOP)
        containerSet.connect(box.id, ConstraintSet.BOTTOM, container.id, ConstraintSet.BOTTOM)
        containerSet.connect(box.id, ConstraintSet.START, container.id, ConstraintSet.START)
        containerSet.connect(box.id, ConstraintSet.END, container.id, ConstraintSet.END)

        containerSet.connect(tipLabel.id, ConstraintSet.START, box.id, ConstraintSet.START)
        containerSet.connect(tipLabel.id, ConstraintSet.END, box.id, ConstraintSet.END)
        containerSet.connect(tipLabel.id, ConstraintSet.BOTTOM, box.id, ConstraintSet.TOP, 16.dpToPxS(navRatio))
        containerSet.applyTo(container)

        // Fills in the setting texts and paddings once at construction. Later updates come from
        // the receiver and from window insets.
        updateSettingText()
        updateViewInsets()
    }

    /**
     * Padding is recomputed each time new window insets are dispatched, for example after a
     * rotation.
     */
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        updateViewInsets()
        return super.onApplyWindowInsets(insets)
    }

    /**
     * Landscape phones get no top padding, while other cases pad the top by the window's top
     * inset. The bottom padding is uiInsetB only when the top inset is at least AppVars.dotNavH,
     * and 0 otherwise.
     */
    private fun updateViewInsets() {
        if (ZLDevice.isPhoneInLandscapeMode) {
            container.setPadding(
                ZLDevice.uiInsetL,
                0,
                ZLDevice.uiInsetR,
                if (ZLDevice.winInsets.top >= AppVars.dotNavH) ZLDevice.uiInsetB else 0
            )
        } else {
            container.setPadding(
                ZLDevice.uiInsetL,
                ZLDevice.winInsets.top,
                ZLDevice.uiInsetR,
                if (ZLDevice.winInsets.top >= AppVars.dotNavH) ZLDevice.uiInsetB else 0
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restores whichever sub page uiSignal names, so a page built with 1, 2 or 3 reopens it
        // once attached. The show methods need a parent, which exists here.
        if (uiSignal == 1) {
            showSelectGamePage()
        }else if(uiSignal == 2 || uiSignal == 3) {
            showSettingsPage(uiSignal == 3)
        }
        // Any SettingUpdatedBroadcast refreshes the drop-down, settings text and match info. The
        // receiver is registered as not exported, so it only receives broadcasts from this app.
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == IntentActionName.SettingUpdatedBroadcast.text) {
                    updateSettingText()
                }
            }
        }
        ContextCompat.registerReceiver(context, mMessageReceiver,
            IntentFilter(IntentActionName.SettingUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * The receiver is unregistered before super and nulled, so a repeated detach does not
     * unregister it twice.
     */
    override fun onDetachedFromWindow() {
        mMessageReceiver?.let {
            context.unregisterReceiver(it)
            mMessageReceiver = null
        }
        super.onDetachedFromWindow()
    }

    /**
     * Gate shared by all tap handlers: false for pageCDTime milliseconds after any accepted tap.
     */
    private var isPageActive = true
    private var pageCDTime = 360L
    private fun stopPageShortly(){
        isPageActive = false
        // Re-enables input after 360 ms through the app's delay helper.
        delay (pageCDTime) { isPageActive = true }
    }

    /**
     * Caller-supplied action receiving the chosen player count; it does nothing unless replaced.
     */
    var onCreateGame: (Int) -> Unit = { }

    /**
     * The lock is set before the lambda runs. Two taps 100 ms apart therefore run only the first,
     * and a doIfPageActive nested inside the lambda is skipped.
     */
    private fun doIfPageActive(lambda: () -> Unit) {
        if(isPageActive){
            stopPageShortly()
            lambda()
        }
    }

    /**
     * Reads the globally selected online game. The match text uses currentPlayerAmount as it
     * stands at the time of the refresh, and stepper changes alone do not trigger a refresh.
     * INVISIBLE keeps the footer layout unchanged when match info is hidden.
     */
    private fun updateSettingText(){
        val gameName = OnlineSetting.selectedGameName
        gameDropDownButton.updateAppearance()
        gameSettingButton.updateText(gameName)
        val matchText = GameSettings.getMatchMode(gameName, currentPlayerAmount)
        matchInfoView.updateMatchText(matchText)
        matchInfoView.visibility = if(gameName in GameType.matchTypes) View.VISIBLE else View.INVISIBLE
    }

    private fun showSelectGamePage(){
        // Returns early when the page is detached, because setBlurEffect needs the parent
        // ViewGroup.
        if(parent == null) return
        uiSignal = 1
        val newGameSelect = GameRadioGroupPage(context, VsType.Internet)
        newGameSelect.alpha = 0f

        // The tag equals the uiSignal string ("1") so that popBack can find this sub page with
        // findViewWithTag.
        newGameSelect.tag = uiSignal.toString()
        newGameSelect.setBlurEffect(parent as ViewGroup)

        // When the sub page closes itself, uiSignal returns to 0 and popBack then dismisses this
        // page instead.
        newGameSelect.dismissLambda = { WeakReference(this).get()?.uiSignal = 0 }
        addView(newGameSelect)
        newGameSelect.animate().alpha(1f).setDuration(240).start()
    }

    private fun showSettingsPage(isForMatchSettings: Boolean = false){
        if(parent == null) return
        // 3 marks the match-settings variant and 2 marks plain game settings. The value is also
        // used as this sub page's tag.
        uiSignal = if(isForMatchSettings) 3 else 2
        val newSettingPage = GameSettingsPage(context, OnlineSetting.selectedGameName, isForMatchSettings, true)
        newSettingPage.alpha = 0f

        newSettingPage.tag = uiSignal.toString()
        newSettingPage.setBlurEffect(parent as ViewGroup)

        newSettingPage.dismissLambda = { WeakReference(this).get()?.uiSignal = 0 }
        // The rules link opens the darts rule screen for the selected game through the main
        // activity's nav controller. It is gated by the same tap lock, and nothing happens if the
        // activity or nav host is null.
        newSettingPage.setShowDartsRuleLambda {
            WeakReference(this).get()?.doIfPageActive {
                val directions = DartsRuleNavDirections(OnlineSetting.selectedGameName)
                MyApp.mainActivity?.navHostFragment?.findNavController()?.navigate(directions)
            }
        }
        addView(newSettingPage)
        newSettingPage.animate().alpha(1f).setDuration(240).start()
    }

    /**
     * Acts as back handling. With a sub page open (uiSignal above 0), only that sub page is
     * dismissed and uiSignal is reset. Otherwise the whole page is dismissed.
     */
    fun popBack() {
        if(uiSignal > 0){
            val currentPage = findViewWithTag<BlurPage>(uiSignal.toString())
            currentPage?.tryToDismiss()
            uiSignal = 0
        } else {
            dismissByUserInteraction()
        }
    }

    /**
     * The backdrop fades in over 240 ms and then fades out over 1200 ms. At the same time the box
     * shrinks from 2x to 1x while fading in, and doneFunc runs when that finishes. The tip label
     * starts fading in 60 ms after the call.
     */
    fun startAnimation(doneFunc: () -> Unit = { }) {
        bgView.alpha = 0f
        bgView.animate()
            .setDuration(240)
            .setInterpolator(DecelerateInterpolator(1.6f))
            .alpha(1f)
            .withEndAction { fadeOutView(bgView, 1200L) }
            .start()
        box.alpha = 0f
        box.scaleX = 2f
        box.scaleY = 2f
        box.animate()
            .setDuration(240)
            .setInterpolator(DecelerateInterpolator(1.6f))
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .withEndAction { doneFunc() }
            .start()
        delay(60L) { fadeInView(tipLabel) }
    }

    /**
     * Resets the player count to its minimum of 2 and clears the sub page state before dismissing,
     * so the stored values do not carry over.
     */
    private fun dismissByUserInteraction(){
        currentPlayerAmount = 2
        uiSignal = 0
        tryToDismiss()
    }
}
