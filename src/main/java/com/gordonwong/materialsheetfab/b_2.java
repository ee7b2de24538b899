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
 * Morphs a fab into a sheet and back over a dimming overlay. n and o guard against overlapping
 * transitions.
 */
public class b_2<FAB extends View & com.gordonwong.materialsheetfab.a_2> {
    // true on API 21 and newer
    private static final boolean g;
    // animation durations and delays in milliseconds
    private static final int h;
    private static final int i;
    private static final int j;
    private static final int k;
    private static final int l;
    private static final int m;
    // center of the fab
    protected int e;
    protected int f;
    private c_2 q;
    private boolean n;
    private boolean o;
    // set when a hide request arrives while the sheet is still being revealed
    private boolean p;
    // the end listener of that queued hide
    private AnimationEndListener r;
    protected FabAnimator b;
    protected SheetAnimator c;
    protected OverlayAnimator d;
    protected FAB a;

    static {
        g = Build.VERSION.SDK_INT >= 21;
        // Base duration h is 600 ms on API 21+ and 300 ms otherwise. That gives i 450/225, j
        // 900/600, k 750/450 and l 600/300. m is 180 ms in both cases (600*0.3 and 300*0.6).
        h = (g ? 600 : 300) * 1;
        i = (int) (h * 0.75D);
        j = g ? (int) (h * 1.5D) : h * 2;
        k = h + 150;
        l = h;
        m = g ? (int) (h * 0.3D) : (int) (h * 0.6D);
    }

    public b_2(FAB fab, View sheet, View overlay, int sheetColor, int fabColor) {
        Interpolator interpolator = AnimationUtils.loadInterpolator(sheet.getContext(), d_2.a_2.msf_interpolator);
        this.a = fab;
        this.b = new FabAnimator(fab, interpolator);
        this.c = new SheetAnimator(sheet, sheetColor, fabColor, interpolator);
        this.d = new OverlayAnimator(overlay, interpolator);
        sheet.setVisibility(View.INVISIBLE);
        overlay.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                b_2.this.a();
            }
        });
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Action 0 is ACTION_DOWN. Returning true consumes every touch on the overlay,
                // including those that arrive while the sheet is hidden.
                if (b_2.this.e() && event.getAction() == 0) {
                    b_2.this.b();
                }

                return true;
            }
        });
        fab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed after the first layout, so the fab centre is measured only once it has a
                // real size and position.
                b_2.this.a.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                b_2.this.d();
            }
        });
    }

    private Side a(a_2 position) {
        return position == a_2.LEFT ? Side.LEFT : Side.RIGHT;
    }

    /**
     * True while a show (n) or a hide (o) is running.
     */
    private boolean h() {
        return this.n || this.o;
    }

    /**
     * Shows the sheet. The call is ignored while any transition is still running.
     */
    public void a() {
        if (!this.h()) {
            this.n = true;
            this.d.animateOut(k, null);
            this.b(new AnimationEndListener() {
                @Override
                public void onEnd() {
                    if (b_2.this.q != null) {
                        b_2.this.q.b();
                    }

                    b_2.this.n = false;
                    // A hide that arrived during the reveal runs here, after n has been cleared so
                    // that h() lets it through.
                    if (b_2.this.p) {
                        b_2.this.a(b_2.this.r);
                        b_2.this.p = false;
                    }

                }
            });
            if (this.q != null) {
                this.q.a();
            }
        }

    }

    protected void a(float translationX, float translationY) {
        // Centre the fab would have at the given translation rather than its current one. Example:
        // x 100, width 56, current translationX 20 and target 0 give 100 + 28 - 20 = 108.
        this.e = Math.round(this.a.getX() + this.a.getWidth() / 2 + (translationX - this.a.getTranslationX()));
        this.f = Math.round(this.a.getY() + this.a.getHeight() / 2 + (translationY - this.a.getTranslationY()));
    }

    protected void a(final AnimationEndListener endListener) {
        // A hide during a show is queued through p. A hide during another hide is dropped.
        if (this.h()) {
            if (this.n) {
                this.p = true;
                this.r = endListener;
            }
        } else {
            this.o = true;
            this.d.animateIn(l, null);
            this.c(new AnimationEndListener() {
                @Override
                public void onEnd() {
                    if (endListener != null) {
                        endListener.onEnd();
                    }
                    if (b_2.this.q != null) {
                        b_2.this.q.d();
                    }
                    b_2.this.o = false;
                }
            });
            if (this.q != null) {
                this.q.c();
            }
        }
    }

    public void b() {
        this.a((AnimationEndListener) null);
    }

    /**
     * Calls the fab's a() after the sheet has hidden, or right away if the sheet is not visible.
     */
    public void c() {
        AnimationEndListener clickListener = new AnimationEndListener() {
            @Override
            public void onEnd() {
                b_2.this.a.a();
            }
        };
        if (this.e()) {
            this.a(clickListener);
        } else {
            clickListener.onEnd();
        }

    }

    protected void c(final AnimationEndListener endListener) {
        this.c.animateSheetIn(this.a, h, j, null);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                b_2.this.c.setVisibility(View.INVISIBLE);
                b_2.this.b.animateOut(b_2.this.e, b_2.this.f, b_2.this.a(b_2.this.c.getHorizontalPosition()), 0, -0.6F, 300L, endListener);
            }
        }, m);
    }

    protected void d() {
        this.a(this.a.getTranslationX(), this.a.getTranslationY());
    }

    public boolean e() {
        return this.c.isVisible();
    }

    protected void b(final AnimationEndListener endListener) {
        // Recomputes the centre first so the sheet opens from where the fab currently sits.
        this.d();
        this.c.prepare(this.a);
        this.b.animateIn(this.c.getCenterX(), this.c.getCenterY(this.a), this.a(this.c.getHorizontalPosition()), 0, 0.6F, 300L, null);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                b_2.this.a.setVisibility(View.INVISIBLE);
                b_2.this.c.animateSheetOut(b_2.this.a, b_2.h, b_2.i, endListener);
            }
        }, 150L);
    }

    public enum a_2 {
        LEFT,
        RIGHT
    }

    public enum b_3 {
        UP,
        DOWN
    }
}
