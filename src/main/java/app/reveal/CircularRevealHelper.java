/*
 * Starts a circular reveal of a view whose direct parent is a RevealView. reveal first records the
 * centre and radii on the parent as a RevealSpec. On Lollipop and later it wraps the platform
 * circular reveal animator. On older releases it animates the parent's reveal radius from start to
 * end, with a listener that reports start, end and cancel back to the parent. In both cases the
 * caller receives a RevealAnimation that has not been started yet.
 */
package app.reveal;

import app.animation.BaseAnimator;
import app.animation.PropertyAnimator;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import java.lang.ref.WeakReference;

public class CircularRevealHelper {

    /**
     * Computed once when the class loads; it decides which branch reveal takes.
     */
    private static final boolean isLollipop =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Empty base, so RevealView's listeners override only the callbacks they need.
     */
    static class NoOpRevealListener implements BaseAnimator.AnimatorListener {
        @Override public void onAnimationStart(BaseAnimator animator) {}
        @Override public void onAnimationEnd(BaseAnimator animator) {}
        @Override public void onAnimationCancel(BaseAnimator animator) {}
        @Override public void onAnimationRepeat(BaseAnimator animator) {}
    }

    // Chooses the layer type used during the reveal by API level
    private static BaseAnimator.AnimatorListener createListener(RevealView revealView) {
        // JELLY_BEAN_MR2 and up use a hardware layer and ICE_CREAM_SANDWICH and up a software
        // layer; older releases only get the callbacks, with no change of layer type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return new RevealView.HardwareLayerListener(revealView);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new RevealView.LayerTypeListener(revealView);
        } else {
            return new RevealView.WeakRevealListener(revealView);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static RevealAnimation reveal(
            View view, int x, int y, float startRadius, float endRadius) {

        // Only the direct parent is checked, so a RevealView higher up in the hierarchy does not
        // count.
        if (!(view.getParent() instanceof RevealView)) {
            throw new IllegalArgumentException("View must be inside " +
                    "RevealFrameLayout or RevealLinearLayout.");
        }
        RevealView revealView = (RevealView) view.getParent();
        revealView.addRevealSpec(new RevealView.RevealSpec(x, y, startRadius,
                endRadius, new WeakReference<View>(view)));


        if (isLollipop) {

            return new AnimatorWrapper(ViewAnimationUtils.createCircularReveal(
                    view, x, y, startRadius, endRadius), revealView);

        } else {
            // Older platforms animate the parent's reveal radius instead
            PropertyAnimator animator = PropertyAnimator.ofFloat(revealView, RevealView.revealRadiusProperty,
                    new float[]{startRadius, endRadius});

            BaseAnimator.AnimatorListener listener = createListener(revealView);
            animator.addListener(listener);

            return new ObjectAnimatorWrapper(animator, revealView);
        }
    }
}
