/*
 * Captures a string, a list and a ManuallySelectNumberPage so one Function0 can produce either of
 * two page values. invoke() passes all three, in constructor order, to the function picked by the
 * case number.
 */
package com.obvodor.dartsmind.gamePage;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public final class ManuallySelectNumberPageSupplier implements Function0 {
    // Selects which ManuallySelectNumberPage function invoke() forwards to
    public final int caseIndex;
    /**
     * The list reference is stored, not copied, so changes made to it before invoke() are seen by
     * the chosen function.
     */
    public final ArrayList list;
    public final String text;
    public final ManuallySelectNumberPage page;

    public ManuallySelectNumberPageSupplier(String str, ArrayList arrayList, ManuallySelectNumberPage manuallySelectNumberPage, int i) {
        this.caseIndex = i;
        this.text = str;
        this.list = arrayList;
        this.page = manuallySelectNumberPage;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0:
                return ManuallySelectNumberPage.supplyFirstValue(this.text, this.list, this.page);
            default:
                return ManuallySelectNumberPage.supplySecondValue(this.text, this.list, this.page);
        }
    }
}
