/*
 * Drives the home-screen widget end to end under Robolectric: place() creates a widget through the
 * shadowed AppWidgetManager and builds the list's RemoteViewsFactory, and helpers render rows, tap
 * them, and work the resulting TaskActivity dialog. The tests seed TaskDatabase and preferences
 * first, call place(), and then check rendered views, database rows and scheduled alarms. Row
 * indexes count category headers and tasks together. Rows 0 to 3 are the TODAY header and its
 * three tasks, row 4 is the Tomorrow header, and rows 5 and 6 are the Someday and shopping
 * headers. LauncherShadow's static flag tells row() when the factory must reload.
 */
package com.galsavex.todo.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.*;
import android.view.View;
import android.widget.*;

import app.model.*;

import com.galsavex.todo.R;
import com.galsavex.todo.activities.*;
import com.galsavex.todo.utils.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.LauncherShadow.class)
public class WidgetTest {

    /**
     * Partial updates are reapplied onto the view the launcher already holds for each id. Only a
     * data-changed notice for the widget list is recorded.
     */
    @Implements(AppWidgetManager.class)
    public static class LauncherShadow extends ShadowAppWidgetManager {
        /**
         * This is static so that row() can read it, and it is set with OR so it stays true until
         * place() or row() clears it.
         */
        public static boolean dataChanged;

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] ids, int viewId) {
            dataChanged |= viewId == R.id.widget_list_view;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final TaskDatabase db = new TaskDatabase(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private ShadowAppWidgetManager launcher;
    private RemoteViewsService.RemoteViewsFactory factory;
    private int widgetId;

    /**
     * This must run before widget(), list() or row(). It clears the change flag, creates the
     * widget and builds the list's factory from the service intent found on the list adapter.
     */
    private void place() {
        LauncherShadow.dataChanged = false;
        launcher = shadowOf(AppWidgetManager.getInstance(app));
        // Every full update builds a fresh view, so a new getViewFor result shows that the
        // provider redrew the widget.
        launcher.setAlwaysRecreateViewsDuringUpdate(true);
        widgetId = launcher.createWidget(WidgetProvider.class, R.layout.widget_layout);
        Intent service = ((RemoteViewsAdapter) list().getAdapter()).getRemoteViewsServiceIntent();
        factory = Robolectric.buildService(WidgetRemoteViewsService.class, service).create().get().onGetViewFactory(service);
    }

    /**
     * The current widget view is laid out at a fixed 400 by 2000 px before lookup, so lookups see
     * the state after the latest update.
     */
    private <T extends View> T widget(int id) {
        View widget = launcher.getViewFor(widgetId);
        widget.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 400, 2000);
        return widget.findViewById(id);
    }

    private ListView list() {
        return widget(R.id.widget_list_view);
    }

    /**
     * The factory reloads only if the list was notified since the last row. Row i is then applied
     * as a collection child and added as a list header, so after list() lays it out again, its
     * clicks go through the list's click template.
     */
    private View row(int i) {
        if (LauncherShadow.dataChanged) factory.onDataSetChanged();
        LauncherShadow.dataChanged = false;
        RemoteViews views = factory.getViewAt(i);
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        ListView list = list();
        View row = views.apply(app, list);
        list.addHeaderView(row);
        list();
        return row;
    }

    private TextView text(int i) {
        View row = row(i);
        TextView task = row.findViewById(R.id.task_text_view);
        // Task rows and category rows use different text view ids, so the category id is the
        // fallback.
        return task != null ? task : (TextView) row.findViewById(R.id.category_text_view);
    }

    /**
     * The started intent makes a round trip through a Parcel, so TaskActivity receives
     * unmarshalled extras, as across processes. The looper is then idled so the work the activity
     * posts runs before the caller checks anything.
     */
    private TaskActivity tap(int i, int viewId) {
        row(i).findViewById(viewId).performClick();
        Parcel parcel = Parcel.obtain();
        shadowOf(app).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        parcel.recycle();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T find(int id) {
        return dialog().findViewById(id);
    }

    private String title(int i) {
        return text(i).getText().toString();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The click is followed by idling the main looper, so the dialog's posted handling finishes
     * before the caller checks anything.
     */
    private void button(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    private void ok(String text) {
        ((TextView) find(R.id.task_input_edit_text)).setText(text);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    private void pref(String key, boolean value) {
        // commit() writes synchronously, so the next tap already sees the value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    private Category category(int index) {
        return db.getCategories().get(index);
    }

    private List<Task> tasks(int category) {
        return db.getTasksForCategory(category(category));
    }

    private void complete(int category, int index) {
        Task task = tasks(category).get(index);
        task.completed = true;
        db.updateTask(task);
    }

    private static <T> T span(TextView view, Class<T> type) {
        T[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), type);
        // Returns the first span of the given type, or null when the text has none.
        return spans.length == 0 ? null : spans[0];
    }

    /**
     * Values come in the order left, top, right, bottom.
     */
    private static int[] padding(View view) {
        return new int[]{view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};
    }

    /** Placing the widget applies the settings and the organize hint (until organize opens), runs the catch-up, sets the alarm. */
    @Test
    public void placingWidgetAppliesSettingsAndRunsAutomation() {
        // Corner setting 2 maps to the medium rounded drawable, and 0.5 transparency shows as
        // alpha 127 (half of 255 is 127.5).
        app.getSharedPreferences("customize_preferences", Context.MODE_PRIVATE).edit().putInt("rounded_corners", 2)
                .putFloat("background_transparency", 0.5f).putInt("background_color", 0xff336699)
                .putInt("widget_padding_top", 8).putInt("widget_padding_bottom", 30).commit();
        // The first Today task moves to category 1, and a last automation run two days back makes
        // placement run the catch-up. That catch-up returns the task to Today behind its two
        // remaining tasks, at index 2, and empties category 1.
        Task moved = tasks(0).get(0);
        moved.category = category(1);
        db.updateTask(moved);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("key_auto_advance_last_run", System.currentTimeMillis() - 2 * AlarmManager.INTERVAL_DAY).commit();
        place();

        ImageView background = widget(R.id.background_image_view);
        assertEquals(R.drawable.rounded_corners_medium, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals(127, background.getImageAlpha());
        assertEquals(new PorterDuffColorFilter(0xff336699, PorterDuff.Mode.SRC_ATOP), background.getColorFilter());
        assertArrayEquals(new int[]{0, 8, 0, 30}, padding(list()));
        assertEquals(moved.text, tasks(0).get(2).text);
        assertTrue(tasks(1).isEmpty());

        // Placing the widget also schedules the Automator alarm at a future time.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(new ComponentName(app, Automator.class), shadowOf(alarm.operation).getSavedIntent().getComponent());
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // The organize strip carries a faint fill and a hint image until OrganizeActivity has been
        // opened once, after which both are cleared.
        ImageView strip = widget(R.id.organize_strip);
        assertEquals(0x22FFFFFF, ((ColorDrawable) strip.getBackground()).getColor());
        assertEquals(R.drawable.click, shadowOf(strip.getDrawable()).getCreatedFromResId());
        strip.performClick();
        Robolectric.buildActivity(OrganizeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        strip = widget(R.id.organize_strip);
        assertEquals(0, ((ColorDrawable) strip.getBackground()).getColor());
        assertNull(strip.getDrawable());
    }

    /** One row per visible category and task, styled from the settings, completed tasks struck through. */
    @Test
    public void listRowsFollowCustomizeSettings() {
        // Typeface 7 renders as serif. Only the italic flag is set for categories, yet the header
        // is BOLD_ITALIC, and the task padding values leave header padding at 24, 5, 24, 5.
        app.getSharedPreferences("customize_preferences", Context.MODE_PRIVATE).edit()
                .putInt("key_category_font_style_typeface", 7).putInt("key_category_font_style_italic", 1)
                .putFloat("category_font_size", 20f).putInt("category_font_color", 0xff00ff00)
                .putInt("key_task_font_style_bold", 1).putFloat("task_font_size", 12f).putInt("task_font_color", 0xffff0000)
                .putInt("task_padding_left", 30).putInt("task_padding_top", 4).putInt("task_padding_right", 6).putInt("task_padding_bottom", 7).commit();
        // Hiding the shopping category leaves six rows: three headers and the three Today tasks,
        // with the second task (row 2) completed.
        Category shopping = category(3);
        shopping.hidden = true;
        db.updateCategory(shopping);
        complete(0, 1);
        place();

        assertEquals(6, factory.getCount());
        TextView today = text(0);
        assertEquals("TODAY", today.getText().toString());
        assertEquals("serif", span(today, TypefaceSpan.class).getFamily());
        assertEquals(Typeface.BOLD_ITALIC, span(today, StyleSpan.class).getStyle());
        assertEquals(20f, today.getTextSize(), 0);
        assertEquals(0xff00ff00, today.getCurrentTextColor());
        assertArrayEquals(new int[]{24, 5, 24, 5}, padding(today));
        TextView task = text(1);
        assertEquals("sans-serif-light", span(task, TypefaceSpan.class).getFamily());
        assertEquals(Typeface.BOLD, span(task, StyleSpan.class).getStyle());
        assertEquals(category(0).color, span(task, BulletSpan.class).getColor());
        assertNull(span(task, StrikethroughSpan.class));
        assertEquals(12f, task.getTextSize(), 0);
        assertEquals(0xffff0000, task.getCurrentTextColor());
        assertArrayEquals(new int[]{30, 4, 6, 7}, padding(task));
        assertNotNull(span(text(2), StrikethroughSpan.class));
        // Row 5 is the Someday header, since Tomorrow holds no tasks here.
        assertEquals("SOMEDAY", title(5));
    }

    /** A category tap opens the add dialog on it; OK adds on top, or at the bottom with key_add_tasks_to_bottom. */
    @Test
    public void tappingCategoryAddsTask() {
        place();
        // Row 4 is the Tomorrow header, so the spinner preselects it and Milk becomes row 5, the
        // first row under it.
        TaskActivity activity = tap(4, R.id.category_text_view);
        assertEquals(app.getString(R.string.add_task), shadowOf(dialog()).getTitle());
        assertEquals("Tomorrow", ((Spinner) find(R.id.category_spinner)).getSelectedItem().toString());
        ok("Milk");
        assertTrue(activity.isFinishing());
        assertEquals("Milk", title(5));

        // First goes on top at row 1. Last, added with the bottom preference, follows Today's
        // other four tasks at row 5.
        tap(0, R.id.category_text_view);
        ok("First");
        pref("key_add_tasks_to_bottom", true);
        tap(0, R.id.category_text_view);
        ok("Last");
        assertEquals("First", title(1));
        assertEquals("Last", title(5));
    }

    /** A typed category is created last with the next default colour, or an existing one reused in any case. */
    @Test
    public void typedCategoryIsCreatedOrReused() {
        place();
        // Row 6 is the shopping header. The spinner's last entry switches to typed input and hides
        // the spinner.
        tap(6, R.id.category_text_view);
        Spinner spinner = find(R.id.category_spinner);
        spinner.setSelection(spinner.getCount() - 1);
        idle();
        assertEquals(View.GONE, spinner.getVisibility());
        ((TextView) find(R.id.custom_category_edit_text)).setText("Work");
        ok("Report");
        // Work becomes index 4 with position 4 and default colour 4.
        Category work = category(4);
        assertEquals("Work", work.title);
        assertEquals(4, work.position);
        assertEquals(CategoryUtils.getDefaultColor(4), work.color);
        assertEquals("Report", tasks(4).get(0).text);

        // A long click also opens typed input. sHoPpInG matches the existing shopping category
        // despite case, so the count stays at five and Bread goes on top of it.
        tap(0, R.id.category_text_view);
        ((Spinner) find(R.id.category_spinner)).performLongClick();
        ((TextView) find(R.id.custom_category_edit_text)).setText("sHoPpInG");
        ok("Bread");
        assertEquals(5, db.getCategories().size());
        assertEquals("Bread", tasks(3).get(0).text);
    }

    /** A task tap opens it for edit; text, category and completed are saved. */
    @Test
    public void tappingTaskEditsIt() {
        place();
        // Row 1 is the first Today task. It moves to category 2 and keeps id 1.
        tap(1, R.id.task_text_view);
        assertEquals(app.getString(R.string.edit_task), shadowOf(dialog()).getTitle());
        assertEquals(tasks(0).get(0).text, ((TextView) find(R.id.task_input_edit_text)).getText().toString());
        ((Spinner) find(R.id.category_spinner)).setSelection(2);
        ((CheckBox) find(R.id.completed_checkbox)).setChecked(true);
        ok("Renamed");
        Task task = tasks(2).get(0);
        assertEquals("Renamed", task.text);
        assertEquals(1, task.id);
        assertTrue(task.completed);
        assertEquals(2, tasks(0).size());
        // With two Today tasks left and the Tomorrow and Someday headers at rows 3 and 4, the
        // moved task is row 5.
        assertNotNull(span(text(5), StrikethroughSpan.class));
    }

    /** An edit keeps the position in its category; a move stamps it, negative with key_add_tasks_to_bottom. */
    @Test
    public void editKeepsOrStampsPosition() {
        place();
        tap(1, R.id.task_text_view);
        ok("Same place");
        // An edit that stays in the same category keeps the task's stored position of 3.
        assertEquals(3, tasks(0).get(0).position);
        pref("key_add_tasks_to_bottom", true);
        tap(1, R.id.task_text_view);
        ((Spinner) find(R.id.category_spinner)).setSelection(1);
        ok("Moved");
        // A move with the bottom preference stamps a negative position.
        assertTrue(tasks(1).get(0).position < 0);
    }

    /** Delete shows the undo bar (category colour, struck when completed); Undo puts the task back; the bar hides after 3 s. */
    @Test
    public void deleteShowsUndoBar() {
        complete(0, 1);
        place();
        String text = tasks(0).get(1).text;
        // Row 2 is the completed second task, and the neutral button deletes it.
        tap(2, R.id.task_text_view);
        button(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(2, tasks(0).size());
        assertEquals(View.VISIBLE, widget(R.id.undo_layout).getVisibility());
        TextView message = widget(R.id.undo_message);
        assertEquals("Deleted " + text, message.getText().toString());
        // The strike starts at 8, right after the eight characters of "Deleted ", so only the task
        // text is struck.
        assertEquals(8, ((Spanned) message.getText()).getSpanStart(span(message, StrikethroughSpan.class)));
        assertEquals(category(0).color, ((TextView) widget(R.id.undo_action)).getCurrentTextColor());

        widget(R.id.undo_action).performClick();
        idle();
        assertEquals(View.GONE, widget(R.id.undo_layout).getVisibility());
        Task back = tasks(0).get(1);
        assertEquals(text, back.text);
        assertTrue(back.completed);

        tap(2, R.id.task_text_view);
        button(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, widget(R.id.undo_layout).getVisibility());
        // A second delete schedules the HIDE_SNACKBAR broadcast about 3000 ms ahead, with 500 ms
        // of tolerance. Firing it hides the bar.
        ShadowAlarmManager.ScheduledAlarm hide = alarms.peekNextScheduledAlarm();
        assertEquals("com.galsavex.todo.HIDE_SNACKBAR", shadowOf(hide.operation).getSavedIntent().getAction());
        assertEquals(System.currentTimeMillis() + 3000, hide.triggerAtTime, 500.0);
        alarms.fireAlarm(hide);
        idle();
        assertEquals(View.GONE, widget(R.id.undo_layout).getVisibility());
    }

    /** The row's toggle flips completed without a dialog. */
    @Test
    public void toggleFlipsCompleted() {
        place();
        // The toggle saves and finishes the activity without showing a dialog. A second toggle
        // flips completed back.
        TaskActivity activity = tap(1, R.id.task_completed_toggle);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(tasks(0).get(0).completed);
        assertNotNull(span(text(1), StrikethroughSpan.class));
        tap(1, R.id.task_completed_toggle);
        assertFalse(tasks(0).get(0).completed);
    }

    /** Text shared from another app opens the add dialog with that text. */
    @Test
    public void sharedTextOpensAddDialog() {
        place();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Buy milk");
        // The share intent's filter resolves to TaskActivity. OK then adds the shared text on top
        // of category 0.
        assertEquals(TaskActivity.class.getName(), app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        Robolectric.buildActivity(TaskActivity.class, share).setup();
        assertEquals(app.getString(R.string.add_task), shadowOf(dialog()).getTitle());
        assertEquals("Buy milk", ((TextView) find(R.id.task_input_edit_text)).getText().toString());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Buy milk", tasks(0).get(0).text);
    }

    /** With no database, TaskActivity and OrganizeActivity refresh the widget and close. */
    @Test
    public void noDatabaseRefreshesWidgetAndCloses() {
        place();
        // The tap intent is built before deletion, since category(0) reads the database.
        Intent tap = new Intent(app, TaskActivity.class).putExtra("KEY_MODE", 0).putExtra("KEY_MODE_PAYLOAD", category(0));
        app.deleteDatabase("tasks.db");
        View before = launcher.getViewFor(widgetId);
        assertTrue(Robolectric.buildActivity(TaskActivity.class, tap).setup().get().isFinishing());
        // A different view object proves a full widget update ran. That works because place()
        // makes every update recreate the view.
        assertNotSame(before, launcher.getViewFor(widgetId));
        app.deleteDatabase("tasks.db");
        before = launcher.getViewFor(widgetId);
        assertTrue(Robolectric.buildActivity(OrganizeActivity.class).setup().get().isFinishing());
        assertNotSame(before, launcher.getViewFor(widgetId));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
