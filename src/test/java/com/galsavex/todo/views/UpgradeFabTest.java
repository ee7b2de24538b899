/*
 * Checks that hide() on two floating-button views plays a 200 ms accelerate-decelerate scale
 * animation and leaves the view INVISIBLE. Both tests pass the view and its hide method as a
 * Runnable to assertHides, which also checks the case where no animation is started.
 */
package com.galsavex.todo.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeFabTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** hide() shrinks the visible FloatingActionButton to its translated pivot and leaves it INVISIBLE. */
    @Test
    public void designFabHides() {
        // The design-library button is built on an AppCompat theme wrapper, while the fab-sheet
        // variant below takes the bare application context.
        UpgradeFab fab = new UpgradeFab(new ContextThemeWrapper(app, android.support.design.R.style.Theme_AppCompat_Light), null);
        assertHides(fab, fab::hide);
    }

    /** hide() does the same for the fab sheet's ImageView, with the same interpolator. */
    @Test
    public void fabSheetFabHides() {
        com.galsavex.todo.views.fabsheet.UpgradeFab fab = new com.galsavex.todo.views.fabsheet.UpgradeFab(app, null);
        assertHides(fab, fab::hide);
    }

    /**
     * Pivot (40, 40) plus translation (8, -8) gives the expected shrink point (48, 32).
     */
    private static void assertHides(View fab, Runnable hide) {
        fab.setPivotX(40);
        fab.setPivotY(40);
        fab.setTranslationX(8);
        fab.setTranslationY(-8);
        hide.run();
        assertEquals(View.INVISIBLE, fab.getVisibility());
        Animation animation = fab.getAnimation();
        assertTrue(animation instanceof ScaleAnimation);
        assertTrue(animation.getInterpolator() instanceof AccelerateDecelerateInterpolator);
        assertEquals(200, animation.getDuration());
        animation.initialize(80, 80, 80, 80);
        Transformation transformation = new Transformation();
        // The first call at time 0 sets the animation's start time, so the call at 200 is its last
        // frame.
        animation.getTransformation(0, transformation);
        animation.getTransformation(200, transformation);
        float[] corners = {0, 0, 80, 80};
        transformation.getMatrix().mapPoints(corners);
        // Both corners of the 80 by 80 box land on (48, 32), so the scale reaches zero about the
        // pivot shifted by the translation.
        assertArrayEquals(new float[]{48, 32, 48, 32}, corners, 0.01f);

        fab.clearAnimation();
        // A GONE view gets no animation from hide(), but its visibility is still set to INVISIBLE.
        fab.setVisibility(View.GONE);
        hide.run();
        assertNull(fab.getAnimation());
        assertEquals(View.INVISIBLE, fab.getVisibility());
    }
}
