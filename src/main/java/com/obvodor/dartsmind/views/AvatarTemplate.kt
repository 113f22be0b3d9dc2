/*
 * Builds a round player avatar as a square ConstraintLayout of side avatarD. An inner container is
 * clipped to a circle and holds the image and a press-darkening overlay; a stroke ring, an
 * online-status dot and a pro badge are stacked above it and placed by ConstraintSet margins
 * computed from avatarD. The stroke and online-status properties redraw their layers as soon as
 * they are set. update() loads the avatar for playerId, adjusts the self-user stroke, refreshes
 * the badge and, when autoGet is set, downloads a missing user avatar. The download applies its
 * result only if the view still shows the player it was requested for.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.AvatarManager
import com.obvodor.dartsmind.appSupport.TrustInfoManager
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerNameById
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.setAvatar
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.downloadAvatar_smallAmount
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerId
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.zlSupport.ZLColor
import kotlin.math.max
import kotlin.math.min

/**
 * avatarD is the side length used for the layout size, the dot and badge sizes and their margins;
 * presetName, when non-empty, takes precedence over the looked-up player name.
 */
open class AvatarTemplate(
    context: Context,
    val avatarD: Int,
    var playerId: String,
    private val presetName: String? = null,
    private val autoGet: Boolean = true
) : ConstraintLayout(context) {
    /**
     * Both stroke setters pass through stroke() together with the other stored value, so changing
     * the width keeps the color and vice versa; the initial values do not run the setters, which
     * is why init calls stroke() itself.
     */
    var strokeWidth: Int = 0
        set(value) {
            field = value
            stroke(value, strokeColor)
        }
    var strokeColor: Int = (-1).withAlpha(0.75f)
        set(value) {
            field = value
            stroke(strokeWidth, value)
        }
    /**
     * When true, the dot is visible only while isOnline is true; when false, an offline player
     * gets a gray dot.
     */
    var hideOfflineDot: Boolean = true
        set(value) {
            field = value
            updateOnlineStatus()
        }
    var imDotStrokeColor: Int = ZLColor.grayLight
        set(value) {
            field = value
            updateOnlineStatus()
        }
    var isOnline: Boolean = false
        set(value) {
            field = value
            this.updateOnlineStatus()
        }
    /**
     * Avatars narrower than 50dp get a 1dp ring on the dot; larger ones get one extra dpToPx()
     * unit on top of that.
     */
    private val imDotStrokeWidth = if(avatarD < 50.dpToPxS()) 1.dpToPxS() else 1.dpToPxS() + 1.dpToPx()

    private var isPro: Boolean = false

    private fun setPro(pro: Boolean) {
        isPro = pro
        pBadgeImage.visibility = if (pro) VISIBLE else GONE
    }

    val circleContainer: ConstraintLayout
    val avatarImage: ImageView
    private val touchMask: View
    private val strokeLayer: View
    val imStatusDot: View
    val pBadgeImage: ImageView

    init {
        layoutParams = LayoutParams(avatarD, avatarD)
        isClickable = true
        isFocusable = true

        // A 0×0 size inside a ConstraintLayout means match-constraint, so together with the four
        // parent constraints below, the container fills the view minus 1px on each side.
        val wrapLayout = ConstraintLayout(context)
        wrapLayout.layoutParams = LayoutParams(0, 0)
        circleContainer = wrapLayout.apply {
            id = View.generateViewId()
            // clipToOutline clips to the background's outline, and a 200dp corner radius is enough
            // to round any square of up to 400dp into a circle, so both children are cut to a
            // circle.
            clipChildren = true
            clipToOutline = true
            background = GradientDrawable().apply {
                setColor(ZLColor.grayLight)
                cornerRadius = 200.dpToPxS().toFloat()
            }
        }
        addView(circleContainer)

        // avatarImage
        avatarImage = ImageView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        circleContainer.addView(avatarImage)

        // touchMask
        touchMask = View(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
            background =
                StateListDrawable().apply {
                    setEnterFadeDuration(100)
                    setExitFadeDuration(100)
                    addState(intArrayOf(android.R.attr.state_pressed), GradientDrawable().apply {
                        setColor(ZLColor.blackDeep.withAlpha(0.27f))
                    })
                    addState(StateSet.WILD_CARD, GradientDrawable().apply {
                        setColor(Color.TRANSPARENT)
                    })
                }
        }
        circleContainer.addView(touchMask)

        //strokeLayer
        strokeLayer = View(context).apply {
            layoutParams =
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
        }
        // Added to the root rather than the container, so the ring is drawn above the clipped
        // circle; the dot and badge are added later and are drawn over the ring.
        addView(strokeLayer)
        stroke(strokeWidth, strokeColor)

        //imStatusDot

        val imDotSize = min(
            max(
                (avatarD * 0.25).toInt(),
                8.dpToPxS()
            ), 16.dpToPxS()
        ) // zmieniam rozmiar kropki ale bez przesady (8dp - 16dp)
        // The dot is a quarter of avatarD, clamped to 8–16dp; if 8dp and 16dp come to 24 and 48
        // pixels, an avatarD of 100 gives 25, while 300 is capped at 48.
        imStatusDot = View(context).apply {
            layoutParams = LayoutParams(imDotSize, imDotSize)
            id = View.generateViewId()
            visibility = INVISIBLE
        }
        addView(imStatusDot)

        // The same clamping at 32% of avatarD; with 12dp and 22dp at 24 and 44 pixels, an avatarD
        // of 200 gives 64, which is cut to 44.
        val pBadgeSize = min(max((avatarD * 0.32f).toInt(), 12.dpToPxS()), 22.dpToPxS()) // zmieniam rozmiar kropki ale bez przesady (12dp - 22dp)
        pBadgeImage = ImageView(context).apply {
            layoutParams = LayoutParams(pBadgeSize, pBadgeSize)
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.FIT_XY
        }
        ViewHelpers.setImageFromResources(context, pBadgeImage.resources, R.drawable.p_badge, pBadgeImage)
        addView(pBadgeImage)

        // The ConstraintSet clones the children's current layout params, adds the constraints and
        // writes them back to this layout.
        ConstraintSet()
            .apply { clone(this@AvatarTemplate) }
            .apply {
                connect(
                    circleContainer.id,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP,
                    1
                )
                connect(
                    circleContainer.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    1
                )
                connect(
                    circleContainer.id,
                    ConstraintSet.LEFT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT,
                    1
                )
                connect(
                    circleContainer.id,
                    ConstraintSet.RIGHT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT,
                    1
                )

                //imStatusDot
                connect(
                    imStatusDot.id,
                    ConstraintSet.LEFT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT,
                    ((.05f + .805f) * avatarD - imDotSize * .5f).toInt()
                )

                // This uses the same margin as the left edge, so the dot's centre lies at
                // 0.855·avatarD on both axes, at the lower right; with avatarD 100 and a dot of
                // 25, the margin is 85.5 − 12.5 = 73.
                connect(
                    imStatusDot.id,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP,
                    ((.05f + .805f) * avatarD - imDotSize * .5f).toInt()
                )

                //logo PRO
                connect(
                    pBadgeImage.id,
                    ConstraintSet.LEFT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT,
                    ((.05f + .81f) * avatarD - pBadgeSize * .5f).toInt()
                )

                // The badge centre lies at 0.86·avatarD across and 0.14·avatarD down, at the upper
                // right; with avatarD 200 and a badge of 44, the margins are 150 and 6.
                connect(
                    pBadgeImage.id,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP,
                    ((1f - .86f) * avatarD - pBadgeSize * .5f).toInt()
                )

            }
            .applyTo(this)
    }

    /**
     * Hiding the overlay removes the pressed darkening as well as the clickability.
     */
    fun preventInteraction() {
        isClickable = false
        isFocusable = false
        touchMask.visibility = GONE
    }

    /**
     * Only direct children are covered, so the image and the overlay inside the container keep
     * their own enabled state.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        children.forEach { child ->
            child.isEnabled = enabled
        }
    }

    /**
     * Each call makes a new drawable and leaves strokeWidth and strokeColor untouched, so a later
     * setter on either property restores the stored values.
     */
    fun stroke(strokeWidth: Int, strokeColor: Int = (-1).withAlpha(0.75f)) {
        strokeLayer.background = GradientDrawable().apply {
            cornerRadius = 200.dpToPxS().toFloat()
            setStroke(strokeWidth, strokeColor)
        }
    }

    /**
     * Passing an id replaces playerId before loading; the online dot is not redrawn here.
     */
    open fun update(playerId: String? = null) {
        playerId?.let { this.playerId = it }
        // For a logged-out self user the ring is forced to 2dp in the default color, slightly
        // thinner below 52dp; a logged-in self user gets the stored values, and other players keep
        // their stroke.
        if (playerType == PlayerType.SelfUser) {
            if(LCUser.currentUser() == null){
                if(avatarD < 52.dpToPxS()){
                    stroke(2.dpToPxS() - 1.dpToPx())
                } else stroke(2.dpToPxS())
            }
            else stroke(strokeWidth, strokeColor)
        }

        setAvatar(avatarImage, this.playerId)
        updateIsProBadge()
        // A download runs only when autoGet is set, the resolved id is not a placeholder, it is
        // not among the saved avatars and PlayerId accepts it as a user id.
        if (autoGet && (innerPlayerId !in listOf("emptyPlayerId", "selfGeneralId") && innerPlayerId !in AvatarManager.savedAvatarIds && PlayerId.isUserId(innerPlayerId))) {
            // The id is captured because update() may run again for another player before the
            // callback arrives.
            val requestedId = innerPlayerId
            downloadAvatar_smallAmount(listOf(requestedId), true) { userId: String, bitmap: Bitmap? ->
                // only apply the bitmap if this view still shows the requested player
                if (innerPlayerId == requestedId && userId == requestedId && bitmap != null) {
                    avatarImage.setImageBitmap(bitmap)
                }
            }
        }
    }

    /**
     * For the self user, AppVars.isProAccount decides and specifiedValue is ignored; for others,
     * an explicit value wins, otherwise the badge shows only when the first TrustInfoManager value
     * for playerId equals 1.0, and missing data gives false.
     */
    fun updateIsProBadge(specifiedValue: Boolean? = null) {
        val pro: Boolean = when (playerType) {
            PlayerType.SelfUser -> AppVars.isProAccount
            else -> specifiedValue ?: (TrustInfoManager.getData(playerId)?.get(0) == 1.0)
        }
        setPro(pro)

    }

    /**
     * The dot is shown and hidden through alpha only, and "emptyPlayerId" never shows a dot
     * whatever the other flags say.
     */
    open fun updateOnlineStatus() {
        imStatusDot.background = GradientDrawable().apply {
            cornerRadius = 20.dpToPxS().toFloat()
            setColor(if(isOnline) ZLColor.greenSoft else ZLColor.graySoft)
            setStroke(imDotStrokeWidth, imDotStrokeColor)
        }
        imStatusDot.alpha = if((isOnline || !hideOfflineDot) && playerId != "emptyPlayerId") 1f else 0f
    }

    /**
     * "selfGeneralId" resolves to the logged-in user's objectId; when nobody is logged in it stays
     * as is, which is the case update() checks for by name.
     */
    val innerPlayerId: String
        get() {
            if (LCUser.currentUser() != null && playerId == "selfGeneralId") return LCUser.currentUser()!!.objectId!!
            else return playerId
        }

    val playerName: String
        get() {
            return presetName.takeUnless { it.isNullOrEmpty() }
                ?: getPlayerNameById(context, playerId)
        }

    /**
     * This is recomputed from playerId on every read, so it follows any change made by update().
     */
    val playerType: PlayerType
        get() = getPlayerTypeById(playerId)
}
