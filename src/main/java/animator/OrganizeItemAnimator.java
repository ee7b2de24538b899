package animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the organize list.
 */
public class OrganizeItemAnimator extends DefaultItemAnimator {
}
