/*
 * Defers one of two remote-play manager calls, which add shots or input score info, until invoked.
 */
package com.obvodor.dartsmind.gameLogic;

import kotlin.jvm.functions.Function0;

public final class RemotePlayThunk implements Function0 {

    public final int classId;
    public final RemotePlayManager manager;

    public RemotePlayThunk(RemotePlayManager remotePlayManager, int classId) {
        this.classId = classId;
        this.manager = remotePlayManager;
    }

    @Override
    public final Object invoke() {
        // Only selector 0 adds shots. Every other value adds input score info.
        switch (this.classId) {
            case 0:
                return RemotePlayManager.addShootsDeferred(this.manager);
            default:
                return RemotePlayManager.addInputScoreInfoDeferred(this.manager);
        }
    }
}
