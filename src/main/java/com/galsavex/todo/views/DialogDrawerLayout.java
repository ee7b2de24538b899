package com.galsavex.todo.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;

import com.galsavex.todo.utils.FileUtils;

import java.lang.reflect.Field;

/**
 * DrawerLayout with a wider left drag-to-open edge that can also be measured inside wrap_content
 * parents.
 */
public class DialogDrawerLayout extends DrawerLayout {

    public DialogDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setEdgeSize(getDefaultEdgeSize(context));
    }

    /**
     * Return the size in pixels of the default drawer edge size.
     *
     * @param context context
     * @return the default drawer edge size
     */
    public static int getDefaultEdgeSize(Context context) {
        return FileUtils.dpToPx(context, 40);
    }

    /**
     * Set the size of the area where the drawer can be dragged from to open.
     *
     * @param edgeSize area size in pixels
     */
    private void setEdgeSize(int edgeSize) {
        // Reaches private fields by reflection and changes only the left dragger. On any failure
        // the trace is printed and the default edge size stays.
        try {
            Field leftDraggerField = DrawerLayout.class.getDeclaredField("mLeftDragger");
            leftDraggerField.setAccessible(true);
            ViewDragHelper leftDragger = (ViewDragHelper) leftDraggerField.get(this);
            Field edgeSizeField = ViewDragHelper.class.getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            edgeSizeField.setInt(leftDragger, edgeSize);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // DrawerLayout throws unless measured with EXACTLY, so the sizes are re-wrapped whatever
        // mode the parent gave.
        int width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(width, height);
    }
}
