/*
 * Draws the three-dart row of every round for the current player and plays its animations. update
 * reads the LogicSignal and GameContext, then for each dart group (one per round) it either resets
 * the board, flies the latest dart forward, undoes the latest dart, or redraws a static state.
 * Afterwards it may show checkout hints. dartGroups, inDartsVisionPage, guideAnimatorSetArray and
 * noNeedToShowCheckoutGuide come from DartSectionTemplate. update calls hideGuide first, so hint
 * views and their animations are cleared before anything new is drawn.
 */
package com.obvodor.dartsmind.gamePage

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.core.view.isGone
import androidx.core.view.isInvisible

import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.zlSupport.BetterBounceInterpolator

open class DartSectionForXDarts(context: Context, gameName: GameName) : DartSectionTemplate(context, gameName) {

    /**
     * gameContext.roundFlag and playerFlag are 1-based, so each array lookup subtracts 1, while
     * dartGroups indices are 0-based rounds.
     */
    override fun update(gameContext: GameContext, signal: LogicSignal) {
        hideGuide()

        // A new leg, a new sub-leg or a restart needs no shot data; every group is cleared and its
        // darts slide back in.
        if (listOf(
                LogicSignal.StartNewLeg,
                LogicSignal.ToNextSubLeg,
                LogicSignal.RestartCurrentLeg
            ).contains(signal)
        ) {
            resetDart()
        } else {
            val allShootArray = gameContext.allShootsArray
            // The throws of the current player; the !! throws if allShootsArray is null.
            val allShoots = allShootArray!![gameContext.playerFlag - 1]

            for (roundFlag in dartGroups.indices) {
                // The bust marker is cleared first so that only rounds found to be bust below show
                // it again.
                dartGroups[roundFlag].removeBustReminder()

                if (roundFlag == gameContext.roundFlag - 1) { // 若是本轮（本轮未完成），则根据 signal 来设置飞镖位置
                    var isBust = false
                    var shouldDimUnshootDarts = false
                    // A Bust flag both marks the bust and dims the unthrown darts; the completion
                    // flags only dim them.
                    gameContext.uiFlagInfoSet.forEach {
                        if (it.flag == UIFlag.Bust) {
                            // The bust marker animates except on ArrangeInterface and FromUserTap,
                            // which redraw a state already seen.
                            dartGroups[roundFlag].showBustReminder(
                                !listOf(
                                    LogicSignal.ArrangeInterface,
                                    LogicSignal.FromUserTap
                                ).contains(signal) // 假如是界面初始化或者用户重新点击，不需要出现动画
                            )
                            isBust = true
                            shouldDimUnshootDarts = true
                        }
                        if (listOf(
                                UIFlag.LegWillComplete,
                                UIFlag.SubLegWillComplete,
                                UIFlag.PlayerWillFinishHisGame
                            ).contains(it.flag)
                        ) {
                            shouldDimUnshootDarts = true
                        }
                    }

                    when (signal) {
                        LogicSignal.ShootDart -> {
                            // A shootAmount of 0 means no dart has been thrown in this round yet,
                            // so there is nothing to fly forward.
                            if (gameContext.shootAmount >= 1) {
                                if (isBust) {
                                    // When bust, the number of darts to show is taken from the
                                    // magnitude of this round's score, which is negative on a
                                    // bust; for example a score of -2 shows two results.
                                    forwardToDart(
                                        Math.abs(gameContext.scoreGetThisRoundArray[gameContext.roundFlag - 1]),
                                        gameContext.shootsThisRoundArray[gameContext.roundFlag - 1],
                                        shouldDimUnshootDarts,
                                        gameContext.roundFlag
                                    )
                                } else {
                                    forwardToDart(
                                        gameContext.shootAmount,
                                        gameContext.shootsThisRoundArray[gameContext.roundFlag - 1],
                                        shouldDimUnshootDarts,
                                        gameContext.roundFlag
                                    )
                                }
                            }
                        }
                        LogicSignal.BackToPreviousDart -> {
                            // A frozen or dead round jumps straight to its state instead of
                            // sliding the dart back.
                            val isZero = gameContext.isFrozenArray[gameContext.roundFlag - 1] or
                                    gameContext.isDeadArray[gameContext.roundFlag - 1]
                            val shouldAnimate = !isZero && !isBust

                            if (isBust) {
                                backToDart(
                                    Math.abs(gameContext.scoreGetThisRoundArray[gameContext.roundFlag - 1]),
                                    gameContext.shootsThisRoundArray[gameContext.roundFlag - 1],
                                    shouldDimUnshootDarts,
                                    gameContext.roundFlag,
                                    shouldAnimate
                                )
                            } else {
                                backToDart(
                                    gameContext.shootAmount,
                                    gameContext.shootsThisRoundArray[gameContext.roundFlag - 1],
                                    shouldDimUnshootDarts,
                                    gameContext.roundFlag,
                                    shouldAnimate
                                )
                            }
                        }
                        else -> {
                            // Any other signal redraws the current round without animation.
                            setStaticDartResult(
                                gameContext.shootAmount,
                                allShoots[roundFlag],
                                shouldDimUnshootDarts,
                                gameContext.roundFlag
                            )
                        }
                    }
                }
                else if (roundFlag < gameContext.roundFlag - 1) { // 上一轮：根据 gameContext 中设置的分数来重置飞镖位置
                    var shouldDimUnshootDarts = false
                    // For a finished round a negative score marks a bust, and its magnitude is how
                    // many darts were thrown. For example -2 shows the bust marker, two results,
                    // and a dimmed third dart. Any score of 0 or more shows all three results.
                    val scoreGetThisRound = gameContext.scoreGetOfEachRoundArray!![gameContext.playerFlag - 1][roundFlag]
                    if (scoreGetThisRound < 0) {
                        dartGroups[roundFlag].showBustReminder(false)
                        shouldDimUnshootDarts = true
                    }
                    if (shouldDimUnshootDarts) {
                        setStaticDartResult(
                            Math.abs(scoreGetThisRound),
                            allShoots[roundFlag],
                            shouldDimUnshootDarts,
                            roundFlag + 1
                        )
                    } else {
                        setStaticDartResult(
                            3,
                            allShoots[roundFlag],
                            shouldDimUnshootDarts,
                            roundFlag + 1
                        )
                    }
                } else { // 未来的轮次，不需要展示，只需要重置
                    // Rounds after the current one show no results; their darts are only dimmed
                    // when the leg, sub-leg or player's game is about to finish.
                    var shouldDimUnshootDarts = false
                    gameContext.uiFlagInfoSet.forEach {
                        if (listOf(
                                UIFlag.LegWillComplete,
                                UIFlag.SubLegWillComplete,
                                UIFlag.PlayerWillFinishHisGame
                            ).contains(it.flag)
                        ) {
                            shouldDimUnshootDarts = true
                        }
                    }
                    // With 0 throws, backToDart puts every dart at rest with its result hidden,
                    // because animation is off.
                    setStaticDartResult(
                        0,
                        allShoots[roundFlag],
                        shouldDimUnshootDarts,
                        roundFlag + 1
                    )
                }
            }
        }

        // The CheckoutGuide flag's info holds the hints as a comma-separated list. When the
        // setting is off the hints are hidden. When noNeedToShowCheckoutGuide is set nothing
        // happens here, since the hints were already hidden at the start of update.
        gameContext.uiFlagInfoSet.forEach {
            if (it.flag == UIFlag.CheckoutGuide) {
                if (!noNeedToShowCheckoutGuide) {
                    if (GameSettings.getIsShowCheckoutGuide(gameName) == true) {
                        animateGuide(it.info!!.split(","), gameContext.shootAmount, gameContext.roundFlag)
                    } else {
                        hideGuide()
                    }
                }
            }
        }

    }


