/*
 * Shows the games of one category as a scrollable chain of circles, running vertically in portrait
 * and horizontally in landscape, and keeps the scroll position when the view is rebuilt.
 * onViewCreated builds a scroll view holding a ConstraintLayout, adds one GameCircle per entry of
 * viewModel.gameTypes, and then links the circles into a chain with a ConstraintSet. onPause
 * writes the scroll offset to viewModel.selectedPosition, and onViewCreated reads it back shortly
 * after layout setup, so the view model carries the offset from the old view to the new one.
 * windowInsetsUpdated pads contentLayout around the system bars, with rules that depend on
 * orientation.
 */
package com.obvodor.dartsmind

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.views.GameCircle
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLHorizontalScrollView
import com.obvodor.dartsmind.zlSupport.ZLScrollView
import com.obvodor.dartsmind.zlSupport.ZlSupportLambda
import app.nav.SelectGameViewModel

class SelectGameFragment : ZLEmptyNavFragment() {
    /**
     * The view model comes from the factory that ZlSupportLambda returns. Its colorIndex,
     * selectedGame, gameCategory, gameTypes and selectedPosition decide what this fragment draws
     * and where it scrolls to.
     */
    val viewModel: SelectGameViewModel by viewModels { ZlSupportLambda(this, 6)() as ViewModelProvider.Factory }
    /**
     * Typed as FrameLayout so it can hold either the vertical or the horizontal scroll view. It is
     * assigned in onViewCreated and read in onPause, so onPause relies on the view having been
     * created first.
     */
    lateinit var scrollView: FrameLayout
    /**
     * Passed with every margin value, 36 or 60, to dpToPxS.
     */
    private val density = 1.4f

