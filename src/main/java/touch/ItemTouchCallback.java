package touch;

import android.support.v7.widget.RecyclerView;

import swipe.SwipeAction;

/**
 * What an adapter tells the drag and swipe classes about its rows. x and y are the touch point in
 * the row.
 */
public interface ItemTouchCallback<VH extends RecyclerView.ViewHolder> {

    boolean canSwipeItem(VH holder, int position, int x, int y);

    /**
     * The positions a dragged row may be dropped at.
     */
    IntRange getSwipeRange(VH holder, int position);

    /**
     * The action for a row swiped in the given direction, or null to put the row back.
     */
    SwipeAction createSwipeAction(VH holder, int position, int direction);

    void onItemRangeChanged(int positionStart, int itemCount, boolean interactionEnded);

    void onItemRangeMoved(VH holder, int fromPosition, int toPosition);

    void onItemSwiped(int position);

    boolean canDropAt(int fromPosition, int toPosition);

    /**
     * Called once on drop, with the start and the final position of the dragged row.
     */
    void onItemMove(int fromPosition, int toPosition);

    void onItemClear(VH viewHolder, int position);

    /**
     * 0 when the row cannot be dragged.
     */
    int getDragFlags(VH viewHolder, int position, int x, int y);
}
