/*
 * Binds player search results to RecyclerView rows, each showing an avatar, uppercased name, pro
 * badge and trust info, plus either an add-friend button or a status label. Two lists run in
 * parallel by position: playerInfoArray gives the row count, and actionStatusArray is indexed by
 * the same position, so it must be at least as long. Trust info and bitmaps are looked up by
 * player id. updateActionStatus swaps in new statuses and rebinds every row, and taps on the add
 * button reach the listener with the row index and player id.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AvatarManager
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.views.UserListCell
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLButtonStyle
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setFixedFontSize
import com.obvodor.dartsmind.zlSupport.setMainFont

class SearchUserAdapter(
    private val context: Context,
    private val playerInfoArray: List<PlayerInfo>,
    private val trustInfoDict: Map<String, List<Double?>>,
    private val avatarBitmapDict: Map<String, Bitmap>,
    private var actionStatusArray: List<SearchResultActionStatus>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<SearchUserAdapter.CellHolder>() {

    /**
     * Extends the shared list cell with a status label and an outlined add button, both pinned to
     * the right edge of box; onBindViewHolder shows exactly one of them.
     */
    class Cell(context: Context): UserListCell(context) {
        val addFriendButton = ZLButton(context, ZLButtonSize.Small)
        val actionResult = TextView(context)

        init {
            comAvatarView.hideAvg()

            // add action result
            run {
                // The label is 30% of the window width, so a 1080 px window gives 324 px, and it
                // spans the row height; its text is right-aligned so it ends at the same margin as
                // the button.
                val param = ConstraintLayout.LayoutParams(
                    (ZLDevice.winBounds.width() * 0.3).toInt(), ConstraintLayout.LayoutParams.MATCH_PARENT
                )
                actionResult.apply {
                    // A generated id is needed because the ConstraintSet below connects views by
                    // id.
                    id = View.generateViewId()
                    layoutParams = param
                    gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                    setTextColor(ZLColor.grayDeep)
                    maxLines = 1
                    setMainFont(16f, navRatio, true)
                    // Starts hidden because the Default state shows the button instead.
                    visibility = View.INVISIBLE
                }

                box.addView(actionResult)
            }

            // add friend button
            run {
                // Width wraps the button text and height uses the button's own recommended height.
                val param = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, addFriendButton.recommendedH
                )
                addFriendButton.apply {
                    id = View.generateViewId()
                    layoutParams = param
                    rippleColor = ZLColor.grayRipple_soft
                    ViewHelpers.setPaddingWithNavRatio(textView, 10, dpToPxS(10, navRatio), dpToPxS(1, navRatio), 0)
                    textView.also {
                        it.text = context.getString(R.string.btn_addFriend)
                        it.setFixedFontSize(18f, navRatio)
                        it.setTextColor(ZLColor.greenSoft)
                    }
                    style = ZLButtonStyle.Outlined
                }

                box.addView(addFriendButton)
            }

            // Cloning box after both views are added keeps its existing constraints, and connect
            // only adds these. The button is centred by its top and bottom constraints, and both
            // views get a 12 dp right margin scaled by navRatio.
            val conSet = ConstraintSet()
            conSet.clone(box)
            conSet.connect(addFriendButton.id, ConstraintSet.TOP, box.id, ConstraintSet.TOP)
            conSet.connect(addFriendButton.id, ConstraintSet.BOTTOM, box.id, ConstraintSet.BOTTOM)
            conSet.connect(addFriendButton.id, ConstraintSet.RIGHT, box.id, ConstraintSet.RIGHT, dpToPxS(12, navRatio))
            conSet.connect(actionResult.id, ConstraintSet.RIGHT, box.id, ConstraintSet.RIGHT, dpToPxS(12, navRatio))
            conSet.applyTo(box)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        // Each holder gets a new Cell built with the adapter's context; viewType is ignored
        // because every row looks the same.
        return CellHolder(Cell(context))
    }

    override fun getItemCount(): Int {
        return playerInfoArray.size
    }

    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        val playerId = playerInfoArray[position].id
        holder.cell.comAvatarView.update(playerId)
        holder.cell.comAvatarView.name.text = playerInfoArray[position].name.uppercase()
        holder.cell.comAvatarView.avatar.updateIsProBadge(playerInfoArray[position].isPro)
        holder.cell.comAvatarView.trustInfoView.update(trustInfoDict[playerId])
        // When AvatarManager has no avatar for this id, the adapter sets the image itself from the
        // preloaded bitmap, or else the default. When AvatarManager has one, the image view is not
        // touched here.
        if (AvatarManager.avatar(playerId) == null) {
            val bitmap = avatarBitmapDict[playerId]
            if (bitmap != null) {
                holder.cell.comAvatarView.avatar.avatarImage.setImageBitmap(bitmap)
            } else {
                holder.cell.comAvatarView.avatar.avatarImage.setImageDrawable(AvatarManager.defaultAvatar)
            }
        }

        // Default shows the button and hides the label, and each other status hides the button and
        // shows its matching string. INVISIBLE keeps the space reserved, so the row layout does
        // not shift between states.
        val actionStatus = actionStatusArray[position]
        when (actionStatus) {
            SearchResultActionStatus.Default -> {
                holder.cell.actionResult.visibility = View.INVISIBLE
                holder.cell.addFriendButton.visibility = View.VISIBLE
            }
            SearchResultActionStatus.RequestSent -> {
                holder.cell.actionResult.visibility = View.VISIBLE
                holder.cell.actionResult.text = context.getString(R.string.requestSent)
                holder.cell.addFriendButton.visibility = View.INVISIBLE
            }
            SearchResultActionStatus.AlreadyFriend -> {
                holder.cell.actionResult.visibility = View.VISIBLE
                holder.cell.actionResult.text = context.getString(R.string.alreadyFriend)
                holder.cell.addFriendButton.visibility = View.INVISIBLE
            }
            SearchResultActionStatus.Yourself -> {
                holder.cell.actionResult.visibility = View.VISIBLE
                holder.cell.actionResult.text = context.getString(R.string.yourself)
                holder.cell.addFriendButton.visibility = View.INVISIBLE
            }
            SearchResultActionStatus.Processing -> {
                holder.cell.actionResult.visibility = View.VISIBLE
                holder.cell.actionResult.text = context.getString(R.string.processing)
                holder.cell.addFriendButton.visibility = View.INVISIBLE
            }
        }

        // Reassigned on every bind so a recycled cell does not keep an earlier row's index; the
        // position is captured at bind time.
        holder.cell.addFriendButton.setOnClickListener { listener.onItemClick(position, playerId) }
    }

    fun updateActionStatus(newActionStatusArray: List<SearchResultActionStatus>) {
        this.actionStatusArray = newActionStatusArray
        // A full dataset change rebinds every visible row, which refreshes both the status views
        // and the click listeners.
        this.notifyDataSetChanged()
    }

    /**
     * Receives the tapped row's index and the player id, so the caller can update that row's
     * status.
     */
    interface OnItemClickListener {
        fun onItemClick(index: Int, playerId: String)
    }

    /**
     * Keeps a typed reference to the Cell so binding can reach its child views without casts.
     */
    class CellHolder(var cell: Cell): RecyclerView.ViewHolder(cell)
}
