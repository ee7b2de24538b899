/*
 * Category helpers: a fixed table of colour ints indexed by position, default categories seeded
 * from a string-array resource, sharing one category's tasks as plain text through other apps, and
 * a check of whether the stored categories still match the defaults by title and order.
 */
package com.galsavex.todo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import app.model.Category;
import app.model.Task;

import com.galsavex.todo.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryUtils {
    private static final int[] colors = new int[]{
            -37569, -25856,
            -12598273,
            -6957503,
            -16728155,
            -5011201,
            -11171025,
            -16728876,
            -2659,
            -1074534,
            -7561473,
            -8336444,
            -16728876,
            -16738680,
            -11751600,
            -7617718,
            -3342448,
            -10432,
            -4412764,
            -11684180
    };

    /**
     * Returns the palette entry at position, or a fixed fallback colour for a negative index or
     * one at or beyond the 20 entries.
     */
    public static int getDefaultColor(int position) {
        if (position >= 0 && position < colors.length) {
            return colors[position];
        }

        return -5592406;
    }

    /**
     * Builds unsaved Category objects that pair each default title with the palette colour at the
     * same index, so the Nth title gets colors[N].
     */
    public static List<Category> getDefaultCategories(Context context) {
        List<Category> categories = new ArrayList<>();
        String[] names = context.getResources().getStringArray(R.array.default_categories);

        for (int i = 0; i < names.length; ++i) {
            Category category = new Category();
            category.title = names[i];
            category.color = colors[i];
            categories.add(category);
        }

        return categories;
    }

    public static void shareCategory(Context context, Category category) {
        final StringBuilder message = new StringBuilder(1024);
        // The message is the title in brackets, then one bulleted line per task, with a check mark
        // appended for completed tasks. Example: a category Home with one done task gives "[ Home
        // ]" and then a bullet line ending in the check mark.
        message.append("[ ").append(category.title).append(" ]");
        TaskDatabase taskDatabase = new TaskDatabase(context);
        List<Task> tasks = taskDatabase.getTasksForCategory(category);

        for (Task task : tasks) {
            message.append("\n \u2022 ").append(task.text);

            if (task.completed) {
                message.append(" \u2714");
            }
        }

        Intent mainIntent = new Intent(Intent.ACTION_SEND);
        mainIntent.setType("text/plain");
        mainIntent.putExtra(Intent.EXTRA_SUBJECT, category.title);
        mainIntent.putExtra(Intent.EXTRA_TEXT, message.toString());

        // Makes one explicit copy of the send intent for each matching activity outside this app,
        // so this app never appears as a share target.
        final List<Intent> intentList = new ArrayList<>(32);
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(mainIntent, 0);

        for (ResolveInfo info : resInfoList) {
            if (!info.activityInfo.packageName.equals(context.getPackageName())) {
                Intent intent = new Intent(mainIntent);
                intent.setPackage(info.activityInfo.packageName);
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                intentList.add(intent);
            }
        }

        // With no other app to share to, there is nothing to offer.
        if (intentList.isEmpty()) {
            return;
        }

        // createChooser needs one base intent, so the last target is removed from the list and
        // used for it; the remaining targets go in as EXTRA_INITIAL_INTENTS.
        Intent chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), context.getResources().getString(R.string.share_tasks));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
        // NEW_TASK lets the chooser start from a context that is not an Activity.
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(chooserIntent);
    }

    /**
     * Returns true when the stored categories differ from the defaults in count, or in any title
     * at the same index. The title comparison is case-sensitive and ignores colours. Example:
     * stored titles matching the defaults but in swapped order count as changed.
     */
    public static boolean hasCategoriesChanged(Context context) {
        List<Category> defaultCategories = getDefaultCategories(context);
        TaskDatabase taskDatabase = new TaskDatabase(context);
        List<Category> categoryList = taskDatabase.getCategories();

        if (defaultCategories.size() == categoryList.size()) {
            for (int i = 0; i < defaultCategories.size(); ++i) {
                if (!categoryList.get(i).title.equals(defaultCategories.get(i).title)) {
                    return true;
                }
            }
        } else {
            return true;
        }

        return false;
    }
}
