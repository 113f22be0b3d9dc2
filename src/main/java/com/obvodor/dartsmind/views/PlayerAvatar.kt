/*
 * Builds a player avatar on top of AvatarTemplate and adds overlays by player type. The self user
 * gets a small cloud badge near the top-left corner, created only if LCUser.currentUser() is
 * non-null at construction. The self bot gets a level label near the bottom of circleContainer.
 * Any player can get a handicap bar showing initialScore minus the handicap. The init block
 * creates these overlays before calling update, so update can already set the cloud's alpha.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import cn.leancloud.LCUser

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class PlayerAvatar(
    context: Context,
    avatarD: Int,
    playerId: String,
    presetName: String? = null,
    autoGet: Boolean = true,
) : AvatarTemplate(context, avatarD, playerId, presetName,autoGet) {

    var tinyCloud: View? = null
    private var handicapView: TextView? = null
    private var botLevelLabel: TextView? = null


    init {
        if (playerType == PlayerType.SelfUser && LCUser.currentUser() != null) {
            // The badge is 30% of the avatar diameter; for example, avatarD 100 gives 30px.
            val tinyCloudD = (avatarD * 0.3f).toInt()
            tinyCloud = View(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(tinyCloudD, tinyCloudD)
                id = View.generateViewId()
                setBackgroundResource(R.drawable.ic_tiny_cloud)
                // This places the badge's centre at avatarD*0.1464 on both axes: with avatarD 100,
                // 14.64 - 15 = -0.36, so its corner sits just outside the top-left edge.
                val offset = avatarD* 0.1464f - tinyCloudD * 0.5f
                x = offset
                y = offset
            }
            addView(tinyCloud)
        }

        // 添加 Bot 难度标签
        if (playerType == PlayerType.SelfBot) {
            botLevelLabel = TextView(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                id = View.generateViewId()
                gravity = Gravity.CENTER
                setMainFont(15f)
                setTextColor(ZLColor.blackSoft)
                // Shown until updateBotLevelLabel supplies a level.
                text = "L:-"
            }

            ViewHelpers.addViewWithEmptyConstraints(circleContainer, botLevelLabel!!).apply {
                // Cloning first keeps the constraints of the container's existing children when
                // applyTo rewrites the set.
                clone(circleContainer)
                connect(botLevelLabel!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(botLevelLabel!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                // Centres the label horizontally and pins it 1dp above the container's bottom.
                connect(botLevelLabel!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(1))
            }.applyTo(circleContainer)
        }

        update()
        updateOnlineStatus()
    }

    /**
     * handicapInfo may be an Int or a numeric String, and null, 0 or "0" removes the bar. The text
     * is initialScore minus the handicap, so 501 with "20" shows 481. A String that does not parse
     * leaves the text unchanged, which is empty on a new bar.
     */
    fun displayHandicap(initialScore: Int, handicapInfo: Any?) {
        if(handicapInfo == null) {
            removeHandicap()
            return
        }
        if (handicapInfo is Int && handicapInfo == 0) {
            removeHandicap()
            return
        }
        if (handicapInfo is String && handicapInfo == "0") {
            removeHandicap()
            return
        }

        // The bar is created once and reused; later calls only change its text.
        if (handicapView == null) {
            handicapView = TextView(context).apply {
                // It spans the container's full width and is 37% of the diameter tall.
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    (avatarD * 0.37).toInt()
                )
                gravity = Gravity.CENTER
                setPadding(0, 1, 0, 0)
                setMainFont(20f, bold = true)
                setTextColor(Color.WHITE)
                setBackgroundResource(R.drawable.ic_handicap_bg)
            }
            circleContainer.addView(handicapView)
            when (handicapInfo) {
                is Int -> {
                    handicapView!!.text = (initialScore - handicapInfo).toString()
                }
                is String -> {
                    val h = handicapInfo.toIntOrNull()
                    if (h != null) {
                        handicapView!!.text = (initialScore - h).toString()
                    }
                }
            }

        } else {
            when (handicapInfo) {
                is Int -> {
                    handicapView!!.text = (initialScore - handicapInfo).toString()
                }
                is String -> {
                    val h = handicapInfo.toIntOrNull()
                    if (h != null) {
                        handicapView!!.text = (initialScore - h).toString()
                    }
                }
            }
        }
    }

    fun removeHandicap() {
        // Clearing the field makes the next displayHandicap build a new bar.
        circleContainer.removeView(handicapView)
        handicapView = null
    }

    override fun update(playerId: String?) {
        super.update(playerId)
        if (playerType == PlayerType.SelfUser) {
            // The cloud is hidden with alpha rather than removed, so a later update can show it
            // again; it exists only if a user was present at construction.
            tinyCloud?.alpha = if (LCUser.currentUser() == null) 0f else 1f
        }
    }

    /**
     * This only has an effect on SelfBot avatars, the only ones with a label.
     */
    fun updateBotLevelLabel(level: Int) {
        botLevelLabel?.text = "L:$level"
    }
}
