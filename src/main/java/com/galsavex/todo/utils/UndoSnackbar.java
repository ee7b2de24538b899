/*
 * Shows a snackbar-like bar as its own application window at the bottom of the activity, with a
 * message and a tinted action button, and hides it after a delay. The helpers for a deleted
 * category, a deleted task and cleared completed tasks fill in the text and schedule removal 4.5 s
 * later. Their undo actions write the removed data back through TaskDatabase, refresh the organize
 * dialog and drawer, and notify the widget. One inflated view is reused for every message. show
 * adds it only when it is not already attached, and dismiss cancels any pending hide first, so a
 * newer message restarts the timer.
 */
package com.galsavex.todo.utils;

import android.app.Activity;
import android.os.Handler;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.model.Category;
import app.model.Task;

import com.galsavex.todo.R;
import com.galsavex.todo.activities.OrganizeActivity;
import com.galsavex.todo.widget.WidgetProvider;

import java.util.List;

public class UndoSnackbar {
	private Activity activity;
	private TextView messageView;
	private TextView actionView;
	private Handler handler = new Handler();
	private android.view.WindowManager.LayoutParams layoutParams;
	private View view;
	private TaskDatabase database;
	/**
	 * Removes the view only while it is attached, which is when it has a window token, so a second
	 * or late run does nothing.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			if (view.getWindowToken() != null) {
				activity.getWindowManager().removeView(view);
			}
		}
	};

	public UndoSnackbar(Activity activity) {
		this.activity = activity;
		database = new TaskDatabase(activity);
		view = activity.getLayoutInflater().inflate(R.layout.organize_snackbar, null);
		messageView = (TextView) view.findViewById(R.id.snackbar_message);
		actionView = (TextView) view.findViewById(R.id.snackbar_action);
		// An application-level window laid over the activity rather than a view inside its layout.
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION);
		// A full-width bar sized to its text.
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.BOTTOM;
		// The bar never takes key focus, so input stays with the activity window.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.windowAnimations = android.R.style.Animation_InputMethod;
	}

	/**
	 * A delay of 0 on an attached view removes it at once. Any other case posts hideRunnable, and
	 * a 0 delay on a detached view then finds no token and does nothing.
	 */
	public void dismiss(long delay) {
		handler.removeCallbacks(hideRunnable);
		if (delay == 0 && view.getWindowToken() != null) {
			activity.getWindowManager().removeView(view);
		} else {
			handler.postDelayed(hideRunnable, delay);
		}
	}

	/**
	 * A category with no tasks gets its own string. Otherwise the plural form is chosen by count,
	 * so "Work" with 3 tasks passes quantity 3 and the arguments title and 3.
	 */
	public void showCategoryDeleted(final Category category, final List<Task> tasks) {
		String message;
		if (tasks.isEmpty()) {
			message = activity.getString(R.string.category_deleted_without_tasks_template, category.title);
		} else {
			message = activity.getResources().getQuantityString(R.plurals.category_deleted_template, tasks.size(),
					category.title, tasks.size());
		}
		// The action text is tinted with the category's color.
		show(message, activity.getString(R.string.undo), category.color, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The category row is restored with its original _id before the tasks, so their
				// category ids point at it again.
				dismiss(0);
				database.restoreCategory(category);
				database.insertTasks(tasks);
				((OrganizeActivity) activity).getDialog().refreshOrganize();
				((OrganizeActivity) activity).getDialog().refreshDrawer();
				WidgetProvider.notifyDataChanged(activity);
			}
		});
		dismiss(4500);
	}

	public void showTaskDeleted(final Task task) {
		String deletedText = activity.getString(R.string.deleted);
		SpannableString ss = new SpannableString(deletedText + " " + task.text);
		if (task.completed) {
			// The +1 skips the space after the label. With a 7-character label, strikethrough and
			// accent color cover index 8 to the end.
			int strikeStart = deletedText.length() + 1;
			ss.setSpan(SpanCache.getInstance().getStrikethrough(), strikeStart, ss.length(), 0);
			ss.setSpan(SpanCache.getInstance().getAccentColor(), strikeStart, ss.length(), 0);
		}
		show(ss, activity.getString(R.string.undo), task.category.color, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss(0);
				// The task goes back with a new _id but its old position and category.
				database.insertTask(task);
				((OrganizeActivity) activity).getDialog().refreshOrganize();
				((OrganizeActivity) activity).getDialog().refreshDrawer();
				WidgetProvider.notifyDataChanged(activity);
			}
		});
		dismiss(4500);
	}

	/**
	 * Replaces the text, color and listener on the reused view and attaches it only if detached,
	 * so repeated calls update in place. Hiding is not scheduled here, so callers call dismiss.
	 */
	public void show(CharSequence message, String action, int accentColor, View.OnClickListener listener) {
		messageView.setText(message);
		actionView.setText(action);
		actionView.setTextColor(accentColor);
		actionView.setOnClickListener(listener);
		if (view.getWindowToken() == null) {
			activity.getWindowManager().addView(view, layoutParams);
		}
	}

	public void showTasksCleared(final List<Task> tasks) {
		// -0x555556 is 0xFFAAAAAA, the same opaque gray that SpanCache uses.
		show(activity.getString(R.string.all_completed_tasks_cleared), activity.getString(R.string.undo), -0x555556,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss(0);
						// Tasks from removeCompletedTasks carry only their category id, which is
						// all insertTasks reads.
						database.insertTasks(tasks);
						((OrganizeActivity) activity).getDialog().refreshOrganize();
						((OrganizeActivity) activity).getDialog().refreshDrawer();
						WidgetProvider.notifyDataChanged(activity);
					}
				});
		dismiss(4500);
	}
}
