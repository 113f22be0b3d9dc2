/*
 * Builds a player card: an avatar on the left with a name, an X01 average view and a trust-info
 * view stacked to its right. The constructor lays out the full version. The layout methods each
 * start from removeConstraints, which clears the name and trust-view anchors, then reattach them
 * at new vertical offsets and toggle visibility. update(playerId) feeds the same id to every child
 * view. When no trust data is cached and autoGet is set, it asks the cloud function for it and
 * applies the reply only if the card still shows that player.
 */
package com.obvodor.dartsmind.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import cn.leancloud.LCCloud
import com.obvodor.dartsmind.appSupport.TrustInfoManager
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

@SuppressLint("ViewConstructor")
class ComAvatarView(context: Context, private val maxRatio: Float, private val autoGet: Boolean, showCoins: Boolean = true, showAlertColor: Boolean = true) : ConstraintLayout(context) {
    /**
     * The card height, which is also passed to PlayerAvatar as its size, so the avatar fills the
     * card's full height.
     */
    val viewH = dpToPxS(50, maxRatio)
    private val minW = dpToPxS(160, maxRatio)
    /**
     * Both the avatar and the average view start on the "emptyPlayerId" placeholder until update()
     * supplies a real id.
     */
    val avatar = PlayerAvatar(context, viewH, "emptyPlayerId", autoGet = autoGet)
    val name: TextView
    val x01ppdView = RecentX01ppdView(context, "emptyPlayerId", false, maxRatio, autoGet)
    val trustInfoView = TrustInfoView(context, maxRatio, showCoins, showAlertColor)

