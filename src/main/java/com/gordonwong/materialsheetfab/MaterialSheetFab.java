/*
 * Turns a floating action button into a sheet and back. A click on the fab runs showSheet, and a
 * touch down on the overlay while the sheet is visible runs hideSheet. Showing runs the overlay
 * animator, arcs the fab toward the sheet's centre and, 150 ms later, hides the fab and reveals
 * the sheet. Hiding collapses the sheet toward the fab, then arcs the fab back to the stored
 * fabCenterX/fabCenterY. The animation callbacks share the isShowing, isHiding and hidePending
 * flags, and a hide asked for during a show is replayed once the show ends.
 */
package com.gordonwong.materialsheetfab;

import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import animations.AnimationEndListener;
import animations.FabAnimator;
import animations.OverlayAnimator;
import animations.SheetAnimator;

import io.codetail.animation.arcanimator.Side;

/**
 * Morphs a fab into a sheet and back over a dimming overlay. isShowing and isHiding guard against
 * overlapping transitions.
 */
public class MaterialSheetFab<FAB extends View & AnimatedFab> {
    /**
     * True on API 21 and above; it picks both the base duration and the ratios used in the static
     * block.
     */
    private static final boolean IS_LOLLIPOP;
    // animation durations and delays in milliseconds
    private static final int SHEET_ANIM_DURATION;
    private static final int SHOW_SHEET_COLOR_ANIM_DURATION;
    private static final int HIDE_SHEET_COLOR_ANIM_DURATION;
    private static final int SHOW_OVERLAY_ANIM_DURATION;
    private static final int HIDE_OVERLAY_ANIM_DURATION;
    private static final int FAB_RETURN_DELAY;
    /**
     * The fab's centre in its parent's coordinates. morphIntoFab arcs the fab back here, so it has
     * to be set by updateFabCenter before the first hide.
     */
    protected int fabCenterX;
    protected int fabCenterY;
    /**
     * May stay null; every call on it is guarded by a null check.
     */
    private MaterialSheetFabEventListener eventListener;
    private boolean isShowing;
    private boolean isHiding;
    // set when a hide request arrives while the sheet is still being revealed
    private boolean hidePending;
    // the end listener of that queued hide
    private AnimationEndListener pendingHideListener;
    protected FabAnimator fabAnimator;
    protected SheetAnimator sheetAnimator;
    protected OverlayAnimator overlayAnimator;
    protected FAB fab;

    static {
        IS_LOLLIPOP = Build.VERSION.SDK_INT >= 21;
        // SHEET_ANIM_DURATION is 600 ms on API 21+ and 300 ms otherwise. That gives the show colour
        // 450/225, the hide colour 900/600, the show overlay 750/450 and the hide overlay 600/300.
        // FAB_RETURN_DELAY is 180 ms in both cases (600*0.3 and 300*0.6).
        SHEET_ANIM_DURATION = (IS_LOLLIPOP ? 600 : 300) * 1;
        SHOW_SHEET_COLOR_ANIM_DURATION = (int) (SHEET_ANIM_DURATION * 0.75D);
        HIDE_SHEET_COLOR_ANIM_DURATION = IS_LOLLIPOP ? (int) (SHEET_ANIM_DURATION * 1.5D) : SHEET_ANIM_DURATION * 2;
        SHOW_OVERLAY_ANIM_DURATION = SHEET_ANIM_DURATION + 150;
        HIDE_OVERLAY_ANIM_DURATION = SHEET_ANIM_DURATION;
        FAB_RETURN_DELAY = IS_LOLLIPOP ? (int) (SHEET_ANIM_DURATION * 0.3D) : (int) (SHEET_ANIM_DURATION * 0.6D);
    }