    /**
     * Draws a round after a dart has been undone. Slots below shootAmountThisRound are thrown: the
     * dart is parked off to the left and the result text is shown. The slot at
     * shootAmountThisRound is the undone dart: its result is hidden and, when animating, it slides
     * from the left back to x = 0. Later slots are at rest.
     */
    private fun backToDart(shootAmountThisRound: Int, shootArrayInArray: List<Shoot>, shouldDimUnshootDarts: Boolean, groupFlag: Int, shouldAnimate: Boolean = true) {
        val dartGroup = dartGroups[groupFlag - 1]
        for (i in 0..2) {
            val zlNestTextView = dartGroup.shootResultViews[i]
            // Running animations are cancelled so that an earlier forward flight cannot finish
            // over the positions set here.
            zlNestTextView.animate().cancel()
            // The icon shows only in the vision page for a shot with no visionId.
            // shootArrayInArray is read at indices 0 to 2, so it needs at least three entries.
            dartGroup.humanModifiedIcons[i]?.isGone = !(inDartsVisionPage && shootArrayInArray[i].visionId == null)
            val dart = dartGroup.dartViews[i]
            dart.animate().cancel()
            if (i <= shootAmountThisRound - 1) {
                dart.alpha = 0f
                // The parked position is -3.5 dart widths minus one width per slot; for example
                // slot 1 sits at -4.5 widths.
                dart.x = (-3.5f * dartGroup.dartWidth) - (i * dartGroup.dartWidth)
                zlNestTextView.alpha = 1f
                zlNestTextView.textView.text = shootArrayInArray[i].resultText
                zlNestTextView.scaleX = 1f
                zlNestTextView.scaleY = 1f
            } else if (i == shootAmountThisRound) {
                zlNestTextView.alpha = 0f
                if (shouldAnimate) {
                    dart.x = (-3.5f * dartGroup.dartWidth) - (i * dartGroup.dartWidth)
                    dart.alpha = 0f
                    // The slide lasts 80 + 40·i ms, for example 160 ms for slot 2.
                    dart.animate().setDuration(80 + 40L * i).setInterpolator(DecelerateInterpolator())
                        .x(0f).alpha(1f).start()
                } else {
                    dart.x = 0f
                    dart.alpha = 1f
                }
            } else {
                zlNestTextView.alpha = 0f
                dart.x = 0f
                dart.alpha = 1f
            }
        }

        // Slots from shootAmountThisRound to 2 are the unthrown darts. With shootAmountThisRound =
        // 1, slots 1 and 2 are dimmed; with 3 none are.
        if (shouldDimUnshootDarts && shootAmountThisRound <= 2) {
            for (i in shootAmountThisRound..2) {
                dartGroup.dimDart(i)
            }
        }
    }

