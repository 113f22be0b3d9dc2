package com.obvodor.dartsmind.gamePage

import android.view.View
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.agoraVideo.AgoraVideoScene
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionPage
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.VisionButtonSection
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.dartsVision.dvMind
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.zlSupport.ZLFragment
import java.lang.ref.WeakReference

class GameFragment: ZLFragment(), GameLogicDelegate, OnlineGameManagerDelegate, VirtualBoardDelegate, LegCompletedPageDelegate, ManuallySelectZoneDelegate, AgoraManagerDelegate, ZLVideoCaptureDelegate, DartsVisionVideoDelegate, DVMindDelegate {

    private lateinit var playerSection: PlayerSection
    private lateinit var dartSection: DartSectionTemplate
    private lateinit var infoSection: InfoSection
    private lateinit var virtualBoardSection: VirtualBoardSection
    private lateinit var buttonSection: ButtonSection
    private var marksSection: CricketMarksSection? = null
    private var remotePlayingPage: RemotePlayingPage? = null
    private var botPlayingPage: BotPlayingPage? = null
    private lateinit var visionButtonSection: VisionButtonSection
    private var dartsVisionPage: DartsVisionPage? = null
    private var videoScene: AgoraVideoScene? = null

    private fun hasMateVideoNow() {
        this.remotePlayingPage?.addButtonShadow()
    }

    private fun hideDartsVisionPage(forceHide: Boolean = false) {
        // Does nothing unless forced, the page was never created, or a detector exists; otherwise
        // the Darts Vision page stays as it is.
        if (forceHide || this.dartsVisionPage == null || this.model.detector != null) {
            this.dartSection.visibility = View.VISIBLE
            this.infoSection.showProgress()
            this.visionButtonSection.visibility = View.GONE
            this.playerSection.visibility = View.VISIBLE
            this.marksSection?.visibility = View.VISIBLE
            this.virtualBoardSection.visibility = View.VISIBLE
            // Clears dvMind before the page is hidden, so hiding always goes with a disconnect.
            dvMind.disconnectAndClear()
            this.dartsVisionPage?.visibility = View.GONE
            this.buttonSection.dvButton?.isSelected = false
            this.buttonSection.dvButton?.updateState()
            // In WholeRound input mode, shoots already entered for the current round are cancelled
            // when leaving Darts Vision, unless auto play is in charge.
            if (this.gameLogic.judgeBook.scoreInputMode == ScoreInputMode.WholeRound && !this.gameLogic.autoPlayTakeCharge) {
                this.gameLogic.cancelCurrentRoundShoots(false)
            }
            this.removeEditDartResultPage()
            this.videoScene?.selfVideoView?.updateControlButton()
            // Called after the control button update so the render view is chosen with Darts
            // Vision already hidden.
            this.decideSelfRenderView()
            clearZLVideoIfNeed()
        }
    }

    private fun hideRemotePlayingPage() {
        this.remotePlayingPage?.visibility = View.GONE
        // Shares autoPlayingPageVisible with hideSelfSideBotPlayingPage; either call clears it.
        this.model.autoPlayingPageVisible = false
    }

    private fun hideSelfSideBotPlayingPage() {
        this.botPlayingPage?.visibility = View.GONE
        this.model.autoPlayingPageVisible = false
    }

    private fun noMateVideoNow() {
        this.remotePlayingPage?.removeButtonShadow()
    }

    /**
     * The page is marked inactive for the whole zoom adjustment; onStopAdjustZoom marks it active
     * again.
     */
    private fun onAdjustZoom() {
        this.setPageActive(false)
    }

    private fun onStopAdjustZoom() {
        this.setPageActive(true)
    }

