/*
 * Routes a view's touch events to one of several static touch handlers, picking the handler by an
 * int fixed at construction. The stored ConstraintLayout is cast to the type that handler expects.
 * The handler's boolean becomes onTouch's result, so the handler decides whether the event counts
 * as consumed.
 */
package com.obvodor.dartsmind.agoraVideo;

import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvodor.dartsmind.lobby.FloatingCircle;
import com.obvodor.dartsmind.lobby.NewLobbyGameView;
import com.obvodor.dartsmind.statsPage.TrendChartView;
import com.obvodor.dartsmind.views.DraggableAvatarView;
import com.obvodor.dartsmind.views.OrderableZoneView;
import com.obvodor.dartsmind.virtualBoard.VirtualBoardCricket;

// Forwards touches to the handler of the layout type selected by mode.
public final class AgoraLayoutTouchListener implements View.OnTouchListener {
    /**
     * Mode 0 selects AgoraSelfVideoView, 1 FloatingCircle, 2 NewLobbyGameView, 3 TrendChartView, 4
     * DraggableAvatarView, 5 OrderableZoneView, and any other value VirtualBoardCricket.
     */
    public final int mode;
    /**
     * Must be an instance of the type the mode selects. For example, mode 3 with a layout that is
     * not a TrendChartView throws ClassCastException on the first touch.
     */
    public final ConstraintLayout layout;

    public AgoraLayoutTouchListener(ConstraintLayout constraintLayout, int mode) {
        this.mode = mode;
        this.layout = constraintLayout;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            default: {
                return VirtualBoardCricket.onBoardTouch((VirtualBoardCricket) this.layout, view, motionEvent);
            }
            case 5: {
                return OrderableZoneView.onDragTouch((OrderableZoneView) this.layout, view, motionEvent);
            }
            case 4: {
                return DraggableAvatarView.onDragTouch((DraggableAvatarView) this.layout, view, motionEvent);
            }
            case 3: {
                return TrendChartView.onChartTouch((TrendChartView) this.layout, view, motionEvent);
            }
            case 2: {
                return NewLobbyGameView.onDragTouch((NewLobbyGameView) this.layout, view, motionEvent);
            }
            case 1: {
                return FloatingCircle.onDragTouch((FloatingCircle) this.layout, view, motionEvent);
            }
            // Mode 0 leaves the switch here and reaches the AgoraSelfVideoView return below.
            case 0: 
        }
        return AgoraSelfVideoView.onDragTouch((AgoraSelfVideoView) this.layout, view, motionEvent);
    }
}
