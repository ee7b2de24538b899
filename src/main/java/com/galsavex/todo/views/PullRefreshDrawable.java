/*
 * Draws a pull-to-refresh scene on a PullableLayout, painted as sky, then sun, then buildings.
 * Each layer is placed by a matrix built from the pull fraction, the rotation and sizes taken from
 * the layout width. Sizing waits until the layout has a width, read in a posted runnable, which
 * also decodes and scales the three bitmaps; until then draw paints nothing. Callers feed pull
 * state through setPullDistance, setPullDistanceAndRotate and addOffset. start runs a repeating
 * 600 ms linear animation on the layout that drives the rotation, and stop clears it and resets
 * the pull and rotation. Callback requests from other drawables are passed on with this drawable
 * as the source.
 */
package com.galsavex.todo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.galsavex.todo.R;
import com.galsavex.todo.utils.FileUtils;

public class PullRefreshDrawable extends Drawable implements Animatable, Drawable.Callback {

    private static final Interpolator linearInterpolator = new LinearInterpolator();

    private Animation animation;

    private Context context;

    private Matrix matrix;

    private Bitmap sunBitmap, skyBitmap, buildingsBitmap;

    private PullableLayout pullableLayout;

    private int width, height;

    /**
     * Vertical canvas shift used by draw. It starts at minus the total drag distance and grows
     * through addOffset.
     */
    private int offset;

    /**
     * The sun bitmap is scaled to this many pixels square; this value is in pixels, not dp.
     */
    private int sunSize = 100;

    private float sunStart;

    private float sunX;

    private float skyOffset, skyTravel;

    private float buildingTop, buildingTopEnd, buildingTravel;

    /**
     * pullDistance is the pull as a fraction of the total drag distance: 0 at rest, 1 at a full
     * pull, and it can go past 1. rotation is a fraction of one turn.
     */
    private float pullDistance = 0, rotation = 0;

    private int buildingHeight;

    private boolean running = false;

    public PullRefreshDrawable(Context ctx, PullableLayout pullableLayout) {
        context = ctx;
        this.pullableLayout = pullableLayout;
        matrix = new Matrix();

        initAnimation();

        // The width is read in a posted runnable because the layout has no measured width yet
        // while it is being set up. If the width is still 0 then, updateSize leaves everything
        // unsized.
        pullableLayout.post(new Runnable() {
            @Override
            public void run() {
                updateSize(pullableLayout.getWidth());
            }
        });
    }

    private void drawBuildings(Canvas canvas) {
        final Matrix matrix = this.matrix;
        matrix.reset();
        // The fraction is made positive with abs and capped at 1, so overscroll past a full pull
        // changes nothing here.
        float percent = Math.min(1f, Math.abs(pullDistance));
        float overscrollTop = percent - .5f;
        float scale = 1.2f;
        float py;
        float travel;
        // The sideways travel rises to its full amount at half a pull and falls back to 0 at a
        // full pull, while the scale rises from 1.2 to 1.3. For example, a pull of 0.25 gives half
        // the travel at scale 1.2; 0.75 gives p = 0.5, scale 1.25 and half the travel; 1.0 gives
        // scale 1.3 and no travel.
        if (overscrollTop > 0) {
            // Past half of the pull the buildings grow and move up
            float p = overscrollTop / .5f;
            scale += p * (1.3f - 1.2f);
            py = buildingTop - (buildingTopEnd - buildingTop) * p;
            travel = (1f - p) * buildingTravel;
        }
        else {
            py = buildingTop;
            travel = percent / .5f * buildingTravel;
        }

        // The shift takes back half of the extra width from scaling, so the bitmap stays centred.
        // For example, width 1000 at scale 1.25 gives tx = -125.
        final float tx = -(width * scale - width) / 2f;
        final float ty = travel + (py + (1.0f - percent) * pullableLayout.getTotalDragDistance() - buildingHeight * (scale - 1f) / 2f);

        matrix.postScale(scale, scale);
        matrix.postTranslate(tx, ty);

        canvas.drawBitmap(buildingsBitmap, matrix, null);
    }

    private void drawSky(Canvas canvas) {
        final Matrix matrix = this.matrix;
        matrix.reset();
        float percent = Math.min(1f, Math.abs(pullDistance));
        float overscrollTop = percent - .5f;
        float scale = 1.05f;
        // The sky scale goes linearly from 1.05 at half a pull to 1.0 at a full pull, while
        // skyTravel * percent slides it down by up to 15 dp.
        if (overscrollTop > 0) {
            // Past half of the pull the sky shrinks back towards its normal size
            float p = overscrollTop / .5f;
            scale -= p * (1.05f - 1f);
        }

        final float tx = -(width * scale - width) / 2f;
        final float ty = (1f - percent) * pullableLayout.getTotalDragDistance() - skyOffset - (height * (scale - 1f) / 2f) + skyTravel * percent;

        matrix.postScale(scale, scale);
        matrix.postTranslate(tx, ty);

        canvas.drawBitmap(skyBitmap, matrix, null);
    }

