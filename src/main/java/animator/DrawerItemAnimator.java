package animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the organize dialog's drawer list.
 */
public class DrawerItemAnimator extends DefaultItemAnimator {
}
