/*
 * Opens the organize dialog only when at least one home-screen widget exists and the tasks.db
 * database file is present; without widgets it shows a toast and closes, and without the database
 * it refreshes the widgets and closes. While open, the activity lives exactly as long as the
 * dialog, because dismissing it finishes the activity. An undo snackbar is made lazily on request
 * and dismissed when the activity stops.
 */
package com.galsavex.todo.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.galsavex.todo.R;
import com.galsavex.todo.utils.UndoSnackbar;
import com.galsavex.todo.views.OrganizeDialog;
import com.galsavex.todo.widget.WidgetProvider;

public class OrganizeActivity extends Activity implements DialogInterface.OnDismissListener {
    private OrganizeDialog dialog;
    private UndoSnackbar undoSnackbar;

    public OrganizeDialog getDialog() {
        // Null when onCreate took either early-finish branch, since the dialog is created only in
        // the last branch.
        return dialog;
    }

    public UndoSnackbar getUndoSnackbar() {
        // Created on first request only, so onStop has nothing to dismiss if no caller ever asked
        // for it.
        if (undoSnackbar == null) {
            undoSnackbar = new UndoSnackbar(this);
        }
        return undoSnackbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WidgetProvider.hasWidgets(this)) {
            Toast.makeText(this, R.string.add_widget_to_homescreen, Toast.LENGTH_LONG).show();
            finish();
        } else if (!getDatabasePath("tasks.db").exists()) {
            WidgetProvider.updateAll(this);
            WidgetProvider.notifyDataChanged(this);
            finish();
        } else {
            // True only for an ACTION_MAIN launch; a null action, such as from a widget intent
            // without one, gives false.
            boolean isMainAction = getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN);
            dialog = new OrganizeDialog(this, isMainAction);
            dialog.setOnDismissListener(this);
            dialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        finish();
    }

    @Override
    public void onStop() {
        // The null check skips dismissal when getUndoSnackbar was never called.
        if (undoSnackbar != null) {
            undoSnackbar.dismiss(0L);
        }
        super.onStop();
    }
}
