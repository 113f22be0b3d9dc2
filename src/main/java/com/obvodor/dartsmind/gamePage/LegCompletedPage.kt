/*
 * Shows the end-of-leg screen: the stats view fills the page, a menu button goes into its info
 * section, and quit plus next leg, set or match buttons go into its bottom section, with each tap
 * passed to the delegate. A white bar stacked over the bottom section covers those buttons until
 * setBottomBarBlocker decides the leg may move on, based on the online role, who has finished and
 * whether the leg info was sent. Attaching registers for two in-app broadcasts that rerun that
 * check, and detaching unregisters.
 */
package com.obvodor.dartsmind.gamePage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.preventTouchPenetrate
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.JudgeBook
import com.obvodor.dartsmind.gameLogic.PlayerBook
import com.obvodor.dartsmind.gameLogic.logicHelper.ProgressIndicator
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.GameInfoParser
import com.obvodor.dartsmind.onlineGame.OnlineGameRole
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonStyle
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.lang.ref.WeakReference
import java.util.Locale

class LegCompletedPage(context: Context, private val judgeBook: JudgeBook, players: List<PlayerBook>, private val needSaveToServer: Boolean): ConstraintLayout(context) {

    private val allPlayerStatsView = AllPlayerStatsView(context, judgeBook, players)
    private val bottomBarBlocker = TextView(context)

    /**
     * Held weakly, so the page does not keep its host alive; once it is cleared, taps do nothing
     * and the sent flag never reads true.
     */
    var delegate: WeakReference<LegCompletedPageDelegate>? = null

    init {
        layoutParams = LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        preventTouchPenetrate(this)

        allPlayerStatsView.layoutParams = LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        allPlayerStatsView.id = generateViewId()
        addView(allPlayerStatsView)

        val menuButton = InGameTopButton(context, true, R.drawable.ic_popup_menu)
        menuButton.setOnClickListener(this::onMenuClicked)
        allPlayerStatsView.infoSection.addView(menuButton)

        val quitButton = ZLButton(context)
        quitButton.layoutParams = LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, quitButton.recommendedH)
        quitButton.id = generateViewId()
        quitButton.style = ZLButtonStyle.Outlined
        quitButton.makeItDestructive()
        // Locale.ROOT makes the upper-casing independent of the device language.
        quitButton.buttonText = quitButton.resources.getString(R.string.btn_quitGame).uppercase(Locale.ROOT)
        quitButton.textView.minWidth = dpToPxS(120)
        quitButton.textView.minimumWidth = dpToPxS(120)
        quitButton.setOnClickListener(this::onQuitClicked)
        allPlayerStatsView.bottomSection.addView(quitButton)

