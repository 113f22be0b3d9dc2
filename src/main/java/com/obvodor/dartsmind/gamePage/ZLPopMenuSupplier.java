/*
 * Binds a ZLPopMenu to a case number so one Function0 can supply a menu value from either of two
 * static methods, one on GameFragment and one on ZLPopMenu itself.
 */
package com.obvodor.dartsmind.gamePage;

import com.obvodor.dartsmind.zlSupport.ZLPopMenu;

import kotlin.jvm.functions.Function0;

public final class ZLPopMenuSupplier implements Function0 {
    // Selects which pop-menu function invoke() forwards to
    public final int caseIndex;
    public final ZLPopMenu popMenu;

    public ZLPopMenuSupplier(ZLPopMenu popMenu, int i) {
        this.caseIndex = i;
        this.popMenu = popMenu;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.caseIndex;
        ZLPopMenu popMenu = this.popMenu;
        switch (i) {
            case 0:
                return GameFragment.supplyMenuValue(popMenu);
            // Any number other than 0 uses the menu's own function.
            default:
                return ZLPopMenu.supplyValue(popMenu);
        }
    }
}
