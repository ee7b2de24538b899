/*
 * Shows categories and their tasks as one list for organizing, loaded from the task database, and
 * writes every user change back to it. Tapping a category row opens or closes its edit, color and
 * share buttons, with at most one category open at a time. Tapping a task toggles its completion,
 * and a swipe to the left deletes it. Dragging a task moves it under a new category and renumbers
 * the tasks there. Each change is saved, and then the list is reloaded, the activity's drawer is
 * refreshed and the home-screen widget is notified, in that order.
 */
package app.organize;

import touch.IntRange;
import touch.ItemTouchCallback;

import stable.StableIdProvider;

import swipe.DeleteSwipeAction;
import swipe.SwipeAction;

import app.category.CategoryViewHolder;
import app.category.TaskViewHolder;
import app.model.Category;
import app.model.Task;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.galsavex.todo.R;
import com.galsavex.todo.activities.OrganizeActivity;
import com.galsavex.todo.utils.CategoryUtils;
import com.galsavex.todo.utils.SpanCache;
import com.galsavex.todo.utils.TaskDatabase;
import com.galsavex.todo.utils.TutorialHelper;
import com.galsavex.todo.views.ColorPicker;
import com.galsavex.todo.widget.WidgetProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as the RecyclerView adapter and as the touch and stable-id callback, so it
 * owns the item list that all of these use. The handlers cast context to OrganizeActivity, so the
 * Context given to the constructor must be that activity.
 */
public class OrganizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchCallback<RecyclerView.ViewHolder>, StableIdProvider<RecyclerView.ViewHolder> {

    /**
     * Key of the tutorial flag that records that a category row has been tapped; until it is set,
     * binding forces category 1 open.
     */
    private static final String FLAG_CATEGORY_CLICKED = "organize_category_clicked";

    /**
     * A mixed list of Category and Task objects whose index is the adapter position; view type,
     * item id and binding all come from each element's class. Swipe and drag edit it in place, and
     * reloadItems replaces it wholesale.
     */
    private List<Object> items;

    private TaskDatabase repository;
    private TutorialHelper tutorial;

    /**
     * A category shows its buttons only when its id matches this and categoryExpanded is true, so
     * at most one category is open at a time.
     */
    private int expandedCategoryId;
    private boolean categoryExpanded;

    private Context context;

