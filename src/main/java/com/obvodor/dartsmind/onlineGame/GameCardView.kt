/*
 * Fills the template's player section with one column per player parsed from the game-info string:
 * an avatar, a name label and an AvgTrustInfoView, with the avatars chained across the width.
 * updateUI rebuilds all of these only when the string changes. updateInfo refreshes online state,
 * pro badge and stats on the existing views from the shared onlineIdSet. The inherited timer calls
 * timerFunc, which asks imManager which user ids are online and then calls updateInfo. The three
 * view lists are filled in the same loop, so index i in each refers to the same player.
 */
package com.obvodor.dartsmind.onlineGame

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.setAvatar
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.views.AvgTrustInfoView
import com.obvodor.dartsmind.views.PlayerAvatar
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

@SuppressLint("ViewConstructor")
class GameCardView(
    context: Context,
    title: String,
    subTitle: String?,
    gameInfoString: String
) : GameCardTemplate(context, title, subTitle, gameInfoString) {

    /**
     * Starts null, and this initializer runs before the init block below, so the first updateUI
     * call always builds the views.
     */
    var gameInfoString: String? = null
    /**
     * Avatar diameter; each name label is 28dp wider than it.
     */
    private val avatarD = dpToPxS(54)
    /**
     * These lists are replaced as a whole on every rebuild, never edited in place.
     */
    private var avatarArray: MutableList<PlayerAvatar> = mutableListOf()
    private var nameViewArray: MutableList<TextView> = mutableListOf()
    private var avgTrustInfoViewArray: MutableList<AvgTrustInfoView> = mutableListOf()

    init {
        updateUI(gameInfoString)
    }

    private fun updateInfo() {
        val count = avatarArray.size

        (0..<count).forEach { idx ->

            val playerId = avatarArray[idx].playerId

            avatarArray[idx].isOnline = onlineIdSet.contains(playerId)

            avatarArray[idx].updateIsProBadge()

            // "emptyPlayerId" marks an unfilled seat; its stats view is dimmed to 25% opacity, and
            // a real player gets full opacity back.
            if (playerId == "emptyPlayerId") {
                avgTrustInfoViewArray[idx].alpha = 0.25f
            } else {
                avgTrustInfoViewArray[idx].alpha = 1f
            }

            avgTrustInfoViewArray[idx].update(playerId)

        }
    }

    override fun timerFunc() {

        // The !! holds because init has already set gameInfoString through updateUI. The callback
        // replaces the whole set, so the local id seeded in the template stays only if it is
        // reported again.
        GameInfoParser.getAllUserIds(gameInfoString!!).let { allUserIds ->
            imManager.getOnlineIds(allUserIds) { ids ->

                onlineIdSet = ids
                updateInfo()

            }
        }
    }

    fun updateUI(gameInfoString: String) {
        // An identical string returns early, so repeated polls with unchanged data neither rebuild
        // the views nor reset the avatars.
        if (this.gameInfoString == gameInfoString) return

        this.gameInfoString = gameInfoString

        avatarArray = mutableListOf()             // Store references to avatars for chaining
        avgTrustInfoViewArray = mutableListOf()
        nameViewArray = mutableListOf()

        // Old columns are removed while the lists above start fresh, so no stale views or indices
        // remain.
        playerSection.removeAllViews()

        val allPlayerIds = GameInfoParser.getAllPlayerIds(gameInfoString)
        val allPlayerNames = GameInfoParser.getAllPlayerNames(gameInfoString)
        val gameName = GameInfoParser.getGameName(gameInfoString)

        val handicapStringArray = GameInfoParser.getHandicapStringArray(gameInfoString)

        (0..<allPlayerIds.size).forEach { idx ->
            val avatar = PlayerAvatar(context, avatarD, allPlayerIds[idx]).apply {

                id = View.generateViewId()

                imStatusDot.visibility = View.VISIBLE
                imDotStrokeColor = Color.WHITE
                hideOfflineDot = false

                tinyCloud?.visibility = View.INVISIBLE

                isEnabled = false

                avatarImage.setAvatar(allPlayerIds[idx])
                isOnline = onlineIdSet.contains(allPlayerIds[idx])

            }
            avatarArray.add(avatar)
            playerSection.addView(avatar)

            // Handicaps apply only to x01 game names. A string that is not an integer is skipped,
            // and zero or negative values are not shown. For example, "50" shows 50, while ""
            // parses to null and shows nothing.
            if (GameType.x01Types.contains(gameName)) {
                handicapStringArray[idx].toIntOrNull()?.let { handicap ->

                    // Only a positive handicap is displayed
                    if (handicap > 0) {
                        // The initial score is read from onlineGameManager's current game-info
                        // string, not from the updateUI parameter.
                        val gameInfoString = onlineGameManager.data.gameInfoString!!

                        val initialScore = GameSettings.getInitialScore(
                            gameName, gameInfoString, VsType.Internet
                        )

                        avatar.displayHandicap(initialScore, handicap)

                    }
                }

            }

            val nameView = TextView(context).apply {

                // With the 54dp avatar the label is 82dp wide and 20dp high. Both of its sides
                // attach to the avatar's sides, so it is centered under the avatar and one line
                // long.
                layoutParams = LayoutParams(
                    avatarD + dpToPxS(28),
                    dpToPxS(20)
                )
                id = View.generateViewId()
                gravity = Gravity.CENTER
                setMainFont(16f)
                maxLines = 1

                // An unfilled seat shows "-" in soft gray instead of a name.
                if (allPlayerIds[idx] == "emptyPlayerId") {
                    setTextColor(ZLColor.graySoft)
                    text = "-"
                } else {
                    setTextColor(ZLColor.blackSoft)
                    text = allPlayerNames[idx].uppercase()
                }

            }
            nameViewArray.add(nameView)
            playerSection.addView(nameView)

            val avgTrustInfoView = AvgTrustInfoView(context, 0f, true, true)
            avgTrustInfoViewArray.add(avgTrustInfoView)
            playerSection.addView(avgTrustInfoView)


        }
        ConstraintSet().let { constraintSet ->
            constraintSet.clone(playerSection)

            (0..<allPlayerIds.size).forEach { idx ->

                constraintSet.connect(avatarArray[idx].id, TOP, playerSection.id, TOP, dpToPxS(8))

                // The first avatar attaches to the left edge and the last to the right edge, and
                // each one links to its neighbours, which makes a horizontal chain in the default
                // spread style. With three players A, B and C: A runs from the parent to B, B sits
                // between A and C, and C runs to the parent.
                if (idx == 0) {
                    constraintSet.connect(avatarArray[idx].id, LEFT, playerSection.id, LEFT)
                    constraintSet.connect(avatarArray[idx].id, RIGHT, avatarArray[idx + 1].id, LEFT)
                } else if (idx == allPlayerIds.size - 1) {
                    constraintSet.connect(avatarArray[idx].id, LEFT, avatarArray[idx - 1].id, RIGHT)
                    constraintSet.connect(avatarArray[idx].id, RIGHT, playerSection.id, RIGHT)
                } else {
                    constraintSet.connect(avatarArray[idx].id, LEFT, avatarArray[idx - 1].id, RIGHT)
                    constraintSet.connect(avatarArray[idx].id, RIGHT, avatarArray[idx + 1].id, LEFT)
                }

                constraintSet.setVerticalChainStyle(avatarArray[idx].id, ConstraintSet.CHAIN_PACKED)

                constraintSet.connect(nameViewArray[idx].id, TOP, avatarArray[idx].id, BOTTOM)
                constraintSet.connect(nameViewArray[idx].id, LEFT, avatarArray[idx].id, LEFT)
                constraintSet.connect(nameViewArray[idx].id, RIGHT, avatarArray[idx].id, RIGHT)

                // The -2dp margin tucks the stats view under the name. Its 5dp link to the section
                // bottom is what sets playerSection's wrap-content height.
                constraintSet.connect(avgTrustInfoViewArray[idx].id, TOP, nameViewArray[idx].id, BOTTOM, -dpToPxS(2))
                constraintSet.connect(avgTrustInfoViewArray[idx].id, LEFT, nameViewArray[idx].id, LEFT)
                constraintSet.connect(avgTrustInfoViewArray[idx].id, RIGHT, nameViewArray[idx].id, RIGHT)
                constraintSet.connect(avgTrustInfoViewArray[idx].id, BOTTOM, playerSection.id, BOTTOM, dpToPxS(5))
            }

            constraintSet.applyTo(playerSection)
        }

        // Applies the current online set and stats right away instead of waiting for the first
        // timer tick.
        updateInfo()

    }
}
