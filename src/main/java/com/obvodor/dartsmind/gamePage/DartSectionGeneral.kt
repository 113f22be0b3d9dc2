/*
 * Draws one player's current round: a bordered summary box to the left of a single DartGroup whose
 * three slots each switch between an unthrown dart icon and a thrown shot's result. The summary
 * shows the round score, or the round marks with an "M" suffix in cricket-type games. update is
 * the entry point. It reads the current player's round data from GameContext, scans the UI flags
 * for bust, checkout guide and finishing states, then picks an animation routine from the
 * LogicSignal. Every routine works on dartGroups[0], the only group the constructor adds, and
 * indexes three slots.
 */
package com.obvodor.dartsmind.gamePage

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.zlSupport.BetterBounceInterpolator
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.max

/**
 * Single-group layout of DartSectionTemplate; each method below reads and writes only
 * dartGroups[0].
 */
class DartSectionGeneral : DartSectionTemplate {

    /**
     * Holds this round's total; it is kept transparent whenever the shown value is zero or below.
     */
    private val summaryView = TextView(context)

    constructor(context:Context, gameName:GameName, inDartsVisionPage:Boolean = false, bigSize:Boolean = false) : super(context, gameName) {
        clipChildren = false
        this.inDartsVisionPage = inDartsVisionPage

        // The summary box is 1.3 times as wide as the dart height, truncated; for example, a 100
        // px height gives a 130 px box, and centerShift becomes 4dp in pixels plus 130.
        val dartHeight = (if(bigSize) 52 else 34).dpToPxS()
        val summaryWidth = (dartHeight * 1.3f).toInt()
        // centerShift places the dart group to the right of the summary box with a 4dp gap, and it
        // also sets this view's total width.
        centerShift = 4.dpToPxS() + summaryWidth
        summaryView.layoutParams = ConstraintLayout.LayoutParams(summaryWidth, dartHeight)
        summaryView.setPadding(0,1,0,0)
        summaryView.setMainFont(if(bigSize) 38f else 30.5f)
        summaryView.gravity = Gravity.CENTER
        summaryView.setTextColor(ZLColor.blackSoft)
        val drawable = GradientDrawable()
        drawable.setStroke(1.dpToPxS(), ZLColor.blackSoft)
        summaryView.background = drawable
        // In the vision page the summary is GONE, but the group is still shifted by centerShift,
        // so that space stays empty.
        summaryView.visibility = if(inDartsVisionPage) View.GONE else View.VISIBLE
        // Starts with value 0, so the box is transparent and shows "0" or "0M".
        setSummaryValue(0)
        addView(summaryView)

        val newDartGroup = DartGroup(context, dartHeight, inDartsVisionPage = inDartsVisionPage, bigSize = bigSize)
        newDartGroup.x = centerShift.toFloat()
        dartGroups.add(newDartGroup)
        addView(newDartGroup)

        // The width covers the summary area plus the group; the height equals one dart.
        layoutParams = ConstraintLayout.LayoutParams(centerShift + newDartGroup.viewWidth, dartHeight)

        // in darts vision page, tapping a dart or its shoot result reports the dart index
        if(inDartsVisionPage){
            for(j in 0 until newDartGroup.dartViews.size){
                newDartGroup.dartViews[j].setOnClickListener {
                    val weakSelf = WeakReference(this).get()
                    weakSelf?.doIfViewActive { weakSelf.onDartTapped(j) }
                }
                newDartGroup.shootResultViews[j].setOnClickListener {
                    val weakSelf = WeakReference(this).get()
                    weakSelf?.doIfViewActive { weakSelf.onDartTapped(j) }
                }
            }
        }
    }

    /**
     * Each of the first shootAmount darts is reset to rest, then slides three dart widths left
     * while fading out. Starts are staggered by 24 ms, so darts 0, 1 and 2 begin at 0, 24 and 48
     * ms. shootAmount must not exceed the number of dart views.
     */
    private fun animateDartsWhenInputWholeRoundScoreAccepted(shootAmount: Int){
        val delta = -3 * dartGroups[0].dartWidth.toFloat()
        for (i in 0 until shootAmount) {
            val curDartGroup = dartGroups[0].dartViews[i]
            val startDelay = 24 * (i.toLong())
            curDartGroup.x = 0f
            curDartGroup.alpha = 1f
            curDartGroup.animate().setDuration(120).setInterpolator(AccelerateInterpolator())
                .setStartDelay(startDelay).x(delta).alpha(0f).start()
        }
    }

