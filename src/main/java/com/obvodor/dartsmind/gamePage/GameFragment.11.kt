package com.obvodor.dartsmind.gamePage

import android.content.DialogInterface
import android.graphics.Bitmap
import android.view.View
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.agoraVideo.AgoraVideoScene
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionPage
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.ZLCamPosition
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureStatus
import com.obvodor.dartsmind.dartsVision.zlVideoCapture
import com.obvodor.dartsmind.gameLogic.CanCheckoutInterface
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.virtualBoard.VirtualBoardInputWholeRound
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLFragment
import com.obvodor.dartsmind.zlSupport.ZLPopMenu
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import java.lang.ref.WeakReference
import java.util.Locale

class GameFragment : ZLFragment(),
    GameLogicDelegate,
    OnlineGameManagerDelegate,
    VirtualBoardDelegate,
    LegCompletedPageDelegate,
    ManuallySelectZoneDelegate,
    AgoraManagerDelegate,
    ZLVideoCaptureDelegate,
    DartsVisionVideoDelegate,
    DVMindDelegate
{
    private lateinit var mainBox: ConstraintLayout
    private lateinit var virtualBoardSection: VirtualBoardSection
    private lateinit var playerSection: PlayerSection
    private var bigCheckoutGuideView: BigCheckoutGuideView? = null
    private var dartsVisionPage: DartsVisionPage? = null
    private var botPlayingPage: BotPlayingPage? = null;
    private var remotePlayingPage: RemotePlayingPage? = null
    private var mainLayout: TileView? = null


    //==section: Video
    private lateinit var previewView: PreviewView
    private var videoScene: AgoraVideoScene? = null


    private var viewDidCreated = false

    private fun showWillBustBecauseImpossibleToCheckoutByThisScoreDialog(uiFlagInfo: UIFlagInfo) {
        // Requires the current player to implement CanCheckoutInterface.
        val checkoutAbleStrOnPoolView = (gameLogic.currentPlayer as CanCheckoutInterface).outMode.fullName().uppercase(Locale.ENGLISH)
        val dialog = AppDialogCreator.normalAlertDialog(
            requireContext(),
            items = listOf(
                getString(R.string.btn_cancel),
                getString(R.string.btn_confirmInput)
            ),
            message = getString(
                R.string.canNotCheckoutWithThisScore,
                gameLogic.currentPlayer.score.toString(),
                checkoutAbleStrOnPoolView)
        ) { which ->
            handleWillBustDialogResult(this, uiFlagInfo, which)
        }

        showDialog(dialog)
    }

    private fun showWillReachZeroAfterInputScoreSheetDialog(uiFlagInfo: UIFlagInfo) {
        // With continue-play or a single player the leg only finishes, so the title says "finish"
        // and quotes the name; otherwise reaching zero wins the leg.
        val title =
        if (gameLogic.judgeBook.isContinuePlay || gameLogic.playerAmount == 1) {
            getString(R.string.playerWillFinishTheLeg,
                "'${gameLogic.currentPlayer.playerName}' ") + "\n" +
                getString(R.string.howManyDartsUsedThisRound)
        } else {
            getString(R.string.playerWillWinTheLeg,
                gameLogic.currentPlayer.playerName) + "\n" +
                getString(R.string.howManyDartsUsedThisRound)
        }
        // Items are turned into text here, and the result handler matches that text against the
        // oneDart, twoDarts, threeDarts and bust strings.
        val items = (gameLogic.currentPlayer as CanCheckoutInterface).produceSheetItemsForWillReachZeroConfirmationSheetDialog(gameLogic.currentPlayer.score).map { getString(it) }
        val dialog = AppDialogCreator.sheetDialog(requireContext(), title, items) { which ->
            willReachZeroSheetResultBody(this, uiFlagInfo, items, which)
        }
        dialog.setOnCancelListener {
            willReachZeroCancelBody(this, uiFlagInfo, it)
        }
        showDialog(dialog)
    }


    /** Video processing */

    private fun startZLVideoIfNeed(): Boolean {
        // Returns false and leaves capture alone unless there is a context, the view exists,
        // camera permission is granted, and either Darts Vision is on or a coin online game has
        // video not temporarily disabled.
        if (context == null ||
            !viewDidCreated ||
            !ZLDevice.hasCameraPermission ||
            !(gameLogic.useDartsVision || (gameLogic.isOnlineGameUsingCoins && !model.isVideoTemporarilyDisabled)))
            return false

        var result = true
        // Capture is wired and started only when it is not already Starting or Started, so repeat
        // calls never restart it and then return true.
        if ((zlVideoCapture.status != ZLVideoCaptureStatus.Starting &&
                    zlVideoCapture.status != ZLVideoCaptureStatus.Started)) {
            zlVideoCapture.delegate = WeakReference(this)
            // Both callbacks read fragment state each time they run, so they follow the current
            // detector and page state rather than the state at start.
            zlVideoCapture.needConvertBitmapForAI = { shouldConvertBitmapForAI(this) }
            zlVideoCapture.onOutputBitmap = { processVideoBufferForDartsVision(this, it) }
            result = zlVideoCapture.startCapture(ZLCamPosition.Rear, previewView)
        }

        // Runs whether or not capture was started here, so the self render view is decided on
        // every successful call.
        decideSelfRenderView()

        return result
    }

    private fun tryToShowBigCheckoutGuide() {
        // Only show checkout guide when not using Darts Vision
        if (gameLogic.useDartsVision || GameSettings.getIsShowCheckoutGuide(gameLogic.gameName) != true) return

        val uiFlagInfo = gameLogic.uiFlagInfoSet.firstOrNull {
            it.flag == UIFlag.BigCheckoutGuide
        } ?: return

        val guideStr = uiFlagInfo.info
        // With null info nothing happens and the flag stays in the set.
        if (guideStr != null) {
            val guide = guideStr.split(",")
            if (guide.isNotEmpty()) {
                // The previous guide is removed before the new one is scheduled, so at most one
                // guide is on screen.
                mainBox.removeView(bigCheckoutGuideView)
                bigCheckoutGuideView = null
                // A magic number here, 60.
                delay(60) {
                    showBigCheckoutGuide(this, guide, uiFlagInfo)
                }
            } else {
                gameLogic.uiFlagInfoSet.remove(uiFlagInfo)
                mainLayout!!.removeView(bigCheckoutGuideView)
                bigCheckoutGuideView = null
            }
        }
    }

    /** Page update helper **/



    private fun updatePagePlayerSection() {
        // Only pages that currently exist are refreshed; absent ones are skipped.
        botPlayingPage?.autoPlayBoardView?.playerSection?.update(gameLogic.gameContext, LogicSignal.FromUserTap)
        remotePlayingPage?.autoPlayBoardView?.playerSection?.update(gameLogic.gameContext, LogicSignal.FromUserTap)
        dartsVisionPage?.gameDisplayBoard?.update(gameLogic.gameContext, gameLogic.uiFlagInfoSet, LogicSignal.FromUserTap)
    }


    companion object {

        /**
         * The flag is removed whatever was chosen. Index 1 is the confirm item, the second in the
         * dialog's list.
         */
        fun handleWillBustDialogResult(fragment: GameFragment, info: UIFlagInfo, i: Int) {
            fragment.gameLogic.uiFlagInfoSet.remove(info)
            if (i == 1) {
                // Requires the flag info to hold an InputScoreInfo JSON string and the board to be
                // a VirtualBoardInputWholeRound.
                InputScoreInfo.fromJsonString(info.info!!).also {
                    // take it as an input
                    fragment.gameLogic.inputScore(it, giveAuthorityToGameLogic = true)
                    (fragment.virtualBoardSection.virtualBoard as VirtualBoardInputWholeRound).animateSubmitScoreButtonWhenInputScoreAccepted(shouldAnimateTakePointInfo = true)
                }
            }
        }

        fun showBigCheckoutGuide(fragment: GameFragment, guide: List<String>, uiFlagInfo: UIFlagInfo) {
            // The delayed call can run after the fragment has lost its context. Returning here
            // leaves the flag in the set.
            if (fragment.context == null) return

            val bigView = BigCheckoutGuideView(fragment.requireContext(), guide)
            bigView.id = View.generateViewId()
            fragment.bigCheckoutGuideView = bigView
            fragment.mainBox.addView(fragment.bigCheckoutGuideView)
            val cs = ConstraintSet()
            cs.clone(fragment.mainBox)
            // The guide spans the parent horizontally and is placed vertically within the virtual
            // board section's bounds.
            cs.connect(fragment.bigCheckoutGuideView!!.id, ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            cs.connect(fragment.bigCheckoutGuideView!!.id, ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            cs.connect(fragment.bigCheckoutGuideView!!.id, ConstraintSet.TOP,
                fragment.virtualBoardSection.id, ConstraintSet.TOP)
            cs.connect(fragment.bigCheckoutGuideView!!.id, ConstraintSet.BOTTOM,
                fragment.virtualBoardSection.id, ConstraintSet.BOTTOM)
            // A bias of 0.36 puts 36% of the free vertical space above the guide and 64% below,
            // placing it above centre.
            cs.setVerticalBias(fragment.bigCheckoutGuideView!!.id, 0.36f)
            cs.applyTo(fragment.mainBox)
            fragment.bigCheckoutGuideView!!.startAnimation()
            // The flag is consumed only after the guide is shown, so each flag shows the guide
            // once.
            fragment.gameLogic.uiFlagInfoSet.remove(uiFlagInfo)
        }

        private fun processVideoBufferForDartsVision(fragment: GameFragment, bitmap: Bitmap) {
            fragment.dartsVisionPage?.dartsVisionVideo?.processVideoBuffer(bitmap)
        }

        /**
         * All four must hold. A missing detector or Darts Vision page counts as false, so no
         * bitmap is converted.
         */
        private fun shouldConvertBitmapForAI(fragment: GameFragment): Boolean {
            return fragment.gameLogic.useDartsVision &&
                    !fragment.model.cachedAutoPlayTakeCharge &&
                    fragment.model.detector?.canProcessNewImage == true &&
                    fragment.dartsVisionPage?.dartsVisionVideo?.isDetectOn == true
        }

        private fun onShowVideoUiClicked(fragment: GameFragment, it: View) {
            fragment.doIfPageActive {
                showVideoPopMenuFlagAction(fragment)
            }
        }

        private fun clearUiFlagInfoAction(fragment: GameFragment) {
            WeakReference(fragment).get()?.also { f ->
                f.model.uiFlagInfo.value = null
            }
        }

        private fun showVideoPopMenuItemAction(
            fragment: GameFragment,
            menu: ZLPopMenu,
            index: Int,
            title: String
        ) {
            WeakReference(fragment).get()?.also { f ->
                if (title == MyApp.mainActivity?.getString(R.string.showMyVideoPreview)) {
                    val seg = menu.segs[0] as ZLSegmentedControl
                    // The segment stays disabled for 1000 ms and is then re-enabled.
                    seg.disable()
                    delay(1000) {
                        enableFirstSegAction(menu)
                    }
                    if (index == 1) {
                        // Index 1 shows the self video; any other index hides it with INVISIBLE,
                        // which keeps its layout space.
                        f.videoScene?.selfVideoView?.visibility = View.VISIBLE
                    } else {
                        f.videoScene?.selfVideoView?.visibility = View.INVISIBLE
                    }
                }
            }
        }

        private fun enableFirstSegAction(menu: ZLPopMenu) {
            (menu.segs[0] as ZLSegmentedControl).enable()
        }

        private fun showVideoPopMenuFlagAction(f: GameFragment) {
            f.model.uiFlagInfo.value = UIFlagInfo(UIFlag.VideoPopMenu)
        }

        private fun willReachZeroSheetResultBody(
            f: GameFragment,
            uiFlagInfo: UIFlagInfo,
            resourceIds: List<String>,
            wi: Int
        ) {
            // The flag is removed before the context check, so it is cleared even when the
            // fragment has detached. A label matching none of the branches inputs nothing.
            f.gameLogic.uiFlagInfoSet.remove(uiFlagInfo)
            if (f.context == null) return
            val inputScoreInfo = InputScoreInfo.fromJsonString(uiFlagInfo.info!!)
            val scoreStr = resourceIds[wi]
            if (scoreStr == f.getString(R.string.oneDart)) {
                inputScoreInfo.specifiedShootAmount = 1
                f.gameLogic.inputScore(
                    inputScoreInfo,
                    giveAuthorityToGameLogic = true
                )
            } else if (scoreStr == f.getString(R.string.twoDarts)) {
                inputScoreInfo.specifiedShootAmount = 2
                f.gameLogic.inputScore(
                    inputScoreInfo,
                    giveAuthorityToGameLogic = true
                )
            } else if (scoreStr == f.getString(R.string.threeDarts)) {
                inputScoreInfo.specifiedShootAmount = 3
                f.gameLogic.inputScore(
                    inputScoreInfo,
                    giveAuthorityToGameLogic = true
                )
            } else if (scoreStr == f.getString(R.string.bust)) {
                inputScoreInfo.markedAsBustByUser = true
                f.gameLogic.inputScore(inputScoreInfo, giveAuthorityToGameLogic = true)
            }
        }

        private fun willReachZeroCancelBody(
            f: GameFragment,
            uiFlagInfo: UIFlagInfo,
            d: DialogInterface
        ) {
            // Cancelling drops the flag without inputting any score.
            f.gameLogic.uiFlagInfoSet.remove(uiFlagInfo)
        }
    }
}
