/*
 * Provides a full-screen overlay that hosts an AllPlayerStatsView on a dark background. A close
 * button is added into the stats view's infoSection, and tapping it runs closeButtonTappedLambda,
 * which the owner assigns. On creation the overlay selects the current player's segment. Window
 * insets are turned into padding here at construction and again on every insets dispatch, through
 * updateViewInsets.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.view.View
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.preventTouchPenetrate
import com.obvodor.dartsmind.gameLogic.JudgeBook
import com.obvodor.dartsmind.gameLogic.PlayerBook
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice

class InGameStatsPage(context: Context, judgeBook: JudgeBook, players: List<PlayerBook>) : ConstraintLayout(context) {

    companion object
    {
        // The lambda is read at click time, so assigning closeButtonTappedLambda after
        // construction still takes effect.
        private fun onCloseButtonClicked(inGameStatsPage: InGameStatsPage, view: View) {
            inGameStatsPage.closeButtonTappedLambda()
        }


    }

    private val allPlayerStatsView = AllPlayerStatsView(context, judgeBook, players)
    
    /**
     * The default is a no-op, so a tap does nothing until the owner sets this lambda.
     */
    var closeButtonTappedLambda : () -> Unit = {}

    init {
        // self setup
        // params
        layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        
        // touch penetration
        preventTouchPenetrate()


        // adding necessary elements
        run {
            // all players stats view
            run {
                allPlayerStatsView.apply {

                    // params
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

                    // id
                    id = View.generateViewId()

                }

                allPlayerStatsView.setBackgroundColor(ZLColor.blackSoft)

                // adding to parent
                addView(allPlayerStatsView)

            }

            // adding close buttons
            run {
                // close button 1
                run {
                    // Passing true makes this the wider, left-aligned "first" button, with the
                    // icon at 66% of the button height.
                    InGameTopButton(context, true, R.drawable.ic_cross, 0.66f).let {
                        it.setOnClickListener { v -> onCloseButtonClicked(this, v) }
                        allPlayerStatsView.infoSection.addView(it)
                    }
                }
            }

            // updating specific player seg
            run {
                // playerFlag is treated as 1-based: a playerFlag of 1 selects segment index 0.
                allPlayerStatsView.updateSeg(0, judgeBook.playerFlag - 1)
            }

            // updating view inset
            run {
                updateViewInsets()
            }
        }
    }


    private fun updateViewInsets()
    {
        // The top inset is dropped in phone landscape mode. The side insets go on this page, while
        // the bottom inset goes on the stats view, so its dark background reaches the screen edge
        // with its content padded above the bottom inset.
        val winInsets = ZLDevice.winInsets

        // for main func section view
        // horizontal padding included
        setPadding(ZLDevice.uiInsetL, if (ZLDevice.isPhoneInLandscapeMode) 0 else ZLDevice.winInsets.top, ZLDevice.uiInsetR, 0)

        // for all players stats view
        // horizontal padding is manually set
        allPlayerStatsView.setPadding(0,0,0, winInsets.bottom)

    }

    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets
    {
        // Padding is recomputed on each dispatch, so rotation or inset changes are picked up after
        // construction.
        updateViewInsets()

        // The insets are passed through unchanged to the default handling.
        return super.onApplyWindowInsets(insets)
    }
}
