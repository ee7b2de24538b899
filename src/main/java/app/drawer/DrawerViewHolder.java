/*
 * Plain drawer holder that only keeps the item view in a public field.
 */
package app.drawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DrawerViewHolder extends RecyclerView.ViewHolder {

    public View view;

    public DrawerViewHolder(View itemView) {
        super(itemView);
        view = itemView;
    }

}
