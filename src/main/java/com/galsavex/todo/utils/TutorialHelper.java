/*
 * Records one-time tutorial hints as boolean flags in a private SharedPreferences file and drives
 * two hints on the organize screen. attachDrawerListener shows a snackbar about reordering
 * categories every time the drawer opens, until the user taps its action and the flag is set.
 * showTapHint loops an animated tap icon over the drawer edge until the
 * organize_drawer_opened_by_user flag is true. clearDrawerFlag removes that flag so the loop runs
 * again next time.
 */
package com.galsavex.todo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galsavex.todo.R;
import com.galsavex.todo.activities.OrganizeActivity;
import com.galsavex.todo.views.DialogDrawerLayout;

public class TutorialHelper {
	private Context context;
	private SharedPreferences preferences;

	public TutorialHelper(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("tutorial_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * With the key gone, hasFlag returns false, so the next showTapHint keeps looping.
	 */
	public void clearDrawerFlag() {
		preferences.edit().remove("organize_drawer_opened_by_user").apply();
	}

	public void attachDrawerListener(DrawerLayout drawer) {
		// The context must be an OrganizeActivity, or this cast throws ClassCastException.
		final UndoSnackbar snackbar = ((OrganizeActivity) context).getUndoSnackbar();
		final DrawerLayout.SimpleDrawerListener listener = new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View view) {
				// The flag is checked on every open, so the hint keeps coming back until its
				// action is tapped.
				if (!hasFlag("organize_drawer_category_reordered")) {
					snackbar.show(context.getString(R.string.tutorial_reorder_categories), context.getString(R.string.ok), Color.WHITE, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							snackbar.dismiss(0);
							setFlag("organize_drawer_category_reordered");
						}
					});
				}
			}

			@Override
			public void onDrawerClosed(View view) {
				// Closing the drawer hides the hint whether or not it was confirmed.
				snackbar.dismiss(0);
			}
		};
		drawer.addDrawerListener(listener);
	}

	// Shows a tap icon sliding over the drawer edge until the user opens the drawer.
	public void showTapHint(ViewGroup container) {
		// The shade and the icon are as wide as the drawer's edge drag zone.
		final int size = DialogDrawerLayout.getDefaultEdgeSize(context);
		final FrameLayout shade = new FrameLayout(context);
		shade.setBackgroundColor(0x77FFEB3B);
		// The gravity in these params takes effect only in a FrameLayout-style container.
		container.addView(shade, new FrameLayout.LayoutParams(size, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		final ImageView tapIcon = new ImageView(context);
		tapIcon.setImageResource(R.drawable.click);
		tapIcon.setColorFilter(0xCCFFEB3B, PorterDuff.Mode.SRC_IN);
		container.addView(tapIcon, new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		// One pass waits 150 ms, slides for 900 ms across a quarter of the screen width (270 px on
		// a 1080 px screen), then fades over 300 ms starting at 900 ms.
		final AnimationSet set = new AnimationSet(false);
		set.setStartOffset(150);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, context.getResources().getDisplayMetrics().widthPixels / 4, 0, 0);
		translateAnimation.setDuration(900);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(300);
		alphaAnimation.setStartOffset(translateAnimation.getDuration());
		set.addAnimation(translateAnimation);
		set.addAnimation(alphaAnimation);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each pass ends here. If the flag is set, both views slide left off screen by
				// their width and stay in the container. Otherwise the same set starts again.
				if (hasFlag("organize_drawer_opened_by_user")) {
					shade.animate().translationX(-size);
					tapIcon.animate().translationX(-size);
				} else {
					tapIcon.startAnimation(set);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		tapIcon.startAnimation(set);
	}

	public boolean hasFlag(String flag) {
		return preferences.getBoolean(flag, false);
	}

	public void setFlag(String flag) {
		preferences.edit().putBoolean(flag, true).apply();
	}

}
