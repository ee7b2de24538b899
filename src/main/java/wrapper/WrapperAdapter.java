/*
 * Forwards a RecyclerView's requests for views, binding, counts, view types and ids to a wrapped
 * adapter, and turns that adapter's change events into notifications of its own. wrap must run
 * first, since every forwarding method reads the stored adapter. Binding, view types and ids pass
 * the position through toWrappedPosition, while count, view creation and recycling do not, so a
 * mapping override still reports the wrapped adapter's count.
 */
package wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Passes rows, view types, stable ids and change notifications of the adapter it wraps straight
 * through. Subclasses may map positions with toWrappedPosition.
 */
public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * One observer per wrapper, registered on the wrapped adapter in wrap; it re-sends each event
     * with the positions it received.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(fromPosition, toPosition);
        }
    };

    /**
     * Copies the stable-id flag while this adapter has no observers, because RecyclerView.Adapter
     * refuses to change that flag once a list is attached; so wrap belongs before
     * attachToRecyclerView. A null adapter throws here.
     */
    public WrapperAdapter wrap(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        this.adapter = adapter;
        setHasStableIds(adapter.hasStableIds());
        adapter.registerAdapterDataObserver(observer);
        return this;
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getWrappedAdapter() {
        return adapter;
    }

    /**
     * Shows the wrapped rows in the list, unless this wrapper is already its adapter.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    /**
     * Identity here, so position 3 binds wrapped row 3.
     */
    protected int toWrappedPosition(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, toWrappedPosition(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        adapter.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(toWrappedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(toWrappedPosition(position));
    }
}
