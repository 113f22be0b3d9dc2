/*
 * RecyclerView row holder that exposes a CheckoutCellView through item, which stays null until a
 * caller assigns it.
 */
package app.nav;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public CheckoutCellView item;

    public ItemViewHolder(View view) {
        super(view);
    }
}
