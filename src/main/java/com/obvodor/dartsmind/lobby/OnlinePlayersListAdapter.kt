/*
 * Shows online users in a RecyclerView, each row a UserListCell with a menu button on its right.
 * userDataArrayFetched takes parallel key and value lists and reconciles userDataArray with them.
 * It removes rows whose key is gone, replaces rows whose value changed and prepends new rows,
 * sending matching fine-grained notifications, or a full reset when the list starts empty or
 * becomes empty. After each fetch, and when binding reaches past maxRowRecord, avatar and X01ppd
 * info is requested for only the first maxRowRecord users. Clicks go to OnItemClickListener, and
 * the signed-in user's own row ignores taps and hides the button.
 */
package com.obvodor.dartsmind.lobby

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import cn.leancloud.LCUser

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.downloadAvatar_longList
import com.obvodor.dartsmind.appSupport.downloadX01ppdInfo_longList
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.views.UserListCell
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice

class OnlinePlayersListAdapter(private val context: Context, var userDataArray: List<OnlineUserData>, private val listener: OnItemClickListener) : RecyclerView.Adapter<OnlinePlayersListAdapter.CellHolder>() {
    /**
     * Count of leading rows whose avatar and X01ppd data is requested; it only grows, as binding
     * moves down the list.
     */
    private var maxRowRecord : Int = if (ZLDevice.isPadSize) 14 else 12

    class OnlinePlayerCell(context: Context) : UserListCell(context) {
        val rightButton: ConstraintLayout = ConstraintLayout(context)
        init {
            box.background = createRippleDrawable(
                Color.WHITE,
                ZLColor.coffeeLight,
                6.dpToPx())

            val rlp = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            rightButton.layoutParams = rlp
            rightButton.id = View.generateViewId()
            rightButton.setPadding(12.dpToPxS(), 0, 12.dpToPxS(), 0)
            rightButton.background = createRippleDrawable(Color.TRANSPARENT, ZLColor.coffeeSoft)

            rightButton.clipChildren = true
            rightButton.clipToOutline = true
            box.addView(rightButton)


            // Menu icon 32dp wide and full height, tinted coffeeSoft; CENTER_INSIDE shrinks a
            // large drawable but never enlarges it.
            val v = android.widget.ImageView(context).also { v ->
                val plp = ConstraintLayout.LayoutParams(32.dpToPxS(), ConstraintLayout.LayoutParams.MATCH_PARENT)
                v.layoutParams = plp
                v.id = View.generateViewId()
                v.scaleType = ImageView.ScaleType.CENTER_INSIDE
                v.setImageDrawable(
                    ResourcesCompat.getDrawable(v.resources, R.drawable.popup_menu_h, context.theme)
                )
                v.imageTintList = ColorStateList.valueOf(ZLColor.coffeeSoft)
            }
            rightButton.addView(v)

            // clone copies the box's existing constraints first, so applying the set adds the
            // right-edge pin without dropping them.
            ConstraintSet().also { cs ->
                cs.clone(box)
                cs.connect(rightButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                cs.applyTo(box)
            }

        }
    }

    interface OnItemClickListener {
        fun onItemClick(playerId: String, playerName: String, isPro: Boolean)
        fun onRightButtonClick(playerId: String)
    }



    class CellHolder(var cell: OnlinePlayerCell) : RecyclerView.ViewHolder(cell)

    override fun onBindViewHolder(holder: CellHolder, position: Int) {

        with (holder.cell) {

            val userId = userDataArray[position].userId
            val username = userDataArray[position].username
            val isPro = userDataArray[position].isPro

            comAvatarView.update(userId)
            comAvatarView.name.text  = username.uppercase()
            // Hidden on the signed-in user's row; with no signed-in user the comparison is against
            // null, so every row shows it.
            rightButton.isVisible = LCUser.currentUser()?.objectId != userId

            // Full opacity only when availableCode is exactly "1"; any other code just dims the
            // button, and its click listener is still set.
            rightButton.alpha = if (userDataArray[position].availableCode == "1") 1.0f else 0.25f
            rightButton.setOnClickListener {
                listener.onRightButtonClick(userId)
            }

            // Listeners are set again on every bind, so a recycled cell never keeps an earlier
            // row's user id.
            setOnClickListener {
                if (userId != LCUser.currentUser()?.objectId) {
                    listener.onItemClick(userId, username, isPro)

                }
            }
        }
        /**
         * Binding past the limit pushes it 8 rows beyond: on a phone (limit 12), binding row 12
         * sets it to 20 and requests data for rows 0–19.
         */
        if (position >= maxRowRecord) {
            maxRowRecord = position + 8
            downloadAvatarAndX01ppd(false)
        }


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        return CellHolder(OnlinePlayerCell(context))
    }