    /**
     * Animates the newest throw, which is slot shootAmountThisRound − 1. Earlier slots are set
     * directly to the thrown state, and later slots are set to rest. Unlike backToDart, running
     * animations are not cancelled here.
     */
    private fun forwardToDart(shootAmountThisRound: Int, shootArrayInArray: List<Shoot>, shouldDimUnshootDarts: Boolean, groupFlag: Int) {
        val dartGroup = dartGroups[groupFlag - 1]
        for (i in 0..2) {
            dartGroup.humanModifiedIcons[i]?.isGone = !(inDartsVisionPage && shootArrayInArray[i].visionId == null)
            val dart = dartGroup.dartViews[i]
            val zlNestTextView = dartGroup.shootResultViews[i]
            if (i <= shootAmountThisRound - 2) {
                // A dart is moved to its parked place only if it still sits at rest. A dart
                // already parked, or still flying from a previous throw, keeps its x.
                if (dart.x == 0f) {
                    dart.alpha = 0f
                    dart.x = (-3.5f * dartGroup.dartWidth) - (i * dartGroup.dartWidth)
                }
                zlNestTextView.alpha = 1f
                zlNestTextView.textView.text = shootArrayInArray[i].resultText
                zlNestTextView.scaleX = 1f
                zlNestTextView.scaleY = 1f
            } else if (i == shootAmountThisRound - 1) {
                // The dart flies to −2.5 widths minus one width per slot while fading out; for
                // example slot 0 goes to −2.5 widths.
                val xToGo = (-2.5f * dartGroup.dartWidth) - (i * dartGroup.dartWidth)
                dart.x = 0f
                dart.alpha = 1f
                dart.animate()
                    .setDuration(150)
                    .setInterpolator(DecelerateInterpolator())
                    .setStartDelay(0)
                    .x(xToGo)
                    .alpha(0f)
                    .start()

                zlNestTextView.alpha = 0f
                zlNestTextView.textView.text = shootArrayInArray[i].resultText
                // The result starts enlarged at 1.8 and bounces down to normal size, beginning 100
                // ms after the dart leaves.
                zlNestTextView.scaleX = 1.8f
                zlNestTextView.scaleY = 1.8f
                zlNestTextView.animate()
                    .setDuration(400).setInterpolator(BetterBounceInterpolator())
                    .setStartDelay(100)
                    .alpha(1f).scaleX(1f).scaleY(1f).start()
            } else {
                zlNestTextView.alpha = 0f
                dart.x = 0f
                dart.alpha = 1f
            }
        }

        if (shouldDimUnshootDarts && shootAmountThisRound <= 2) {
            for (i in shootAmountThisRound..2) {
                dartGroup.dimDart(i)
            }
        }
    }


    /**
     * hideGuide calls stopAnimation and then makes every guide view in every group invisible.
     * Invisible views still keep their layout space.
     */
    override fun hideGuide() {
        stopAnimation()
        dartGroups.forEach { dartGroup ->
            dartGroup.guideViews.forEach { zlNestTextView ->
                zlNestTextView.isInvisible = true
            }
        }
    }

