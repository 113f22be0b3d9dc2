/*
 * Shows a blurred full-screen overlay where the user long-presses and drags player avatars to
 * reorder them, with Cancel and Done buttons at the bottom. The avatar view reports each change
 * through the delegate methods below. onScreenAvatarUpdated rebuilds idPairs from the on-screen
 * order and passes it to orderUpdatedLambda. Done fades its button out and then hands the first
 * entry of each pair, in the new order, to doneLambda. While a long press is held, both buttons
 * are disabled. Container padding follows the window insets.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.view.Gravity
import android.view.WindowInsets
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.preventTouchPenetrate
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.views.DraggableAvatarDelegate
import com.obvodor.dartsmind.views.DraggableAvatarView
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont
import eightbitlab.com.blurview.BlurView
import java.lang.ref.WeakReference

class ChangeOrderPage(
    context: Context,
    private val gameName: GameName,
    idPairs: List<List<String>>,
    presetNames: List<String>
) : BlurView(context), DraggableAvatarDelegate {

    /**
     * Holds the current order. Each inner list's second entry is the player id shown on an avatar
     * and matched in updateIdPairs; its first entry is what doneLambda receives. After every drag
     * it is replaced by a new list.
     */
    private var idPairs: List<List<String>> = idPairs

    /**
     * Callbacks set by the owner. doneLambda gets only the first entries of the pairs,
     * orderUpdatedLambda gets the full pairs after each reorder, and cancelLambda gets nothing.
     */
    var doneLambda : (List<String>) -> Unit = {}
    var orderUpdatedLambda : (List<List<String>>) -> Unit = {}
    var cancelLambda : () -> Unit = {}

    private val container: ConstraintLayout
    private val cancelButton: ZLButton
    private val doneButton: ZLButton
    private val draggableView: DraggableAvatarView

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        preventTouchPenetrate(this)

        container = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = generateViewId()
        }
        addView(container)

        cancelButton = ZLButton(context).apply {
            layoutParams = LayoutParams(dpToPxS(160), recommendedH)
            id = generateViewId()
            buttonText = context.getString(R.string.btn_cancel).uppercase()
            setOnClickListener {
                // animate() here belongs to the button, which is the apply receiver, so the button
                // fades out over 200 ms before cancelLambda runs.
                animate().setDuration(200).alpha(0f).withEndAction { cancelLambda() }.start()
            }
        }
        container.addView(cancelButton)

        doneButton = ZLButton(context).apply {
            layoutParams = LayoutParams(dpToPxS(160), recommendedH)
            id = generateViewId()
            buttonText = context.getString(R.string.btn_doneAndRestartLeg).uppercase()
            textView.maxLines = 1
            textView.setMainFont(18f, bold = true)
            setOnClickListener {
                // The qualifier is required because inside init the bare name idPairs is the
                // constructor parameter, which keeps the starting order; the property holds the
                // order after drags. Example: pairs [[a,1],[b,2]] with the avatars swapped give
                // doneLambda [b,a].
                animate().setDuration(200).alpha(0f).withEndAction { doneLambda(this@ChangeOrderPage.idPairs.map { it[0] }) }.start()
            }
        }
        container.addView(doneButton)

        val tipView = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(50))
            setPadding(dpToPxS(12), 0, dpToPxS(12), 0)
            id = generateViewId()
            maxLines = 1
            setMainFont(22f, bold = true)
            gravity = Gravity.CENTER
            setTextColor(ZLColor.blackSoft)
            text = context.getString(R.string.pressAndDragToChangeOrder)
        }
        container.addView(tipView)

        val subTipView = TextView(context).apply {
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
            id = generateViewId()
            setMainFont(18f)
            gravity = Gravity.CENTER
            setTextColor(ZLColor.blackSoft)
            text = context.getString(R.string.changeOrderSubTip)
            // subTipView has no vertical constraint, so it starts at the container's top, and this
            // y offset moves it down by 40 dp.
            y = dpToPxS(40).toFloat()
        }
        container.addView(subTipView)

        val constraints = ConstraintSet().apply {
            // Cloning first copies the params of the views already added, so the connections below
            // are layered on top of them.
            clone(container)

            // tip
            connect(tipView.id, ConstraintSet.LEFT, container.id, ConstraintSet.LEFT)
            connect(tipView.id, ConstraintSet.RIGHT, container.id, ConstraintSet.RIGHT)
            connect(tipView.id, ConstraintSet.TOP, container.id, ConstraintSet.TOP,  dpToPxS(4))

            // sub tip
            connect(subTipView.id, ConstraintSet.LEFT, container.id, ConstraintSet.LEFT, dpToPxS(20))
            connect(subTipView.id, ConstraintSet.RIGHT, container.id, ConstraintSet.RIGHT, dpToPxS(20))

            // buttons
            connect(cancelButton.id, ConstraintSet.LEFT, container.id, ConstraintSet.LEFT)
            connect(cancelButton.id, ConstraintSet.RIGHT, doneButton.id, ConstraintSet.LEFT)
            connect(cancelButton.id, ConstraintSet.BOTTOM, container.id, ConstraintSet.BOTTOM)
            // The two buttons link to each other in both directions, which forms a horizontal
            // chain. The packed style keeps them together with a 12 dp gap, centred between the
            // container edges, and both sit on the container's bottom.
            connect(doneButton.id, ConstraintSet.LEFT, cancelButton.id, ConstraintSet.RIGHT, dpToPxS(12))
            connect(doneButton.id, ConstraintSet.RIGHT, container.id, ConstraintSet.RIGHT)
            connect(doneButton.id, ConstraintSet.BOTTOM, cancelButton.id, ConstraintSet.BOTTOM)

            // packed horizontal chain
            setHorizontalChainStyle(doneButton.id, ConstraintSet.CHAIN_PACKED)
            setHorizontalChainStyle(cancelButton.id, ConstraintSet.CHAIN_PACKED)
        }
        constraints.applyTo(container)

        draggableView = DraggableAvatarView(context, 1, 6, false, false, 0, 0).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            id = generateViewId()
            avatarNameColor = ZLColor.blackSoft
        }
        draggableView.draggableAvatarDelegate = WeakReference(this)
        // Index 0 makes the avatar area the first child, so it is drawn beneath the tips and
        // buttons that share the same full-size space.
        container.addView(draggableView, 0)
        // Avatars are built from the second entries, in the incoming order.
        draggableView.addDefaultPlayers(this.idPairs.map { it[1] }, presetNames)

        // Padding is set here once and then again on every insets dispatch through
        // onApplyWindowInsets.
        updateViewInsets()
    }

    private fun updateIdPairs() {
        // Every avatar id must equal some pair's second entry, or first throws
        // NoSuchElementException. If second entries repeat, the first matching pair is taken each
        // time.
        val avatarsOrder = draggableView.onScreenAvatars.map { it.playerId }
        val newIdPairs = avatarsOrder.map { newPlayerId ->
            idPairs.first { it[1] == newPlayerId }
        }
        this.idPairs = newIdPairs.toList()
    }

    private fun updateViewInsets() {
        // Bottom padding gets an extra 12 dp when there is no bottom inset or when it is at least
        // AppVars.dotNavH. A smaller non-zero inset uses uiInsetB alone. Top padding is 0 in phone
        // landscape.
        if (ZLDevice.winInsets.bottom == 0 || ZLDevice.winInsets.bottom >= AppVars.dotNavH) {
            container.setPadding(
                ZLDevice.uiInsetL,
                if (ZLDevice.isPhoneInLandscapeMode) 0 else ZLDevice.winInsets.top,
                ZLDevice.uiInsetR,
                ZLDevice.uiInsetB + dpToPxS(12)
            )
        } else {
            container.setPadding(
                ZLDevice.uiInsetL,
                if (ZLDevice.isPhoneInLandscapeMode) 0 else ZLDevice.winInsets.top,
                ZLDevice.uiInsetR,
                ZLDevice.uiInsetB
            )
        }
    }

    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        updateViewInsets()
        return super.onApplyWindowInsets(insets)
    }

// delegate method
    override fun onScreenAvatarTapped(playerId: String) {

    }

    /**
     * The order is saved before orderUpdatedLambda reads it. Only the first SelfBot avatar found
     * has its label refreshed, using the bot level stored for this game.
     */
    override fun onScreenAvatarUpdated() {
        updateIdPairs()
        val botAvatarView = draggableView.onScreenAvatars.firstOrNull {
            getPlayerTypeById(it.playerId) == PlayerType.SelfBot
        }
        botAvatarView?.updateBotLevelLabel(GameSettings.getBotLevel(gameName))
        orderUpdatedLambda(idPairs)
    }

    /**
     * The buttons stay disabled during a held long press, so Done or Cancel cannot be tapped
     * mid-drag; avatarLongPressFinished enables them again.
     */
    override fun avatarLongPressInProgress() {
        cancelButton.isEnabled = false
        doneButton.isEnabled = false
    }

    override fun avatarLongPressFinished() {
        cancelButton.isEnabled = true
        doneButton.isEnabled = true
    }
}
