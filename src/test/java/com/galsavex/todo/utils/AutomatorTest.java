/*
 * Runs the daily move of tasks from category 1 into category 0 against a real TaskDatabase and the
 * default preferences. It starts the move three ways: by firing the alarm that scheduleDailyAlarm
 * sets, by broadcasting straight to Automator, and by calling autoAdvanceIfDue. Each run stores
 * key_auto_advance_last_run, which autoAdvanceIfDue reads to decide whether a day has passed.
 * Helpers look categories up by list index on every call and show done tasks with a " done"
 * suffix.
 */
package com.galsavex.todo.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AutomatorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TaskDatabase db = new TaskDatabase(app);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private Category category(int index) {
        return db.getCategories().get(index);
    }

    private void add(int category, String text, long position, boolean completed) {
        Task task = new Task();
        task.text = text;
        task.category = category(category);
        task.position = position;
        task.completed = completed;
        db.insertTask(task);
    }

    private List<String> tasks(int category) {
        List<String> texts = new ArrayList<>();
        for (Task task : db.getTasksForCategory(category(category))) texts.add(task.text + (task.completed ? " done" : ""));
        return texts;
    }

    private void rename(int index, String title) {
        Category category = category(index);
        category.title = title;
        db.updateCategory(category);
    }

    private void broadcast() {
        app.sendBroadcast(new Intent(app, Automator.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** At midnight tomorrow's tasks move below today's, key_auto_clear_completed clears done ones, the next alarm is set. */
    @Test
    public void midnightAlarmAdvancesClearsAndReschedules() {
        List<String> today = tasks(0);
        // Marks today's second task done, so the clearing step has something to remove.
        Task done = db.getTasksForCategory(category(0)).get(1);
        done.completed = true;
        db.updateTask(done);
        // A has the larger position and still comes before B after the move.
        add(1, "A", 20, false);
        add(1, "B", 10, false);
        prefs.edit().putBoolean("key_auto_clear_completed", true).commit();
        TimeZone zone = TimeZone.getDefault();
        // Scheduling and firing run in UTC so the alarm lands on a UTC midnight; the finally
        // restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Automator.scheduleDailyAlarm(app);
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TimeZone.setDefault(zone);
        }

        // The done task, today's index 1, is gone, and A and B follow the remaining two.
        assertEquals(Arrays.asList(today.get(0), today.get(2), "A", "B"), tasks(0));
        assertTrue(tasks(1).isEmpty());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(new ComponentName(app, Automator.class), shadowOf(next.operation).getSavedIntent().getComponent());
        // This is the next UTC midnight in epoch milliseconds: at 1.5 days since the epoch, the
        // division gives 1, plus one gives 2 days, with 1000 ms of slack.
        assertEquals((System.currentTimeMillis() / AlarmManager.INTERVAL_DAY + 1) * AlarmManager.INTERVAL_DAY, next.triggerAtTime, 1000.0);
        assertTrue(prefs.contains("key_auto_advance_last_run"));
    }

    /** Into an empty today tasks keep order and position (titles in any case); without tomorrow nothing moves, the run is stored. */
    @Test
    public void advanceKeepsOrderAndNeedsBothCategories() {
        for (Task task : db.getTasksForCategory(category(0))) db.deleteTask(task);
        // An upper-case title still counts as tomorrow.
        rename(1, "TOMORROW");
        add(1, "A", 20, false);
        add(1, "B", 10, true);
        broadcast();
        List<Task> moved = db.getTasksForCategory(category(0));
        assertEquals(Arrays.asList("A", "B done"), tasks(0));
        // Moved tasks keep their positions, 20 and 10, when today was empty.
        assertEquals(20, moved.get(0).position);
        assertEquals(10, moved.get(1).position);

        rename(1, "Later");
        add(1, "C", 5, false);
        // Forgets the last run, so the next broadcast's store can be seen even though nothing
        // moves once the category is renamed Later.
        prefs.edit().remove("key_auto_advance_last_run").commit();
        broadcast();
        assertEquals(Arrays.asList("C"), tasks(1));
        assertTrue(prefs.contains("key_auto_advance_last_run"));
    }

    /** The catch-up needs key_auto_advance, a stored last run and a day since; the alarm obeys key_auto_advance too. */
    @Test
    public void catchUpOnlyWhenOnAndDue() {
        add(1, "A", 1, false);
        // No last run is stored yet, so nothing moves.
        Automator.autoAdvanceIfDue(app);
        assertEquals(Arrays.asList("A"), tasks(1));
        // 23 hours is under a day, so the move is still not due.
        prefs.edit().putLong("key_auto_advance_last_run", System.currentTimeMillis() - 23 * AlarmManager.INTERVAL_HOUR).commit();
        Automator.autoAdvanceIfDue(app);
        assertEquals(Arrays.asList("A"), tasks(1));
        prefs.edit().putLong("key_auto_advance_last_run", System.currentTimeMillis() - 25 * AlarmManager.INTERVAL_HOUR)
                .putBoolean("key_auto_advance", false).commit();
        // Due by time, but with key_auto_advance off neither the catch-up nor the alarm broadcast
        // moves A.
        Automator.autoAdvanceIfDue(app);
        broadcast();
        assertEquals(Arrays.asList("A"), tasks(1));
        prefs.edit().putBoolean("key_auto_advance", true).commit();
        Automator.autoAdvanceIfDue(app);
        assertTrue(tasks(1).isEmpty());
    }
}
