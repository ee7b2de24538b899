/*
 * Copies the app's SQLite file tasks.db to and from .bak files in a Stuff folder on external
 * storage, with a dialog for each direction. showBackupDialog collects a name and hands it to
 * createBackup, which copies the database byte for byte. showRestoreDialog lists existing backups,
 * highest name first, and passes the chosen file through showRestoreConfirm to restoreBackup.
 * restoreBackup checks for a tasks table before overwriting tasks.db and refreshing widgets.
 * Failures are caught and reported with toasts rather than thrown to callers.
 */
package com.galsavex.todo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galsavex.todo.R;
import com.galsavex.todo.activities.SettingsActivity;
import com.galsavex.todo.widget.WidgetProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BackupHelper {
    /**
     * Built on each call from the external storage root, ending in a slash so callers can append a
     * file name directly.
     */
    public static String getBackupDirectory() {
        return Environment.getExternalStorageDirectory() + "/Stuff/";
    }

    public static void showBackupDialog(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.text_input, null);

        final EditText editText = (EditText) view.findViewById(R.id.edit_text);
        // The proposed name is Stuff- followed by a yyyyMMdd-HHmmss local timestamp, so default
        // names sort by time. The .bak suffix is added later by createBackup.
        editText.setText("Stuff-" + (new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date())));
        editText.setHint(R.string.backup_dialog_hint);
        // Puts the cursor at the end so typing extends the suggested name.
        editText.setSelection(editText.getText().length());

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.backup_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.backup_dialog_button_backup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createBackup(context, editText.getText().toString());
                    }
                }).setNegativeButton(R.string.cancel, null).show();

        // The watcher is attached after show() because getButton returns null until the dialog has
        // been created. All it does is enable or disable the Backup button.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-runs FileUtils.isValidFileName, so an empty name, a leading dot or
                // a reserved character disables Backup. The prefilled text is only checked once it
                // is edited.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(FileUtils.isValidFileName(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Asks for confirmation before restoreBackup replaces the live database with the given file.
     */
    public static void showRestoreConfirm(final Context context, final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.restore_confirm);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restoreBackup(context, file);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Opens the file as SQLite and walks the table entries in sqlite_master, looking for one named
     * exactly tasks. Both the cursor and the database are closed on either return path.
     */
    private static boolean isValidBackup(File file) {
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        Cursor cursor = database.rawQuery("SELECT NAME FROM SQLITE_MASTER WHERE TYPE = 'table'", null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String table = cursor.getString(cursor.getColumnIndex("name"));
                if (table.equals("tasks")) {
                    cursor.close();
                    database.close();
                    return true;
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        database.close();
        return false;
    }

    /**
     * Collects only the .bak files directly inside the backup directory; a missing directory gives
     * an empty list.
     */
    private static List<File> listBackupFiles() {
        List<File> files = new ArrayList<>();
        File directory = new File(getBackupDirectory());

        if (directory.exists()) {
            for (File file : directory.listFiles()) {
                if (file.getName().endsWith(".bak")) {
                    files.add(file);
                }
            }
        }

        // Sorted by name, then reversed: the default timestamped names come newest first.
        Collections.sort(files);
        Collections.reverse(files);

        return files;
    }

    public static void showRestoreDialog(final Context context) {
        // A one-slot array lets the anonymous click listeners below change the selection, since
        // they can only capture final locals.
        final File[] selectedFile = new File[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.restore_dialog_title);
        final List<File> fileList = listBackupFiles();

        if (!fileList.isEmpty()) {
            CharSequence[] strings = new CharSequence[fileList.size()];

            for (int i = 0; i < strings.length; ++i) {
                strings[i] = fileList.get(i).getName();
            }

            // Preselects the first backup, matching the checked index 0 passed to
            // setSingleChoiceItems.
            selectedFile[0] = fileList.get(0);
            builder.setSingleChoiceItems(strings, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedFile[0] = fileList.get(which);
                }
            });
        } else {
            // With no backups, a layout replaces the list and selectedFile stays null.
            builder.setView(R.layout.restore_empty_layout);
        }

        builder.setPositiveButton(R.string.restore_dialog_button_restore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRestoreConfirm(context, selectedFile[0]);
            }
        });
        builder.setNeutralButton(R.string.restore_dialog_button_choose, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system document picker for any file type. The result arrives with
                // request code 0, and the context must be a SettingsActivity here or the cast
                // throws.
                Intent chooser = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                chooser.setType("*/*");
                ((SettingsActivity) context).startActivityForResult(chooser, 0);
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.show();

        // Restore stays disabled when nothing was preselected, so a null file never reaches
        // showRestoreConfirm.
        if (selectedFile[0] == null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    /**
     * Creates the backup directory if needed, appends .bak to the chosen name and copies tasks.db
     * into it through file channels. Any exception ends in the failure toast and a printed stack
     * trace.
     */
    private static void createBackup(Context context, String fileName) {
        try {
            File databaseFile = context.getDatabasePath("tasks.db");
            File directory = new File(getBackupDirectory());

            if (!directory.exists()) {
                directory.mkdirs();
            }

            fileName += ".bak";
            File backupFile = new File(getBackupDirectory() + fileName);
            // createNewFile returns false if the name already exists; the output stream below then
            // truncates and overwrites that file.
            backupFile.createNewFile();
            try (FileInputStream inputStream = new FileInputStream(databaseFile);
                 FileOutputStream outputStream = new FileOutputStream(backupFile)) {
                FileChannel fromChannel = inputStream.getChannel();
                FileChannel toChannel = outputStream.getChannel();
                // transferFrom copies up to the source size starting at offset 0. Closing the
                // streams in the try-with-resources also closes their channels.
                toChannel.transferFrom(fromChannel, 0, fromChannel.size());
            }

            Toast.makeText(context, context.getString(R.string.backup_completed, fileName), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, R.string.backup_failed, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Validates first, so a file without a tasks table leaves the current database untouched and
     * only triggers the invalid-backup toast.
     */
    private static void restoreBackup(Context context, File file) {
        try {
            if (isValidBackup(file)) {
                File databaseFile = context.getDatabasePath("tasks.db");
                try (FileInputStream inputStream = new FileInputStream(file);
                     FileOutputStream outputStream = new FileOutputStream(databaseFile)) {
                    FileChannel fromChannel = inputStream.getChannel();
                    FileChannel toChannel = outputStream.getChannel();
                    toChannel.transferFrom(fromChannel, 0, fromChannel.size());
                }
                // Widgets are told to reload only after the try block has closed both streams and
                // the copy is complete.
                WidgetProvider.notifyDataChanged(context);

                Toast.makeText(context, context.getString(R.string.restore_completed, file.getName()), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.restore_invalid_backup, file.getName()), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Covers exceptions from the validity check as well as from the copy.
            Toast.makeText(context, R.string.restore_failed, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
