/*
 * Binds a BotPlayingPage to a case number so one Function0 can supply either of two page values.
 * invoke() returns whatever the chosen static method returns, unchanged.
 */
package com.obvodor.dartsmind.gamePage;

import kotlin.jvm.functions.Function0;

public final class BotPlayingPageSupplier implements Function0 {
    // Selects which BotPlayingPage function invoke() forwards to
    public final int caseIndex;
    public final BotPlayingPage page;

    public BotPlayingPageSupplier(BotPlayingPage botPlayingPage, int i) {
        this.caseIndex = i;
        this.page = botPlayingPage;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.caseIndex;
        BotPlayingPage botPlayingPage = this.page;
        switch (i) {
            case 0:
                return BotPlayingPage.supplyFirstValue(botPlayingPage);
            // Every index other than 0 ends here, so 1 and 5 yield the same value.
            default:
                return BotPlayingPage.supplySecondValue(botPlayingPage);
        }
    }
}
