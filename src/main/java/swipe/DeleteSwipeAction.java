package swipe;

/**
 * Removes the swiped row: onSwiped must take it out of the adapter.
 */
public abstract class DeleteSwipeAction extends SwipeAction {

    @Override
    public final void run() {
        onSwiped();
    }

    protected abstract void onSwiped();
}
