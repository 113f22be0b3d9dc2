/*
 * Builds a user-search screen entirely in code: a search bar under the nav bar, a keyword strip, a
 * result list and an empty-state guide, all attached to layouts provided by ZLEmptyNavFragment.
 * Pressing the keyboard's search action normalises and lowercases the text, clears the bar and
 * calls findUserByKeyword. That function queries the LeanCloud `_User` table and stores the
 * results in SearchUserViewModel. It then sets queryStatus, whose observer shows the spinner, the
 * empty guide or a freshly built adapter. Per-row button states live in model.actionStatusArray,
 * which is index-aligned with the result list. The row click handler and the global friend-list
 * observer both rewrite that array, and its observer pushes each new value into the adapter.
 */
package com.obvodor.dartsmind.friends

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import com.google.android.material.textfield.TextInputLayout
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.TrustInfoManager
import com.obvodor.dartsmind.appSupport.downloadAvatar_smallAmount
import com.obvodor.dartsmind.appSupport.sendFriendRequest
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.appSupport.QueryStatus
import com.obvodor.dartsmind.appSupport.colorStateListOf
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.focusAndShowKeyboard
import com.obvodor.dartsmind.appSupport.hideSoftKeyboard
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.removeDuplicatedWhiteSpace
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.views.EmptyListGuideView
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLButtonStyle
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEditText
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.restoreStateSafe
import com.obvodor.dartsmind.zlSupport.setMainFont
import com.obvodor.dartsmind.zlSupport.ZLLinearLayoutManager
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.Locale

/**
 * The view tree is rebuilt in every onViewCreated, while the search text, results, row states and
 * scroll position stay in model, so a recreated view can redraw the last search.
 */
class SearchUserFragment : ZLEmptyNavFragment(){
    private val model: SearchUserViewModel by viewModels()

    /**
     * All of these are assigned in onViewCreated; calling any helper below before that point
     * throws an uninitialised-property error.
     */
    private lateinit var searchBarContainer: ConstraintLayout
    private lateinit var editText: ZLEditText
    private lateinit var cancelSearchButton: ZLButton
    private lateinit var keywordBar: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyGuideView: EmptyListGuideView

