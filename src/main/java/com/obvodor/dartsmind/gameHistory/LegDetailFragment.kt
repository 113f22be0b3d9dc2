/*
 * Shows the detailed stats of one leg on a navigation page and lets the user save it as an image
 * or, when the arguments allow it, delete it. The view model is built from the fragment arguments
 * and holds the leg data, the pending UI flag, the deleting state and the stats view state saved
 * across view recreation. Broadcasts set the UI flag or the deleting state, and LiveData observers
 * turn these into a sheet dialog, a confirm dialog or a spinner. The receiver is registered in
 * onViewCreated and unregistered in onDestroyView, so the two must stay paired.
 */
package com.obvodor.dartsmind.gameHistory

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.setMainFont

class LegDetailFragment : ZLEmptyNavFragment() {
    /**
     * Built in onViewCreated and null until then, or for good when the leg data is invalid, so
     * callers use safe calls.
     */
    private var detailStatsView: DetailStatsView? = null
    /**
     * Stays null when onViewCreated returns early for invalid data; onDestroyView relies on that
     * to skip unregistering.
     */
    private var mMessageReceiver: BroadcastReceiver? = null
    /**
     * The factory lambda runs on first access of model; arguments must exist or the !! throws,
     * while a missing legDescription just gives null.
     */
    private val model: LegDetailViewModel by viewModels {
        val allowDelete = arguments!!.getBoolean("allowDelete")
        val legDescription = arguments?.getString("legDescription")
        LegDetailViewModelFactory(allowDelete, legDescription)
    }

    /**
     * if the shown leg is among the deleted legs, leave this page
     * @param deletedLegIds deleted legIds
     */
    private fun legsAreDeleted(deletedLegIds: List<String>) {
        // A single match among several deleted ids is enough to leave the page.
        if (deletedLegIds.contains(model.legInfo.objectId)) {
            // pop back
            findNavController().popBackStack()
        }
    }

    /**
     * LiveData replays its current value to a new observer, so a flag left set would reopen its
     * dialog after view recreation; every dialog path therefore resets the flag to null.
     */
    private fun onUiFlagChanged(info: UIFlagInfo?) {
        info?.let {
            when (it.flag) {
                UIFlag.DetailPageSheetDialog -> showDetailViewPopupSheetDialog(it.info!!)
                UIFlag.DeleteLegDialog -> showDeleteLegDialog()
                else -> {}
            }
        }
    }

