/*
 * Wraps one of two lazy initializers of a BoardOutlineView behind a single Kotlin Function0, and
 * the integer kind chooses which one invoke runs.
 */
package com.obvodor.dartsmind.dartsVision;

import kotlin.jvm.functions.Function0;

public final class BoardOutlineSupplier implements Function0 {

    public final int kind;
    public final BoardOutlineView view;

    public BoardOutlineSupplier(BoardOutlineView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        BoardOutlineView view = this.view;
        // Kind 0 returns lazyOutlinePath; every other value falls to default and returns
        // lazyOutlinePaint for the same view.
        switch (kind) {
            case 0:
                return BoardOutlineView.lazyOutlinePath(view);
            default:
                return BoardOutlineView.lazyOutlinePaint(view);
        }
    }
}