    /**
     * Hint positions continue from the next unthrown slot. Positions below 3 use the current
     * round's guide views; the rest spill into the next round's group at position − 3. For
     * example, with two darts thrown and three hints, the hints go to current slot 2, then
     * next-round slots 0 and 1. Overflow needs dartGroups[roundFlag] to exist.
     */
    private fun animateGuide(shootGuideArray: List<String>, shootAmountThisRound: Int, roundFlag: Int) {
        hideGuide()

        for (i in shootAmountThisRound until shootAmountThisRound + shootGuideArray.size) {
            // 前三个提示放在本轮，多出的放到下一轮
            val zlNestTextView = if (i < 3) {
                val dartGroup = dartGroups[roundFlag - 1]
                dartGroup.guideViews[i]
            } else {
                val dartGroup = dartGroups[roundFlag]
                dartGroup.guideViews[i - 3]
            }

            zlNestTextView.textView.text = shootGuideArray[i - shootAmountThisRound]
            zlNestTextView.isInvisible = false
            zlNestTextView.scaleX = 1f
            zlNestTextView.scaleY = 1f
            zlNestTextView.alpha = 0f

            val index = i - shootAmountThisRound

            // Each hint fades in to 0.8, staggered by 80 ms per hint.
            zlNestTextView.animate().setDuration(120).setStartDelay(120 + 80L * index.toLong()).alpha(0.8f).start()

            val animator1 = ObjectAnimator.ofFloat(
                zlNestTextView, SCALE_X,
                1f, 1.3f
            )
            // The pulse of each hint starts 270 ms after the previous one; for example the hint at
            // index 2 starts at 780 ms.
            val startDelay = 240 + 270L * index.toLong()
            animator1.startDelay = startDelay
            // These pulses repeat forever and reverse each cycle, so they keep running until
            // stopped.
            animator1.setRepeatCount(ValueAnimator.INFINITE)
            animator1.setRepeatMode(ValueAnimator.REVERSE)
            animator1.interpolator = DecelerateInterpolator(2f)
            animator1.duration = 540

            val animator2 = ObjectAnimator.ofFloat(
                zlNestTextView, SCALE_Y,
                1f, 1.3f
            )
            animator2.setStartDelay(startDelay)
            animator2.setRepeatCount(ValueAnimator.INFINITE)
            animator2.setRepeatMode(ValueAnimator.REVERSE)
            animator2.interpolator = DecelerateInterpolator(2f)
            animator2.duration = 540

            val animator3 = ObjectAnimator.ofFloat(
                zlNestTextView, ALPHA,
                0.8f, 1f
            )
            animator3.setStartDelay(startDelay)
            animator3.setRepeatCount(ValueAnimator.INFINITE)
            animator3.setRepeatMode(ValueAnimator.REVERSE)
            animator3.duration = 540

            val animatorSet = AnimatorSet()
            animatorSet.play(animator1).with(animator2).with(animator3)
            animatorSet.start()
            // Each set is kept in guideAnimatorSetArray so that it can be reached after this
            // method returns.
            guideAnimatorSetArray.add(animatorSet)
        }
    }

    /**
     * Clears every group's results and bust marker. Each dart starts ten widths to the right of
     * rest and slides back to 0.
     */
    private fun resetDart() {
        dartGroups.forEachIndexed { roundFlag, dartGroup ->

            dartGroup.removeBustReminder()

            for (i in 0..2) {
                val zlNestTextView = dartGroup.shootResultViews[i]
                zlNestTextView.animate().cancel()
                zlNestTextView.alpha = 0f
                zlNestTextView.scaleX = 1f
                zlNestTextView.scaleY = 1f

                val dart = dartGroup.dartViews[i]
                dart.animate().cancel()
                dart.alpha = 1f
                dart.x = dartGroup.dartWidth * 10f
                // The delay is 40 ms × (3·round + slot), so the darts enter one after another
                // across all rows; for example round 1, slot 2 starts at 200 ms.
                dart.animate()
                    .setDuration(120).setInterpolator(DecelerateInterpolator())
                    .setStartDelay(40L * (3 * roundFlag + i))
                    .x(0f)
                    .start()
            }
        }
    }

    /**
     * Draws a round with animation off, so the slot at shootAmountThisRound snaps to rest instead
     * of sliding in.
     */
    private fun setStaticDartResult(shootAmountThisRound: Int, shootArrayInArray: List<Shoot>, shouldDimUnshootDarts: Boolean, groupFlag: Int) {
        backToDart(shootAmountThisRound, shootArrayInArray, shouldDimUnshootDarts, groupFlag, false)
    }

}
