/*
 * Spinner that, after each layout pass, sets its drop-down list width to the spinner's own current
 * width, so the list always matches the control.
 */
package com.galsavex.todo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CategorySpinner extends Spinner {

    public CategorySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Keep the drop-down as wide as the spinner itself
        setDropDownWidth(getWidth());
    }

}
