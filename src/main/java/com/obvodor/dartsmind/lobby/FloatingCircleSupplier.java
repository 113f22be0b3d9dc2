/*
 * Acts as a no-argument function over a floating circle, with the kind picking what invoke
 * returns. Kinds 0 to 7 build the circle's container, labels, buttons and gesture detector through
 * its init methods. Higher kinds run follow-up steps defined in nested classes for the lobby
 * lookup and the start flow.
 */
package com.obvodor.dartsmind.lobby;

import kotlin.jvm.functions.Function0;

public final class FloatingCircleSupplier implements Function0 {
    public final FloatingCircle circle;
    public final int kind;

    public FloatingCircleSupplier(FloatingCircle floatingCircle, int kind) {
        this.kind = kind;
        this.circle = floatingCircle;
    }

    @Override
    public final Object invoke() {
        FloatingCircle floatingCircle = this.circle;
        // Kind 8 handles a missing lobby game, 9 a confirmed start, and anything else a cancelled
        // start. These three share the class with the builders and are told apart only by the
        // stored number.
        switch (this.kind) {
            case 0:
                return FloatingCircle.initContainerView(floatingCircle);
            case 1:
                return FloatingCircle.initAvatarView(floatingCircle);
            case 2:
                return FloatingCircle.initTitleLabel(floatingCircle);
            case 3:
                return FloatingCircle.initStatusLabel(floatingCircle);
            case 4:
                return FloatingCircle.initCountLabel(floatingCircle);
            case 5:
                return FloatingCircle.initStartButton(floatingCircle);
            case 6:
                return FloatingCircle.initCloseButton(floatingCircle);
            case 7:
                return FloatingCircle.initGestureDetector(floatingCircle);
            case 8:
                return FloatingCircle$getLobbyGame$1.onLobbyGameMissing(floatingCircle);
            case 9:
                return FloatingCircle$startGameTapped$1.onStartConfirmed(floatingCircle);
            default:
                return FloatingCircle$startGameTapped$1.onStartCancelled(floatingCircle);
        }
    }
}
