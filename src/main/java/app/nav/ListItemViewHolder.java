/*
 * Holds one list row's view for a RecyclerView; listItemModel stays null until it is assigned from
 * outside.
 */
package app.nav;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class ListItemViewHolder extends RecyclerView.ViewHolder {

    public GameNameItemView listItemModel;
    public ListItemViewHolder(@NonNull View itemView) {
        super(itemView);

    }
}
