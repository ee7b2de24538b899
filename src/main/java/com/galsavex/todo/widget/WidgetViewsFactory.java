/*
 * Builds the rows of the widget's scrolling list from one mixed list of categories and tasks
 * loaded from TaskDatabase. The list is loaded when the factory is made and reloaded in
 * onDataSetChanged, which the host calls after WidgetProvider.notifyDataChanged. Each row is
 * styled from CustomizeSettings and carries fill-in intents that merge with the TaskActivity
 * template set on the list in WidgetProvider.updateWidgets, so tapping a row opens that activity
 * with a mode and the tapped item.
 */
package com.galsavex.todo.widget;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.model.Category;
import app.model.Task;

import com.galsavex.todo.R;
import com.galsavex.todo.activities.TaskActivity;
import com.galsavex.todo.utils.CustomizeSettings;
import com.galsavex.todo.utils.FileUtils;
import com.galsavex.todo.utils.SpanCache;
import com.galsavex.todo.utils.TaskDatabase;

import java.util.List;

public class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    private TaskDatabase repository;
    /**
     * Holds Category and Task objects in display order; every entry that is not a Category is cast
     * to Task, so no other type may appear.
     */
    private List<Object> items;
    private CustomizeSettings settings;

    public WidgetViewsFactory(Context applicationContext) {
        this.context = applicationContext;
        repository = new TaskDatabase(applicationContext);
        // Loaded here so items is never null when getCount or getViewAt runs.
        items = repository.loadCategoriesAndTasks();
        settings = new CustomizeSettings(context);
    }

    public void onCreate() {

    }

    /**
     * Only items is reloaded; the repository and settings objects made in the constructor are
     * reused.
     */
    @Override
    public void onDataSetChanged() {
        // Reload tasks and categories
        items = repository.loadCategoriesAndTasks();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv;
        // A position at or past the end of the current list yields no view instead of an
        // out-of-range read.
        if (position >= getCount()) {
            return null;
        }
        // Change layout depending on the item's type
        if (items.get(position) instanceof Category) {
            // Category rows: the title is upper-cased when the capitalize setting equals 1, then a
            // typeface span and at most one style span cover the whole text.
            Category currentCategory = (Category) items.get(position);
            // Get title
            SpannableString text = new SpannableString(settings.getCategoryFontCapitalized() == 1 ? currentCategory.title.toUpperCase() : currentCategory.title);
            // Set font
            text.setSpan(SpanCache.getInstance().getTypefaceSpan(settings.getFontFamily(settings.getCategoryFontTypeface())), 0, text.length(), 0);
            // Set style
            if (settings.getCategoryFontBold() == 1 && settings.getCategoryFontItalic() == 1) {
                // Bold and italic together are tested first, since either single-style branch
                // would otherwise match and the combined span would never be applied.
                text.setSpan(SpanCache.getInstance().getBoldItalicStyle(), 0, text.length(), 0);
            } else if (settings.getCategoryFontBold() == 1) {
                text.setSpan(SpanCache.getInstance().getBoldStyle(), 0, text.length(), 0);
            } else if (settings.getCategoryFontItalic() == 1) {
                text.setSpan(SpanCache.getInstance().getItalicStyle(), 0, text.length(), 0);
            }
            // Fill-In intent for launching task activity
            Intent launcherIntent = new Intent(context, TaskActivity.class);
            // Mode 0 with the category as payload; this extra set is merged into the list's
            // TaskActivity template when the row is tapped.
            launcherIntent.putExtra("KEY_MODE", 0);
            launcherIntent.putExtra("KEY_MODE_PAYLOAD", currentCategory);
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_category_item);
            rv.setTextViewText(R.id.category_text_view, text);
            // Font size is given in scaled pixels, while the padding values below go through
            // dpToPx to become pixels.
            rv.setTextViewTextSize(R.id.category_text_view, TypedValue.COMPLEX_UNIT_SP, settings.getCategoryFontSize());
            rv.setTextColor(R.id.category_text_view, settings.getCategoryFontColor());
            rv.setViewPadding(R.id.category_text_view, FileUtils.dpToPx(context, settings.getCategoryPaddingLeft()), FileUtils.dpToPx(context, settings.getCategoryPaddingTop()), FileUtils.dpToPx(context, settings.getCategoryPaddingRight()), FileUtils.dpToPx(context, settings.getCategoryPaddingBottom()));
            // Set the Fill-In Intent
            rv.setOnClickFillInIntent(R.id.category_text_view, launcherIntent);
        } else {
            // Get selected task
            final Task currentTask = (Task) items.get(position);
            // Generate and style text
            SpannableString text = new SpannableString(currentTask.text);
            // Set font
            text.setSpan(SpanCache.getInstance().getTypefaceSpan(settings.getFontFamily(settings.getTaskFontTypeface())), 0, text.length(), 0);
            // Set style
            if (settings.getTaskFontBold() == 1 && settings.getTaskFontItalic() == 1) {
                text.setSpan(SpanCache.getInstance().getBoldItalicStyle(), 0, text.length(), 0);
            } else if (settings.getTaskFontBold() == 1) {
                text.setSpan(SpanCache.getInstance().getBoldStyle(), 0, text.length(), 0);
            } else if (settings.getTaskFontItalic() == 1) {
                text.setSpan(SpanCache.getInstance().getItalicStyle(), 0, text.length(), 0);
            }
            // Completed tasks get strike-through, accent colour and the accent bullet; open tasks
            // get a bullet chosen from their category instead, so each task row carries one bullet
            // span.
            if (currentTask.completed) {
                // Strike through completed tasks
                text.setSpan(SpanCache.getInstance().getStrikethrough(), 0, text.length(), 0);
                // Apply the accent color
                text.setSpan(SpanCache.getInstance().getAccentColor(), 0, text.length(), 0);
                // Apply the accent bullet
                text.setSpan(SpanCache.getInstance().getAccentBullet(), 0, text.length(), 0);
            } else {
                // Add a bullet for the task's category
                text.setSpan(SpanCache.getInstance().getBulletSpan(currentTask.category), 0, text.length(), 0);
            }
            // Create fill-in intent
            Intent launcherIntent = new Intent(context, TaskActivity.class);
            launcherIntent.putExtra("KEY_MODE", 0);
            launcherIntent.putExtra("KEY_MODE_PAYLOAD", currentTask);
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent completedFillIn = new Intent(context, TaskActivity.class);
            // Mode 1 with the same task goes on the toggle below, so tapping the toggle and
            // tapping the text open TaskActivity with different modes.
            completedFillIn.putExtra("KEY_MODE", 1);
            completedFillIn.putExtra("KEY_MODE_PAYLOAD", currentTask);
            completedFillIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Task rows use their own layout, one of the two view types counted by
            // getViewTypeCount.
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_task_item);
            rv.setTextViewText(R.id.task_text_view, text);
            rv.setTextViewTextSize(R.id.task_text_view, TypedValue.COMPLEX_UNIT_SP, settings.getTaskFontSize());
            rv.setTextColor(R.id.task_text_view, settings.getTaskFontColor());
            rv.setViewPadding(R.id.task_text_view, FileUtils.dpToPx(context, settings.getTaskPaddingLeft()), FileUtils.dpToPx(context, settings.getTaskPaddingTop()), FileUtils.dpToPx(context, settings.getTaskPaddingRight()), FileUtils.dpToPx(context, settings.getTaskPaddingBottom()));
            // Set the Fill-In Intent
            rv.setOnClickFillInIntent(R.id.task_text_view, launcherIntent);
            // Complete / uncomplete button
            rv.setOnClickFillInIntent(R.id.task_completed_toggle, completedFillIn);
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Shown by the host in place of a row until getViewAt returns it.
        return new RemoteViews(context.getPackageName(), R.layout.widget_loading_layout);
    }

    @Override
    public int getViewTypeCount() {
        // Category items and task items
        return 2;
    }

    @Override
    public long getItemId(int position) {
        if (position >= getCount()) {
            return -1;
        }
        // Categories map to negative IDs and tasks keep their own, so the two kinds differ when
        // database IDs are non-negative: category 0 gives -1, category 5 gives -6, task 5 gives 5.
        return items.get(position) instanceof Category ? -((Category) items.get(position)).id - 1 : ((Task) items.get(position)).id;
    }

    @Override
    public boolean hasStableIds() {
        // Stable IDs let the host match rows across reloads by the values from getItemId rather
        // than by position.
        return true;
    }

}
