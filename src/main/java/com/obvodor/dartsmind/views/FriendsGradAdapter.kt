/*
 * Shows a grid of player cells taken from the shared AppVars.playerInfoArray, followed by one
 * extra "add friends" cell. Each Cell is a ConstraintLayout built in code: a card holding an
 * IndicatorAvatar with a one-line name below it, sized by screen orientation and item count.
 * onBindViewHolder fills a recycled cell from the player at its position, marks it online or
 * checked from the two id sets, and forwards avatar toggles to the listener. updateOnlineStatus
 * reorders the shared player list so online players come first, then rebinds every cell.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerNameById
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.lang.ref.WeakReference

/**
 * selectedIdSet and onlineIdSet are only read while binding, so changes to them show up only after
 * the affected cells are bound again.
 */
class FriendsGradAdapter(
   private val context: Context,
   var selectedIdSet: MutableSet<String>,
   var onlineIdSet: Set<String> = emptySet(),
   private val listener: OnItemClickListener
) : RecyclerView.Adapter<FriendsGradAdapter.CellHolder>() {

   interface OnItemClickListener {
      /**
       * Receives the bound position, the player id and the new checked state; for the trailing
       * cell the id is always "addFriendsId".
       */
      fun onItemClick(position: Int, playerId: String, isChecked: Boolean)
   }

   class Cell(context: Context) : ConstraintLayout(context) {
      val avatar: IndicatorAvatar
      val nameView: TextView
      private val bgCard: ConstraintLayout

      private val cardMargin = dpToPxS(1)

      init {
         // The player list must be non-null when a cell is created. In portrait, 5 or fewer items
         // (players plus the trailing cell, so 4 players gives 5) get the fixed
         // verticalRecyclerViewH height; more items wrap their content. In landscape, up to
         // horizontalGradAmount items fill the width; beyond that, each cell is 86dp wide.
         val cellLayoutParam = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if ((AppVars.playerInfoArray.value!!.size + 1) <= 5) {
               LayoutParams(
                  LayoutParams.MATCH_PARENT,
                  FriendsSelectorView.verticalRecyclerViewH
               )
            } else {
               LayoutParams(
                  LayoutParams.MATCH_PARENT,
                  LayoutParams.WRAP_CONTENT
               )
            }
         } else {
            if ((AppVars.playerInfoArray.value!!.size + 1) <= FriendsSelectorView.horizontalGradAmount) {
               LayoutParams(
                  LayoutParams.MATCH_PARENT,
                  LayoutParams.WRAP_CONTENT
               )
            } else {
               LayoutParams(
                  dpToPxS(86),
                  LayoutParams.WRAP_CONTENT
               )
            }
         }

         layoutParams = cellLayoutParam
         // ConstraintSet links views by id, so the cell and each child need a generated id before
         // they are connected.
         id = View.generateViewId()

         bgCard = ConstraintLayout(context).apply {
            ViewHelpers.setupLayoutSize(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
         }
         addView(bgCard)
         // The clone runs after addView so that bgCard is part of the set; the card is then inset
         // by cardMargin on all four sides.
         ConstraintSet().apply {
            clone(this@Cell)
            connect(bgCard.id, ConstraintSet.TOP, this@Cell.id, ConstraintSet.TOP, cardMargin)
            connect(bgCard.id, ConstraintSet.LEFT, this@Cell.id, ConstraintSet.LEFT, cardMargin)
            connect(bgCard.id, ConstraintSet.RIGHT, this@Cell.id, ConstraintSet.RIGHT, cardMargin)
            connect(bgCard.id, ConstraintSet.BOTTOM, this@Cell.id, ConstraintSet.BOTTOM, cardMargin)
            applyTo(this@Cell)
         }

         avatar = IndicatorAvatar(
            context,
            FriendsSelectorView.avatarD,
            "emptyPlayerId",
            null,
            false
         ).apply {
            id = View.generateViewId()
            imStatusDot.visibility = View.VISIBLE
            imDotStrokeColor = ZLColor.coffeeLight
         }
         bgCard.addView(avatar)

         nameView = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, dpToPxS(19))
            id = View.generateViewId()
            gravity = Gravity.CENTER
            setTextColor(ZLColor.blackSoft)
            setMainFont(16f, bold = true)
            maxLines = 1
         }

         // The avatar is centred between the card's left and right edges, with a top gap of 8dp in
         // portrait and 6dp in landscape. The name sits 1dp below the avatar and stretches across
         // the card width.
         val constraints = ViewHelpers.addViewAndCloneConstraints(bgCard, nameView, bgCard)

         constraints.apply {
            connect(
               avatar.id, ConstraintSet.LEFT, bgCard.id, ConstraintSet.LEFT
            )
            connect(
               avatar.id, ConstraintSet.RIGHT, bgCard.id, ConstraintSet.RIGHT
            )
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
               connect(
                  avatar.id, ConstraintSet.TOP, bgCard.id, ConstraintSet.TOP, dpToPxS(8)
               )
            } else {
               connect(
                  avatar.id, ConstraintSet.TOP, bgCard.id, ConstraintSet.TOP, dpToPxS(6)
               )
            }

            connect(
               nameView.id, ConstraintSet.TOP, avatar.id, ConstraintSet.BOTTOM, dpToPxS(1)
            )
            connect(
               nameView.id, ConstraintSet.LEFT, bgCard.id, ConstraintSet.LEFT
            )
            connect(
               nameView.id, ConstraintSet.RIGHT, bgCard.id, ConstraintSet.RIGHT
            )
         }.applyTo(bgCard)
      }
   }

   /**
    * Keeps a typed reference to the Cell, so binding can reach avatar and nameView directly.
    */
   class CellHolder(var cell: Cell) : RecyclerView.ViewHolder(cell)


   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
      return CellHolder(Cell(context))
   }



   override fun onBindViewHolder(holder: CellHolder, position: Int) {
      // The toggle callback is cleared first, so that a toggle reported while a recycled cell is
      // being refilled does not reach the previous item's handler.
      holder.cell.avatar.onToggleLambda = { _, _ -> }
      val childId: String

      // Positions below the list size are players; position == size is the add cell. For example,
      // with 3 players, positions 0–2 are players and position 3 is the add cell.
      if (position < AppVars.playerInfoArray.value!!.size) {
         childId = AppVars.playerInfoArray.value!![position].id
         holder.cell.avatar.circleContainer.background = GradientDrawable().apply {
            setColor(ZLColor.grayLight)
            cornerRadius = dpToPxS(200).toFloat()
         }

         holder.cell.avatar.update(childId)

         holder.cell.nameView.text = context.getPlayerNameById(childId).uppercase()
         holder.cell.avatar.isOnline = onlineIdSet.contains(childId)
         holder.cell.avatar.isChecked = selectedIdSet.contains(childId)
         // The callback captures the position and id at bind time and passes them to the listener
         // with the new checked state.
         holder.cell.avatar.onToggleLambda = { _, checked ->
            WeakReference(this).get()?.listener?.onItemClick(position, childId, checked)
         }

      } else {
         // The trailing cell is the "add friends" entry
         childId = "addFriendsId"
         val text = context.getString(R.string.addFriends).uppercase()
         // The transparent circle sets the add cell apart from the gray player circles.
         holder.cell.avatar.circleContainer.background = GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            cornerRadius = dpToPxS(200).toFloat()
         }

         holder.cell.avatar.update(childId)
         holder.cell.nameView.text = text
         holder.cell.avatar.isOnline = false
         holder.cell.avatar.isChecked = false
         holder.cell.avatar.onToggleLambda = { _, checked ->
            WeakReference(this).get()?.listener?.onItemClick(position, "addFriendsId", checked)
         }
      }
   }

   override fun getItemCount(): Int {
      // Returns zero when the list is null or empty, so the add cell never appears on its own.
      return (if (AppVars.playerInfoArray.value.isNullOrEmpty()) {
         0
      } else {
         AppVars.playerInfoArray.value!!.size + 1
      })
   }

   // Reorders the players so that online ones come first
   fun updateOnlineStatus(onlineIdSet: Set<String>) {
      // Set equality compares contents, so the same ids arriving again cause no reorder or rebind.
      if (this.onlineIdSet != onlineIdSet) {
         if (AppVars.playerInfoArray.value != null) {
            // filter keeps the original order within each group. For example, [A, B, C] with
            // online {C} becomes [C, A, B].
            val onlineSortSet = AppVars.playerInfoArray.value!!.filter {
               onlineIdSet.contains(it.id)
            }
            val offLindSort = AppVars.playerInfoArray.value!!.filter {
               !onlineIdSet.contains(it.id)
            }

            // The new order is written back to the shared AppVars list, so other readers of it see
            // the same order.
            AppVars.playerInfoArray.value = (onlineSortSet+offLindSort).toMutableList()

            // onlineIdSet is stored only when the list is non-null; otherwise the old set stays,
            // and the next call with the new set tries again.
            this.onlineIdSet = onlineIdSet
            // Every position may have moved, so the whole data set is reported as changed.
            notifyDataSetChanged()
         }
      }
   }
}
