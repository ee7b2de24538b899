/*
 * Common handle returned by CircularRevealHelper.reveal, which hides whether a platform Animator
 * or the app's BaseAnimator drives the reveal. It keeps its RevealView through a weak reference.
 * AnimationListenerAdapter lets callers override only the callbacks they care about.
 */
package app.reveal;

import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

public abstract class RevealAnimation {

    public static interface AnimationListener {
        public void onAnimationStart();
        public void onAnimationEnd();
        public void onAnimationCancel();
        public void onAnimationRepeat();
    }

    public static abstract class AnimationListenerAdapter
            implements AnimationListener {
        @Override
        public void onAnimationStart() {}
        @Override
        public void onAnimationEnd() {}
        @Override
        public void onAnimationCancel() {}
        @Override
        public void onAnimationRepeat() {}
    }

    WeakReference<RevealView> revealRef;

    public RevealAnimation(final RevealView view) {
        revealRef = new WeakReference<RevealView>(view);
    }

    public abstract void start();

    public abstract void setDuration(final int duration);

    public abstract void setInterpolator(final Interpolator interpolator);

    public abstract void addListener(final AnimationListener listener);

}
