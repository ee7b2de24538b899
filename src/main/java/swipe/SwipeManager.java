package swipe;

import android.support.v7.widget.RecyclerView;

import drag.DragDropManager;
import wrapper.WrapperAdapter;

/**
 * Turns on swiping and long-press dragging for a list. The list's DragDropManager, found among
 * its wrapped adapters, runs both gestures with its one touch helper.
 */
public class SwipeManager {

    private boolean longPressDragEnabled;
    private boolean swipeEnabled;

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        while (adapter instanceof WrapperAdapter) {
            if (adapter instanceof DragDropManager.DraggableAdapter) {
                DragDropManager manager = ((DragDropManager.DraggableAdapter) adapter).getManager();
                manager.setDragEnabled(longPressDragEnabled);
                manager.setSwipeEnabled(swipeEnabled);
            }
            adapter = ((WrapperAdapter) adapter).getWrappedAdapter();
        }
    }
}
