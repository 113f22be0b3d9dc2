/*
 * Shows one remote player's video from the Zoom Video SDK inside a constraint layout. A pill at
 * the bottom holds the player's avatar, upper-cased name and an audio icon, and overlays show
 * connection status, per-player video errors and a camera-off card. renderVideoFor is the main
 * entry point: it works out the video owner id from the player id, finds that user in the current
 * session, and either renders the feed or stops rendering and, if a feed has rendered before,
 * shows an error. Later events arrive through remoteVideoUserLeave, videoUserCameraOnOff,
 * onlineIdSetUpdated, updateAudioButton and updateVideoConnectionLabel, which read the ids stored
 * by renderVideoFor. The companion flag isRenderSuccessBefore is shared by every instance and
 * decides whether a new view starts with the player pill or with the reminder label.
 */
package com.obvodor.dartsmind.zoomVideo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.views.PlayerAvatar
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.MyApplication
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLTextView
import com.obvodor.dartsmind.zlSupport.fadeInView
import com.obvodor.dartsmind.zlSupport.fadeOutView
import com.obvodor.dartsmind.zlSupport.setMainFont
import us.zoom.sdk.ZoomVideoSDKUser

class RemoteVideoView(context: Context) : ConstraintLayout(context) {

    /**
     * Id as passed to renderVideoFor, which may carry a prefix. It is kept so reRenderVideo can
     * repeat the last render, and videoUserCameraOnOff matches users against it with a substring
     * test.
     */
    var remotePlayerId: String = ""
    private var remotePlayerName: String = ""
    /**
     * Id of the user whose video is actually shown. renderVideoFor derives it from remotePlayerId,
     * and onlineIdSetUpdated and updateAudioButton look it up.
     */
    private var currentVideoOwnerId: String = ""
    private val videoView: ZoomVideoView
    private val playerBox: ConstraintLayout
    private val avatar: PlayerAvatar
    private val nameLabel: TextView
    private val audioButton: ZLButton
    /**
     * Public so callers can reach the "video will load" label. It is only shown while no remote
     * feed has rendered yet.
     */
    val staticReminderLabel: ZLTextView
    private val videoConnectionStatusLabel: TextView
    private val userVideoErrorLabel: TextView
    private val videoOffView: ConstraintLayout
    private val videoOffAvatar: PlayerAvatar
    private val videoOffIcon: ImageView

