package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the drawer rows that can be dragged.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
