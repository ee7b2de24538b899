/*
 * Builds the settings screen from R.xml.preferences and wires each preference key to its action:
 * resetting auto-advance state, showing or hiding the launcher alias, backup and restore, opening
 * the store page, composing a feedback email and an inert version entry. Backup and restore first
 * check the storage permission; on API 23 and up they request it with code 0 for backup or 1 for
 * restore, and onRequestPermissionsResult reopens the matching dialog once it is granted. A
 * restore file delivered to onActivityResult with code 0 is copied to the cache and passed to the
 * restore confirmation.
 */
package com.galsavex.todo.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.galsavex.todo.R;
import com.galsavex.todo.utils.BackupHelper;
import com.galsavex.todo.utils.FileUtils;
import com.galsavex.todo.utils.TutorialHelper;

public class SettingsActivity extends PreferenceActivity {
    private boolean isStoragePermissionGranted() {
        // Below API 23 permissions are granted at install time.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Request code 0 carries a content Uri in its data; every other code goes to the
        // superclass.
        switch (requestCode) {
            case 0:
                // The chosen file is copied into the cache before the restore confirmation is
                // shown.
                if (resultCode == RESULT_OK && resultIntent != null) {
                    BackupHelper.showRestoreConfirm(this, FileUtils.copyUriToCache(this, resultIntent.getData()));
                    return;
                }
                // A cancelled result or one without data does nothing.
                return;
            default:
                super.onActivityResult(requestCode, resultCode, resultIntent);
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.preferences);
        // Any change to auto-advance removes the stored key_auto_advance_last_run entry; returning
        // true lets the new value be saved.
        findPreference("key_auto_advance").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().remove("key_auto_advance_last_run").apply();
                return true;
            }
        });
        findPreference("key_hide_launcher_icon").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String pkgName = SettingsActivity.this.getPackageName();
                // The alias is the package name plus ".LauncherIcon", so it must match that
                // component name exactly.
                ComponentName alias = new ComponentName(pkgName, pkgName + ".LauncherIcon");
                // Hiding the icon disables the launcher alias. DONT_KILL_APP keeps the app running
                // while the setting changes.
                SettingsActivity.this.getPackageManager().setComponentEnabledSetting(alias, (Boolean) newValue ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                // Only hiding the icon (newValue true) clears the tutorial's drawer flag; showing
                // it again leaves the flag as it is.
                if ((Boolean) newValue) {
                    new TutorialHelper(SettingsActivity.this).clearDrawerFlag();
                }
                return true;
            }
        });
        // The summary formats the backup directory into its string, so the user sees where backups
        // go.
        findPreference("key_backup").setSummary(getString(R.string.settings_backup_summary, BackupHelper.getBackupDirectory()));
        findPreference("key_backup").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Below API 23 the check always passes, so the else-if branch, which calls
                // requestPermissions (available only from API 23), is reached only on newer
                // devices with the permission denied.
                if (SettingsActivity.this.isStoragePermissionGranted()) {
                    BackupHelper.showBackupDialog(SettingsActivity.this);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    SettingsActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
                return true;
            }
        });
        findPreference("key_restore").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (SettingsActivity.this.isStoragePermissionGranted()) {
                    BackupHelper.showRestoreDialog(SettingsActivity.this);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Code 1 sends the grant back to the restore branch of
                    // onRequestPermissionsResult; backup uses code 0.
                    SettingsActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                return true;
            }
        });
        findPreference("key_rate").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // With no app that handles market: Uris, startActivity throws
                // ActivityNotFoundException and the user gets a toast instead.
                try {
                    SettingsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galsavex.todo")));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SettingsActivity.this, R.string.google_play_missing, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        findPreference("key_contact").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // ACTION_SENDTO with a bare mailto: Uri limits the chooser to email apps; the
                // subject joins the app name and version string, for example "Name - v1.0".
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, SettingsActivity.this.getString(R.string.app_name) + " - v" + SettingsActivity.this.getString(R.string.version));
                // Without an app to resolve the intent, nothing starts and no message is shown,
                // which keeps startActivity from throwing.
                if (intent.resolveActivity(SettingsActivity.this.getPackageManager()) != null) {
                    SettingsActivity.this.startActivity(intent);
                }
                return true;
            }
        });
        findPreference("key_version").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning true marks the click as handled even though nothing else happens.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action-bar up arrow closes the screen rather than navigating to a parent.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial and shows the same toast.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.storage_permission_required, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    BackupHelper.showBackupDialog(this);
                    return;
                }
            case 1:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.storage_permission_required, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    BackupHelper.showRestoreDialog(this);
                    return;
                }
            default:
                return;
        }
    }
}
