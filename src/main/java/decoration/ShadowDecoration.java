/*
 * Paints a nine-patch shadow behind each visible row during the list's draw pass, before the rows
 * draw over it. Each shadow is enlarged by the drawable's padding so it shows past the row's
 * edges.
 */
package decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a nine-patch shadow around every visible row, behind the rows.
 */
public class ShadowDecoration extends RecyclerView.ItemDecoration {

    private final NinePatchDrawable shadow;
    private final Rect padding = new Rect();

    public ShadowDecoration(NinePatchDrawable shadow) {
        this.shadow = shadow;
        // The padding is copied once here and reused on every draw.
        shadow.getPadding(padding);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Invisible and gone rows get no shadow.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            // Translation is added so the shadow stays under a moving row.
            int tx = (int) child.getTranslationX();
            int ty = (int) child.getTranslationY();
            // Example: a row at left 0, top 100 with padding 4 on each side gets bounds from -4,
            // 96 to right + 4, bottom + 4.
            shadow.setBounds(child.getLeft() + tx - padding.left, child.getTop() + ty - padding.top,
                    child.getRight() + tx + padding.right, child.getBottom() + ty + padding.bottom);
            shadow.draw(c);
        }
    }
}
