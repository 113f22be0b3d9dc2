/*
 * Holds a ChangeOrderPage and a case number so one Runnable type can carry either of two page
 * tasks, to be run later by whoever receives it.
 */
package com.obvodor.dartsmind.gamePage;

public final class ChangeOrderPageRunnable implements Runnable {
    // Selects which ChangeOrderPage task run() forwards to
    public final int caseIndex;
    public final ChangeOrderPage page;

    public ChangeOrderPageRunnable(ChangeOrderPage changeOrderPage, int i) {
        this.caseIndex = i;
        this.page = changeOrderPage;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.caseIndex;
        ChangeOrderPage changeOrderPage = this.page;
        switch (i) {
            case 0:
                ChangeOrderPage.runFirstTask(changeOrderPage);
                return;
            // Any case number other than 0 runs the second task.
            default:
                ChangeOrderPage.runSecondTask(changeOrderPage);
                return;
        }
    }
}
