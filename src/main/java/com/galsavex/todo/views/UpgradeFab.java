/*
 * Floating action button whose hide() plays a 200 ms shrink-to-nothing scale animation when the
 * button is visible, and always leaves the button INVISIBLE.
 */
package com.galsavex.todo.views;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import com.galsavex.todo.R;
import com.gordonwong.materialsheetfab.AnimatedFab;

/**
 * Floating action button that shrinks out of view when hide() is called.
 */
public class UpgradeFab extends FloatingActionButton implements AnimatedFab {

    public UpgradeFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Interpolator getInterpolator() {
        return AnimationUtils.loadInterpolator(getContext(), R.interpolator.msf_interpolator);
    }

    @Override
    public void hide() {
        if (this.getVisibility() == VISIBLE) {
            float pivotX = getPivotX() + getTranslationX();
            float pivotY = getPivotY() + getTranslationY();

            // Hide this FAB
            ScaleAnimation scaleDown = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                    pivotX, pivotY);
            long animDuration = 200L;
            scaleDown.setDuration(animDuration);
            scaleDown.setInterpolator(getInterpolator());
            this.startAnimation(scaleDown);
        }
        // A running view animation is still drawn by the parent, so setting INVISIBLE straight
        // away does not cut the shrink short; a GONE button also ends up INVISIBLE.
        this.setVisibility(INVISIBLE);
    }
}
