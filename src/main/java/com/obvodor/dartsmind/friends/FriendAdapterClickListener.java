/*
 * Turns a click on a row view into a call on one of two list adapters. The call carries the row
 * position and user id that were captured when the listener was built. A selector chosen at
 * construction picks the handler, and the adapter must be of the class that handler expects,
 * otherwise the cast in onClick throws ClassCastException.
 */
package com.obvodor.dartsmind.friends;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FriendAdapterClickListener implements View.OnClickListener {

    public final int classId;
    public final RecyclerView.Adapter adapter;
    /**
     * The position is fixed when the listener is created, so if rows shift before the click, the
     * handler still receives this stored value.
     */
    public final int position;
    public final String userId;

    public FriendAdapterClickListener(RecyclerView.Adapter adapter, int position, String userId, int classId) {
        this.classId = classId;
        this.adapter = adapter;
        this.position = position;
        this.userId = userId;
    }

    @Override
    public final void onClick(View view) {
        // Selector 0 goes to accept and 1 to decline on the request adapter. Any other value, for
        // example 2 or -1, goes to the search adapter, so an unexpected selector is not rejected
        // here.
        switch (this.classId) {
            case 0:
                FriendRequestListAdapter.onAcceptClicked((FriendRequestListAdapter) this.adapter, this.position, this.userId, view);
                return;
            case 1:
                FriendRequestListAdapter.onDeclineClicked((FriendRequestListAdapter) this.adapter, this.position, this.userId, view);
                return;
            default:
                SearchUserAdapter.forwardItemClick((SearchUserAdapter) this.adapter, this.position, this.userId, view);
                return;
        }
    }
}
