/*
 * Shows a received online-game invitation as a card with Decline and Accept buttons and a
 * countdown, and sends the player's reply over instant messaging to the player who created the
 * game. onViewCreated builds every view in code and observes two view-model values: actionStatus
 * drives the look of the button strip, and remainingTime drives expiry. While the fragment is
 * resumed, a main-looper Handler lowers remainingTime by one each second, and a broadcast for the
 * app returning to the foreground subtracts the time spent in the background. Accept sets
 * InProgress and waits for the send callbacks to set PositiveDone or Error. Decline and expiry
 * send their message without waiting, leave the screen and reset the shared
 * onlineGameManager.data.
 */
package com.obvodor.dartsmind.onlineGame

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCUser
import cn.leancloud.im.v2.messages.LCIMTextMessage
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.ActionStatus
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.removeInvalidNameCharacters
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLTextView
import com.obvodor.dartsmind.zlSupport.getMySerializable
import com.obvodor.dartsmind.zlSupport.setMainFont
import kotlin.math.max

class ReceiveInvitationCardFragment : ZLEmptyNavFragment() {

    private val viewModel: ReceiveInvitationCardViewModel by viewModels { createViewModelFactory(this) }
    /**
     * Set only after onViewCreated passes the gameInfoString check, so onPause and onResume reach
     * it with safe calls.
     */
    private var gameCardView: GameCardView? = null
    /**
     * This and the other lateinit views are assigned only after the gameInfoString check; the
     * observers that touch them are registered after that point too.
     */
    private lateinit var actionSection: ConstraintLayout
    private var bottomTips: ZLTextView? = null
    private lateinit var hiddenResultText: TextView
    private lateinit var declineButton: ZLButton
    private lateinit var acceptButton: ZLButton
    /**
     * Non-null only between startTimer and stopTimer. The tick re-posts through
     * timerHandler?.postDelayed, so nulling this also stops a running chain.
     */
    private var timerHandler: Handler? = null
    /**
     * Registered in onViewCreated before its early return, so onDestroyView finds it set whenever
     * a view was created.
     */
    private var mMessageReceiver: BroadcastReceiver? = null

    companion object {
        private fun createViewModelFactory(fragment: ReceiveInvitationCardFragment): ViewModelProvider.Factory {
            // The non-null String cast fails if the argument lookup yields null, so the fragment
            // must be opened with "creatorVersionString" in its arguments.
            val creatorVersionString: String = getMySerializable(fragment.arguments, "creatorVersionString", String::class.java) as String
            return ReceiveInvitationCardViewModelFactory(creatorVersionString)
        }

        /**
         * Acts only when the value is exactly 0; null and positive values are ignored. Starting
         * from 2, the timer ticks to 1 and then 0, and only that second tick leads here.
         */
        private fun onRemainingTimeChanged(fragment: ReceiveInvitationCardFragment, remainingTime: Int?) {
            if (remainingTime == 0) {
                fragment.stopTimer()
                val data = onlineGameManager.data
                val user = LCUser.currentUser()
                if (user != null && data.gameInfoString != null) {
                    val partnerId = GameInfoParser.getCreatorId(data.gameInfoString!!)
                    // The expiry notice goes out only if additionalMessageCode was already set,
                    // for example by acceptTapped or declineTapped. Its text is the user's name
                    // after removeInvalidNameCharacters.
                    if (data.additionalMessageCode != null) {
                        val additionalMsgText = removeInvalidNameCharacters(user.username)
                        val timeExpiredAtReceiverSide = LCIMTextMessage()
                        timeExpiredAtReceiverSide.setText(additionalMsgText)
                        timeExpiredAtReceiverSide.setAttrs(
                            mapOf(
                                "msgCode" to data.additionalMessageCode!!,
                                "msgCat" to DartIMCat.InvitationExpiredAtReceiverSide.text,
                                "appVersion" to "4.2.27"
                            )
                        )
                        imManager.sendDartIM(timeExpiredAtReceiverSide, listOf(partnerId), "invitation")
                    }
                }
                // Navigation and the toast happen before data.reset(), so gameInfoString is still
                // readable during the steps above.
                fragment.findNavController().popBackStack()
                AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.gameInvitationHasExpired)
                data.reset()
            }
        }

