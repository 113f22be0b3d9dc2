/*
 * Click listener that hands each click to one of two static AgoraSelfVideoView handlers, passing
 * the stored AgoraSelfVideoView and the clicked view.
 */
package com.obvodor.dartsmind.agoraVideo;

import android.view.View;

public final class AgoraSelfVideoClickListener implements View.OnClickListener {
    /**
     * 0 calls onVideoClick; every other value calls onControlClick.
     */
    public final int mode;
    public final AgoraSelfVideoView view;

    public AgoraSelfVideoClickListener(AgoraSelfVideoView selfVideoView, int mode) {
        this.mode = mode;
        this.view = selfVideoView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            default: {
                AgoraSelfVideoView.onControlClick(this.view, view);
                return;
            }
            case 0: 
        }
        AgoraSelfVideoView.onVideoClick(this.view, view);
    }
}
