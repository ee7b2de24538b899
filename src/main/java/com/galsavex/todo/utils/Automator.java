/*
 * Once a day, moves every task from the category titled like the second default category into the
 * one titled like the first, and can also purge completed tasks. An exact alarm set for the next
 * local midnight drives it. scheduleDailyAlarm arms a broadcast to this receiver. onReceive runs
 * the enabled jobs and then arms the next alarm, so the chain lasts only while each delivery
 * re-schedules. autoAdvanceIfDue is a catch-up path for when a day or more has passed. Both paths
 * share one timestamp, key_auto_advance_last_run in the default shared preferences, which only
 * advanceTasks writes.
 */
package com.galsavex.todo.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import app.model.Category;
import app.model.Task;

import com.galsavex.todo.R;
import com.galsavex.todo.widget.WidgetProvider;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Automator extends BroadcastReceiver {
    /**
     * Runs only when auto-advance is on (it defaults to on) and a last-run time already exists.
     * With no recorded run it does nothing, so the first advance has to come from the alarm.
     * Example: a last run at 00:00 and a check at 00:30 the next day gives 24.5 hours, which meets
     * the one-day threshold.
     */
    public static void autoAdvanceIfDue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs.getBoolean("key_auto_advance", true) && prefs.contains("key_auto_advance_last_run")) {
            if (System.currentTimeMillis() - prefs.getLong("key_auto_advance_last_run", 0) >= TimeUnit.DAYS.toMillis(1)) {
                advanceTasks(context);
            }
        }
    }

    /**
     * Takes today's 00:00:00 in the device time zone and, if that moment has passed, moves it one
     * day on. Example: called at 15:20, today's midnight is already behind, so the alarm targets
     * tomorrow's midnight.
     */
    public static void scheduleDailyAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Automator.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
        // AlarmManager replaces any pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        long time = calendar.getTimeInMillis();

        if (System.currentTimeMillis() > time) {
            time = time + TimeUnit.DAYS.toMillis(1); // Add one day to the time (the next midnight)
        }

        // RTC_WAKEUP: wall-clock time that wakes the device. From API 23, the
        // AllowWhileIdle variant lets the alarm fire during Doze.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    /**
     * Matches category titles against the first two default titles, ignoring case. A category that
     * matches the first title is never taken as the second, and when several categories share a
     * title the last one listed wins. If either category is missing, no task moves, but the
     * last-run time is still stamped.
     */
    private static void advanceTasks(Context context) {
        TaskDatabase taskDatabase = new TaskDatabase(context);
        List<Category> categories = taskDatabase.getCategories();
        Category today = null, tomorrow = null;
        // Renaming either stored category away from its default title stops the advance.
        String[] defaultCategoryTitles = context.getResources().getStringArray(R.array.default_categories);
        String todayTitle = defaultCategoryTitles[0];
        String tomorrowTitle = defaultCategoryTitles[1];

        for (Category category : categories) {
            if (category.title.equalsIgnoreCase(todayTitle)) {
                today = category;
            } else if (category.title.equalsIgnoreCase(tomorrowTitle)) {
                tomorrow = category;
            }
        }

        if (today != null && tomorrow != null) {
            List<Task> todayTasks = taskDatabase.getTasksForCategory(today);

            // When the target category is empty, the moved tasks keep their own position values.
            if (todayTasks.isEmpty()) {
                List<Task> tomorrowTasks = taskDatabase.getTasksForCategory(tomorrow);
                for (Task task : tomorrowTasks) {
                    task.category = today;
                    taskDatabase.updateTask(task);
                }
            } else {
                // Positions count down from the last task returned for the target category.
                // Example: with 10 there, three moved tasks get 9, 8 and 7.
                long position = todayTasks.get(todayTasks.size() - 1).position;
                List<Task> tomorrowTasks = taskDatabase.getTasksForCategory(tomorrow);
                for (Task task : tomorrowTasks) {
                    task.category = today;
                    task.position = --position;
                    taskDatabase.updateTask(task);
                }
            }

            // Widgets are refreshed only when both categories were found.
            WidgetProvider.notifyDataChanged(context);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong("key_auto_advance_last_run", System.currentTimeMillis()).apply();
    }

    /**
     * Deletes completed tasks through the database helper, then refreshes the widgets.
     */
    private static void clearCompletedTasks(Context context) {
        new TaskDatabase(context).removeCompletedTasks();
        WidgetProvider.notifyDataChanged(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // When a preference was never set, advancing defaults to on and clearing to off. The
        // advance runs first, so tasks it moves in are also subject to the clear.
        if (preferences.getBoolean("key_auto_advance", true)) {
            advanceTasks(context);
        }

        if (preferences.getBoolean("key_auto_clear_completed", false)) {
            clearCompletedTasks(context);
        }

        // Exact alarms fire once, so the next midnight alarm has to be armed here to keep the
        // daily cycle going.
        scheduleDailyAlarm(context);
    }
}
