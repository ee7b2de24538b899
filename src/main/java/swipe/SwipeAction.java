package swipe;

/**
 * What happens to a row once it has been swiped away.
 */
public abstract class SwipeAction {

    public abstract void run();
}