    init {
        // Zero width lets the parent's constraints size the card, with minWidth keeping it at
        // least 160 dp scaled.
        layoutParams = LayoutParams(0, viewH)
        id = View.generateViewId()
        minWidth = minW ; minimumWidth = minW

        avatar.id = View.generateViewId()
        avatar.imStatusDot.visibility = View.VISIBLE
        avatar.preventInteraction()
        addView(avatar)

        val nameLabel = TextView(context)
        nameLabel.layoutParams = LayoutParams(0, dpToPxS(28, maxRatio))
        nameLabel.id = View.generateViewId()
        nameLabel.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        nameLabel.setTextColor(ZLColor.blackSoft)
        nameLabel.minWidth = minW ; nameLabel.minimumWidth = minW; nameLabel.maxLines = 1
        nameLabel.setMainFont(18f, maxRatio, true)
        name = nameLabel
        addView(nameLabel)

        x01ppdView.id = View.generateViewId()
        addView(x01ppdView)

        trustInfoView.id = View.generateViewId()
        addView(trustInfoView)

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        constraintSet.connect(avatar.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(avatar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(avatar.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

        constraintSet.connect(nameLabel.id, ConstraintSet.LEFT, avatar.id, ConstraintSet.RIGHT, dpToPxS(8, maxRatio))
        constraintSet.connect(nameLabel.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        // A negative margin lifts the name 6 dp above the avatar's top, leaving room for the
        // average row at +16 and the trust row at +35.
        constraintSet.connect(nameLabel.id, ConstraintSet.TOP, avatar.id, ConstraintSet.TOP, -dpToPxS(6, maxRatio))

        constraintSet.connect(x01ppdView.id, ConstraintSet.LEFT, avatar.id, ConstraintSet.RIGHT, dpToPxS(8, maxRatio))
        constraintSet.connect(x01ppdView.id, ConstraintSet.TOP, avatar.id, ConstraintSet.TOP, dpToPxS(16, maxRatio))

        constraintSet.connect(trustInfoView.id, ConstraintSet.LEFT, avatar.id, ConstraintSet.RIGHT, dpToPxS(8, maxRatio))
        constraintSet.connect(trustInfoView.id, ConstraintSet.TOP, avatar.id, ConstraintSet.TOP, dpToPxS(35, maxRatio))

        constraintSet.applyTo(this)
    }

    /**
     * Clears all four anchors of the name and the trust view, so the next mode's connections do
     * not combine with old ones. The x01ppdView anchors are never cleared, so that view stays at
     * its constructor position in every mode.
     */
    private fun removeConstraints() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        constraintSet.clear(name.id, ConstraintSet.TOP)
        constraintSet.clear(name.id, ConstraintSet.BOTTOM)
        constraintSet.clear(name.id, ConstraintSet.LEFT)
        constraintSet.clear(name.id, ConstraintSet.RIGHT)

        constraintSet.clear(trustInfoView.id, ConstraintSet.TOP)
        constraintSet.clear(trustInfoView.id, ConstraintSet.BOTTOM)
        constraintSet.clear(trustInfoView.id, ConstraintSet.LEFT)
        constraintSet.clear(trustInfoView.id, ConstraintSet.RIGHT)

        constraintSet.applyTo(this)
    }

    /**
     * With the average hidden, the name drops to +1 dp and the trust row moves up to +26 dp to
     * close the gap.
     */
    fun hideAvg() {
        removeConstraints()

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        constraintSet.connect(name.id, ConstraintSet.LEFT, avatar.id, ConstraintSet.RIGHT, dpToPxS(8, maxRatio))
        constraintSet.connect(name.id, ConstraintSet.TOP, avatar.id, ConstraintSet.TOP, dpToPxS(1, maxRatio))

        constraintSet.connect(trustInfoView.id, ConstraintSet.LEFT, avatar.id, ConstraintSet.RIGHT, dpToPxS(8, maxRatio))
        constraintSet.connect(trustInfoView.id, ConstraintSet.TOP, avatar.id, ConstraintSet.TOP, dpToPxS(26, maxRatio))

        constraintSet.applyTo(this)

        x01ppdView.visibility = View.GONE
        trustInfoView.visibility = View.VISIBLE
    }

    /**
     * Restores the constructor's offsets, with the name at -6 dp and the trust row at +35 dp, and
     * makes both info rows visible.
     */
    fun showAll() {
        removeConstraints()

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        constraintSet.connect(name.id, ConstraintSet.LEFT, avatar.id, ConstraintSet.RIGHT, dpToPxS(8, maxRatio))
        constraintSet.connect(name.id, ConstraintSet.TOP, avatar.id, ConstraintSet.TOP, -dpToPxS(6, maxRatio))

        constraintSet.connect(trustInfoView.id, ConstraintSet.LEFT, avatar.id, ConstraintSet.RIGHT, dpToPxS(8, maxRatio))
        constraintSet.connect(trustInfoView.id, ConstraintSet.TOP, avatar.id, ConstraintSet.TOP, dpToPxS(35, maxRatio))

        constraintSet.applyTo(this)

        x01ppdView.visibility = View.VISIBLE
        trustInfoView.visibility = View.VISIBLE
    }


    /**
     * Tying the name's top and bottom to the avatar centres it vertically against the avatar. The
     * trust view is still anchored but hidden with GONE.
     */
    fun showOnlyName() {
        removeConstraints()

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        constraintSet.connect(name.id, ConstraintSet.LEFT, avatar.id, ConstraintSet.RIGHT, dpToPxS(8, maxRatio))
        constraintSet.connect(name.id, ConstraintSet.TOP, avatar.id, ConstraintSet.TOP)
        constraintSet.connect(name.id, ConstraintSet.BOTTOM, avatar.id, ConstraintSet.BOTTOM, dpToPxS(1, maxRatio))

        constraintSet.connect(trustInfoView.id, ConstraintSet.LEFT, avatar.id, ConstraintSet.RIGHT, dpToPxS(8, maxRatio))
        constraintSet.connect(trustInfoView.id, ConstraintSet.TOP, avatar.id, ConstraintSet.TOP, dpToPxS(35, maxRatio))

        constraintSet.applyTo(this)

        x01ppdView.visibility = View.GONE
        trustInfoView.visibility = View.GONE
    }

    fun update(playerId: String) {
        // The avatar is updated first because the name is read from avatar.playerName, and the
        // cloud reply below is checked against avatar.playerId.
        avatar.update(playerId)
        name.text = avatar.playerName.uppercase()

        x01ppdView.update(playerId)

        val trustData = TrustInfoManager.getData(playerId)
        trustInfoView.update(trustData)

        // The remote lookup only runs when nothing is cached, autoGet is set and the id is not a
        // placeholder.
        if (trustData == null && autoGet) {
            if (!listOf("emptyPlayerId", "selfGeneralId").contains(playerId)) {
                LCCloud.callFunctionInBackground<Any>("getOnlineUserTrustInfo", mapOf("userId" to playerId))
                    .subscribe(object : Observer<Any> {
                        override fun onSubscribe(disposable: Disposable) {}

                        override fun onNext(result: Any) {
                            (result as? List<*>)?.let { resultList ->
                                if (resultList.size >= 2) {
                                    val userId = resultList[0] as String
                                    val trustInfo = resultList[1] as String

                                    // The id is compared with the avatar's current player, so a
                                    // late reply for a player this card no longer shows is
                                    // dropped. For a match, the data is cached first and the trust
                                    // view then re-reads it from TrustInfoManager.
                                    if (userId == avatar.playerId) {
                                        TrustInfoManager.addTrustInfo(userId, trustInfo)

                                        // The pro badge is refreshed as well, alongside the trust
                                        // row, when the new trust info arrives.
                                        avatar.updateIsProBadge()
                                        trustInfoView.update(TrustInfoManager.getData(userId))
                                    }
                                }
                            }
                        }

                        // Failures are ignored, so the trust view keeps whatever update() showed
                        // for the missing data.
                        override fun onError(error: Throwable) {}

                        override fun onComplete() {}
                    })
            }
        }
    }

}
