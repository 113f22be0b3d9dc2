/*
 * Shows the sender's side of a pending online game invitation: an invitation card, a blinking
 * hint, an expiry note with a live countdown and a cancel button, laid out differently in portrait
 * and landscape. While the fragment is resumed, a main-looper handler lowers the view model's
 * remainingTime by one each second. An observer on that value updates the label and, at zero,
 * leaves the screen, shows an expiry toast and resets the online game data. Mate responses
 * arriving in onlineGameManager's map refresh the card and disable cancelling once everyone has
 * answered. Cancelling sets the view model's uiFlagInfo, whose observer opens a confirmation
 * dialog; confirming sends a cancellation IM to the mates before leaving.
 */
package com.obvodor.dartsmind.onlineGame

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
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
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCUser
import cn.leancloud.im.v2.messages.LCIMTextMessage
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLButtonStyle
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLNavBar
import com.obvodor.dartsmind.zlSupport.ZLTextView
import com.obvodor.dartsmind.zlSupport.setFixedFontSize
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale
import kotlin.math.max

/**
 * Screen that waits for invited mates to answer; it keeps the screen on and counts down until the
 * invitation expires.
 */
class SendInvitationCardFragment: ZLEmptyNavFragment() {

    private val viewModel: SendInvitationCardViewModel by viewModels()

    private var countDownView: TextView? = null
    private var cancelButton: ZLButton? = null
    private var invitationCard: GameCardSendInvitationView? = null

    /**
     * Counts how many times a view has been built for this fragment instance, so one-time work
     * runs only on the first build and not again after the view is recreated.
     */
    private var onViewCreatedAmount: Int = 0

    /**
     * Handler on the main looper that drives the one-second ticks; it is null whenever the timer
     * is stopped.
     */
    private var timerHandler: Handler? = null
    /**
     * Listens for the app's own foreground broadcast; it stays null when onViewCreated returns
     * early, so there is nothing to unregister in that case.
     */
    private var mMessageReceiver: BroadcastReceiver? = null

    // 闪烁提示：游戏将自动开始。
    private var tip2: ZLTextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        onViewCreatedAmount++
        if(onViewCreatedAmount == 1) {
            focusManager.autoTurnOffIfNeed()
        }

        // Without game info there is nothing to show, so the fragment asks to return home and
        // builds no views, registers no receiver and attaches no observers.
        if(onlineGameManager.data.gameInfoString == null) {
            AppVars.popToHomePageFlag.value = true
            return
        }

        mainLayout.apply {
            setBackgroundColor(ZLColor.grayLight)
            keepScreenOn = true
        }

        navBar.visibility = View.GONE

        // The non-null assertion holds here because of the null check above.
        invitationCard = GameCardSendInvitationView(
            requireContext(),
            getString(R.string.gameInvitationIsSent),
            null,
            onlineGameManager.data.gameInfoString!!
        ).apply {
            layoutParams = ViewGroup.LayoutParams(AppVars.cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
        }
        contentLayout.addView(invitationCard)

        val infoLayout = ConstraintLayout(requireContext()).apply {
            // The info block is narrower than the card by 50 dp in portrait and by 80 dp in
            // landscape.
            layoutParams = if(ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ViewGroup.LayoutParams(AppVars.cardWidth - 50.dpToPxS(), ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                ViewGroup.LayoutParams(AppVars.cardWidth - 80.dpToPxS(), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            id = View.generateViewId()
        }.also {
            contentLayout.addView(it)
        }

        // 提示用户保持应用打开
        val titleView = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            setTextColor(ZLColor.blackDeep.withAlpha(0.7f))
            setMainFont(26.0f)
            gravity = Gravity.CENTER
            text = getString(R.string.pleaseKeepTheAppOpen).uppercase(Locale.ROOT)
        }.also {
            infoLayout.addView(it)
        }

        ZLTextView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            setTextColor(ZLColor.blackDeep.withAlpha(0.7f))
            setMainFont(18.0f)
            gravity = Gravity.CENTER
            text = getString(R.string.gameWillBeStartedAutomatically)

            tip2 = this
        }.also {
            infoLayout.addView(it)
        }

        val delimiter = View(requireContext()).apply {
            // 分隔线
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1.dpToPx())
            id = View.generateViewId()
            setBackgroundColor(ZLColor.blackDeep.withAlpha(0.7f))
        }.also {
            infoLayout.addView(it)
        }

        val expireView = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            setMainFont(18.0f)
            setTextColor(ZLColor.blackDeep.withAlpha(0.7f))
            gravity = Gravity.CENTER
            text = getString(R.string.invitationWillBeExpiredAutomatically, onlineGameManager.invitationExpireTime.toString())
        }.also {
            infoLayout.addView(it)
        }

        TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            setMainFont(18.0f)
            setTextColor(ZLColor.blackDeep.withAlpha(0.7f))
            gravity = Gravity.CENTER

            countDownView = this
        }.also {
            infoLayout.addView(it)
        }

        // Stacks the info views top to bottom: title, blinking tip 3 dp below it, divider 10 dp
        // lower, expiry note 10 dp lower, and countdown 6 dp under the note.
        ConstraintSet().apply {
            clone(infoLayout)
            // 约束
            connect(titleView.id, ConstraintSet.TOP, infoLayout.id, ConstraintSet.TOP)
            // tip2 and countDownView were assigned inside the apply blocks above, so the
            // assertions hold.
            connect(tip2!!.id, ConstraintSet.TOP, titleView.id, ConstraintSet.BOTTOM, 3.dpToPxS())
            connect(delimiter.id, ConstraintSet.TOP, tip2!!.id, ConstraintSet.BOTTOM, 10.dpToPxS())
            connect(expireView.id, ConstraintSet.TOP, delimiter.id, ConstraintSet.BOTTOM, 10.dpToPxS())
            connect(countDownView!!.id, ConstraintSet.TOP, expireView.id, ConstraintSet.BOTTOM, 6.dpToPxS())
            applyTo(infoLayout)
        }

        ZLButton(
            requireContext(),
            ZLButtonSize.Normal
        ).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                36.dpToPxS())
            id = View.generateViewId()
            textView.setTextColor(ZLColor.blackDeep.withAlpha(0.7f))
            textView.text = context.getString(R.string.cancelInvitation).uppercase(Locale.ROOT)
            textView.setFixedFontSize(18.0f)
            textView.setPadding(
                12.dpToPxS(),
                1.dpToPx(),
                12.dpToPxS(),
                0)
            style = ZLButtonStyle.Outlined
            // 用户取消邀请。这里只是执行第一步：弹出提示框。
            setOnClickListener {
                // Ignores taps while the page is inactive; stopPageShortly then blocks repeated
                // taps before the flag opens the dialog through the uiFlagInfo observer.
                if(isPageActive) {
                    stopPageShortly()
                    viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.ConfirmCancelInvitationDialog)
                }
            }
            // The button is kept out of focus navigation.
            isFocusable = false
        }.also {
            cancelButton = it
            contentLayout.addView(cancelButton)
        }

        // Portrait stacks the card below the nav bar height plus 8 dp, the info block 60 dp under
        // the card, and pins the button 16 dp above the bottom edge.
        if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ConstraintSet().apply {
                clone(contentLayout)
                connect(invitationCard!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ZLNavBar.navBarH + 8.dpToPxS())
                connect(invitationCard!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(invitationCard!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(infoLayout.id, ConstraintSet.TOP, invitationCard!!.id, ConstraintSet.BOTTOM, 60.dpToPxS())
                connect(infoLayout.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(infoLayout.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(cancelButton!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 16.dpToPxS())
                connect(cancelButton!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(cancelButton!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                applyTo(contentLayout)
            }
        } else {
            // Landscape puts the card and the info block side by side in a packed horizontal chain
            // with a 20 dp gap. The info block and the button form a packed vertical chain, 28 dp
            // apart, centred on the right-hand side.
            ConstraintSet().apply {
                clone(contentLayout)
                connect(invitationCard!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(invitationCard!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                connect(invitationCard!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(invitationCard!!.id, ConstraintSet.RIGHT, infoLayout.id, ConstraintSet.LEFT, 20.dpToPx())
                connect(infoLayout.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(infoLayout.id, ConstraintSet.BOTTOM, cancelButton!!.id, ConstraintSet.TOP)
                connect(infoLayout.id, ConstraintSet.LEFT, invitationCard!!.id, ConstraintSet.RIGHT)
                connect(infoLayout.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(cancelButton!!.id, ConstraintSet.TOP, infoLayout.id, ConstraintSet.BOTTOM, 28.dpToPxS())
                connect(cancelButton!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                connect(cancelButton!!.id, ConstraintSet.LEFT, infoLayout.id, ConstraintSet.LEFT)
                connect(cancelButton!!.id, ConstraintSet.RIGHT, infoLayout.id, ConstraintSet.RIGHT)
                setHorizontalChainStyle(invitationCard!!.id, ConstraintLayout.LayoutParams.CHAIN_PACKED)
                setHorizontalChainStyle(infoLayout.id, ConstraintLayout.LayoutParams.CHAIN_PACKED)
                setVerticalChainStyle(infoLayout.id, ConstraintLayout.LayoutParams.CHAIN_PACKED)
                setVerticalChainStyle(cancelButton!!.id, ConstraintLayout.LayoutParams.CHAIN_PACKED)
                applyTo(contentLayout)
            }
        }

        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // are attached again when it is rebuilt.
        onlineGameManager.data.mateUserResponseMap.observe(viewLifecycleOwner) { info ->
            onMateResponseChanged(this, info)
        }

        viewModel.remainingTime.observe(viewLifecycleOwner) {
            onCountDownChanged(this, it)
        }

        // LiveData hands its latest value to a new observer, so a flag that is still set reopens
        // the dialog after the view is recreated; each handler clears the flag when the dialog is
        // done with.
        viewModel.uiFlagInfo.observe(viewLifecycleOwner) { info ->
            onUiFlagChanged(this, info)
        }

        mMessageReceiver = object: BroadcastReceiver(){
            override fun onReceive(context: Context, intent: Intent) {
                if(intent.action == IntentActionName.AppEnterForeground.text) {
                    appEnterForeground()
                }
            }
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the matching
        // unregister is in onDestroyView.
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.AppEnterForeground.text), ContextCompat.RECEIVER_NOT_EXPORTED)

        // 按当前的 insets 设置内容区域的内边距
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    /**
     * In phone landscape the top inset is dropped; otherwise the system's top inset is used. The
     * other three sides always take the device's UI insets.
     */
    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)

        contentLayout.apply {
            val top = if (ZLDevice.isPhoneInLandscapeMode) 0 else insets.top
            val left = ZLDevice.uiInsetL
            val right = ZLDevice.uiInsetR
            val bottom = ZLDevice.uiInsetB
            setPadding(left, top, right, bottom)
        }
    }

    /**
     * Stopping first keeps resume from stacking a second tick chain, which would lower
     * remainingTime twice per second.
     */
    private fun startTimer() {
        stopTimer()

        timerHandler = Handler(Looper.getMainLooper())
        timerHandler?.apply {
            postDelayed(object: Runnable {
                override fun run() {
                    zlPrint("countDownTime: ${viewModel.remainingTime.value}")
                    // Example: starting at 3, the ticks give 2, 1 and then 0. At 0 the runnable
                    // returns without posting again, and the observer handles expiry.
                    viewModel.remainingTime.value = viewModel.remainingTime.value!! - 1
                    if(viewModel.remainingTime.value!! < 1) return
                    timerHandler?.postDelayed(this, 1000)
                }
            }, 1000)
        }

        // 游戏邀请卡的倒计时
        invitationCard?.startTimer()
    }

    /**
     * Passing null removes every pending runnable and message of this handler, then stops the
     * card's own countdown too.
     */
    private fun stopTimer() {
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler = null
        invitationCard?.stopTimer()
    }

    /**
     * Takes off the time spent in the background, truncated to whole seconds; a negative interval
     * counts as 120 seconds. Example: 50 remaining after 30.7 s away gives 20. After 80 s away it
     * gives max(-30, 1) = 1, so the next tick reaches 0 and triggers expiry.
     */
    private fun appEnterForeground() {
        var intervalS = AppVars.intervalSinceEnterBackground?.toFloat()?.let {
            if (it < 0) 120 else it.toInt()
        }

        if(intervalS != null) {
            viewModel.remainingTime.value = max(viewModel.remainingTime.value!! - intervalS, 1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The receiver is cleared once unregistered, so it is null when onViewCreated returned
        // early and nothing is unregistered in that case.
        mMessageReceiver?.let {
            requireContext().unregisterReceiver(it)
        }
        mMessageReceiver = null
    }

    /**
     * Ticks run only while the fragment is resumed. Resuming starts a fresh one-second delay, so
     * any part of a second that had passed before pausing is not counted.
     */
    override fun onPause() {
        super.onPause()
        stopTimer()
        tip2?.stopBlink()
    }

    override fun onResume() {
        super.onResume()
        // The timer and blinking start only if a view exists.
        if(view != null) {
            startTimer()
            tip2?.startBlink(ZLColor.blackDeep.withAlpha(0.7f), ZLColor.blackDeep.withAlpha(0.1f))
        }
    }

    /**
     * Back navigation asks for the same confirmation as the cancel button, but without the
     * isPageActive check.
     */
    override fun popBackIfCan() {
        viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.ConfirmCancelInvitationDialog)
    }

    /**
     * Returns home and resets the online data if the user is signed out or the game info is gone.
     * Otherwise it compares the number of responses with the number of mates in the game info.
     */
    private fun updateAllResponseLabel() {
        if(LCUser.currentUser() == null || onlineGameManager.data.gameInfoString == null) {
            zlPrint("updateAllResponseLabel popToHomePageFlag")
            onlineGameManager.data.reset()
            AppVars.popToHomePageFlag.value = true
            return
        }
        val mateAmount = GameInfoParser.getMateUserIds(onlineGameManager.data.gameInfoString!!).size
        // Example: with three mate ids, the third entry in the response map disables cancelling
        // and closes any confirmation dialog still open, because there is nothing left to cancel.
        if(onlineGameManager.data.mateUserResponseMap.value!!.size == mateAmount) {
            // 所有人都已回复，禁用取消按钮。
            cancelButton?.setDisable()

            if(viewModel.uiFlagInfo.value != null) {
                viewModel.uiFlagInfo.value = null
                dismissDialog()
            }
        }

        // 更新每个参与者的状态。
        invitationCard?.updateAllResponseLabel()
    }

    // 显示倒计时
    private fun updateCountDownView(currentValue: Int) {
        // Displays the value in brackets with spaces, for example "( 5 )".
        val countDownStr = "( " + currentValue + " )"
        countDownView?.text = countDownStr
        // Expiry path: stop the ticks, close any open dialog, leave the screen if still attached,
        // show the expired toast, then clear the game data.
        if(currentValue == 0) {
            stopTimer()
            if(viewModel.uiFlagInfo.value != null) {
                dismissDialog()
            }
            if (isAdded) {
                findNavController().popBackStack()
            }
            AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.gameInvitationHasExpired)
            onlineGameManager.data.reset()
        }
    }

    /**
     * Button order matters: index 0 dismisses and index 1 is the destructive cancel, which
     * onCancelConfirmationResult treats as confirmation.
     */
    private fun showCancelConfirmationDialog() {
        showDialog(AppDialogCreator.normalAlertDialog(
            requireContext(),
            listOf(
                getString(R.string.btn_cancel),
                getString(R.string.cancelInvitation),
            ),
            "",
            getString(R.string.cancelInvitationTitle),
            destructiveIndex = 1,
        ) { flag ->
            onCancelConfirmationResult(this, flag)
        })
    }

    /**
     * The observer and dialog callbacks live here and get the fragment passed in explicitly, so
     * each one works on the fragment it was given.
     */
    companion object {

        // 确认对话框的回调：flag 为 1 表示用户确认取消邀请。
        private fun onCancelConfirmationResult(frag: SendInvitationCardFragment, flag: Int) {
            // Clearing the flag first keeps the dialog from reopening when the observer runs
            // again, whatever button was pressed.
            frag.viewModel.uiFlagInfo.value = null
            if(flag == 1) {
                if(frag.isAdded && onlineGameManager.data.gameInfoString != null) {
                    val gameInfo = onlineGameManager.data.gameInfoString!!
                    val mateUserIds = GameInfoParser.getMateUserIds(gameInfo)

                    // The cancellation message is sent only when there is an active message code.
                    // It carries that code and the canceled category so mates can match it to
                    // their invitation, while the text itself is just a placeholder.
                    onlineGameManager.data.activeMessageCode?.let { messageCode ->
                        val msg = LCIMTextMessage()
                        msg.text = "-"
                        msg.attrs = mapOf(
                            "msgCode" to messageCode,
                            "msgCat" to DartIMCat.InvitationIsCanceled.text,
                            "appVersion" to "4.2.27"
                        )

                        imManager.sendDartIM(msg, mateUserIds, "invitation")
                    }

                    // Leaves the screen before the reset, so the shared game data is cleared only
                    // after the navigation call.
                    frag.findNavController().popBackStack()
                    // 清空
                    onlineGameManager.data.reset()
                } else {
                    zlPrint("this fragment is not in activity now!")
                }
            }
        }

        // 每个被邀请的人对游戏邀请的回复。
        private fun onMateResponseChanged(frag: SendInvitationCardFragment, map: Map<*, *>?) {
            // A null map is ignored; any non-null map triggers a full refresh, not just an update
            // for the mate who changed.
            if(map == null) return
            frag.updateAllResponseLabel()
        }

        private fun onCountDownChanged(frag: SendInvitationCardFragment, value: Int?) {
            // The assertion requires remainingTime never to be set to null while this observer is
            // attached.
            frag.updateCountDownView(value!!)
        }

        private fun onUiFlagChanged(frag: SendInvitationCardFragment, info: UIFlagInfo?) {
            info?.let {
                // ConfirmCancelInvitationDialog is the only flag acted on here; null values and
                // other flags change nothing.
                when(it.flag) {
                    UIFlag.ConfirmCancelInvitationDialog -> {
                        frag.showCancelConfirmationDialog()
                    }

                    else -> {}
                }
            }
        }
    }

}
