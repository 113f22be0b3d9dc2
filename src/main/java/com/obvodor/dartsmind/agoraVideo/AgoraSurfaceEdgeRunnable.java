/*
 * Holds a target object and two ints until run, then passes both ints in order to a static
 * callback. The target is typed Object because it is an AgoraManager in modes 0 and 1 and a
 * SurfaceEdge otherwise.
 */
package com.obvodor.dartsmind.agoraVideo;

import androidx.camera.core.processing.SurfaceEdge;

// Runs a two-int callback on either the RTC event handler or a SurfaceEdge, chosen by mode.
public final class AgoraSurfaceEdgeRunnable implements Runnable {
    public final int mode;
    public final int firstArg;
    public final int secondArg;
    public final Object target;

    /**
     * Mode 0 runs handleUidPairEvent and 1 runs handleUidPairState. Any other mode would cast the
     * AgoraManager to SurfaceEdge and throw ClassCastException.
     */
    public AgoraSurfaceEdgeRunnable(int firstArg, int secondArg, AgoraManager manager, int mode) {
        this.mode = mode;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.target = manager;
    }

    public AgoraSurfaceEdgeRunnable(SurfaceEdge surfaceEdge, int firstArg, int secondArg) {
        // Fixed at 2 so that run takes the default branch, the only branch that casts target to
        // SurfaceEdge.
        this.mode = 2;
        this.target = surfaceEdge;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                SurfaceEdge.c((SurfaceEdge) this.target, this.firstArg, this.secondArg);
                return;
            }
            case 1: {
                AgoraManager$mRtcEventHandler$1.handleUidPairState(this.firstArg, this.secondArg, (AgoraManager) this.target);
                return;
            }
            case 0: 
        }
        AgoraManager$mRtcEventHandler$1.handleUidPairEvent(this.firstArg, this.secondArg, (AgoraManager) this.target);
    }
}
