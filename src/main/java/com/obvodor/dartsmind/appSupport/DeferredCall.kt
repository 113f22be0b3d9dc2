/*
 * Wraps a tag and three untyped arguments as a no-argument function, so that a call to one of nine
 * handlers can be stored and run later. The secondary constructors fix the tag and place their
 * parameters into the slots in a shuffled order. Each branch of invoke reads the slots back in its
 * handler's parameter order. Arguments are cast only inside invoke, so a slot holding the wrong
 * type fails there with ClassCastException, not at construction.
 */
package com.obvodor.dartsmind.appSupport

import com.obvodor.dartsmind.dartsVision.CheckInferenceFragment
import com.obvodor.dartsmind.gameLogic.GameLogic
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gamePage.GameFragment
import com.obvodor.dartsmind.lobby.WatchGameFragment
import com.obvodor.dartsmind.onlineGame.CanSendGameInvitationFragment
import com.obvodor.dartsmind.onlineGame.InvitationPayload
import com.obvodor.dartsmind.onlineGame.OnlineGameManager
import kotlin.jvm.internal.Ref

/**
 * Runs one of several deferred calls, chosen by [tag], with the three stored arguments.
 */
class DeferredCall(
    val tag: Int, val firstArg: Any?, val secondArg: Any?, val thirdArg: Any?
) : () -> Any? {
    /**
     * Tags 0 to 7 each pick one handler, and any other value, negatives included, falls to the
     * video-setup branch. For example, the SpeechManager constructor stores (first, manager,
     * second) as firstArg=first, secondArg=second, thirdArg=manager, and tag 0 passes them back as
     * (firstArg, thirdArg, secondArg).
     */
    override fun invoke(): Any? {
        return when (tag) {
            0 -> SpeechManager.playLoadedVoice(
                firstArg as String, thirdArg as SpeechManager, secondArg as String
            )

            1 -> CheckInferenceFragment.showCheckInferenceResult(
                secondArg as CheckInferenceFragment, thirdArg as Ref.IntRef, firstArg as String
            )

            2 -> GameLogic.invokeContinueToAutoPerformIfNeed(
                firstArg as Shoot, secondArg as GameLogic, thirdArg as () -> Unit
            )

            3 -> GameLogic.notifyMatesOfShootOrInputScore(
                firstArg as Ref.ObjectRef<Any?>,
                secondArg as GameLogic,
                thirdArg as Map<String, List<String>>
            )

            4 -> GameFragment.showBigCheckoutGuide(
                firstArg as GameFragment, secondArg as List<Int>, thirdArg as UIFlagInfo
            )

            5 -> GameFragment.shootPlanUpdated2(
                firstArg as GameFragment, secondArg as Shoot, thirdArg as Shoot
            )

            6 -> WatchGameFragment.updateWithSignal(
                firstArg as WatchGameFragment, secondArg as GameContext, thirdArg as LogicSignal
            )

            7 -> CanSendGameInvitationFragment.proceedWithInvitation(
                secondArg as InvitationPayload,
                firstArg as String,
                thirdArg as CanSendGameInvitationFragment
            )

            else -> OnlineGameManager.startVideoGameSetup(
                secondArg as OnlineGameManager, firstArg as String, thirdArg as () -> Unit
            )
        }

    }

    /**
     * Uses tag 1 and stores text in firstArg, the fragment in secondArg and ref in thirdArg; the
     * tag 1 branch reorders them back to (fragment, ref, text).
     */
    constructor(fragment: CheckInferenceFragment, ref: Ref.IntRef, text: String) : this(
        1, text, fragment, ref
    )

    /**
     * The caller chooses the tag, and the slots hold text in firstArg, target in secondArg and
     * extra in thirdArg. Tag 7 and the fallback branch read them back as (target, text, extra).
     */
    constructor(target: Any?, text: String, extra: Any?, tag: Int) : this(
        tag, text, target, extra
    )

    constructor(first: String, speechManager: SpeechManager, second: String) : this(
        0, first, second, speechManager
    )
}
