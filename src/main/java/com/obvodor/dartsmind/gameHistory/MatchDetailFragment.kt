/*
 * Shows a past match's detail statistics and runs the page's action sheet and delete flow through
 * the view model's uiFlagInfo LiveData, so a pending dialog request is kept in the model and shown
 * again on a recreated view. Local broadcasts drive it: a sheet-title broadcast sets the sheet
 * flag, and the observer opens the sheet. Choosing delete in the sheet sets the confirm flag, and
 * confirming sets isDeletingMatch and asks the stats view to delete. A done broadcast clears the
 * spinner, and a legs-deleted broadcast pops back when the shown leg is gone. Each dialog callback
 * clears uiFlagInfo first so the same dialog is not reopened.
 */
package com.obvodor.dartsmind.gameHistory

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment

class MatchDetailFragment :
    ZLEmptyNavFragment() {

    /**
     * The factory reads the "allowDelete" argument with !!, so a fragment created without it
     * throws when the model is first built.
     */
    private val model: MatchDetailViewModel by viewModels { modelFactory(this) }

    /**
     * Set in onViewCreated and left null when the model is invalid, so the ?. calls elsewhere then
     * do nothing.
     */
    private var detailStatsView: DetailMatchStatsView? = null

    companion object {
        private fun modelFactory(owner: MatchDetailFragment): MatchDetailViewModelFactory {
            return MatchDetailViewModelFactory(
                allowDelete = owner.arguments?.getBoolean("allowDelete")!!
            )
        }

        /**
         * which is the button index from the item list in showDeleteMatchDialog: 0 is cancel and 1
         * is delete, matching destructiveIndex. The flag is cleared either way.
         */
        private fun onDeleteConfirmed(fragment: MatchDetailFragment, which: Int) {
            fragment.model.uiFlagInfo.value = null
            if (which == 1) {
                fragment.model.isDeletingMatch.value = true
                fragment.detailStatsView?.deleteMatch()
            }
        }
        private fun onSheetCancelled(fragment: MatchDetailFragment, dialog: DialogInterface) {
            fragment.model.uiFlagInfo.value = null
        }

        /**
         * index points into the same options list that built the sheet, so the action is found by
         * comparing it with the localized strings. Choosing delete only raises the confirm dialog;
         * nothing is deleted yet.
         */
        private fun onSheetItemSelected(fragment: MatchDetailFragment, actions: List<String>, index: Int) {
            fragment.model.uiFlagInfo.value = null

            // getString needs an attached context; when detached, the flag is already cleared and
            // the choice is dropped.
            if (fragment.context == null) {
                return
            }
            val action = actions[index]
            if (action == fragment.getString(R.string.saveImage)) {
                fragment.detailStatsView?.tryToSaveImage()
            }
            else if (action == fragment.getString(R.string.deleteMatch)) {
                fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.DeleteMatchDialog,)
            }
        }
        /**
         * Null is the cleared state and shows nothing. The sheet flag must carry its title in
         * info, or !! throws.
         */
        private fun onUiFlagInfo(fragment: MatchDetailFragment, uiFlagInfo: UIFlagInfo?) {
            uiFlagInfo ?: return
            when (uiFlagInfo.flag) {
                UIFlag.DetailPageSheetDialog -> fragment.showDetailViewPopupSheetDialog(uiFlagInfo.info!!)
                UIFlag.DeleteMatchDialog -> fragment.showDeleteMatchDialog()
                else -> {}
            }
        }

        /**
         * A null value is treated like false and hides the spinner.
         */
        private fun onDeletingChanged(fragment: MatchDetailFragment, deleting: Boolean?) {
            if (deleting == true) {
                fragment.showSpinner(fragment.getString(R.string.deletingMatch))
            }
            else {
                fragment.removeSpinner()
            }
        }
    }

    /**
     * One receiver serves three actions; it stays null when onViewCreated returns early for an
     * invalid model.
     */
    private var mMessageReceiver: BroadcastReceiver? = null

    /**
     * The shown leg is the last entry of legInfoArray. For example, with legIds ["a", "b"] and a
     * last objectId of "b", the page pops back.
     */
    private fun legsAreDeleted(legIds: List<String>) {
        val curLegId = model.legInfoArray.last().objectId
        if (legIds.contains(curLegId)) {
            findNavController().popBackStack()
        }
    }

    private fun showDeleteMatchDialog() {
        // When detached, the flag is cleared so the stale request is not shown again later.
        if (context == null) {
            model.uiFlagInfo.value = null
            return
        }

        val dialog = AppDialogCreator.normalAlertDialog(
            requireContext(),
            itemStringArray = listOf(getString(R.string.btn_cancel), getString(R.string.deleteMatch)),
            message = getString(R.string.deleteMatchMessage),
            title = getString(R.string.deleteMatch),
            destructiveIndex = 1,
            buttonClickLambda = { which -> onDeleteConfirmed(this, which) }
        )
        showDialog(dialog)
    }

    // only for match history detail view page
    private fun showDetailViewPopupSheetDialog(sheetDialogTitle: String) {
        // Save image is always index 0, and delete is added at index 1 only when allowDelete is
        // true.
        val options = mutableListOf(getString(R.string.saveImage))
        if (model.allowDelete) {
            options.add(getString(R.string.deleteMatch))
        }
        val bottomSheetDialog = AppDialogCreator.sheetDialog(
            requireContext(),
            title = sheetDialogTitle,
            itemStrings = options,
            itemClickLambda = fun(i: Int) {
                onSheetItemSelected(this, options, i)
            }
        )
        // Cancelling by back or an outside tap clears the flag; a selection clears it in
        // onSheetItemSelected instead.
        bottomSheetDialog.setOnCancelListener { onSheetCancelled(this, it) }
        showDialog(bottomSheetDialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The receiver is registered in onViewCreated, so it is removed here to match the view's
        // lifetime.
        mMessageReceiver?.also { mr ->
            requireContext().unregisterReceiver(mr)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stores the stats view state in the model so that the next view restores it in
        // onViewCreated.
        model.detailViewUIState = detailStatsView?.getUIState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An invalid model raises the global return-home flag and skips all setup, including the
        // observers and receiver.
        if (model.isInvalid) {
            AppVars.popToHomePageFlag.value = true
            return
        }

        // config views
        mainLayout.setBackgroundColor(ZLColor.graySoft)
        navBar.setTitle(getString(R.string.matchDetail))
        navBar.setBackgroundColor(ZLColor.navBarColor)

        detailStatsView = DetailMatchStatsView(requireContext(), model.legInfoArray.toMutableList(), false)
            .also {
                // A 0 by 0 size lets the constraints set the size, with the view filling the
                // parent up to the max width.
                it.layoutParams = ViewGroup.LayoutParams(0, 0)
                it.id = View.generateViewId()
            }
        contentLayout.addView(detailStatsView)
        model.detailViewUIState?.also {
            detailStatsView!!.restoreUI(it)
        }

        // The player count comes from the last leg's playerIds through an unchecked cast.
        val maxPlayerCount = (model.legInfoArray.last()["playerIds"] as List<String>).size
        ConstraintSet().also { cs ->
            cs.clone(contentLayout)
            cs.connect(detailStatsView!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            cs.connect(detailStatsView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            cs.connect(detailStatsView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            cs.connect(detailStatsView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            // With 4 or more players the cap is 480 dp, otherwise 420, and dpToPxS converts it
            // with navRatio.
            val maxWidth = if (maxPlayerCount >= 4) 480 else 420
            cs.constrainMaxWidth(detailStatsView!!.id, dpToPxS(maxWidth, navRatio))
            cs.applyTo(contentLayout)
        }

        // Bound to viewLifecycleOwner, so a flag still held in the model fires again on a
        // recreated view and reopens its dialog.
        model.uiFlagInfo.observe(viewLifecycleOwner, Observer(fun(uiFlagInfo) = onUiFlagInfo(this, uiFlagInfo)))
        model.isDeletingMatch.observe(viewLifecycleOwner, Observer(fun(b) = onDeletingChanged(this, b)))
        // local notification
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    IntentActionName.NeedShowHistoryDetailSheetDialogBroadcast.text -> {
                        // A broadcast without a title is ignored.
                        val sheetDialogTitle = intent.getStringExtra("sheetDialogTitle") ?: return
                        model.uiFlagInfo.value = UIFlagInfo(UIFlag.DetailPageSheetDialog, sheetDialogTitle)
                    }
                    IntentActionName.LegsAreDeletedBroadcast.text -> {
                        val legIds = intent.getStringArrayExtra("legIds")!!.toList()
                        legsAreDeleted(legIds)
                    }
                    // Ends the deleting state, and the observer then removes the spinner.
                    IntentActionName.DeleteMatchTaskDoneBroadcast.text -> model.isDeletingMatch.value = false
                }
            }
        }
        val filter1 = IntentFilter().also { it.addAction(IntentActionName.NeedShowHistoryDetailSheetDialogBroadcast.text) }
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, filter1, ContextCompat.RECEIVER_NOT_EXPORTED)

        val filter2 = IntentFilter().also { it.addAction(IntentActionName.LegsAreDeletedBroadcast.text) }
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, filter2, ContextCompat.RECEIVER_NOT_EXPORTED)

        val filter3 = IntentFilter().also { it.addAction(IntentActionName.DeleteMatchTaskDoneBroadcast.text) }
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, filter3, ContextCompat.RECEIVER_NOT_EXPORTED)

        // Applies the current insets at once instead of waiting for the next update.
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)
        // The bottom inset is used as padding only when it is at least dotNavH; the side insets
        // are always applied.
        if (insets.bottom >= AppVars.dotNavH) {
            contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, insets.bottom)
        } else {
            contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, 0)
        }
    }

}
