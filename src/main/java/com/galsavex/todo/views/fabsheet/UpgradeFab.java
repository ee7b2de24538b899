/*
 * An image view that hides itself by shrinking to nothing over 200 ms with the app interpolator
 * when visible, or otherwise just becomes invisible.
 */
package com.galsavex.todo.views.fabsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.galsavex.todo.R;

public class UpgradeFab extends ImageView {

	public UpgradeFab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// App interpolator resource used for the hide animation
	private Interpolator getInterpolator() {
		return AnimationUtils.loadInterpolator(getContext(), R.interpolator.msf_interpolator);
	}

	public final void hide() {
		if (getVisibility() == View.VISIBLE) {
			// The scale pivot is the view's pivot shifted by its current translation, e.g. pivot
			// 28 with translation 10 shrinks about 38.
			float pivotX = getPivotX() + getTranslationX();
			float pivotY = getPivotY() + getTranslationY();
			Animation shrinkAnim = new ScaleAnimation(1f, 0f, 1f, 0f, pivotX, pivotY);
			shrinkAnim.setDuration(200);
			shrinkAnim.setInterpolator(getInterpolator());
			startAnimation(shrinkAnim);
		}
		// Runs in every case, so a GONE view also ends up INVISIBLE and takes layout space again.
		setVisibility(View.INVISIBLE);
	}
}
