/*
 * RecyclerView row holder that exposes a PlayerStatsRowView through item, which stays null until
 * assigned.
 */
package app.nav;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ListViewHolder extends RecyclerView.ViewHolder {
    public PlayerStatsRowView item;

    public ListViewHolder(View view) {
        super(view);
    }
}
