/*
 * Shows a dialog for adding or editing one task: its text, a completed flag, and a category picked
 * from a spinner of stored categories plus a trailing "new category" entry. Choosing that entry,
 * or long-pressing the spinner, hides the spinner and shows a text field for a category name.
 * configure has to be called before showing the dialog, because it sets the mode, fills the fields
 * and adds the buttons. OK builds a Task from the fields, finds or creates its category, then
 * inserts or updates it through TaskDatabase and notifies the widgets. Delete, shown only when
 * editing, removes the task and broadcasts it to WidgetProvider.
 */
package com.galsavex.todo.views;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import app.model.Category;
import app.model.Task;

import com.galsavex.todo.R;
import com.galsavex.todo.utils.CategoryUtils;
import com.galsavex.todo.utils.FileUtils;
import com.galsavex.todo.utils.TaskDatabase;
import com.galsavex.todo.widget.WidgetProvider;

import java.util.List;

public class TaskEditDialog extends AlertDialog {

    private EditText taskInput;

    private Spinner categorySpinner;

    private EditText customCategoryInput;

    private CheckBox completedCheckBox;

    private View dialogView;

    private TaskDatabase taskStore;

    /**
     * Set only by configure in mode 1; the edit branch of OK and the delete button read it.
     */
    private Task editingTask;

    private int mode;

    public TaskEditDialog(Context context) {
        super(context);

        taskStore = new TaskDatabase(context);

        dialogView = getLayoutInflater().inflate(R.layout.task_layout, null);
        setView(dialogView);

        taskInput = (EditText) dialogView.findViewById(R.id.task_input_edit_text);
        completedCheckBox = (CheckBox) dialogView.findViewById(R.id.completed_checkbox);
        categorySpinner = (Spinner) dialogView.findViewById(R.id.category_spinner);
        customCategoryInput = (EditText) dialogView.findViewById(R.id.custom_category_edit_text);

        setupCategorySpinner();
    }

