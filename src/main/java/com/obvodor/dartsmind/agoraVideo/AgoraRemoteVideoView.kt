/*
 * Builds the tile that shows one remote player's video. A full-size AgoraRenderView sits
 * underneath, and the bottom-right corner holds a rounded pill with avatar, upper-cased name and
 * audio icon, plus a status label. renderVideoFor stores the player and picks an Agora uid from
 * agoraManager's status dictionary. It then either has the render view draw that uid, or stops
 * rendering and schedules a status message. Later events (onlineIdSetUpdated,
 * videoUserCameraOnOff, updateAudioButton) are keyed on currentVideoOwnerId, so they change
 * nothing until renderVideoFor has set it. Status messages wait 2 seconds behind taskCode, so only
 * the newest request is shown.
 */
package com.obvodor.dartsmind.agoraVideo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.views.PlayerAvatar
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

import java.util.Locale

class AgoraRemoteVideoView : ConstraintLayout
{
    // Every subview gets a generated id before the ConstraintSets run, because ConstraintSet.clone
    // requires all children of the layout to have ids and connect refers to them by id.
    constructor(context: Context) : super(context) {
        // Added first so it draws beneath the player pill and the status label, which are added
        // later.
        renderView = AgoraRenderView(context)
        renderView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        renderView.id = View.generateViewId()
        this.addView(renderView)

        clipChildren = false

        playerBox.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, dpToPxS(30))
        playerBox.id = View.generateViewId()
        playerBox.background = GradientDrawable().apply {
            // A radius of half the 30 dp height makes the pill's ends semicircles.
            setCornerRadius(dpToPxS(30) * 0.5f)
            setColor(withAlpha(ZLColor.blackDeep, 0.6f))
            setStroke(dpToPx(1), withAlpha(ZLColor.blackDeep, 0.8f))
        }
        playerBox.clipChildren = false
        this.addView(playerBox)

        // Sized to the 30 dp pill height; the empty player id is replaced when renderVideoFor sets
        // avatar.playerId.
        avatar = PlayerAvatar(context, dpToPxS(30), "")
        avatar.id = View.generateViewId()
        avatar.imStatusDot.visibility = View.VISIBLE
        // Starts as online with a green dot stroke; onlineIdSetUpdated later switches the stroke
        // between green and gray.
        avatar.imDotStrokeColor = ZLColor.greenSoft
        avatar.hideOfflineDot = false
        avatar.tinyCloud?.visibility = View.INVISIBLE
        avatar.strokeWidth = 1
        avatar.strokeColor = withAlpha(ZLColor.blackDeep, 0.8f)
        avatar.isEnabled = false
        avatar.isOnline = true
        playerBox.addView(avatar)

