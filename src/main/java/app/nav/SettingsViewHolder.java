/*
 * RecyclerView row holder that exposes a LanguageCell through item, which stays null until a
 * caller assigns it.
 */
package app.nav;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SettingsViewHolder extends RecyclerView.ViewHolder {
    public LanguageCell item;

    public SettingsViewHolder(View view) {
        super(view);
    }
}
