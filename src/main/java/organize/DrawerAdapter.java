/*
 * Loads the categories and a task count for each one from TaskDatabase, then lays out rows by
 * position: 0 is the title, 1 to n the categories, n + 1 the divider and n + 2 the Settings row,
 * so category i sits at position i + 1. Both edits, the hide toggle on tap and a reorder handed in
 * by onItemMove, first write to the database and then call onCategoriesChanged, which reloads this
 * list and refreshes the organize list and the widget.
 */
package organize;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.drawer.DrawerCategoryViewHolder;
import app.drawer.DrawerMenuViewHolder;
import app.drawer.DrawerTitleViewHolder;
import app.drawer.DrawerViewHolder;
import app.model.Category;
import stable.StableIdProvider;
import swipe.SwipeAction;
import touch.IntRange;
import touch.ItemTouchCallback;

import com.galsavex.todo.R;
import com.galsavex.todo.activities.OrganizeActivity;
import com.galsavex.todo.activities.SettingsActivity;
import com.galsavex.todo.utils.TaskDatabase;
import com.galsavex.todo.widget.WidgetProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The organize dialog's drawer: a title, one row per category (hidden ones included), a divider
 * and the Settings row. Tapping a category hides or shows it; dragging categories reorders them.
 */
public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchCallback<RecyclerView.ViewHolder>, StableIdProvider<RecyclerView.ViewHolder> {

    /**
     * getItemId also derives the ids of the fixed rows from these values.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CATEGORY = 1;
    private static final int TYPE_DIVIDER = 2;
    private static final int TYPE_MENU = 3;

    private Context context;
    private TaskDatabase database;
    private List<Category> categories;
    /**
     * Parallel to categories: taskCounts.get(i) is the task count of categories.get(i).
     */
    private List<Integer> taskCounts;

    public DrawerAdapter(Context context) {
        this.context = context;
        database = new TaskDatabase(context);
        loadCategories();
        // Stable ids let the list keep track of category rows by _id through the full reloads.
        setHasStableIds(true);
    }

    /**
     * Runs one task query per category, so n categories cost n + 1 database calls.
     */
    private void loadCategories() {
        categories = database.getCategories();
        taskCounts = new ArrayList<>(categories.size());
        for (Category category : categories) {
            taskCounts.add(database.getTasksForCategory(category).size());
        }
    }

    public void reloadItems() {
        loadCategories();
        // Every row is rebound, since the order, the counts and the hidden flags may all have
        // changed.
        notifyDataSetChanged();
    }

    /**
     * The context must be an OrganizeActivity, because the dialog is reached by casting it.
     */
    private void onCategoriesChanged() {
        reloadItems();
        ((OrganizeActivity) context).getDialog().refreshOrganize();
        WidgetProvider.notifyDataChanged(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_TITLE:
                return new DrawerTitleViewHolder(inflater.inflate(R.layout.drawer_title_item, parent, false));
            case TYPE_CATEGORY:
                final DrawerCategoryViewHolder categoryHolder = new DrawerCategoryViewHolder(inflater.inflate(R.layout.drawer_category_item, parent, false));
                categoryHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder's category is the one it was bound to last, so a tap toggles
                        // the category the row shows now.
                        categoryHolder.category.hidden = !categoryHolder.category.hidden;
                        database.updateCategory(categoryHolder.category);
                        onCategoriesChanged();
                    }
                });
                return categoryHolder;
            case TYPE_DIVIDER:
                return new DrawerViewHolder(inflater.inflate(R.layout.drawer_divider, parent, false));
            // getItemViewType returns only four types, so this branch builds the Settings row.
            default:
                DrawerMenuViewHolder menuHolder = new DrawerMenuViewHolder(inflater.inflate(R.layout.drawer_menu_item, parent, false));
                menuHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, SettingsActivity.class));
                    }
                });
                return menuHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DrawerTitleViewHolder) {
            ((DrawerTitleViewHolder) holder).title.setText(R.string.app_name);
        } else if (holder instanceof DrawerCategoryViewHolder) {
            DrawerCategoryViewHolder categoryHolder = (DrawerCategoryViewHolder) holder;
            // Offset by one, because position 0 is the title.
            categoryHolder.category = categories.get(position - 1);
            categoryHolder.title.setText(categoryHolder.category.title);
            categoryHolder.counter.setText(String.valueOf(taskCounts.get(position - 1)));
            // Hidden categories get a grey icon and a half-transparent row in place of their own
            // colour.
            categoryHolder.icon.setColorFilter(categoryHolder.category.hidden ? 0xFFAAAAAA : categoryHolder.category.color, PorterDuff.Mode.SRC_IN);
            categoryHolder.container.setAlpha(categoryHolder.category.hidden ? 0.5f : 1f);
        } else if (holder instanceof DrawerMenuViewHolder) {
            ((DrawerMenuViewHolder) holder).title.setText(R.string.settings);
        }
    }

    @Override
    public int getItemCount() {
        // Adds the title, divider and Settings rows; with no categories the list holds just those
        // three.
        return categories.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TITLE;
        } else if (position <= categories.size()) {
            return TYPE_CATEGORY;
        }
        // Example with 4 categories: positions 1 to 4 are categories, 5 the divider and 6 the
        // Settings row.
        return position == categories.size() + 1 ? TYPE_DIVIDER : TYPE_MENU;
    }

    /**
     * A category's id is its row _id; the other rows take negative ids.
     */
    @Override
    public long getItemId(int position) {
        // Example: the title gets -1, the divider -3 and Settings -4.
        return getItemViewType(position) == TYPE_CATEGORY ? categories.get(position - 1).id : -1 - getItemViewType(position);
    }

    @Override
    public int getDragFlags(RecyclerView.ViewHolder viewHolder, int position, int x, int y) {
        // Only category rows can start a drag, wherever they are touched.
        return viewHolder instanceof DrawerCategoryViewHolder ? 1 : 0;
    }

    /**
     * Categories are dropped among the category rows only.
     */
    @Override
    public IntRange getSwipeRange(RecyclerView.ViewHolder holder, int position) {
        return new IntRange(1, categories.size());
    }

    @Override
    public boolean canDropAt(int fromPosition, int toPosition) {
        return true;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            // Positions count the title, hence the -1: moving from 1 to 3 removes category 0 and
            // inserts it at index 2.
            categories.add(toPosition - 1, categories.remove(fromPosition - 1));
            // Positions are saved from the new list order before onCategoriesChanged reloads them
            // from the database.
            database.updateCategoryPositions(categories);
            onCategoriesChanged();
        }
    }

    @Override
    public boolean canSwipeItem(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // With no swipe allowed, the swipe flags stay 0, so DragDropManager never calls
        // createSwipeAction here.
        return false;
    }

    @Override
    public SwipeAction createSwipeAction(RecyclerView.ViewHolder holder, int position, int direction) {
        return null;
    }

    /**
     * This adapter acts only on the final move, so the step-by-step callbacks below do nothing.
     */
    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, boolean interactionEnded) {
    }

    @Override
    public void onItemRangeMoved(RecyclerView.ViewHolder holder, int fromPosition, int toPosition) {
    }

    @Override
    public void onItemSwiped(int position) {
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder, int position) {
    }
}