    private void drawSun(Canvas canvas) {
        final Matrix matrix = this.matrix;
        matrix.reset();
        float pull = pullDistance;
        // Pulling beyond the full distance only moves the sun a little
        if (pull > 1f) {
            // The pull past 1 is damped to a tenth. For example, a pull of 2 becomes (2 + 9) / 10
            // = 1.1.
            pull = (pull + 9f) / 10f;
        }
        float halfSize = sunSize / 2f;
        float scale = 1.2f;
        float sunX = this.sunX;
        float sunY = sunStart + (pullableLayout.getTotalDragDistance() / 2) * (1f - pull) - offset;
        float overscrollTop = pull - 0.5f;
        float centerX;
        float centerY;

        // Past half a pull the sun shrinks to 0.75 of its size by a full pull, while the rotation
        // multiplier grows from 1.2 to 1.5. The rotation centre is recomputed to follow the
        // shrunken, moved bitmap.
        if (overscrollTop > 0) {
            float p = overscrollTop / 0.5f;
            float sunScale = 1f - 0.25f * p;
            scale += p * (1.5f - 1.2f);
            matrix.preTranslate(halfSize - halfSize * sunScale + sunX, (2f - sunScale) * sunY);
            matrix.preScale(sunScale, sunScale);
            centerX = sunX + halfSize;
            centerY = (2f - sunScale) * sunY + halfSize * sunScale;
        }
        else {
            matrix.postTranslate(sunX, sunY);
            centerX = sunX + halfSize;
            centerY = sunY + halfSize;
        }

        // While refreshing the sun spins the other way at constant speed
        float degrees = (running ? -360 : 360) * rotation;
        // When not running, the angle is 360 * rotation * scale. A full pull fed through
        // setPullDistanceAndRotate gives rotation 1 and scale 1.5, which is 540 degrees.
        matrix.postRotate((running ? 1f : scale) * degrees, centerX, centerY);
        canvas.drawBitmap(sunBitmap, matrix, null);
    }

    private void initAnimation() {
        // The animation's interpolated time runs from 0 to 1 on each 600 ms cycle and becomes the
        // rotation, so a running sun makes one full turn per cycle.
        animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                setRotation(interpolatedTime);
            }
        };
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(linearInterpolator);
        animation.setDuration(600);
    }

    /**
     * Each resource is decoded at full size and then replaced by a scaled copy: the sky to width
     * by 0.65 width, the buildings to width by 0.22 width, and the sun to sunSize square.
     */
    private void loadBitmaps() {
        skyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sky);
        skyBitmap = Bitmap.createScaledBitmap(skyBitmap, width, height, true);
        buildingsBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.buildings);
        buildingsBitmap = Bitmap.createScaledBitmap(buildingsBitmap, width, (int)(width * 0.22f), true);
        sunBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sun);
        sunBitmap = Bitmap.createScaledBitmap(sunBitmap, sunSize, sunSize, true);
    }

    private void updateSize(int viewWidth) {
        // Work is done only for a positive width that differs from the last one, so the bitmaps
        // are reloaded only when the width changes. For example, width 1000 gives height 650,
        // skyOffset 247, buildingHeight 220, buildingTop D - 264, buildingTopEnd D - 286 and sunX
        // 300, where D is the total drag distance.
        if (viewWidth > 0 && viewWidth != width) {
            width = viewWidth;
            height = (int)(0.65f * width);
            skyOffset = height * 0.38f;
            skyTravel = FileUtils.dpToPx(context, 15);

            buildingHeight = (int)(0.22f * width);
            buildingTop = pullableLayout.getTotalDragDistance() - buildingHeight * 1.2f;
            buildingTopEnd = pullableLayout.getTotalDragDistance() - buildingHeight * 1.3f;
            buildingTravel = FileUtils.dpToPx(context, 10);

            sunX = width * 0.3f;
            sunStart = pullableLayout.getTotalDragDistance() * .1f;

            // Starting at minus the drag distance makes the visible band in draw zero pixels high
            // until addOffset grows it.
            offset = -pullableLayout.getTotalDragDistance();

            loadBitmaps();
        }
    }

    public void reset() {
        setPullDistance(0);
        setRotation(0);
    }

    public void setPullDistance(float pullDistance) {
        this.pullDistance = pullDistance;
    }

    public void setPullDistanceAndRotate(float pullDistance, boolean rotate) {
        setPullDistance(pullDistance);
        if (rotate) setRotation(pullDistance);
    }

    public void addOffset(int diff) {
        offset += diff;
        invalidateSelf();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (width > 0) {
            int saveCount = canvas.save();
            canvas.translate(0, offset);
            // In screen space the clip covers rows 0 to D + offset, where D is the total drag
            // distance. With offset at -D nothing shows; after addOffset(D / 2), the top half of
            // the drag distance is visible.
            canvas.clipRect(0, -offset, width, pullableLayout.getTotalDragDistance());

            drawSky(canvas);
            drawSun(canvas);
            drawBuildings(canvas);

            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        final Callback callback = getCallback();
        if (callback != null) callback.invalidateDrawable(this);
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        final Callback callback = getCallback();
        if (callback != null) callback.scheduleDrawable(this, what, when);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The top from the caller is kept, but the height is forced to the scene height, so the
        // bottom passed in is ignored.
        super.setBounds(left, top, right, top + height);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public void start() {
        // Resetting first restarts the cycle from time 0. Setting running switches drawSun to the
        // fixed-speed spin, and the layout's animation then calls setRotation each frame, which
        // invalidates this drawable.
        animation.reset();
        running = true;
        pullableLayout.startAnimation(animation);
    }

    @Override
    public void stop() {
        // Clearing the animation stops the rotation updates; reset then sets the pull and rotation
        // back to 0 and redraws.
        pullableLayout.clearAnimation();
        running = false;
        reset();
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        final Callback callback = getCallback();
        if (callback != null) callback.unscheduleDrawable(this, what);
    }
}
