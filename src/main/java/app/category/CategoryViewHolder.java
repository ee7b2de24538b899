/*
 * Caches a category row's views once per inflated item: the container, the title text and three
 * image buttons are found by id, and the bound Category is kept next to them. The container gets
 * its own layout transition, so children that appear or disappear animate over 250 ms.
 */
package app.category;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Category;

import com.galsavex.todo.R;

public class CategoryViewHolder extends app.adapter.BaseViewHolder {

    public ViewGroup container;
    public TextView title;
    public ImageView editButton;
    public ImageView colorButton;
    public ImageView shareButton;
    public Category category;

    public CategoryViewHolder(View itemView) {
        super(itemView);

        container = (ViewGroup) itemView.findViewById(R.id.container);
        title = (TextView) itemView.findViewById(R.id.text);

        editButton = (ImageView) itemView.findViewById(R.id.category_edit);
        colorButton = (ImageView) itemView.findViewById(R.id.category_color);
        shareButton = (ImageView) itemView.findViewById(R.id.category_share);

        LayoutTransition transition = new LayoutTransition();
        // With a zero start delay, appearing children begin at once instead of waiting for the
        // default delay.
        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setDuration(LayoutTransition.APPEARING, 250);
        transition.setDuration(LayoutTransition.DISAPPEARING, 250);
        container.setLayoutTransition(transition);
    }

    @Override
    public View getContainer() {
        return container;
    }

}
