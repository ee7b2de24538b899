/*
 * Prints a heading and then one line per row for the widget list, the organize list and the
 * drawer, so the app's startup state can be read from the test output. Widget rows come from
 * RemoteViews applied into a plain FrameLayout. List rows are built by creating and binding a
 * holder for every adapter position, so rows off screen are printed too. Each row is reduced to
 * its visible TextView texts, or "---" when it has none.
 */
package com.galsavex.todo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.galsavex.todo.activities.OrganizeActivity;
import com.galsavex.todo.widget.WidgetProvider;
import com.galsavex.todo.widget.WidgetRemoteViewsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app in Robolectric as the home screen would: places one widget, lets its list
 * factory fill it, then opens the launcher icon's OrganizeActivity. Prints what each list shows.
 * Run it with: mvn -B -ntp -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Placing the widget runs WidgetProvider.onUpdate.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget_layout);

        // The widget id extra ties the service intent to the widget just placed.
        Intent serviceIntent = new Intent(app, WidgetRemoteViewsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ServiceController<WidgetRemoteViewsService> service = Robolectric.buildService(WidgetRemoteViewsService.class, serviceIntent).create();
        RemoteViewsService.RemoteViewsFactory factory = service.get().onGetViewFactory(serviceIntent);
        // The factory is called in the order a widget host uses: create, then load data, then read
        // the count and rows.
        factory.onCreate();
        factory.onDataSetChanged();
        System.out.println("Widget list:");
        FrameLayout host = new FrameLayout(app);
        for (int i = 0; i < factory.getCount(); i++) {
            System.out.println("  " + row(factory.getViewAt(i).apply(app, host)));
        }

        OrganizeActivity activity = Robolectric.buildActivity(OrganizeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Runs the work the activity posted to the main thread, so the lists hold their data
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity's content is shown in a dialog, so views are looked up in that dialog's
        // window.
        View content = activity.getDialog().getWindow().getDecorView();
        print("Organize list:", (RecyclerView) content.findViewById(R.id.organize_recycler_view));
        print("Drawer:", (RecyclerView) content.findViewById(R.id.drawer_recycler_view));
    }

    private static void print(String title, RecyclerView list) {
        System.out.println(title);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Uses the view type of position i, so each row gets the holder its adapter expects.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            System.out.println("  " + row(holder.itemView));
        }
    }

    private static String row(View view) {
        String text = texts(view);
        return text.isEmpty() ? "---" : text;
    }

    /**
     * The visible texts of a row, joined.
     */
    private static String texts(View view) {
        // Only TextView visibility is checked, so a hidden group's visible children still count.
        // For a row with TextViews "Buy", a hidden "x" and "Milk", the result is "Buy  Milk".
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    builder.append(builder.length() > 0 ? "  " : "").append(text);
                }
            }
        }
        return builder.toString();
    }
}
