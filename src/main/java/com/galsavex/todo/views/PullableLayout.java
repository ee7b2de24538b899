/*
 * Lets the user drag a RecyclerView down from its top to start a refresh. onInterceptTouchEvent
 * takes over a downward move once the list cannot scroll further up. onTouchEvent then moves the
 * list by half the finger travel, with growing resistance past totalDragDistance, and on release
 * either calls setRefreshing(true) or animates back. Two animations run on the indicator view but
 * shift the list through setTargetOffsetTop, and currentOffsetTop records the list's top so
 * onLayout keeps it displaced. While refreshing, which lasts until setRefreshing(false), every
 * touch is intercepted.
 */
package com.galsavex.todo.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galsavex.todo.utils.FileUtils;

/**
 * Adds pull-to-refresh to a RecyclerView.
 *
 * The layout holds a RecyclerView as its only declared child; a refresh
 * indicator is added in front of it as the first child.
 */
public class PullableLayout extends FrameLayout {

    /**
     * The distance the indicator must be pulled for a refresh to occur.
     */
    private int totalDragDistance;

    private ImageView indicatorView;
    private RecyclerView recyclerView;

    /**
     * Pull progress passed to the indicator: 1 at totalDragDistance, and above 1 when pulled
     * further.
     */
    private float dragPercent;
    private float fromPercent;

    private float initialDownY;
    private int edgeExclusionX;
    private int touchSlop;
    private boolean beingDragged;
    private boolean refreshing;
    private OnRefreshListener refreshListener;

    /** The layout's top offset. */
    private int currentOffsetTop;

    /** The layout's top offset when the current animation started. */
    private int fromOffsetTop;

    private PullRefreshDrawable indicator;

    /**
     * Animates the RecyclerView back to its start position
     * while the indicator shrinks.
     */
    private Animation toStartAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Moves linearly from the start offset to 0 over the interpolated time;
            // setTargetOffsetTop takes a delta, hence the subtraction of the current top.
            int targetTop = fromOffsetTop - (int) (fromOffsetTop * interpolatedTime);
            dragPercent = fromPercent * (1 - interpolatedTime);

            indicator.setPullDistanceAndRotate(dragPercent, true);

            int offset = targetTop - recyclerView.getTop();

