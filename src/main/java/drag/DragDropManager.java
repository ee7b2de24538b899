/*
 * Passes the touch helper's questions and events on to the adapter's ItemTouchCallback. A touch
 * listener records where each gesture went down; getMovementFlags turns that into row-relative
 * coordinates for the callback. A drag start sets dragFrom, dragTo and dropRange; each onMove
 * updates dragTo and notifies the wrapper, whose position mapping follows those two fields.
 * clearView resets them and then reports the start and end positions. A swipe runs the callback's
 * SwipeAction, or rebinds the row when there is none.
 */
package drag;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import app.adapter.BaseViewHolder;
import swipe.SwipeAction;
import touch.IntRange;
import touch.ItemTouchCallback;
import wrapper.WrapperAdapter;

/**
 * Drags and swipes the rows of one list with a single ItemTouchHelper, asking the wrapped
 * adapter's ItemTouchCallback what each row allows. While a row is dragged, the wrapper shows it
 * at its new place; the adapter itself hears of the move once, on drop.
 */
public class DragDropManager {

    /**
     * Set in BaseViewHolder's state flags while the row is being dragged or swiped.
     */
    private static final int STATE_FLAG_ACTIVE = 2;

    private Interpolator interpolator;
    /**
     * 1 leaves the dragged row its size; 1.05 would grow it by 5%.
     */
    private float dragScale = 1f;
    /**
     * Drawn under the dragged row only; null draws no shadow.
     */
    private NinePatchDrawable draggingShadow;
    /**
     * Both flags are read by TouchCallback during each gesture, so a change applies to the next
     * touch.
     */
    private boolean dragEnabled;
    private boolean swipeEnabled;

    /**
     * The same object as the wrapped adapter, cast in wrapAdapter.
     */
    private ItemTouchCallback<RecyclerView.ViewHolder> callback;
    /**
     * Move and change notices go to this wrapper so the list sees the remapped order.
     */
    private DraggableAdapter adapter;

    /**
     * Where the last touch went down, in the list's coordinates.
     */
    private float touchX, touchY;

    /**
     * The dragged row's start and current positions, -1 while nothing is dragged.
     */
    private int dragFrom = -1, dragTo = -1;
    /**
     * Positions the dragged row may land on, fetched from the callback when the drag starts.
     */
    private IntRange dropRange;

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDragScale(float dragScale) {
        this.dragScale = dragScale;
    }

    public void setDraggingShadow(NinePatchDrawable draggingShadow) {
        this.draggingShadow = draggingShadow;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * The adapter must implement ItemTouchCallback.
     */
    @SuppressWarnings("unchecked")
    public RecyclerView.Adapter<RecyclerView.ViewHolder> wrapAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        // An adapter that does not implement ItemTouchCallback makes this cast throw
        // ClassCastException.
        callback = (ItemTouchCallback<RecyclerView.ViewHolder>) adapter;
        this.adapter = new DraggableAdapter();
        return this.adapter.wrap(adapter);
    }

    /**
     * wrapAdapter must run first: TouchCallback reads callback and adapter, which are null until
     * then.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Added before the touch helper, so the touch point is known when it asks for the flags.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchX = e.getX();
                    touchY = e.getY();
                }
                // Returning false never claims the gesture, so the touch helper and the rows still
                // receive it.
                return false;
            }
        });
        new ItemTouchHelper(new TouchCallback()).attachToRecyclerView(recyclerView);
    }

    /**
     * Shows the dragged row at dragTo and the rows between shifted by one.
     */
    public class DraggableAdapter extends WrapperAdapter {

        public DragDropManager getManager() {
            return DragDropManager.this;
        }

        @Override
        protected int toWrappedPosition(int position) {
            // No drag running: positions map one to one.
            if (dragFrom < 0) {
                return position;
            } else if (position == dragTo) {
                return dragFrom;
            } else if (dragFrom < dragTo && position >= dragFrom && position < dragTo) {
                return position + 1;
            } else if (dragTo < dragFrom && position > dragTo && position <= dragFrom) {
                return position - 1;
            }
            return position;
        }
    }

