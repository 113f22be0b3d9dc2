/*
 * Kotlin no-argument function that, when invoked, calls one of two static SelfVideoConnectionView
 * actions on the stored view and returns that action's result.
 */
package com.obvodor.dartsmind.agoraVideo;

import kotlin.jvm.functions.Function0;

public final class SelfVideoConnectionFunction implements Function0{
    /**
     * 0 selects onPrimaryAction; every other value selects onSecondaryAction.
     */
    public final int mode;
    public final SelfVideoConnectionView view;

    public SelfVideoConnectionFunction(SelfVideoConnectionView selfVideoConnectionView, int mode) {
        this.mode = mode;
        this.view = selfVideoConnectionView;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            default: {
                return SelfVideoConnectionView.onSecondaryAction(this.view);
            }
            case 0: 
        }
        return SelfVideoConnectionView.onPrimaryAction(this.view);
    }
}
