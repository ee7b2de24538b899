/*
 * Adapts a platform Animator, such as the native circular reveal, to the RevealAnimation
 * interface. The animator is held only through a weak reference, so each method first fetches it
 * and does nothing if it has been collected. Listener events are forwarded one to one, from the
 * platform callbacks to the argument-free AnimationListener methods.
 */
package app.reveal;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
final class AnimatorWrapper extends RevealAnimation {

    /**
     * Weak, so this wrapper does not keep the animator alive; if nothing else holds it, start can
     * silently do nothing.
     */
    WeakReference<Animator> animatorRef;

    AnimatorWrapper(Animator animator, RevealView view) {
        super(view);
        animatorRef = new WeakReference<Animator>(animator);
    }

    @Override
    public void start() {
        Animator animator = animatorRef.get();
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public void setDuration(int duration) {
        Animator animator = animatorRef.get();
        if (animator != null) {
            animator.setDuration(duration);
        }
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        Animator animator = animatorRef.get();
        if (animator != null) {
            animator.setInterpolator(interpolator);
        }
    }

    @Override
    public void addListener(final AnimationListener listener) {
        Animator animator = animatorRef.get();
        if (animator != null) {
            // A null listener is passed straight to the Animator rather than wrapped.
            if (listener == null) {
                animator.addListener(null);
            } else {
                // Each call adds a new adapter, so adding the same listener twice delivers every
                // event twice.
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        listener.onAnimationCancel();
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listener.onAnimationEnd();
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        listener.onAnimationRepeat();
                    }
                    @Override
                    public void onAnimationStart(Animator animation) {
                        listener.onAnimationStart();
                    }
                });
            }
        }
    }

}
