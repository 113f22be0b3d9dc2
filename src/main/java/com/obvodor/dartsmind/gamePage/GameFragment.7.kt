package com.obvodor.dartsmind.gamePage

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.EditDartResultPage
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.gameLogic.HasSubLegInterface
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.EditShortCutDialog
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.zlSupport.ZLFragment
import java.lang.ref.WeakReference
import java.util.Locale

class GameFragment : ZLFragment(), GameLogicDelegate, OnlineGameManagerDelegate,
    VirtualBoardDelegate, LegCompletedPageDelegate, ManuallySelectZoneDelegate, AgoraManagerDelegate,
    ZLVideoCaptureDelegate, DartsVisionVideoDelegate, DVMindDelegate {

    private lateinit var buttonSection : ButtonSection
    private lateinit var mainBox : ConstraintLayout
    private var mainLayout : TileView? = null

    private var inGameStatsPage : InGameStatsPage? = null
    private var legCompletedPage : LegCompletedPage? = null
    private var editDartResultPage : EditDartResultPage? = null

    // Handles a button tap in the darts vision free trial dialog
    private fun onDVFreeTrialDialogButtonTapped(buttonTitles: List<String>,
                                                upgradeTitle: String,
                                                trialTitle: String,
                                                user: LCUser,
                                                trialLeft: Int,
                                                index: Int) {
        // Clear the pending flag whichever button was tapped.
        model.uiFlagInfo.value = null
        if (isAdded) {
            // Compare in Locale.ROOT so the device locale cannot change how either title is
            // lower-cased.
            if (buttonTitles[index].lowercase(Locale.ROOT) == upgradeTitle.lowercase(Locale.ROOT)) {
                findNavController().navigate(R.id.action_global_upgradeToPro)
            }
            else if (buttonTitles[index].lowercase(Locale.ROOT).contains(trialTitle.lowercase(Locale.ROOT))) {
                buttonSection.dvButton?.performTapDVButton()
                // The button is toggled first, so this passes the state it has after the tap.
                buttonSection.onTapDVButton(buttonSection.dvButton!!.isSelected)
                // A trial is used up only when the toggle left darts vision on. Turning it off
                // costs nothing.
                if (buttonSection.dvButton?.isSelected == true) {
                    // The count is clamped at zero, so a trialLeft of 0 stays 0.
                    user.put("dvTrialLeft", Integer.max(trialLeft - 1, 0))
                    user.saveEventually()
                }
            }
        }
    }

    private fun showDVToPrevPlayerTipDialog() {
        val titleStr = if (gameLogic.playerAmount == 1) { R.string.dvToPrevRoundTip }
        else { R.string.dvToPrevPlayerTip }
        showDialog(AppDialogCreator.normalAlertDialog(
            requireContext(),
            listOf(getString(R.string.btn_cancel), getString(R.string.btn_ok)),
            getString(titleStr), null, null, null, false,
            onClick@{
                model.uiFlagInfo.value = null
                // Index 1 is OK, following the button order cancel then OK.
                if (it == 1) {
                    // Sub-leg games step back by round instead of by player.
                    if (GameType.hasSubLegTypes.contains(gameLogic.gameName)) {
                        gameLogic.dvBackToPrevRoundInSubLegGames(true)
                    }
                    else {
                        gameLogic.dvBackToPrevPlayer(true)
                    }
                }
            },
        ))
    }

    private fun showEditDartResultPage(initialShoot: Shoot,
                                       modifiedShoot: Shoot,
                                       rFlag : Int,
                                       pFlag : Int,
                                       sIndex : Int,
                                       token: String,
                                       isFromFinalConfirm : Boolean,
                                       needInitAnimation: Boolean) {
        // Only one edit page may be open. A repeat call just re-runs the pause or resume check.
        if (this.editDartResultPage != null) {
            autoPauseOrResumeDetect()
            return
        }

        var avaliableSingles : List<Int> = emptyList()
        var avaliableDoubles : List<Int> = emptyList()
        // Only Tactic limits the zones. Every other game passes empty lists.
        if (gameLogic.gameName == GameName.Tactic) {
            // In slop mode any single counts, which is 1 to 20 plus 25, so 21 values. Otherwise
            // only the valid zones count.
            avaliableSingles =
                if(gameLogic.gameContext.isSlop!!) (1..20).toList() + listOf(25)
                else gameLogic.gameContext.validZones!!
            avaliableDoubles = gameLogic.gameContext.validZones!!
        }

        val editDartResultPage =
            EditDartResultPage(
                requireContext(),
                initialShoot,
                modifiedShoot,
                rFlag,
                pFlag,
                sIndex,
                token,
                isFromFinalConfirm,
                avaliableSingles,
                avaliableDoubles,
                needInitAnimation
            )
        editDartResultPage.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        editDartResultPage.id = View.generateViewId()
        editDartResultPage.setOnDismiss { WeakReference(this).get()?.removeEditDartResultPage() }
        // Stored before it is added, so the check above sees it from now on.
        this.editDartResultPage = editDartResultPage
        mainBox.addView(editDartResultPage)
        // Runs after the page is attached so detection reflects that the page is showing.
        autoPauseOrResumeDetect()
    }

    private fun showEditShorCutScoresDialog() {
        // The flag stays in the set while the dialog is open and is dropped by its close callback.
        gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.EditShortCutScoresDialog))
        showDialog(EditShortCutDialog(requireContext()) {
            gameLogic.uiFlagInfoSet.removeIf { it == UIFlagInfo(UIFlag.EditShortCutScoresDialog) }
        }.dialog)
    }

    private fun showFinishPracticeDialog() {
        doIfPageActive {
            // Precondition: the current player must implement HasSubLegInterface, or this cast
            // throws.
            val mainLegStats = (gameLogic.currentPlayer as HasSubLegInterface).getMainLegStats()
            // Finishing needs at least 9 darts in the main leg. A missing DartsThrown entry throws
            // here.
            if (mainLegStats[StatsKey.DartsThrown]!! >= 9.0) {
                gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.FinishPracticeDialog))
                val alert = AppDialogCreator.normalAlertDialog(
                    requireContext(), listOf(getString(R.string.btn_cancel), getString(R.string.btn_ok)),
                    getString(R.string.finishPracticeAndSaveStats),
                    null, null, null, false,
                    onClick@{
                        gameLogic.uiFlagInfoSet.removeIf { it == UIFlagInfo(UIFlag.FinishPracticeDialog) }
                        if (it == 1) {
                            gameLogic.completeLeg()
                        }
                    }
                )
                showDialog(alert)
            }
            else {
                // Removed only when the alert is cancelled.
                gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.CannotFinishPracticeNowDialog))
                val alertDialog = AppDialogCreator.simpleAlertDialog(requireContext(),
                    getString(R.string.throwAtLeast9DartsToFinishPractice),
                )
                alertDialog.setOnCancelListener {
                    gameLogic.uiFlagInfoSet.removeIf { it == UIFlagInfo(UIFlag.CannotFinishPracticeNowDialog) }
                }
                showDialog(alertDialog)
            }
        }
    }

    private fun showInGameStatsPage(signal: LogicSignal) {
        // Any earlier stats page is replaced, so the shown stats are rebuilt from the current
        // books.
        mainLayout!!.removeView(inGameStatsPage)
        inGameStatsPage = InGameStatsPage(requireContext(), gameLogic.judgeBook, gameLogic.playerBooks)
        inGameStatsPage!!.id = View.generateViewId()
        inGameStatsPage!!.setCloseButtonTappedLambda {
            WeakReference(this).get()?.let { fragment ->
                fragment.doIfPageActive {
                    fragment.removeInGameStatsPage()
                }
            } }
        mainLayout!!.addView(inGameStatsPage!!)

        // ArrangeInterface places the page without animation. Any other signal fades it in over
        // 180 ms.
        if (signal != LogicSignal.ArrangeInterface) {
            inGameStatsPage!!.alpha = 0f
            inGameStatsPage!!.animate().setDuration(180).alpha(1f).start()
        }
    }

    private fun showLegCompleteDialog(uiFlagInfo: UIFlagInfo) {
        // Blocks interaction until a dialog button clears this flag.
        gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.BlockInteraction))
        var message = getString(R.string.legWillFinish)
        val winnerPlayerFlag = uiFlagInfo.info?.toInt()
        winnerPlayerFlag?.let {
            // playerFlag counts from 1, while the winner is a playerBooks index. For example,
            // playerFlag 2 is index 1.
            if (winnerPlayerFlag != gameLogic.playerFlag - 1) { // 当winner不是当前玩家时，会被提示谁赢了这局
                message += "\n" + getString(R.string.xWinThisLeg, gameLogic.playerBooks[winnerPlayerFlag].playerName)
            }
        }
        if (gameLogic.useDartsVision) {
            // The darts vision prompt shows the message on one line.
            showConfirmDartsDialogInDartsVision(message.replace("\n", " "), uiFlagInfo)
        }
        else {
            showDialog(AppDialogCreator.normalAlertDialog(
                requireContext(), listOf(getString(R.string.btn_cancelInput), getString(R.string.btn_ok)),
                message, null, null, null, false,
                onClick@{
                    gameLogic.uiFlagInfoSet.removeIf { it == UIFlagInfo(UIFlag.BlockInteraction) }
                    if (it == 1) {
                        // In continue-play mode the player is frozen and the leg goes on.
                        if (gameLogic.judgeBook.isContinuePlay) {
                            gameLogic.freezeCurrentPlayer()
                        } else {
                            gameLogic.completeLeg()
                        }
                    }
                    else {
                        // Cancelling undoes the whole round in WholeRound mode and only the last
                        // dart otherwise.
                        if (gameLogic.judgeBook.scoreInputMode == ScoreInputMode.WholeRound) {
                            gameLogic.cancelCurrentInputScore()
                        }
                        else {
                            gameLogic.backToPreviousDart()
                        }
                    }
                }
            ))
        }
    }

    private fun showLegCompletedPage(signal: LogicSignal) {
        // && binds tighter than ||, so this skips when there is no context or when a page is
        // already attached.
        if (context == null || legCompletedPage != null && legCompletedPage!!.parent != null) return
        mainLayout!!.removeView(legCompletedPage)
        // Built fresh each time so it reflects the latest books and save state.
        legCompletedPage = LegCompletedPage(requireContext(), gameLogic.judgeBook, gameLogic.playerBooks, gameLogic.legSaver.getNeedSaveToServer())
        legCompletedPage!!.id = View.generateViewId()
        legCompletedPage!!.setDelegate(WeakReference(this))
        mainLayout!!.addView(legCompletedPage!!)
        if (signal != LogicSignal.ArrangeInterface) {
            legCompletedPage!!.alpha = 0f
            legCompletedPage!!.animate().setDuration(180).alpha(1f).start()
        }
    }
}
