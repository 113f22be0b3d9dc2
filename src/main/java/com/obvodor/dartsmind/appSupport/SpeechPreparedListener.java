/*
 * MediaPlayer prepared listener that passes the ready player to a static handler picked by mode.
 */
package com.obvodor.dartsmind.appSupport;

import android.media.MediaPlayer;

public final class SpeechPreparedListener implements MediaPlayer.OnPreparedListener {
    /**
     * 0 goes to AppHelperFunctionsKt.onSoundPrepared, 1 to SpeechManager.onSpeechPrepared, and any
     * other value to onQueuedSpeechPrepared.
     */
    public final int mode;

    public SpeechPreparedListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        switch (this.mode) {
            default: {
                SpeechManager.onQueuedSpeechPrepared(mediaPlayer);
                return;
            }
            case 1: {
                SpeechManager.onSpeechPrepared(mediaPlayer);
                return;
            }
            // This is the last case, so ending without a return still exits the method.
            case 0: {
                AppHelperFunctionsKt.onSoundPrepared(mediaPlayer);
            }
        }
    }
}
