/*
 * Wraps a drawer header row whose whole item view must be a TextView, exposed as title.
 */
package app.drawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class DrawerTitleViewHolder extends RecyclerView.ViewHolder {

    public TextView title;

    public DrawerTitleViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView;
    }

}
