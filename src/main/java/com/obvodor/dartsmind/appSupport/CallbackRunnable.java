/*
 * Runnable that hands a stored Kotlin no-argument function to one of several static callback
 * runners, so the function can be scheduled wherever a Runnable is accepted.
 */
package com.obvodor.dartsmind.appSupport;

import com.obvodor.dartsmind.dartBoard.DartBoardView;
import com.obvodor.dartsmind.lobby.CreateLobbyGamePage;
import com.obvodor.dartsmind.lobby.InviteToPlayPage;
import com.obvodor.dartsmind.zlSupport.ZLHelperFunctionsKt;

import kotlin.jvm.functions.Function0;

public final class CallbackRunnable implements Runnable {
    /**
     * 0 uses AppHelperFunctionsKt, 1 CreateLobbyGamePage, 2 InviteToPlayPage, 3
     * ZLHelperFunctionsKt.runCallback and 4 ZLHelperFunctionsKt.runPostedCallback. Any other
     * value, such as 5, falls out of the switch to DartBoardView.runCallback.
     */
    public final int mode;
    public final Function0 function;

    public CallbackRunnable(int mode, Function0 function0) {
        this.mode = mode;
        this.function = function0;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                AppHelperFunctionsKt.runCallback(this.function);
                return;
            }
            case 1: {
                CreateLobbyGamePage.runCallback(this.function);
                return;
            }
            case 2: {
                InviteToPlayPage.runCallback(this.function);
                return;
            }
            case 3: {
                ZLHelperFunctionsKt.runCallback(this.function);
                return;
            }
            case 4: {
                ZLHelperFunctionsKt.runPostedCallback(this.function);
                return;
            }
        }
        DartBoardView.runCallback(this.function);
    }
}
