/*
 * Renders a RecyclerView list of incoming friend requests, where each row shows a player's avatar
 * and uppercased name plus either Accept/Decline buttons or a status label. Rows are driven by two
 * lists that run side by side by position: one holds the players, the other holds each request's
 * action status. A tap reports the row index, the player id and the choice to the listener. The
 * caller then sends a new status list through updateActionStatus, and every row is rebound.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.obvodor.dartsmind.R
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

/**
 * playerInfoArray and actionStatusArray are matched by position, and actionStatusArray must have
 * at least as many entries as playerInfoArray. If it is shorter, onBindViewHolder indexes past its
 * end.
 */
class FriendRequestListAdapter(
    private val context: Context,
    private val playerInfoArray: List<PlayerInfo>,
    private var actionStatusArray: List<RequestActionStatus>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<FriendRequestListAdapter.CellHolder>() {

    /**
     * isAccept is true for the Accept button and false for Decline; index is the adapter position
     * at the time the row was bound.
     */
    interface OnItemClickListener {
        fun onItemClick(index: Int, userId: String, isAccept: Boolean)
    }

    /**
     * Clicks and visibility are reset on every bind because holders are recycled, so a reused cell
     * would otherwise keep the previous row's listeners and state.
     */
    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        val player = playerInfoArray[position]
        val playerId = player.id
        holder.cell.comAvatarView.update(playerId)
        holder.cell.comAvatarView.name.text = player.name.uppercase()

        // The lambdas capture position and playerId from this bind. A later rebind replaces them.
        holder.cell.acceptButton.setOnClickListener {
            listener.onItemClick(position, playerId, true)
        }
        holder.cell.declineButton.setOnClickListener {
            listener.onItemClick(position, playerId, false)
        }

        // Each branch sets both views so that exactly one of the label and the button group shows.
        // INVISIBLE keeps the hidden view's size in the layout.
        when (actionStatusArray[position]) {
            RequestActionStatus.Default -> {
                holder.cell.actionResult.visibility = View.INVISIBLE
                holder.cell.actionContainer.visibility = View.VISIBLE
            }
            // Accepted, Declined and Processing differ only in the label text; all three hide the
            // buttons so the request cannot be acted on twice from this row.
            RequestActionStatus.Accepted -> {
                holder.cell.actionResult.visibility = View.VISIBLE
                holder.cell.actionResult.text = context.getString(R.string.accepted)
                holder.cell.actionContainer.visibility = View.INVISIBLE
            }
            RequestActionStatus.Declined -> {
                holder.cell.actionResult.visibility = View.VISIBLE
                holder.cell.actionResult.text = context.getString(R.string.declined)
                holder.cell.actionContainer.visibility = View.INVISIBLE
            }
            RequestActionStatus.Processing -> {
                holder.cell.actionResult.visibility = View.VISIBLE
                holder.cell.actionResult.text = context.getString(R.string.processing)
                holder.cell.actionContainer.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * There is a single view type. The cell is built in code from the adapter's context rather
     * than inflated from parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        return CellHolder(Cell(context))
    }

    /**
     * The row count comes from the player list alone.
     */
    override fun getItemCount(): Int = playerInfoArray.size

    /**
     * Only the status list can be replaced; the player list is fixed at construction.
     * notifyDataSetChanged rebinds every visible row, not just the changed ones.
     */
    fun updateActionStatus(newActionStatusArray: List<RequestActionStatus>) {
        actionStatusArray = newActionStatusArray
        notifyDataSetChanged()
    }

    class CellHolder(var cell: Cell) : RecyclerView.ViewHolder(cell)

    /**
     * Adds a right-aligned status label and a button group into the box inherited from
     * UserListCell. Both are pinned to the same right edge, so they overlap and visibility decides
     * which one shows.
     */
    class Cell(context: Context) : UserListCell(context) {
        val actionResult: TextView
        val actionContainer: ConstraintLayout
        val acceptButton: ZLButton
        val declineButton: ZLButton

        init {
            val constraintLayout = this.box

            actionResult = TextView(context).apply {
                // The label is 30% of the window width; on a 1080 px wide window that is (1080 *
                // 0.3).toInt() = 324 px.
                layoutParams = ConstraintLayout.LayoutParams((ZLDevice.winBounds.width() * 0.3).toInt(), ConstraintLayout.LayoutParams.MATCH_PARENT)
                // Ids are generated before the ConstraintSet calls below, because connect refers
                // to views only by id.
                id = View.generateViewId()
                gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                setTextColor(ZLColor.grayDeep)
                maxLines = 1
                setMainFont(16f, navRatio, true)
                visibility = View.INVISIBLE
            }
            constraintLayout.addView(actionResult)

            actionContainer = ConstraintLayout(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
                id = View.generateViewId()
            }
            constraintLayout.addView(actionContainer)

            // The accept button is outlined with green text. The decline button below is plain
            // text in a dark colour.
            acceptButton = ZLButton(context, ZLButtonSize.Small).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    recommendedH
                )
                id = View.generateViewId()
                rippleColor = ZLColor.grayRipple_soft
                ViewHelpers.setPaddingWithNavRatio(textView, 12, dpToPxS(12, navRatio), 0, 0)
                textView.text = context.getString(R.string.btn_accept)
                setFixedFontSize(textView, 18f, navRatio)
                textView.setTextColor(ZLColor.greenSoft)
                style = ZLButtonStyle.Outlined
            }
            actionContainer.addView(acceptButton)

            declineButton = ZLButton(context, ZLButtonSize.Small).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    recommendedH
                )
                id = View.generateViewId()
                rippleColor = ZLColor.grayRipple_soft
                ViewHelpers.setPaddingWithNavRatio(textView, 10, dpToPxS(10, navRatio), 0, 0)
                textView.text = context.getString(R.string.btn_decline)
                setFixedFontSize(textView, 18f, navRatio)
                textView.setTextColor(ZLColor.blackSoft)
                style = ZLButtonStyle.PureText
            }
            actionContainer.addView(declineButton)

            // clone runs after addView, so the set includes both buttons. Accept sits at the
            // container's right edge, and Decline sits 5 scaled dp to its left. Both are centred
            // vertically.
            ConstraintSet().apply {
                clone(actionContainer)
                connect(acceptButton.id, ConstraintSet.RIGHT, actionContainer.id, ConstraintSet.RIGHT)
                connect(acceptButton.id, ConstraintSet.TOP, actionContainer.id, ConstraintSet.TOP)
                connect(acceptButton.id, ConstraintSet.BOTTOM, actionContainer.id, ConstraintSet.BOTTOM)

                connect(declineButton.id, ConstraintSet.RIGHT, acceptButton.id, ConstraintSet.LEFT, dpToPxS(5, navRatio))
                connect(declineButton.id, ConstraintSet.TOP, actionContainer.id, ConstraintSet.TOP)
                connect(declineButton.id, ConstraintSet.BOTTOM, actionContainer.id, ConstraintSet.BOTTOM)
                applyTo(actionContainer)
            }

            // The label and the button group get the same 12 scaled dp right margin, so the status
            // text replaces the buttons in place.
            ConstraintSet().apply {
                clone(constraintLayout)
                connect(actionContainer.id, ConstraintSet.RIGHT, constraintLayout.id, ConstraintSet.RIGHT, dpToPxS(12, navRatio))
                connect(actionResult.id, ConstraintSet.RIGHT, constraintLayout.id, ConstraintSet.RIGHT, dpToPxS(12, navRatio))
                applyTo(constraintLayout)
            }
        }
    }
}
