package com.obvodor.dartsmind.gamePage

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.agoraVideo.AgoraVideoScene
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionPage
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.Detector
import com.obvodor.dartsmind.dartsVision.VisionButtonSection
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.dartsVision.dvMind
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.deepCopyShoot
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.zlSupport.DVAbilityCode
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLFragment
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

class GameFragment : ZLFragment(),
    GameLogicDelegate,
    OnlineGameManagerDelegate,
    VirtualBoardDelegate,
    LegCompletedPageDelegate,
    ManuallySelectZoneDelegate,
    AgoraManagerDelegate,
    ZLVideoCaptureDelegate,
    DartsVisionVideoDelegate,
    DVMindDelegate{

    private var dartsVisionPage: DartsVisionPage? = null

    private lateinit var mainBox: ConstraintLayout
    private lateinit var upSectionContainer: ConstraintLayout
    private var videoScene: AgoraVideoScene? = null

    private lateinit var infoSection: InfoSection
    private lateinit var dartSection: DartSectionTemplate
    private lateinit var virtualBoardSection: VirtualBoardSection
    private lateinit var playerSection: PlayerSection
    private lateinit var visionButtonSection: VisionButtonSection
    private lateinit var buttonSection: ButtonSection

    private var marksSection: CricketMarksSection? = null
    private var remotePlayingPage: RemotePlayingPage? = null
    private var manuallySelectNumberPage: ManuallySelectNumberPage? = null
    private var inGameStatsPage: InGameStatsPage? = null
    private var mainLayout: TileView? = null
    private var imConnectionView: IMConnectionView? = null

    ////////////////////////////////////////////////////////
    // Game UI Methods
    ////////////////////////////////////////////////////////
    private fun showAndUpdateDartsVisionPage(signal: LogicSignal) {
        if (ZLDevice.dvAbilityCode != DVAbilityCode.OK) return


        zlPrint("showAndUpdateDartsVisionPage, signal: $signal")

        // While the page exists but the detector is still null, the detector is still being
        // created after the first page creation (see the delayed start below), so repeated calls
        // return here.
        if (dartsVisionPage != null && model.detector == null) {
            zlPrint("这种情况是首次dartsVisionPage创建后，还在随之继续创建detector，不要重复调用。")
            return
        }

        if (dvMind.connectedLogicId != gameLogic.logicId) {
            dvMind.connectedLogicId = gameLogic.logicId
        }

        if (dvMind.delegate != WeakReference(this)) {
            dvMind.delegate = WeakReference(this)
        }

        if (dartsVisionPage == null) {
            dartsVisionPage = DartsVisionPage(requireContext(), gameLogic.gameContext).apply {
                // A height of 0 means match-constraints, so the height comes from the top and
                // bottom constraints applied below.
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    0
                )

                // ConstraintSet connects views by id, so the page needs a unique id before it is
                // constrained.
                id = View.generateViewId()
            }

            mainBox.addView(dartsVisionPage)

            // Cloning after addView keeps the constraints of the existing children and includes
            // the new page; applyTo would otherwise reset them.
            val cs = ConstraintSet()
            cs.clone(mainBox)

            // The page starts below the menu buttons and fills the rest of the box
            cs.connect(dartsVisionPage!!.id, TOP, upSectionContainer.id, TOP, menuButtonH)
            cs.connect(dartsVisionPage!!.id, BOTTOM, PARENT_ID, BOTTOM)
            cs.connect(dartsVisionPage!!.id, LEFT, PARENT_ID, LEFT)
            cs.connect(dartsVisionPage!!.id, RIGHT, PARENT_ID, RIGHT)

            cs.applyTo(mainBox)

            // If a detector already exists, its callbacks are re-pointed at the newly created
            // video view.
            model.detector?.setDelegate(WeakReference(dartsVisionPage!!.dartsVisionVideo))

            dartsVisionPage?.gameDisplayBoard?.dartSection?.setOnDartTapped {  buttonIndex ->
                WeakReference(this).get()?.let { fragment ->
                    fragment.doIfPageActive {
                        fragment.editDartShootAt(buttonIndex)
                    }
                }
            }

            dartsVisionPage?.dartsVisionVideo?.setDelegate(WeakReference(this))
        }


        if (startZLVideoIfNeed()) {
            if (model.detector == null) {
                // The detector is created after a short delay. Until then the null-detector guard
                // above returns early.
                delay(100) {
                    startDetectorIfNeeded()
                }
            }

            dartsVisionPage!!.visibility = View.VISIBLE

            // The switch from the dart section to the vision layout runs only while the dart
            // section is still visible, so later updates don't repeat it.
            if (dartSection.visibility == View.VISIBLE) {
                dartSection.visibility = View.INVISIBLE
                infoSection.hideProgress()
                visionButtonSection.visibility = View.VISIBLE
                playerSection.visibility = View.INVISIBLE
                marksSection?.visibility = View.INVISIBLE
                virtualBoardSection.visibility = View.INVISIBLE

                videoScene?.selfVideoView?.updateControlButton()
            }

            dartsVisionPage?.update(gameLogic.gameContext, gameLogic.uiFlagInfoSet, signal)

            // These signals begin a new turn or leg, so detection data from the previous throws is
            // dropped.
            if (signal in listOf(
                    LogicSignal.StartNewLeg,
                    LogicSignal.RestartCurrentLeg,
                    LogicSignal.AfterToNextPlayer,
                    LogicSignal.DvBackToPrevPlayer,
                    LogicSignal.ToNextSubLeg
                )
            ) {
                dvMind.clearDetectData()

                if (signal == LogicSignal.DvBackToPrevPlayer) {
                    dvMind.clearRecallShoots()
                }

                if (signal == LogicSignal.AfterToNextPlayer) {
                    dartsVisionPage?.dartsVisionVideo?.setEveryXFlag(dvMind.getEveryXFrame3(), false)
                } else {
                    dartsVisionPage?.dartsVisionVideo?.setEveryXFlag(dvMind.getEveryXFrame(), true)
                }
            }

            // A pending edit-dart page is shown again after the update, without its opening
            // animation.
            model.editDartResultPageInfo?.let {
                showEditDartResultPage(
                    initialShoot = it.initialShoot,
                    modifiedShoot = it.modifiedShoot,
                    rFlag = it.rFlag,
                    pFlag = it.pFlag,
                    sIndex = it.sIndex,
                    token = it.token,
                    isFromFinalConfirm = it.isFromFinalConfirm,
                    needInitAnimation = false
                )
            }

            autoPauseOrResumeDetect()
        }
    }

    private fun showAndUpdateRemotePlayingPage(signal: LogicSignal) {
        zlPrint("showAndUpdateRemotePlayingPage, $signal")
        // With no context the fragment is detached, and requireContext below would throw.
        if (context == null) return

        if (remotePlayingPage == null) {
            remotePlayingPage = RemotePlayingPage(requireContext(), gameLogic.gameContext, model.onlineIdSet).apply {
                id = View.generateViewId()

                setMenuTappedLambda {
                    WeakReference(this@GameFragment).get()?.let { fragment ->
                        fragment.doIfPageActive {
                            fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.PopMenu)
                        }
                    }
                }
            }

            mainLayout!!.addView(remotePlayingPage)

            // Keep the overlay pages above the newly added remote playing page
            inGameStatsPage?.let {
                mainLayout!!.bringChildToFront(it)
            }

            manuallySelectNumberPage?.let {
                mainLayout!!.bringChildToFront(it)
            }

            imConnectionView?.let {
                mainLayout!!.bringChildToFront(it)
            }

            videoScene?.selfVideoView?.let {
                mainLayout!!.bringChildToFront(it)
            }

            addVideoToRemotePlayingPageIfNeed()
        }

        // A view can have only one parent, and addView throws if it already has one, so it is
        // detached from any other parent first.
        if (remotePlayingPage?.parent !=  mainLayout) {
            (remotePlayingPage?.parent as? ViewGroup)?.removeView(remotePlayingPage)
            mainLayout!!.addView(remotePlayingPage)
        }

        remotePlayingPage?.visibility = View.VISIBLE

        // The previous flag value is passed before it is set to true, so update can tell a first
        // showing from later ones.
        remotePlayingPage?.update(gameLogic.gameContext, signal, model.isAutoPlayingPageVisible)

        model.isAutoPlayingPageVisible = true
    }

    private fun editDartShootAt(index: Int) {
        // roundFlag is 1-based. An index outside the current round's records throws.
        val shoot = gameLogic.currentPlayer.shootRecords[gameLogic.roundFlag - 1][index]

        val initialShoot = shoot

        val modifiedShoot = deepCopyShoot(shoot)

        showEditDartResultPage(
            initialShoot,
            modifiedShoot,
            gameLogic.roundFlag,
            gameLogic.playerFlag,
            index,
            gameLogic.token,
            isFromFinalConfirm = false,
            needInitAnimation = true
        )
    }

    private fun startDetectorIfNeeded() {
        // No detector is created once the model data has been cleared.
        if (model.detector == null && !model.isDataCleared) {
            model.detector = Detector(ZLDevice.bestDetectorDevice, "0")

            // Detector setup runs off the main thread
            Executors.newSingleThreadExecutor().apply {
                submit {
                    startDetectorAndUpdateButtons()
                }
                shutdown()
            }

            model.detector?.setDelegate(WeakReference(dartsVisionPage!!.dartsVisionVideo))
        }

        // Runs whether or not a detector was just created.
        autoPauseOrResumeDetect()
    }

    /**
     * Runs on the executor thread, not the main thread.
     */
    private fun startDetectorAndUpdateButtons() {
        model.detector?.setup()

        buttonSection.dvButton?.isEnabled = true
        buttonSection.dvButton?.isSelected = true
        buttonSection.dvButton?.updateState()
    }
}