    init {
        videoOffView = ConstraintLayout(context)
        userVideoErrorLabel = TextView(context)
        videoConnectionStatusLabel = TextView(context)
        staticReminderLabel = ZLTextView(context)
        audioButton = ZLButton(context)
        nameLabel = TextView(context)


        // Added first, so it is drawn beneath every overlay and fills the whole view. Both z-order
        // calls keep its surface below the other content in the window.
        videoView = ZoomVideoView(context)
        videoView.layoutParams = LayoutParams(-1, -1)
        videoView.id = View.generateViewId()
        videoView.setZOrderMediaOverlay(false)
        videoView.setZOrderOnTop(false)
        addView(videoView)



        //playerBox
        playerBox = ConstraintLayout(context)
        playerBox.layoutParams = LayoutParams(-2, dpToPxS(30))
        playerBox.id = View.generateViewId()
        val playerBoxDrawable = GradientDrawable()
        playerBoxDrawable.cornerRadius = dpToPxS(30) * 0.5f
        playerBoxDrawable.setColor(withAlpha(ZLColor.blackDeep, 0.6f))
        playerBoxDrawable.setStroke(dpToPxS(1), withAlpha(ZLColor.blackDeep, 0.8f))

        playerBox.background = playerBoxDrawable
        playerBox.clipChildren = true
        playerBox.clipToOutline = true
        // A new view shows the pill right away only if some instance has already rendered a feed.
        // Otherwise the reminder label takes the same spot and the pill appears on the first
        // successful render.
        playerBox.visibility = if (isRenderSuccessBefore) View.VISIBLE else View.INVISIBLE

        addView(playerBox)


        //avatar
        avatar = PlayerAvatar(context, dpToPxS(26), "")
        avatar.id = View.generateViewId()
        // The status dot doubles as an online indicator. onlineIdSetUpdated later recolours its
        // stroke and toggles isOnline.
        avatar.imStatusDot.visibility = View.VISIBLE
        avatar.imDotStrokeColor = ZLColor.greenSoft
        avatar.hideOfflineDot = false
        avatar.tinyCloud?.visibility = View.INVISIBLE
        avatar.isEnabled = false
        avatar.isOnline = true
        playerBox.addView(avatar)


        //nameLabel
        nameLabel.layoutParams = LayoutParams(-2,-1)
        nameLabel.id = View.generateViewId()
        nameLabel.gravity = Gravity.CENTER
        nameLabel.setPadding(0, dpToPxS(1), 0, 0)
        nameLabel.setMainFont(20f)
        nameLabel.setTextColor(withAlpha(Color.WHITE, 0.8f))
        playerBox.addView(nameLabel)


        //audioButton
        audioButton.layoutParams = LayoutParams(dpToPxS(22), dpToPxS(22))
        audioButton.id = View.generateViewId()
        audioButton.bgColor = Color.TRANSPARENT
        playerBox.addView(audioButton)





        //playerBoxConstraintSet
        val playerBoxConstraintSet = ConstraintSet()
        playerBoxConstraintSet.clone(playerBox)
        playerBoxConstraintSet.connect(avatar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        playerBoxConstraintSet.connect(avatar.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        playerBoxConstraintSet.connect(avatar.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(2))
        playerBoxConstraintSet.connect(avatar.id, ConstraintSet.RIGHT, nameLabel.id, ConstraintSet.LEFT)

        playerBoxConstraintSet.connect(nameLabel.id, ConstraintSet.LEFT, avatar.id, ConstraintSet.RIGHT, dpToPxS(6))
        playerBoxConstraintSet.connect(nameLabel.id, ConstraintSet.RIGHT, audioButton.id, ConstraintSet.LEFT)
        playerBoxConstraintSet.connect(audioButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        playerBoxConstraintSet.connect(audioButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        playerBoxConstraintSet.connect(audioButton.id, ConstraintSet.LEFT, nameLabel.id, ConstraintSet.RIGHT, dpToPxS(2))
        playerBoxConstraintSet.connect(audioButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(5))
        playerBoxConstraintSet.setHorizontalChainStyle(
            avatar.id, ConstraintSet.CHAIN_PACKED
        )
        playerBoxConstraintSet.setHorizontalChainStyle(nameLabel.id, ConstraintSet.CHAIN_PACKED)
        playerBoxConstraintSet.setHorizontalChainStyle(audioButton.id, ConstraintSet.CHAIN_PACKED)
        playerBoxConstraintSet.applyTo(playerBox)






        //staticReminderLabel
        staticReminderLabel.layoutParams = ConstraintLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, dpToPxS(30))

        staticReminderLabel.id = View.generateViewId()
        val drawable = GradientDrawable()
        drawable.setColor(ZLColor.greenSoft)
        drawable.cornerRadius = dpToPxS(30) * 0.5f
        staticReminderLabel.background = drawable
        staticReminderLabel.setPadding(dpToPxS(12), dpToPxS(1), dpToPxS(12), 0)
        staticReminderLabel.setTextColor(Color.WHITE)
        staticReminderLabel.setMainFont(18f, isBold = true)
        staticReminderLabel.gravity = Gravity.CENTER
        staticReminderLabel.text = context.getString(R.string.videoWillLoadAutomatically)
        staticReminderLabel.alpha = 0f

        // The inverse of the pill's visibility, so exactly one of the two is visible at start.
        staticReminderLabel.visibility = if (isRenderSuccessBefore) View.INVISIBLE else View.VISIBLE

        addView(staticReminderLabel)




        //userVideoErrorLabel
        userVideoErrorLabel.layoutParams = LayoutParams(-2, dpToPxS(30))
        userVideoErrorLabel.id = View.generateViewId()
        val userVideoErrorLabelDrawable = GradientDrawable()
        userVideoErrorLabelDrawable.setColor(Color.TRANSPARENT)
        userVideoErrorLabelDrawable.cornerRadius = dpToPxS(30) * 0.5f

        userVideoErrorLabel.background = userVideoErrorLabelDrawable
        userVideoErrorLabel.setPadding(dpToPxS(12), dpToPxS(2), dpToPxS(12), 0)
        userVideoErrorLabel.setTextColor(Color.WHITE)
        userVideoErrorLabel.setMainFont(18f, isBold = true)
        userVideoErrorLabel.gravity = Gravity.CENTER
        userVideoErrorLabel.text = "" //初始不显示

        addView(userVideoErrorLabel)





        //videoConnectionStatusLabel
        videoConnectionStatusLabel.layoutParams = ConstraintLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, dpToPxS(22))
        videoConnectionStatusLabel.id = View.generateViewId()
        videoConnectionStatusLabel.setTextColor(ZLColor.grayDeep)
        videoConnectionStatusLabel.setMainFont(16f)

        videoConnectionStatusLabel.text = ""

        addView(videoConnectionStatusLabel)



        //self ConstraintSet
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        constraintSet.connect(
            playerBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(8)
        )
        constraintSet.connect(playerBox.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(
            playerBox.id, ConstraintSet.END,
            ConstraintSet.PARENT_ID, ConstraintSet.END
        )

        constraintSet.connect(staticReminderLabel.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(8))

        constraintSet.connect(staticReminderLabel.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(staticReminderLabel.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)



        constraintSet.connect(
            userVideoErrorLabel.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(8)
        )
        constraintSet.connect(userVideoErrorLabel.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(
            userVideoErrorLabel.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END
        )

        constraintSet.connect(
            videoConnectionStatusLabel.id, ConstraintSet.BOTTOM, userVideoErrorLabel.id, ConstraintSet.TOP, dpToPxS(2)
        )
        constraintSet.connect(videoConnectionStatusLabel.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(
            videoConnectionStatusLabel.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END
        )

        constraintSet.applyTo(this)



        //videoOffView
        videoOffView.layoutParams = LayoutParams(-1,-1)
        videoOffView.id = View.generateViewId()
        videoOffView.visibility = View.INVISIBLE

        addView(videoOffView)


        //videoOffAvatar
        videoOffAvatar = PlayerAvatar(context, dpToPxS(90), "emptyPlayerId")
        videoOffAvatar.id = View.generateViewId()
        videoOffAvatar.imStatusDot.visibility = View.INVISIBLE
        videoOffAvatar.strokeWidth = dpToPxS(2)
        videoOffAvatar.strokeColor = ZLColor.coffeeLight
        videoOffAvatar.isEnabled = false
        videoOffView.addView(videoOffAvatar)



        //videoOffIcon
        videoOffIcon = ImageView(context)
        videoOffIcon.layoutParams = LayoutParams(dpToPxS(56), dpToPxS(56))
        videoOffIcon.id = View.generateViewId()

        val videoOffIconDrawable = GradientDrawable()
        videoOffIconDrawable.cornerRadius = dpToPxS(56) * 0.5f
        videoOffIconDrawable.setColor(withAlpha(ZLColor.graySoft, 0.9f))

        videoOffIcon.background = videoOffIconDrawable

        // This sets clipping on the outer view itself, not on the icon. The icon's own clipping
        // comes from clipToOutline and its round background.
        clipChildren = true
        videoOffIcon.clipToOutline = true

        videoOffIcon.scaleType = ImageView.ScaleType.FIT_XY
        videoOffIcon.setImageDrawable(
            ResourcesCompat.getDrawable(
                videoOffIcon.resources, R.drawable.video_off_solid, MyApplication.appContext?.theme)
        )

        videoOffView.addView(videoOffIcon)


        //videoOffView_constraintSet
        val videoOffViewConstraintSet = ConstraintSet()
        videoOffViewConstraintSet.clone(videoOffView)

        videoOffViewConstraintSet.connect(videoOffAvatar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        videoOffViewConstraintSet.connect(videoOffAvatar.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        videoOffViewConstraintSet.connect(videoOffAvatar.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        videoOffViewConstraintSet.connect(videoOffAvatar.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

        // Pins the 56dp icon to the avatar's bottom edge, 52dp in from its left edge, so it
        // overlaps the avatar's lower right part.
        videoOffViewConstraintSet.connect(videoOffIcon.id, ConstraintSet.LEFT, videoOffAvatar.id, ConstraintSet.LEFT, dpToPxS(52))
        videoOffViewConstraintSet.connect(videoOffIcon.id, ConstraintSet.BOTTOM, videoOffAvatar.id, ConstraintSet.BOTTOM)



        videoOffViewConstraintSet.applyTo(videoOffView)



        // Sets an initial audio icon, because the button has no icon until updateAudioButton runs.
        updateAudioButton()
    }


    /**
     * Sets the colour and text of the error pill for one error state and shows the camera-off card
     * only for VideoOff. Each branch builds a new drawable with the same 15dp radius, so only the
     * colour changes. For example, RenderFailed gives a red pill with the cannot-load text and
     * hides the camera-off card.
     */
    private fun updateVideoErrorLabel(videoError: ZLVideoError, remotePlayerName: String) {

        // Clears any background colour on the video view for every error state, including NoError.
        videoView.setBackgroundColor(Color.TRANSPARENT)

        when (videoError) {
            ZLVideoError.NotInSession -> {
                userVideoErrorLabel.background = GradientDrawable().apply {
                    setColor(ZLColor.redSoft)
                    cornerRadius = dpToPxS(30) * 0.5f
                }
                userVideoErrorLabel.text = context.getString(R.string.playerVideoConnectionLost, remotePlayerName)
            }

            ZLVideoError.NoError -> {
                userVideoErrorLabel.background = GradientDrawable().apply {
                    setColor(Color.TRANSPARENT)
                    cornerRadius = dpToPxS(30) * 0.5f
                }
                userVideoErrorLabel.text = ""
            }

            ZLVideoError.NotSupportVideo -> {
                userVideoErrorLabel.background = GradientDrawable().apply {
                    setColor(ZLColor.grayDeep)
                    cornerRadius = dpToPxS(30) * 0.5f
                }
                userVideoErrorLabel.text = context.getString(R.string.appNotSupportVideo, remotePlayerName)
            }

            ZLVideoError.RenderFailed -> {
                userVideoErrorLabel.background = GradientDrawable().apply {
                    setColor(ZLColor.redSoft)
                    cornerRadius = dpToPxS(30) * 0.5f
                }
                userVideoErrorLabel.text = context.getString(R.string.cannotLoadPlayerVideo, remotePlayerName)
            }
            ZLVideoError.VideoOff -> {
                userVideoErrorLabel.background = GradientDrawable().apply {
                    setColor(ZLColor.grayDeep)
                    cornerRadius = dpToPxS(30) * 0.5f
                }
                userVideoErrorLabel.text = context.getString(R.string.playerCameraIsOff, remotePlayerName)
            }
        }

        videoOffView.visibility = if (videoError == ZLVideoError.VideoOff) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }


    /**
     * After one second, fades the reminder in and then blinks it with no end, because repeatCount
     * is -1. It starts only if the reminder is still visible, so views whose pill is already shown
     * skip it. renderVideoFor stops the blink when the first feed renders.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        delay(1000) {  // 1秒延迟
            if (staticReminderLabel.visibility == View.VISIBLE) {
                fadeInView(staticReminderLabel) {  // 渐显
                    staticReminderLabel.startBlink(repeatCount = -1, blinkColor = withAlpha(Color.WHITE, 0.25f))  // 闪烁
                }
            }
        }
    }



    /**
     * Checks the resolved owner id, not the possibly prefixed remotePlayerId, against the online
     * set. The dot stroke turns green when the id is present and gray when it is not.
     */
    fun onlineIdSetUpdated(onlineIdSet: MutableSet<String>) {
        avatar.isOnline = onlineIdSet.contains(currentVideoOwnerId)
        avatar.imDotStrokeColor = if (avatar.isOnline) ZLColor.greenSoft else ZLColor.graySoft
        avatar.updateUI()
    }



    /**
     * Repeats the last render with the stored id and name. It does nothing until renderVideoFor
     * has stored an id.
     */
    fun reRenderVideo() {
        if (remotePlayerId.length > 0) {
            renderVideoFor(remotePlayerId, remotePlayerName)
        }

    }

    /**
     * Uses the passed username for the message, not the stored remotePlayerName. Stopping also
     * sends the no-video broadcast.
     */
    fun remoteVideoUserLeave(username: String) {
        stopRenderVideo()
        updateVideoErrorLabel(ZLVideoError.NotInSession, username)
    }

    /**
     * Stores the ids and name, refreshes both avatars and the name label, then tries to render the
     * session user whose custom identity equals the trimmed owner id. If that user is missing, it
     * stops rendering and shows an error only when some feed has rendered before.
     */
    fun renderVideoFor(remotePlayerId: String, remotePlayerName: String) {

        zlPrint("renderVideoFor: ${remotePlayerId}")

        // Prefixed ids must contain ">". The owner id is the text after the first ">" and before
        // any second one, for example "remoteDartBot_a>u7" gives "u7". Without a ">" the index [1]
        // throws.
        val currentVideoOwnerId_ =
            if (remotePlayerId.startsWith("remoteLocalPlayer_") || remotePlayerId.startsWith("remoteDartBot_")) {
                remotePlayerId.split(">")[1]
            } else {
                remotePlayerId
            }
        // 视频会话中的用户以去掉空白后的 id 标识
        val shortId = currentVideoOwnerId_.trim()

        nameLabel.text = remotePlayerName.uppercase()
        avatar.playerId = remotePlayerId
        avatar.updateUI()

        videoOffAvatar.playerId = remotePlayerId
        videoOffAvatar.updateUI()

        this.remotePlayerId  = remotePlayerId
        this.remotePlayerName = remotePlayerName
        this.currentVideoOwnerId = currentVideoOwnerId_

        // Null when there is no current session or when no remote user's custom identity matches,
        // and both cases take the not-in-session branch.
        val remoteUser: ZoomVideoSDKUser? = zoomVideoManager.currentSession
            ?.remoteUsers
            ?.firstOrNull { it.customIdentity == shortId }

        if (remoteUser != null) {
            //该选手已加入session了, 可以展示其视频
            zlPrint("该选手已加入session了, 可以展示其视频")
            // On success, the status dictionary decides between NoError and VideoOff. VideoOff is
            // chosen only when an entry exists and its videoOn is false, so a missing entry counts
            // as camera on.
            videoView.tryToRenderVideo(remoteUser, successCallback = {
                sendBroadcast(IntentActionName.HasMateVideoBroadcast)
                val videoStatusInfo = zoomVideoManager.userVideoStatusInfoDict[shortId]
                if (videoStatusInfo != null && !videoStatusInfo.videoOn) {
                    updateVideoErrorLabel(ZLVideoError.VideoOff, remotePlayerName)
                } else {
                    updateVideoErrorLabel(ZLVideoError.NoError, remotePlayerName)
                }

            }, failCallback = {
                updateVideoErrorLabel(ZLVideoError.RenderFailed, remotePlayerName)
            })

            // First render switches from the reminder to the pill and stops its blink. Later
            // renders skip this because the pill is already visible.
            if (playerBox.visibility == View.INVISIBLE) {
                playerBox.visibility = View.VISIBLE
                staticReminderLabel.stopBlink()
                staticReminderLabel.visibility = View.INVISIBLE
            }

            // Set here after the render call whichever callback fires. Because it is shared, later
            // views start with the pill and missing users now produce error labels.
            isRenderSuccessBefore = true

        } else {
            //该选手不在session中, 无法展示其视频
            zlPrint("该选手不在session中, 无法展示其视频")
            // Always stops rendering and sends the no-video broadcast, even when nothing was
            // rendered.
            stopRenderVideo()
            //如果 isRenderSuccessBefore = true, 展示错误提示
            if (isRenderSuccessBefore) {
                // Mates in the video-capable set get the connection-lost message. Any other mate
                // gets the not-supported message.
                if (onlineGameManager.data.mateUserIdSetThatSupportVideo.contains(currentVideoOwnerId_)) {
                    updateVideoErrorLabel(ZLVideoError.NotInSession, remotePlayerName)
                } else {
                    updateVideoErrorLabel(ZLVideoError.NotSupportVideo, remotePlayerName)
                }

            }
        }



    }

    /**
     * Besides stopping the video view, it sends the no-mate-video broadcast, so every path through
     * here notifies listeners.
     */
    fun stopRenderVideo() {
        videoView.stopRenderVideo()
        sendBroadcast(IntentActionName.NoMateVideoBroadcast)
    }

    /**
     * Callers invoke it again when a mate's unmute state changes, because the icon is only set
     * here.
     */
    fun updateAudioButton() {
        // Status is looked up under the trimmed owner id. unmute must be exactly true for
        // the active icon; a missing entry or a null or false unmute shows the off icon.
        val themate = zoomVideoManager.userVideoStatusInfoDict[currentVideoOwnerId.trim()]
        if (themate != null && themate.unmute == true ) {
            audioButton.addIcon(
                iconId = R.drawable.audio,
                iconPosition = ButtonIconPosition.Center,
                iconSize = dpToPxS(22),
                color = ZLColor.greenSoft
            )
        } else {
            audioButton.addIcon(
                iconId = R.drawable.audio_off,
                iconPosition = ButtonIconPosition.Center,
                iconSize = dpToPxS(22),
                color = null
            )
        }
    }

    fun updateVideoConnectionLabel(status: ZLVideoConnectionStatus) {
        // Restores full alpha on each call, since a previous SomeRemoteUserLeave may have faded
        // the label out.
        videoConnectionStatusLabel.alpha = 1f
        when (status) {
            ZLVideoConnectionStatus.ApplyingJWT,
            ZLVideoConnectionStatus.CreatingOrJoiningSession -> {
                videoConnectionStatusLabel.text = context.getString(R.string.preparingVideo)
            }

            ZLVideoConnectionStatus.CreateOrJoinSessionSuccess -> {
                videoConnectionStatusLabel.text = context.getString(R.string.videoConnectionEstablished)
            }

            ZLVideoConnectionStatus.SelfLeaveSession -> {
                videoConnectionStatusLabel.text = context.getString(R.string.yourVideoConnectionLost)
            }

            // Keeps the current text and only fades it out, so the last status stays readable
            // during the fade.
            ZLVideoConnectionStatus.SomeRemoteUserLeave -> {
                fadeOutView(videoConnectionStatusLabel)
            }

            else -> {
                videoConnectionStatusLabel.text = ""
            }
        }
    }

    /**
     * Applies camera on or off events for the user this view shows. The user counts as shown when
     * remotePlayerId contains the user's custom identity, so a prefixed id such as
     * "remoteDartBot_a>u7" matches identity "u7".
     */
    fun videoUserCameraOnOff(videoUser: ZoomVideoSDKUser, videoOn: Boolean) {
        val customIdentity = videoUser.customIdentity
        if (customIdentity != null && this.remotePlayerId.contains(customIdentity)) {
            // Looks up the untrimmed identity and ignores the event when there is no status entry.
            val userVideoStatusInfo = zoomVideoManager.userVideoStatusInfoDict[customIdentity] ?: return
            if (userVideoStatusInfo.inSession) {
                if (videoOn) {
                    // Camera on clears the error only while the camera-off card is showing, so
                    // other errors such as RenderFailed stay visible.
                    if (this.videoOffView.visibility == View.VISIBLE) {
                        this.updateVideoErrorLabel(ZLVideoError.NoError, this.remotePlayerName)
                    }
                } else {
                    // Camera off is shown only after some feed has rendered, so a new view keeps
                    // its reminder label instead.
                    if (isRenderSuccessBefore) {
                        updateVideoErrorLabel(ZLVideoError.VideoOff, remotePlayerName)
                    }
                }
            }

        }
    }


    /**
     * One flag for the whole process. Once any instance renders a feed, every later instance
     * starts with the player pill and shows errors for missing users.
     */
    companion object {
        var isRenderSuccessBefore = false
    }

}
