/*
 * Builds a full-screen game page split into two panes: boxA, which stacks the layers a1, a2 and a3
 * (a3 holds the progress view), and boxB, which holds the board view, with a menu button section
 * on top of them. The orientation read at construction fixes the split: portrait stacks the panes
 * top and bottom, landscape puts them side by side. updateViewInsets recomputes paddings and
 * boxA's percentage size from ZLDevice inset values, once in init and again on each inset
 * dispatch. update pushes a GameContext into the child views and then calls fadeInPage.
 * fadeOutPage slides the panes away, runs a callback and resets the panes, with two flags keeping
 * fades from overlapping.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.WindowInsets
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.preventTouchPenetrate
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import kotlin.math.max

/**
 * Children are added in the order bg, boxA, buttonSection, boxB, and that order sets their drawing
 * order. Subclasses can override the open methods, with didFadeOut as a hook that runs when a
 * fade-out ends.
 */
open class AutoPlayingTemplate(context: Context, gameContext: GameContext) : ConstraintLayout(context) {
    val gameName: GameName = gameContext.gameName
    
    private val bg: ConstraintLayout
    val boxA: ConstraintLayout
    val a1: ConstraintLayout
    val a2: ConstraintLayout
    val a3: ConstraintLayout
    var buttonSection: ConstraintLayout
    
    var selfCheckoutGuideView: SelfCheckoutGuideView? = null
    
    val menuButton: InGameTopButton
    var menuTappedLambda: () -> Unit = {}
    
    val gameProgressView: GameProgressView
    val boxB: ConstraintLayout
    val autoPlayBoardView: AutoPlayBoardView
    
    /**
     * Index 1 must exist, so a GameContext with fewer than two player ids throws here during
     * construction.
     */
    var currentPlayerId: String = gameContext.playerIds[1]
    /**
     * Distance each pane slides during fadeOutPage, for example a long side of 2400 px gives 624
     * px.
     */
    var fadeoutDelta = (ZLDevice.longSide * 0.26).toFloat()
    /**
     * Set by fadeInPage and cleared by boxA's fade-in end action or by the end of a fade-out;
     * while true, fadeInPage returns at once.
     */
    private var isFadeInAnimationInProgress = false
    private var isFadeOutAnimationInProgress = false
    
    init {
        // Initialize menuButton
        menuButton = InGameTopButton(context, isFirstButton = true, imageId = R.drawable.ic_popup_menu)
        // The lambda is read at tap time, so assigning menuTappedLambda after construction still
        // takes effect.
        menuButton.setOnClickListener { menuTappedLambda() }
        
        // Setup layout for this ConstraintLayout
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        clipChildren = false
        preventTouchPenetrate(this)
        
        // Initialize bg
        bg = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
            setBackgroundColor(Color.WHITE)
        }
        addView(bg)
        
        // Initialize boxA
        boxA = ConstraintLayout(context).apply {
            id = View.generateViewId()
            // A size of 0 is match-constraints in ConstraintLayout, so boxA's size comes from its
            // constraints plus the percent width or height set in updateViewInsets.
            layoutParams = LayoutParams(0, 0)
            setBackgroundColor(Color.WHITE)
            clipChildren = false
            clipToOutline = false
        }
        addView(boxA)
        
        // Initialize a1
        a1 = ConstraintLayout(context).apply {
            id = View.generateViewId()
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            setBackgroundColor(Color.WHITE)
            clipChildren = false
            clipToOutline = false
        }
        // a1, a2 and a3 all fill boxA and stack in add order, so a3 draws topmost.
        boxA.addView(a1)
        
