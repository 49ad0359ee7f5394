/*
 * Static helpers over a Bitmap: its byte count, a filtered scaled copy, and a JPEG write to a
 * path.
 */
package com.lorsato.column.photo;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes the bitmap as JPEG; the file on success, null on failure.
     */
    public static File saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 90. A false from compress, or an IOException while opening or writing,
            // gives null, and the stream is closed either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