    /**
     * Apart from onPause, the lifecycle overrides here only log the event through zlPrint.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        zlPrint("SelectGameFragment onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        zlPrint("SelectGameFragment onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        zlPrint("SelectGameFragment onDestroyView")
    }

    override fun onPause() {
        super.onPause()
        zlPrint("SelectGameFragment onPause")
        // Only the offset along the current scroll axis is kept: scrollY in portrait and scrollX
        // otherwise. After a rotation, the saved number is applied to the other axis.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) viewModel.selectedPosition = scrollView.scrollY
        else viewModel.selectedPosition = scrollView.scrollX
    }

    override fun onResume() {
        super.onResume()
        zlPrint("SelectGameFragment onResume")
    }

    override fun onStop() {
        super.onStop()
        zlPrint("SelectGameFragment onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zlPrint("SelectGameFragment onViewCreated")
        val orientation = resources.configuration.orientation
        mainLayout.setBackgroundColor(viewModel.colorIndex)
        // For party game types, a full-size colorful image is inserted at index 0, so it lies
        // behind every other child of mainLayout. It is centre-cropped and slightly transparent.
        if (GameType.partyTypes.contains(viewModel.selectedGame)) {
            ImageView(requireContext()).let {
                it.layoutParams = ViewGroup.LayoutParams(-1, -1)
                it.id = View.generateViewId()
                it.setImageDrawable(ResourcesCompat.getDrawable(it.resources, R.drawable.colorful, requireContext().theme))
                it.scaleType = ImageView.ScaleType.CENTER_CROP
                it.alpha = 0.85f
                mainLayout.addView(it, 0)
            }
        }
        // gameCategory is used as a string resource id. The title shows that string in upper case.
        navBar.setTitle(getString(viewModel.gameCategory).uppercase())

        // Both branches set up the scroll view the same way and differ only in scroll direction.
        // Fill-viewport stretches the inner ConstraintLayout to the viewport when the circles need
        // less room than the screen.
        scrollView = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ZLScrollView(requireContext()).also {
                it.layoutParams = ConstraintLayout.LayoutParams(-1, -1)
                it.id = View.generateViewId()
                it.isFillViewport = true
                it.overScrollMode = View.OVER_SCROLL_ALWAYS
                it.isHorizontalScrollBarEnabled = false
                it.isVerticalScrollBarEnabled = false
            }
        } else {
            ZLHorizontalScrollView(requireContext()).also {
                it.layoutParams = ConstraintLayout.LayoutParams(-1, -1)
                it.id = View.generateViewId()
                it.isFillViewport = true
                it.overScrollMode = View.OVER_SCROLL_ALWAYS
                it.isHorizontalScrollBarEnabled = false
                it.isVerticalScrollBarEnabled = false
            }
        }

        val parent = ConstraintLayout(requireContext()).also { ViewHelpers.setupLayoutSize(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
        scrollView.addView(parent)
        // Inserted at index 0 so the scroll view sits beneath any children contentLayout already
        // holds.
        contentLayout.addView(scrollView, 0)

        val amount = viewModel.gameTypes.size

        // Each circle gets the game type at its index and the shared colorIndex. Tapping its
        // bgCircle makes that same circle call selectThisGame. The circles are kept in a list so
        // the chain below can reach neighbours by index.
        mutableListOf<GameCircle>().let { listView ->
            for (i in 0 until amount) {
                listView.add(
                    GameCircle(view.context, viewModel.gameTypes[i], viewModel.colorIndex)
                        .also { gameCircle ->
                            gameCircle.bgCircle.setOnClickListener { gameCircle.selectThisGame() }
                            parent.addView(gameCircle)
                        }
                )
            }
            // The constraints are built on a copy of parent's current constraints and applied to
            // parent in one step after every circle is linked.
            ViewHelpers.cloneConstraints(parent).also {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    for (i in 0 until amount) {
                        val currentCircle = listView[i]
                        it.connect(currentCircle.id, LEFT, parent.id, LEFT)
                        it.connect(currentCircle.id, RIGHT, parent.id, RIGHT)
                        // The first and middle items link to listView[i + 1], so this chain
                        // expects at least two game types.
                        if (i == 0) {
                            // Space between circles comes only from the margin on the earlier
                            // circle's link; the later circle's link back has no margin. With
                            // three circles in portrait the result is 36 above the first, 36 after
                            // the first, 36 after the second and 60 below the last, each converted
                            // by dpToPxS.
                            it.connect(
                                currentCircle.id,
                                TOP,
                                parent.id,
                                TOP,
                                dpToPxS(36, density)
                            )
                            it.connect(
                                currentCircle.id,
                                BOTTOM,
                                listView[i + 1].id,
                                TOP,
                                dpToPxS(36, density)
                            )
                        } else if (i == amount - 1) {
                            // The last circle hangs from the previous one and keeps the larger 60
                            // margin to the parent's bottom.
                            it.connect(currentCircle.id, TOP, listView[i - 1].id, BOTTOM)
                            it.connect(
                                currentCircle.id,
                                BOTTOM,
                                parent.id,
                                BOTTOM,
                                dpToPxS(60, density)
                            )
                        } else {
                            it.connect(currentCircle.id, TOP, listView[i - 1].id, BOTTOM)
                            it.connect(
                                currentCircle.id,
                                BOTTOM,
                                listView[i + 1].id,
                                TOP,
                                dpToPxS(36, density)
                            )
                        }
                    }
                } else {
                    for (i in 0 until amount) {
                        val currentCircle = listView[i]
                        // In landscape, each circle is tied to the parent's top and bottom, which
                        // centres it vertically before the bias below shifts it.
                        it.connect(currentCircle.id, TOP, parent.id, TOP)
                        it.connect(currentCircle.id, BOTTOM, parent.id, BOTTOM)
                        if (i == 0) {
                            // Landscape starts with 60 on the left, where portrait uses 36 at the
                            // top. Both orientations end with 60.
                            it.connect(
                                currentCircle.id,
                                LEFT,
                                parent.id,
                                LEFT,
                                dpToPxS(60, density)
                            )
                            it.connect(
                                currentCircle.id,
                                RIGHT,
                                listView[i + 1].id,
                                LEFT,
                                dpToPxS(36, density)
                            )
                        } else if (i == amount - 1) {
                            it.connect(currentCircle.id, LEFT, listView[i - 1].id, RIGHT)
                            it.connect(
                                currentCircle.id,
                                RIGHT,
                                parent.id,
                                RIGHT,
                                dpToPxS(60, density)
                            )
                        } else {
                            it.connect(currentCircle.id, LEFT, listView[i - 1].id, RIGHT)
                            it.connect(
                                currentCircle.id,
                                RIGHT,
                                listView[i + 1].id,
                                LEFT,
                                dpToPxS(36, density)
                            )
                        }
                        // Only landscape sets a vertical bias. A bias of 0.43 places each circle
                        // slightly above the middle of the space between the parent's top and
                        // bottom.
                        it.setVerticalBias(currentCircle.id, 0.43f)
                    }
                }
            }.applyTo(parent)
            // The saved offset is applied through delay(100) rather than at once, so it is set
            // after the circles are added and constrained. It goes on the axis that matches the
            // current orientation.
            delay(100) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) scrollView.scrollY = viewModel.selectedPosition
                else scrollView.scrollX = viewModel.selectedPosition
            }
        }
    }

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)
        // Inside this block, orientation and the uiInset values are read with ZLDevice as the
        // receiver.
        ZLDevice.apply {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape, a side is padded with uiInsetL or uiInsetR only when the system
                // inset on that side is at least AppVars.dotNavH; otherwise it gets 0. For
                // example, insets.left of 0 gives no left padding. Bottom padding is the raw
                // bottom inset, and top padding is always 0.
                contentLayout.setPadding(
                    //Landscape
                    if (insets.left < AppVars.dotNavH) 0 else uiInsetL,
                    0,
                    if (insets.right < AppVars.dotNavH) 0 else uiInsetR,
                    insets.bottom
                )
            } else {
                // In portrait, the sides always get uiInsetL and uiInsetR. The bottom gets
                // uiInsetB only when insets.bottom reaches AppVars.dotNavH, and 0 otherwise.
                contentLayout.setPadding(
                    //Portrait
                    uiInsetL,
                    0,
                    uiInsetR,
                    if (insets.bottom < AppVars.dotNavH) 0 else uiInsetB
                )
            }
        }
    }
}