    override fun getItemCount(): Int {
        return userDataArray.size
    }

    private fun downloadAvatarAndX01ppd(isHighPriority: Boolean) {
        val userIds = userDataArray.map { it.userId }

        // Example: with 30 users and a limit of 20, ids of rows 0–19 are sent; with 5 users, all 5
        // are sent.
        val slicedUserIds = userIds.take(kotlin.math.min(userIds.size, maxRowRecord))


        downloadX01ppdInfo_longList(slicedUserIds, isHighPriority)
        downloadAvatar_longList(slicedUserIds, isHighPriority)
    }

    /**
     * Reads redisKeys and redisValues as parallel lists indexed together, so redisValues needs at
     * least as many entries as redisKeys.
     */
    fun userDataArrayFetched(redisKeys: List<String>, redisValues: List<String>, isHighPriority: Boolean) {
        if (redisKeys.isNotEmpty()) {
            if (userDataArray.isEmpty()) {
                val d = ArrayList<OnlineUserData>()
                for (i in redisKeys.indices) {
                    d.add(OnlineUserData(
                        redisKey = redisKeys[i],
                        redisValue = redisValues[i]
                    ))
                }

                if (d.isNotEmpty()) {
                    userDataArray = d
                    notifyDataSetChanged()

                }
            } else {
                // 删除已经没有的数据
                val needSyncIndex = userDataArray.filter { !redisKeys.contains(it.redisKey) }

                if (needSyncIndex.isNotEmpty()) {
                    for (i in needSyncIndex) {
                        val index = userDataArray.indexOfFirst { it.redisKey == i.redisKey }

                        if (index >= 0) {
                            (userDataArray as MutableList<OnlineUserData>).removeAt(index)
                            notifyItemRemoved(index)
                        }
                    }

                    zlPrint("需要删除一部分")
                }

                // 新增之前没有的数据、更新之前有不同的数据
                // 已经更新好了再 update ui
                val mutableUserDataArray = userDataArray as MutableList<OnlineUserData>
                var needInsertRows: MutableList<String> = mutableListOf()
                val needUpdateRows = ArrayList<String>()
                // Runs after the removals, so only current rows are matched. A changed value
                // replaces the whole item. New keys are each added at position 0, so they end up
                // above the old rows in reverse order: rows [x] with keys [x, y, z] become [z, y,
                // x].
                for (i in redisKeys.indices) {
                    val index = mutableUserDataArray.indexOfFirst { it.redisKey == redisKeys[i] }
                    if (index >= 0) {
                        if (mutableUserDataArray[index].redisValue != redisValues[i]) {
                            mutableUserDataArray[index] = OnlineUserData(
                                redisKey = redisKeys[i],
                                redisValue = redisValues[i]
                            )
                            needUpdateRows.add(redisKeys[i])
                        }
                    } else {
                        mutableUserDataArray.add(0,OnlineUserData(
                            redisKey = redisKeys[i],
                            redisValue = redisValues[i]
                        ))
                        needInsertRows.add(redisKeys[i])
                    }
                }

                userDataArray = mutableUserDataArray

                if (needInsertRows.isNotEmpty()) {
                    zlPrint("需要新增一部分")
                    // Every new row sits at the top, so a single range starting at 0 covers all of
                    // them.
                    notifyItemRangeInserted(0, needInsertRows.size)
                }

                // 需要判断 needUpdateRows 里面的东西是不是需要更新的
                if (needUpdateRows.isNotEmpty()) {
                    // Positions are looked up only after every insertion, so the notified indexes
                    // match the final list rather than the shifting one inside the loop.
                    val realUpdateIndexes: MutableList<Int> = mutableListOf()
                    needUpdateRows.forEach { id ->
                        val index = userDataArray.indexOfFirst { it.redisKey == id}
                        if (index >= 0) {
                            realUpdateIndexes.add(index)
                        }
                    }


                    if (realUpdateIndexes.isNotEmpty()) {
                        zlPrint("需要更新一部分")
                        realUpdateIndexes.forEach {
                            notifyItemChanged(it)
                        }
                    }

                }
            }
        } else {
            // An empty key list clears the rows, and notifies only if there were rows to drop.
            if (userDataArray.isNotEmpty()) {
                userDataArray = ArrayList()
                notifyDataSetChanged()
            }

        }


        // Runs for every fetch, so an empty fetch passes an empty id list on.
        downloadAvatarAndX01ppd(isHighPriority)
    }



}
