/*
 * Keeps references to a drawer menu row: its root view, cast to a ViewGroup to act as the
 * container, and the icon and title found inside it by id.
 */
package app.drawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavex.todo.R;

public class DrawerMenuViewHolder extends RecyclerView.ViewHolder {

    public ViewGroup container;
    public ImageView icon;
    public TextView title;

    public DrawerMenuViewHolder(View itemView) {
        super(itemView);
        container = (ViewGroup) itemView;
        icon = (ImageView) itemView.findViewById(R.id.drawer_menu_item_icon);
        title = (TextView) itemView.findViewById(R.id.drawer_menu_item_title);
    }

}
