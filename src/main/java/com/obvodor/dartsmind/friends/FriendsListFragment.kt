/*
 * Shows the signed-in user's friends as a one- or two-column RecyclerView, driven by the shared
 * LiveData `AppVars.playerInfoArray` and the view model's `queryStatus` and `friendRequestAmount`.
 * `onViewCreated` builds the views, wires observers and starts a load if needed. `loadFriendsList`
 * moves `queryStatus` through Loading to a result. The observers then toggle the spinner, the
 * empty-list guide and the adapter. A broadcast receiver refreshes single cells and the online
 * marks while the view exists, and `onPause`/`onResume` save the scroll state and stop or restart
 * online-id polling.
 */
package com.obvodor.dartsmind.friends

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.QueryStatus
import com.obvodor.dartsmind.appSupport.countFriendRequest
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.downloadAvatar_longList
import com.obvodor.dartsmind.appSupport.downloadFriendsList
import com.obvodor.dartsmind.appSupport.downloadX01ppdInfo_longList
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.views.EmptyListGuideView
import com.obvodor.dartsmind.zlSupport.ZLBarButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLGridLayoutManager
import com.obvodor.dartsmind.zlSupport.ZLLinearLayoutManager
import com.obvodor.dartsmind.zlSupport.restoreStateSafe
import com.obvodor.dartsmind.zlSupport.setMainFont

class FriendsListFragment : ZLEmptyNavFragment() {

    /**
     * Holds state that outlives the view: saved layout state, online ids, query status,
     * friend-request count and how many times the view was created.
     */
    private val model: FriendsListViewModel by viewModels()
    private lateinit var rightBarButton: ZLBarButton
    private lateinit var emptyGuideView: EmptyListGuideView
    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned in `onViewCreated` and unregistered in `onDestroyView`; stays null if the view was
     * never built.
     */
    private var mMessageReceiver: BroadcastReceiver? = null
    private lateinit var friendRequestBar: TextView
    /**
     * Inset the item decoration adds on each side of a cell. `windowInsetsUpdated` subtracts it
     * from the 12dp RecyclerView padding, so a cell's visible edge still sits 12dp from the list
     * edge.
     */
    val itemSideSpace = dpToPxS(2, navRatio)

    /**
     * Ignores taps while the page is inactive or the nav button is disabled. Otherwise it calls
     * `stopPageShortly` before navigating to user search.
     */
    private fun openSearchUser() {
        if (!isPageActive) {
            return
        }
        if (this.rightBarButton.isEnabled()) {
            stopPageShortly()
            val action = FriendsListFragmentDirections.actionFriendsListToSearchUser()
            findNavController().navigate(action)
        }
    }

