/*
 * Holds a task row's container, title and drag handle, found once by id, plus the bound Task. The
 * animator field is not set here and starts as null, and getContainer hands the container to the
 * base holder.
 */
package app.category;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.Task;

import com.galsavex.todo.R;
import com.galsavex.todo.views.DragHandle;

public class TaskViewHolder extends app.adapter.BaseViewHolder {

    public ViewGroup container;
    public TextView title;
    public DragHandle dragHandle;
    public ValueAnimator animator;
    public Task task;

    public TaskViewHolder(View itemView) {
        super(itemView);
        container = (ViewGroup) itemView.findViewById(R.id.container);
        title = (TextView) itemView.findViewById(R.id.text);
        dragHandle = (DragHandle) itemView.findViewById(R.id.drag_handle);
    }

    @Override
    public View getContainer() {
        return container;
    }

}
