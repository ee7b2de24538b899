package stable;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter whose rows keep their ids across reloads.
 */
public interface StableIdProvider<VH extends RecyclerView.ViewHolder> {

    long getItemId(int position);
}
