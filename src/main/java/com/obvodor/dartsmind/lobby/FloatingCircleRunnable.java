/*
 * Wraps the show and hide actions of a floating circle as a Runnable, picked by kind.
 */
package com.obvodor.dartsmind.lobby;

public final class FloatingCircleRunnable implements Runnable {
    public final FloatingCircle circle;
    public final int kind;

    public FloatingCircleRunnable(FloatingCircle floatingCircle, int kind) {
        this.kind = kind;
        this.circle = floatingCircle;
    }

    @Override
    public final void run() {
        FloatingCircle floatingCircle = this.circle;
        // Only kind 0 shows the circle. Any other value hides it.
        switch (this.kind) {
            case 0:
                FloatingCircle.showCircle(floatingCircle);
                return;
            default:
                FloatingCircle.hideCircle(floatingCircle);
                return;
        }
    }
}
