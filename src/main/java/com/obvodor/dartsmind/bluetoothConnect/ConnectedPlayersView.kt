/*
 * Shows a title label above a white rounded box and keeps one PlayerAvatar per connected player as
 * a horizontal chain inside a separate constraint layout. addDefaultPlayers brings the avatars in
 * line with a PlayerInfo list: it drops stale avatars, moves kept ones into list order, and adds
 * new ones through addOnePlayer without an immediate relayout. It then calls
 * setOnScreenPlayerConstraints once, which clears and rebuilds every avatar constraint and
 * optionally animates the change. animateTitleLabel briefly highlights the title, and
 * currentAnimationCode stops an older highlight from resetting a newer one.
 */
package com.obvodor.dartsmind.bluetoothConnect

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.views.PlayerAvatar
import com.obvodor.dartsmind.zlSupport.BetterBounceInterpolator
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

/**
 * Displays the connected players as a horizontal chain of [PlayerAvatar] views
 * inside a rounded box that animates as the list changes.
 */
class ConnectedPlayersView(context: Context) : ConstraintLayout(context) {

    // -------------------------------------------------------------------------
    // Properties
    // -------------------------------------------------------------------------

    private val titleLabel = TextView(context)

    /**
     * Holds the ripple background and the right indicator; it is public so callers can reach it.
     */
    val box = ConstraintLayout(context)

    /**
     * Parent of every avatar; all avatar constraint sets are cloned from and applied to this
     * layout.
     */
    private val playerBox = ConstraintLayout(context)

    /**
     * Shown only while two or more avatars are on screen.
     */
    private val rightIndicator = ImageView(context)

    /**
     * Token of the latest title highlight; empty until animateTitleLabel first runs.
     */
    private var currentAnimationCode = ""

    /**
     * List order is the left-to-right order of the chain and must match the avatar children of
     * playerBox.
     */
    val onScreenAvatars = mutableListOf<PlayerAvatar>()

    /**
     * Avatar diameter in pixels; addOnePlayer also uses it to size each name label to avatarD plus
     * 10dp.
     */
    private val avatarD = dpToPxS(42)

    /**
     * Cuts all four links of each listed avatar so that links to removed or reordered neighbours
     * cannot survive into the rebuilt chain.
     */
    private fun removeOnScreenAvatarConstraints() {
        val cS = ConstraintSet()
        cS.clone(playerBox)
        for (avatar in onScreenAvatars) {
            cS.clear(avatar.id, ConstraintSet.TOP)
            cS.clear(avatar.id, ConstraintSet.BOTTOM)
            cS.clear(avatar.id, ConstraintSet.LEFT)
            cS.clear(avatar.id, ConstraintSet.RIGHT)
        }
        cS.applyTo(playerBox)
    }

    /**
     * With zero avatars the loop does nothing and only the indicator is hidden. In portrait with 4
     * avatars the margin is 20dp: avatar 0 links to the parent's left edge and to avatar 1's left
     * edge with 20dp, avatars 1 and 2 link both neighbours, and avatar 3 ends at the parent's
     * right edge. The gap is applied only on RIGHT links, and the packed style centres the whole
     * group.
     */
    private fun setOnScreenPlayerConstraints(needLayoutAnimation: Boolean = true) {
        if (onScreenAvatars.size >= 2) {
            rightIndicator.alpha = 1f
        }else {
            rightIndicator.alpha = 0f
        }

        removeOnScreenAvatarConstraints()

        val size = onScreenAvatars.size

        // A single avatar gets no gap. In landscape any count above one uses 30dp; in portrait the
        // gap shrinks as the count grows, down to 12dp from five avatars on.
        val margin = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            when (size) {
                1 -> 0
                2 -> dpToPxS(30)
                3 -> dpToPxS(30)
                4 -> dpToPxS(20)
                else -> dpToPxS(12)
            }
        } else {
            when (size) {
                1 -> 0
                else -> dpToPxS(30)
            }
        }

        val cS = ConstraintSet()
        cS.clone(playerBox)

        zlPrint("setOnScreenPlayerConstraints, current onScreenAvatars size: ${onScreenAvatars.size}")