    /**
     * Called from the `playerInfoArray` observer whenever no adapter is attached. It can run again
     * after the adapter was cleared for an empty list, so it rebuilds the layout manager and
     * decorations each time.
     */
    private fun createAdapter() {
        if (getActivity() == null || getContext() == null) {
            zlPrint("activity is null in createAdapter")
            return
        }
        removeSpinner(contentLayout)
        emptyGuideView.isGone = true
        val playerCount = AppVars.playerInfoArray.value?.count() ?: 0
        // `&&` binds tighter than `||`, so this means (portrait phone) or exactly one friend.
        // Example: a landscape phone with 3 friends gets a 2-column grid, while a tablet with 1
        // friend gets a single column.
        val isSingleColumn = (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) && (!ZLDevice.isPadSize) || playerCount == 1
        // spacing around each friend cell
        val itemDeco = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.left = itemSideSpace
                outRect.right = itemSideSpace
                // Grid rows get double bottom spacing; a single column gets one `itemSideSpace`.
                outRect.bottom = if (isSingleColumn) itemSideSpace else itemSideSpace * 2
            }
        }
        val layoutManager = if (isSingleColumn) ZLLinearLayoutManager(recyclerView.context)
        else ZLGridLayoutManager(recyclerView.context, 2)
        recyclerView.layoutManager = layoutManager
        // Clears old decorations first; otherwise each rebuild would stack another offset and
        // widen the gaps.
        while (recyclerView.itemDecorationCount > 0) recyclerView.removeItemDecorationAt(0)
        recyclerView.addItemDecoration(itemDeco)
        // The adapter starts with the online ids last stored in the model. Later changes reach it
        // through `updateOnlineStats` in the receiver.
        recyclerView.setAdapter(
            FriendsListAdapter(
                requireContext(),
                model.onlineIdSet,
                object : FriendsListAdapter.OnItemClickListener {
                    override fun onItemClick(playerId: String, playerName: String, isPro: Boolean) {
                        doIfPageActive {
                            val bundle = Bundle()
                            bundle.putString("playerId", playerId)
                            bundle.putString("playerName", playerName)
                            bundle.putBoolean("isPro", isPro)
                            findNavController().navigate(R.id.action_global_userProfile, bundle)
                        }
                    }
                }
            )
        )

        // Restores the scroll position saved in `onPause`, so returning to the page keeps the
        // place in the list.
        if (model.layoutState != null) {
            recyclerView.restoreStateSafe(model.layoutState)
        }
    }

    /**
     * Sets Loading first; the `queryStatus` observer then shows a spinner only if no cached array
     * exists. On success the count picks NoItem or HasItems, then avatars are requested for the
     * ids currently in `playerInfoArray`. On failure QueryError is set only when nothing is
     * cached, so a cached list stays on screen and the status is left as it is.
     */
    private fun loadFriendsList() {
        model.queryStatus.value = QueryStatus.Loading
        downloadFriendsList(
            { count ->
                if (count == 0) {
                    model.queryStatus.value = QueryStatus.NoItem
                } else {
                    model.queryStatus.value = QueryStatus.HasItems
                }

                val playerIds = AppVars.playerInfoArray.value?.map { it.id }?.toMutableList() ?: ArrayList()
                downloadAvatar_longList(playerIds)
            },
            { message ->
                val allPlayerIds = AppVars.playerInfoArray.value?.map { it.id } ?: arrayListOf()
                if (allPlayerIds.isEmpty()) {
                    model.queryStatus.value = QueryStatus.QueryError
                }
            }
        )
    }

    /**
     * With QueryError the guide offers a retry that reruns `loadFriendsList`; in every other
     * status it offers navigation to user search.
     */
    private fun setEmptyGuideViewText() {
        if (model.queryStatus.value == QueryStatus.QueryError) {
            emptyGuideView.guideMsg.text = context?.getString(R.string.failedToLoadFriendsList)
            emptyGuideView.guideButton.textView.text = context?.getString(R.string.btn_tryAgain)
            emptyGuideView.guideButton.setOnClickListener {
                loadFriendsList()
            }
        } else {
            emptyGuideView.guideMsg.text = context?.getString(R.string.noFriendsYet)
            emptyGuideView.guideButton.textView.text = context?.getString(R.string.addFriends)
            emptyGuideView.guideButton.setOnClickListener {
                val action = FriendsListFragmentDirections.actionFriendsListToSearchUser()
                findNavController().navigate(action)
            }
        }
    }

    /**
     * The bar shows only for a count of 1 or more, with singular and plural texts. Null, 0 or any
     * other value hides it.
     */
    private fun showFriendRequestBarIfNeed() {
        val amount = model.friendRequestAmount.value
        if (amount == null) {
            friendRequestBar.isGone = true
        } else if (amount >= 2) {
            friendRequestBar.isGone = false
            friendRequestBar.text = getString(R.string.xFriendRequests, amount.toString())
        } else if (amount == 1) {
            friendRequestBar.isGone = false
            friendRequestBar.text = getString(R.string.oneFriendRequest)
        } else {
            friendRequestBar.isGone = true
        }
    }

    /**
     * Takes the adapter position from the friend's index in `playerInfoArray`. It returns quietly
     * if the array is null or the id is absent.
     */
    private fun updateCellWithUserId(userId: String) {
        val index = (AppVars.playerInfoArray.value ?: return).indexOfFirst { it.id == userId }
        if (index >= 0) {
            recyclerView.adapter?.notifyItemChanged(index)
        }
    }

    /**
     * One `unregisterReceiver` call removes all three filter registrations made for this receiver
     * in `onViewCreated`.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mMessageReceiver?.let {
            requireContext().unregisterReceiver(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // Saved here and read in `createAdapter` when the view is rebuilt; online-id polling is
        // stopped while the page is hidden and restarted in `onResume`.
        model.layoutState = recyclerView.layoutManager?.onSaveInstanceState()
        imManager.stopRepeatGetOnlineIds()
    }

    override fun onResume() {
        super.onResume()
        imManager.tryToRepeatGetFriendsOnlineIds()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navBar.setTitle(getString(R.string.friends))
        navBar.setBackgroundColor(ZLColor.navBarColor)

        rightBarButton =
            ZLBarButton(requireContext(), R.drawable.add_friends_nav).apply {
                id = View.generateViewId()
            }
        navBar.setRightButton(rightBarButton) { openSearchUser() }

        // Wrapper for the friend-request bar; its constraints below set 12dp side margins and a
        // 220dp maximum width.
        val topLayout = ConstraintLayout(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            id = View.generateViewId()
        }
        contentLayout.addView(topLayout)

        friendRequestBar = TextView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPxS(34, navRatio))
            id = View.generateViewId()
            background = createRippleDrawable(
                ZLColor.blueSoft,
                ZLColor.grayRipple_soft,
                dpToPx(12))
            gravity = Gravity.CENTER
            setMainFont(18f, navRatio)
            setTextColor(Color.WHITE)

            setOnClickListener {
                val action = FriendsListFragmentDirections.actionFriendsListToFriendRequestList()
                findNavController().navigate(action)
            }

            // Starts hidden; `showFriendRequestBarIfNeed` reveals it once `friendRequestAmount` is
            // known.
            isGone = true
        }
        ViewHelpers.addViewAndCloneConstraints(topLayout, friendRequestBar, topLayout).apply {
            connect(friendRequestBar.id, ConstraintSet.TOP, topLayout.id, ConstraintSet.TOP, dpToPxS(12))
            connect(friendRequestBar.id, ConstraintSet.BOTTOM, topLayout.id, ConstraintSet.BOTTOM)
            applyTo(topLayout)
        }

        recyclerView = RecyclerView(
            requireContext()
        ).apply {
            // A height of 0 means match-constraint: the list fills the space between the bottom of
            // `topLayout` and the bottom of the content layout.
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
            )
            id = View.generateViewId()

            val thumbColor = darker(ZLColor.grayLight, .15f)
            verticalScrollbarThumbDrawable = GradientDrawable().apply {
                setColor(thumbColor)
            }
            isVerticalScrollBarEnabled = true
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            isScrollbarFadingEnabled = true
            clipToPadding = false
        }
        // Without an animator, the frequent `notifyItemChanged` calls from broadcasts redraw cells
        // in place, with no change animation.
        recyclerView.itemAnimator = null
        contentLayout.addView(recyclerView)

        emptyGuideView = EmptyListGuideView(requireContext(), ZLColor.blackSoft, navRatio).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            isVisible = false
        }
        contentLayout.addView(emptyGuideView)

        val constraints = ConstraintSet()
        constraints.clone(contentLayout)
        constraints.apply {
            connect(topLayout.id, ConstraintSet.TOP, contentLayout.id, ConstraintSet.TOP)
            connect(topLayout.id, ConstraintSet.LEFT, contentLayout.id, ConstraintSet.LEFT, dpToPxS(12, navRatio))
            connect(topLayout.id, ConstraintSet.RIGHT, contentLayout.id, ConstraintSet.RIGHT, dpToPxS(12, navRatio))
            constrainMaxWidth(topLayout.id, dpToPxS(220, navRatio))
            connect(recyclerView.id, ConstraintSet.TOP, topLayout.id, ConstraintSet.BOTTOM)
            connect(recyclerView.id, ConstraintSet.BOTTOM, contentLayout.id, ConstraintSet.BOTTOM)
            connect(emptyGuideView.id, ConstraintSet.TOP, contentLayout.id, ConstraintSet.TOP, dpToPxS(80, navRatio))

        }.applyTo(contentLayout)

        // The guide shows only when no adapter is attached and loading has finished. The spinner
        // is shown only for a load with no cached array, so a refresh over an existing list stays
        // silent.
        model.queryStatus.observe(viewLifecycleOwner) { status ->
            emptyGuideView.isVisible = (recyclerView.adapter == null) && (status != QueryStatus.Loading)
            setEmptyGuideViewText()
            if (status == QueryStatus.Loading) {
                if (AppVars.playerInfoArray.value == null) {
                    contentLayout.showSpinner(null, -1)
                }
            } else {
                removeSpinner(contentLayout)
            }
        }

        // Read before the increment near the end of this method, so it is true only on the first
        // view creation for this view model. It is passed to the download helpers and decides
        // whether the array observer forces Stop.
        val isFirstView = model.viewCreatedAmount == 0
        AppVars.playerInfoArray.observe(viewLifecycleOwner) { array ->
            if (array.isNullOrEmpty()) {
                recyclerView.adapter = null
                setEmptyGuideViewText()
            } else {
                if (recyclerView.adapter == null) {
                    createAdapter()
                } else {
                    recyclerView.adapter?.notifyDataSetChanged()
                }
                val playerIds = array.map { it.id }
                downloadX01ppdInfo_longList(playerIds, isFirstView)
                downloadAvatar_longList(ArrayList(playerIds), isFirstView)
                // Restarts online-id polling for the current friends after each non-empty update.
                imManager.tryToRepeatGetFriendsOnlineIds()
            }
            // On a later view creation the status is forced to Stop after each array emission.
            // Stop counts as not-Loading, so the spinner is removed and the guide may show.
            if (!isFirstView) {
                model.queryStatus.value = QueryStatus.Stop
            }
        }

        model.friendRequestAmount.observe(viewLifecycleOwner) {
            showFriendRequestBarIfNeed()
        }

        // Loads on the first creation or when no array is cached, but never starts a second load
        // while one is already marked Loading.
        if ((model.viewCreatedAmount == 0 || AppVars.playerInfoArray.value == null) && model.queryStatus.value != QueryStatus.Loading) {
            loadFriendsList()
        }

        // ---- register for userProfile update ----
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    IntentActionName.AvatarImageDataUpdatedBroadcast.text -> {
                        val playerId = intent.getStringExtra("playerId") ?: return
                        updateCellWithUserId(playerId)
                    }
                    IntentActionName.X01ppdFetchedBroadcast.text -> {
                        val playerId = intent.getStringExtra("playerId") ?: return
                        updateCellWithUserId(playerId)
                    }
                    IntentActionName.OnlineIdsUpdatedBroadcast.text -> {
                        val array = intent.getStringArrayExtra("onlineIdSet")
                        // A missing extra is treated as an empty set. The set is also stored in
                        // the model so that a rebuilt adapter starts with it.
                        val onlineIdSet = array?.toSet() ?: setOf()
                        model.onlineIdSet = onlineIdSet
                        val adapter = recyclerView.adapter as? FriendsListAdapter
                        adapter?.updateOnlineStats(onlineIdSet)
                    }
                }
            }
        }
        // The same receiver is registered once per action, each not exported, so only this app's
        // broadcasts reach it.
        ContextCompat.registerReceiver(
            requireContext(),
            mMessageReceiver,
            IntentFilter(IntentActionName.AvatarImageDataUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            mMessageReceiver,
            IntentFilter(IntentActionName.X01ppdFetchedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            mMessageReceiver,
            IntentFilter(IntentActionName.OnlineIdsUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Incremented after the checks above, so those checks see the count from before this
        // creation.
        model.viewCreatedAmount += 1

        // Stores only a changed count. The list is reloaded on a change only from the second view
        // creation on; for example, on the first creation the counter is already 1 here, so no
        // reload happens.
        countFriendRequest({ amount ->
            if (model.friendRequestAmount.value != amount) {
                model.friendRequestAmount.value = amount
                if (model.viewCreatedAmount >= 2) {
                    loadFriendsList()
                }
            }
        })

        // Applies the current insets now, since no inset callback may arrive after the views are
        // built.
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)

        // When the bottom inset is at least `AppVars.dotNavH`, the whole content is padded above
        // it. Otherwise only the list's bottom padding grows by the inset. With `clipToPadding`
        // false, the cells can then scroll under the inset while the last cell can still scroll
        // clear of it.
        if (insets.bottom >= AppVars.dotNavH) {
            contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, insets.bottom)
            recyclerView.setPadding(dpToPxS(12) - itemSideSpace, dpToPxS(12), dpToPxS(12) - itemSideSpace, dpToPxS(12) - itemSideSpace)
        } else {
            contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, 0)
            recyclerView.setPadding(
                dpToPxS(12) - itemSideSpace,
                dpToPxS(12),
                dpToPxS(12) - itemSideSpace,
                dpToPxS(12) - itemSideSpace + insets.bottom)
        }
    }
}
