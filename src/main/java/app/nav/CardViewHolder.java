/*
 * RecyclerView row holder that exposes a SettingsCell through item, which stays null until a
 * caller assigns it.
 */
package app.nav;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class CardViewHolder extends RecyclerView.ViewHolder {
    public SettingsCell item;

    public CardViewHolder(View view) {
        super(view);
    }
}
