/*
 * Defers delivering a dart result, made of a segment and a modifier, to one of five receivers: the
 * edit page, game logic, game fragment, watch fragment or a pop menu.
 */
package com.obvodor.dartsmind.dartsVision;

import com.obvodor.dartsmind.gameLogic.GameLogic;
import com.obvodor.dartsmind.gamePage.GameFragment;
import com.obvodor.dartsmind.lobby.WatchGameFragment;
import com.obvodor.dartsmind.zlSupport.ZLPopMenu;

import kotlin.jvm.functions.Function0;

public final class DartsResultSupplier implements Function0 {

    public final int kind;
    /**
     * Held as Object and cast in invoke according to kind, so target must be the receiver type
     * that kind expects.
     */
    public final Object target;
    public final int segment;
    public final int modifier;

    public DartsResultSupplier(Object target, int segment, int modifier, int kind) {
        this.kind = kind;
        this.target = target;
        this.segment = segment;
        this.modifier = modifier;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 3 are explicit; every other value, not only 4, treats target as a ZLPopMenu.
        // Segment and modifier are passed as given, so segment 20 with modifier 3 reaches the
        // chosen receiver as exactly those two ints.
        switch (kind) {
            case 0:
                return EditDartResultPage.onNumberSelected((EditDartResultPage) target, segment, modifier);
            case 1:
                return GameLogic.onDartHit((GameLogic) target, segment, modifier);
            case 2:
                return GameFragment.onDartResult((GameFragment) target, segment, modifier);
            case 3:
                return WatchGameFragment.onWatchedDartResult((WatchGameFragment) target, segment, modifier);
            default:
                return ZLPopMenu.onItemSelected((ZLPopMenu) target, segment, modifier);
        }
    }
}