    private fun showDeleteLegDialog() {
        // Without a context no dialog can be built, so the flag is cleared rather than left
        // pending.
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
                destructiveIndex = 1
            ) {
                // Cleared for any button, cancel included.
                model.uiFlagInfo.value = null

                when (it) {
                    // Index 1 is the delete button, matching its position in the button list and
                    // destructiveIndex.
                    1 -> {
                        // delete leg
                        model.isDeletingLeg.value = true
                        detailStatsView?.deleteLeg()
                    }
                }
            }
        )
    }

    private fun onSheetOptionSelected(options: List<String>, index: Int) {
        // Cleared first so that the DeleteLegDialog flag set below replaces it cleanly.
        model.uiFlagInfo.value = null
        // check context
        if (context == null) return

        // The choice is matched by label text, so labels must stay distinct. Example: with
        // allowDelete false the options are just the save label, and index 0 saves the image.
        options[index].let {
            if (it == getString(R.string.saveImage)) {
                detailStatsView?.tryToSaveImage()
            } else if (it == getString(R.string.deleteLeg)) {
                // show check delete dialog
                model.uiFlagInfo.value = UIFlagInfo(UIFlag.DeleteLegDialog)
            }
        }

    }

    private fun showDetailViewPopupSheetDialog(sheetDialogTitle: String) {
        // Save image is always index 0, and delete, when present, is index 1.
        val optionsArr = mutableListOf(getString(R.string.saveImage))

        if (model.allowDelete) {
            optionsArr.add(getString(R.string.deleteLeg))
        }

        val optionsStrArr = optionsArr
        val dialog = AppDialogCreator.sheetDialog(
            requireContext(), sheetDialogTitle, optionsStrArr
        ) {
            onSheetOptionSelected(optionsArr, it)
        }
        // Dismissing without a choice also clears the flag so it is not replayed.
        dialog.setOnCancelListener {
            model.uiFlagInfo.value = null
        }
        showDialog(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Nothing was registered when this is null, and unregistering an unknown receiver would
        // throw.
        mMessageReceiver?.let {
            requireContext().unregisterReceiver(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // The view model outlives the view, so onViewCreated can restore this state after
        // recreation.
        model.detailViewUIState = detailStatsView?.getUIState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returns before any view or receiver setup, leaving detailStatsView and mMessageReceiver
        // null.
        if (model.isInvalid) {
            // no valid data, should return to home page
            AppVars.popToHomePageFlag.value = true
            return
        }

        mainLayout.setBackgroundColor(ZLColor.graySoft)
        navBar.setTitle(getString(R.string.legDetail))
        navBar.setBackgroundColor(ZLColor.navBarColor)

        // leg description view
        model.legDescription?.let {
            // This is a 24dp strip placed directly under the nav bar in mainLayout.
            val descriptionView = TextView(context)
            descriptionView.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, dpToPxS(24, navRatio)
            )
            descriptionView.id = View.generateViewId()
            descriptionView.setBackgroundColor(ZLColor.greenSoft)
            descriptionView.setMainFont(16f, navRatio, true)
            descriptionView.gravity = Gravity.CENTER
            descriptionView.setTextColor(ZLColor.blackSoft)
            descriptionView.maxLines = 1
            descriptionView.text = it.uppercase()
            ViewHelpers.setPaddingWithNavRatio(descriptionView,
                12, dpToPxS(12, navRatio), dpToPxS(1, navRatio), 0
            )
            mainLayout.addView(descriptionView)

            // Cloning keeps mainLayout's existing constraints while the new view's constraints are
            // added.
            val cs = ConstraintSet()
            cs.clone(mainLayout)
            cs.connect(
                descriptionView.id, ConstraintSet.LEFT,
                mainLayout.id, ConstraintSet.LEFT
            )
            cs.connect(
                descriptionView.id, ConstraintSet.RIGHT,
                mainLayout.id, ConstraintSet.RIGHT
            )
            cs.connect(
                descriptionView.id, ConstraintSet.TOP,
                navBar.id, ConstraintSet.BOTTOM
            )
            cs.applyTo(mainLayout)
        }

        // It gets a generated id so ConstraintSet can address it, and MATCH_CONSTRAINT takes its
        // size from the constraints set below.
        detailStatsView = DetailStatsView(requireContext(), model.legInfo, false).apply {
            layoutParams = ViewGroup.LayoutParams(
                ConstraintSet.MATCH_CONSTRAINT,
                ConstraintSet.MATCH_CONSTRAINT
            )

            id = View.generateViewId()
        }

        contentLayout.addView(detailStatsView)

        // restore possible saved ui state
        model.detailViewUIState?.let {
            // Runs after the view is added and before constraints are applied, using the state
            // stored in onPause.
            detailStatsView!!.restoreUI(it)
        }

        // The playerIds entry is assumed to be a List<String>; a missing entry or another type
        // throws here.
        @Suppress("UNCHECKED_CAST")
        val playerIds = model.legInfo["playerIds"] as List<String>
        val playerCount = playerIds.size

        // constraint
        val cs = ConstraintSet()
        cs.clone(contentLayout)

        // The 24dp top margin equals the description strip's height, so the stats start below the
        // strip.
        if (model.legDescription != null) {
            cs.connect(
                detailStatsView!!.id, ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                dpToPxS(24, navRatio)
            )
        } else {
            cs.connect(
                detailStatsView!!.id, ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP
            )
        }
        cs.connect(
            detailStatsView!!.id, ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
        )
        cs.connect(
            detailStatsView!!.id, ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID, ConstraintSet.LEFT
        )
        cs.connect(
            detailStatsView!!.id, ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
        )

        // Example: with 4 or more players the cap is 480dp scaled by navRatio, and with 2 players
        // it is 420dp.
        cs.constrainMaxWidth(
            detailStatsView!!.id,
            dpToPxS(if (playerCount >= 4) 480 else 420, navRatio)
        )
        cs.applyTo(contentLayout)

        model.uiFlagInfo.observe(viewLifecycleOwner, ::onUiFlagChanged)
        // True shows the blocking spinner, while false or null removes it.
        model.isDeletingLeg.observe(viewLifecycleOwner) {
            if (it == true) {
                // show spinner
                showSpinner(getString(R.string.deletingLeg))
            } else {
                removeSpinner()
            }
        }

        // One receiver dispatches on the action string and is registered below once per action.
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action

                when (action) {
                    IntentActionName.LegsAreDeletedBroadcast.text -> {
                        // The !! assumes the sender always includes legIds.
                        val legIds = intent.getStringArrayExtra("legIds")!!.toList()
                        this@LegDetailFragment.legsAreDeleted(legIds)
                    }
                    IntentActionName.DeleteLegTaskDoneBroadcast.text -> {
                        // dismiss blocking spinner
                        model.isDeletingLeg.value = false
                    }
                    IntentActionName.NeedShowHistoryDetailSheetDialogBroadcast.text -> {
                        // A broadcast without a title is ignored and sets no flag.
                        intent.getStringExtra("sheetDialogTitle")?.let {
                            model.uiFlagInfo.value =
                                UIFlagInfo(UIFlag.DetailPageSheetDialog, info = it)
                        }
                    }
                }
            }
        }

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(
            requireContext(), mMessageReceiver, IntentFilter(
                IntentActionName.NeedShowHistoryDetailSheetDialogBroadcast.text
            ), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(), mMessageReceiver, IntentFilter(
                IntentActionName.LegsAreDeletedBroadcast.text
            ), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(), mMessageReceiver, IntentFilter(
                IntentActionName.DeleteLegTaskDoneBroadcast.text
            ), ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Applies the current insets at once, because the layout was just built.
        windowInsetsUpdated(ZLDevice.winInsets)

    }

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)
        // check nav bar height
        if (insets.bottom >= AppVars.dotNavH)
            contentLayout.setPadding(
                ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, insets.bottom
            )
        else
            contentLayout.setPadding(
                ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, 0
            )
    }
}
