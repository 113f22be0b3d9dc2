/*
 * A Function1 that routes one observed value into one of four CheckInferenceFragment update
 * handlers. It casts the argument to a List, Map or Boolean according to kind and returns whatever
 * the handler returns.
 */
package com.obvodor.dartsmind.dartsVision;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class CheckInferenceCallback implements Function1 {

    public final int kind;
    public final CheckInferenceFragment fragment;

    public CheckInferenceCallback(CheckInferenceFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object p) {
        int kind = this.kind;
        CheckInferenceFragment fragment = this.fragment;
        // Kinds 0 and 1 both expect a List, for scores and boxes, and kind 2 expects a Map. Any
        // other kind treats the argument as a Boolean, so a wrong pairing fails with
        // ClassCastException.
        switch (kind) {
            case 0:
                return CheckInferenceFragment.onScoresUpdated(fragment, (List) p);
            case 1:
                return CheckInferenceFragment.onBoxesUpdated(fragment, (List) p);
            case 2:
                return CheckInferenceFragment.onLabelsUpdated(fragment, (Map) p);
            default:
                return CheckInferenceFragment.onRunningChanged(fragment, (Boolean) p);
        }
    }
}
