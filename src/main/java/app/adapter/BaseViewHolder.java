package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder that the drag and swipe classes can move. The state flags are set by them; bit 2 is
 * set while this row is the one being dragged or swiped.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int stateFlags;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The part of the row that moves when swiped.
     */
    public abstract View getContainer();

    public int getStateFlags() {
        return stateFlags;
    }

    public void setStateFlags(int stateFlags) {
        this.stateFlags = stateFlags;
    }
}
