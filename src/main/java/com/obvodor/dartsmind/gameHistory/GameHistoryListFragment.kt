/*
 * Shows a player's history for one game as a scrolling list of legs and, on pad-sized screens or
 * in landscape, a side panel with the selected leg's or match's stats. The list, selection, saved
 * scroll state and download flags live in GameHistoryListViewModel. The fragment observes that
 * model's LiveData and reacts by updating the adapter, the spinners, the empty guide and the
 * detail panel. Dialogs are driven by uiFlagInfo, which is cleared once a dialog is handled so
 * that a rebuilt view does not reopen it. Receivers registered as not exported handle requests to
 * locate a leg, open the detail sheet, end the deletion spinners and drop deleted legs.
 */
package com.obvodor.dartsmind.gameHistory

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.hasSpinnerLayer
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.EmptyListGuideView
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLLinearLayoutManager
import com.obvodor.dartsmind.zlSupport.getMySerializable
import com.obvodor.dartsmind.zlSupport.restoreStateSafe

class GameHistoryListFragment : ZLEmptyNavFragment() {
    companion object {
        /**
         * Builds the view model factory from the fragment's arguments. Both a "playerId" string
         * and a serialized "gameName" must be present, or the !! throws when the model is first
         * used.
         */
        private val createModelFactory: (GameHistoryListFragment) -> ViewModelProvider.Factory = { fragment ->
            val playerId = fragment.arguments?.getString("playerId")!!
            val gameName = fragment.arguments.getMySerializable("gameName", GameName::class.java)!!
            GameHistoryListViewModelFactory(playerId, gameName)
        }
    }

    /**
     * Created lazily through the factory and scoped to this fragment, so it outlives view
     * recreation and keeps the list, the selection and the saved UI state.
     */
    private val model: GameHistoryListViewModel by viewModels(
        factoryProducer = { createModelFactory(this) }
    )

    // UI
    private lateinit var tableBox: ConstraintLayout
    /**
     * Nulled in onDestroyView and always used through safe calls. legsAreDeleted relies on it
     * being null to skip UI work while no view exists.
     */
    internal var recyclerView: RecyclerView? = null

    /**
     * Holds the current stats view, which is only ever created in wide layouts.
     */
    private lateinit var detailBox: ConstraintLayout
    /**
     * Either a DetailStatsView for a single leg or a DetailMatchStatsView for a match. It is
     * replaced on each selection and is null when nothing is shown.
     */
    private var detailStatsView: ConstraintLayout? = null

    // Empty guide view
    private var emptyGuideView: EmptyListGuideView? = null

    // broadcast receivers for sourceLeg locating, detail page sheetDialog, finished deletions and deleted legs
    private var mMessageReceiver: BroadcastReceiver? = null
    /**
     * Lives from onCreate to onDestroy, so leg deletions reach the model even while this fragment
     * has no view. The other receiver lives only from onViewCreated to onDestroyView.
     */
    private var mMessageReceiverLongLife: BroadcastReceiver? = null

    // Function called when clicking a list item
    private fun onItemClick(legInfo: LCObject, isTargetScreenSw: Boolean) {
        // Clears the saved detail UI state so the newly chosen leg's stats view starts fresh
        // instead of restoring state that onPause captured from the previous view.
        model.detailViewUIState = null

        // MutableLiveData notifies observers on every assignment, even of an equal value. This
        // guard keeps a repeat tap on the selected leg from rebuilding its detail view.
        if (model.currentSelectedLegId.value != legInfo.objectId) {
            model.currentSelectedLegId.value = legInfo.objectId
        }

        // if in small screen, jump to detail page, otherwise don't
        if (!isTargetScreenSw) {
            // A non-null matchWinnerId marks a leg that belongs to a match, and only such legs
            // open the match page.
            if (legInfo.get("matchWinnerId") != null) {
                // open match detail page
                val matchUUIDString = legInfo.get("matchUUID") as String
                // Gathers the hidden legs that share this match UUID and appends the tapped leg
                // last. For example, two hidden legs plus the tapped one give a three-leg list for
                // tmpMatchDetailLegs.
                val allLegsFromThisMatch = model.hiddenLegs.filter { it.get("matchUUID") as String == matchUUIDString }.toMutableList()
                allLegsFromThisMatch.add(legInfo)

                tmpMatchDetailLegs = allLegsFromThisMatch

                val action = app.nav.ActionGlobalMatchDetail(true)

                findNavController().navigate(action)
            } else {
                // open leg detail page
                tmpLegDetailLeg = legInfo
                val action = app.nav.LegDetailAction(true, null)
                findNavController().navigate(action)
            }

        }
    }

