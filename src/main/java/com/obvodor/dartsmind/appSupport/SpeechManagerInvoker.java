/*
 * No-argument function that passes a stored string and SpeechManager to a static speech method and
 * returns its result.
 */
package com.obvodor.dartsmind.appSupport;

import kotlin.jvm.functions.Function0;

public final class SpeechManagerInvoker implements Function0 {
    /**
     * 0 calls speakNow; every other value calls speakQueued.
     */
    public final int mode;
    public final String text;
    public final SpeechManager manager;

    public SpeechManagerInvoker(String text, SpeechManager speechManager, int mode) {
        this.mode = mode;
        this.text = text;
        this.manager = speechManager;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            default: {
                return SpeechManager.speakQueued(this.text, this.manager);
            }
            case 0: 
        }
        return SpeechManager.speakNow(this.text, this.manager);
    }
}
