/*
 * A ConstraintLayout that shows a short tip line above a rounded, translucent container holding a
 * RecyclerView of friend avatars and a hidden empty-list guide. createAdapter must run once
 * AppVars.playerInfoArray is loaded. It picks a grid or a horizontal list and side padding from
 * the item count and orientation, then installs a FriendsGradAdapter whose clicks all pass through
 * tryToToggleAvatar. That method caps the adapter's selectedIdSet at maxP ids, flashes the tip
 * when an extra selection is refused, and reports accepted changes through avatarToggleLambda;
 * deselectAvatar applies the same removal from outside.
 */
package com.obvodor.dartsmind.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.recyclerview.widget.RecyclerView
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.BetterBounceInterpolator
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLGridLayoutManager
import com.obvodor.dartsmind.zlSupport.ZLLinearLayoutManager
import com.obvodor.dartsmind.zlSupport.setMainFont

@SuppressLint("ViewConstructor")
class FriendsSelectorView(context: Context) : ConstraintLayout(context) {
    /**
     * Selection cap, also written into the tip text.
     */
    private val maxP = 4
    /**
     * Token of the latest tip animation; a delayed restore only runs if this still matches the
     * token it captured.
     */
    private var currentAnimationCode = ""
    /**
     * While true, every avatar click is reverted by rebinding its row and nothing is reported.
     */
    var shouldPreventInteraction = false

    private val playerAmountAllowedTip = TextView(context)

    val recyclerViewContainer = ConstraintLayout(context)
    val recyclerView = RecyclerView(context)
    val emptyGuideView = EmptyListGuideView(context, darker(ZLColor.coffeeSoft), 0f)
    var addFriendsLambda : () -> Unit = {}
    var avatarToggleLambda: (String, Boolean) -> Unit = {_,_->}

    init {
        playerAmountAllowedTip.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            dpToPxS(20),
        )
        playerAmountAllowedTip.id = generateViewId()
        // The text starts fully transparent, so the tip keeps its 20dp height but shows nothing
        // until animatePlayerAmountAllowedTip runs.
        playerAmountAllowedTip.setTextColor(withAlpha(Color.WHITE, 0.0f))
        playerAmountAllowedTip.setMainFont(16f)
        playerAmountAllowedTip.gravity = Gravity.CENTER
        playerAmountAllowedTip.setPadding(dpToPxS(12), dpToPx(1), dpToPxS(12), 0)
        playerAmountAllowedTip.text = context.getString(R.string.xPlayersMaximum, maxP.toString())
        addView(playerAmountAllowedTip)

