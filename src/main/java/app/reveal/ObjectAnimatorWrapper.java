/*
 * Adapts the app's BaseAnimator, which drives reveals before Lollipop, to RevealAnimation, in the
 * same way AnimatorWrapper adapts a platform Animator. The animator is held weakly, and each
 * method does nothing once it has been collected. Listener events map one to one onto the
 * argument-free AnimationListener methods.
 */
package app.reveal;

import android.view.animation.Interpolator;

import app.animation.BaseAnimator;

import java.lang.ref.WeakReference;

final class ObjectAnimatorWrapper extends RevealAnimation {

    /**
     * In reveal, the layer-type listener is attached before this wrapper is built. This weak
     * reference is the only link kept here, so the returned wrapper does not keep the animator
     * alive.
     */
    WeakReference<BaseAnimator> animatorRef;

    ObjectAnimatorWrapper(BaseAnimator animator, RevealView view) {
        super(view);
        animatorRef = new WeakReference<BaseAnimator>(animator);
    }

    @Override
    public void start() {
        BaseAnimator animator = animatorRef.get();
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public void setDuration(int duration) {
        BaseAnimator animator = animatorRef.get();
        if (animator != null) {
            animator.setDuration(duration);
        }
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        BaseAnimator animator = animatorRef.get();
        if (animator != null) {
            animator.setInterpolator(interpolator);
        }
    }

    @Override
    public void addListener(final AnimationListener listener) {
        BaseAnimator animator = animatorRef.get();
        if (animator != null) {
            if (listener == null) {
                // A null listener is handed to the animator unwrapped.
                animator.addListener(null);
            } else {
                // Each call wraps the listener in a new adapter object, so adding the same
                // listener twice wraps it twice.
                animator.addListener(new BaseAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(BaseAnimator animation) {
                        listener.onAnimationStart();
                    }
                    @Override
                    public void onAnimationEnd(BaseAnimator animation) {
                        listener.onAnimationEnd();
                    }
                    @Override
                    public void onAnimationCancel(BaseAnimator animation) {
                        listener.onAnimationCancel();
                    }
                    @Override
                    public void onAnimationRepeat(BaseAnimator animation) {
                        listener.onAnimationRepeat();
                    }
                });
            }
        }
    }

}
