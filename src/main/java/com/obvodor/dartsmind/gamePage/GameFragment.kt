package com.obvodor.dartsmind.gamePage

import android.content.BroadcastReceiver
import android.view.View
import android.view.ViewGroup
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.agoraVideo.AgoraVideoScene
import com.obvodor.dartsmind.agoraVideo.SelfVideoConnectionView
import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionPage
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.EditDartResultPage
import com.obvodor.dartsmind.dartsVision.VisionButtonSection
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.gameLogic.GameLogic
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.GameInfoParser
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.virtualBoard.VirtualBoardInputWholeRoundModel
import com.obvodor.dartsmind.zlSupport.ZLFragment

class GameFragment : ZLFragment(), GameLogicDelegate, OnlineGameManagerDelegate, VirtualBoardDelegate, LegCompletedPageDelegate, ManuallySelectZoneDelegate, AgoraManagerDelegate, ZLVideoCaptureDelegate, DartsVisionVideoDelegate, DVMindDelegate {
    private lateinit var previewView: PreviewView
    private lateinit var mainBox: ConstraintLayout
    private lateinit var topPlaceHolderView: View
    private lateinit var bottomPlaceHolderView: TileView
    private var mainLayout: TileView? = null
    private var viewDidCreated = false
    private lateinit var upSectionContainer: ConstraintLayout
    private lateinit var playerSection: PlayerSection
    private lateinit var dartSection: DartSectionTemplate
    private lateinit var visionButtonSection: VisionButtonSection
    private lateinit var buttonSection: ButtonSection
    private lateinit var infoSection: InfoSection
    private lateinit var virtualBoardSection: VirtualBoardSection

    private var extraSectionFor9Darts: ExtraSectionFor9Darts? = null

    private var marksSection: CricketMarksSection? = null

    // fragment-scoped game logic with its own factory
    private val gameLogic: GameLogic by viewModels { defaultViewModelProviderFactory }

    private var mMessageReceiver: BroadcastReceiver? = null
    private var pageCDTime = 150L

    // sub pages
    private var legCompletedPage: LegCompletedPage? = null
    private var remotePlayingPage: RemotePlayingPage? = null
    private var botPlayingPage: BotPlayingPage? = null
    private var manuallySelectNumberPage: ManuallySelectNumberPage? = null
    private var dartsVisionPage: DartsVisionPage? = null
    private var bigCheckoutGuideView: BigCheckoutGuideView? = null
    private var inGameStatsPage: InGameStatsPage? = null
    private var changeOrderPage: ChangeOrderPage? = null
    private var matchProgressView: MatchProgressView? = null
    private var imConnectionView: IMConnectionView? = null
    private var selfVideoConnectionView: SelfVideoConnectionView? = null
    private var editDartResultPage: EditDartResultPage? = null

    //video
    private var videoScene: AgoraVideoScene? = null

    private var isDarkStatusText = true

    private val virtualBoardInputWholeRoundModel: VirtualBoardInputWholeRoundModel by viewModels()
    private val manuallySelectNumberPageModel: ManuallySelectNumberPageModel by viewModels()

    private val model: GamePageModel by viewModels()

    private fun autoActivateDartsVision() {
        // The lateinit sections exist only once the view is created. Context is null when the
        // fragment is detached, so both cases return early.
        if (!viewDidCreated || context == null) return
        val topFragmentId = MyApp.mainActivity?.currentDestinationId
        // Auto-tapping only happens when the game page is the top destination. Otherwise the DV
        // button is reset to unselected, so it does not show an active state.
        if (topFragmentId == R.id.game_destination) {
            buttonSection.dvButtonTapped()
        } else {
            zlPrint("topFragmentId is not game_destination")
            buttonSection.dvButton?.isSelected = false
            buttonSection.dvButton?.updateState()
        }
    }

    private fun addVideoToRemotePlayingPageIfNeed() {
        // Does nothing until both the video scene and the remote playing page exist. When the view
        // is already inside videoBox, nothing is re-added, re-wired or re-rendered.
        if (videoScene == null || remotePlayingPage == null) return
        // A view can have only one parent, so it is detached before being added to the page's
        // videoBox. Removing it first avoids an IllegalStateException from addView. Note that
        // removeAllViews clears every child of the old parent, not just the video view.
        if (videoScene!!.remoteVideoView.parent != remotePlayingPage!!.videoBox) {
            (videoScene!!.remoteVideoView.parent as? ViewGroup)?.removeAllViews()
            remotePlayingPage!!.videoBox.addView(videoScene!!.remoteVideoView)
            remotePlayingPage?.addVideoButtonIfNeed()
            remotePlayingPage?.videoButton?.setOnClickListener {
                doIfPageActive {
                    model.uiFlagInfo.value = UIFlagInfo(UIFlag.VideoPopMenu)
                }
            }
            // Points the moved view at the current player's stream, using that player's
            // transformedId and name.
            videoScene!!.remoteVideoView.renderVideoFor(
                gameLogic.getCurrentPlayer().transformedId,
                gameLogic.getCurrentPlayer().playerName
            )
        }
    }

    /**
     * Only online games hold presence polling, heartbeat and a video channel. Local games have
     * nothing to pause.
     */
    private fun appEnterBackground() {
        if (gameLogic.judgeBook.vsType == VsType.Internet) {
            imManager.stopRepeatGetOnlineIds()
            gameLogic.stopHeartBeat()
            //video
            if (agoraManager.isSelfInChannel()) {
                agoraManager.stopRepeatJoinChannel()
                agoraManager.rtcEngine?.muteLocalVideoStream(true)
            }
        }
    }

    private fun appEnterForeground() {
        if (gameLogic.judgeBook.vsType == VsType.Internet) {
            // This assumes internet games always carry a gameInfoString. If it is null, this line
            // throws.
            val allUserIds = GameInfoParser.getAllUserIds(gameLogic.judgeBook.gameInfoString!!)
            imManager.tryToRepeatGetOnlineIds(allUserIds)
            gameLogic.startHeartBeat()
            //video
            if (agoraManager.isSelfInChannel()) {
                agoraManager.rtcEngine?.muteLocalVideoStream(false)
            }
        }
    }
}
