/*
 * Builds an invitation card that lists every player in the game as a row with avatar, name and a
 * small colored status badge, then keeps those badges current. The init block reads player ids,
 * names, game name and handicaps from the game info string held in onlineGameManager, creates one
 * ConstraintLayout row per player inside playerSection and stacks the rows vertically. timerFunc
 * polls which users are online, updating each avatar's status and the current user's badge color.
 * updateAllResponseLabel rewrites each badge from the mates' invitation responses. Avatars and
 * badges are kept in row order, so index i in both lists refers to the same player.
 */
package com.obvodor.dartsmind.onlineGame

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.setAvatar
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.views.PlayerAvatar
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.isVersionEqualOrNewerThan
import com.obvodor.dartsmind.zlSupport.setMainFont

class GameCardSendInvitationView(
    context: Context,
    title: String,
    subTitle: String?,
    gameInfoString: String
    ) : GameCardTemplate(context, title, subTitle, gameInfoString) {
    /**
     * One avatar per row, in the same order as the player ids; timerFunc walks this list by index
     * alongside responseResultViews.
     */
    private var avatars: MutableList<PlayerAvatar> = mutableListOf()
    /**
     * Avatar diameter in pixels, converted from 44 dp, passed to every PlayerAvatar.
     */
    private val avatarD: Int = dpToPxS(44)
    /**
     * One status badge per row; each badge's tag holds its player id, which updateAllResponseLabel
     * uses to look up that player's response.
     */
    private var responseResultViews: MutableList<TextView> = mutableListOf()

    init {
        // Names and handicaps are indexed with the same i as the ids, so all parsed lists must be
        // at least as long as the id list, otherwise the loop throws IndexOutOfBoundsException.
        val allPlayerIds: List<String> =
            GameInfoParser.getAllPlayerIds(onlineGameManager.data.gameInfoString!!)
        val allPlayerNames = GameInfoParser.getAllPlayerNames(onlineGameManager.data.gameInfoString!!)
        val gameName = GameInfoParser.getGameName(onlineGameManager.data.gameInfoString!!)
        val handicaps: List<String> = GameInfoParser.getHandicapStringArray(onlineGameManager.data.gameInfoString!!)

        val playerSectionBlocks: MutableList<ConstraintLayout> = mutableListOf()
        // Each player id yields one row holding an avatar, a name and a badge.
        for (i in allPlayerIds.indices) {
            val playerSectionBlock = ConstraintLayout(context)
            playerSectionBlock.layoutParams =
                ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    dpToPxS(54))
            // ConstraintSet links views only by id, so the row and every child get a generated id
            // before any constraints are set.
            playerSectionBlock.id = View.generateViewId()
            playerSectionBlocks.add(playerSectionBlock)
            playerSection.addView(playerSectionBlock)

            val avatar = PlayerAvatar(context, avatarD, playerId = allPlayerIds[i])
            avatar.id =  View.generateViewId()
            // The status dot stays visible even when offline, so timerFunc's online state is
            // always visible on the avatar.
            avatar.imStatusDot.visibility = View.VISIBLE
            avatar.imDotStrokeColor = Color.WHITE
            avatar.hideOfflineDot = false
            avatar.tinyCloud?.visibility = View.INVISIBLE

            // Disabled so the avatar ignores clicks inside this card.
            avatar.isEnabled = false
            avatar.avatarImage.setAvatar(allPlayerIds[i])
            avatars.add(avatar)
            playerSectionBlock.addView(avatar)
            // A handicap is shown only for x01 games and only when the entry parses to a positive
            // integer; for example "0", an empty string or non-numeric text shows nothing.
            if (GameType.x01Types.contains(gameName)) {
                val numberPackHandicap = handicaps[i].toIntOrNull()
                if (numberPackHandicap != null && numberPackHandicap > 0) {
                    avatar.displayHandicap(
                        GameSettings.getInitialScore(
                            gameName,
                            onlineGameManager.data.gameInfoString!!,
                            VsType.Internet
                        ), numberPackHandicap
                    )
                }
            }

            val playerName = TextView(context)
            playerName.layoutParams =
                ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            playerName.id = View.generateViewId()
            playerName.setTextColor(ZLColor.blackSoft)
            playerName.setMainFont(18f)
            playerName.text = allPlayerNames[i].uppercase()
            playerName.maxLines = 1
            playerSectionBlock.addView(playerName)

            // The badge is appended and then read back at index i, which lines up because exactly
            // one badge is added per pass.
            responseResultViews.add(TextView(context))
            val responseResult = responseResultViews[i]
            responseResult.layoutParams =
                ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPxS(17))
            responseResult.id =  View.generateViewId()
            // This tag is the only link from a badge to its player in updateAllResponseLabel.
            responseResult.tag = allPlayerIds[i]
            responseResult.setPadding(dpToPxS(5), dpToPx(1), dpToPxS(5), 0)

            val shape = GradientDrawable()
            shape.cornerRadius = dpToPxS(3).toFloat()
            shape.setColor(ZLColor.greenSoft)
            responseResult.background = shape
            responseResult.gravity = Gravity.CENTER
            responseResult.setTextColor(Color.WHITE)
            responseResult.setMainFont(13f)
            // Every badge starts with the "yourself" text in green; updateAllResponseLabel later
            // replaces the text for all other players.
            responseResult.text = context.getString(R.string.yourself).uppercase()

            responseResult.maxLines = 1
            playerSectionBlock.addView(responseResult)

            val constraintSet = ConstraintSet()
            // Cloning after all three children are added gives the set their ids, so the
            // connections below apply to existing views.
            constraintSet.clone(playerSectionBlock)
            constraintSet.connect(avatar.id, ConstraintSet.LEFT, playerSectionBlock.id,
                ConstraintSet.LEFT, dpToPxS(12))
            constraintSet.connect(
                avatar.id, ConstraintSet.TOP,
                playerSectionBlock.id, ConstraintSet.TOP
            )

            constraintSet.connect(playerName.id, ConstraintSet.TOP, avatar.id,
                ConstraintSet.TOP, dpToPxS(1))
            constraintSet.connect(
                playerName.id, ConstraintSet.LEFT,
                avatar.id, ConstraintSet.RIGHT, dpToPxS(8)
            )
            constraintSet.connect(
                playerName.id, ConstraintSet.RIGHT,
                playerSectionBlock.id, ConstraintSet.RIGHT, dpToPxS(12)
            )

            // The badge shares the name's left edge and sits 5 dp above the avatar's bottom, so it
            // appears under the name.
            constraintSet.connect(responseResult.id, ConstraintSet.LEFT, playerName.id,
                ConstraintSet.LEFT)
            constraintSet.connect(
                responseResult.id, ConstraintSet.BOTTOM,
                avatar.id, ConstraintSet.BOTTOM, dpToPxS(5)
            )
            constraintSet.applyTo(playerSectionBlock)

        }

        // Rows are chained vertically: the first sits 10 dp below the section top, and each later
        // row's top is attached to the previous row's bottom.
        val constraintSet1 = ConstraintSet()
        constraintSet1.clone(playerSection)
        for (i in allPlayerIds.indices) {
            if (i == 0) {
                constraintSet1.connect(playerSectionBlocks[i].id, ConstraintSet.TOP,
                    playerSection.id, ConstraintSet.TOP, dpToPxS(10))

            } else {
                constraintSet1.connect(playerSectionBlocks[i].id, ConstraintSet.TOP,
                    playerSectionBlocks[i - 1].id, ConstraintSet.BOTTOM)
            }
            constraintSet1.applyTo(playerSection)
        }
    }

    override fun timerFunc() {
        // Nothing is polled when the game info string is null.
        val userIds = GameInfoParser.getAllUserIds(onlineGameManager.data.gameInfoString?: return)
        // The callback receives the set of online user ids; it is stored in onlineIdSet before the
        // avatars are updated.
        imManager.getOnlineIds(userIds) {
            onlineIdSet = it
            for(i in avatars.indices) {
                val userId = avatars[i].playerId
                avatars[i].isOnline = onlineIdSet.contains(userId)
                // Only the current user's badge changes here, turning green when online and gray
                // otherwise; its text is left unchanged.
                if(userId == LCUser.currentUser()?.objectId) {
                    val lb = responseResultViews[i]
                    val shape = GradientDrawable()
                    shape.cornerRadius = dpToPxS(3).toFloat()
                    if(onlineIdSet.contains(userId)) shape.setColor(ZLColor.greenSoft)
                    else shape.setColor(ZLColor.graySoft)
                    lb.background = shape
                }


            }
        }

    }

    /**
     * Picks each badge's color and text from the response category stored for that user in
     * mateUserResponseMap. Missing responses show yellow "waiting", acceptance shows green, and
     * every other category is treated as a decline with red background and a reason text.
     */
    fun updateAllResponseLabel() {
        for (label in responseResultViews){
            val userId = label.tag as String
            // The current user's badge keeps "yourself" and its existing background, which
            // timerFunc colors by online state.
            if (userId == LCUser.currentUser()!!.objectId) {
                label.text = context.getString(R.string.yourself).uppercase()
                continue
            }
            val response = onlineGameManager.data.mateUserResponseMap.value!![userId]?.responseCatString
            // No entry or no category yet for this user counts as still waiting.
            if (response == null) {
                val shape = GradientDrawable()
                shape.cornerRadius = dpToPxS(3).toFloat()
                shape.setColor(ZLColor.yellowSoft)
                label.background = shape
                label.text = label.context.getString(R.string.waitingForResponse).uppercase(LanguageManager.locale)
                continue
            }
            if (response == DartIMCat.AcceptInvitation.text) {
                val shape = GradientDrawable()
                shape.cornerRadius = dpToPxS(3).toFloat()
                shape.setColor(ZLColor.greenSoft)
                label.background = shape
                label.text = label.context.getString(R.string.accepted).uppercase()
                continue
            }
            // Every case below is a decline, so the red background is set once here before the
            // reason text is chosen.
            val shape = GradientDrawable()
            shape.cornerRadius = dpToPxS(3).toFloat()
            shape.setColor(ZLColor.redSoft)
            label.background = shape
            if (response == DartIMCat.DeclineBecauseSendingInvitation.text) {
                label.text = context.getString(R.string.isSendingInvitationToOtherPlayers).uppercase()
                continue
            }
            if (response == DartIMCat.DeclineBecauseProcessingOtherInvitation.text) {
                label.text = context.getString(R.string.isInvitedByAnotherPlayer).uppercase()
                continue
            }
            if (response == DartIMCat.DeclineBecausePlayingOnlineGameNow.text) {
                label.text = context.getString(R.string.isPlayingOnlineGameNow).uppercase()
                continue
            }
            if (response == DartIMCat.DeclineBecauseGameNotSupported.text) {
                label.text = context.getString(R.string.thisGameIsNotSupportedOnHisVersion).uppercase()
                continue
            }
            if (response == DartIMCat.DeclineBecauseGameSettingNotSupported.text) {
                label.text = context.getString(R.string.someGameSettingsAreNotSupportedOnHisVersion).uppercase()
                continue
            }
            if (response == DartIMCat.DeclineBecauseNotSafeToPlay.text) {
                // The mate's entry exists because its response was just read from it; the reason
                // text depends on isVersionEqualOrNewerThan comparing "4.2.27" with the mate's
                // reported version string.
                val version = onlineGameManager.data.mateUserResponseMap.value!![userId]!!.versionString
                if (isVersionEqualOrNewerThan("4.2.27", version)) {
                    label.text = context.getString(R.string.someGameSettingsAreNotSupportedOnHisVersion).uppercase()
                } else {
                    label.text = context.getString(R.string.needUpdateAppToPlayWithThisPlayer).uppercase()
                }
                continue
            }
            if (response == DartIMCat.DeclineBecauseFocusOn.text) {
                label.text = context.getString(R.string.focusModeOn).uppercase()
                continue
            }
            if (response == DartIMCat.DeclineBecauseOtherCaseUnavailable.text) {
                label.text = context.getString(R.string.unavailableNow).uppercase()
                continue
            }
            // Any response category not matched above falls back to the generic declined text.
            label.text = context.getString(R.string.declined).uppercase()
        }
    }
}
