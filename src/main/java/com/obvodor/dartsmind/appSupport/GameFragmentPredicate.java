/*
 * Predicate that tests an object with a stored Kotlin function and one of many static matcher
 * methods chosen by mode, returning the matcher's boolean. Modes 0 to 2 route to the
 * AppHelperFunctionsKt and SpeechManager item matchers. All other modes route to GameFragment flag
 * checks.
 */
package com.obvodor.dartsmind.appSupport;

import com.obvodor.dartsmind.gamePage.GameFragment;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

public final class GameFragmentPredicate implements Predicate {
    public final int mode;
    /**
     * Typed as Function1 but cast per mode: modes 0 to 2 require an androidx.navigation.fragment.e
     * instance and all others require an AppFunctionDispatcher, or test throws ClassCastException.
     */
    public final Function1 function;

    public GameFragmentPredicate(int mode, Function1 function1) {
        this.mode = mode;
        this.function = function1;
    }

    @Override
    public final boolean test(Object object) {
        // Mode 3 runs isGameFlag, 4 isTurnFlag, and so on up to 15 isFinishFlag. 16 and every
        // other value outside 0 to 15, including negatives, leave the switch and run isStartFlag.
        switch (this.mode) {
            // The tested object is passed through uncast; each matcher decides how to read it.
            case 0: {
                return AppHelperFunctionsKt.matchesItem((androidx.navigation.fragment.e)this.function, object);
            }
            case 1: {
                return SpeechManager.matchesQueuedItem((androidx.navigation.fragment.e)this.function, object);
            }
            case 2: {
                return SpeechManager.matchesPendingItem((androidx.navigation.fragment.e)this.function, object);
            }
            case 3: {
                return GameFragment.isGameFlag((AppFunctionDispatcher)this.function, object);
            }
            case 4: {
                return GameFragment.isTurnFlag((AppFunctionDispatcher)this.function, object);
            }
            case 5: {
                return GameFragment.isScoreFlag((AppFunctionDispatcher)this.function, object);
            }
            case 6: {
                return GameFragment.isRoundFlag((AppFunctionDispatcher)this.function, object);
            }
            case 7: {
                return GameFragment.isPlayerFlag((AppFunctionDispatcher)this.function, object);
            }
            case 8: {
                return GameFragment.isLegFlag((AppFunctionDispatcher)this.function, object);
            }
            case 9: {
                return GameFragment.isSetFlag((AppFunctionDispatcher)this.function, object);
            }
            case 10: {
                return GameFragment.isCheckoutFlag((AppFunctionDispatcher)this.function, object);
            }
            case 11: {
                return GameFragment.isBustFlag((AppFunctionDispatcher)this.function, object);
            }
            case 12: {
                return GameFragment.isUndoFlag((AppFunctionDispatcher)this.function, object);
            }
            case 13: {
                return GameFragment.isVideoFlag((AppFunctionDispatcher)this.function, object);
            }
            case 14: {
                return GameFragment.isMessageFlag((AppFunctionDispatcher)this.function, object);
            }
            case 15: {
                return GameFragment.isFinishFlag((AppFunctionDispatcher)this.function, object);
            }
            // Empty default, so unmatched modes fall through to the isStartFlag return after the
            // switch.
            default: 
        }
        return GameFragment.isStartFlag((AppFunctionDispatcher)this.function, object);
    }
}