    private class TouchCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            // Example: a touch at y 230 on a row whose top is 200 gives y 30.
            int x = (int) touchX - holder.itemView.getLeft();
            int y = (int) touchY - holder.itemView.getTop();
            // Any non-zero drag flag from the callback allows vertical dragging only; swiping is
            // allowed only to the left.
            int drag = dragEnabled && callback.getDragFlags(holder, position, x, y) != 0 ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
            int swipe = swipeEnabled && callback.canSwipeItem(holder, position, x, y) ? ItemTouchHelper.LEFT : 0;
            return makeMovementFlags(drag, swipe);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return dragEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return swipeEnabled;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            int to = target.getAdapterPosition();
            // The check uses the original position dragFrom, not where the row is shown now.
            return dropRange.contains(to) && callback.canDropAt(dragFrom, to);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            // from is where the row is shown now, so successive moves chain: 2 to 3, then 3 to 4.
            int from = dragTo;
            int to = target.getAdapterPosition();
            dragTo = to;
            // Only the wrapper is notified; the wrapped data stays as it was until the drop.
            adapter.notifyItemMoved(from, to);
            callback.onItemRangeMoved(holder, from, to);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            int position = holder.getAdapterPosition();
            // The callback hears of the swipe before it is asked for an action.
            callback.onItemSwiped(position);
            SwipeAction action = callback.createSwipeAction(holder, position, direction);
            if (action != null) {
                action.run();
            } else {
                // Nothing to do: the row comes back.
                adapter.notifyItemChanged(position);
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            // The helper passes null when nothing is selected any more; clearView does the
            // clean-up.
            if (holder == null) {
                return;
            }
            if (holder instanceof BaseViewHolder) {
                BaseViewHolder baseHolder = (BaseViewHolder) holder;
                baseHolder.setStateFlags(baseHolder.getStateFlags() | STATE_FLAG_ACTIVE);
            }
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // Both positions start at the row's own place, so toWrappedPosition maps position
                // dragTo back to dragFrom from the first frame.
                dragFrom = dragTo = holder.getAdapterPosition();
                dropRange = callback.getSwipeRange(holder, dragFrom);
                holder.itemView.animate().scaleX(dragScale).scaleY(dragScale).setInterpolator(interpolator).start();
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            super.clearView(recyclerView, holder);
            if (holder instanceof BaseViewHolder) {
                BaseViewHolder baseHolder = (BaseViewHolder) holder;
                // The container is the view that onChildDraw translated during a swipe, so its
                // translation is reset here.
                getDefaultUIUtil().clearView(baseHolder.getContainer());
                baseHolder.setStateFlags(baseHolder.getStateFlags() & ~STATE_FLAG_ACTIVE);
            }
            holder.itemView.animate().scaleX(1f).scaleY(1f).setInterpolator(interpolator).start();
            // dragFrom is set only by a drag, so a swipe skips onItemMove.
            if (dragFrom >= 0) {
                int from = dragFrom;
                int to = dragTo;
                // Reset before the callback, so if the adapter reloads inside onItemMove,
                // positions already map one to one.
                dragFrom = dragTo = -1;
                callback.onItemMove(from, to);
            }
            // Runs for drags and swipes alike, after any onItemMove.
            callback.onItemClear(holder, holder.getAdapterPosition());
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // A swiped BaseViewHolder returns before super, so itemView itself is not translated.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && holder instanceof BaseViewHolder) {
                // Only the row's container moves when swiped.
                getDefaultUIUtil().onDraw(c, recyclerView, ((BaseViewHolder) holder).getContainer(), dX, dY, actionState, isCurrentlyActive);
                return;
            }
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && draggingShadow != null) {
                View view = holder.itemView;
                Rect padding = new Rect();
                draggingShadow.getPadding(padding);
                // The shadow follows the scaled row: a 100 px wide row at scale 1.1 gives insetX
                // -5, widening the shadow by 5 px on each side.
                float insetX = view.getWidth() * (1f - view.getScaleX()) / 2f;
                float insetY = view.getHeight() * (1f - view.getScaleY()) / 2f;
                draggingShadow.setBounds(
                        (int) (view.getLeft() + dX + insetX) - padding.left,
                        (int) (view.getTop() + dY + insetY) - padding.top,
                        (int) (view.getRight() + dX - insetX) + padding.right,
                        (int) (view.getBottom() + dY - insetY) + padding.bottom);
                draggingShadow.draw(c);
            }
            // super translates the dragged row by dX and dY.
            super.onChildDraw(c, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