    /**
     * The shared interpolator is loaded from the sheet's context.
     */
    public MaterialSheetFab(FAB fab, View sheet, View overlay, int sheetColor, int fabColor) {
        Interpolator interpolator = AnimationUtils.loadInterpolator(sheet.getContext(), R.interpolator.msf_interpolator);
        this.fab = fab;
        this.fabAnimator = new FabAnimator(fab, interpolator);
        this.sheetAnimator = new SheetAnimator(sheet, sheetColor, fabColor, interpolator);
        this.overlayAnimator = new OverlayAnimator(overlay, interpolator);
        // The sheet and overlay start hidden, so the first interaction can only be a fab click
        // that shows them.
        sheet.setVisibility(View.INVISIBLE);
        overlay.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialSheetFab.this.showSheet();
            }
        });
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes every touch on the overlay, including those that arrive
                // while the sheet is hidden.
                if (MaterialSheetFab.this.isSheetVisible() && event.getAction() == MotionEvent.ACTION_DOWN) {
                    MaterialSheetFab.this.hideSheet();
                }

                return true;
            }
        });
        // The fab has no position or size before its first layout, so the centre is computed on
        // the first layout pass. The listener removes itself so this runs once.
        fab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MaterialSheetFab.this.fab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                MaterialSheetFab.this.updateFabCenter();
            }
        });
    }

    /**
     * Any value other than LEFT, including null, maps to Side.RIGHT.
     */
    private Side getSide(HorizontalPosition position) {
        return position == HorizontalPosition.LEFT ? Side.LEFT : Side.RIGHT;
    }

    /**
     * True while a show or a hide is running.
     */
    private boolean isAnimating() {
        return this.isShowing || this.isHiding;
    }

    /**
     * Does nothing while a show or hide runs. onShowSheet fires right after the animations start,
     * well before onSheetShown.
     */
    public void showSheet() {
        if (!this.isAnimating()) {
            this.isShowing = true;
            this.overlayAnimator.animateOut(SHOW_OVERLAY_ANIM_DURATION, null);
            this.morphFromFab(new AnimationEndListener() {
                @Override
                public void onEnd() {
                    // onSheetShown runs while isShowing is still true. A hideSheet called from
                    // inside it is therefore queued and then replayed just below.
                    if (MaterialSheetFab.this.eventListener != null) {
                        MaterialSheetFab.this.eventListener.onSheetShown();
                    }

                    MaterialSheetFab.this.isShowing = false;
                    // A hide that arrived during the reveal runs here, after isShowing has been
                    // cleared so that isAnimating() lets it through.
                    if (MaterialSheetFab.this.hidePending) {
                        MaterialSheetFab.this.hideSheet(MaterialSheetFab.this.pendingHideListener);
                        MaterialSheetFab.this.hidePending = false;
                    }

                }
            });
            if (this.eventListener != null) {
                this.eventListener.onShowSheet();
            }
        }

    }

    /**
     * The result is the fab's centre as if its translation were the given values. For example,
     * with getX() 100 (left 80 plus translation 20), width 56 and translationX 0, fabCenterX is
     * 100 + 28 + (0 - 20) = 108. An odd width loses half a pixel to integer division.
     */
    protected void updateFabCenter(float translationX, float translationY) {
        this.fabCenterX = Math.round(this.fab.getX() + this.fab.getWidth() / 2 + (translationX - this.fab.getTranslationX()));
        this.fabCenterY = Math.round(this.fab.getY() + this.fab.getHeight() / 2 + (translationY - this.fab.getTranslationY()));
    }

    protected void hideSheet(final AnimationEndListener endListener) {
        // A hide during a show is queued through hidePending. A hide during another hide is dropped.
        if (this.isAnimating()) {
            if (this.isShowing) {
                this.hidePending = true;
                this.pendingHideListener = endListener;
            }
        } else {
            this.isHiding = true;
            this.overlayAnimator.animateIn(HIDE_OVERLAY_ANIM_DURATION, null);
            this.morphIntoFab(new AnimationEndListener() {
                @Override
                public void onEnd() {
                    // The caller's listener runs first, then onSheetHidden. isHiding is cleared
                    // last, so a showSheet called from either callback is ignored.
                    if (endListener != null) {
                        endListener.onEnd();
                    }
                    if (MaterialSheetFab.this.eventListener != null) {
                        MaterialSheetFab.this.eventListener.onSheetHidden();
                    }
                    MaterialSheetFab.this.isHiding = false;
                }
            });
            if (this.eventListener != null) {
                this.eventListener.onHideSheet();
            }
        }
    }

    /**
     * Hides with no end callback.
     */
    public void hideSheet() {
        this.hideSheet(null);
    }

    /**
     * Calls the fab's hide() after the sheet has hidden, or right away if the sheet is not visible.
     */
    public void hideSheetThenFab() {
        // When the sheet is visible, fab.hide() runs as the hide's end listener, before
        // onSheetHidden.
        AnimationEndListener clickListener = new AnimationEndListener() {
            @Override
            public void onEnd() {
                MaterialSheetFab.this.fab.hide();
            }
        };
        if (this.isSheetVisible()) {
            this.hideSheet(clickListener);
        } else {
            clickListener.onEnd();
        }

    }

    /**
     * The sheet starts collapsing at once. After FAB_RETURN_DELAY the sheet is made invisible and
     * the fab arcs back over 300 ms. endListener is attached to the fab's motion, so the hide ends
     * when the fab arrives. new Handler() binds to the calling thread's looper, so this must be
     * called from a looper thread such as the main thread.
     */
    protected void morphIntoFab(final AnimationEndListener endListener) {
        this.sheetAnimator.animateSheetIn(this.fab, SHEET_ANIM_DURATION, HIDE_SHEET_COLOR_ANIM_DURATION, null);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MaterialSheetFab.this.sheetAnimator.setVisibility(View.INVISIBLE);
                MaterialSheetFab.this.fabAnimator.animateOut(MaterialSheetFab.this.fabCenterX, MaterialSheetFab.this.fabCenterY, MaterialSheetFab.this.getSide(MaterialSheetFab.this.sheetAnimator.getHorizontalPosition()), 0, -0.6F, 300L, endListener);
            }
        }, FAB_RETURN_DELAY);
    }

    /**
     * Uses the fab's current translation, so the stored centre is where the fab is drawn right
     * now.
     */
    protected void updateFabCenter() {
        this.updateFabCenter(this.fab.getTranslationX(), this.fab.getTranslationY());
    }

    public boolean isSheetVisible() {
        // Visibility is read from the sheet animator, not from isShowing or isHiding.
        return this.sheetAnimator.isVisible();
    }

    /**
     * The centre is refreshed first so that the later return trip targets where the fab sits now.
     * prepare must run before the sheet centre is read for the fab's target.
     */
    protected void morphFromFab(final AnimationEndListener endListener) {
        this.updateFabCenter();
        this.sheetAnimator.prepare(this.fab);
        this.fabAnimator.animateIn(this.sheetAnimator.getCenterX(), this.sheetAnimator.getCenterY(this.fab), this.getSide(this.sheetAnimator.getHorizontalPosition()), 0, 0.6F, 300L, null);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MaterialSheetFab.this.fab.setVisibility(View.INVISIBLE);
                MaterialSheetFab.this.sheetAnimator.animateSheetOut(MaterialSheetFab.this.fab, MaterialSheetFab.SHEET_ANIM_DURATION, MaterialSheetFab.SHOW_SHEET_COLOR_ANIM_DURATION, endListener);
            }
        }, 150L);
    }

    /**
     * getSide maps this to the arc direction the fab animator uses.
     */
    public enum HorizontalPosition {
        LEFT,
        RIGHT
    }

    public enum VerticalPosition {
        UP,
        DOWN
    }
}
