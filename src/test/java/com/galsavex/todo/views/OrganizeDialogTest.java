/*
 * Drives OrganizeActivity under Robolectric as a user would, with taps, long-press drags, swipes,
 * dialog buttons and snackbar actions, and checks each result against TaskDatabase, the on-screen
 * lists and the widget. setUp makes a new database and pauses the choreographer, so frames advance
 * only when idle runs the main looper; every gesture helper ends with idle so the next assertion
 * sees a settled screen. open places a widget first when none exists, then caches the drawer and
 * both lists and clears the launcher's data-changed flag, which assertWidgetReloads later reads
 * and resets.
 */
package com.galsavex.todo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.category.CategoryViewHolder;
import app.category.TaskViewHolder;
import app.drawer.DrawerCategoryViewHolder;
import app.model.Category;
import app.model.Task;

import com.galsavex.todo.R;
import com.galsavex.todo.activities.OrganizeActivity;
import com.galsavex.todo.activities.SettingsActivity;
import com.galsavex.todo.utils.CategoryUtils;
import com.galsavex.todo.utils.TaskDatabase;
import com.galsavex.todo.utils.TutorialHelper;
import com.galsavex.todo.widget.WidgetProvider;
import com.galsavex.todo.widget.WidgetTest;
import com.galsavex.todo.widget.WidgetViewsFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The organize screen as a user drives it: OrganizeActivity, its dialog, lists, drawer and undo bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.LauncherShadow.class)
public class OrganizeDialogTest {
    private Application app;
    private TaskDatabase db;
    private TutorialHelper tutorial;
    /**
     * Zero until placeWidget runs; open uses zero to decide whether a widget still has to be
     * placed.
     */
    private int widgetId;
    private OrganizeActivity activity;
    private DrawerLayout drawer;
    /**
     * The main organize list of category and task rows.
     */
    private RecyclerView list;
    /**
     * The drawer's list: a header row, then the categories, then menu rows.
     */
    private RecyclerView drawerList;
    /**
     * Set on ACTION_DOWN and reused for every following event, so MOVE and UP belong to the same
     * gesture; touch must see a DOWN before any other action.
     */
    private long downTime;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new TaskDatabase(app);
        // The result is not used; the database is read once before any test changes it or opens
        // the activity.
        db.getCategories();
        tutorial = new TutorialHelper(app);
        // Frames come 16 ms apart, as on a device, so held drags and animations move with the clock.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    private void placeWidget() {
        // Registers a WidgetProvider widget with the shadow AppWidgetManager and keeps its id, so
        // OrganizeActivity finds a widget in place.
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget_layout);
    }

    /**
     * Opens organize from the widget strip, past the tutorial unless asked for.
     */
    private void open(boolean skipTutorial) {
        // Setting these four tutorial flags keeps the first-opening behaviour that other tests
        // check, such as the drawer opening by itself or the first category showing expanded, out
        // of the way.
        if (skipTutorial) {
            for (String flag : new String[]{"organize_opened", "organize_drawer_opened", "organize_drawer_opened_by_user", "organize_category_clicked"}) {
                tutorial.setFlag(flag);
            }
        }
        open(new Intent(app, OrganizeActivity.class));
    }

    private void open(Intent intent) {
        // Without a widget the activity only toasts and finishes (see
        // withoutWidgetToastsAndCloses), so one is placed on first use.
        if (widgetId == 0) {
            placeWidget();
        }
        // setup takes the activity through create, start and resume; the idle after it lets the
        // dialog lay out, so view holders exist for the lookups below.
        activity = Robolectric.buildActivity(OrganizeActivity.class, intent).setup().get();
        idle(0);
        // The DrawerLayout is reached as the parent of the pullable layout inside the dialog.
        drawer = (DrawerLayout) activity.getDialog().findViewById(R.id.pullable_layout).getParent();
        list = activity.getDialog().findViewById(R.id.organize_recycler_view);
        drawerList = activity.getDialog().findViewById(R.id.drawer_recycler_view);
        // Cleared after opening, so assertWidgetReloads only sees reloads caused by a test's own
        // steps.
        WidgetTest.LauncherShadow.dataChanged = false;
    }

    private static void assertWidgetReloads() {
        // Reset after reading, so a later check in the same test needs a new reload.
        assertTrue(WidgetTest.LauncherShadow.dataChanged);
        WidgetTest.LauncherShadow.dataChanged = false;
    }

    private void idle(long millis) {
        // The extra 50 ms lets short posted work run even when millis is 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 50));
        // Frames go on until the dialog's pending layout pass has run.
        for (int i = 0; i < 50 && activity != null && activity.getDialog().getWindow().getDecorView().isLayoutRequested(); i++) {
            // At most 50 frames of 16 ms; before open sets activity, only the looper is idled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private void settleDrawer() {
        // Sixty rounds of idle followed by computeScroll, called by hand each time so the drawer
        // moves on toward its open or closed state between frames.
        for (int i = 0; i < 60; i++) {
            idle(0);
            drawer.computeScroll();
        }
    }

    private RecyclerView.ViewHolder holder(RecyclerView view, int position) {
        // Returns null when no laid-out row exists for that position, so call sites rely on the
        // row being on screen.
        return view.findViewHolderForAdapterPosition(position);
    }

    private void tap(View view) {
        // performClick calls the click listener directly without touch handling; idle then lets
        // the resulting updates land.
        view.performClick();
        idle(0);
    }

    private void touch(ViewGroup view, int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // Event time is the current clock, which idle advances, so a press lasts as long as the
        // idles between its events.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle(0);
    }

    /**
     * A long press on the row at fromY, then a drag to toY and a drop.
     */
    private void longPressDrag(RecyclerView view, float x, float fromY, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, fromY);
        // Holding still for 600 ms, longer than the platform's default long-press timeout, starts
        // the drag before the first move.
        idle(600);
        // Moves go in 10 px steps toward toY and stop once less than 10 px remain; the UP then
        // lands exactly on toY. For fromY 100 and toY 135, moves go to 110 and 120, then UP at
        // 135.
        float step = Math.signum(toY - fromY) * 10;
        for (float y = fromY + step; Math.abs(toY - y) >= 10; y += step) {
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, x, toY);
        // A second of idle lets the drop and its animations finish before rows are read.
        idle(1000);
    }

    private void swipeLeft(RecyclerView view, int position) {
        View row = holder(view, position).itemView;
        // The swipe starts 5 px inside the row's right edge, at its vertical centre.
        float x = row.getRight() - 5;
        float y = (row.getTop() + row.getBottom()) / 2f;
        swipeLeft(view, x, y);
    }

    /**
     * A 260 px swipe to the left from (x, y) in the view's coordinates.
     */
    private void swipeLeft(ViewGroup view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Thirteen moves of 20 px each end 260 px left of the start, where the UP is sent.
        for (int dx = 20; dx <= 260; dx += 20) {
            touch(view, MotionEvent.ACTION_MOVE, x - dx, y);
        }
        touch(view, MotionEvent.ACTION_UP, x - 260, y);
        // A second of idle lets the swipe and its animations finish before rows are read.
        idle(1000);
    }

    private AlertDialog clickDialogButton(int which) {
        // Acts on the most recently shown AlertDialog, so after one button opens another dialog,
        // the next call presses a button in that new one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        idle(0);
        return dialog;
    }

    private TextView snackbar(int id) {
        // Searches every root view the window manager holds, not only the dialog, and returns the
        // first match; null means no window shows that id, which tests use to check a snackbar is
        // gone.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            if (view != null) {
                return (TextView) view;
            }
        }
        return null;
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Builds the order straight from the database: categories as "[title]" and tasks as their
        // text, so tests compare against what is stored rather than what is drawn.
        for (Object item : db.loadCategoriesAndTasks()) {
            rows.add(item instanceof Category ? "[" + ((Category) item).title + "]" : ((Task) item).text);
        }
        return rows;
    }

    private List<String> categoryTitles() {
        List<String> titles = new ArrayList<>();
        for (Category category : db.getCategories()) {
            titles.add(category.title);
        }
        return titles;
    }

    private Category category(String title) {
        // Returns the first category with exactly that title, or null when none matches.
        for (Category category : db.getCategories()) {
            if (category.title.equals(title)) {
                return category;
            }
        }
        return null;
    }

    @Test
    public void withoutWidgetToastsAndCloses() {
        // No widget has been placed here, so the activity only shows the toast and finishes
        // without making its dialog.
        activity = Robolectric.buildActivity(OrganizeActivity.class).setup().get();
        assertEquals(app.getString(R.string.add_widget_to_homescreen), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(activity.getDialog());
    }

    @Test
    public void launcherStartOpensDrawerAtOnce() {
        // Opened with an intent aimed at the activity the drawer stays shut; opened again with a
        // bare ACTION_MAIN intent it ends up open.
        open(true);
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        open(new Intent(Intent.ACTION_MAIN));
        settleDrawer();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void listShowsCategoriesWithTheirTasks() {
        open(true);
        // The adapter holds one row per category and task, the same count as the database's
        // combined list.
        assertEquals(rows().size(), list.getAdapter().getItemCount());
        assertEquals("Today", ((CategoryViewHolder) holder(list, 0)).title.getText().toString());
        // Row 1 is Today's first task, whose text is the first tutorial string; Today has three
        // tasks, so Tomorrow is at row 4.
        assertEquals(app.getResources().getStringArray(R.array.tutorial)[0], ((TaskViewHolder) holder(list, 1)).title.getText().toString());
        assertEquals("Tomorrow", ((CategoryViewHolder) holder(list, 4)).title.getText().toString());
    }

    @Test
    public void tappingCategoryShowsItsButtonsOneAtATime() {
        open(true);
        tap(((CategoryViewHolder) holder(list, 0)).container);
        assertEquals(View.VISIBLE, ((CategoryViewHolder) holder(list, 0)).editButton.getVisibility());
        // Holders are looked up again after each tap because rows can be rebound.
        tap(((CategoryViewHolder) holder(list, 4)).container);
        CategoryViewHolder today = (CategoryViewHolder) holder(list, 0);
        CategoryViewHolder tomorrow = (CategoryViewHolder) holder(list, 4);
        // Expanding Tomorrow collapsed Today, so only one category shows its buttons at a time.
        assertEquals(View.GONE, today.editButton.getVisibility());
        assertEquals(View.VISIBLE, tomorrow.editButton.getVisibility());
        assertEquals(View.VISIBLE, tomorrow.colorButton.getVisibility());
        assertEquals(View.VISIBLE, tomorrow.shareButton.getVisibility());
        // A second tap on the expanded category collapses it.
        tap(tomorrow.container);
        assertEquals(View.GONE, ((CategoryViewHolder) holder(list, 4)).editButton.getVisibility());
    }

    @Test
    public void firstOpeningShowsFirstCategoryExpanded() {
        // Only organize_opened is set, leaving the drawer tutorial flags unset; the first category
        // then opens with its buttons shown.
        tutorial.setFlag("organize_opened");
        open(new Intent(app, OrganizeActivity.class));
        assertEquals(View.VISIBLE, ((CategoryViewHolder) holder(list, 0)).editButton.getVisibility());
    }

    @Test
    public void renameCategory() {
        open(true);
        tap(((CategoryViewHolder) holder(list, 4)).container);
        tap(((CategoryViewHolder) holder(list, 4)).editButton);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_text)).setText("Later");
        // The positive button saves the title typed into the edit dialog's text field.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Tomorrow is at database index 1, list row 4 and drawer row 2, after the drawer's header
        // row and Today.
        assertEquals("Later", db.getCategories().get(1).title);
        assertWidgetReloads();
        assertEquals("Later", ((CategoryViewHolder) holder(list, 4)).title.getText().toString());
        assertEquals("Later", ((DrawerCategoryViewHolder) holder(drawerList, 2)).title.getText().toString());
    }

    @Test
    public void recolourAndResetCategory() {
        open(true);
        tap(((CategoryViewHolder) holder(list, 4)).container);
        tap(((CategoryViewHolder) holder(list, 4)).colorButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.hex_edit_text)).setText("#3366CC");
        // Setting the hex text moves the wheel, so the colour is read from the wheel before the
        // dialog closes.
        int picked = ((ColorWheel) dialog.findViewById(R.id.color_wheel)).getColor();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(picked, category("Tomorrow").color);
        assertWidgetReloads();
        // Makes sure the picked colour differs from the default, so the reset below is a real
        // change.
        assertTrue(picked != CategoryUtils.getDefaultColor(1));

        tap(((CategoryViewHolder) holder(list, 4)).colorButton);
        // The neutral button of the colour dialog puts back the default colour for position 1.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(CategoryUtils.getDefaultColor(1), category("Tomorrow").color);
    }

    @Test
    public void deleteCategoryAfterConfirmingAndUndo() {
        open(true);
        List<String> before = rows();
        tap(((CategoryViewHolder) holder(list, 0)).container);
        tap(((CategoryViewHolder) holder(list, 0)).editButton);
        // The edit dialog's neutral button opens a confirmation dialog, whose positive button
        // deletes the category.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, db.getCategories().size());
        assertWidgetReloads();
        assertNull(category("Today"));
        assertEquals("[Tomorrow]", rows().get(0));
        // Today and its three tasks are gone; the three rows left are the other categories, which
        // hold no tasks.
        assertEquals(3, list.getAdapter().getItemCount());
        // The plural form is picked by the count of 3 deleted tasks, and the template is filled
        // with the title and that count.
        assertEquals(app.getResources().getQuantityString(R.plurals.category_deleted_template, 3, "Today", 3), snackbar(R.id.snackbar_message).getText().toString());

        // Undo puts the category and its tasks back in place under the same id and dismisses the
        // snackbar.
        tap(snackbar(R.id.snackbar_action));
        assertEquals(before, rows());
        assertWidgetReloads();
        assertEquals(1, category("Today").id);
        assertNull(snackbar(R.id.snackbar_action));
        assertEquals(before.size(), list.getAdapter().getItemCount());
    }

    @Test
    public void onlyCategoryLeftIsNotDeleted() {
        // Categories 1 to 3 are removed, so Today is the only one left.
        for (Category category : db.getCategories().subList(1, 4)) {
            db.deleteCategory(category);
        }
        open(true);
        tap(((CategoryViewHolder) holder(list, 0)).container);
        tap(((CategoryViewHolder) holder(list, 0)).editButton);
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.only_category_remaining), ShadowToast.getTextOfLatestToast());
        // Today and its three tasks are all still there.
        assertEquals(4, rows().size());
    }

    @Test
    public void shareCategoryTasksAsText() {
        // Today's first task is marked completed so the shared text carries its check mark.
        Task done = db.getTasksForCategory(db.getCategories().get(0)).get(0);
        done.completed = true;
        db.updateTask(done);
        open(true);
        tap(((CategoryViewHolder) holder(list, 0)).container);
        // With no other app to take the text, sharing starts nothing.
        tap(((CategoryViewHolder) holder(list, 0)).shareButton);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.notes";
        target.activityInfo.name = "org.example.notes.Share";
        // Registering a text/plain target makes the share intent resolvable, so the second tap
        // starts something.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        tap(((CategoryViewHolder) holder(list, 0)).shareButton);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser that wraps the share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String[] tutorialTexts = app.getResources().getStringArray(R.array.tutorial);
        assertEquals("org.example.notes", share.getPackage());
        // The text is the title in brackets, then one bullet line per task, with a check mark
        // after completed tasks.
        assertEquals("[ Today ]\n \u2022 " + tutorialTexts[0] + " \u2714\n \u2022 " + tutorialTexts[1] + "\n \u2022 " + tutorialTexts[2],
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tappingTaskTogglesCompleted() {
        open(true);
        tap(((TaskViewHolder) holder(list, 1)).container);
        idle(500);
        assertTrue(db.getTasksForCategory(db.getCategories().get(0)).get(0).completed);
        assertWidgetReloads();
        CharSequence title = ((TaskViewHolder) holder(list, 1)).title.getText();
        // Completion is stored and shown as one strikethrough span on the title; a second tap
        // clears both.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), StrikethroughSpan.class).length);

        tap(((TaskViewHolder) holder(list, 1)).container);
        idle(500);
        assertFalse(db.getTasksForCategory(db.getCategories().get(0)).get(0).completed);
        title = ((TaskViewHolder) holder(list, 1)).title.getText();
        assertEquals(0, ((Spanned) title).getSpans(0, title.length(), StrikethroughSpan.class).length);
    }

    @Test
    public void swipingTaskLeftDeletesItAndUndoRestores() {
        open(true);
        List<String> before = rows();
        // Row 1 is Today's first task.
        swipeLeft(list, 1);
        assertFalse(rows().contains(before.get(1)));
        assertWidgetReloads();
        assertEquals(before.size() - 1, list.getAdapter().getItemCount());
        // Drawer row 1 is Today, whose count drops from 3 to 2.
        assertEquals("2", ((DrawerCategoryViewHolder) holder(drawerList, 1)).counter.getText().toString());
        // The undo message ends with the deleted task's text.
        assertTrue(snackbar(R.id.snackbar_message).getText().toString().endsWith(before.get(1)));

        tap(snackbar(R.id.snackbar_action));
        assertEquals(before, rows());
    }

    @Test
    public void longPressDragMovesTaskUnderAnotherCategory() {
        open(true);
        String moved = rows().get(1);
        View first = holder(list, 1).itemView;
        View tomorrow = holder(list, 4).itemView;
        // Dropped 20 px below the Tomorrow header, the task leaves Today, so Tomorrow's header
        // moves up to row 3 and the task follows it at row 4.
        longPressDrag(list, 50, (first.getTop() + first.getBottom()) / 2f, tomorrow.getBottom() + 20);
        assertEquals(moved, rows().get(4));
        assertEquals("[Tomorrow]", rows().get(3));
        assertWidgetReloads();

        // Reopening checks that the move was stored, not only shown: the task at row 4 now belongs
        // to Tomorrow.
        activity.getDialog().dismiss();
        open(false);
        assertEquals(moved, ((TaskViewHolder) holder(list, 4)).task.text);
        assertEquals("Tomorrow", ((TaskViewHolder) holder(list, 4)).task.category.title);
    }

    @Test
    public void categoryRowsCannotBeDraggedOrSwiped() {
        open(true);
        List<String> before = rows();
        View tomorrow = holder(list, 4).itemView;
        // Tomorrow's header is dragged toward the top and then swiped; neither changes the rows or
        // leaves the row shifted sideways.
        longPressDrag(list, 50, (tomorrow.getTop() + tomorrow.getBottom()) / 2f, 10);
        swipeLeft(list, 4);
        assertEquals(before, rows());
        assertEquals(0f, ((CategoryViewHolder) holder(list, 4)).container.getTranslationX(), 0f);
    }

    @Test
    public void taskDropsOnlyBelowFirstCategoryAndJoinsTheTaskAbove() {
        open(true);
        List<String> before = rows();
        View first = holder(list, 1).itemView;
        // A drop at y 2, above Today's header, is refused and nothing moves.
        longPressDrag(list, 50, (first.getTop() + first.getBottom()) / 2f, 2);
        assertEquals(before, rows());

        View second = holder(list, 2).itemView;
        // Dropped just below the second task, the first task takes its place, so Today's tasks
        // read 2, 1, 3.
        longPressDrag(list, 50, (first.getTop() + first.getBottom()) / 2f, second.getBottom() + 5);
        assertEquals(List.of(before.get(0), before.get(2), before.get(1), before.get(3)), rows().subList(0, 4));
    }

    @Test
    public void pullingDownClearsCompletedTasksWithUndo() {
        // Today's second task is completed so the pull has something to clear.
        Task done = db.getTasksForCategory(db.getCategories().get(0)).get(1);
        done.completed = true;
        db.updateTask(done);
        open(true);
        ViewGroup pullable = activity.getDialog().findViewById(R.id.pullable_layout);
        // A downward drag from y 60 to 400 in 40 px moves over the pullable layout clears
        // completed tasks.
        touch(pullable, MotionEvent.ACTION_DOWN, 100, 60);
        for (int y = 80; y <= 400; y += 40) {
            touch(pullable, MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(pullable, MotionEvent.ACTION_UP, 100, 400);
        idle(1000);
        assertFalse(rows().contains(done.text));
        assertWidgetReloads();
        assertEquals(app.getString(R.string.all_completed_tasks_cleared), snackbar(R.id.snackbar_message).getText().toString());

        tap(snackbar(R.id.snackbar_action));
        // Undo brings the cleared task back.
        assertTrue(rows().contains(done.text));
    }

    @Test
    public void swipeStartedInDragHandleDeletesOnlyThatTaskAfterATap() {
        open(true);
        List<String> before = rows();
        ViewGroup window = (ViewGroup) activity.getDialog().getWindow().getDecorView();
        // A second layout pass, as a device makes soon after opening.
        activity.getDialog().findViewById(R.id.pullable_layout).requestLayout();
        idle(0);
        int[] at = new int[2];
        // Row 2 is Today's second task; the tap 10 px below its top marks it completed, as the
        // last check shows.
        holder(list, 2).itemView.getLocationInWindow(at);
        touch(window, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 10);
        touch(window, MotionEvent.ACTION_UP, at[0] + 50, at[1] + 10);
        idle(500);
        // Row 3 is Today's third task; the swipe starts a quarter of the way into its drag handle
        // and must still delete it.
        View handle = ((TaskViewHolder) holder(list, 3)).dragHandle;
        handle.getLocationInWindow(at);
        float x = at[0] + handle.getWidth() / 4f;
        float y = at[1] + handle.getHeight() / 2f;
        swipeLeft(window, x, y);
        // Only the third task is gone; the second stays, completed by the earlier tap.
        List<String> expected = new ArrayList<>(before);
        expected.remove(3);
        assertEquals(expected, rows());
        List<Task> today = db.getTasksForCategory(db.getCategories().get(0));
        assertTrue(today.get(1).completed);
    }

    @Test
    public void drawerListsCategoriesWithCountsAndTogglesHidden() {
        // Someday is hidden before opening, so it is missing from the list but listed in the
        // drawer at half opacity.
        Category someday = db.getCategories().get(2);
        someday.hidden = true;
        db.updateCategory(someday);
        open(true);
        // Drawer rows: 0 is the app name, 1 to 4 the categories, and 6 the settings item.
        assertEquals(app.getString(R.string.app_name), ((TextView) holder(drawerList, 0).itemView).getText().toString());
        DrawerCategoryViewHolder today = (DrawerCategoryViewHolder) holder(drawerList, 1);
        assertEquals("3", today.counter.getText().toString());
        assertEquals(1f, today.container.getAlpha(), 0f);
        assertEquals(0.5f, ((DrawerCategoryViewHolder) holder(drawerList, 3)).container.getAlpha(), 0f);
        assertEquals(app.getString(R.string.settings), ((TextView) holder(drawerList, 6).itemView.findViewById(R.id.drawer_menu_item_title)).getText().toString());
        assertFalse(rows().contains("[Someday]"));

        // Tapping a drawer category toggles hidden: Tomorrow leaves the list, which drops from 6
        // rows to 5, and dims in the drawer.
        tap(((DrawerCategoryViewHolder) holder(drawerList, 2)).container);
        assertFalse(rows().contains("[Tomorrow]"));
        assertWidgetReloads();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(0.5f, ((DrawerCategoryViewHolder) holder(drawerList, 2)).container.getAlpha(), 0f);
        // A new WidgetViewsFactory counts the same rows as the database list, so hidden categories
        // are left out of the widget as well.
        WidgetViewsFactory widget = new WidgetViewsFactory(app);
        assertEquals(rows().size(), widget.getCount());

        tap(((DrawerCategoryViewHolder) holder(drawerList, 2)).container);
        assertTrue(rows().contains("[Tomorrow]"));
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void draggingDrawerCategoriesReordersThem() {
        open(true);
        View today = holder(drawerList, 1).itemView;
        View tomorrow = holder(drawerList, 2).itemView;
        // Today is dragged to 10 px past the bottom of Tomorrow, so the two swap.
        longPressDrag(drawerList, 50, (today.getTop() + today.getBottom()) / 2f, tomorrow.getBottom() + 10);
        assertEquals(List.of("Tomorrow", "Today", "Someday", "Shopping"), categoryTitles());
        assertWidgetReloads();
        assertEquals("Tomorrow", ((CategoryViewHolder) holder(list, 0)).title.getText().toString());
        assertEquals(new WidgetViewsFactory(app).getCount(), rows().size());
        // A new TaskDatabase reads Tomorrow first, so the new order was stored.
        assertEquals("Tomorrow", ((Category) new TaskDatabase(app).loadCategoriesAndTasks().get(0)).title);
    }

    @Test
    public void settingsRowOpensSettings() {
        open(true);
        tap(((ViewGroup) holder(drawerList, 6).itemView));
        // The drawer's settings row starts SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstOpeningOpensDrawerAndRefreshesWidgetHint() {
        placeWidget();
        // Before the first opening the widget's organize strip shows a drawable; opening clears
        // it.
        ImageView strip = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.organize_strip);
        assertNotNull(strip.getDrawable());
        open(new Intent(app, OrganizeActivity.class));
        strip = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.organize_strip);
        assertNull(strip.getDrawable());
        // The drawer-opened flag is not set at once; it appears only after the drawer opens by
        // itself 600 ms later.
        assertFalse(tutorial.hasFlag("organize_drawer_opened"));
        idle(600);
        settleDrawer();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertTrue(tutorial.hasFlag("organize_drawer_opened"));
    }

    @Test
    public void laterOpeningsShowTapHintUntilUserOpensDrawer() {
        tutorial.setFlag("organize_opened");
        tutorial.setFlag("organize_drawer_opened");
        open(new Intent(app, OrganizeActivity.class));
        ViewGroup pullable = activity.getDialog().findViewById(R.id.pullable_layout);
        // With organize_drawer_opened already set, the pullable layout has four children and the
        // drawer stays shut; opening it by hand sets organize_drawer_opened_by_user.
        assertEquals(4, pullable.getChildCount());
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        drawer.openDrawer(Gravity.LEFT);
        settleDrawer();
        assertTrue(tutorial.hasFlag("organize_drawer_opened_by_user"));
    }

    @Test
    public void reorderTipShowsOnDrawerOpenOnceCategoriesChanged() {
        open(true);
        drawer.openDrawer(Gravity.LEFT);
        settleDrawer();
        // With the categories unchanged, opening the drawer shows no tip.
        assertNull(snackbar(R.id.snackbar_message));
        activity.getDialog().dismiss();

        // Renaming Today counts as a change, so the next drawer opening shows the reorder tip, and
        // its action sets the reordered flag.
        Category today = db.getCategories().get(0);
        today.title = "Now";
        db.updateCategory(today);
        open(false);
        drawer.openDrawer(Gravity.LEFT);
        settleDrawer();
        assertEquals(app.getString(R.string.tutorial_reorder_categories), snackbar(R.id.snackbar_message).getText().toString());
        tap(snackbar(R.id.snackbar_action));
        assertTrue(tutorial.hasFlag("organize_drawer_category_reordered"));
    }
}
