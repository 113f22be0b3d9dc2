/*
 * Shows the signed-in user's incoming friend requests and lets each one be accepted or declined.
 * It first reads "FriendRequest" rows addressed to the user and deletes the ones whose sender is
 * already in AppVars.playerInfoArray. It then loads the remaining senders' "_User" rows and turns
 * them into PlayerInfo items. The view model holds the results, one RequestActionStatus per row,
 * the overall QueryStatus and the saved scroll state. The fragment observes queryStatus to switch
 * between spinner, empty or error guide, and list, and observes actionStatusArray to push row
 * states into the adapter. An accept checks both users' friend counts against the cap before
 * following the sender.
 */
package com.obvodor.dartsmind.friends

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCCloud
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import cn.leancloud.im.v2.messages.LCIMTextMessage
import cn.leancloud.json.JSONObject
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.QueryStatus
import com.obvodor.dartsmind.appSupport.TrustInfoManager
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.downloadAvatar_smallAmount
import com.obvodor.dartsmind.appSupport.downloadX01ppdInfo_smallAmount
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.removeInvalidNameCharacters
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.views.EmptyListGuideView
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLLinearLayoutManager
import com.obvodor.dartsmind.zlSupport.restoreStateSafe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class FriendRequestListFragment : ZLEmptyNavFragment() {
    /**
     * Created through viewModels(), so its state outlives view recreation, which is why the
     * initial query runs only while queryStatus is still null.
     */
    private val model: FriendRequestListViewModel by viewModels()

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyGuideView : EmptyListGuideView
    /**
     * Height of the transparent spacer between rows. windowInsetsUpdated subtracts it from the
     * list's bottom padding, because DividerItemDecoration also adds this offset below the last
     * row.
     */
    private val dividerH = dpToPxS(4, navRatio)
    /**
     * Friend cap applied to both the accepting user and the sender, and passed as an argument to
     * both limit toasts.
     */
    private val maxFriendsAmount = 300

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navBar.setTitle(getString(R.string.friendRequest))
        navBar.setBackgroundColor(ZLColor.navBarColor)
        contentLayout.apply {
            recyclerView = RecyclerView(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
                id = View.generateViewId()
                // Lets rows scroll through the padding that windowInsetsUpdated sets, including
                // the bottom inset under gesture navigation.
                clipToPadding = false
                this.layoutManager = ZLLinearLayoutManager(requireContext())
                // With no animator, the notifyItemChanged calls from avatar loads and status
                // changes rebind rows in place without the default change crossfade.
                this.itemAnimator = null

                val dividerDecor = DividerItemDecoration(
                    requireContext(),
                    DividerItemDecoration.VERTICAL
                ).apply {
                    // A colourless drawable with only a height, so the decoration acts purely as
                    // dividerH of vertical spacing.
                    val dividerSpacer = GradientDrawable()
                    dividerSpacer.setColor(Color.TRANSPARENT)
                    dividerSpacer.setSize(0, dividerH)
                    setDrawable(dividerSpacer)
                }
                addItemDecoration(dividerDecor)
            }
            emptyGuideView = EmptyListGuideView(requireContext(), ZLColor.blackSoft, navRatio).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                id = View.generateViewId()
                // Stays hidden until showEmptyGuideView shows it for NoItem or QueryError.
                visibility = View.INVISIBLE
            }
        }
        contentLayout.addView(recyclerView)
        contentLayout.addView(emptyGuideView)
        val guideViewSpacer = dpToPxS(80, navRatio)
        val set = ConstraintSet()
        set.clone(contentLayout)
        // Only the top edge is constrained, so the guide sits 80 scaled dp below the top of
        // contentLayout.
        set.connect(emptyGuideView.id, ConstraintSet.TOP, contentLayout.id, ConstraintSet.TOP, guideViewSpacer)
        set.applyTo(contentLayout)

        // Observers bound to viewLifecycleOwner get the current value again when the view is
        // recreated, so a stored HasItems rebuilds the adapter from model data without querying
        // the server again.
        model.queryStatus.observe(viewLifecycleOwner) { onQueryStatusChanged(it) }
        model.actionStatusArray.observe(viewLifecycleOwner) { updateActionStatuses(it) }

        // The query runs only on first creation; later views reuse whatever status the model
        // already has, including Loading.
        if (model.queryStatus.value == null) { findFriendRequest() }
        // 初始化完成
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    private fun findFriendRequest() {
        // With no signed-in user nothing is queried and the status stays null.
        val user : LCUser = LCUser.currentUser() ?: return
        val selfId = user.objectId

        model.queryStatus.value = QueryStatus.Loading
        contentLayout.showSpinner(null, -1)

        val query = LCQuery<LCObject>("FriendRequest")
        query.whereEqualTo("toId", selfId)
        // At most 100 incoming requests are read in one pass.
        query.limit = 100
        query.selectKeys(listOf("fromId","toId"))
        query.cachePolicy = LCQuery.CachePolicy.NETWORK_ONLY
        query.findInBackground().subscribe(object : Observer<MutableList<LCObject>> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(objects: MutableList<LCObject>) {
                if (objects.isNotEmpty()) {
                    // 根据请求找到的数据清理服务器中多余的记录
                    val duplicateIds = mutableListOf<String>()
                    // Null when there is no local friend list; then no request counts as already
                    // handled.
                    val localIds = AppVars.playerInfoArray.value?.map { it.id }

                    // 删除本地已存在的友请求脏数据
                    localIds?.let { ids ->
                        objects.forEach {
                            // Example: requests from A, B and C while B is already a local friend.
                            // B's records are deleted in both directions, and finalIds becomes [A,
                            // C].
                            val otherId = it.get("fromId") as String
                            if (otherId in ids) {
                                duplicateIds.add(otherId)
                                deleteFriendRequest(selfId, otherId)
                            }
                        }
                    }
                    // 删除网络请求中已存在的重复好友请求
                    val otherIds = objects.map { it.get("fromId") as String }
                    // Repeated requests from the same sender stay in the list. The user query
                    // returns one row per matching objectId, so they still give a single item.
                    val finalIds = otherIds.filter { it !in duplicateIds }.toMutableList()
                    findUserByIds(finalIds)
                } else {
                    model.queryStatus.value = QueryStatus.NoItem
                }
            }
            // Any failure becomes QueryError, and the guide then offers a retry button.
            override fun onError(e: Throwable) { model.queryStatus.value = QueryStatus.QueryError }
            override fun onComplete() {}
        })
    }

    /**
     * Because both fields may be either id, this matches A→B and B→A records alike. Matches are
     * queued with deleteEventually, and errors are ignored.
     */
    private fun deleteFriendRequest(idA: String, idB: String) {
        val query = LCQuery<LCObject>("FriendRequest")
        query.whereContainedIn("toId", listOf(idA, idB))
        query.whereContainedIn("fromId", listOf(idA, idB))
        query.selectKeys(listOf("fromId","toId"))
        query.cachePolicy = LCQuery.CachePolicy.NETWORK_ONLY
        query.findInBackground().subscribe(object : Observer<MutableList<LCObject>> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(objects: MutableList<LCObject>) {
                if (objects.isNotEmpty()) { objects.forEach { it.deleteEventually() } }
            }
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
    }

    private fun findUserByIds(userIds: MutableList<String>) {
        val selfId = LCUser.currentUser()?.objectId ?: return
        val keys = listOf("username","isPro","coins","avgDartsTime","goodPct")
        val query = LCQuery<LCObject>("_User")
        query.whereContainedIn("objectId", userIds)
        // The limit equals the number of ids, since at most one user row exists per id.
        query.limit = userIds.size
        query.selectKeys(keys)
        query.cachePolicy = LCQuery.CachePolicy.NETWORK_ONLY
        query.findInBackground().subscribe(object : Observer<MutableList<LCObject>>{
            override fun onNext(users: MutableList<LCObject>) {
                if (users.isNotEmpty()) {
                    val newArr = mutableListOf<PlayerInfo>()
                    users.forEach {
                        val id = it.objectId!!
                        // A missing or non-boolean isPro counts as false.
                        val isPro = it.get("isPro") == true
                        val name = it.get("username") as String
                        val joinDate = it.createdAt
                        val p = PlayerInfo(id, name = name, isPro = isPro, createDate = joinDate)
                        newArr.add(p)
                        // 保存选手信息的 TrustInfo
                        val coins = (it.get("coins") as? Number)?.toDouble()
                        val cleanPct = (it.get("goodPct") as? Number)?.toDouble()
                        val toThrow = (it.get("avgDartsTime") as? Number)?.toDouble()
                        // Trust input order is isPro as 1.0 or 0.0, then coins, goodPct and
                        // avgDartsTime; absent or non-numeric values become null.
                        val toThrowInput = listOf(if (isPro) 1.0 else 0.0, coins, cleanPct, toThrow)
                        TrustInfoManager.updateData(it.objectId!!, toThrowInput)
                    }
                    // Results and statuses must be stored before HasItems is posted, because its
                    // observer calls createAdapter, which reads both and force-unwraps
                    // actionStatusArray.
                    model.resultPlayerInfoArray = newArr
                    // One Default status per user, index-aligned with resultPlayerInfoArray.
                    model.actionStatusArray.value = MutableList(users.size) { RequestActionStatus.Default }
                    model.queryStatus.value = QueryStatus.HasItems

                    val ids = users.map { it.objectId!! }
                    // Downloads start after the adapter exists; their callbacks find the row by id
                    // rather than by position.
                    downloadAvatar_smallAmount(ids, needKeepData = true){ id, bitmap -> notifyAvatarLoaded(id, bitmap) }
                    downloadX01ppdInfo_smallAmount(ids) { notifyPlayerItemChanged(it) }
                } else {
                    model.queryStatus.value = QueryStatus.NoItem
                    // When the only requested id matches no user, that stale request is deleted.
                    if (userIds.size == 1) {
                        deleteFriendRequest(selfId, userIds[0])
                    }
                }
            }
            override fun onError(e: Throwable) { model.queryStatus.value = QueryStatus.QueryError }
            override fun onComplete() {}
            override fun onSubscribe(d: Disposable) {}
        })
    }

    /**
     * A null bitmap leaves the row as it is.
     */
    private fun notifyAvatarLoaded(id: String, bm: Bitmap?) {
        if (bm != null) {
            notifyPlayerItemChanged(id)
        }
    }

    private fun notifyPlayerItemChanged(id: String) {
        // An id with no row gives -1 and is ignored, and nothing happens while no
        // FriendRequestListAdapter is attached.
        val i = model.resultPlayerInfoArray.indexOfFirst { it.id == id }
        if (i >= 0) {
            (recyclerView.adapter as? FriendRequestListAdapter)?.notifyItemChanged(i)
        }
    }

    /**
     * Handler for the guide's retry button; it restarts the whole query from Loading.
     */
    private fun retryFindFriendRequest(view: View) {
        findFriendRequest()
    }

    /**
     * Before HasItems there is no adapter, so changes are dropped; createAdapter later hands over
     * the current array directly.
     */
    private fun updateActionStatuses(newArray: MutableList<RequestActionStatus>?) {
        newArray?.let {
            (recyclerView.adapter as? FriendRequestListAdapter)?.updateActionStatus(it)
        }
    }

    private fun onQueryStatusChanged(status: QueryStatus?) {
        // Loading shows the spinner, HasItems builds the list, NoItem and QueryError both show the
        // guide, and null does nothing.
        when (status) {
            QueryStatus.Loading -> { contentLayout.showSpinner(null, -1) }
            QueryStatus.HasItems -> createAdapter()
            QueryStatus.NoItem -> { showEmptyGuideView() }
            QueryStatus.QueryError -> { showEmptyGuideView() }
            else -> {}
        }
    }

    /**
     * Builds a fresh adapter on every HasItems, including after view recreation, then restores any
     * scroll state saved in onPause.
     */
    private fun createAdapter() {
        contentLayout.removeSpinner()
        emptyGuideView.visibility = View.INVISIBLE
        val adapter = FriendRequestListAdapter(
            context = requireContext(),
            playerInfoArray = model.resultPlayerInfoArray,
            actionStatusArray = model.actionStatusArray.value!!,
            object : FriendRequestListAdapter.OnItemClickListener {
                override fun onItemClick(index: Int, userId: String, isAccept: Boolean) {
                    // 如果Page沒準備好則不操作
                    if (!isPageActive) return
                    stopPageShortly()
                    // 将此Item的状态改为Processing,即显示Spinner的状态
                    setActionStatus(RequestActionStatus.Processing, index)
                    // Without a user, the home-page flag is raised and the row is left in
                    // Processing.
                    val selfUser = LCUser.currentUser() ?: run {
                        AppVars.popToHomePageFlag.value = true
                        return
                    }
                    val selfId = selfUser.objectId
                    if (isAccept) {
                        // 檢查有沒有達到好友上線
                        val userAmount = LCUser.currentUser().get("friendsAmount") as Int
                        // The user's own count comes from the locally held user object. The
                        // sender's count is then fetched fresh from the server.
                        if (userAmount >= maxFriendsAmount) {
                            setActionStatus(RequestActionStatus.Default, index)
                            AppVars.actionToastInfoFlag.value = ActionToastInfo(
                                R.string.youHaveReachedMaxFriendsAmount,
                                listOf(maxFriendsAmount.toString())
                            )
                            return
                        }
                        val q = LCQuery<LCObject>("_User")
                        q.selectKeys(listOf("friendsAmount"))
                        q.cachePolicy = LCQuery.CachePolicy.NETWORK_ONLY
                        q.getInBackground(userId).subscribe(object : Observer<LCObject>{
                            override fun onSubscribe(d: Disposable) {}
                            override fun onNext(t: LCObject) {
                                // Example: a sender with 300 friends gets the "x has reached"
                                // toast with their name and 300, while 299 goes on to
                                // acceptFriendRequest.
                                val targetAmount = t.get("friendsAmount") as Int
                                if (targetAmount >= maxFriendsAmount) {
                                    setActionStatus(RequestActionStatus.Default, index)
                                    AppVars.actionToastInfoFlag.value = ActionToastInfo(
                                        R.string.xHasReachedMaxFriendsAmount,
                                        listOf(model.resultPlayerInfoArray[index].name, maxFriendsAmount.toString())
                                    )
                                } else {
                                    acceptFriendRequest(selfId, userId, index)
                                }
                            }
                            override fun onError(e: Throwable) {
                                setActionStatus(RequestActionStatus.Default, index)
                                AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToAcceptFriendRequest)
                            }
                            override fun onComplete() {}

                        })
                    } else {
                        // 拒绝好友请求
                        val q = LCQuery<LCObject>("FriendRequest")
                        q.whereEqualTo("toId", selfId)
                        q.whereEqualTo("fromId", userId)
                        q.selectKeys(listOf("fromId","toId"))
                        q.cachePolicy = LCQuery.CachePolicy.NETWORK_ONLY
                        q.findInBackground().subscribe(object : Observer<MutableList<LCObject>> {
                            override fun onNext(objects: MutableList<LCObject>) {
                                if (objects.isNotEmpty()) { objects.forEach { it.deleteEventually() }}
                                setActionStatus(RequestActionStatus.Declined, index)
                            }
                            // A failed lookup returns the row to Default so it can be tapped
                            // again.
                            override fun onError(e: Throwable) { setActionStatus(RequestActionStatus.Default, index) }
                            override fun onSubscribe(d: Disposable) {}
                            override fun onComplete() {}
                        })
                    }
                }
            }
        )
        recyclerView.adapter = adapter
        if (model.layoutState != null) {
            recyclerView.restoreStateSafe(model.layoutState)
        }
    }

    /**
     * Runs after both cap checks pass: follow the sender, mark the row Accepted, bump both
     * counters, clear the requests, notify the sender and add them to the shared friend list.
     */
    private fun acceptFriendRequest(selfId: String, playerId: String, index: Int) {
        val selfUser = LCUser.currentUser() ?: return

        // When followInBackground returns null, no callback runs and the row stays in Processing.
        selfUser.followInBackground(playerId)?.subscribe(object : Observer<JSONObject>{
            override fun onNext(t: JSONObject) {
                zlPrint("关注用户成功")
                // Accepted is set as soon as the follow succeeds, before the counter, cleanup and
                // message calls, whose outcomes are not checked.
                setActionStatus(RequestActionStatus.Accepted, index)
                listOf(selfId, playerId).forEach { uid ->
                    val userMap = mapOf("userId" to uid, "incrementKey" to "friendsAmount", "incrementAmount" to 1)
                    // The cloud function is called once per user with an increment of 1 on
                    // friendsAmount; results and errors are ignored.
                    LCCloud.callFunctionInBackground<Any>("incrementKeyByUserId",userMap)
                        .subscribe(object : Observer<Any>{
                            override fun onSubscribe(d: Disposable) {}
                            override fun onNext(t: Any) {}
                            override fun onError(e: Throwable) {}
                            override fun onComplete() {}
                        })
                }

                // Removes the request records in both directions.
                deleteFriendRequest(selfId, playerId)
                // 发送添加好友成功消息
                val selfUser = LCUser.currentUser()!!
                val selfName = removeInvalidNameCharacters(selfUser.username)
                val textMessage = LCIMTextMessage()
                // The receiver gets the accepting user's id and cleaned name joined by "|".
                textMessage.text = "$selfId|$selfName"
                // msgCat marks the message as an accepted friend request.
                textMessage.attrs = mapOf("msgCat" to DartIMCat.AcceptFriendRequest.text, "appVersion" to "4.2.27")
                imManager.sendTextIM(
                    textIM = textMessage,
                    receiverIds =  listOf(playerId),
                    conversationName = "sns"
                )
                // 更新好友列表公共数据
                val newFriend = model.resultPlayerInfoArray.firstOrNull { it.id == playerId }
                newFriend?.let {
                    // The shared list is changed in place when it is a MutableList and skipped
                    // otherwise. The next findFriendRequest therefore treats this player as an
                    // existing friend.
                    val oldPlayerArray = AppVars.playerInfoArray.value as? MutableList<PlayerInfo>
                    oldPlayerArray?.add(0,it)
                }
            }
            override fun onError(e: Throwable) {
                // The row returns to Default so the user can try again.
                AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToAcceptFriendRequest)
                setActionStatus(RequestActionStatus.Default, index)
            }
            override fun onComplete() {}
            override fun onSubscribe(d: Disposable) {}
        })
    }

    /**
     * Changes the same list and sets it back as the value so observers fire and reach the adapter.
     * actionStatusArray must already hold an entry at index, which findUserByIds ensures.
     */
    private fun setActionStatus(status: RequestActionStatus, index: Int) {
        val array = model.actionStatusArray.value!!
        array[index] = status
        model.actionStatusArray.value = array
    }

    private fun showEmptyGuideView() {
        contentLayout.removeSpinner()
        emptyGuideView.visibility = View.VISIBLE
        // NoItem shows the no-requests text without a button. QueryError shows the failure text
        // with a try-again button that reruns the query.
        if (model.queryStatus.value == QueryStatus.NoItem) {
            emptyGuideView.guideMsg.text = getString(R.string.noFriendRequest)
            emptyGuideView.guideButton.visibility = View.INVISIBLE
        } else {
            emptyGuideView.guideMsg.text = getString(R.string.failedToLoadFriendRequest)
            emptyGuideView.guideButton.visibility = View.VISIBLE
            emptyGuideView.guideButton.textView.text = getString(R.string.btn_tryAgain)
            emptyGuideView.guideButton.setOnClickListener { retryFindFriendRequest(it) }
        }
    }

    // WindowInsets
    override fun windowInsetsUpdated(winInsets: Insets) {
        super.windowInsetsUpdated(winInsets)

        // A bottom inset of at least dotNavH is treated as a button navigation bar, and
        // contentLayout is padded above it. Otherwise the inset is added to the list's own bottom
        // padding, so rows scroll behind the gesture area.
        if (winInsets.bottom >= AppVars.dotNavH) {
            // 非手势导航
            contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, winInsets.bottom)
            // Example: 12 scaled dp minus dividerH, plus the dividerH offset of the last row,
            // leaves an even 12 scaled dp gap at the bottom.
            recyclerView.setPadding(dpToPxS(12), dpToPxS(12), dpToPxS(12), dpToPxS(12)-dividerH)
        } else {
            // 手势导航
            contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, 0)
            recyclerView.setPadding(dpToPxS(12), dpToPxS(12), dpToPxS(12), dpToPxS(12)-dividerH+winInsets.bottom)
        }
    }

    // 生命周期
    override fun onPause() {
        super.onPause()
        // Saves the scroll position in the model so createAdapter can restore it when the view is
        // rebuilt.
        model.layoutState = recyclerView.layoutManager?.onSaveInstanceState()
    }
}
