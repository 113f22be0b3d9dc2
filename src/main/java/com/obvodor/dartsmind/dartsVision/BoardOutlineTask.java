/*
 * A Runnable that passes a stored opacity and view to one of two static blink-outline steps on
 * BoardOutlineView, with the step fixed at construction.
 */
package com.obvodor.dartsmind.dartsVision;

public final class BoardOutlineTask implements Runnable {

    public final int kind;
    public final int opacity;
    public final BoardOutlineView view;

    // The order of the arguments selects which outline action runs.
    public BoardOutlineTask(int opacity, BoardOutlineView view) {
        // The (opacity, view) order sets kind 1, and run sends that kind to stopBlinkOutline.
        this.kind = 1;
        this.opacity = opacity;
        this.view = view;
    }

    public BoardOutlineTask(BoardOutlineView view, int opacity) {
        // The (view, opacity) order sets kind 0, and run sends that kind to continueBlinkOutline.
        this.kind = 0;
        this.view = view;
        this.opacity = opacity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    BoardOutlineView view = this.view;
                    BoardOutlineView.continueBlinkOutline(opacity, view);
                    return;
                }
            default:
                BoardOutlineView.stopBlinkOutline(opacity, this.view);
                return;
        }
    }
}
