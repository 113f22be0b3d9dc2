/*
 * Turns one of eighteen static GameFragment handlers into a one-argument function. The case number
 * picks the handler, and invoke() casts the incoming value to the type that handler takes, so each
 * instance accepts only one kind of value.
 */
package com.obvodor.dartsmind.gamePage;

import android.graphics.Bitmap;

import cn.leancloud.im.v2.LCIMClient;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class GameFragmentResultFunction implements Function1 {
    // Selects which GameFragment handler invoke() forwards the value to
    public final int caseIndex;
    public final GameFragment fragment;

    public GameFragmentResultFunction(GameFragment gameFragment, int i) {
        this.caseIndex = i;
        this.fragment = gameFragment;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The value's runtime type must fit the chosen case, otherwise a ClassCastException is
        // thrown. Case 0 takes a UIFlagInfo, 1 and 2 a List, 4 a String, 7 and 12 a Boolean, 8 an
        // LCIMClient status and 16 a Bitmap. Cases 3, 5, 6, 9, 10, 11, 13, 14 and 15, and the
        // default, take an Integer.
        switch (this.caseIndex) {
            case 0:
                return GameFragment.handleFlagInfo(this.fragment, (UIFlagInfo) obj);
            case 1:
                return GameFragment.handleFirstList(this.fragment, (List) obj);
            case 2:
                return GameFragment.handleSecondList(this.fragment, (List) obj);
            case 3:
                return GameFragment.handleFirstNumber(this.fragment, ((Integer) obj).intValue());
            case 4:
                return GameFragment.handleText(this.fragment, (String) obj);
            case 5:
                return GameFragment.handleSecondNumber(this.fragment, ((Integer) obj).intValue());
            case 6:
                return GameFragment.handleThirdNumber(this.fragment, ((Integer) obj).intValue());
            case 7:
                // Case 7 passes the Boolean boxed, so null reaches the handler; case 12 unboxes it
                // and throws on null.
                return GameFragment.handleFirstFlag(this.fragment, (Boolean) obj);
            case 8:
                return GameFragment.handleClientStatus(this.fragment, (LCIMClient.LCIMClientStatus) obj);
            case 9:
                return GameFragment.handleFourthNumber(this.fragment, ((Integer) obj).intValue());
            case 10:
                return GameFragment.handleFifthNumber(this.fragment, ((Integer) obj).intValue());
            case 11:
                return GameFragment.handleSixthNumber(this.fragment, ((Integer) obj).intValue());
            case 12:
                return GameFragment.handleSecondFlag(this.fragment, ((Boolean) obj).booleanValue());
            case 13:
                return GameFragment.handleSeventhNumber(this.fragment, ((Integer) obj).intValue());
            case 14:
                return GameFragment.handleEighthNumber(this.fragment, ((Integer) obj).intValue());
            case 15:
                return GameFragment.handleNinthNumber(this.fragment, ((Integer) obj).intValue());
            case 16:
                return GameFragment.handleBitmap(this.fragment, (Bitmap) obj);
            // Case 17 and any other unmatched number, negatives included, arrive here and expect
            // an Integer.
            default:
                return GameFragment.handleTenthNumber(this.fragment, ((Integer) obj).intValue());
        }
    }
}
