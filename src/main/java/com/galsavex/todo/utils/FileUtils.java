/*
 * Stateless helpers that convert dp to pixels, copy a content URI's data into the app cache, and
 * check a proposed file name.
 */
package com.galsavex.todo.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Uses the current display density and truncates toward zero; at density 2.0, 16 dp gives 32
     * px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns a cache file named after the provider's display name, or null on any failure,
     * including a query with no row.
     */
    public static File copyUriToCache(Context context, Uri uri) {
        File cacheFile;

        try {
            String displayName;
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                cursor.moveToFirst();
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                displayName = cursor.getString(nameIndex);
            }

            // Keep only the last path segment so the copy stays inside the cache directory
            cacheFile = new File(context.getCacheDir(), new File(displayName).getName());
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
                 OutputStream outputStream = new FileOutputStream(cacheFile)) {
                int read;
                byte[] buffer = new byte[1024];

                // The loop stops at end of stream, where read returns -1.
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            cacheFile = null;
        }

        return cacheFile;
    }

    /**
     * Rejects empty names, names starting with a dot, and names containing / \ : * ? " < > | or a
     * tab. Example: Stuff-1 passes and a:b fails.
     */
    public static boolean isValidFileName(String name) {
        return name.length() != 0 && !name.startsWith(".") && !name.matches(".*[/\\\\:*?\"<>|\t].*");
    }
}