            setTargetOffsetTop(offset);
        }

    };

    /**
     * Animates the RecyclerView down to its refresh position
     * while the indicator grows.
     */
    private Animation toRefreshAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            int endTarget = totalDragDistance;
            // The top goes from the start offset to totalDragDistance while the percent goes from
            // fromPercent to 1; for example, 0.6 reaches 0.8 at half time.
            int targetTop = (fromOffsetTop + (int) ((endTarget - fromOffsetTop) * interpolatedTime));
            dragPercent = fromPercent - (fromPercent - 1) * interpolatedTime;

            indicator.setPullDistanceAndRotate(dragPercent, false);

            int offset = targetTop - recyclerView.getTop();

            setTargetOffsetTop(offset);
        }
    };

    /**
     * Callback invoked when the user has pulled enough to initiate a refresh.
     */
    public interface OnRefreshListener {

        public void onRefresh();

    }

    public PullableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        totalDragDistance = FileUtils.dpToPx(context, 120);

        // Added in the constructor, before any children from XML, so the indicator is child 0 and
        // onMeasure takes the RecyclerView as child 1.
        indicatorView = new ImageView(context);
        indicator = new PullRefreshDrawable(getContext(), this);
        indicatorView.setImageDrawable(indicator);
        addView(indicatorView);

        // ViewGroups skip their own drawing by default; clearing the flag lets this layout draw.
        setWillNotDraw(false);
    }

    private void animateToStart() {
        fromOffsetTop = currentOffsetTop;
        fromPercent = dragPercent;
        // Duration scales with how far the pull got: 700 ms for a full pull, 350 ms at half, and 0
        // when nothing was pulled.
        long animationDuration = Math.abs((long)(700 * fromPercent));

        toStartAnimation.reset();
        toStartAnimation.setDuration(animationDuration);
        toStartAnimation.setInterpolator(new DecelerateInterpolator(1.6f));
        toStartAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Stops the indicator and resyncs the offset with where the list ended up.
                indicator.stop();
                currentOffsetTop = recyclerView.getTop();
            }
        });

        indicatorView.clearAnimation();
        indicatorView.startAnimation(toStartAnimation);
    }

    private void animateToRefresh() {
        fromOffsetTop = currentOffsetTop;
        fromPercent = dragPercent;

        toRefreshAnimation.reset();
        toRefreshAnimation.setDuration(700);
        toRefreshAnimation.setInterpolator(new DecelerateInterpolator(1.6f));

        indicatorView.clearAnimation();
        indicatorView.startAnimation(toRefreshAnimation);

        if (refreshing) {
            indicator.start();
        } else {
            indicator.stop();
            animateToStart();
        }

        // Records the top at the start; each animation frame updates it again through
        // setTargetOffsetTop.
        currentOffsetTop = recyclerView.getTop();
    }

    /**
     * The offset is relative: the list and the indicator move by the same delta, and the field is
     * re-read from the list's new top.
     */
    private void setTargetOffsetTop(int offset) {
        recyclerView.offsetTopAndBottom(offset);
        indicator.addOffset(offset);
        currentOffsetTop = recyclerView.getTop();
    }

    /**
     * @return The distance the indicator must be pulled for a refresh to occur.
     */
    public int getTotalDragDistance() {
        return totalDragDistance;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        //Keep all touches away from the list while refreshing.
        if (refreshing) {
            return true;
        }

        // Each gesture's DOWN is recorded, so a later move is measured from it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            initialDownY = ev.getY();
        }

        //Only start a pull when the RecyclerView is scrolled to the top
        // and the touch is not within the strip along the right edge.
        if (recyclerView.canScrollVertically(-1) || ev.getX() > edgeExclusionX) {
            return false;
        }


        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float yDiff = ev.getY() - initialDownY;
                // Interception begins once the finger is more than the touch slop below the press
                // point; upward moves never start it.
                if (yDiff > touchSlop) {
                    beingDragged = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;

        }

        // Returning true routes the rest of the gesture to onTouchEvent.
        return beingDragged;

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int h = getMeasuredHeight();
        int w = getMeasuredWidth();
        // The indicator gets a band at the top 1.5 times the drag distance tall, and the list is
        // placed at currentOffsetTop so a relayout during a pull or refresh keeps it shifted.
        int indicatorHeight = (int) (totalDragDistance * 1.5f);
        indicatorView.layout(0, 0, w, indicatorHeight);
        recyclerView.layout(0, currentOffsetTop, w, h + currentOffsetTop);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        recyclerView = (RecyclerView) getChildAt(1);
        indicatorView.measure(widthMeasureSpec, heightMeasureSpec);
        recyclerView.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        // Touches right of edgeExclusionX are not intercepted; if dpToPx(36) is 108 on a 1080 px
        // list, that strip starts at x 972.
        edgeExclusionX = recyclerView.getMeasuredWidth() - FileUtils.dpToPx(getContext(), 36);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        //If we were not being dragged then try and handle the event normally
        if (!beingDragged) {
            // Touches intercepted during a refresh also arrive here without a drag, so they fall
            // back to plain FrameLayout handling.
            return super.onTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;

                // The release check uses the same half-speed travel as the drag, so the finger
                // must move more than twice totalDragDistance; a cancel counts the same as a
                // release.
                float diffY = (ev.getY() - initialDownY) * 0.5f;
                if (diffY > totalDragDistance) {
                    setRefreshing(true);
                } else {
                    refreshing = false;
                    animateToStart();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                diffY = ev.getY() - initialDownY;

                // Half the finger travel, floored at 0 for upward moves.
                float scrollTop = (diffY * 0.5f);
                if (scrollTop * .5f < 0) {
                    scrollTop = 0;
                } else {
                    scrollTop = (diffY * 0.5f);
                }

                dragPercent = scrollTop / totalDragDistance;
                float boundedDragPercent = Math.min(1f, Math.abs(dragPercent));
                float extraOS = Math.abs(scrollTop) - totalDragDistance;
                float slingshotDist = totalDragDistance;
                // Past totalDragDistance the list follows with resistance: the extra travel,
                // capped at twice the distance, adds at most a quarter more. With a
                // totalDragDistance of 360 and a 900 px pull: scrollTop 450, percent 1.25, tension
                // ratio 0.25, tensionPercent 0.117, extraMove 21 and targetY 381.
                float tensionSlingshotPercent = Math.max(0, Math.min(extraOS, slingshotDist * 2) / slingshotDist);
                float tensionPercent = (float) (tensionSlingshotPercent / 4 - Math.pow((tensionSlingshotPercent / 4), 2)) * 2f;
                float extraMove = slingshotDist * tensionPercent / 2;

                int targetY = (int) ((slingshotDist * boundedDragPercent) + extraMove);

                indicator.setPullDistanceAndRotate(dragPercent,  true);
                setTargetOffsetTop(targetY - currentOffsetTop);

                handled = true;

                break;

            default:
                // Other actions during a drag are consumed.
                handled = true;
        }

        return handled;

    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setRefreshing(boolean refreshing) {
        // Repeated calls with the same state do nothing, so the listener fires once each time a
        // refresh starts.
        if (this.refreshing != refreshing) {
            this.refreshing = refreshing;

            if (refreshing) {
                indicator.setPullDistanceAndRotate(1f,  true);
                animateToRefresh();
                // The listener is called right after the animation starts, not when it ends.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            } else {
                animateToStart();
            }
        }
    }

}
