/*
 * Builds and refreshes the page of a remote game, centred on the player whose turn it is.
 * Construction stacks an avatar box, that player's name and a blinking waiting tip in a1. It adds
 * a checkout guide under the board in boxB when the game allows it, and fills a2 with an empty
 * video container. Each update call reads the active player from the game context, refreshes the
 * name, tip and avatar, and only then hands over to the parent's update. A video button is created
 * on demand beside the menu button and can be removed again; the shadow methods touch whichever of
 * the two buttons exists.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLTextView
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

class RemotePlayingPage(
    context: Context,
    gameContext: GameContext,
    onlineIdSet: Set<String>
) : AutoPlayingTemplate(context, gameContext) {
    var videoButton: VideoButton? = null
    /**
     * The avatar is 90 dp in portrait orientation and 100 dp in any other orientation, fixed when
     * the page is built.
     */
    private val avatarD = dpToPxS(if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) 90 else 100)
    private val avatarBox: OnlineGameAvatarBox
    private val mateNameView: TextView
    private val mateTipView: ZLTextView
    val videoBox = ConstraintLayout(context)
    init {
        // Set to half of the screen's longer side, so a 2000 px long side gives 1000f.
        fadeoutDelta = (ZLDevice.longSide * 0.5).toFloat()
        avatarBox = OnlineGameAvatarBox(context, avatarD, currentPlayerId, true).apply {
            id = generateViewId()
            // Online status is taken once here from the set given to the constructor;
            // updateAvatarOnOfflineStatus refreshes it later.
            avatar.isOnline = onlineIdSet.contains(currentPlayerId)
            a1.addView(this)
        }
        mateNameView = TextView(context).apply {
            ViewHelpers.setupTextView(MATCH_PARENT, WRAP_CONTENT, this)
            setTextColor(ZLColor.blackSoft)
            setMainFont(24f)
            gravity = Gravity.CENTER
            a1.addView(this)
        }
        mateTipView = ZLTextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(0, WRAP_CONTENT)
            id = generateViewId()
            setTextColor(ZLColor.blackSoft)
            setMainFont(18f)
            gravity = Gravity.CENTER
            startBlink(ZLColor.blackSoft, ZLColor.graySoft)
            a1.addView(this)
        }
        // Avatar, name and tip are linked top to bottom into one vertical chain inside a1, with
        // the name 6 dp below the avatar.
        ConstraintSet().apply {
            clone(a1)
            connect(avatarBox.id, TOP, PARENT_ID, TOP)
            connect(avatarBox.id, LEFT, PARENT_ID, LEFT)
            connect(avatarBox.id, RIGHT, PARENT_ID, RIGHT)
            connect(avatarBox.id, BOTTOM, mateNameView.id, TOP)

            connect(mateNameView.id, LEFT, PARENT_ID, LEFT)
            connect(mateNameView.id, RIGHT, PARENT_ID, RIGHT)
            connect(mateNameView.id, TOP, avatarBox.id, BOTTOM, dpToPxS(6))
            connect(mateNameView.id, BOTTOM, mateTipView.id, TOP)

            connect(mateTipView.id, LEFT, PARENT_ID, LEFT)
            connect(mateTipView.id, RIGHT, PARENT_ID, RIGHT)
            // The tip has zero width in its layout params, so this makes it 96% of a1's width.
            constrainPercentWidth(mateTipView.id, 0.96f)
            connect(mateTipView.id, TOP, mateNameView.id, BOTTOM)
            connect(mateTipView.id, BOTTOM, PARENT_ID, BOTTOM)

            // Each of the three views gets the packed style, so the chain sits together as one
            // block centred vertically in a1 rather than spreading out.
            setVerticalChainStyle(avatarBox.id, ConstraintSet.CHAIN_PACKED)
            setVerticalChainStyle(mateNameView.id, ConstraintSet.CHAIN_PACKED)
            setVerticalChainStyle(mateTipView.id, ConstraintSet.CHAIN_PACKED)
            applyTo(a1)
        }

        // The checkout guide is only shown when a local self user plays a checkout game
        val shouldAddSelfCheckoutGuide = gameContext.playerIds
            .map { getPlayerTypeById(it) }.contains(PlayerType.SelfUser)
        // Both conditions must hold: the game type must allow checkout, and at least one player
        // must be a self user.
        if (GameType.canCheckoutTypes.contains(gameContext.gameName)
            && shouldAddSelfCheckoutGuide) {
           selfCheckoutGuideView = SelfCheckoutGuideView(context, gameContext).apply {
               layoutParams = ConstraintLayout.LayoutParams(0, dpToPxS(50))
               id = generateViewId()
               boxB.addView(this)
           }
            // The guide takes the board's width through its zero-width params and the left and
            // right links, and sits 16 dp below the board.
            ConstraintSet().apply {
                clone(boxB)
                connect(selfCheckoutGuideView!!.id, LEFT, autoPlayBoardView.id, LEFT)
                connect(selfCheckoutGuideView!!.id, RIGHT, autoPlayBoardView.id, RIGHT)
                connect(selfCheckoutGuideView!!.id, TOP, autoPlayBoardView.id, BOTTOM, dpToPxS(16))
                applyTo(boxB)
            }
        }

        // The video container fills a2 and starts empty.
        videoBox.layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        videoBox.id = generateViewId()
        a2.addView(videoBox)
    }

    /**
     * Raises the menu button and, if present, the video button by 3 dp so a shadow shows;
     * removeButtonShadow sets both back to zero.
     */
    fun addButtonShadow() {
        zlPrint("addButtonShadow")
        menuButton.imageContainer.elevation = dpToPxS(3).toFloat()
        videoButton?.imageContainer?.elevation = dpToPxS(3).toFloat()
    }

    /**
     * Returns early when a button already exists, so repeated calls never add a second one; a new
     * button is top-aligned with the menu button and placed to its right.
     */
    fun addVideoButtonIfNeed() {
        if (videoButton != null) return
        videoButton = VideoButton(context)
        buttonSection.addView(videoButton)
        ConstraintSet().apply {
            clone(buttonSection)
            connect(videoButton!!.id, LEFT, menuButton.id, RIGHT)
            connect(videoButton!!.id, TOP, menuButton.id, TOP)
            applyTo(buttonSection)
        }
    }

    /**
     * The tip's blinking is stopped before the parent fade starts.
     */
    override fun fadeOutPage(doFun: () -> Unit) {
        mateTipView.stopBlink()
        super.fadeOutPage(doFun)
    }

    fun removeButtonShadow() {
        zlPrint("removeButtonShadow")
        menuButton.imageContainer.elevation = 0f
        videoButton?.imageContainer?.elevation = 0f
    }

    /**
     * Clearing the reference lets a later addVideoButtonIfNeed create and attach a fresh button.
     */
    fun removeVideoButton() {
        buttonSection.removeView(videoButton)
        videoButton = null
    }


    /**
     * The parent animation stops first, then the tip's blinking.
     */
    override fun stopAnimation(playerFlag: Int) {
        super.stopAnimation(playerFlag)
        mateTipView.stopBlink()
    }
    /**
     * playerFlag is 1-based, so a flag of 2 selects index 1 in playerNames and playerIds. The old
     * avatar id is read before currentPlayerId is replaced, so the two can be compared. A change
     * of player animates from the old avatar to the new one, while the same player only gets an
     * in-place refresh. The blinking tip is restarted on every call, and the parent update runs
     * last.
     */
    override fun update(gameContext: GameContext, signal: LogicSignal, isVisibleInGamePage: Boolean) {
        val currentAvatarId = avatarBox.avatar.playerId
        val mateName = gameContext.playerNames[gameContext.playerFlag - 1]
        currentPlayerId = gameContext.playerIds[gameContext.playerFlag - 1]
        ViewHelpers.setUpperCaseText(mateName, Locale.ROOT, "toUpperCase(...)", mateNameView)
        mateTipView.text = context.getString(R.string.waitingForXToFinish3Darts, mateName)
            .uppercase(LanguageManager.locale)
        mateTipView.startBlink(ZLColor.blackSoft, ZLColor.graySoft)
        if (currentAvatarId != currentPlayerId) {
            avatarBox.animateToNewAvatar(currentAvatarId, currentPlayerId)
        } else {
            avatarBox.avatar.update(currentPlayerId)
        }
        super.update(gameContext, signal, isVisibleInGamePage)
    }
    /**
     * Only the current player's online state is recomputed, from the newly given set.
     */
    fun updateAvatarOnOfflineStatus(onlineIdSet: Set<String>) {
        avatarBox.avatar.isOnline = onlineIdSet.contains(currentPlayerId)
    }
}