        onScreenAvatars.forEachIndexed { index, avatar ->
            cS.connect(avatar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(7))
            cS.connect(avatar.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            // One avatar is centred by linking both sides to the parent, and no chain is formed.
            if (size == 1) {
                cS.connect(avatar.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                cS.connect(avatar.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            }else {
                // For two or more avatars, index 0 and size - 1 are distinct, so the ends and the
                // middle avatars take separate branches.
                when (index) {
                    0 -> {
                        cS.connect(avatar.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                        cS.connect(avatar.id, ConstraintSet.RIGHT, onScreenAvatars[index + 1].id, ConstraintSet.LEFT, margin)
                    }
                    (size - 1) -> {
                        cS.connect(avatar.id, ConstraintSet.LEFT, onScreenAvatars[index - 1].id, ConstraintSet.RIGHT)
                        cS.connect(avatar.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                    }
                    else -> {
                        cS.connect(avatar.id, ConstraintSet.LEFT, onScreenAvatars[index - 1].id, ConstraintSet.RIGHT)
                        cS.connect(avatar.id, ConstraintSet.RIGHT, onScreenAvatars[index + 1].id, ConstraintSet.LEFT, margin)
                    }
                }
                // Set on every member, so the packed style is present whichever avatar heads the
                // chain.
                cS.setHorizontalChainStyle(avatar.id, ConstraintSet.CHAIN_PACKED)
            }
        }
        // The transition must begin before applyTo so that the constraint change is captured and
        // animated.
        if (needLayoutAnimation) {
            val transition: TransitionSet = AutoTransition().apply {
                setDuration(300)
                setInterpolator(DecelerateInterpolator(2f))
            }
            TransitionManager.beginDelayedTransition(playerBox, transition)
        }
        cS.applyTo(playerBox)
    }

    /**
     * Example: on screen [A,B,C], input [C,A,D]. B is removed, leaving [A,C]. C is moved to the
     * end, giving [A,C]. A is moved to the end, giving [C,A]. D is appended, giving [C,A,D], which
     * matches the input order.
     */
    fun addDefaultPlayers(playerInfoArray: List<PlayerInfo>) {
        removeOnScreenAvatarConstraints()

        // Snapshot taken before any removal; walking from the end keeps its indices aligned with
        // onScreenAvatars.
        val onScreenAvatarsIds = onScreenAvatars.map { it.playerId }

        // Walk backwards so removals do not shift the indices still to be checked
        for (i in onScreenAvatarsIds.indices.reversed()) {

            val playerIds = playerInfoArray.map { it.id }
            if (playerIds.contains(onScreenAvatarsIds[i])) {
                continue
            }
            // The view and its list entry are removed together so the list keeps matching the
            // children of playerBox.
            playerBox.removeView(onScreenAvatars[i])
            onScreenAvatars.removeAt(i)
        }

        // For an empty list every avatar has already been removed, so the relayout only hides the indicator.
        if (playerInfoArray.isEmpty()) {
            setOnScreenPlayerConstraints()
            return
        }

        playerInfoArray.forEach { player ->
            val onScreenAvatarsIds = onScreenAvatars.map { it.playerId }

            if (!onScreenAvatarsIds.contains(player.id)) {
                // Passing false defers layout, so the single rebuild below handles all added
                // avatars.
                addOnePlayer(player, false)
            }else {
                val index = onScreenAvatarsIds.indexOf(player.id)
                val avatar = onScreenAvatars[index]
                // Moving each kept avatar to the end, in input order, leaves the kept avatars
                // ordered as in the input.
                onScreenAvatars.removeAt(index)
                onScreenAvatars.add(avatar)
            }
        }

        setOnScreenPlayerConstraints()

        zlPrint("onScreenAvatars size: ${onScreenAvatars.size}")
    }

    /**
     * A generated id is required because ConstraintSet addresses views by id. When
     * needUpdateRightNow is false, the caller must later call setOnScreenPlayerConstraints, or the
     * new avatar stays unconstrained.
     */
    fun addOnePlayer(playerInfo: PlayerInfo, needUpdateRightNow: Boolean = true) {
        val avatar = PlayerAvatar(context, avatarD, playerInfo.id, playerInfo.name).apply {
            id = View.generateViewId()

            tinyCloud?.visibility = View.INVISIBLE

            preventInteraction()

            clipChildren = false
            clipToOutline = false
        }

        onScreenAvatars.add(avatar)

        playerBox.addView(avatar)

        val label = TextView(context).apply {
            layoutParams = LayoutParams(avatarD + dpToPxS(10), dpToPxS(17))
            id = View.generateViewId()
            setMainFont(14f, bold = true)
            // The name label's top is anchored to the avatar's bottom edge, outside its bounds, so
            // clipping is turned off on the avatar and on playerBox.
            text = avatar.playerName.uppercase(Locale.ROOT)
            gravity = Gravity.CENTER
            maxLines = 2
            setTextColor(ZLColor.blackSoft)
        }

        avatar.addView(label)

        val cS = ConstraintSet()
        cS.clone(avatar)
        cS.connect(label.id, ConstraintSet.LEFT, avatar.id, ConstraintSet.LEFT)
        cS.connect(label.id, ConstraintSet.RIGHT, avatar.id, ConstraintSet.RIGHT)
        cS.connect(label.id, ConstraintSet.TOP, avatar.id, ConstraintSet.BOTTOM)

        cS.applyTo(avatar)

        // Avatar and label both fade in from half size over 200ms.
        avatar.alpha = 0f
        avatar.scaleX = 0.5f
        avatar.scaleY = 0.5f
        avatar.animate()
            .alpha(1f)
            .setDuration(200)
            .scaleX(1f)
            .scaleY(1f)
            .start()

        label.alpha = 0f
        label.scaleX = 0.5f
        label.scaleY = 0.5f
        label.animate()
            .alpha(1f)
            .setDuration(200)
            .scaleX(1f)
            .scaleY(1f)
            .start()

        if (needUpdateRightNow) {
            setOnScreenPlayerConstraints()
        }
    }

    /**
     * Each call takes a fresh token. Example: with calls at 0s and 1s, the first end action runs
     * near 2.24s (440ms bounce plus 1800ms delay), sees a newer token and skips the reset. The
     * second call resets the label near 3.24s.
     */
    fun animateTitleLabel() {
        val uid = ShortUID.uidString()
        this.currentAnimationCode = uid

        titleLabel.background = GradientDrawable().apply {
            setColor(ZLColor.yellowSoft)
            // The radius far exceeds the 19dp label height, giving a pill shape.
            cornerRadius = dpToPxS(600).toFloat()
        }
        titleLabel.setTextColor(Color.WHITE)
        titleLabel.scaleX = 0.86f
        titleLabel.scaleY = 0.86f

        titleLabel.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(440)
            .setInterpolator(BetterBounceInterpolator())
            .withEndAction {
                delay(1800) {
                    // Only reset if no newer highlight animation has started meanwhile
                    if (uid == currentAnimationCode) {
                        // Restores the look set in init: no background, half-transparent white
                        // text and normal scale.
                        titleLabel.setBackgroundResource(0)
                        titleLabel.setTextColor(Color.WHITE.withAlpha(0.5f))
                        titleLabel.scaleX = 1f
                        titleLabel.scaleY = 1f
                    }
                }
            }
            .start()
    }

    init {
        titleLabel.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            dpToPxS(19)
        )
        titleLabel.id = View.generateViewId()

        titleLabel.setTextColor(Color.WHITE.withAlpha(0.5f))
        titleLabel.setMainFont(16f)
        titleLabel.gravity = Gravity.CENTER
        titleLabel.setPadding(dpToPxS(12), 0, dpToPxS(12), 0)
        // The title shows the connected-players text followed by the player range built from 2 and
        // 6.
        titleLabel.text = context.getString(R.string.connectedPlayers)+" " + "("+context.getString(R.string.needXtoXPlayers, 2, 6)+")"

        addView(titleLabel)

        // Its height comes from the constraints below: 21dp from the top down to the bottom,
        // leaving room for the title.
        box.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_CONSTRAINT
        )
        box.id = View.generateViewId()

        box.background = createRippleDrawable(
            Color.WHITE,
            ZLColor.grayRipple_soft,
            dpToPxS(6)
        )

        // Clipping to the outline keeps the ripple inside the rounded corners.
        box.clipChildren = true
        box.clipToOutline = true

        addView(
            box
        )

        val cS = ConstraintSet()
        cS.clone(this)
        val titleLabelHostId = ViewHelpers.connectTextView(titleLabel, cS, 1, 0, 1)
        cS.connect(titleLabelHostId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

        cS.connect(titleLabel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

        val boxId = box.id
        cS.connect(
            boxId,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP,
            dpToPxS(21)
        )
        cS.connect(
            boxId,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )

        cS.applyTo(this)

        // The indicator is 28dp wide and spans the box height, drawn centred without scaling up.
        ViewHelpers.setImageFromResources(
            context,
            ViewHelpers.applyImageLayoutParams(rightIndicator, LayoutParams(dpToPxS(28), LayoutParams.MATCH_PARENT)),
            R.drawable.ic_indicator,
            rightIndicator
        )
        rightIndicator.scaleType = ImageView.ScaleType.CENTER_INSIDE
        rightIndicator.imageTintList = ColorStateList.valueOf(ZLColor.blackSoft)
        box.addView(rightIndicator)

        playerBox.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        playerBox.id = View.generateViewId()
        playerBox.clipChildren = false
        playerBox.clipToOutline = false

        // playerBox is added to this view, not to box, so the clipping on box does not apply to
        // the avatars.
        addView(
            playerBox
        )

        val c2 = ConstraintSet()
        c2.clone(box)
        // The indicator is pinned to the right edge of box.
        c2.connect(rightIndicator.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

        c2.applyTo(box)
    }
}