        val recyclerViewContainerParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            0
        )
        recyclerViewContainer.layoutParams = recyclerViewContainerParams
        recyclerViewContainer.id = generateViewId()
        recyclerViewContainer.background = GradientDrawable().apply {
            cornerRadius = dpToPxS(6).toFloat()
            setColor(withAlpha(Color.WHITE, 0.6f))
        }
        addView(recyclerViewContainer)

        val recyclerViewParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT,
        )
        recyclerView.layoutParams = recyclerViewParams
        recyclerView.id = generateViewId()
        // With no item animator, the notifyItemChanged calls used to revert refused clicks redraw
        // the row at once instead of cross-fading.
        recyclerView.itemAnimator = null
        if(ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) recyclerView.overScrollMode = OVER_SCROLL_NEVER
        recyclerViewContainer.addView(recyclerView)

        val emptyGuideViewParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        emptyGuideView.layoutParams = emptyGuideViewParams
        emptyGuideView.id = generateViewId()
        emptyGuideView.visibility = View.GONE
        recyclerViewContainer.addView(emptyGuideView)

        val oneRecyclerViewParams = ConstraintSet()
        oneRecyclerViewParams.clone(recyclerViewContainer)
        // Tying the guide to both the container's top and bottom centers it vertically.
        oneRecyclerViewParams.connect(emptyGuideView.id, TOP, recyclerViewContainer.id, TOP)
        oneRecyclerViewParams.connect(emptyGuideView.id, BOTTOM, recyclerViewContainer.id, BOTTOM)
        oneRecyclerViewParams.applyTo(recyclerViewContainer)

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        constraintSet.connect(playerAmountAllowedTip.id, LEFT, PARENT_ID, LEFT)
        constraintSet.connect(playerAmountAllowedTip.id, RIGHT, PARENT_ID, RIGHT)
        constraintSet.connect(playerAmountAllowedTip.id, TOP, PARENT_ID, TOP)
        // The container begins 2dp below the tip; with the tip's 20dp this gives the 22dp added in
        // verticalViewH and horizontalViewH.
        constraintSet.connect(recyclerViewContainer.id, TOP, playerAmountAllowedTip.id, BOTTOM, dpToPxS(2))
        constraintSet.connect(recyclerViewContainer.id, BOTTOM, PARENT_ID, BOTTOM)
        constraintSet.applyTo(this)
    }

    private fun animatePlayerAmountAllowedTip() {
        // The field gets a fresh token and the local copy keeps it, so if the tip is flashed again
        // within the delay, the older restore sees a different token and skips reset, leaving the
        // newer flash intact.
        currentAnimationCode = ShortUID.uidString()
        val currentAnimationCode = currentAnimationCode
        playerAmountAllowedTip.background = GradientDrawable().apply {
            setColor(ZLColor.yellowSoft)
            cornerRadius = dpToPxS(600).toFloat()
        }
        playerAmountAllowedTip.setTextColor(Color.WHITE)
        // The tip starts at 86% size and bounces to full size over 440 ms, then stays highlighted
        // for one more second.
        playerAmountAllowedTip.scaleX = 0.86f
        playerAmountAllowedTip.scaleY = 0.86f
        playerAmountAllowedTip.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(440)
            .setInterpolator(BetterBounceInterpolator())
            .withEndAction {
                // Restore the tip a second later unless a newer animation has started meanwhile
                delay(1000) {
                    if(currentAnimationCode == this@FriendsSelectorView.currentAnimationCode) playerAmountAllowedTip.apply {
                        setBackgroundResource(0)
                        setTextColor(withAlpha(Color.WHITE, 0.0f))
                        scaleX = 1f
                        scaleY = 1f
                    }
                }
            }
            .start()
    }

    private fun tryToToggleAvatar(position: Int, playerId: String, isChecked: Boolean) {
        if(shouldPreventInteraction) {
            // Rebinding the row redraws it from the adapter's data, undoing the checked state the
            // click showed.
            recyclerView.adapter?.notifyItemChanged(position)
            return
        }
        // This id marks a special row: it never enters the selected set and only fires
        // addFriendsLambda.
        if(playerId == "addFriendsId") {
            recyclerView.adapter?.notifyItemChanged(position)
            addFriendsLambda()
            return
        }
        // The cap blocks additions only, so removal works even at the limit. With 4 ids selected,
        // checking a fifth is reverted and flashes the tip, while unchecking one leaves 3.
        if((recyclerView.adapter as FriendsGradAdapter).selectedIdSet.size >= maxP && isChecked) {
            recyclerView.adapter?.notifyItemChanged(position)
            animatePlayerAmountAllowedTip()
        } else {
            if(isChecked) (recyclerView.adapter as FriendsGradAdapter).selectedIdSet.add(playerId)
            else (recyclerView.adapter as FriendsGradAdapter).selectedIdSet.remove(playerId)
            avatarToggleLambda(playerId, isChecked)
        }
    }

    fun createAdapter(selectedIdSet: MutableSet<String>, onlineIdSet: Set<String>) {
        // Clears any loading spinner and the empty guide before the list is shown.
        recyclerViewContainer.removeSpinner()
        emptyGuideView.visibility = View.GONE
        recyclerView.clipToPadding = false
        // One item more than the player count; the non-null assertion needs the player list
        // already loaded.
        val itemCount = AppVars.playerInfoArray.value!!.size + 1
        // Portrait uses a grid of up to 5 columns that wraps into rows. Landscape uses a single
        // grid row if the items fit within horizontalGradAmount, otherwise a horizontally
        // scrolling list.
        recyclerView.layoutManager = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (itemCount <= verticalGradAmount) ZLGridLayoutManager(recyclerView.context, itemCount)
            else ZLGridLayoutManager(recyclerView.context, verticalGradAmount)
        } else {
            if(itemCount <= horizontalGradAmount) ZLGridLayoutManager(recyclerView.context, itemCount)
            else ZLLinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL)

        }
        // Used only for spacing, so in the landscape list case it is still the capped value.
        val spanCount = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            (itemCount).coerceAtMost(verticalGradAmount)
        } else {
            (itemCount).coerceAtMost(horizontalGradAmount)
        }
        val usableWidth = (ZLDevice.winBounds.width() * 0.9f)
        val columnWidth = usableWidth / spanCount
        val avatarWidth = avatarD
        // Example: a 1000px wide window gives 900 usable, 3 items give 300px columns, and a 150px
        // avatar gives (300 - 150) / 2.4 = 62.5, so 62px of side padding.
        val horizontalSpacing = (columnWidth - avatarWidth) / 2.4f
        if(ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Up to 5 items fill one row with no vertical padding. 6 to 10 items get 6dp on top,
            // and more items get 6dp at the bottom, which clipToPadding false lets scrolled rows
            // draw into.
            if(itemCount <= 5) recyclerView.setPadding(horizontalSpacing.toInt(), 0, horizontalSpacing.toInt(), 0)
            else if (itemCount <= 10) recyclerView.setPadding(horizontalSpacing.toInt(), dpToPxS(6), horizontalSpacing.toInt(), 0)
            else recyclerView.setPadding(horizontalSpacing.toInt(), 0, horizontalSpacing.toInt(), dpToPxS(6))
        } else {
            recyclerView.setPadding(horizontalSpacing.toInt(), 0, horizontalSpacing.toInt(), 0)
        }
        val adapter = FriendsGradAdapter(
            context,
            selectedIdSet,
            onlineIdSet,
            object : FriendsGradAdapter.OnItemClickListener {
                override fun onItemClick(position: Int, playerId: String, isChecked: Boolean) {
                    tryToToggleAvatar(position, playerId, isChecked)
                }
            }
        )
        recyclerView.adapter = adapter
    }

    /**
     * Must follow createAdapter, since the cast fails while the adapter is null. It removes the id
     * and calls avatarToggleLambda even if the id was not selected.
     */
    fun deselectAvatar(playerId: String) {
        (recyclerView.adapter as FriendsGradAdapter).selectedIdSet.remove(playerId)
        avatarToggleLambda(playerId, false)
        // The row is found by its index in AppVars.playerInfoArray; if the id is missing or the
        // list is null, no row is redrawn.
        val index = AppVars.playerInfoArray.value?.indexOfFirst { it.id == playerId } ?: -1
        if(index >= 0) recyclerView.adapter?.notifyItemChanged(index)
    }

    companion object {
        /**
         * A getter, so it is recomputed on each read: 58dp on pad-sized devices, else 54dp.
         */
        val avatarD get() = dpToPxS(if(ZLDevice.isPadSize) 58 else 54)
        const val verticalGradAmount = 5
        val verticalRecyclerViewH = dpToPxS(184)
        /**
         * 22dp for the tip and gap plus 184dp for the list.
         */
        val verticalViewH = dpToPxS(22) + verticalRecyclerViewH
        val horizontalViewH = dpToPxS(85) + dpToPxS(22)
        /**
         * Screen aspect ratio times 4, rounded, computed once when the class loads. A 2400x1080
         * screen gives 2.22 * 4 + 0.5 = 9.39, so 9 columns.
         */
        val horizontalGradAmount = (ZLDevice.longSide.toFloat() / ZLDevice.shortSide * 4.0f + 0.5f).toInt()
    }
}