        // Initialize a2
        a2 = ConstraintLayout(context).apply {
            id = View.generateViewId()
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        boxA.addView(a2)
        
        // Initialize a3
        a3 = ConstraintLayout(context).apply {
            id = View.generateViewId()
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        boxA.addView(a3)
        
        // Initialize buttonSection
        buttonSection = ConstraintLayout(context)
        buttonSection.id = View.generateViewId()
        buttonSection.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        addView(buttonSection)
        buttonSection.addView(menuButton)
        
        // Pins the menu button to the top-left corner of buttonSection, which is wrap-content and
        // has no constraints of its own in the root.
        ConstraintSet().apply {
            clone(buttonSection)
            connect(menuButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(menuButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            applyTo(buttonSection)
        }
        
        // Initialize gameProgressView
        gameProgressView = GameProgressView(context, gameName, 0f).apply {
            id = View.generateViewId()
            background = GradientDrawable().apply {
                cornerRadius = 6.dpToPxS().toFloat()
                setColor(Color.WHITE.withAlpha(0.5f))
            }
            // The progress view's dashed line is hidden on this page.
            dashedLine.visibility = View.GONE
        }
        a3.addView(gameProgressView)
        
        ConstraintSet().apply {
            clone(a3)
            // Sits 10 dp in from the left and bottom edges of a3.
            connect(gameProgressView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 10.dpToPxS())
            connect(gameProgressView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 10.dpToPxS())
            applyTo(a3)
        }
        
        // Initialize boxB
        boxB = ConstraintLayout(context).apply {
            id = View.generateViewId()
            layoutParams = LayoutParams(0, 0)
            setBackgroundColor(ZLColor.grayDeep)
            clipChildren = false
            clipToOutline = false
        }
        addView(boxB)
        
        // Initialize autoPlayBoardView
        autoPlayBoardView = AutoPlayBoardView(context, gameContext).apply {
            id = View.generateViewId()
        }
        boxB.addView(autoPlayBoardView)
        
        ConstraintSet().apply {
            clone(boxB)
            connect(autoPlayBoardView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 10.dpToPxS())
            connect(autoPlayBoardView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 10.dpToPxS())
            
            // Cricket games get a 10 dp margin above and below the board. Other games let it reach
            // boxB's top and bottom edges.
            if (gameName in GameType.cricketTypes) {
                connect(autoPlayBoardView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 10.dpToPxS())
                connect(autoPlayBoardView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 10.dpToPxS())
            } else {
                connect(autoPlayBoardView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                connect(autoPlayBoardView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            }
            applyTo(boxB)
        }
        
        // Constraint set for the overall layout
        ConstraintSet().apply {
            clone(this@AutoPlayingTemplate)
            
            connect(boxA.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(boxA.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            
            // Orientation is read only here, so the split is fixed for the life of this view. In
            // portrait, boxA spans the full width and boxB runs from boxA's bottom to the parent
            // bottom. In landscape, boxA spans the full height and boxB runs from boxA's right
            // edge to the parent right edge.
            if (ZLDevice.orientation == ORIENTATION_PORTRAIT) {
                connect(boxA.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(boxB.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(boxB.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(boxB.id, ConstraintSet.TOP, boxA.id, ConstraintSet.BOTTOM)
                connect(boxB.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            } else {
                connect(boxA.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                connect(boxB.id, ConstraintSet.LEFT, boxA.id, ConstraintSet.RIGHT)
                connect(boxB.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(boxB.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(boxB.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
            applyTo(this@AutoPlayingTemplate)
        }
        
        // Applies the first paddings and boxA's percentage size before any inset dispatch arrives.
        updateViewInsets()
    }
    
    /**
     * The insets argument is not read. The layout uses whatever ZLDevice holds when this runs.
     */
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        updateViewInsets()
        return super.onApplyWindowInsets(insets)
    }
    
    private fun updateViewInsets() {
        // An inset edge counts here when it is at least AppVars.dotNavH. If the left edge counts,
        // the root takes uiInsetL and sidePadX is 0. Otherwise the root takes none, and
        // buttonSection, a1 and a3 each take uiInsetL. Either way the left inset is applied only
        // once.
        if (ZLDevice.orientation == ORIENTATION_LANDSCAPE) {  // Landscape mode
            setPadding(
                if (ZLDevice.winInsets.left >= AppVars.dotNavH) ZLDevice.uiInsetL else 0,
                0,
                if (ZLDevice.winInsets.right >= AppVars.dotNavH) ZLDevice.uiInsetR else 0,
                if (ZLDevice.winInsets.bottom >= AppVars.dotNavH) ZLDevice.winInsets.bottom else 0
            )
            val sidePadX = if (ZLDevice.winInsets.left >= AppVars.dotNavH) 0 else ZLDevice.uiInsetL
            // On a phone in landscape boxB gets no top padding. Otherwise it gets 60% of the top
            // inset, for example 50 px gives 30 px.
            val boxBMarginTop = if (ZLDevice.isPhoneInLandscapeMode) 0 else (ZLDevice.winInsets.top * 0.6f).toInt()
            
            // Calculate board box margin end
            val boardBoxMarginEnd = if (gameName in GameType.cricketTypes) {
                if (ZLDevice.winInsets.right < AppVars.dotNavH) max(ZLDevice.cutoutRight, (ZLDevice.uiInsetR * 0.8).toInt()) else 0
            } else {
                if (ZLDevice.winInsets.right < AppVars.dotNavH) max(ZLDevice.cutoutRight, (ZLDevice.uiInsetR * 0.6).toInt()) else 0
            }
            
            // A phone in landscape gets no top padding on these layers. Other devices pad by the
            // full top inset.
            buttonSection.setPadding(
                sidePadX,
                if (ZLDevice.isPhoneInLandscapeMode) 0 else ZLDevice.winInsets.top,
                0,
                0
            )
            
            a1.setPadding(
                sidePadX,
                if (ZLDevice.isPhoneInLandscapeMode) 0 else ZLDevice.winInsets.top,
                0,
                0
            )
            
            a3.setPadding(
                sidePadX,
                if (ZLDevice.isPhoneInLandscapeMode) 0 else ZLDevice.winInsets.top,
                0,
                0
            )
            
            // Only a cricket game whose bottom inset is below dotNavH gets bottom padding on boxB:
            // 60% of the inset, so 40 px gives 24 px.
            if (ZLDevice.winInsets.bottom >= AppVars.dotNavH) {
                boxB.setPadding(0, boxBMarginTop, boardBoxMarginEnd, 0)
            } else if (gameName !in GameType.cricketTypes) {
                boxB.setPadding(0, boxBMarginTop, boardBoxMarginEnd, 0)
            } else {
                boxB.setPadding(0, boxBMarginTop, boardBoxMarginEnd, (ZLDevice.winInsets.bottom * 0.6f).toInt())
            }
            
            // Update layout ratios
            ConstraintSet().apply {
                clone(this@AutoPlayingTemplate)
                if (ZLDevice.winInsets.left >= AppVars.dotNavH) {
                    constrainPercentWidth(boxA.id, 0.46f)
                } else {
                    constrainPercentWidth(boxA.id, 0.5f)
                }
                applyTo(this@AutoPlayingTemplate)
            }
            
        } else {  // Portrait mode
            // In portrait the root pads the bottom by uiInsetB only when the bottom inset counts.
            setPadding(
                0,
                0,
                0,
                if (ZLDevice.winInsets.bottom >= AppVars.dotNavH) ZLDevice.uiInsetB else 0
            )
            
            // Each top-aligned layer pads itself by the full top window inset.
            buttonSection.setPadding(0, ZLDevice.winInsets.top, 0, 0)
            a1.setPadding(0, ZLDevice.winInsets.top, 0, 0)
            a3.setPadding(0, ZLDevice.winInsets.top, 0, 0)
            
            // If the bottom inset counts, the root already pads it and boxB adds nothing.
            // Otherwise boxB pads itself by that inset.
            boxB.setPadding(
                0,
                0,
                0,
                if (ZLDevice.winInsets.bottom >= AppVars.dotNavH) 0 else ZLDevice.winInsets.bottom
            )
            
            // Update layout ratios
            ConstraintSet().apply {
                clone(this@AutoPlayingTemplate)
                if (ZLDevice.isPadSize) {
                    constrainPercentHeight(boxA.id, if (gameName in GameType.cricketTypes) 0.5f else 0.54f)
                } else {
                    constrainPercentHeight(boxA.id, if (gameName in GameType.cricketTypes) 0.48f else 0.5f)
                }
                applyTo(this@AutoPlayingTemplate)
            }
        }
        
        // Runs in both orientations. a2 gets no top padding on pads or on phones in landscape, and
        // the full top inset otherwise.
        if (ZLDevice.isPadSize) {
            a2.setPadding(0, 0, 0, 0)
        } else {
            a2.setPadding(0, if (ZLDevice.isPhoneInLandscapeMode) 0 else ZLDevice.winInsets.top, 0, 0)
        }
    }
    
    /**
     * Called at the end of fadeOutPage, before the caller's callback.
     */
    open fun didFadeOut() {}
    
    /**
     * If the page is already visible, all three alphas are set to 1 with no animation. Otherwise
     * each starts at 0, and after 100 ms bg fades in over 160 ms while both panes slide in over
     * 400 ms. Only boxA's animation clears the in-progress flag.
     */
    open fun fadeInPage(signal: LogicSignal, isVisibleInGamePage: Boolean) {
        if (isFadeInAnimationInProgress) return
        
        if (isVisibleInGamePage) {
            bg.alpha = 1f
            boxA.alpha = 1f
            boxB.alpha = 1f
        } else {
            isFadeInAnimationInProgress = true
            bg.alpha = 0f
            boxA.alpha = 0f
            boxB.alpha = 0f
            
            100L.delay {
                bg.animate().alpha(1f).setDuration(160).start()
                
                if (ZLDevice.orientation == ORIENTATION_PORTRAIT) {
                    // boxA starts 60% of the long side above its place and boxB starts 50% below
                    // it. A long side of 2400 px gives -1440 px and 1200 px.
                    boxA.translationY = (-ZLDevice.longSide * 0.6).toFloat()
                    boxA.animate()
                        .translationY(0f)
                        .alpha(1f)
                        .setDuration(400)
                        .setInterpolator(DecelerateInterpolator(2f))
                        .withEndAction {
                            isFadeInAnimationInProgress = false
                        }
                        .start()
                    
                    boxB.translationY = (ZLDevice.longSide * 0.5).toFloat()
                    boxB.animate()
                        .translationY(0f)
                        .alpha(1f)
                        .setDuration(400)
                        .setInterpolator(DecelerateInterpolator(2f))
                        .start()
                        
                } else {
                    // In landscape both panes start half the long side away horizontally, boxA to
                    // the left and boxB to the right.
                    boxA.translationX = (-ZLDevice.longSide * 0.5).toFloat()
                    boxA.animate()
                        .translationX(0f)
                        .alpha(1f)
                        .setDuration(400)
                        .setInterpolator(DecelerateInterpolator(2f))
                        .withEndAction {
                            isFadeInAnimationInProgress = false
                        }
                        .start()
                    
                    boxB.translationX = (ZLDevice.longSide * 0.5).toFloat()
                    boxB.animate()
                        .translationX(0f)
                        .alpha(1f)
                        .setDuration(400)
                        .setInterpolator(DecelerateInterpolator(2f))
                        .start()
                }
            }
        }
    }
    
    /**
     * bg's 340 ms fade drives completion. The panes' 320 ms slides finish before bg's end action
     * resets their translations. Alpha is left at 0 until the next fadeInPage sets it.
     */
    open fun fadeOutPage(doFun: () -> Unit) {
        if (isFadeOutAnimationInProgress) return
        
        isFadeOutAnimationInProgress = true
        
        bg.animate()
            .alpha(0f)
            .setDuration(340)
            .withEndAction {
                // The subclass hook runs before doFun, and both run before the pane translations
                // are reset.
                didFadeOut()
                doFun()
                
                // Reset views to their initial positions
                boxA.translationX = 0f
                boxB.translationX = 0f
                boxA.translationY = 0f
                boxB.translationY = 0f
                
                // A ViewPropertyAnimator that is replaced by a new animation does not run its end
                // action. So a fade-in cut short by this fade-out would leave its flag set, and it
                // is cleared here.
                isFadeInAnimationInProgress = false
                isFadeOutAnimationInProgress = false
            }
            .start()
        
        if (ZLDevice.orientation == ORIENTATION_PORTRAIT) {
            boxA.animate()
                .translationY(-fadeoutDelta.toFloat())
                .alpha(0f)
                .setDuration(320)
                .start()
            
            boxB.animate()
                .translationY(fadeoutDelta.toFloat())
                .alpha(0f)
                .setDuration(320)
                .start()
        } else {
            boxA.animate()
                .translationX(-fadeoutDelta.toFloat())
                .alpha(0f)
                .setDuration(320)
                .start()
            
            boxB.animate()
                .translationX(fadeoutDelta.toFloat())
                .alpha(0f)
                .setDuration(320)
                .start()
        }
    }
    
    /**
     * Forwards the player flag to the board view's player section.
     */
    open fun stopAnimation(playerFlag: Int) {
        autoPlayBoardView.playerSection.stopAnimation(playerFlag)
    }
    
    /**
     * The child views are refreshed before fadeInPage runs, so the page shows current data when it
     * becomes visible. The guide view is updated only if one has been assigned.
     */
    open fun update(gameContext: GameContext, signal: LogicSignal, isVisibleInGamePage: Boolean) {
        gameProgressView.update(gameContext)
        autoPlayBoardView.update(gameContext, signal)
        selfCheckoutGuideView?.update(gameContext)
        
        fadeInPage(signal, isVisibleInGamePage)
    }
}
