/*
 * Binds the shared player list in AppVars.playerInfoArray to UserListCell rows, showing each
 * avatar with an online flag from onlineIdSet and passing taps to OnItemClickListener with the
 * player's id, name and pro flag. No copy of the list is kept: item count and binding read the
 * shared LiveData value on each call. updateOnlineStats reorders that shared list so online
 * players come first, stores the new set and redraws every row.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.views.UserListCell

class FriendsListAdapter(
    private val context: Context,
    var onlineIdSet: Set<String>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<FriendsListAdapter.CellHolder>() {

    interface OnItemClickListener {
        fun onItemClick(playerId: String, playerName: String, isPro: Boolean)
    }

    /**
     * A null or empty LiveData value yields an empty list, so getItemCount returns 0 instead of
     * failing.
     */
    private fun getIdArray(): List<String> {
        val arr = AppVars.playerInfoArray.value
        return if (arr.isNullOrEmpty()) emptyList() else arr.map { it.id }
    }

    override fun getItemCount() = getIdArray().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        val cellView = UserListCell(context)
        return CellHolder(cellView)
    }

    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        val id = getIdArray()[position]
        // Name and pro flag come from the same shared list by position with !!, so that list must
        // be non-null whenever a row is bound.
        val name = AppVars.playerInfoArray.value!![position].name
        val isPro = AppVars.playerInfoArray.value!![position].isPro

        holder.cell.comAvatarView.update(id)
        holder.cell.comAvatarView.avatar.isOnline = onlineIdSet.contains(id)

        holder.cell.setOnClickListener {
            listener.onItemClick(id, name, isPro)
        }
    }

    /**
     * Does nothing when the set equals the stored one. Example: list [A, B, C] with set {C}
     * becomes [C, A, B], since each filter keeps the original order. If the shared list is null it
     * returns before storing the set.
     */
    fun updateOnlineStats(onlineIdSet: Set<String>) {
        if (this.onlineIdSet != onlineIdSet) {
            val arr = AppVars.playerInfoArray.value ?: return

            val onlinePeople = arr.filter { onlineIdSet.contains(it.id) }
            val offlinePeople = arr.filter { !onlineIdSet.contains(it.id) }

            // Combine and update the main list
            AppVars.playerInfoArray.value = (onlinePeople + offlinePeople).toMutableList()

            // Update the stored set and refresh UI
            this.onlineIdSet = onlineIdSet
            notifyDataSetChanged()
        }
    }

    class CellHolder(var cell: UserListCell) : RecyclerView.ViewHolder(cell)
}