    /**
     * Validates the typed username live and mirrors the text into model.savedInputText on every
     * change, which onViewCreated reads back when the view is recreated.
     */
    inner class SearchTextWatcher (private val inputLayout: TextInputLayout,
                                   private val editText: ZLEditText): TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // 可选实现
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {
            model.savedInputText = editText.text.toString()

            // 校验输入的正则表达式
            val regex = Regex("^[a-zA-Z0-9._-]+\$")
            // Three outcomes: an empty field clears both messages; a valid name such as
            // "bob.smith" shows the hint; "bob smith" fails because a space is outside the allowed
            // class, so the error is shown. The other message is cleared each time, so only one is
            // ever set.
            if (editable == null || editable.isEmpty()){
                inputLayout.helperText = null
                inputLayout.error = null

            }
            else if (!regex.matches(editable)) {
                inputLayout.helperText = null
                inputLayout.error = getString(R.string.usernameConsistError)
            } else {
                inputLayout.error = null
                inputLayout.helperText = getString(R.string.usernameHint)
            }
        }
    }

    /**
     * beginDelayedTransition records the bar's current bounds and animates to the next layout
     * pass. Callers therefore change visibility just before calling this, in the same frame, so
     * the cancel button appearing and the field resizing animate over 160 ms.
     */
    private fun animateSearchBar(){
        // 设置动画持续时间和插值器
        val animationDuration: Long = 160
        val transitionSet = AutoTransition().apply {
            duration = animationDuration
            interpolator = DecelerateInterpolator()
        }

        // 启动动画
        TransitionManager.beginDelayedTransition(searchBarContainer, transitionSet)

    }

    /**
     * Clears the stored and visible text and drops focus. Clearing focus also fires
     * onSearchFocusChanged, which hides the cancel button again.
     */
    private fun resetSearchBar(){
        model.savedInputText = ""
        editText.setText("")
        hideSoftKeyboard(requireActivity())
        editText.clearFocus()

        cancelSearchButton.visibility = View.GONE
        animateSearchBar()
    }

    /**
     * Mutates the shared list in place, then reassigns the same instance so LiveData notifies its
     * observers. The `!!` assumes a search has already filled the list; index is the row position,
     * which matches resultPlayerInfoArray.
     */
    private fun setActionStatus(status: SearchResultActionStatus, index: Int){
        val l = model.actionStatusArray.value!!
        l[index] = status
        model.actionStatusArray.value = l
    }

    /**
     * Returns silently with no logged-in user. Setting keyword and Loading first updates the
     * keyword strip and the spinner before the network call.
     */
    private fun findUserByKeyword(keyword: String) {
        if (LCUser.currentUser() == null) return

        model.keyword.value = keyword
        model.queryStatus.value = QueryStatus.Loading
        showSpinner(contentLayout, null, withAlpha(ZLColor.graySoft, 0.4F))

        val needKeys = listOf("username", "isPro", "coins", "avgDartsTime", "goodPct")
        val query: LCQuery<LCUser> = LCQuery("_User")
        // Substring match on the lowercased keyword, so "ann" matches "joanna". The query returns
        // at most 30 users, fetches only needKeys, and always goes to the network.
        query.whereContains("username", keyword.lowercase())
        query.limit = 30
        query.selectKeys(needKeys)
        query.cachePolicy = LCQuery.CachePolicy.NETWORK_ONLY
        query.findInBackground().subscribe(object : Observer<List<LCUser>> {
            // 开始查找时返回 Disposable（无作用）
            override fun onSubscribe(disposable: Disposable) {}

            // 根据条件查找到的结果
            override fun onNext(list: List<LCUser>) {
                // Like FriendRequestListFragment.findUserByIds: one PlayerInfo per user, and the
                // user's trust info (isPro, coins, goodPct, avgDartsTime) for the avatar view.
                val infoArray = mutableListOf<PlayerInfo>()
                // Keyed by objectId. Each value holds four entries in fixed order: pro flag as 1.0
                // or 0.0, then coins, goodPct and avgDartsTime. For example, a pro user with 120
                // coins and no goodPct gives [1.0, 120.0, null, avgDartsTime].
                val trustInfoDict = mutableMapOf<String, List<Double?>>()
                for (user in list) {
                    val isPro = user.getBoolean("isPro")
                    infoArray.add(PlayerInfo(user.objectId, user.username, isPro, user.createdAt))
                    // `as? Number` turns a missing or non-numeric field into null instead of
                    // throwing.
                    val coins = (user.get("coins") as? Number)?.toDouble()
                    val goodPct = (user.get("goodPct") as? Number)?.toDouble()
                    val avgDartsTime = (user.get("avgDartsTime") as? Number)?.toDouble()
                    val trustInfo = listOf(if (isPro) 1.0 else 0.0, coins, goodPct, avgDartsTime)
                    TrustInfoManager.updateData(user.objectId, trustInfo)
                    trustInfoDict[user.objectId] = trustInfo
                }

                model.resultPlayerInfoArray = infoArray
                model.resultTrustInfoDict = trustInfoDict
                // A result that is a friend, or myself, cannot be added.
                val selfId = LCUser.currentUser()?.objectId
                val friendIds = AppVars.playerInfoArray.value?.map { it.id } ?: listOf()
                // Built in the same order as infoArray, so index i in both lists refers to one
                // user. setActionStatus and the friend-list observer rely on this. The self check
                // comes first, so your own entry is never shown as AlreadyFriend.
                model.actionStatusArray.value = infoArray.map {
                    when (it.id) {
                        selfId -> SearchResultActionStatus.Yourself
                        in friendIds -> SearchResultActionStatus.AlreadyFriend
                        else -> SearchResultActionStatus.Default
                    }
                }.toMutableList()
                // Results are stored before the status changes because the HasItems observer
                // (createAdapter) reads them.
                model.queryStatus.value = if (infoArray.isEmpty()) QueryStatus.NoItem else QueryStatus.HasItems

                val ids = infoArray.map { it.id }
                // The callback ignores both of its arguments and redraws every row. When the
                // search found nothing there is no adapter, so the safe call does nothing.
                downloadAvatar_smallAmount(ids, needKeepData = true) { _, _ -> recyclerView.adapter?.notifyDataSetChanged() }
            }

            // The queryStatus observer renders this as the empty guide with the searchFailed
            // message. Results from an earlier search remain in the model.
            override fun onError(e: Throwable) {
                model.queryStatus.value = QueryStatus.QueryError

                zlPrint("Failed to search user. Query Error: ${e.message}")
            }

            override fun onComplete() {}
        })
    }

    /**
     * Hides the keyword strip and the list and removes the spinner. Only NoItem gets the
     * noSearchResult text; any other status, including QueryError, shows searchFailed. The guide
     * button is hidden in both cases.
     */
    private fun showEmptyGuideView(){
        keywordBar.visibility = View.GONE
        recyclerView.visibility = View.INVISIBLE
        removeSpinner(contentLayout)
        emptyGuideView.visibility = View.VISIBLE

        when(model.queryStatus.value){
            QueryStatus.NoItem -> {
                emptyGuideView.guideMsg.text = getString(R.string.noSearchResult)
                emptyGuideView.guideButton.visibility = View.INVISIBLE
            }
            else -> {
                emptyGuideView.guideMsg.text = getString(R.string.searchFailed)
                emptyGuideView.guideButton.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * A new adapter is built on every HasItems, over the model's current collections. A missing
     * user raises popToHomePageFlag, but the adapter is still built.
     */
    private fun createAdapter(){
        if (LCUser.currentUser() == null){
            AppVars.popToHomePageFlag.value = true
        }

        keywordBar.visibility = View.VISIBLE
        recyclerView.visibility = View.VISIBLE
        removeSpinner(contentLayout)
        emptyGuideView.visibility = View.INVISIBLE


        val adapter = SearchUserAdapter(
            requireContext(),
            model.resultPlayerInfoArray,
            model.resultTrustInfoDict,
            model.avatarBitmapDict,
            model.actionStatusArray.value!!,
            object : SearchUserAdapter.OnItemClickListener {
                // The row goes to Processing at once, then to RequestSent on success or back to
                // Default on error. Because index is captured, a late callback still updates the
                // row it started from.
                override fun onItemClick(index: Int, playerId: String) {
                    if (!isPageActive) return
                    setActionStatus(SearchResultActionStatus.Processing, index)
                    sendFriendRequest(playerId, successFunc = {
                        setActionStatus(SearchResultActionStatus.RequestSent, index)
                    }, errorFunc = {
                        setActionStatus(SearchResultActionStatus.Default, index)
                    })
                }
            }
        )
        recyclerView.adapter = adapter

        // Restores the scroll position saved in onPause, so returning to the page keeps the list
        // where it was.
        if (model.layoutState != null){
            recyclerView.restoreStateSafe(model.layoutState)
        }
    }

    /**
     * Saves the layout manager's state into the model; it survives the view being rebuilt and is
     * read back in createAdapter.
     */
    override fun onPause() {
        super.onPause()
        val layoutManager = recyclerView.layoutManager
        model.layoutState = layoutManager?.onSaveInstanceState()
    }

    /**
     * Order matters here. cancelSearchButton must exist before editText, because editText's setup
     * may make the button visible. The observers come last because their handlers touch every
     * view. LiveData replays each current value on observe, so a recreated view redraws the last
     * search state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navBar.setTitle(getString(R.string.addNewFriends))

        val cancelDrawable = ResourcesCompat.getDrawable(
            navBar.resources,
            R.drawable.ic_cross,
            requireActivity().theme
        )
        navBar.leftBarButton.iconImage.setImageDrawable(cancelDrawable)

        navBar.setBackgroundColor(ZLColor.navBarColor)

        // 开始布局
        val horizontalPadding = if (ZLDevice.isPadSize) if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) (ZLDevice.shortSide * 0.2).toInt()
            else (ZLDevice.shortSide * 0.4).toInt()
        else if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) dpToPxS(12, navRatio)
            else (ZLDevice.shortSide * 0.45).toInt()
        // Horizontal inset is a share of the short screen side: 20% on tablets in portrait, 40% on
        // tablets in landscape, 45% on phones in landscape, and a scaled 12dp on phones in
        // portrait. For example, a tablet whose short side is 1600px gets 320px per side in
        // portrait.
        searchBarContainer = ConstraintLayout(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPxS(44, navRatio)
            )
            id = View.generateViewId()
            setBackgroundColor(ZLColor.navBarColor)
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
        }
        mainLayout.addView(searchBarContainer)

        // clone keeps mainLayout's existing constraints. Only contentLayout's top and bottom are
        // cleared and re-anchored, so it starts below the new 44dp bar, which sits under navBar.
        val mainConstraintSet = ConstraintSet().apply {
            clone(mainLayout)
            clear(contentLayout.id, ConstraintSet.TOP)          // 清除之前的约束
            clear(contentLayout.id, ConstraintSet.BOTTOM)       // 清除之前的约束
            connect(searchBarContainer.id, ConstraintSet.TOP, navBar.id, ConstraintSet.BOTTOM)
            connect(contentLayout.id, ConstraintSet.TOP, searchBarContainer.id, ConstraintSet.BOTTOM)
            connect(contentLayout.id, ConstraintSet.BOTTOM, mainLayout.id, ConstraintSet.BOTTOM)
            applyTo(mainLayout)
        }

        // Starts GONE and is shown only while the field has focus or restored text. Pressed text
        // drops to 50% white.
        cancelSearchButton = ZLButton(requireContext(), ZLButtonSize.Normal, navRatio).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dpToPxS(36, navRatio)
            )
            id = View.generateViewId()
            textView.text = getString(R.string.btn_cancel).uppercase()
            textView.setTextColor(colorStateListOf(
                intArrayOf(android.R.attr.state_pressed) to withAlpha(Color.WHITE, 0.5F),
                StateSet.WILD_CARD to Color.WHITE     // 默认颜色
            ))
            style = ZLButtonStyle.PureText
            visibility = View.GONE
            setOnClickListener { onCancelSearchClicked(it) }
        }
        searchBarContainer.addView(cancelSearchButton)

        // The box uses zero-width strokes, so only the white fill with 6dp corners shows. The hint
        // is disabled here and set on the EditText instead.
        val cornerRadius = dpToPxS(6, navRatio).toFloat()
        val cornerRaii = cornerRadius
        val textInputLayout = TextInputLayout(requireContext()).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(
                0,
                dpToPxS(36, navRatio)
            )
            isHintEnabled = false
            boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
            setBoxCornerRadii(cornerRaii, cornerRaii, cornerRaii, cornerRaii)
            setBoxBackgroundColor(Color.WHITE)
            setBoxStrokeWidth(dpToPx(0))
            setBoxStrokeWidthFocused(dpToPx(0))
            setHelperTextColor(ColorStateList.valueOf(withAlpha(Color.WHITE, 0.3F)))
            defaultHintTextColor = ColorStateList.valueOf(ZLColor.graySoft)
            setHintTextColor(ColorStateList.valueOf(ZLColor.graySoft))
            setErrorTextColor(ColorStateList.valueOf(ZLColor.redControl))
            setBoxStrokeErrorColor(ColorStateList.valueOf(ZLColor.redControl))
            errorIconDrawable = null
            startIconDrawable = null
        }
        searchBarContainer.addView(textInputLayout)

        // Restores the whitespace-collapsed saved text with the cursor at its end. If any text
        // remains, the bar reopens in editing state with the keyboard shown.
        editText = ZLEditText(requireContext(), navRatio).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            hint = getString(R.string.searchByUsername)
            setText(removeDuplicatedWhiteSpace(model.savedInputText))
            setSelection(removeDuplicatedWhiteSpace(model.savedInputText).length)
            if (removeDuplicatedWhiteSpace(model.savedInputText).isNotEmpty()){
                cancelSearchButton.visibility = View.VISIBLE
                this@SearchUserFragment.animateSearchBar()
                focusAndShowKeyboard(this)
            }
            // Attached after setText, so restoring the text does not run validation or rewrite
            // savedInputText.
            addTextChangedListener(SearchTextWatcher(textInputLayout, this))
            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                onSearchFocusChanged(v, hasFocus)
            }
            // Only IME_ACTION_SEARCH is consumed. Empty or single-space input is swallowed without
            // searching. Otherwise the bar is reset and the keyword is lowercased, for example
            // "Bob" becomes "bob", before the query runs. The field ends empty, and the keyword
            // then appears in keywordBar.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (editText.text?.toString() == null) return@setOnEditorActionListener true

                    val text = removeDuplicatedWhiteSpace(editText.text!!.toString())
                    if (text.isEmpty() || text == " ")     return@setOnEditorActionListener true
                    this.setText(text)
                    resetSearchBar()

                    findUserByKeyword(text.lowercase())
                    return@setOnEditorActionListener true
                }
                false
            }
        }
        textInputLayout.addView(editText)

        // The field has width 0, so it stretches from the left edge to the button. When the button
        // is GONE, ConstraintLayout collapses it and the field fills to the right edge.
        val searchBarConstraintSet = ConstraintSet().apply {
            this.clone(searchBarContainer)
            this.connect(cancelSearchButton.id, ConstraintSet.TOP, searchBarContainer.id, ConstraintSet.TOP)
            this.connect(cancelSearchButton.id, ConstraintSet.LEFT, textInputLayout.id, ConstraintSet.RIGHT)
            this.connect(cancelSearchButton.id, ConstraintSet.RIGHT, searchBarContainer.id, ConstraintSet.RIGHT)

            this.connect(textInputLayout.id, ConstraintSet.TOP, searchBarContainer.id, ConstraintSet.TOP)
            this.connect(textInputLayout.id, ConstraintSet.LEFT, searchBarContainer.id, ConstraintSet.LEFT)
            this.connect(textInputLayout.id, ConstraintSet.RIGHT, cancelSearchButton.id, ConstraintSet.LEFT)
            this.applyTo(searchBarContainer)
        }

        // Hidden until results arrive. It is placed 44dp below navBar, which is directly under the
        // 44dp search bar.
        keywordBar = TextView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPxS(24, navRatio)
            )
            id = View.generateViewId()
            setBackgroundColor(ZLColor.greenSoft)
            gravity = Gravity.CENTER
            setMainFont(this, 18F, navRatio, true)
            setTextColor(ZLColor.blackSoft)
            visibility = View.GONE
        }
        // The returned set is re-cloned from mainLayout, then the strip is pinned to both sides
        // and offset under the nav bar.
        ViewHelpers.addViewWithEmptyConstraints(mainLayout, keywordBar).apply {
            clone(mainLayout)
            connect(keywordBar.id, ConstraintSet.LEFT, mainLayout.id, ConstraintSet.LEFT)
            connect(keywordBar.id, ConstraintSet.RIGHT, mainLayout.id, ConstraintSet.RIGHT)
            connect(keywordBar.id, ConstraintSet.TOP, navBar.id, ConstraintSet.BOTTOM, dpToPxS(44, navRatio))
            applyTo(mainLayout)
        }

        val itemDecoration = SearchItemDecoration()

        // Height 0 makes it span between its top (+24dp) and bottom constraints. clipToPadding
        // false lets rows scroll through the padding. With no itemAnimator, status and avatar
        // refreshes redraw without animation.
        recyclerView = RecyclerView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
            )
            id = View.generateViewId()
            setPadding(dpToPxS(12, navRatio), dpToPxS(12, navRatio), dpToPxS(12, navRatio), dpToPxS(20, navRatio))
            clipToPadding = false

            layoutManager = ZLLinearLayoutManager(requireContext())
            itemAnimator = null

            // 添加自定义的 ItemDecoration
            addItemDecoration(itemDecoration)
        }
        contentLayout.addView(recyclerView)

        // Shares contentLayout with the list and sits 80dp from its top; visibility switches
        // between the two.
        emptyGuideView = EmptyListGuideView(requireContext(), ZLColor.graySoft, navRatio).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            id = View.generateViewId()
            visibility = View.INVISIBLE
        }
        contentLayout.addView(emptyGuideView)

        val contentConstraintSet = ConstraintSet().apply {
            this.clone(contentLayout)
            this.connect(emptyGuideView.id, ConstraintSet.TOP, contentLayout.id, ConstraintSet.TOP, dpToPxS(80, navRatio))

            this.connect(recyclerView.id, ConstraintSet.TOP, contentLayout.id, ConstraintSet.TOP, dpToPxS(24, navRatio))
            this.connect(recyclerView.id, ConstraintSet.BOTTOM, contentLayout.id, ConstraintSet.BOTTOM)

            this.applyTo(contentLayout)
        }

        // Any status other than these four does nothing.
        model.queryStatus.observe(viewLifecycleOwner) {
            when(it){
                QueryStatus.NoItem -> showEmptyGuideView()
                QueryStatus.QueryError -> showEmptyGuideView()
                QueryStatus.HasItems -> createAdapter()
                QueryStatus.Loading -> showSpinner(contentLayout, null, withAlpha(ZLColor.graySoft, 0.4F))
                else -> {}
            }
        }

        // Before the first HasItems there is no SearchUserAdapter yet, so updates wait until
        // createAdapter passes the list in.
        model.actionStatusArray.observe(viewLifecycleOwner) {
            if (it == null) return@observe

            val adapter = recyclerView.adapter
            if (adapter is SearchUserAdapter){
                adapter.updateActionStatus(it)
            }
        }

        // A null or empty keyword is formatted as an empty string.
        model.keyword.observe(viewLifecycleOwner){
            keywordBar.text = getString(R.string.searchKeyword, if (it.isNullOrEmpty()) "" else it)
        }

        // Keeps rows in step with the global friend list. A Default row whose user appears in the
        // list becomes AlreadyFriend; an AlreadyFriend row whose user is gone becomes Default.
        // Processing, RequestSent and Yourself rows are never changed. A null list counts everyone
        // as not a friend.
        AppVars.playerInfoArray.observe(viewLifecycleOwner){
            val list: List<String>? = it?.map { playerInfo -> playerInfo.id }

            if (model.actionStatusArray.value == null) return@observe

            var shouldUpdate = false
            val currentArray = model.actionStatusArray.value!!
            for (i in currentArray.indices){
                // Assumes resultPlayerInfoArray is at least as long as the status list, which
                // holds because both are set together in onNext.
                val targetID = model.resultPlayerInfoArray[i].id

                if (list != null && targetID in list){
                    if (currentArray[i] == SearchResultActionStatus.Default){
                        currentArray[i] = SearchResultActionStatus.AlreadyFriend
                    } else continue
                    shouldUpdate = true
                }
                else{
                    if (currentArray[i] == SearchResultActionStatus.AlreadyFriend){
                        currentArray[i] = SearchResultActionStatus.Default
                    } else continue
                    shouldUpdate = true
                }
            }

            // The value is reassigned only when a row changed, so unchanged friend lists cause no
            // adapter update.
            if (shouldUpdate){
                model.actionStatusArray.value = currentArray
            }
        }
    }

    /**
     * Showing the cancel button only while focused means clearFocus in resetSearchBar also hides
     * it.
     */
    private fun onSearchFocusChanged(view: View?, hasFocus: Boolean){
        cancelSearchButton.visibility = if(hasFocus) View.VISIBLE else View.GONE
        animateSearchBar()
    }

    /**
     * The clicked view is unused; cancelling just resets the bar without touching the current
     * results.
     */
    private fun onCancelSearchClicked(view: View?){
        resetSearchBar()
    }
}