    private void setupCategorySpinner() {
        // The "new category" entry goes at the end, so it is always the last spinner position.
        // configure picks a spinner row by category.position, which assumes the stored list comes
        // back in position order.
        Category newCategory = new Category();
        newCategory.title = getContext().getResources().getString(R.string.new_category);

        List<Category> categories = taskStore.getCategories();
        categories.add(newCategory);

        ArrayAdapter<Category> spinnerAdapter = new ArrayAdapter<Category>(getContext(), android.R.layout.simple_spinner_item, categories) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                // In the dropdown, the last entry, "new category", is drawn at half opacity.
                view.setAlpha(position == getCount() - 1 ? 0.5f : 1);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The closed spinner view gets an extra 4 dp of right padding and 3 dp of bottom
                // padding added to what it already has.
                view.setPadding(
                        view.getPaddingLeft(),
                        view.getPaddingTop(),
                        view.getPaddingRight() + FileUtils.dpToPx(getContext(), 4),
                        view.getPaddingBottom() + FileUtils.dpToPx(getContext(), 3)
                );
                return view;
            }
        };
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(spinnerAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking the last entry swaps the spinner for the text field. The other entries
                // are only read when OK is pressed.
                if (position == parent.getCount() - 1) {
                    showCustomCategoryInput();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        categorySpinner.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // On a long press the swap is animated with a 250 ms layout transition on the
                // dialog's root view. Selecting the last entry swaps with no transition.
                LayoutTransition transition = new LayoutTransition();
                transition.setStartDelay(LayoutTransition.APPEARING, 0);
                transition.setDuration(LayoutTransition.APPEARING, 250);
                transition.setDuration(LayoutTransition.DISAPPEARING, 250);

                ((ViewGroup) dialogView).setLayoutTransition(transition);

                showCustomCategoryInput();
                return true;
            }
        });
    }

    private void showCustomCategoryInput() {
        // Nothing shows the spinner again, and OK uses the spinner's visibility to decide whether
        // to read the typed name.
        categorySpinner.setVisibility(View.GONE);
        customCategoryInput.setVisibility(View.VISIBLE);
        customCategoryInput.requestFocus();
    }

    private void addOkButton() {
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Task task = new Task();
                task.text = taskInput.getText().toString();
                task.completed = completedCheckBox.isChecked();

                // The typed name is matched case-insensitively, so "work" reuses a stored "Work".
                // largestId only counts categories before a match, but it is only used when there
                // is no match, so in that case it covers every stored category.
                if (categorySpinner.getVisibility() != View.VISIBLE) {
                    String categoryTitle = customCategoryInput.getText().toString();
                    List<Category> categories = taskStore.getCategories();
                    int largestId = 0;
                    for (Category category : categories) {
                        if (categoryTitle.equalsIgnoreCase(category.title)) {
                            task.category = category;
                            break;
                        }
                        largestId = category.id > largestId ? category.id : largestId;
                    }
                    if (task.category == null) {
                        Category newCategory = new Category();
                        newCategory.title = customCategoryInput.getText().toString();
                        // The spinner count includes the extra entry, so count - 1 equals the
                        // number of stored categories. For example, 5 stored categories give a
                        // spinner count of 6 and a new position of 5, after the others.
                        newCategory.position = categorySpinner.getCount() - 1;
                        newCategory.color = CategoryUtils.getDefaultColor(largestId);
                        // The new category's id is whatever insertCategory returns, and the task
                        // points to this new object.
                        newCategory.id = taskStore.insertCategory(newCategory);
                        task.category = newCategory;
                    }
                }
                else {
                    task.category = (Category) categorySpinner.getSelectedItem();
                }
                // Modes: 0 = add, 1 = edit, 2 = add with given text
                switch (mode) {
                    case 0:
                    case 2:
                        // With add-to-bottom on, the position is the negated current time, so the sign
                        // carries the preference.
                        task.position = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("key_add_tasks_to_bottom", false) ? -System.currentTimeMillis() : System.currentTimeMillis();
                        taskStore.insertTask(task);
                        break;
                    case 1:
                        // An edit keeps the id. The position is kept only if the category is
                        // unchanged, otherwise it is stamped like a new task.
                        task.id = editingTask.id;
                        // Categories are compared by id, so a category object that differs but has
                        // the same id keeps the task's position.
                        if (task.category.id == editingTask.category.id) {
                            task.position = editingTask.position;
                        }
                        else {
                            task.position = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("key_add_tasks_to_bottom", false) ? -System.currentTimeMillis() : System.currentTimeMillis();
                        }
                        taskStore.updateTask(task);
                        break;
                }

                // The widgets are notified after either the insert or the update.
                WidgetProvider.notifyDataChanged(getContext());
            }
        });
    }

    private void addDeleteButton() {
        setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The deleted task is sent as an extra in an explicit broadcast to WidgetProvider
                // with a custom action, after the database delete and the data-changed notice.
                taskStore.deleteTask(editingTask);
                WidgetProvider.notifyDataChanged(getContext());

                Intent intent = new Intent(getContext(), WidgetProvider.class);
                intent.setAction("com.galsavex.todo.TASK_DELETED");
                intent.putExtra("KEY_TASK", editingTask);
                getContext().sendBroadcast(intent);
            }
        });
    }

    private void addCancelButton() {
        // AlertDialog buttons dismiss the dialog on click, so an empty listener just closes it.
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * The extra has to match the mode: a Category for 0, a Task for 1, a String for 2; anything
     * else throws ClassCastException. Mode 2 leaves the spinner on its first entry. setButton
     * replaces any earlier button of the same kind, so calling this again does not add more
     * buttons.
     */
    public void configure(int mode, Object extra) {
        this.mode = mode;
        switch (mode) {
            case 0:
                setTitle(R.string.add_task);
                taskInput.setHint(getContext().getResources().getString(R.string.enter_task_hint));
                categorySpinner.setSelection(((Category) extra).position);
                break;
            case 1:
                editingTask = (Task) extra;
                setTitle(R.string.edit_task);
                taskInput.setText(editingTask.text);
                taskInput.setSelection(taskInput.getText().length());
                completedCheckBox.setChecked(editingTask.completed);
                categorySpinner.setSelection(editingTask.category.position);
                addDeleteButton();
                break;
            case 2:
                setTitle(R.string.add_task);
                taskInput.setText((String) extra);
                taskInput.setSelection(taskInput.getText().length());
                break;
        }
        addOkButton();
        addCancelButton();
    }
}
