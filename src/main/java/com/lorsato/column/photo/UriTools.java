package com.lorsato.column.photo;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class UriTools {
    private static String getAuthority(Activity activity) {
        // Must equal the provider authority declared for the app. Otherwise getUriForFile throws
        // IllegalArgumentException, as it does for files outside the provider's configured paths.
        return activity.getPackageName() + ".fileprovider";
    }

    /**
     * The file path behind a file: URI, one of this app's FileProvider URIs (which carry the
     * file's path) or a MediaStore URI (its data column); null when there is none.
     */
    public static String getRealPath(Activity activity, Uri uri) {
        if ("file".equals(uri.getScheme()) || getAuthority(activity).equals(uri.getAuthority())) {
            return uri.getPath();
        }

        // Only the first row is read.
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Uri getImageUriFromFile(Activity activity, File file) {
        return FileProvider.getUriForFile(activity, getAuthority(activity), file);
    }
}
