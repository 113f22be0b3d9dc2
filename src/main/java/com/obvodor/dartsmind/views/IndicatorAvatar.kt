/*
 * Shows a player avatar that works as a checkable toggle, using the View's own selected state as
 * the checked state. A full-size check overlay in circleContainer is visible only while that state
 * is selected. A tap goes through performClick and then toggle. toggle may show an upgrade prompt
 * (locked feature, no pro account) or send a login broadcast instead of flipping the state;
 * otherwise it flips, refreshes the overlay and reports to onToggleLambda. Assigning
 * isLockedFeature or calling update re-checks a lock overlay that fades in or out, and a SelfUser
 * avatar also gets a small cloud badge.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.fadeInView
import com.obvodor.dartsmind.zlSupport.fadeOutView

class IndicatorAvatar(
    context: Context,
    avatarD: Int,
    playerId: String,
    presetName: String? = null,
    autoGet: Boolean = true,
) : AvatarTemplate(context, avatarD, playerId, presetName, autoGet),
    Checkable {
    /**
     * Always attached; it is shown or hidden only through its alpha and is never removed.
     */
    private val checkIcon: ImageView
    /**
     * Created only when playerType is SelfUser, otherwise it stays null.
     */
    private var tinyCloud: View? = null

    /**
     * Non-null only while the lock overlay is attached; reset to null once its fade-out completes.
     */
    private var lockedIcon: ImageView? = null

    var isLockedFeature: Boolean = false
        set(value) {
            field = value
            // Re-checks the lock overlay each time the flag is assigned, even to the same value.
            showLockIconIfNeed()
        }

    /**
     * Called only from toggle after a user-driven flip, with the new selected state; setChecked
     * never calls it.
     */
    var onToggleLambda: (playerId: String, isSelected: Boolean) -> Unit = { _, _ -> }

    init {
        checkIcon =
            ImageView(context).apply {
                layoutParams =
                    ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                    )
                id = View.generateViewId()
                ViewHelpers.setImageFromResources(context, resources, R.drawable.ic_avatar_check, this)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
        circleContainer.addView(checkIcon)

        if (this.playerType == PlayerType.SelfUser) {
            // Example: avatarD 100 gives a 34 px badge; x and y are then 14.64 − 17 = −2.36,
            // placing its centre at 14.64 px on both axes.
            val cloudSize = (avatarD * 0.34f).toInt()
            tinyCloud =
                View(context).apply {
                    layoutParams = ConstraintLayout.LayoutParams(cloudSize, cloudSize)
                    id = View.generateViewId()
                    setBackgroundResource(R.drawable.ic_tiny_cloud)
                    x = avatarD * 0.1464f - cloudSize * 0.5f
                    y = avatarD * 0.1464f - cloudSize * 0.5f
                }
            addView(tinyCloud)
        }
        // Applies the current selection and lock state to the overlays once both views exist.
        update()
        updateOnlineStatus()
    }

    private fun showCheckIconIfNeed() {
        checkIcon.alpha = if (isSelected) 1f else 0f
    }

    private fun showLockIconIfNeed() {
        if (isLockedFeature && !AppVars.isProAccount) {
            lockedIcon =
                ImageView(context).apply {
                    layoutParams =
                        ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                        )
                    id = View.generateViewId()
                    setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_avatar_lock,
                            context.theme,
                        ),
                    )
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    alpha = 0f
                }
            circleContainer.addView(lockedIcon)
            lockedIcon?.fadeInView()
        } else {
            // Removal and nulling happen in the completion block, so the icon stays attached until
            // the fade finishes.
            lockedIcon.fadeOutView {
                circleContainer.removeView(lockedIcon)
                lockedIcon = null
            }
        }
    }

    override fun isChecked(): Boolean {
        return isSelected
    }

    override fun performClick(): Boolean {
        toggle()
        // toggle runs before super.performClick, so click listeners already see the new selected
        // state.
        return super.performClick()
    }

    override fun setChecked(checked: Boolean) {
        // Programmatic change: only refreshes the check overlay and does not fire onToggleLambda.
        if (isSelected != checked) {
            isSelected = checked
        }
        showCheckIconIfNeed()
    }

    fun clearLambda() {
        onToggleLambda = { _, _ -> }
    }

    override fun toggle() {
        if (isLockedFeature && !AppVars.isProAccount) {
            // Assigns the flag only when it differs, so an already pending upgrade prompt is not
            // set again; selection stays unchanged.
            if (AppVars.globalUIFlagInfo.value != UIFlagInfo(UIFlag.UpgradeToProDialog)) {
                AppVars.globalUIFlagInfo.value = UIFlagInfo(UIFlag.UpgradeToProDialog)
            }
            return
        }
        // With no logged-in LeanCloud user, the selfGeneralId avatar cannot be selected; a login
        // request is broadcast instead.
        if (LCUser.currentUser() == null && playerId == "selfGeneralId") {
            sendBroadcast(IntentActionName.NeedLoginBroadcast)
            return
        }
        isSelected = !isSelected
        showCheckIconIfNeed()
        onToggleLambda.invoke(playerId, isSelected)
    }

    override fun update(playerId: String?) {
        super.update(playerId)
        // Re-runs both overlay checks after the base refresh, since the player shown may have
        // changed.
        showCheckIconIfNeed()
        showLockIconIfNeed()
    }
}
