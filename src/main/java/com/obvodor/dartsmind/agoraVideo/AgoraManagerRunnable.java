/*
 * Wraps one int and an AgoraManager so that a handler method on AgoraManager$mRtcEventHandler$1
 * can run later wherever a Runnable is accepted. Both constructors store the same three fields and
 * differ only in parameter order.
 */
package com.obvodor.dartsmind.agoraVideo;

// Runs one of the RTC event handler callbacks for an int value, chosen by mode.
public final class AgoraManagerRunnable implements Runnable {
    /**
     * Mode 0 runs handleUidEvent, 1 handleUidLeave, 2 handleUidUpdate and 3 handleUidState; any
     * other value, such as 4 or -1, runs handleUidNotice.
     */
    public final int mode;
    public final int value;
    public final AgoraManager manager;

    public AgoraManagerRunnable(int value, AgoraManager manager, int mode) {
        this.mode = mode;
        this.value = value;
        this.manager = manager;
    }

    /**
     * Gives the same result as the other constructor; only the parameter order differs, so callers
     * can pass the manager first.
     */
    public AgoraManagerRunnable(AgoraManager manager, int value, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                AgoraManager$mRtcEventHandler$1.handleUidNotice(this.value, this.manager);
                return;
            }
            case 3: {
                AgoraManager$mRtcEventHandler$1.handleUidState(this.value, this.manager);
                return;
            }
            case 2: {
                AgoraManager$mRtcEventHandler$1.handleUidUpdate(this.value, this.manager);
                return;
            }
            case 1: {
                AgoraManager$mRtcEventHandler$1.handleUidLeave(this.value, this.manager);
                return;
            }
            case 0: 
        }
        AgoraManager$mRtcEventHandler$1.handleUidEvent(this.value, this.manager);
    }
}
