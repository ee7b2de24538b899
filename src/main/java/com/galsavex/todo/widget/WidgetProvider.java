package com.galsavex.todo.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.view.View;
import android.widget.RemoteViews;

import app.model.Task;

import com.galsavex.todo.R;
import com.galsavex.todo.activities.OrganizeActivity;
import com.galsavex.todo.activities.TaskActivity;
import com.galsavex.todo.utils.Automator;
import com.galsavex.todo.utils.CustomizeSettings;
import com.galsavex.todo.utils.FileUtils;
import com.galsavex.todo.utils.SpanCache;
import com.galsavex.todo.utils.TaskDatabase;
import com.galsavex.todo.utils.TutorialHelper;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Updates all the app's instances that are placed on the launcher
     */
    public static void updateAll(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, WidgetProvider.class));
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Tells the system to hide the snack-bar a given number of milliseconds later.
     */
    private void scheduleSnackbarHide(Context context, long millis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent snackbarIntent = new Intent(context, WidgetProvider.class);
        snackbarIntent.setAction("com.galsavex.todo.HIDE_SNACKBAR");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3, snackbarIntent, 0);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, pendingIntent);
    }

    /**
     * Instructs the Launcher to redraw the given app widgets
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Update all instances of the widget
        for (int appWidgetId : appWidgetIds) {
            // Instruct the widget manager to update the widget
            Intent svcIntent = new Intent(context, WidgetRemoteViewsService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // Intent that will be used as template
            Intent launchIntent = new Intent(context, TaskActivity.class);
            // Intent for organize mode, which will be fired when clicking on the organize strip
            Intent organizeIntent = new Intent(context, OrganizeActivity.class);
            organizeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setRemoteAdapter(R.id.widget_list_view, svcIntent);
            PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 0,
                    launchIntent, 0);
            views.setPendingIntentTemplate(R.id.widget_list_view, launchPendingIntent);
            PendingIntent organizePendingIntent = PendingIntent.getActivity(context, 1,
                    organizeIntent, 0);
            // Organize strip handles organize mode
            views.setOnClickPendingIntent(R.id.organize_strip, organizePendingIntent);
            // Change customizations
            CustomizeSettings settings = new CustomizeSettings(context);
            views.setImageViewResource(R.id.background_image_view, settings.getRoundedCornersDrawable(settings.getRoundedCorners()));
            views.setInt(R.id.background_image_view, "setImageAlpha", (int) ((1f - settings.getBackgroundTransparency()) * 255));
            // Update color filter on background image
            views.setInt(R.id.background_image_view, "setColorFilter", settings.getBackgroundColor());
            // Setup top and bottom padding
            views.setViewPadding(R.id.widget_list_view, 0, FileUtils.dpToPx(context, settings.getWidgetPaddingTop()), 0, FileUtils.dpToPx(context, settings.getWidgetPaddingBottom()));
            // If the user hasn't used organize mode, indicate to him/her that it exists
            TutorialHelper helper = new TutorialHelper(context);
            if (!helper.hasFlag("organize_opened")) {
                views.setInt(R.id.organize_strip, "setBackgroundColor", 0x22FFFFFF);
                views.setImageViewResource(R.id.organize_strip, R.drawable.click);
            } else {
                views.setInt(R.id.organize_strip, "setBackgroundColor", Color.TRANSPARENT);
                views.setImageViewResource(R.id.organize_strip, 0);
            }
            // Update the widget's layout
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Pushes a partial update to all the widgets
     */
    public static void pushPartialUpdate(Context context, RemoteViews remoteViews) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)), remoteViews);
    }

    /**
     * Notifies the views factory that the data should be reloaded
     */
    public static void notifyDataChanged(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list_view);
    }

    /**
     * Checks if the user has placed any instances of this app on his launcher
     */
    public static boolean hasWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, WidgetProvider.class));
        return appWidgetIds.length > 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If a task has been deleted
        if (intent.getAction().equals("com.galsavex.todo.TASK_DELETED")) {
            // Get the deleted task
            Task t = intent.getParcelableExtra("KEY_TASK");
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // Change the layout of the widget in order to fire specific events
            views.setTextColor(R.id.undo_action, t.category.color);
            views.setOnClickPendingIntent(R.id.undo_action, PendingIntent.getBroadcast(context, 2, intent.setAction("com.galsavex.todo.TASK_DELETED_UNDO"), PendingIntent.FLAG_UPDATE_CURRENT));
            views.setViewVisibility(R.id.undo_layout, View.VISIBLE);
            String deleted = context.getResources().getString(R.string.deleted);
            if (t.completed) {
                // If task is completed, apply a strike-through span to it
                SpannableString text = new SpannableString(deleted + " " + t.text);
                text.setSpan(SpanCache.getInstance().getStrikethrough(), deleted.length() + 1, text.length(), 0);
                text.setSpan(SpanCache.getInstance().getAccentColor(), deleted.length() + 1, text.length(), 0);
                views.setTextViewText(R.id.undo_message, text);
            } else {
                // Let the user know that the selected task has been deleted (he can still undo it by pressing the button)
                views.setTextViewText(R.id.undo_message, deleted + " " + t.text);
            }
            // Push update to widget
            pushPartialUpdate(context, views);
            // Schedule hide
            scheduleSnackbarHide(context, 3000L);
        } else if (intent.getAction().equals("com.galsavex.todo.HIDE_SNACKBAR")) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // Hide snack-bar
            views.setViewVisibility(R.id.undo_layout, View.GONE);
            // Push update to widget
            pushPartialUpdate(context, views);
        } else if (intent.getAction().equals("com.galsavex.todo.TASK_DELETED_UNDO")) {
            // Get the deleted task
            Task t = intent.getParcelableExtra("KEY_TASK");
            // Reinsert the task
            new TaskDatabase(context).insertTask(t);
            notifyDataChanged(context);
            // Hide snack-bar
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setViewVisibility(R.id.undo_layout, View.GONE);
            // Push update to widget
            pushPartialUpdate(context, views);
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Calls {@link WidgetProvider#updateWidgets(Context, AppWidgetManager, int[])} every time the Launcher requests a widget update,
     * then runs a due auto-advance and schedules the midnight alarm
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);

        Automator.autoAdvanceIfDue(context);
        Automator.scheduleDailyAlarm(context);
    }
}
