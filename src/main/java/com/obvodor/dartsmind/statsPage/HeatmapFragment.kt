/*
 * Shows a heatmap of dart positions for one game and leg amount. A segmented control in the nav
 * bar chooses which darts of each leg are drawn. onViewCreated builds the nav bar controls and a
 * HeatmapView, then lays them out with ConstraintSets that differ between portrait and landscape.
 * A selection change saves the index in HeatmapViewModel and redraws the view from the companion
 * points list, so points must be filled before the page is built. Help text goes through the
 * model's uiFlagInfo LiveData: the observer shows the dialog, and cancelling it clears the value.
 */
package com.obvodor.dartsmind.statsPage

import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.zlSupport.ZLBarButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLNavBar
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import com.obvodor.dartsmind.zlSupport.getMySerializable
import com.obvodor.dartsmind.zlSupport.setMainFont

class HeatmapFragment: ZLEmptyNavFragment(true) {

    /**
     * The factory runs on the first access of model, so the arguments must already hold "gameName"
     * and "legAmount" by then.
     */
    private val model: HeatmapViewModel by viewModels { createViewModelFactory() }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        val gameName = getMySerializable(arguments, "gameName", GameName::class.java) as GameName
        // arguments!! throws if no bundle was set, and Bundle.getInt gives 0 when the key is
        // absent.
        val legAmount = arguments!!.getInt("legAmount")
        return HeatmapViewModelFactory(gameName, legAmount)
    }

    private fun handleUiFlagInfo(info: UIFlagInfo?) {
        // A null value marks a cleared flag and is ignored, as is any flag other than
        // SimpleAlertDialog.
        if (info != null) when(info.flag) {
            UIFlag.SimpleAlertDialog -> showSimpleAlertDialog(info)
            else -> {}
        }
    }

    private lateinit var mainNavSeg: ZLSegmentedControl

    private fun onMainNavSelectionChanged(index: Int, previousIndex: Int) {
        // The model keeps the index so onViewCreated can restore the same segment when the view is
        // rebuilt.
        model.mainNavIndex = index
        heatmapView.segIndex = index
        // update reads the shared companion points each time, so data put there since creation
        // shows on the next segment change.
        heatmapView.update(model.legAmount, points)
    }

    private fun requestHelpIfPageActive() = doIfPageActive { showHelpDescription() }

    private fun showHelpDescription() {
        // The text is posted to the model rather than shown directly, and the observer set up in
        // onViewCreated opens the dialog.
        model.uiFlagInfo.value = UIFlagInfo(UIFlag.SimpleAlertDialog,
            getString(R.string.heatmapDescription))
    }

    private fun showSimpleAlertDialog(uiFlagInfo: UIFlagInfo) {
        // A flag that carries no info text shows nothing.
        val info = uiFlagInfo.info ?: return
        val dialog = AppDialogCreator.simpleAlertDialog(requireContext(), info)
        // Clearing the flag on cancel stops the observer from showing the same dialog again when
        // LiveData delivers the held value to a new observer.
        dialog.setOnCancelListener { onAlertDialogDismissed(it) }
        showDialog(dialog)
    }

    private fun onAlertDialogDismissed(di: DialogInterface) {
        model.uiFlagInfo.value = null
    }

    private lateinit var heatmapView: HeatmapView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navBar.setBackgroundColor(ZLColor.navBarColor)

        val navBarRightButton = ZLBarButton(requireContext(), R.drawable.wen_hao).apply {
            id = View.generateViewId()
        }
        navBar.setRightButton(navBarRightButton) { requestHelpIfPageActive() }

        // main nav
        val navTexts = listOf(
            R.string.allDarts, R.string.first9Darts, R.string.last3Darts,
            R.string.last2Darts, R.string.last1Darts
        ).map { getString(it).uppercase() }
        mainNavSeg = ZLSegmentedControl(
            requireContext(), navTexts, 28,
            maxRatio = navRatio
        ).apply {
            bgColor = ZLColor.grayRipple_deep
            // The width is scaled by navRatio: 360 dp in portrait and 400 dp in landscape. The
            // height comes from the control itself.
            layoutParams =
                if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ConstraintLayout.LayoutParams(dpToPxS(360, navRatio), recommendedH)
                } else {
                    ConstraintLayout.LayoutParams(dpToPxS(400, navRatio), recommendedH)
                }
            id = View.generateViewId()
            onSelectLambda = { index, previousIndex ->
                onMainNavSelectionChanged(index, previousIndex) }
            // The control must be a child of navBar before the ConstraintSet below clones it, or
            // the connections have no view to bind.
            navBar.addView(this)
        }

        ConstraintSet().apply {
            clone(navBar)
            // In portrait the control is centred horizontally and sits 8 dp above the bottom edge.
            // In landscape it is centred on both axes.
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                connect(mainNavSeg.id, ConstraintSet.LEFT, navBar.id, ConstraintSet.LEFT)
                connect(mainNavSeg.id, ConstraintSet.RIGHT, navBar.id, ConstraintSet.RIGHT)
                connect(mainNavSeg.id, ConstraintSet.BOTTOM, navBar.id, ConstraintSet.BOTTOM,
                    dpToPxS(8, navRatio))
            } else {
                connect(mainNavSeg.id, ConstraintSet.LEFT, navBar.id, ConstraintSet.LEFT)
                connect(mainNavSeg.id, ConstraintSet.RIGHT, navBar.id, ConstraintSet.RIGHT)
                connect(mainNavSeg.id, ConstraintSet.TOP, navBar.id, ConstraintSet.TOP)
                connect(mainNavSeg.id, ConstraintSet.BOTTOM, navBar.id, ConstraintSet.BOTTOM)
            }
        }.applyTo(navBar)

        // navBar texts
        val navTitle = TextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, ZLNavBar.navBarH)
            id = View.generateViewId()
            setTextColor(Color.WHITE)
            setPadding(0, dpToPx(1), 0, 0)
            setMainFont(22f, navRatio, true)
            gravity = Gravity.CENTER
            text = getString(R.string.heatmap).uppercase()
            maxLines = 1
            // This is added before the clone at the next ConstraintSet, as are the subtitle and
            // the other controls.
            navBar.addView(this)
        }
        val navSubTitle = TextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            id = View.generateViewId()
            setTextColor(withAlpha(Color.WHITE, 0.5f))
            setMainFont(11f, navRatio)
            text = getString(R.string.heatmapOfRecent100Legs).uppercase()
            navBar.addView(this)
        }
        ConstraintSet().apply {
            clone(navBar)
            // The title's top follows contentContainer in both orientations, so only its
            // horizontal position and the subtitle's place change.
            connect(navTitle.id, ConstraintSet.TOP, navBar.contentContainer.id, ConstraintSet.TOP)
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                connect(navTitle.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(navTitle.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                // The subtitle's top is offset from the title's top and not from its bottom: 32 dp
                // in portrait and 29 dp in landscape.
                connect(navSubTitle.id, ConstraintSet.TOP, navTitle.id, ConstraintSet.TOP,
                    dpToPxS(32, navRatio))
                connect(navSubTitle.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(navSubTitle.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            } else {
                connect(navTitle.id, ConstraintSet.LEFT, navBar.contentContainer.id,
                    ConstraintSet.LEFT, dpToPxS(46, navRatio))
                connect(navSubTitle.id, ConstraintSet.TOP, navTitle.id, ConstraintSet.TOP,
                    dpToPxS(29, navRatio))
                connect(navSubTitle.id, ConstraintSet.LEFT, navTitle.id, ConstraintSet.LEFT)
            }
        }.applyTo(navBar)


        heatmapView = HeatmapView(requireContext(), model.gameName, model.legAmount, points, 0f).apply {
            // A size of 0 by 0 means match constraints, so the four connections and the dimension
            // ratio below decide the real size.
            layoutParams = ConstraintLayout.LayoutParams(0, 0)
            id = View.generateViewId()
            contentLayout.addView(this)

        }

        ConstraintSet().apply {
            clone(contentLayout)

            // The margins are 3 dp at the top and bottom and 10 dp at the sides. Inside them the
            // ratio fixes the shape.
            connect(heatmapView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(3))
            connect(heatmapView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(3))

            connect(heatmapView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(10))
            connect(heatmapView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(10))

            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // If the space allows a height of 300 px, then "1:1" gives a 300 px wide square
                // and "1.1:1" gives a 330 px width.
                setDimensionRatio(heatmapView.id, "1:1")
            } else {
                setDimensionRatio(heatmapView.id, "1.1:1")
            }
            this@apply.applyTo(contentLayout)
        }

        // The observer is attached after the views exist, so a flag still held in the model shows
        // its dialog on the rebuilt page.
        model.uiFlagInfo.observe(viewLifecycleOwner) { handleUiFlagInfo(it) }
        // This restores the segment held in the model, which starts at whatever index it was
        // given.
        mainNavSeg.currentIndex = model.mainNavIndex
    }

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)
        if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, a bottom inset above 25 scaled dp is used as it is. A smaller one gets
            // 12 dp added, so an inset of 0 still leaves 12 dp of bottom padding.
            if (insets.bottom > dpToPxS(25))
                contentLayout.setPadding(0, 0, 0, insets.bottom)
            else
                contentLayout.setPadding(0, 0, 0, dpToPxS(12) + insets.bottom)
        } else {
            // Landscape ignores the inset and always pads the bottom by 10 dp.
            contentLayout.setPadding(0, 0, 0, dpToPxS(10))
        }
    }

    companion object {
        /**
         * This lives in the companion, so it is shared by every instance and outlives the fragment
         * and its model. Whatever fills it must do so before this page creates or updates its
         * HeatmapView.
         */
        var points: List<List<PointF>> = mutableListOf()
    }

}
