/*
 * Caches the views of a drawer category row, along with the Category bound to it. The inflated
 * item view itself serves as the container, so the row's root must be a ViewGroup, and the icon,
 * title and counter are found inside it by id.
 */
package app.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.ItemViewHolder;
import app.model.Category;

import com.galsavex.todo.R;

public class DrawerCategoryViewHolder extends ItemViewHolder {

    public Category category;

    public ViewGroup container;
    public ImageView icon;
    public TextView title;
    public TextView counter;

    public DrawerCategoryViewHolder(View itemView) {
        super(itemView);
        container = (ViewGroup) itemView;
        icon = (ImageView) itemView.findViewById(R.id.drawer_category_item_icon);
        title = (TextView) itemView.findViewById(R.id.drawer_category_item_title);
        counter = (TextView) itemView.findViewById(R.id.drawer_category_item_counter);
    }

}