    companion object {
        private fun onCreateViewLambda17Lambda11(fragment: GameFragment, b: Boolean) {
            val it = WeakReference(fragment).get()
            if (null != it) {
                if (b) {
                    it.showAndUpdateDartsVisionPage(LogicSignal.ArrangeInterface)
                    // Without a detector the page is still shown, but no error fix is attempted.
                    val detector = it.model.detector ?: return
                    detector.fixSeriousErrorIfNeed()
                } else {
                    it.hideDartsVisionPage()
                }
            }
        }
        private fun onCreateViewLambda17Lambda13(fragment: GameFragment, index: Int) {
            val it = WeakReference(fragment).get()
            if (null != it) {
                it.model.uiFlagInfo.value = UIFlagInfo(UIFlag.DVFreeTrialDialog, index.toString())
            }
        }
        private fun onCreateViewLambda17Lambda14(fragment: GameFragment) {
            run {
                val action = ActionOnlyNavDirections(R.id.action_global_checkInference)
                fragment.findNavController().navigate(action)
            }
        }
        private fun onCreateViewLambda17Lambda16(fragment: GameFragment) {
            val it = WeakReference(fragment).get()
            if (null != it) {
                var msg = it.getString(R.string.dvNotCompatibleWithTheDevice)
                msg += "\n\n" + it.getString(R.string.cannotUseDartsVisionDescription)
                // Joined into three "|"-separated fields: the message, an empty field and "0".
                msg = stringArrayToString(listOf(msg, "", "0"), "|")
                it.model.uiFlagInfo.value = UIFlagInfo(UIFlag.SimpleAlertDialog, msg)
            }
        }
        private fun onCreateViewLambda17Lambda9(fragment: GameFragment, it: View) {
            fragment.doIfPageActive(GameFragmentStateSupplier(fragment, 23))
        }
        private fun onCreateViewLambda17Lambda9Lambda8(fragment: GameFragment) {
            // contains compares against a UIFlagInfo built with only the flag, so the menu is not
            // raised while the leg completed page is set.
            if (!fragment.gameLogic.uiFlagInfoSet.contains(UIFlagInfo(UIFlag.LegCompletedPage))) {
                fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.PopMenu)
            }
        }
        private fun onCreateViewLambda26Lambda20(fragment: GameFragment) {
            val it = WeakReference(fragment).get()
            if (null != it) {
                it.model.uiFlagInfo.value = UIFlagInfo(UIFlag.SimpleAlertDialog, it.getString(R.string.switchPlayerInDartsVisionTip))
            }
        }
        private fun onCreateViewLambda26Lambda22(fragment: GameFragment) {
            val it = WeakReference(fragment).get()
            it?.nextPlayerTapped()
        }
        private fun onCreateViewLambda26Lambda25(fragment: GameFragment) {
            val it = WeakReference(fragment).get()
            if (null != it) {
                it.doIfPageActive(GameFragmentStateSupplier(it, 22))
            }
        }
        private fun onCreateViewLambda26Lambda25Lambda24Lambda23(fragment: GameFragment) {
            fragment.dvPrevButtonTapped()
        }
        private fun onCreateViewLambda42Lambda41(fragment: GameFragment, it: View) {
            fragment.doIfPageActive(GameFragmentStateSupplier(fragment, 18))
        }
        private fun onCreateViewLambda42Lambda41Lambda40(fragment: GameFragment) {
            // Observers receive null before the dialog flag, so the dialog always arrives as a
            // fresh value.
            fragment.model.uiFlagInfo.value = null
            fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.ConnectionLostExplanationDialog)
        }
        private fun onViewCreatedLambda49(fragment: GameFragment) {
            // Observers are tied to viewLifecycleOwner and end with the view; they are registered
            // only while both context and view exist.
            if (null != fragment.context && null != fragment.view) {
                fragment.model.uiFlagInfo.observe(fragment.viewLifecycleOwner, GameFragmentResultFunction(fragment, 0))
                AppVars.currentDialogName.observe(fragment.viewLifecycleOwner, GameFragmentResultFunction(fragment, 4))
                AppVars.hasPopMenu.observe(fragment.viewLifecycleOwner, GameFragmentResultFunction(fragment, 7))
                // IM status matters only to Internet games.
                if (fragment.gameLogic.judgeBook.vsType == VsType.Internet) {
                    imManager.imStatus.observe(fragment.viewLifecycleOwner, GameFragmentResultFunction(fragment, 8))
                }
            }
        }

        private fun legCompletedPageMenuTappedLambda218(fragment: GameFragment) {
            fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.PopMenu)
        }
        private fun newLegTappedLambda216(fragment: GameFragment) {
            fragment.removeLegCompletedPage()
            // The game info string is read before and after startNewLeg; it is sent to mates only
            // when it changed and is not null.
            val oldGameInfoString = fragment.gameLogic.judgeBook.gameInfoString
            fragment.gameLogic.startNewLeg()
            val newGameInfoString = fragment.gameLogic.judgeBook.gameInfoString
            val extra = if (newGameInfoString != oldGameInfoString && newGameInfoString != null) {
                mapOf("newGameInfoString" to newGameInfoString)
            } else {
                null
            }
            // The message lists the player IDs in playerBooks order.
            val msg = stringArrayToString(fragment.gameLogic.playerBooks.map { it.playerId })
            fragment.sendMessageToMatesIfNeed(msg, DartIMCat.ToNewLeg, extra)
            onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.ToNewLeg)
        }
        private fun nextPlayerTappedLambda210(fragment: GameFragment) {
            // Turn changes are ignored while auto play is in charge.
            if (!fragment.gameLogic.autoPlayTakeCharge) {
                if (fragment.gameLogic.judgeBook.vsType == VsType.Internet) {
                    val shoots = fragment.gameLogic.currentPlayer.shootRecords
                    // Reads indexes 0 to 2, so the round item must hold at least three shoots.
                    val roundShoots = ViewHelpers.getRoundItem(fragment.gameLogic, 1, shoots) as List<*>
                    // In Internet games, a round whose three shoots all equal Shoot(0, 0) needs
                    // confirmation before the turn passes.
                    if (roundShoots[0] == Shoot(0, 0) && roundShoots[1] == Shoot(0, 0) && roundShoots[2] == Shoot(0, 0)) {
                        fragment.showConfirmMissAllDartsDialog()
                        return
                    }
                }
                // Sub-leg games other than Checkout41to60, played without Darts Vision, advance
                // only once SubLegWillComplete is flagged; otherwise the player is told to finish
                // all darts.
                if (GameType.hasSubLegTypes.contains(fragment.gameLogic.gameName) && fragment.gameLogic.gameName != GameName.Checkout41to60 && !fragment.gameLogic.useDartsVision) {
                    val uiFlagWillReachZeroInfo = fragment.gameLogic.uiFlagInfoSet.find {
                        it.flag == UIFlag.SubLegWillComplete
                    }
                    if (null != uiFlagWillReachZeroInfo) {
                        fragment.gameLogic.toNextPlayer()
                    } else {
                        fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.SimpleAlertDialog, fragment.getString(R.string.finishAllDartsToNextNum))
                    }
                } else {
                    fragment.gameLogic.toNextPlayer()
                }
            }
        }
        private fun numberZoneTappedLambda207(fragment: GameFragment, number: Int, score: Int, index: Int?) {
            // Board taps are ignored while auto play is in charge, so manual and automatic input
            // never mix.
            if (!fragment.gameLogic.autoPlayTakeCharge) {
                zlPrint("numberZoneTapped: $number, $score")
                fragment.gameLogic.inputShoot(Shoot(number, score, index))
            }
        }
        private fun menuButtonTappedLambda204(fragment: GameFragment) {
            fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.PopMenu)
        }
        private fun missTappedLambda208(fragment: GameFragment) {
            // Like zone taps, a miss is not recorded while auto play is in charge.
            if (!fragment.gameLogic.autoPlayTakeCharge) {
                fragment.gameLogic.inputShoot(Shoot(0, 26))
            }
        }
    }
}
