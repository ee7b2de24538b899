/*
 * Reserves a strip under each row and paints the divider over the finished rows. Each divider
 * follows its row's current translation and alpha, so it moves and fades with a row that is being
 * dragged or animated.
 */
package decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider under every row. When it overlaps, the rows get no extra space for it.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean overlap;

    public DividerDecoration(Drawable divider, boolean overlap) {
        this.divider = divider;
        this.overlap = overlap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom offset is the divider's intrinsic height, so a 2 px divider pushes the next
        // row down by 2 px unless overlap is set.
        outRect.set(0, 0, 0, overlap ? 0 : divider.getIntrinsicHeight());
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int height = divider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Example: a row with bottom 200 and translationY 15.6 puts the divider's edge at 215.
            int bottom = child.getBottom() + (int) child.getTranslationY();
            int tx = (int) child.getTranslationX();
            // Row alpha 0.5 becomes 127 on the 0 to 255 scale.
            divider.setAlpha((int) (child.getAlpha() * 255));
            // With overlap the divider covers the row's last height pixels; without it, it fills
            // the gap that getItemOffsets reserved.
            divider.setBounds(child.getLeft() + tx, bottom - (overlap ? height : 0), child.getRight() + tx, bottom + (overlap ? 0 : height));
            divider.draw(c);
        }
    }
}