    /**
     * Loads the list synchronously during construction. Stable ids let RecyclerView match rows by
     * the ids from getItemId across notifyDataSetChanged.
     */
    public OrganizeAdapter(Context context) {
        this.context = context;
        repository = new TaskDatabase(context);
        items = repository.loadCategoriesAndTasks();
        tutorial = new TutorialHelper(context);
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 comes from getItemViewType for Category elements. Listeners are attached once,
        // here, and read the holder's category or task when clicked, so they act on whatever
        // onBindViewHolder bound last.
        if (viewType == 0) {
            final CategoryViewHolder categoryHolder = new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.organize_category_item, parent, false));
            categoryHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with category 2 open, tapping 2 again closes it; tapping 5 instead
                    // opens 5, which closes 2 because the id changes.
                    if (categoryHolder.category.id == expandedCategoryId) {
                        categoryExpanded = !categoryExpanded;
                    } else {
                        categoryExpanded = true;
                        expandedCategoryId = categoryHolder.category.id;
                    }
                    // A full rebind is needed because the row that was open before must hide its
                    // buttons as well.
                    notifyDataSetChanged();
                    // Once the flag is set, onBindViewHolder stops forcing category 1 open on
                    // later binds.
                    if (!tutorial.hasFlag(FLAG_CATEGORY_CLICKED)) {
                        tutorial.setFlag(FLAG_CATEGORY_CLICKED);
                    }
                }
            });
            categoryHolder.colorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.category_colorpicker_title);
                    final ColorPicker picker = new ColorPicker(builder.getContext());
                    picker.setColor(categoryHolder.category.color);
                    builder.setView(picker);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The new color is written into the bound Category object and saved;
                            // reloadItems then swaps in fresh objects from the database.
                            Category category = categoryHolder.category;
                            category.color = picker.getColor();
                            repository.updateCategory(category);
                            reloadItems();
                            ((OrganizeActivity) context).getDialog().refreshDrawer();
                            WidgetProvider.notifyDataChanged(context);
                        }
                    });
                    builder.setNeutralButton(R.string.reset, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Category category = categoryHolder.category;
                            // The default color is looked up at id - 1, so category 1 takes
                            // index 0.
                            category.color = CategoryUtils.getDefaultColor(categoryHolder.category.id - 1);
                            repository.updateCategory(category);
                            reloadItems();
                            ((OrganizeActivity) context).getDialog().refreshDrawer();
                            WidgetProvider.notifyDataChanged(context);
                        }
                    });
                    // A null listener just dismisses the dialog.
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                }
            });
            categoryHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.category_rename_title);
                    View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.text_input, null);
                    final EditText text = (EditText) view.findViewById(R.id.edit_text);
                    text.setText(categoryHolder.category.title);
                    text.setHint(R.string.category_rename_hint);
                    text.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    // Puts the cursor after the existing title so that typing appends to it.
                    text.setSelection(text.length());
                    builder.setView(view);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Category category = categoryHolder.category;
                            // The text is saved exactly as typed; an empty field stores an empty
                            // title.
                            category.title = text.getText().toString();
                            repository.updateCategory(category);
                            reloadItems();
                            ((OrganizeActivity) context).getDialog().refreshDrawer();
                            WidgetProvider.notifyDataChanged(context);
                        }
                    });
                    builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deleting needs a second confirmation in a nested dialog.
                            AlertDialog.Builder build = new AlertDialog.Builder(context);
                            build.setMessage(R.string.confirm_category_delete);
                            build.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Categories are counted in a fresh database load, not in
                                    // items.
                                    int categories = 0;

                                    // The category's tasks are gathered before the delete so they
                                    // can be passed to the undo snackbar along with the deleted
                                    // category.
                                    ArrayList<Task> tasksToRecover = new ArrayList<>();

                                    List<Object> objects = repository.loadCategoriesAndTasks();
                                    for (Object object : objects) {
                                        if (object instanceof Category) {
                                            categories++;
                                        } else if (object instanceof Task && ((Task) object).category.id == categoryHolder.category.id) {
                                            tasksToRecover.add((Task) object);
                                        }
                                    }
                                    // The last category is never deleted. Example: with categories
                                    // 1 and 2, deleting 2 goes ahead; with only category 1 left,
                                    // only the toast appears.
                                    if (categories == 1) {
                                        Toast.makeText(context, R.string.only_category_remaining, Toast.LENGTH_SHORT).show();
                                    } else {
                                        repository.deleteCategory(categoryHolder.category);
                                        // Collapses the buttons. expandedCategoryId still holds
                                        // the deleted id, but with categoryExpanded false no row
                                        // is shown open.
                                        categoryExpanded = false;
                                        reloadItems();
                                        ((OrganizeActivity) context).getDialog().refreshDrawer();
                                        ((OrganizeActivity) context).getUndoSnackbar().showCategoryDeleted(categoryHolder.category, tasksToRecover);
                                        WidgetProvider.notifyDataChanged(context);
                                    }
                                }
                            });
                            build.setNegativeButton(R.string.cancel, null);
                            build.show();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                }
            });
            categoryHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CategoryUtils.shareCategory(context, categoryHolder.category);
                }
            });
            return categoryHolder;
        } else {
            // Task rows, view type 1.
            final TaskViewHolder taskHolder = new TaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.organize_task_item, parent, false));
            taskHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Completion is flipped on the bound Task itself, and the task is saved below
                    // whichever way it went.
                    taskHolder.task.completed = !taskHolder.task.completed;
                    if (taskHolder.task.completed) {
                        // Marking a task done plays the strike-through animation, whose end
                        // listener rebinds the row.
                        animateCompletion(taskHolder);
                    } else {
                        if (taskHolder.animator != null) {
                            // cancel() also fires the end listener, which clears holder.animator
                            // and makes the holder recyclable again.
                            taskHolder.animator.cancel();
                        }
                        // Fades the title back to full opacity. notifyItemChanged then rebinds the
                        // row with the category bullet and no strike.
                        taskHolder.title.animate().alpha(1f).setDuration(300).start();
                        notifyItemChanged(taskHolder.getAdapterPosition());
                    }
                    repository.updateTask(taskHolder.task);
                    WidgetProvider.notifyDataChanged(context);
                }
            });
            return taskHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).category = (Category) items.get(position);
            ((CategoryViewHolder) holder).title.setText(((CategoryViewHolder) holder).category.title);
            // Visibility is set in both cases because a reused holder may carry the buttons of a
            // row that was open before.
            setCategoryButtonsVisible(categoryExpanded && ((CategoryViewHolder) holder).category.id == expandedCategoryId, (CategoryViewHolder) holder);

            // Until the tutorial flag is set, the category with id 1 is shown expanded. This
            // writes the expansion state here, during binding.
            if (!tutorial.hasFlag(FLAG_CATEGORY_CLICKED) && ((CategoryViewHolder) holder).category.id == 1) {
                categoryExpanded = true;
                expandedCategoryId = 1;
                setCategoryButtonsVisible(true, (CategoryViewHolder) holder);
            }
        } else {
            ((TaskViewHolder) holder).task = ((Task) items.get(position));
            SpannableString title = new SpannableString(((TaskViewHolder) holder).task.text);
            // A completed task gets strike-through, gray text, a gray bullet and half opacity over
            // the whole text. An open task gets only the bullet span of its category.
            if (((TaskViewHolder) holder).task.completed) {
                title.setSpan(SpanCache.getInstance().getStrikethrough(), 0, title.length(), 0);
                title.setSpan(SpanCache.getInstance().getGrayColor(), 0, title.length(), 0);
                title.setSpan(SpanCache.getInstance().getGrayBullet(), 0, title.length(), 0);
                ((TaskViewHolder) holder).title.setAlpha(0.5f);
            } else {
                title.setSpan(SpanCache.getInstance().getBulletSpan(((TaskViewHolder) holder).task.category), 0, title.length(), 0);
            }
            ((TaskViewHolder) holder).title.setText(title);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // onBindViewHolder lowers alpha for completed tasks but never raises it, so recycling
        // restores full opacity before the holder is reused.
        if (holder instanceof TaskViewHolder) {
            ((TaskViewHolder) holder).title.setAlpha(1f);
        }
    }

    @Override
    public boolean canSwipeItem(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // Only task rows can be swiped, and only when the touch x is at or right of the drag
        // handle's x. Example: with the handle at 600, a touch at 620 may swipe and a touch at 300
        // may not.
        return holder instanceof TaskViewHolder && x >= ((TaskViewHolder) holder).dragHandle.getX();
    }

    @Override
    public IntRange getSwipeRange(RecyclerView.ViewHolder holder, int position) {
        // The range runs from position 1 to items.size() - 1, whatever the row.
        return new IntRange(1, items.size() - 1);
    }

    @Override
    public SwipeAction createSwipeAction(final RecyclerView.ViewHolder holder, final int position, int direction) {
        SwipeAction action = null;
        // Only LEFT yields an action. Any other direction returns null.
        switch (direction) {
            case ItemTouchHelper.LEFT:
                action = new DeleteSwipeAction() {

                    @Override
                    protected void onSwiped() {
                        // Removes at the position captured when the action was created. The Task
                        // object from the holder is then deleted from the database and handed to
                        // the undo snackbar.
                        items.remove(position);
                        notifyItemRemoved(position);
                        repository.deleteTask(((TaskViewHolder) holder).task);
                        ((OrganizeActivity) context).getDialog().refreshDrawer();
                        ((OrganizeActivity) context).getUndoSnackbar().showTaskDeleted(((TaskViewHolder) holder).task);
                        WidgetProvider.notifyDataChanged(context);
                    }
                };
        }
        return action;
    }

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
    public boolean canDropAt(int fromPosition, int toPosition) {
        // Any drop target is accepted; onItemMove then decides the task's category from the row
        // above it.
        return true;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Dropping on the same position saves and refreshes nothing.
        if (toPosition != fromPosition) {
            // Removing and then inserting shifts the rows between. Example: moving from 5 to 2
            // puts that element at index 2 and pushes the old rows 2 to 4 down to 3 to 5.
            items.add(toPosition, items.remove(fromPosition));

            // The moved task joins the category of the row above it
            Category category;
            // If the row above is a task, the moved task takes that task's category. If it is a
            // category header, it takes the header's category.
            if (items.get(toPosition - 1) instanceof Task) {
                category = ((Task) items.get(toPosition - 1)).category;
            } else {
                category = (Category) items.get(toPosition - 1);
            }
            ((Task) items.get(toPosition)).category = category;

            List<Task> tasks = new ArrayList<>();

            // Renumber that category's tasks so their stored order follows the list
            long now = System.currentTimeMillis();
            // Each task in the target category gets now minus its index, so rows higher in the
            // list get larger values. Example: with now at 10000, tasks at indexes 3 and 4 get
            // 9997 and 9996. Only this category's tasks are saved, so the category the task left
            // keeps its old values.
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof Task && ((Task) item).category.id == category.id) {
                    ((Task) item).position = now - i;
                    tasks.add(((Task) item));
                }
            }
            repository.updateTasks(tasks);
            // Reloading replaces the in-memory move with the order now stored in the database.
            reloadItems();
            ((OrganizeActivity) context).getDialog().refreshDrawer();
            WidgetProvider.notifyDataChanged(context);
        }
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder, int position) {
    }

    @Override
    public int getDragFlags(RecyclerView.ViewHolder viewHolder, int position, int x, int y) {
        // Category headers return 0, so they cannot be dragged; task rows return one fixed flag
        // value.
        return viewHolder instanceof CategoryViewHolder ? 0 : 8193;
    }

    @Override
    public int getItemViewType(int position) {
        // These values match the two branches in onCreateViewHolder.
        return items.get(position) instanceof Category ? 0 : 1;
    }

    /**
     * Worked ids: the category with id 0 gets -1 and the one with id 3 gets -4. A task's
     * id is its row id.
     */
    @Override
    public long getItemId(int position) {
        // Categories get negative ids so they never collide with task ids
        return items.get(position) instanceof Category ? -((Category) items.get(position)).id - 1 : ((Task) items.get(position)).id;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clearCompletedTasks() {
        // removeCompletedTasks returns the removed tasks. When it returns none, nothing is
        // refreshed and no snackbar is shown.
        List<Task> tasks = repository.removeCompletedTasks();
        if (tasks.size() > 0) {
            reloadItems();
            ((OrganizeActivity) context).getDialog().refreshDrawer();
            ((OrganizeActivity) context).getUndoSnackbar().showTasksCleared(tasks);
            WidgetProvider.notifyDataChanged(context);
        }
    }

    public void reloadItems() {
        // Every position held from before this call may now point at a different item.
        items = repository.loadCategoriesAndTasks();
        notifyDataSetChanged();
    }

    private void setCategoryButtonsVisible(boolean visible, CategoryViewHolder holder) {
        if (visible) {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.colorButton.setVisibility(View.VISIBLE);
            holder.shareButton.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a collapsed row takes no space for its buttons.
            holder.editButton.setVisibility(View.GONE);
            holder.colorButton.setVisibility(View.GONE);
            holder.shareButton.setVisibility(View.GONE);
        }
    }

    private void animateCompletion(TaskViewHolder holder) {
        // The holder stays non-recyclable while the animator writes its title, so it cannot be
        // rebound to another item partway through; the end listener restores it.
        holder.setIsRecyclable(false);

        SpannableString spannable = new SpannableString(holder.task.text);
        // The gray color and bullet apply at once to the whole text, and only the strike-through
        // grows frame by frame.
        spannable.setSpan(SpanCache.getInstance().getGrayColor(), 0, spannable.length(), 0);
        spannable.setSpan(SpanCache.getInstance().getGrayBullet(), 0, spannable.length(), 0);

        StrikethroughSpan span = SpanCache.getInstance().getStrikethrough();

        // Texts under 12 characters animate from 0 to 15 instead of 0 to their length. Example:
        // "Milk" (4 characters) runs 0 to 15 and uses only the values 0 to 4, so the strike covers
        // the whole text before the 450 ms end. A 20-character text strikes up to 20 over the full
        // duration.
        boolean oneLine = holder.task.text.length() < 12;
        ValueAnimator animator = ValueAnimator.ofInt(0, oneLine ? 15 : holder.task.text.length());

        animator.setDuration(450);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Skips animated values past the text length, so the span end never goes beyond
                // the text.
                if (!oneLine || (Integer) animation.getAnimatedValue() <= holder.task.text.length()) {
                    // The same span object is set each frame; setSpan moves a span that is already
                    // attached instead of adding a second one.
                    spannable.setSpan(span, 0, (Integer) animation.getAnimatedValue(), 0);
                    holder.title.setText(spannable);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Unless bit 2 is set in the holder's state flags, the row is rebound so that
                // onBindViewHolder applies the full completed styling.
                if ((holder.getStateFlags() & 2) == 0) {
                    notifyItemChanged(holder.getAdapterPosition());
                }
                // Clearing the reference means a later un-complete click finds nothing to cancel.
                holder.animator = null;
                holder.setIsRecyclable(true);
            }
        });
        holder.animator = animator;
        holder.animator.start();
        // Fades the title to 0.5 alongside the strike, matching the alpha that binding gives a
        // completed task.
        holder.title.animate().alpha(0.5f).setDuration(450).start();
    }

}
