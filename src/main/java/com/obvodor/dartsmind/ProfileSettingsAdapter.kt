/*
 * Shows a fixed seven-row settings list in a RecyclerView, where each row is a Cell built in code
 * with a label on the left and, depending on the row, a value text, an account-type label, a round
 * avatar or only an arrow on the right. onCreateViewHolder builds a fresh Cell for each holder.
 * onBindViewHolder reads the row's label from leftStrings by position and compares it with
 * localized resource strings to pick the visible right-side views and the enabled state. A tap
 * sends that label string to the listener, so receivers tell rows apart by their displayed text,
 * not by index.
 */
package com.obvodor.dartsmind

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import cn.leancloud.LCUser

import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.setAvatar
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.views.AccountTypeLabel
import com.obvodor.dartsmind.zlSupport.MyApplication
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class ProfileSettingsAdapter(val context: Context, private val listener: OnItemClickListener) : RecyclerView.Adapter<ProfileSettingsAdapter.CellHolder>() {

    /**
     * Receivers get the localized label of the tapped row, so they must compare it against the
     * same string resources to know which row it was.
     */
    interface OnItemClickListener {
        fun onItemClick(itemString: String)
    }

    class CellHolder(var cell: Cell) : RecyclerView.ViewHolder(cell)
    /**
     * Row order and count come only from this list: getItemCount returns its size of 7, and each
     * bind indexes it by position. The labels are resolved once, from the adapter's context, when
     * the adapter is built.
     */
    private val leftStrings = listOf(context.getString(R.string.accountType), context.getString(R.string.email), context.getString(R.string.username),  context.getString(R.string.profilePhoto),  context.getString(R.string.changePassword), context.getString(R.string.resetStats), context.getString(R.string.deleteAccount))

    override fun onBindViewHolder(holder: CellHolder, position: Int) {

        holder.cell.leftText.text = leftStrings[position]
        /**
         * Only the delete-account row turns red. The else branch restores the normal colour
         * because a recycled holder may have shown that row before.
         */
        if(leftStrings[position] == context.getString(R.string.deleteAccount)){
            holder.cell.leftText.setTextColor(ZLColor.redSoft)
        }else{
            holder.cell.leftText.setTextColor(ZLColor.blackSoft)
        }
        /**
         * The lambda captures the position at bind time and passes the label, not the index, to
         * the listener.
         */
        holder.cell.setOnClickListener {
            listener.onItemClick(leftStrings[position])
        }

        /**
         * The account-type label shows only on the account-type row and is hidden on all other
         * rows, which undoes state left by recycling.
         */
        holder.cell.accountTypeText.visibility = if(leftStrings[position] != context.getString(R.string.accountType)) View.GONE else View.VISIBLE
        if(leftStrings[position] == context.getString(R.string.accountType)){
            // AppVars.isProAccount is read at bind time, so a later change to it shows only after
            // this row is bound again.
            holder.cell.accountTypeText.updateUI(AppVars.isProAccount)
            holder.cell.rightText.visibility = View.INVISIBLE
            holder.cell.arrowIndicator.visibility = View.VISIBLE
            holder.cell.rightImage.visibility = View.INVISIBLE
            holder.cell.isEnabled = true
        }else if (leftStrings[position] == context.getString(R.string.email)){
            holder.cell.rightText.visibility = View.VISIBLE
            // With no current user, the safe call yields null and the text is cleared.
            holder.cell.rightText.text = LCUser.currentUser()?.email
            holder.cell.rightImage.visibility = View.INVISIBLE
            holder.cell.arrowIndicator.visibility = View.GONE
            // The email row is the only disabled row. Every other branch sets isEnabled back to
            // true, which a recycled holder needs.
            holder.cell.isEnabled = false
        }else if (leftStrings[position] == context.getString(R.string.username)){
            holder.cell.rightText.visibility = View.VISIBLE
            holder.cell.rightText.text = LCUser.currentUser()?.username
            holder.cell.rightImage.visibility = View.INVISIBLE
            holder.cell.arrowIndicator.visibility = View.VISIBLE
            holder.cell.isEnabled = true
        }else{
            // The rows left here are profile photo, change password, reset stats and delete
            // account. Of these, only profile photo shows the avatar image.
            if (leftStrings[position] == context.getString(R.string.profilePhoto)){
                holder.cell.rightText.visibility = View.INVISIBLE
                holder.cell.arrowIndicator.visibility = View.VISIBLE
                holder.cell.rightImage.visibility = View.VISIBLE
                holder.cell.rightImage.setAvatar("selfGeneralId")
                holder.cell.isEnabled = true
            }else{
                holder.cell.rightText.visibility = View.INVISIBLE
                holder.cell.rightImage.visibility = View.INVISIBLE
                holder.cell.arrowIndicator.visibility = View.VISIBLE
                holder.cell.isEnabled = true
            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        // All rows share one layout, so viewType is ignored and each holder gets its own new Cell.
        return CellHolder(Cell(context))
    }
    override fun getItemCount(): Int {
        return leftStrings.size
    }
    /**
     * The value text, the account-type label and the avatar are all pinned 8 units left of the
     * arrow, so they sit in the same spot. onBindViewHolder makes sure at most one of them is
     * visible.
     */
    class Cell(context: Context) : ConstraintLayout(context) {
        val leftText: TextView
        val rightText: TextView
        val accountTypeText: AccountTypeLabel
        val rightImage: ImageView
        val arrowIndicator: ImageView
        init {
            // -1 is MATCH_PARENT, so the row fills the list's width, and its height is 50 scaled
            // through dpToPxS with navRatio.
            layoutParams = LayoutParams(-1, dpToPxS(50, navRatio))
            id = View.generateViewId()
            background = createRippleDrawable(Color.WHITE, ZLColor.grayLight)
            // The 14 end padding keeps the arrow off the edge and mirrors leftText's 14 start
            // margin.
            setPadding(0,0,dpToPxS(14, navRatio),0)

            // leftText.
            leftText = TextView(context).apply {
                // The width is fixed at 200 and the height fills the row, so gravity alone centres
                // the label vertically.
                layoutParams = LayoutParams(dpToPxS(200, navRatio), -1)
                id = View.generateViewId()
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setMainFont(this, 18f, navRatio)
                setTextColor(ZLColor.blackSoft)

            }
            addView(leftText)

            // Right text.
            rightText = TextView(context).apply {
                // -2 is WRAP_CONTENT, so the text grows leftward from its end anchor at the arrow.
                layoutParams = LayoutParams(-2, dpToPxS(20, navRatio))
                id = View.generateViewId()
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
                setMainFont(this, 18f, navRatio, true)
                setTextColor(ZLColor.grayDeep)
            }
            addView(rightText)

            accountTypeText = AccountTypeLabel(context, navRatio).apply {
                id = View.generateViewId()
            }
            addView(accountTypeText)


            // Right image view.
            rightImage = ImageView(context).apply {
                layoutParams = LayoutParams(dpToPxS(30, navRatio), dpToPxS(30, navRatio))
                id = View.generateViewId()
                background = GradientDrawable().apply {
                    // A corner radius equal to the full 30 size is more than half of it, which
                    // turns the grey background into a circle. clipToOutline then crops the avatar
                    // to that circle.
                    cornerRadius = dpToPxS(30, navRatio).toFloat()
                    setColor(ZLColor.grayLight)
                }
                clipToOutline = true
                scaleType = ImageView.ScaleType.CENTER_CROP
            }

            addView(rightImage)

            // arrow Indicator
            arrowIndicator = ImageView(context).apply {
                // The arrow is 15 wide and fills the row's height. CENTER_INSIDE keeps the small
                // drawable centred without scaling it up, and the tint is grayDeep at 0.75 alpha.
                layoutParams = LayoutParams(dpToPxS(15, navRatio), -1)
                id = View.generateViewId()
                setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.tiny_arrow, MyApplication.appContext?.theme))
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                imageTintList = ColorStateList.valueOf(ZLColor.grayDeep.withAlpha(0.75f))
            }
            addView(arrowIndicator)

            // clone copies the sizes already set on the children before any constraints are added,
            // and applyTo writes everything back. The ids generated above are needed because
            // ConstraintSet keys its entries by id. Inside run, a bare id refers to the Cell's own
            // id.
            ConstraintSet().run {
                clone(this@Cell)
                connect(leftText.id, ConstraintSet.START, id, ConstraintSet.START, dpToPxS(14, navRatio))
                // The arrow has no vertical constraints, but its full-height size centres the
                // drawable.
                connect(arrowIndicator.id, ConstraintSet.END, id, ConstraintSet.END)
                connect(rightImage.id, ConstraintSet.TOP, id, ConstraintSet.TOP)
                connect(rightImage.id, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM)
                // Constraining both top and bottom centres each right-side view vertically, with
                // an 8 gap before the arrow.
                connect(rightImage.id, ConstraintSet.END, arrowIndicator.id, ConstraintSet.START, dpToPxS(8, navRatio))
                connect(rightText.id, ConstraintSet.TOP, id, ConstraintSet.TOP)
                connect(rightText.id, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM)
                connect(rightText.id, ConstraintSet.END, arrowIndicator.id, ConstraintSet.START, dpToPxS(8, navRatio))
                connect(accountTypeText.id, ConstraintSet.TOP, id, ConstraintSet.TOP)
                connect(accountTypeText.id, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM)
                connect(accountTypeText.id, ConstraintSet.END, arrowIndicator.id, ConstraintSet.START, dpToPxS(8, navRatio))


                applyTo(this@Cell)
            }
        }
    }
}
