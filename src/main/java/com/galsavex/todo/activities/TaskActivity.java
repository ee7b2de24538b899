/*
 * Handles intents for a single task action, exiting at once if the tasks.db database file is
 * missing, after refreshing the widgets. KEY_MODE 0 opens the edit dialog for the parcelable
 * payload with the keyboard shown, KEY_MODE 1 flips a task's completed flag and saves it, and any
 * other mode opens the dialog for shared text. The edit dialog's dismissal finishes the activity.
 */
package com.galsavex.todo.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import app.model.Category;
import app.model.Task;

import com.galsavex.todo.utils.TaskDatabase;
import com.galsavex.todo.views.TaskEditDialog;
import com.galsavex.todo.widget.WidgetProvider;

public class TaskActivity extends Activity implements DialogInterface.OnDismissListener {
    /**
     * Inverts completion (true becomes false and back), writes the task through TaskDatabase,
     * notifies the widgets and closes with no UI shown.
     */
    private void toggleTask(Task task) {
        task.completed = !task.completed;
        new TaskDatabase(this).updateTask(task);
        WidgetProvider.notifyDataChanged(this);
        finish();
    }

    private void showEditDialog(Object data, boolean isForceFocus) {
        TaskEditDialog dialog = new TaskEditDialog(this);
        // The payload type picks the dialog mode: 0 for Category, 1 for Task, 2 for String; any
        // other type gets no configure call before show.
        if (data instanceof Category) {
            dialog.configure(0, data);
        } else if (data instanceof Task) {
            dialog.configure(1, data);
        } else if (data instanceof String) {
            dialog.configure(2, data);
        }
        dialog.setOnDismissListener(this);
        dialog.show();
        if (isForceFocus) {
            // It is set after show() so the keyboard opens with the dialog.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getDatabasePath("tasks.db").exists()) {
            WidgetProvider.updateAll(this);
            WidgetProvider.notifyDataChanged(this);
            finish();
            return;
        }
        // A missing KEY_MODE reads as -1 and falls to the shared-text branch.
        switch (getIntent().getIntExtra("KEY_MODE", -1)) {
            case 0:
                showEditDialog(getIntent().getParcelableExtra("KEY_MODE_PAYLOAD"), true);
                return;
            case 1:
                // The cast assumes mode 1 always carries a Task payload; any other Parcelable type
                // would throw ClassCastException.
                toggleTask((Task) getIntent().getParcelableExtra("KEY_MODE_PAYLOAD"));
                return;
            default:
                String shareText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                if (shareText != null) {
                    // Shared text opens the dialog without forcing the keyboard, unlike mode 0.
                    showEditDialog(shareText, false);
                    return;
                }
                return;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        finish();
    }
}