        nameLabel.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, dpToPxS(30))
        nameLabel.id = View.generateViewId()
        nameLabel.gravity = Gravity.CENTER
        nameLabel.setPadding(0, dpToPxS(1), 0, 0)
        setMainFont(nameLabel, 18f, 0f, false)
        nameLabel.setTextColor(withAlpha(Color.WHITE, 0.8f))
        // Placeholder until renderVideoFor writes the upper-cased player name.
        nameLabel.text = "NAME"
        playerBox.addView(nameLabel)

        audioButton.layoutParams = LayoutParams(dpToPxS(22), dpToPxS(22))
        audioButton.id = View.generateViewId()
        audioButton.bgColor = Color.TRANSPARENT
        // The audio_off icon and isSelected = false must stay in step, because updateAudioButton
        // reads isSelected as the record of which icon is showing.
        audioButton.addIcon(R.drawable.audio_off, ButtonIconPosition.Center, dpToPxS(22), tintColor = null)
        audioButton.isSelected = false
        playerBox.addView(audioButton)

        // The three pill children form a packed horizontal chain. The avatar sits at the left
        // edge, then a 6 dp gap, the name, a 2 dp gap, and the button 5 dp from the right edge.
        // The pill's wrap-content width follows the name's length.
        ConstraintSet().apply {
            clone(playerBox)
            connect(avatar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(avatar.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(avatar.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(nameLabel.id, ConstraintSet.LEFT, avatar.id, ConstraintSet.RIGHT, dpToPxS(6))
            connect(nameLabel.id, ConstraintSet.RIGHT, audioButton.id, ConstraintSet.LEFT)
            connect(audioButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(audioButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(audioButton.id, ConstraintSet.LEFT, nameLabel.id, ConstraintSet.RIGHT, dpToPxS(2))
            connect(audioButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(5))
            setHorizontalChainStyle(avatar.id, ConstraintSet.CHAIN_PACKED)
            setHorizontalChainStyle(nameLabel.id, ConstraintSet.CHAIN_PACKED)
            setHorizontalChainStyle(audioButton.id, ConstraintSet.CHAIN_PACKED)
        }.applyTo(playerBox)

        // Uses the same half-height corner radius as the pill; alpha 0 keeps it invisible until a
        // delayed status message sets alpha to 1.
        userVideoErrorLabel.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, dpToPxS(32))
        userVideoErrorLabel.id = View.generateViewId()
        userVideoErrorLabel.background = GradientDrawable().apply {
            setColor(ZLColor.grayDeep)
            setCornerRadius(dpToPxS(32) * 0.5f)
        }
        userVideoErrorLabel.setPadding(dpToPxS(12), 0, dpToPxS(12), 0)
        userVideoErrorLabel.setTextColor(Color.WHITE)
        setMainFont(userVideoErrorLabel, 18f, 0f, true)
        userVideoErrorLabel.gravity = Gravity.CENTER
        userVideoErrorLabel.alpha = 0f
        userVideoErrorLabel.minWidth = dpToPxS(100)
        userVideoErrorLabel.text = ""
        this.addView(userVideoErrorLabel)

        // Both the pill and the label are anchored bottom-right. The 32 dp label sits 9 dp up and
        // the 30 dp pill 10 dp up, so the label reaches 1 dp past the pill at top and bottom.
        // Being added later, it draws over the pill when shown.
        ConstraintSet().apply {
            clone(this@AgoraRemoteVideoView)
            connect(playerBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(10))
            connect(playerBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(10))
            connect(userVideoErrorLabel.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(9))
            connect(userVideoErrorLabel.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(10))
        }.applyTo(this)

        // currentVideoOwnerId is still null here, so this call leaves the audio_off icon set
        // above.
        this.updateAudioButton()
    }


    /**
    *  Subviews
    */
    private val renderView: AgoraRenderView
    private val playerBox = ConstraintLayout(context)
    private val avatar: PlayerAvatar
    private val nameLabel = TextView(context)
    private val audioButton = ZLButton(context)
    private val userVideoErrorLabel = TextView(context)
    // Code of the latest updateVideoErrorLabel request; a delayed callback acts only if its
    // captured code still equals this.
    private var taskCode = ""


    /**
    * Data
    */
    private var remotePlayerId = ""
    // Kept from the last renderVideoFor call so reRenderVideo and videoUserCameraOnOff can reuse
    // them.
    private var remotePlayerName = ""
    // The user id derived from remotePlayerId in renderVideoFor; it drives the uid lookups for
    // online state, audio and camera events.
    var currentVideoOwnerId: String? = null



//    Task Dispatch
    private fun updateVideoErrorLabelDone(
        avRemoteVideoView: AgoraRemoteVideoView,
        taskCode: String,
        status: ZLVideoError,
        showPlayerName: String
    ) {
        // A mismatch means a newer request replaced the code during the 2-second wait, so this
        // stale result is dropped.
        if (avRemoteVideoView.taskCode == taskCode) {
            // The gray background is reset on every update because the StillConnecting case swaps
            // in a green one.
            avRemoteVideoView.userVideoErrorLabel.background = GradientDrawable().apply {
                setColor(ZLColor.grayDeep)
                setCornerRadius(dpToPxS(32) * 0.5f)
            }
            avRemoteVideoView.userVideoErrorLabel.alpha = 1f
            when (status) {
                ZLVideoError.StillConnecting -> {
                    avRemoteVideoView.userVideoErrorLabel.text = context.getString(R.string.waitingPlayerConnectToVideoServer)
                    avRemoteVideoView.userVideoErrorLabel.background = GradientDrawable().apply {
                        setColor(ZLColor.greenSoft)
                        setCornerRadius(dpToPxS(32) * 0.5f)
                    }
                }
                // For this and the following cases, the player name fills the string resource's
                // format argument.
                ZLVideoError.NotSupportVideo -> avRemoteVideoView.userVideoErrorLabel.text =
                    context.getString(R.string.appNotSupportVideo, showPlayerName)
                ZLVideoError.NotInChannel -> avRemoteVideoView.userVideoErrorLabel.text =
                    context.getString(R.string.playerVideoConnectionLost, showPlayerName)
                ZLVideoError.RenderFailed -> avRemoteVideoView.userVideoErrorLabel.text =
                    context.getString(R.string.cannotLoadPlayerVideo, showPlayerName)
                ZLVideoError.VideoOff -> avRemoteVideoView.userVideoErrorLabel.text =
                    context.getString(R.string.playerCameraIsOff, showPlayerName)
                else -> avRemoteVideoView.userVideoErrorLabel.alpha = 0f
            }
        }
    }



//    -----> Public Methods
    fun reRenderVideo() {
        // Does nothing before the first renderVideoFor call, since remotePlayerId starts empty.
        if (remotePlayerId.isNotEmpty()) {
            this.renderVideoFor(remotePlayerId, remotePlayerName)
        }
    }

    // Rendering stops at once, but the "connection lost" message with the given name appears only
    // after the 2-second delay.
    fun remoteVideoUserLeave(username: String) {
        this.stopRenderVideo()
        this.updateVideoErrorLabel(ZLVideoError.NotInChannel, username)
    }


    // Online state is whether the owner's id is in the set; the dot stroke turns green or gray to
    // match, and avatar.update redraws it.
    fun onlineIdSetUpdated(onlineIdSet: Set<String>) {
        currentVideoOwnerId?.let {
            if (it.isNotEmpty()){
                val online = onlineIdSet.contains(currentVideoOwnerId)
                avatar.isOnline = online
                avatar.imDotStrokeColor = if (avatar.isOnline) ZLColor.greenSoft else ZLColor.graySoft
                avatar.update()
            }
        }
    }


    // The avatar gets the full remotePlayerId, while uid and status lookups use the derived
    // userId.
    fun renderVideoFor(remotePlayerId: String, remotePlayerName: String) {
        zlPrint("renderVideoFor: $remotePlayerId")
        // Ids with these markers carry the user id after ">". For example, "remoteDartBot_a>42"
        // splits into ["remoteDartBot_a", "42"], giving "42".
        val userId = if (remotePlayerId.contains("remoteLocalPlayer_") || remotePlayerId.contains("remoteDartBot_")){
            remotePlayerId.split(">")[1]
        }else{
            remotePlayerId
        }
        nameLabel.text = remotePlayerName.uppercase(Locale.ROOT)
        avatar.playerId = remotePlayerId
        avatar.update()

        this.remotePlayerId = remotePlayerId
        this.remotePlayerName = remotePlayerName
        currentVideoOwnerId = userId
        val possibleUids = agoraManager.possibleUids(userId)
        // The first candidate is the fallback when no candidate has a status entry; inChannel then
        // stays null.
        var uid = possibleUids[0]
        var inChannel: Boolean? = null
        // The first uid with a known status decides which stream is shown
        for (i in possibleUids) {
            val info = agoraManager.remoteVideoStatusInfoDict[i.toString()]
            if (info != null) {
                uid = i
                inChannel = info.inChannel
                break
            }
        }

        // null means no status is known yet. true means the player is in the channel. false means
        // a status exists but the player is not in the channel.
        when(inChannel) {
            null -> {
                zlPrint("等待选手加入session了");
                // Hides the existing TextureView without unbinding it from the engine.
                renderView.hideCanvasView()
                // updateVideoErrorLabel returns Unit, which is non-null, so the elvis branch runs
                // only when takeIf yields null because the user is not in the set.
                onlineGameManager.data.mateUserIdSetThatNotSupportVideo.takeIf { it.contains(userId) }
                    ?.let {
                        updateVideoErrorLabel(ZLVideoError.NotSupportVideo, remotePlayerName)
                    } ?: updateVideoErrorLabel(ZLVideoError.StillConnecting, remotePlayerName)
            }
            true -> {
                zlPrint("该选手已加入session了, 可以展示其视频")
                renderView.tryToRenderVideo(uid)
                sendBroadcast(IntentActionName.HasMateVideoBroadcast)
                // A missing videoOn counts as on, so NoError hides the label at once; false
                // schedules the camera-off message.
                val videoOn = agoraManager.remoteVideoStatusInfoDict[uid.toString()]?.videoOn
                when(videoOn) {
                    false -> updateVideoErrorLabel(ZLVideoError.VideoOff, remotePlayerName)
                    else -> updateVideoErrorLabel(ZLVideoError.NoError, remotePlayerName)
                }
            }
            else -> {
                zlPrint("该选手不在session中, 无法展示其视频")
                stopRenderVideo()
                // Only users known to support video get "not in channel"; anyone else is reported
                // as lacking video support.
                onlineGameManager.data.mateUserIdSetThatSupportVideo.takeIf { it.contains(userId) }?.let {
                    updateVideoErrorLabel(ZLVideoError.NotInChannel, remotePlayerName)
                } ?: updateVideoErrorLabel(ZLVideoError.NotSupportVideo, remotePlayerName)
            }
        }
    }


    fun stopRenderVideo() {
        renderView.stopRenderVideo()
        // Sent even when nothing was being rendered.
        sendBroadcast(IntentActionName.NoMateVideoBroadcast)
    }


    fun updateAudioButton() {
        currentVideoOwnerId?.let { userId ->
            if (userId.isNotEmpty()){
                val agoraManager = agoraManager
                val possibleUids = agoraManager.possibleUids(userId)
                var currentAudioUid: Int = possibleUids[0]
                // The first uid with a status entry wins, matching the one renderVideoFor
                // picks.
                for (uid in possibleUids) {
                    if (agoraManager.remoteVideoStatusInfoDict[uid.toString()] != null) {
                        currentAudioUid = uid
                        break
                    }
                }
                // A uid with no status entry counts as muted.
                val audioOn: Boolean = agoraManager.remoteVideoStatusInfoDict[currentAudioUid.toString()]?.audioOn ?: false
                // The icon is swapped only on a change, with isSelected standing for the icon
                // shown now.
                if (audioOn != audioButton.isSelected) {
                    if (audioOn) {
                        audioButton.addIcon(R.drawable.audio, ButtonIconPosition.Center, dpToPxS(22), tintColor = ZLColor.greenSoft)
                        audioButton.isSelected = true
                    }else{
                        audioButton.addIcon(R.drawable.audio_off, ButtonIconPosition.Center, dpToPxS(22), tintColor = null)
                        audioButton.isSelected = false
                    }
                }
            }
        }
    }


    fun videoUserCameraOnOff(uid: Int, videoOn: Boolean) {
        currentVideoOwnerId?.let {
            if (it.isNotEmpty()) {
                // Events for uids outside the owner's candidates, or for a uid not in the channel,
                // are ignored. The passed uid is used directly rather than the first uid with a
                // status.
                if (agoraManager.possibleUids(it).contains(uid)) {
                    agoraManager.remoteVideoStatusInfoDict[uid.toString()].takeIf { it?.inChannel == true }?.let {
                        if (videoOn){
                            // NoError hides the label at once, while VideoOff shows its message
                            // after 2 seconds.
                            updateVideoErrorLabel(ZLVideoError.NoError, remotePlayerName)
                        }else {
                            updateVideoErrorLabel(ZLVideoError.VideoOff, remotePlayerName)
                        }
                    }
                }
            }
        }
    }


    private fun updateVideoErrorLabel(status: ZLVideoError, showPlayerName: String) {
        // Every call takes a fresh code, which cancels any pending message. For example, VideoOff
        // followed by NoError within 2 seconds: the second call hides the label, and the first
        // callback then finds a mismatched code and does nothing.
        taskCode = ShortUID.uidString()
        // A local copy is captured by the delayed lambda, because the field changes with later
        // calls.
        val taskCode = taskCode
        // Only these five statuses produce a message; any other status, such as NoError, becomes
        // null and hides the label immediately.
        val status: ZLVideoError? = status.takeIf { it in listOf(ZLVideoError.StillConnecting, ZLVideoError.NotSupportVideo, ZLVideoError.NotInChannel, ZLVideoError.RenderFailed, ZLVideoError.VideoOff) }
        if (status != null) {
            // Shown after a delay, only if no newer update replaced the task code meanwhile
            delay(2000) { updateVideoErrorLabelDone(this, taskCode, status, showPlayerName) }
        } else {
            userVideoErrorLabel.alpha = 0f
        }
    }

}
