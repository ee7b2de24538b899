/*
 * Contract for layouts that clip a child to a growing or shrinking circle. Each reveal hands the
 * layout a RevealSpec. On older releases the radius is then driven through the shared
 * revealRadiusProperty. The nested listeners turn animator events into onRevealStart, onRevealEnd
 * and onRevealCancel, and the layer-type variants change the layout's layer type for the duration
 * of the reveal.
 */
package app.reveal;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import app.animation.BaseAnimator;
import app.property.FloatValueProperty;

import java.lang.ref.WeakReference;

public interface RevealView {

    /**
     * Immutable record of one reveal; it holds the child weakly, so getView returns null once the
     * child has been collected.
     */
    public class RevealSpec {

        public final int x, y;
        public final float startRadius, endRadius;
        public final WeakReference<View> view;

        public RevealSpec(final int x, final int y, final float startRadius, final float endRadius,
                          final WeakReference<View> view) {

            this.x = x;
            this.y = y;
            this.startRadius = startRadius;
            this.endRadius = endRadius;

            this.view = view;
        }

        public View getView() {
            return view.get();
        }

    }

    /**
     * Reads and writes go through getRevealRadius and setRevealRadius, so each value the animator
     * produces between startRadius and endRadius is set on the layout.
     */
    public class RevealRadiusProperty extends FloatValueProperty<RevealView> {
        public RevealRadiusProperty() {
            super("revealRadius");
        }

        @Override public Float getValue(RevealView object) {
            return object.getRevealRadius();
        }

        @Override public void setValue(RevealView object, float value) {
            object.setRevealRadius(value);
        }
    }

    /**
     * The callbacks dereference the weak reference without a null check, so the layout must still
     * be reachable when events arrive; repeat falls through to the inherited no-op.
     */
    public class WeakRevealListener extends CircularRevealHelper.NoOpRevealListener {

        WeakReference<RevealView> viewRef;

        WeakRevealListener(final RevealView view) {
            viewRef = new WeakReference<RevealView>(view);
        }

        @Override
        public void onAnimationStart(final BaseAnimator animator) {
            viewRef.get().onRevealStart();
        }

        @Override
        public void onAnimationEnd(final BaseAnimator animator) {
            viewRef.get().onRevealEnd();
        }

        @Override
        public void onAnimationCancel(final BaseAnimator animator) {
            viewRef.get().onRevealCancel();
        }

    }

    /** Switches the view to another layer type while the reveal runs and restores it afterwards. */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public class LayerTypeListener extends WeakRevealListener {

        /**
         * Captured when reveal builds the listener, not when the animation starts.
         */
        int originalLayerType;
        int targetLayerType;

        LayerTypeListener(final RevealView view) {
            super(view);
            // This cast means the listener works only when the RevealView is itself a View.
            originalLayerType = ((View) view).getLayerType();
            targetLayerType = View.LAYER_TYPE_SOFTWARE;
        }

        /**
         * The layer type is switched before the layout hears of the start, and on end or cancel
         * the original type is restored before the layout is notified.
         */
        @Override
        public void onAnimationStart(final BaseAnimator animator) {
            ((View) viewRef.get()).setLayerType(targetLayerType, null);
            super.onAnimationStart(animator);
        }

        @Override
        public void onAnimationEnd(final BaseAnimator animator) {
            ((View) viewRef.get()).setLayerType(originalLayerType, null);
            super.onAnimationEnd(animator);
        }

        @Override
        public void onAnimationCancel(final BaseAnimator animator) {
            ((View) viewRef.get()).setLayerType(originalLayerType, null);
            super.onAnimationCancel(animator);
        }

    }

    /**
     * Differs from its parent only in the target layer type, which the constructor overwrites
     * after super has set software.
     */
    public class HardwareLayerListener extends LayerTypeListener {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        HardwareLayerListener(RevealView view) {
            super(view);
            targetLayerType = View.LAYER_TYPE_HARDWARE;
        }
    }

    public void addRevealSpec(RevealSpec revealSpec);

    /**
     * Interface fields are implicitly static and final, so this single instance is shared by every
     * RevealView.
     */
    public RevealRadiusProperty revealRadiusProperty = new RevealRadiusProperty();

    public void setRevealRadius(float radius);

    public float getRevealRadius();

    public void onRevealStart();

    public void onRevealEnd();

    public void onRevealCancel();

}
