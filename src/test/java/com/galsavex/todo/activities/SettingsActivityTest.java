/*
 * Drives the settings screen under Robolectric the way a user would: it clicks preference rows,
 * presses dialog buttons and feeds back permission and document-picker results. It then checks
 * stored preferences, component states, database bytes, started intents and toasts. setUp grants
 * storage access, opens the task database and starts the activity before each test, so tasks.db
 * exists for the backup and restore checks. click and press idle the main looper after acting, so
 * any dialog or toast posted in response is visible to the next assertion. sqlite writes small
 * database files with chosen table names, which the restore tests offer as backups.
 */
package com.galsavex.todo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavex.todo.R;
import com.galsavex.todo.utils.BackupHelper;
import com.galsavex.todo.utils.TaskDatabase;
import com.galsavex.todo.utils.TutorialHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Granted in setUp and denied in the permission test, which also expects it as the only
     * requested name.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private Application app;
    private SettingsActivity activity;
    private File db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(STORAGE);
        // Reads categories through TaskDatabase before the activity starts; later tests read
        // tasks.db's bytes, and Files.readAllBytes throws if the file is missing.
        new TaskDatabase(app).getCategories();
        db = app.getDatabasePath("tasks.db");
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lets posted start-up work finish, so preferences and summaries are in place before a
        // test looks.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the preference's row in the settings list, as a user does. */
    private void click(String key) {
        // Uses the preference's index on the screen as both list position and id, which matches
        // the list row only while each preference sits directly on the screen. A key that matches
        // nothing clicks nothing, but the looper is still idled.
        PreferenceScreen screen = activity.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (key.equals(screen.getPreference(i).getKey())) {
                activity.getListView().performItemClick(null, i, i);
            }
        }
        idle();
    }

    private static AlertDialog dialog() {
        // The most recently shown dialog anywhere, so after a press that opens a follow-up dialog
        // this returns the new one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /**
     * Formats a string resource with arguments, giving the text the activity is expected to show.
     */
    private String toast(int res, Object... args) {
        return app.getString(res, args);
    }

    /**
     * Creates parent folders and one table per name, each with a single untyped column x;
     * sqlite(f, "tasks", "a") yields tables tasks and a. Names go into the SQL unquoted, and the
     * file is returned for chaining.
     */
    private static File sqlite(File file, String... tables) {
        file.getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String table : tables) {
            database.execSQL("CREATE TABLE " + table + "(x)");
        }
        database.close();
        return file;
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Registers an activity in another package for exactly this intent, so resolving it finds one
     * match.
     */
    private void resolve(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Up arrow closes; every preference is there with its default; version shows and starts nothing. */
    @Test
    public void opensWithUpArrowAndAllPreferences() {
        // DISPLAY_HOME_AS_UP is one bit of the display options; a nonzero mask means the up arrow
        // shows.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Counts only the preferences placed directly on the screen.
        assertEquals(9, activity.getPreferenceScreen().getPreferenceCount());
        assertTrue(((TwoStatePreference) activity.findPreference("key_auto_advance")).isChecked());
        for (String key : new String[]{"key_auto_clear_completed", "key_add_tasks_to_bottom", "key_hide_launcher_icon"}) {
            assertFalse(key, ((TwoStatePreference) activity.findPreference(key)).isChecked());
        }
        for (String key : new String[]{"key_backup", "key_restore", "key_rate", "key_contact"}) {
            assertTrue(key, activity.findPreference(key).isEnabled());
        }
        assertEquals(app.getString(R.string.version), activity.findPreference("key_version").getSummary());
        click("key_version");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // android.R.id.home is the id the up arrow sends as a menu item.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoAdvanceChangeForgetsLastRun() {
        // Seeds a last-run time, so the test can see it removed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("key_auto_advance_last_run", 5).commit();
        click("key_auto_advance");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("key_auto_advance_last_run"));
        // The default passed is true, so reading false proves the click stored false and the key
        // is not merely absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_auto_advance", true));
    }

    @Test
    public void hideLauncherIconDisablesAliasAndClearsDrawerFlag() {
        TutorialHelper tutorial = new TutorialHelper(app);
        tutorial.setFlag("organize_drawer_opened_by_user");
        ComponentName alias = new ComponentName(app, "com.galsavex.todo.LauncherIcon");
        PackageManager pm = app.getPackageManager();

        // The first click checks the toggle, which is off by default; this disables the launcher
        // alias and clears the drawer flag.
        click("key_hide_launcher_icon");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
        assertFalse(tutorial.hasFlag("organize_drawer_opened_by_user"));

        tutorial.setFlag("organize_drawer_opened_by_user");
        // Unchecking re-enables the alias but leaves the flag that was set again untouched.
        click("key_hide_launcher_icon");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
        assertTrue(tutorial.hasFlag("organize_drawer_opened_by_user"));
    }

    @Test
    public void backupWritesNamedCopyOfDatabase() throws Exception {
        // The summary is formatted with the backup folder path.
        assertEquals(toast(R.string.settings_backup_summary, BackupHelper.getBackupDirectory()),
                activity.findPreference("key_backup").getSummary());
        click("key_backup");
        EditText name = dialog().findViewById(R.id.edit_text);
        // The proposed name is Stuff-, eight digits, a dash and six digits, with no extension.
        assertTrue(name.getText().toString().matches("Stuff-\\d{8}-\\d{6}"));
        assertTrue(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // A slash in the name disables Confirm; a plain name enables it again.
        name.setText("a/b");
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        name.setText("mine");
        press(AlertDialog.BUTTON_POSITIVE);

        // Typing mine produces mine.bak, equal byte for byte to tasks.db.
        assertArrayEquals(bytes(db), bytes(new File(BackupHelper.getBackupDirectory(), "mine.bak")));
        assertEquals(toast(R.string.backup_completed, "mine.bak"), ShadowToast.getTextOfLatestToast());
    }

    /** The preselected first entry of the list is what Confirm restores. */
    @Test
    public void restoreReplacesDatabaseWithSelectedBackup() throws Exception {
        File dir = new File(BackupHelper.getBackupDirectory());
        sqlite(new File(dir, "a.bak"), "tasks", "a");
        sqlite(new File(dir, "b.bak"), "tasks", "b");
        // notes.txt is a valid database but lacks .bak, and the list count of two shows it is left
        // out.
        sqlite(new File(dir, "notes.txt"), "tasks");
        click("key_restore");
        ListView list = dialog().getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(0, list.getCheckedItemPosition());
        // Listing order is not asserted, so the expected file is whichever name sits first.
        String first = list.getAdapter().getItem(0).toString();

        // The first Confirm only opens a second dialog asking to confirm; the second Confirm
        // restores.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.restore_confirm), shadowOf(dialog()).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(bytes(new File(dir, first)), bytes(db));
        assertEquals(toast(R.string.restore_completed, first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreWithoutBackupsShowsEmptyLayoutAndDisablesRestore() {
        click("key_restore");
        // With no backups, the dialog's custom view holds a TextView as its first child in place
        // of a list.
        TextView empty = (TextView) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals(app.getString(R.string.restore_empty), empty.getText().toString());
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    /** The picked document is copied into the cache under its base name, its stream closed, then restored after Confirm. */
    @Test
    public void chooseFileOpensPickerAndRestoresPickedCopy() throws Exception {
        click("key_restore");
        // Neutral is the choose-file button; it starts the document picker with request code 0.
        press(AlertDialog.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals(0, picker.requestCode);

        AlertDialog restoreDialog = dialog();
        // A cancelled pick opens nothing new, so the restore dialog stays the latest.
        shadowOf(activity).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        assertSame(restoreDialog, dialog());

        final byte[] picked = bytes(sqlite(new File(app.getFilesDir(), "src.db"), "tasks", "picked"));
        Uri uri = Uri.parse("content://docs/document/7");
        // A one-element array lets the anonymous stream record its close call.
        final boolean[] closed = {false};
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picked) {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        // The cursor reports DISPLAY_NAME at column 0 and no other column, and gives the same path
        // for any column asked.
        shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return OpenableColumns.DISPLAY_NAME.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return "sub/picked.bak";
            }

            @Override
            public void close() {
            }
        });
        // The picked name includes a folder, sub/picked.bak, and the cache copy is named
        // picked.bak, keeping only the part after the slash.
        shadowOf(activity).callOnActivityResult(0, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        assertArrayEquals(picked, bytes(new File(app.getCacheDir(), "picked.bak")));
        assertTrue(closed[0]);
        // Confirm here acts on the dialog shown after the pick and restores the cached copy.
        press(AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(picked, bytes(db));
        assertEquals(toast(R.string.restore_completed, "picked.bak"), ShadowToast.getTextOfLatestToast());
    }

    /** Answers the permission request as the system does. */
    private void answer(int requestCode, int... results) {
        // Packs the names and results the way the framework's permission request returns them,
        // then dispatches them under the requestPermissions key so the activity's permission
        // callback runs.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, data);
    }

    /** Backup and restore ask for storage (codes 0 and 1) and go on or toast as the answer says. */
    @Test
    public void withoutStoragePermissionAsksThenFollowsAnswer() {
        shadowOf(app).denyPermissions(STORAGE);
        click("key_backup");
        // Backup requests with code 0, and no dialog appears until the answer arrives.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        answer(0, PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string.storage_permission_required), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click("key_backup");
        answer(0, PackageManager.PERMISSION_GRANTED);
        assertEquals(app.getString(R.string.backup_dialog_title), shadowOf(dialog()).getTitle());

        click("key_restore");
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // An answer with no results counts as a refusal: the toast count reaches 2, one per
        // refusal.
        answer(1);
        assertEquals(2, ShadowToast.shownToastCount());
        click("key_restore");
        answer(1, PackageManager.PERMISSION_GRANTED);
        assertEquals(app.getString(R.string.restore_dialog_title), shadowOf(dialog()).getTitle());
    }

    @Test
    public void rateOpensStorePageOrToastsWithoutStore() {
        // With activity checking on, starting an intent that nothing resolves fails, and the
        // activity reports this with a toast.
        shadowOf(app).checkActivities(true);
        click("key_rate");
        assertEquals(app.getString(R.string.google_play_missing), ShadowToast.getTextOfLatestToast());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galsavex.todo"));
        resolve(store);
        click("key_rate");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(store.getData(), started.getData());
        // Still one toast: the resolved store page produced none of its own.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void contactStartsMailAppOnlyWhenOneResolves() {
        // Activity checking is off here, so starting nothing shows that the activity itself checks
        // for a mail app before starting one.
        click("key_contact");
        assertNull(shadowOf(activity).getNextStartedActivity());

        resolve(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        click("key_contact");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("mailto:", started.getDataString());
    }

    /** Only a SQLite file with a tasks table, wherever it stands, is restored; tasks.db is kept otherwise. */
    @Test
    public void restoreChecksBackupValidity() throws Exception {
        byte[] before = bytes(db);
        // Tables notes and categories only, with no tasks table.
        File notes = sqlite(new File(app.getCacheDir(), "notes.bak"), "notes", "categories");
        BackupHelper.showRestoreConfirm(activity, notes);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(toast(R.string.restore_invalid_backup, "notes.bak"), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, bytes(db));

        // tasks is the second table created, yet the file still counts as a backup.
        File late = sqlite(new File(app.getCacheDir(), "late.bak"), "notes", "tasks");
        BackupHelper.showRestoreConfirm(activity, late);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(toast(R.string.restore_completed, "late.bak"), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(bytes(late), bytes(db));
    }
}