        val newLegButton = ZLButton(context)
        newLegButton.layoutParams = LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, newLegButton.recommendedH)
        newLegButton.id = generateViewId()
        // Only the label follows the progress state, and anything other than a new set or match
        // reads as next leg; the tap always calls newLegTapped.
        val buttonTitle = when (judgeBook.progressIndicator) {
            ProgressIndicator.ShouldToNewSet -> newLegButton.resources.getString(R.string.btn_nextSet).uppercase(Locale.ROOT)
            ProgressIndicator.ShouldToNewMatch -> newLegButton.resources.getString(R.string.btn_nextMatch).uppercase(Locale.ROOT)
            else -> newLegButton.resources.getString(R.string.btn_nextLeg).uppercase(Locale.ROOT)
        }
        newLegButton.buttonText = buttonTitle
        newLegButton.textView.minWidth = dpToPxS(120)
        newLegButton.textView.minimumWidth = dpToPxS(120)
        newLegButton.setOnClickListener(this::onNewLegClicked)
        allPlayerStatsView.bottomSection.addView(newLegButton)

        val set = ConstraintSet()
        set.clone(allPlayerStatsView.bottomSection)
        // Both buttons sit 4 dp below the top, the next button is pinned 4 dp from the right edge
        // and quit sits 4 dp to its left, so the pair is right-aligned.
        set.connect(quitButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(4))
        set.connect(quitButton.id, ConstraintSet.RIGHT, newLegButton.id, ConstraintSet.LEFT, dpToPxS(4))
        set.connect(newLegButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(4))
        set.connect(newLegButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(4))
        set.applyTo(allPlayerStatsView.bottomSection)

        // Same 46 dp as the bottom section's base height, and elevation 10 draws it above both
        // buttons. Nothing in this class makes it visible again once removeBottomBarBlocker hides
        // it.
        bottomBarBlocker.layoutParams = LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, dpToPxS(46))
        bottomBarBlocker.id = generateViewId()
        bottomBarBlocker.setBackgroundColor(Color.WHITE)
        bottomBarBlocker.setTextColor(ZLColor.blackSoft)
        bottomBarBlocker.setMainFont(18f)
        bottomBarBlocker.gravity = Gravity.CENTER
        bottomBarBlocker.elevation = 10f
        preventTouchPenetrate(bottomBarBlocker)
        allPlayerStatsView.bottomSection.addView(bottomBarBlocker)

        allPlayerStatsView.updateSeg(0, 0)

        updateViewInsets()
    }

    /**
     * The selection does not change, so any refresh comes only from the index setter running
     * again.
     */
    fun avgMethodChanged() {
        allPlayerStatsView.seg.currentIndex = allPlayerStatsView.seg.currentIndex
    }

    private fun onNewLegClicked(view: View) {
        delegate?.get()?.newLegTapped()
    }

    private fun onMenuClicked(view: View) {
        delegate?.get()?.legCompletedPageMenuTapped()
    }

    private fun onQuitClicked(view: View) {
        delegate?.get()?.quitGameTapped()
    }

    /**
     * True when no save is needed, or when one is and the delegate reports the leg info sent; a
     * cleared delegate with saving required gives false.
     */
    val canQuitNow: Boolean
        get() {
            return if (needSaveToServer == true && delegate?.get()?.isLegInfoSentToServer == true)
                true
            else if (needSaveToServer == true && delegate?.get()?.isLegInfoSentToServer == false)
                false
            else if (needSaveToServer == false)
                true
            else
                false
        }

    private fun removeBottomBarBlocker() {
        bottomBarBlocker.visibility = View.INVISIBLE
    }

    /**
     * Online with no game info string, nothing changes. The creator's bar lifts only once every
     * user id has finished and the leg info is sent, and any other role keeps the bar showing the
     * creator's name. Offline, the bar lifts at once if nothing must be saved, otherwise only
     * after the delegate reports the send.
     */
    private fun setBottomBarBlocker() {
        if (judgeBook.vsType == VsType.Internet) {
            val it = onlineGameManager.data.gameInfoString
            if (it == null) return
            if (onlineGameManager.data.role == OnlineGameRole.Creator) {
                // Sets compare by members, not order: finished {a, b} against ids [b, a] matches,
                // while {a} against [a, b] keeps the waiting text.
                if (onlineGameManager.data.userIdSetThatFinishedTheLeg == GameInfoParser.getAllUserIds(it).toMutableSet()) {
                    if (delegate?.get()?.isLegInfoSentToServer == true) {
                        removeBottomBarBlocker()
                    } else {
                        bottomBarBlocker.text = resources.getString(R.string.savingGameStats)
                        bottomBarBlocker.setTextColor(ZLColor.greenSoft)
                    }
                } else {
                    bottomBarBlocker.text = resources.getString(R.string.waitingForOtherPlayersToFinishTheGame)
                    bottomBarBlocker.setTextColor(ZLColor.blackSoft)
                }
            } else {
                bottomBarBlocker.text = resources.getString(R.string.waitingForXToStartNextLeg, GameInfoParser.getCreatorName(it))
                bottomBarBlocker.setTextColor(ZLColor.blackSoft)
            }
            // Internet games always return here, so the needSaveToServer check below never applies
            // to them.
            return
        }

        if (needSaveToServer == false) {
            removeBottomBarBlocker()
        } else {
            if (delegate?.get()?.isLegInfoSentToServer == true) {
                removeBottomBarBlocker()
            } else {
                bottomBarBlocker.text = resources.getString(R.string.savingGameStats)
                bottomBarBlocker.setTextColor(ZLColor.greenSoft)
            }
        }
    }

    private fun updateViewInsets() {
        val insets = ZLDevice.winInsets
        val isPhoneLandscape = ZLDevice.isPhoneInLandscapeMode
        // A phone in landscape gets no top padding. Bottom padding stays 0 because the bottom
        // section's height takes up that inset.
        val marginTop = if (isPhoneLandscape == true) 0 else insets.top
        setPadding(ZLDevice.uiInsetL, marginTop, ZLDevice.uiInsetR, 0)

        // When the bottom inset is below AppVars.dotNavH outside portrait, the section is just 46
        // dp. Otherwise the bottom UI inset is added, e.g. 60 px plus 46 dp taken as 138 px gives
        // 198 px.
        val dotNavWorkaround = if (insets.bottom < AppVars.dotNavH && ZLDevice.orientation != Configuration.ORIENTATION_PORTRAIT) true else false
        val set = ConstraintSet()
        set.clone(allPlayerStatsView)
        if (dotNavWorkaround == true) {
            set.constrainHeight(allPlayerStatsView.bottomSection.id, dpToPxS(46))
        } else {
            set.constrainHeight(allPlayerStatsView.bottomSection.id, ZLDevice.uiInsetB + dpToPxS(46))
        }

        set.applyTo(allPlayerStatsView)
    }

    /**
     * Recomputes from ZLDevice values rather than from the passed insets on every dispatch, then
     * runs the default handling.
     */
    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        updateViewInsets()
        return super.onApplyWindowInsets(insets)
    }

    private var mMessageReceiver: BroadcastReceiver? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        zlPrint("endPage onAttachedToWindow")
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (action == IntentActionName.LegInfoHasSentToServerBroadcast.text) {
                    setBottomBarBlocker()
                } else if (intent.action == IntentActionName.AllUsersFinishTheLegBroadcast.text) { // 所有人都完成了游戏
                    setBottomBarBlocker()
                    playSound("game_alert")
                }
            }
        }
        // One receiver instance listens for both actions; RECEIVER_NOT_EXPORTED limits it to
        // broadcasts from inside the app.
        ContextCompat.registerReceiver(context, mMessageReceiver, IntentFilter(IntentActionName.LegInfoHasSentToServerBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(context, mMessageReceiver, IntentFilter(IntentActionName.AllUsersFinishTheLegBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Catches up with any save or finish state reached before the page was attached.
        setBottomBarBlocker()
    }

    override fun onDetachedFromWindow() {
        zlPrint("endPage onDetachedFromWindow")
        mMessageReceiver?.let {
            // Clearing the field stops a repeated detach from unregistering again.
            context.unregisterReceiver(it)
            mMessageReceiver = null
        }
        super.onDetachedFromWindow()
    }
}