        private fun onActionStatusChanged(fragment: ReceiveInvitationCardFragment, partnerName: String, actionStatus: ActionStatus?) {
            // The strip is graySoft only for Normal and grayLight for every other status,
            // including null.
            fragment.actionSection.setBackgroundColor(if (actionStatus == ActionStatus.Normal) ZLColor.graySoft else ZLColor.grayLight)
            if (actionStatus == ActionStatus.InProgress) {
                // The spinner stays up until a later non-InProgress status reaches the else branch
                // below and removes it.
                fragment.actionSection.showSpinner(null, ZLColor.grayLight, ZLColor.graySoft)
            } else {
                when (actionStatus) {
                    ActionStatus.PositiveDone -> {
                        // Hiding both buttons reveals hiddenResultText, which sits underneath
                        // them.
                        fragment.declineButton.visibility = View.INVISIBLE
                        fragment.acceptButton.visibility = View.INVISIBLE
                        fragment.hiddenResultText.text = fragment.getString(R.string.accepted).uppercase()
                        fragment.bottomTips!!.text = fragment.getString(R.string.invitationAcceptedPleaseWaitForGameStart, partnerName).uppercase(LanguageManager.locale)
                        fragment.bottomTips!!.startBlink(withAlpha(ZLColor.blackDeep, 0.7f), withAlpha(ZLColor.blackDeep, 0.1f))
                    }
                    ActionStatus.NegativeDone -> {
                        fragment.declineButton.visibility = View.INVISIBLE
                        fragment.acceptButton.visibility = View.INVISIBLE
                        fragment.hiddenResultText.text = fragment.getString(R.string.declined).uppercase(LanguageManager.locale)
                        fragment.bottomTips!!.text = fragment.getString(R.string.youHaveDeclinedThisInvitation).uppercase(LanguageManager.locale)
                    }
                    ActionStatus.Error -> {
                        // Only a toast is shown; the buttons stay visible, so the user can tap
                        // Accept again.
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToRespondToTheInvitation)
                    }
                    else -> {}
                }
                fragment.actionSection.removeSpinner()
            }
        }

        private fun onAcceptClicked(fragment: ReceiveInvitationCardFragment, view: View) {
            // Taps count only while isPageActive; stopPageShortly is called before the reply is
            // built.
            if (fragment.isPageActive) {
                fragment.stopPageShortly()
                fragment.acceptTapped()
            }
        }

        private fun onAcceptSendError(fragment: ReceiveInvitationCardFragment, e: ZLSendIMError) {
            // The failure callback only moves the status to Error; the observer then shows the
            // toast and removes the spinner.
            fragment.viewModel.actionStatus.value = ActionStatus.Error
        }

        private fun onDeclineClicked(fragment: ReceiveInvitationCardFragment, view: View) {
            if (fragment.isPageActive) {
                fragment.stopPageShortly()
                fragment.declineTapped()
            }
        }

        private fun onAcceptSendSuccess(fragment: ReceiveInvitationCardFragment) {
            fragment.viewModel.actionStatus.value = ActionStatus.PositiveDone
        }
    }

    /**
     * Builds and sends the acceptance, keeping the page open. With no signed-in user it raises
     * popToHomePageFlag; with no game info it leaves and resets the shared data.
     */
    private fun acceptTapped() {
        if (LCUser.currentUser() == null) {
            AppVars.popToHomePageFlag.value = true
            return
        }
        val data = onlineGameManager.data
        if (data.gameInfoString == null) {
            findNavController().popBackStack()
            data.reset()
            return
        }
        val partnerId = GameInfoParser.getCreatorId(data.gameInfoString!!)
        if (data.additionalMessageCode == null) {
            // Generated once and kept in the shared data, so a retry after Error and a later
            // expiry notice carry the same code.
            data.additionalMessageCode = ShortUID.uidString()
        }
        // "1" unless the device flag is exactly false, so a null flag counts as supported. The
        // next line forces "0" when isNewVideoVersion rejects the creator's version. For example,
        // flag null with a new creator gives "1", and with an old creator gives "0".
        val supportVideoGame = if (onlineGameManager.isDeviceSupportVideoGame == false) "0" else "1"
        val isSupportVideoGame = if (isNewVideoVersion(viewModel.creatorVersionString)) supportVideoGame else "0"
        val inviteAccepted = LCIMTextMessage()
        inviteAccepted.setText(data.additionalMessageCode)
        inviteAccepted.setAttrs(
            mapOf(
                "msgCode" to data.activeMessageCode,
                "msgCat" to DartIMCat.AcceptInvitation.text,
                "isSupportVideoGame" to isSupportVideoGame,
                "appVersion" to "4.2.27",
                "coinsAmount" to AppVars.coinsAmount.toString()
            )
        )
        // Set before sending so the spinner shows while the callbacks are pending.
        viewModel.actionStatus.value = ActionStatus.InProgress
        imManager.sendTextIM(
            inviteAccepted,
            listOf(partnerId),
            "invitation",
            successFunc = { onAcceptSendSuccess(this) },
            failedFunc = { onAcceptSendError(this, it) }
        )
    }

    /**
     * Runs on the foreground broadcast and charges the background time against the countdown. For
     * example, 30 s left and an interval of 12.7 gives 12 and leaves 18. An interval of 45 gives
     * max(-15, 1) = 1.
     */
    private fun appEnterForeground() {
        val interval = AppVars.intervalSinceEnterBackground
        if (interval != null) {
            val floatInterval = interval.toFloat()
            // a negative interval counts as 120 seconds
            val intervalInSecs: Int = if (floatInterval < 0f) 120 else floatInterval.toInt()
            // The floor of 1 keeps expiry out of this path; the next timer tick takes the value to
            // 0 and the observer handles it.
            viewModel.remainingTime.value = max(viewModel.remainingTime.value!! - intervalInSecs, 1)
        }
    }

    /**
     * Sends the decline without callbacks and leaves at once. Without game info it only pops back
     * and resets. A missing user goes to the home page instead.
     */
    private fun declineTapped() {
        if (LCUser.currentUser() == null) {
            AppVars.popToHomePageFlag.value = true
            return
        }
        val data = onlineGameManager.data
        if (data.gameInfoString != null) {
            val partnerId = GameInfoParser.getCreatorId(data.gameInfoString!!)
            if (data.additionalMessageCode == null) {
                data.additionalMessageCode = ShortUID.uidString()
            }
            val inviteDeclined = LCIMTextMessage()
            inviteDeclined.setText(data.additionalMessageCode)
            inviteDeclined.setAttrs(
                mapOf(
                    "msgCode" to data.activeMessageCode,
                    "msgCat" to DartIMCat.DeclineInvitation.text,
                    "appVersion" to "4.2.27"
                )
            )
            imManager.sendDartIM(inviteDeclined, listOf(partnerId), "invitation")
            // The observer updates the strip, but the popBackStack below follows right after.
            viewModel.actionStatus.value = ActionStatus.NegativeDone
        }
        findNavController().popBackStack()
        data.reset()
    }

    /**
     * stopTimer runs first so only one tick chain exists. Each tick subtracts 1 after 1000 ms and
     * re-posts while the value is still at least 1. From 3, the ticks give 2, 1 and 0, and the
     * third tick does not re-post.
     */
    private fun startTimer() {
        stopTimer()
        val r = object : Runnable {
            override fun run() {
                zlPrint("countDownTime: ${viewModel.remainingTime.value}")
                viewModel.remainingTime.value = viewModel.remainingTime.value!! - 1
                if (viewModel.remainingTime.value!! >= 1) {
                    timerHandler?.postDelayed(this, 1000)
                }
            }
        }
        timerHandler = Handler(Looper.getMainLooper())
        timerHandler?.postDelayed(r, 1000)
    }

    private fun stopTimer() {
        // A null token removes every pending callback and message on this handler.
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler = null
    }

    /**
     * Pairs with the registration in onViewCreated, so the receiver does not outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mMessageReceiver?.let {
            requireContext().unregisterReceiver(it)
        }
    }

    /**
     * Stops both countdowns while the page is not resumed. The blink is stopped only for
     * PositiveDone because only that status starts it.
     */
    override fun onPause() {
        super.onPause()
        stopTimer()
        if (viewModel.actionStatus.value == ActionStatus.PositiveDone) {
            bottomTips?.stopBlink()
        }
        gameCardView?.stopTimer()
    }

    override fun onResume() {
        super.onResume()
        // Skipped when no view exists; otherwise it restores the ticking, the blink and the card
        // timer that onPause stopped.
        view?.let {
            startTimer()
            if (viewModel.actionStatus.value == ActionStatus.PositiveDone) {
                bottomTips?.startBlink(
                    withAlpha(ZLColor.blackDeep, 0.7f),
                    withAlpha(ZLColor.blackDeep, 0.1f)
                )
            }
            gameCardView?.startTimer()
        }
    }

    /**
     * Overridden as a no-op, so calls to it never leave this page; only a reply, expiry or an
     * early exit navigates away.
     */
    override fun popBackIfCan() {
        return
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (action == IntentActionName.AppEnterForeground.text) {
                    appEnterForeground()
                }
            }
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.AppEnterForeground.text), ContextCompat.RECEIVER_NOT_EXPORTED)

        val data = onlineGameManager.data
        // Without game info it leaves before any view is built or observer is registered, so the
        // lateinit fields stay unassigned.
        if (data.gameInfoString == null) {
            data.reset()
            findNavController().popBackStack()
            return
        }

        mainLayout.setBackgroundColor(ZLColor.grayLight)
        // Keeps the display awake while the countdown runs.
        mainLayout.keepScreenOn = true

        navBar.visibility = View.GONE
        val partnerName = GameInfoParser.getCreatorName(data.gameInfoString!!)
        var ctx = requireContext()
        var gcv = GameCardView(ctx, getString(R.string.receiveAGameInvitation), getString(R.string.xWantsToInviteYouToPlayOnlineGame, partnerName), data.gameInfoString!!)
        gcv.layoutParams = ViewGroup.LayoutParams(AppVars.cardWidth, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        gcv.id = View.generateViewId()
        gameCardView = gcv
        contentLayout.addView(gameCardView)

        ctx = requireContext()
        var sc = ConstraintLayout(ctx)
        sc.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPxS(48))
        sc.id = View.generateViewId()
        sc.setBackgroundColor(ZLColor.graySoft)
        actionSection = sc
        gameCardView!!.addView(actionSection)

        val cloneSet = ConstraintSet()
        cloneSet.clone(gameCardView)
        // Places the action strip directly under the card's playerSection inside the card's own
        // constraint layout.
        cloneSet.connect(actionSection.id, ConstraintSet.TOP, gameCardView!!.playerSection.id, ConstraintSet.BOTTOM)
        cloneSet.applyTo(gameCardView)

        ctx = requireContext()
        // Added to the strip before the buttons, so the buttons are drawn over it until the
        // observer hides them.
        var textView = TextView(ctx)
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        textView.id = View.generateViewId()
        textView.gravity = Gravity.CENTER
        textView.setTextColor(ZLColor.graySoft)
        textView.setMainFont(20f)
        textView.text = getString(R.string.accepted).uppercase()
        hiddenResultText = textView
        actionSection.addView(hiddenResultText)

        ctx = requireContext()
        var btn = ZLButton(ctx, ZLButtonSize.Normal)
        // A 0×0 size lets the constraint set below stretch the button.
        btn.layoutParams = ViewGroup.LayoutParams(0, 0)
        btn.id = View.generateViewId()
        btn.bgColor = Color.WHITE
        btn.radius = 0f
        btn.textView.setTextColor(ZLColor.blackSoft)
        btn.textView.text = getString(R.string.btn_decline).uppercase()
        btn.setOnClickListener { onDeclineClicked(this, it) }
        btn.isFocusable = false
        declineButton = btn
        actionSection.addView(declineButton)

        ctx = requireContext()
        btn = ZLButton(ctx, ZLButtonSize.Normal)
        btn.layoutParams = ViewGroup.LayoutParams(0, 0)
        btn.id = View.generateViewId()
        btn.bgColor = Color.WHITE
        btn.radius = 0f
        btn.textView.setTextColor(ZLColor.blackSoft)
        btn.textView.text = getString(R.string.btn_accept).uppercase()
        // This overrides the blackSoft color set two lines above, so Accept is drawn green.
        btn.textView.setTextColor(ZLColor.greenSoft)
        btn.setOnClickListener { onAcceptClicked(this, it) }
        btn.isFocusable = false
        acceptButton = btn
        actionSection.addView(acceptButton)

        val btnSet = ConstraintSet()
        btnSet.clone(actionSection)
        // The two buttons form a horizontal chain that splits the strip width. The 1-pixel top
        // margin and the 1-pixel gap leave thin lines of the strip background showing as dividers.
        btnSet.connect(declineButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 1)
        btnSet.connect(declineButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        btnSet.connect(declineButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        btnSet.connect(declineButton.id, ConstraintSet.RIGHT, acceptButton.id, ConstraintSet.LEFT, 1)
        btnSet.connect(acceptButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 1)
        btnSet.connect(acceptButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        btnSet.connect(acceptButton.id, ConstraintSet.LEFT, declineButton.id, ConstraintSet.RIGHT)
        btnSet.connect(acceptButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        btnSet.applyTo(actionSection)

        ctx = requireContext()
        var zlTextView = ZLTextView(ctx)
        zlTextView.layoutParams = ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        zlTextView.id = View.generateViewId()
        zlTextView.gravity = Gravity.CENTER
        zlTextView.setTextColor(withAlpha(ZLColor.blackDeep, 0.7f))
        zlTextView.setMainFont(16f)
        // Shows the configured expiry time once; the text is not updated on each tick.
        zlTextView.text = getString(R.string.pleaseRespondWithXSeconds, onlineGameManager.invitationExpireTime.toString()).uppercase(LanguageManager.locale)
        bottomTips = zlTextView
        contentLayout.addView(bottomTips)

        val mainSet = ConstraintSet()
        mainSet.clone(contentLayout)
        mainSet.connect(gameCardView!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        mainSet.connect(gameCardView!!.id, ConstraintSet.BOTTOM, bottomTips!!.id, ConstraintSet.TOP)
        mainSet.connect(gameCardView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        mainSet.connect(gameCardView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        mainSet.connect(bottomTips!!.id, ConstraintSet.LEFT, gameCardView!!.id, ConstraintSet.LEFT)
        mainSet.connect(bottomTips!!.id, ConstraintSet.RIGHT, gameCardView!!.id, ConstraintSet.RIGHT)
        // The 0 width and left/right links make the tips as wide as the card, 12 dp below it.
        mainSet.connect(bottomTips!!.id, ConstraintSet.TOP, gameCardView!!.id, ConstraintSet.BOTTOM, dpToPxS(12))
        mainSet.connect(bottomTips!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        // A packed vertical chain keeps the card and the tips together, centered in contentLayout.
        mainSet.setVerticalChainStyle(gameCardView!!.id, ConstraintSet.CHAIN_PACKED)
        mainSet.setVerticalChainStyle(bottomTips!!.id, ConstraintSet.CHAIN_PACKED)
        mainSet.applyTo(contentLayout)

        // Both observers are bound to viewLifecycleOwner, so they stop with the view and receive
        // any value already set when it starts.
        viewModel.actionStatus.observe(viewLifecycleOwner) { onActionStatusChanged(this, partnerName, it) }
        viewModel.remainingTime.observe(viewLifecycleOwner) { onRemainingTimeChanged(this, it) }

        // Applies the insets known now instead of waiting for the next update.
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    /**
     * Uses full bottom padding when the inset is at least dotNavH; otherwise it uses 40%, so an
     * inset of 50 gives 20. Top padding is added only when isPhoneInLandscapeMode is exactly
     * false.
     */
    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)
        if (insets.bottom >= AppVars.dotNavH) {
            contentLayout.setPadding(
                ZLDevice.uiInsetL,
                if (ZLDevice.isPhoneInLandscapeMode == false) insets.top else 0,
                ZLDevice.uiInsetR,
                insets.bottom
            )
        } else {
            contentLayout.setPadding(
                ZLDevice.uiInsetL,
                if (ZLDevice.isPhoneInLandscapeMode == false) insets.top else 0,
                ZLDevice.uiInsetR,
                (insets.bottom * 0.4f).toInt()
            )
        }
    }
}
