package com.galsavex.todo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The drag handle shown at the end of a task row.
 */
public class DragHandle extends ImageView {

    public DragHandle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
