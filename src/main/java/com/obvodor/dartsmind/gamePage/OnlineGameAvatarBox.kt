/*
 * Holds one square player avatar and swaps it with a slide on a player change. A temporary avatar
 * for the old player shrinks, fades and moves left, while the permanent avatar is reset, given the
 * new player and slides in from the right. fakeAvatar is the only shared state, and each swap
 * drops any earlier temporary view before adding a new one.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.views.PlayerAvatar
import com.obvodor.dartsmind.zlSupport.ZLColor

class OnlineGameAvatarBox(context: Context, private val avatarD: Int, currentPlayerId: String, private val showIMDot: Boolean): ConstraintLayout(context) {

    val avatar: PlayerAvatar
    private var fakeAvatar: PlayerAvatar? = null

    //=============================================================================
    init {
        this.layoutParams = LayoutParams(avatarD, avatarD)
        // With clipping off, the avatars can be drawn outside the box while they sit 100 dp left
        // or 80 dp right.
        this.clipChildren = false
        this.clipToOutline = false


        this.avatar = PlayerAvatar( context , avatarD, currentPlayerId).apply {
            id = View.generateViewId()

            if( showIMDot ){
                this.imStatusDot.visibility = View.VISIBLE
                this.imDotStrokeColor = Color.WHITE
                this.hideOfflineDot = false
            }

            this.strokeWidth = dpToPxS(2)
            this.strokeColor = ZLColor.coffeeLight
        }
        addView(avatar)
    }

    //=============================================================================
    fun animateToNewAvatar( oldPlayerId: String , newPlayerId: String ){
        // A swap started while the previous one is still running removes the old temporary view at
        // once.
        fakeAvatar?.also { removeView(it) }
        fakeAvatar = null

        // stand-in showing the old player while it slides out
        fakeAvatar = PlayerAvatar( context , avatarD, oldPlayerId).apply {
            id = View.generateViewId()

            if( showIMDot ){
                this.imStatusDot.visibility = View.VISIBLE
                this.imDotStrokeColor = Color.WHITE
                this.hideOfflineDot = false
            }
            // Copies the current online state so the outgoing view matches what was on screen.
            this.isOnline = avatar.isOnline
            this.strokeWidth = dpToPxS(2)
            this.strokeColor = ZLColor.coffeeLight
        }
        addView(fakeAvatar)


        fakeAvatar!!.apply {
            animate()
                .scaleX(0.6f).scaleY(0.6f)
                .translationXBy(-dpToPxS(100).toFloat())
                .alpha(0f)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .withEndAction{
                    // The identity check stops an older animation's end action from removing a
                    // newer temporary avatar created by a quick second swap.
                    if( fakeAvatar === this@apply ) clearFakeAvatar()
                }
                .start()
        }

        avatar.apply {
            this.alpha = 0f
            this.scaleX = 1f
            scaleY = 1f
            // Adding 80 dp to x raises translationX by the same amount, so animating translationX
            // to 0 slides the avatar 80 dp left into place.
            x += dpToPxS(80)
            update(playerId = newPlayerId)

            // The 160 ms start delay lets the old avatar get about halfway out before the new one
            // moves; both run for 300 ms.
            animate()
                .translationX(0f)
                .alpha(1f)
                .setDuration(300)
                .setStartDelay(160)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
    }

    //=============================================================================
    private fun clearFakeAvatar(){
        fakeAvatar?.also { removeView(it) }
        fakeAvatar = null
    }

    //=============================================================================


}