    // Function to load more data when "load more" is tapped
    private fun loadMoreFromLastLeg() {
        // Non-pro accounts are sent to the upgrade page instead of loading more.
        if (AppVars.isProAccount) {
            // Uses the end date of the last listed leg as the cursor. After the descending sort in
            // onLegInfoArraySorted, that is the oldest dated leg. If this leg has no end date,
            // nothing is downloaded.
            model.legInfoArray.last().getDate("legEndDate")?.let { oneLastLegEndDate ->
                model.downloadLegs(oneLastLegEndDate)
            }
        } else {
            findNavController().navigate(R.id.action_global_upgradeToPro)
        }
    }

    // Function triggered when downloading list state changes
    private fun onDownloadingListChanged(showing: Boolean) {
        // Both download observers go through one routine, so the spinner reflects the two flags
        // together rather than only the one that changed.
        showTableBoxSpinnerIfNeed()
    }

    // Function triggered when downloading more data state changes
    private fun onDownloadingTailChanged(showing: Boolean) {
        showTableBoxSpinnerIfNeed()
    }

    private fun showTableBoxSpinnerIfNeed() {
        // Trace: if list is false, tail is true and legs were never requested, the inner test
        // fails. No spinner is added, and because this branch was taken, an existing spinner is
        // not removed either. Whenever list is true, the spinner is shown.
        if (model.downloadingListInProgress.value == true || model.downloadingTailInProgress.value == true) {
            // a tail download alone only shows the spinner once legs have been requested before
            if (model.downloadingListInProgress.value == true || model.downloadingTailInProgress.value != true || model.isDownloadLegsEverCalled) {
                // Skips adding a second spinner layer when one is already showing, since both
                // observers may fire during the same download.
                if (!tableBox.hasSpinnerLayer())
                    tableBox.showSpinner("", withAlpha(Color.WHITE, 0.5F), ZLColor.graySoft)
            }
        } else if (model.downloadingListInProgress.value != true && model.downloadingTailInProgress.value != true) {
            // no list downloading in progress, remove table spinner
            tableBox.removeSpinner()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mMessageReceiverLongLife = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == IntentActionName.LegsAreDeletedBroadcast.text) {
                    // The broadcast must carry a "legIds" string array. A missing extra throws at
                    // the !!.
                    val deletedLegIds = intent.getStringArrayExtra("legIds")!!.toList()
                    legsAreDeleted(deletedLegIds)
                }
            }
        }
        val filter = IntentFilter(IntentActionName.LegsAreDeletedBroadcast.text)
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver.
        ContextCompat.registerReceiver(requireContext(), mMessageReceiverLongLife, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        mMessageReceiverLongLife?.let {
            requireContext().unregisterReceiver(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the reference lets the old RecyclerView be collected while the fragment
        // instance lives on.
        recyclerView = null

        // Unregistering once removes this receiver for all four filters registered in
        // onViewCreated.
        mMessageReceiver?.let {
            requireContext().unregisterReceiver(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // Saves the scroll position into the model so onViewCreated can restore it with
        // restoreStateSafe after the view is rebuilt.
        model.tableState = recyclerView?.layoutManager?.onSaveInstanceState()

        // Only stats views that implement DetailStatsViewProtocol report UI state.
        // createDetailStatsView restores it unless onItemClick clears it first.
        model.detailViewUIState = (detailStatsView as? DetailStatsViewProtocol)?.getUIState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The wide layout (pad-sized or landscape) shows the list and the detail side by side.
        // Otherwise, tapping a leg navigates to a separate page.
        val isTargetScreenSw = ZLDevice.isPadSize || ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE

        // Set up the nav bar
        navBar.setTitle(model.gameName.value.toString() + " " + getString(R.string.history))
        navBar.setBackgroundColor(ZLColor.navBarColor)

        // Create layouts and recycler view
        tableBox = ConstraintLayout(requireContext()).apply {
            // Width 0 lets the ConstraintSet below size the table by percentage in wide mode. In
            // narrow mode the table fills the content layout.
            layoutParams = if (isTargetScreenSw) ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT) else ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
        }
        contentLayout.addView(tableBox)

        detailBox = ConstraintLayout(requireContext()).apply {
            layoutParams = if (isTargetScreenSw) {
                ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT)
            } else {
                // In narrow mode the detail box gets a fixed scaled width but stays empty, because
                // stats views are only created in wide mode.
                ConstraintLayout.LayoutParams(dpToPxS(200, navRatio), ConstraintLayout.LayoutParams.MATCH_PARENT)
            }
            id = View.generateViewId()
            setBackgroundColor(ZLColor.graySoft)
        }
        contentLayout.addView(detailBox)

        // In wide mode the table takes 38 percent of the width, and the detail box stretches from
        // the table's right edge to the parent's. For example, a 1000 px content layout gives a
        // 380 px table and a 620 px detail box.
        ConstraintSet().also {
            it.clone(contentLayout)
            if (isTargetScreenSw) {
                it.connect(tableBox.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)

                it.constrainPercentWidth(tableBox.id, 0.38F)

                it.connect(detailBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            }
            // This link applies in both modes, so in narrow mode the detail box sits to the right
            // of the full-width table.
            it.connect(detailBox.id, ConstraintSet.LEFT, tableBox.id, ConstraintSet.RIGHT)
            it.applyTo(contentLayout)
        }

        recyclerView = RecyclerView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
            // With clipToPadding off, rows scroll through the padding set in windowInsetsUpdated
            // instead of being cut at it.
            clipToPadding = false

            layoutManager = ZLLinearLayoutManager(requireContext())

            // With no item animator, notifyDataSetChanged redraws rows without change animations.
            itemAnimator = null

            // make recycler scroll bar visible
            verticalScrollbarThumbDrawable = GradientDrawable().apply {
                setColor(withAlpha(ZLColor.graySoft, 0.6F))
            }
            isScrollbarFadingEnabled = true
            isVerticalScrollBarEnabled = true
        }
        // The adapter set below gets a snapshot of the model's list and flags. Later changes reach
        // it only through updateTableDataSource, updateLoadMoreCell and currentSelectedLegId.
        // allLegsAreDownloaded must already hold a value for its !! to pass.
        tableBox.addView(recyclerView)

        // Set up the adapter
        recyclerView?.adapter = GameHistoryListAdapter(
            requireContext(),
            model.gameName,
            isTargetScreenSw,
            model.legInfoArray,
            model.currentSelectedLegId.value,
            model.allLegsAreDownloaded.value!!,
            model.getAllLegsAmount(),
            object : GameHistoryListAdapter.OnItemClickListener {
                // Clicks pass through doIfPageActive before reaching the fragment's own handlers.
                override fun onItemClick(index: Int, legInfo: LCObject) {
                    doIfPageActive{this@GameHistoryListFragment.onItemClick(legInfo, isTargetScreenSw)}
                }

                override fun loadMoreTapped() {
                    doIfPageActive{loadMoreFromLastLeg()}
                }
            }
        )

        // Restores the scroll position saved in onPause, now that the adapter is in place.
        if (model.tableState != null) {
            recyclerView?.also { it.restoreStateSafe(model.tableState) }
        }


        // Observers are tied to viewLifecycleOwner, so each rebuilt view receives the current
        // values at once. This is how the selection, the empty state and pending dialogs return
        // after rotation.
        model.downloadingListInProgress.observe(viewLifecycleOwner) { onDownloadingListChanged(it) }

        model.downloadingTailInProgress.observe(viewLifecycleOwner) { onDownloadingTailChanged(it) }

        model.createEmptyGuideViewFlag.observe(viewLifecycleOwner) { updateEmptyGuideView(it) }

        // Any new value of reloadTableFlag triggers a resort and a full table refresh.
        model.reloadTableFlag.observe(viewLifecycleOwner) { onLegInfoArraySorted(it) }

        // Function triggered when allLegsAreDownloaded state changes
        model.allLegsAreDownloaded.observe(viewLifecycleOwner) { onAllLegsDownloadedChanged(it) }

        model.currentSelectedLegId.observe(viewLifecycleOwner) { onSelectedLegChanged(it) }

        model.uiFlagInfo.observe(viewLifecycleOwner) { onUiFlagInfoChanged(it) }

        model.isDeletingLeg.observe(viewLifecycleOwner) { showDeletingLegSpinner(it) }

        model.isDeletingMatch.observe(viewLifecycleOwner) { onDeletingMatchChanged(it) }

        // One receiver handles four actions, each registered below with its own filter.
        mMessageReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == IntentActionName.NeedLocateSourceLegBroadcast.text) {
                    intent.getStringExtra("legId")?.also { legId ->
                        zlPrint("please locate sourceLegId: $legId")
                        // Looks for the leg in the visible list first.
                        var foundIndex = model.legInfoArray.indexOfFirst { it.objectId == legId }

                        // a hidden leg is located by the listed leg of the same match
                        if (foundIndex == -1) {
                            // Example: if the leg is hidden and the listed leg of its match sits
                            // at row 7, foundIndex becomes 7, and that row is scrolled to and
                            // pulsed.
                            model.hiddenLegs.firstOrNull { it.objectId == legId }?.also { legInfo ->
                                (legInfo.get("matchUUID") as? String)?.also { matchUUID ->
                                    model.legInfoArray.indexOfFirst { (it.get("matchUUID") as? String) == matchUUID }.let { if (it >= 0) {
                                        foundIndex = it
                                    } }
                                }
                            }
                        }

                        if (foundIndex >= 0 && recyclerView != null) {
                            recyclerView?.smoothScrollToPosition(foundIndex)
                            // The short delay gives the scroll time to lay out the row. If the row
                            // still is not laid out, findViewByPosition returns null and the pulse
                            // is skipped.
                            delay(50) {
                                (recyclerView?.layoutManager?.findViewByPosition(foundIndex) as? GameHistoryListAdapter.Cell)?.apply {
                                    // Pulses the cell to 102.5 percent over 120 ms, so a 400 px
                                    // wide cell grows to 410 px, then eases it back to full size
                                    // over another 120 ms.
                                    animate()
                                        .scaleX(1.025F)
                                        .scaleY(1.025F)
                                        .setDuration(120)
                                        .withEndAction {
                                            animate()
                                                .scaleX(1F)
                                                .scaleY(1F)
                                                .setDuration(120)
                                                .setInterpolator(DecelerateInterpolator(2F))
                                        }
                                        .start()
                                }
                            }
                        }

                    }
                } else if (intent.action == IntentActionName.NeedShowHistoryDetailSheetDialogBroadcast.text) {
                    // Packs the title and the match flag into one string, so a match titled "Leg
                    // 3" becomes "Leg 3|1". Setting uiFlagInfo instead of showing the sheet
                    // directly lets the request survive view recreation.
                    intent.getStringExtra("sheetDialogTitle")?.also {
                        val isForMatchDetail = intent.getBooleanExtra("isForMatchDetail", false)
                        model.uiFlagInfo.value = UIFlagInfo(
                            UIFlag.DetailPageSheetDialog,
                            "${it}|${if (isForMatchDetail) "1" else "0"}"
                        )
                    }
                } else if (intent.action == IntentActionName.DeleteLegTaskDoneBroadcast.text) {
                    // Clearing this flag makes its observer remove the deletion spinner.
                    model.isDeletingLeg.value = false
                } else if (intent.action == IntentActionName.DeleteMatchTaskDoneBroadcast.text) {
                    model.isDeletingMatch.value = false
                }
            }
        }
        val filter = IntentFilter(IntentActionName.NeedLocateSourceLegBroadcast.text)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        val filter2 = IntentFilter(IntentActionName.NeedShowHistoryDetailSheetDialogBroadcast.text)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, filter2, ContextCompat.RECEIVER_NOT_EXPORTED)

        val filter3 = IntentFilter(IntentActionName.DeleteLegTaskDoneBroadcast.text)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, filter3, ContextCompat.RECEIVER_NOT_EXPORTED)

        val filter4 = IntentFilter(IntentActionName.DeleteMatchTaskDoneBroadcast.text)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, filter4, ContextCompat.RECEIVER_NOT_EXPORTED)

        // Applies the current insets now that tableBox, detailBox and recyclerView all exist,
        // since windowInsetsUpdated touches all three.
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)

        // Add padding in contentLayout for "dot" UI
        if (insets.bottom >= AppVars.dotNavH) {
            // When the bottom inset is at least dotNavH, the whole content layout is lifted above
            // it. Otherwise its bottom padding is reset to zero.
            contentLayout.setPadding(0,0,0, insets.bottom)
        } else {
            contentLayout.setPadding(0,0,0, 0)
        }

        // Add horizontal inset padding to tableBox and detailBox
        tableBox.setPadding(ZLDevice.uiInsetL,0,0,0)
        // Side insets pad only the outer edges: the table's left and the detail box's right.
        detailBox.setPadding(0,0,ZLDevice.uiInsetR,0)

        // Add top padding into recyclerView, plus the bottom inset in portrait without "dot" UI
        if (ZLDevice.winInsets.bottom >= AppVars.dotNavH || ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Here the content layout already handles the bottom inset, or the screen is in
            // landscape, so the list adds only top padding.
            recyclerView?.setPadding(0, dpToPxS(12) - dpToPxS(6, navRatio), 0, 0)
        } else {
            // In portrait with a small bottom inset, the list pads its own bottom so the last row
            // can scroll clear of the inset.
            recyclerView?.setPadding(0, dpToPxS(12) - dpToPxS(6, navRatio), 0, ZLDevice.winInsets.bottom)
        }
    }

    private fun createDetailStatsView(legInfo: LCObject) {
        detailBox.removeView(detailStatsView)
        detailStatsView = null

        if (legInfo.get("matchWinnerId") != null) { // the leg belongs to a match
            val matchUUID = legInfo.get("matchUUID") as String
            val allLegsFromThisMatch: MutableList<LCObject> = model.hiddenLegs.filter { it.get("matchUUID") as String == matchUUID }.toMutableList()
            // The selected leg is placed first, ahead of the match's hidden legs. For example, a
            // match whose other two legs are hidden gives [selected, hidden, hidden]. onItemClick
            // appends the tapped leg last instead.
            allLegsFromThisMatch.add(0, legInfo)
            zlPrint("allLegsFromThisMatch: ${allLegsFromThisMatch.size}")

            detailStatsView = DetailMatchStatsView(requireContext(), allLegsFromThisMatch, true).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                id = View.generateViewId()
            }
        } else {
            detailStatsView = DetailStatsView(requireContext(), legInfo, true).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                id = View.generateViewId()
            }
        }
        detailBox.addView(detailStatsView)

        // Restores the UI state saved in onPause. It is non-null after a pause unless onItemClick
        // cleared it for a new selection.
        model.detailViewUIState?.also {
            (detailStatsView as? DetailStatsViewProtocol)?.restoreUI(it)
        }
    }

    // Function triggered when empty guide view state changes
    private fun updateEmptyGuideView(show: Boolean) {
        if (show) {
            createEmptyGuideView()
        } else {
            tableBox.removeView(emptyGuideView)
        }
    }

    private fun createEmptyGuideView() {
        // Any earlier guide view is removed first, so repeated true emissions do not stack guide
        // views.
        tableBox.removeView(emptyGuideView)
        emptyGuideView = EmptyListGuideView(requireContext(), ZLColor.blackSoft, navRatio).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            id = View.generateViewId()

            // isNoHistoryAtAll picks between the no-history message with the button hidden and the
            // failed-load message with a try-again button.
            if (model.isNoHistoryAtAll) {
                guideMsg.text = getString(R.string.youHaveNoGameHistory)
                this.guideButton.visibility = View.INVISIBLE
            } else {
                guideMsg.text = getString(R.string.failedToLoadGameHistory)

                this.guideButton.visibility = View.VISIBLE
                this.guideButton.textView.text = getString(R.string.btn_tryAgain)
                this.guideButton.setOnClickListener {
                    // tapping the button does nothing
                }
            }

        }
        tableBox.addView(emptyGuideView)
        ConstraintSet().also {
            it.clone(tableBox)
            // Pins the guide view's top 50 scaled dp below the table's top.
            it.connect(emptyGuideView!!.id, ConstraintSet.TOP, tableBox.id, ConstraintSet.TOP, dpToPxS(50, navRatio))
            it.applyTo(tableBox)
        }
    }

    private fun legsAreDeleted(deletedLegIds: List<String>) {
        val deletedLegIndexes: MutableList<Int> = mutableListOf()
        deletedLegIds.forEach {legId ->
            val index = model.legInfoArray.indexOfFirst { it.objectId == legId }
            index.takeIf { it >= 0 }?.also { deletedLegIndexes.add(it) }
        }

        // Removes the deleted ids from both the visible list and the hidden match legs, so the
        // match grouping in onItemClick and createDetailStatsView no longer finds them.
        model.legInfoArray.removeAll { it.objectId in deletedLegIds }
        model.hiddenLegs.removeAll { it.objectId in deletedLegIds }

        // Table and panel updates run only while a view exists. Without a view, only the model
        // lists change, and onViewCreated later builds the adapter from them.
        recyclerView?.also { table ->
            (table.adapter as? GameHistoryListAdapter)?.updateTableDataSource(model.legInfoArray, model.allLegsAreDownloaded.value!!, model.getAllLegsAmount())
            recyclerView?.adapter?.notifyDataSetChanged()

            (detailStatsView as? DetailStatsViewProtocol)?.also {
                // The stats view is dropped only when it shows one of the deleted legs.
                if (it.sourceLegId in deletedLegIds) {
                    detailBox.removeView(detailStatsView)
                    detailStatsView = null
                }
            }
        }
    }

    // Function triggered when reloadTableFlag changes
    private fun onLegInfoArraySorted(size: Int) {
        // sort the legInfoArray in descending order based on "legEndDate"
        model.legInfoArray = model.legInfoArray.sortedByDescending { it.getDate("legEndDate") }.toMutableList()

        (recyclerView?.adapter as? GameHistoryListAdapter)?.updateTableDataSource(model.legInfoArray, model.allLegsAreDownloaded.value!!, model.getAllLegsAmount())

        // select the first leg if nothing is selected yet
        if (model.currentSelectedLegId.value == null && model.legInfoArray.isNotEmpty()) {
            // This runs after the descending sort, in which legs with no legEndDate fall to the
            // end because null compares lowest. The newest leg becomes the default selection, and
            // the adapter is told directly because it holds its own copy of the id.
            model.currentSelectedLegId.value = model.legInfoArray.first().objectId
            (recyclerView?.adapter as? GameHistoryListAdapter)?.currentSelectedLegId = model.currentSelectedLegId.value
        }
        // A full refresh is needed because sorting may move every row.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    // Function triggered when selected leg changes
    private fun onSelectedLegChanged(legId: String?) {
        // A selected id that is missing from the visible list, such as a hidden leg's, yields null
        // and leaves the panel unchanged.
        val legInfo = if (legId != null) {
            model.legInfoArray.firstOrNull { it.objectId == legId }
        } else {
            null
        }


        // A cleared selection removes the panel in every layout.
        if (legId == null) {
            detailBox.removeView(detailStatsView)
            detailStatsView = null
        } else if (legInfo != null) {
            // leg info valid, create statsView and show it if screen is large enough
            if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE || ZLDevice.isPadSize) {
                createDetailStatsView(legInfo)
            }
        }
    }

    private fun showDeletingLegSpinner(showing: Boolean?) {
        // Shows the spinner through the fragment's showSpinner rather than tableBox's. It stays
        // until DeleteLegTaskDoneBroadcast sets isDeletingLeg back to false.
        if (showing == true) {
            showSpinner(getString(R.string.deletingLeg))
        } else {
            removeSpinner()
        }
    }

    // show the dialog requested by uiFlagInfo
    private fun onUiFlagInfoChanged(uiFlagInfo: UIFlagInfo?) {
        // A null value means no dialog is pending, so clearing the flag elsewhere lands here and
        // does nothing.
        uiFlagInfo?.also {
            when (it.flag) {
                // Unpacks the "title|flag" string built by the sheet broadcast handler, where "1"
                // means match detail.
                UIFlag.DetailPageSheetDialog -> showDetailViewPopupSheetDialog(it.info!!.split("|")[0], it.info!!.split("|")[1] == "1")
                UIFlag.DeleteLegDialog -> showDeleteLegDialog()
                UIFlag.DeleteMatchDialog -> showDeleteMatchDialog()
                else -> {}
            }
        }
    }

    private fun showDeleteLegDialog() {
        // Without a context, the pending flag is dropped instead of being left to reopen the
        // dialog later.
        if (context == null) {
            model.uiFlagInfo.value = null
            return
        }
        showDialog(
            AppDialogCreator.normalAlertDialog(
                requireContext(),
                listOf(getString(R.string.btn_cancel), getString(R.string.deleteLeg)),
                getString(R.string.deleteLegMessage),
                getString(R.string.deleteLeg),
                destructiveIndex = 1,
                buttonClickLambda = { button -> onDeleteLegConfirmed(button) }
            )
        )
    }

    private fun onDeleteLegConfirmed(button: Int) {
        // The flag is cleared for every button so the dialog is not shown again on a rebuilt view.
        // Index 1 is the destructive delete button, and deletion needs a stats view to act on.
        model.uiFlagInfo.value = null
        if (button == 1 && detailStatsView != null) {
            model.isDeletingLeg.value = true
            (detailStatsView as? DetailStatsView)?.deleteLeg()
        }
    }

    // Function triggered when allLegsAreDownloaded state changes
    private fun onAllLegsDownloadedChanged(allDownloaded: Boolean?) {
        // Only the true case updates the load-more cell. False or null leaves it as it is.
        if (allDownloaded == true) {
            (recyclerView?.adapter as? GameHistoryListAdapter)?.updateLoadMoreCell(true, model.getAllLegsAmount())
        }
    }

    /**
     * Follows the same flag flow as the leg dialog, with confirmation handled in
     * onDeleteMatchConfirmed.
     */
    private fun showDeleteMatchDialog() {
        showDialog(
            AppDialogCreator.normalAlertDialog(
                requireContext(),
                listOf(getString(R.string.btn_cancel), getString(R.string.deleteMatch)),
                getString(R.string.deleteMatchMessage), getString(
                    R.string.deleteMatch
                ),
                destructiveIndex = 1,
                buttonClickLambda = { button -> onDeleteMatchConfirmed(button)}
            )
        )
    }

    private fun onDeleteMatchConfirmed(button: Int) {
        model.uiFlagInfo.value = null
        if (button == 1 && detailStatsView != null) {
            // The spinner stays until DeleteMatchTaskDoneBroadcast sets this back to false.
            model.isDeletingMatch.value = true

            (detailStatsView as? DetailMatchStatsView)?.deleteMatch()
        }
    }

    private fun onDeletingMatchChanged(showing: Boolean?) {
        if (showing == true) {
            showSpinner(getString(R.string.deletingMatch))
        } else {
            removeSpinner()
        }
    }

    private fun showDetailViewPopupSheetDialog(sheetTitle: String, isForMatchDetail: Boolean) {
        // Item 0 is always save image. Item 1 depends on whether the sheet is for a match or a
        // single leg.
        val items = mutableListOf(getString(R.string.saveImage))
        if (isForMatchDetail) {
            items.add(getString(R.string.deleteMatch))
        } else {
            items.add(getString(R.string.deleteLeg))
        }

        // The flag is cleared before anything else. Choosing delete then sets a new flag, so the
        // sheet hands over to the confirm dialog through the same observer.
        val dialog = AppDialogCreator.sheetDialog(requireContext(), sheetTitle, items) { index ->
            model.uiFlagInfo.value = null

            // Stops here if the fragment has detached, since getString below needs a context.
            if (context == null) return@sheetDialog

            // Choices are matched by their text. For example, tapping index 1 on a match sheet
            // matches deleteMatch and queues DeleteMatchDialog.
            when (items[index]) {
                getString(R.string.saveImage) -> {
                    (detailStatsView as? DetailStatsViewProtocol)?.tryToSaveImage()
                }
                getString(R.string.deleteLeg) -> {
                    model.uiFlagInfo.value = UIFlagInfo(UIFlag.DeleteLegDialog)
                }
                getString(R.string.deleteMatch) -> {
                    model.uiFlagInfo.value = UIFlagInfo(UIFlag.DeleteMatchDialog)
                }
            }
        }
        // Cancelling the sheet also clears the flag, so it does not reappear after view
        // recreation.
        dialog.setOnCancelListener {
            model.uiFlagInfo.value = null
        }

        showDialog(dialog)
    }
}
