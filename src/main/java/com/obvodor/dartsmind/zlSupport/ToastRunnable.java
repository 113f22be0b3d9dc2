/*
 * Runnable that calls a static ZLToast helper on the held toast when run: makeText$lambda$2 for
 * variant 0, and makeText$lambda$3 for any other value.
 */
package com.obvodor.dartsmind.zlSupport;

public final class ToastRunnable implements Runnable {
    public final int variant;
    public final ZLToast toast;

    public ToastRunnable(ZLToast zLToast, int i) {
        this.variant = i;
        this.toast = zLToast;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                ZLToast.makeText$lambda$2(this.toast);
                return;
            default:
                ZLToast.makeText$lambda$3(this.toast);
                return;
        }
    }
}