    /**
     * Guide labels fill the slots after the darts already thrown, and any past slot 2 are dropped.
     * For example, shootAmount 1 with ["T20","D20"] puts T20 in slot 1 and D20 in slot 2. With k =
     * 0 and 1, the fades start at 120 and 200 ms and the pulses at 240 and 510 ms.
     */
    private fun animateGuide(shootGuideArray:List<String>, shootAmount:Int){
        // Clears the previous guide first so stale labels and pulses from an earlier update don't
        // remain.
        hideGuide()
        val guideCount = shootGuideArray.size

        for(index in shootAmount until shootAmount + guideCount) {
            if(index >= 3) break
            val guideView = dartGroups[0].guideViews[index]
            val guideTextView = guideView.textView
            guideTextView.text = shootGuideArray[index - shootAmount]
            guideView.visibility = View.VISIBLE
            guideView.scaleX = 1f
            guideView.scaleY = 1f
            // Fades in to 0.8, the pulse's starting alpha, so the looping pulse begins without a
            // jump.
            guideView.alpha = 0f

            val startDelay = 120 + (index - shootAmount).toLong() * 80
            guideView.animate().setDuration(120).setStartDelay(startDelay).alpha(0.8f).start()

            val duration = 540L
            val pulseStartDelay = 240 + (index - shootAmount).toLong() * 270
            val animScaleX: ObjectAnimator = ObjectAnimator.ofFloat<View>(guideView, View.SCALE_X, 1f, 1.3f)
            animScaleX.startDelay = pulseStartDelay
            // The pulse repeats forever in reverse, so each set is stored in guideAnimatorSetArray
            // rather than left untracked.
            animScaleX.repeatCount = ValueAnimator.INFINITE
            animScaleX.repeatMode = ValueAnimator.REVERSE
            animScaleX.interpolator = DecelerateInterpolator(2f)
            animScaleX.duration = duration
            val animScaleY: ObjectAnimator = ObjectAnimator.ofFloat<View>(guideView, View.SCALE_Y, 1f, 1.3f)
            animScaleY.startDelay = pulseStartDelay
            animScaleY.repeatCount = ValueAnimator.INFINITE
            animScaleY.repeatMode = ValueAnimator.REVERSE
            animScaleY.interpolator = DecelerateInterpolator(2f)
            animScaleY.duration = duration
            val animAlpha: ObjectAnimator = ObjectAnimator.ofFloat<View>(guideView, View.ALPHA, 0.8f, 1f)
            animAlpha.startDelay = pulseStartDelay
            animAlpha.repeatCount = ValueAnimator.INFINITE
            animAlpha.repeatMode = ValueAnimator.REVERSE
            animAlpha.duration = duration

            val animatorSet = AnimatorSet()
            animatorSet.play(animScaleX).with(animScaleY).with(animAlpha)
            animatorSet.start()

            guideAnimatorSetArray.add(animatorSet)
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each guide view's layout space.
     */
    override fun hideGuide(){
        stopAnimation()
        for(j in 0 until dartGroups[0].guideViews.size){
            dartGroups[0].guideViews[j].visibility = View.INVISIBLE
        }
    }

    /**
     * Undo layout. Slots before shootAmount show their result, the slot at shootAmount (the dart
     * just taken back) returns, and later slots rest. For example, with shootAmount 1 and
     * animation on, slot 0 shows its result, dart 1 slides from -4.5 dart widths to 0 over 120 ms,
     * and dart 2 sits at 0. shoots must hold at least three entries.
     */
    private fun backToDart(shootAmount: Int, shoots: MutableList<Shoot>, dimUnshootDarts:Boolean, hasAnimation:Boolean){
        dartGroups[0].unDimDarts()
        for (j in 0 until 3) {
            val curShootResultView = dartGroups[0].shootResultViews[j]
            // Cancelling first stops an unfinished forward animation from overwriting the
            // positions set below.
            curShootResultView.animate().cancel()
            // The icon shows only in the vision page when a shot has no visionId; these per-slot
            // view lists can hold nulls, so they are accessed with ?.
            dartGroups[0].humanModifiedIcons[j]?.visibility = if(inDartsVisionPage && shoots[j].visionId == null) View.VISIBLE else View.GONE
            dartGroups[0].cornerDs[j]?.visibility = View.GONE
            dartGroups[0].cornerTs[j]?.visibility = View.GONE
            // 222 marks a double zone, 333 a treble zone
            if(shoots[j].zoneCode == 222){
                dartGroups[0].cornerDs[j]?.visibility = View.VISIBLE
            }
            else if(shoots[j].zoneCode == 333){
                dartGroups[0].cornerTs[j]?.visibility = View.VISIBLE
            }

            val curDartGroup = dartGroups[0].dartViews[j]
            curDartGroup.animate().cancel()
            // This covers slots not yet thrown, that is, j at or above shootAmount.
            if (j > shootAmount - 1) {
                if(j == shootAmount){
                    curShootResultView.alpha = 0f
                    if(hasAnimation) {
                        curDartGroup.x = -3.5f * dartGroups[0].dartWidth - dartGroups[0].dartWidth * j
                        curDartGroup.alpha = 0f
                        curDartGroup.animate().setDuration(80 + 40 * (j.toLong()))
                            .setInterpolator(DecelerateInterpolator())
                            .x(0f).alpha(1f).start()
                    }
                    else{
                        curDartGroup.x = 0f
                        curDartGroup.alpha = 1f
                    }
                }
                else{
                    curDartGroup.x = 0f
                    curDartGroup.alpha = 1f
                    curShootResultView.alpha = 0f
                }
            } else {
                // Thrown slots park their dart off to the left and invisible, and show the result
                // at normal scale.
                curDartGroup.alpha = 0f
                curDartGroup.x = -3.5f * dartGroups[0].dartWidth - dartGroups[0].dartWidth * j
                curShootResultView.alpha = 1f
                curShootResultView.textView.text = shoots[j].resultText
                curShootResultView.scaleX = 1f
                curShootResultView.scaleY = 1f
            }
        }
        // Dimming applies only while at least one slot is unthrown; for example, shootAmount 1
        // dims slots 1 and 2.
        if(dimUnshootDarts && shootAmount <= 2){
            for(i in shootAmount until 3){
                dartGroups[0].dimDart(i)
            }
        }
    }

    /**
     * Forward layout after a throw. The newest dart, at index shootAmount - 1, flies left and
     * fades over 150 ms, while its result pops from 1.8 scale to 1 with a bounce after 100 ms. For
     * example, shootAmount 2 sends dart 1 to -3.5 dart widths, leaves slot 0 showing its result,
     * and keeps dart 2 at rest.
     */
    private fun forwardToDart(shootAmount: Int, shoots: MutableList<Shoot>, dimUnshootDarts:Boolean){
        for (i in 0 until 3) {
            dartGroups[0].humanModifiedIcons[i]?.visibility = if(inDartsVisionPage && shoots[i].visionId == null) View.VISIBLE else View.GONE
            dartGroups[0].cornerDs[i]?.visibility = View.GONE
            dartGroups[0].cornerTs[i]?.visibility = View.GONE
            // 222 marks a double zone, 333 a treble zone
            if(shoots[i].zoneCode == 222){
                dartGroups[0].cornerDs[i]?.visibility = View.VISIBLE
            }
            else if(shoots[i].zoneCode == 333){
                dartGroups[0].cornerTs[i]?.visibility = View.VISIBLE
            }

            val curDartGroup = dartGroups[0].dartViews[i]
            val curShootResultView = dartGroups[0].shootResultViews[i]
            // This is true for the newest thrown slot and every slot after it.
            if (i > shootAmount - 2) {
                if (i == shootAmount - 1) {
                    val delta = -2.5f * dartGroups[0].dartWidth - dartGroups[0].dartWidth * i
                    curDartGroup.x = 0f
                    curDartGroup.alpha = 1f
                    curDartGroup.animate().setDuration(150).setInterpolator(DecelerateInterpolator()).setStartDelay(0)
                        .x(delta).alpha(0f).start()
                    curShootResultView.alpha = 0f
                    curShootResultView.textView.text = shoots[i].resultText
                    curShootResultView.scaleX = 1.8f
                    curShootResultView.scaleY = 1.8f
                    curShootResultView.animate().setDuration(400).setInterpolator(BetterBounceInterpolator()).setStartDelay(100)
                        .alpha(1f).scaleX(1f).scaleY(1f).start()
                } else {
                    curShootResultView.alpha = 0f
                    curDartGroup.x = 0f
                    curDartGroup.alpha = 1f
                }
            } else {
                // A dart is moved only if it still sits at 0, so one already parked or still
                // flying keeps its current x.
                if (curDartGroup.x == 0f) {
                    curDartGroup.alpha = 0f
                    curDartGroup.x = -3.5f * dartGroups[0].dartWidth - dartGroups[0].dartWidth * i
                }
                curShootResultView.alpha = 1f
                curShootResultView.textView.text = shoots[i].resultText
                curShootResultView.scaleX = 1f
                curShootResultView.scaleY = 1f
            }
        }
        if(dimUnshootDarts && shootAmount <= 2){
            for(i in shootAmount until 3){
                dartGroups[0].dimDart(i)
            }
        }
    }

    /**
     * Start of a new turn: the bust reminder and dimming are cleared, results are hidden, and the
     * three darts slide in from four widths to the right at 0, 80 and 160 ms.
     */
    private fun resetDart() {
        dartGroups[0].removeBustReminder()
        dartGroups[0].unDimDarts()
        for (j in 0 until 3) {
            val curShootResultView = dartGroups[0].shootResultViews[j]
            curShootResultView.animate().cancel()
            curShootResultView.alpha = 0f
            curShootResultView.scaleX = 1f
            curShootResultView.scaleY = 1f

            val curDartGroup = dartGroups[0].dartViews[j]
            curDartGroup.animate().cancel()
            curDartGroup.alpha = 1f
            curDartGroup.x = 4 * dartGroups[0].dartWidth.toFloat()
            curDartGroup.animate().setDuration(240).setInterpolator(DecelerateInterpolator()).setStartDelay((j.toLong()) * 80).x(0f).start()
        }
    }

    /**
     * The darts enter from three widths to the left while fading in, and the stagger is reversed,
     * so dart 2 starts first and dart 0 starts at 100 ms. Results and dimming are left as they
     * are.
     */
    private fun resetDartReverseDirection(){
        for (j in 0 until 3) {
            val curDartGroup = dartGroups[0].dartViews[j]
            curDartGroup.x = -3 * dartGroups[0].dartWidth.toFloat()
            curDartGroup.alpha = 0f
            curDartGroup.animate().setDuration(180).setInterpolator(DecelerateInterpolator()).setStartDelay(((2 - j).toLong()) * 50).x(0f).alpha(1f).start()
        }
    }

    /**
     * Same as backToDart with animation off; used for signals that have no dedicated transition.
     */
    private fun setStaticDartResult(shootAmount: Int, shoots: MutableList<Shoot>, dimUnshootDarts:Boolean){
        backToDart(shootAmount, shoots, dimUnshootDarts, false)
    }

    private fun setSummaryValue(value:Int){
        // Negative values show as 0 and stay transparent; for example, 3 marks in a cricket game
        // shows "3M".
        summaryView.alpha = if(max(value, 0) == 0) 0f else 1f
        summaryView.text = if(GameType.cricketTypes.contains(gameName)) max(value, 0).toString() + "M" else max(value, 0).toString()
    }

    /**
     * playerFlag is 1-based, so each per-player array is read at playerFlag - 1.
     */
    override fun update(gameContext: GameContext, signal: LogicSignal) {
        // The bust reminder and guide are cleared first so that every update rebuilds them from
        // uiFlagInfoSet.
        dartGroups[0].removeBustReminder()
        hideGuide()
        if(GameType.cricketTypes.contains(gameName)) {
            // marksGetThisRoundArray is nullable, and the !! requires it to be set for
            // cricket-type games.
            setSummaryValue(gameContext.marksGetThisRoundArray!![gameContext.playerFlag - 1])
        }
        else{
            setSummaryValue(gameContext.scoreGetThisRoundArray[gameContext.playerFlag - 1])
        }
        var bust = false
        var shouldDimUnshootDart = false
        for(uiFlagInfo in gameContext.uiFlagInfoSet){
            if(uiFlagInfo.flag == UIFlag.Bust){
                // The reminder is shown with its flag false for ArrangeInterface and FromUserTap
                // signals, and true for all other signals.
                dartGroups[0].showBustReminder(!listOf(LogicSignal.ArrangeInterface, LogicSignal.FromUserTap).contains(signal))
                bust = true
                shouldDimUnshootDart = true
            }
            else if(uiFlagInfo.flag == UIFlag.CheckoutGuide && !noNeedToShowCheckoutGuide){
                // info is a comma-separated guide list and must be non-null for this flag.
                // Comparing the setting to true treats a null setting as off.
                if(GameSettings.getIsShowCheckoutGuide(gameName) == true) animateGuide(uiFlagInfo.info!!.split(","), gameContext.shootAmount)
                else hideGuide()
            }
            else if(listOf(UIFlag.LegWillComplete, UIFlag.PlayerWillFinishHisGame, UIFlag.SubLegWillComplete).contains(uiFlagInfo.flag)){
                // When a leg, sub-leg or game is about to finish, the remaining darts are dimmed,
                // as on a bust.
                shouldDimUnshootDart = true
            }
        }
        when(signal){
            LogicSignal.ShootDart -> {
                // This returns from update, so nothing moves when no dart has been thrown yet.
                if(gameContext.shootAmount < 1) return
                // On a bust, the absolute value of the round score is passed as the thrown count
                // instead of shootAmount.
                if(bust) forwardToDart(abs(gameContext.scoreGetThisRoundArray[gameContext.playerFlag - 1]),
                    gameContext.shootsThisRoundArray[gameContext.playerFlag - 1] as MutableList<Shoot>,
                    shouldDimUnshootDart)
                else forwardToDart(gameContext.shootAmount, gameContext.shootsThisRoundArray[gameContext.playerFlag - 1] as MutableList<Shoot>, shouldDimUnshootDart)
            }
            LogicSignal.BackToPreviousDart -> {
                val isFrozen = gameContext.isFrozenArray[gameContext.playerFlag - 1]
                val isDead = gameContext.isDeadArray[gameContext.playerFlag - 1]
                // Because bust is true in this branch, the animation flag passed here is always
                // false.
                if(bust) backToDart(abs(gameContext.scoreGetThisRoundArray[gameContext.playerFlag - 1]),
                    gameContext.shootsThisRoundArray[gameContext.playerFlag - 1] as MutableList<Shoot>,
                    shouldDimUnshootDart,
                    !(isFrozen || isDead || bust))
                else backToDart(gameContext.shootAmount, gameContext.shootsThisRoundArray[gameContext.playerFlag - 1] as MutableList<Shoot>,
                    shouldDimUnshootDart,
                    !(isFrozen || isDead || bust))
            }
            // Both signals re-enter the darts from the left instead of from the right.
            LogicSignal.BackToPreviousPlayer, LogicSignal.CancelCurrentInputScore -> resetDartReverseDirection()
            LogicSignal.AfterToNextPlayer, LogicSignal.ToNextSubLeg, LogicSignal.StartNewLeg, LogicSignal.RestartCurrentLeg -> resetDart()
            // The summary is hidden at once, and the darts thrown so far fly off to the left.
            LogicSignal.InputScoreAccepted -> {
                summaryView.alpha = 0f
                animateDartsWhenInputWholeRoundScoreAccepted(gameContext.shootAmount)
            }
            else -> {
                // All other signals redraw the slots in place without animation, with the same
                // bust handling of the thrown count.
                if(bust) setStaticDartResult(abs(gameContext.scoreGetThisRoundArray[gameContext.playerFlag - 1]),
                    gameContext.shootsThisRoundArray[gameContext.playerFlag - 1] as MutableList<Shoot>,
                    shouldDimUnshootDart)
                else setStaticDartResult(gameContext.shootAmount, gameContext.shootsThisRoundArray[gameContext.playerFlag - 1] as MutableList<Shoot>,
                    shouldDimUnshootDart)
            }
        }
    }
}
