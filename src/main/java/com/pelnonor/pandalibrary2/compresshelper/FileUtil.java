/*
 * Helpers for file names and paths: splitting a name at its last dot, and resolving a display name
 * or a file-system path from a Uri through the ContentResolver.
 */
package com.pelnonor.pandalibrary2.compresshelper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;

public class FileUtil {
    /**
     * Split file to name and extension.
     */
    static String[] splitNameAndExtension(String fileName) {
        String name = fileName;
        String extension = "";
        // The split uses the last dot and keeps it in the extension. "photo.jpg" gives ["photo",
        // ".jpg"], "a.tar.gz" gives ["a.tar", ".gz"], and "README" gives ["README", ""].
        int index = fileName.lastIndexOf(".");

        // Separate out file name and extension
        if (index != -1) {
            name = fileName.substring(0, index);
            extension = fileName.substring(index);
        }

        return new String[] {
                name, extension
        };
    }

    /**
     * Gets a file name from {@link Uri}
     */
    static String getFileName(Context context, Uri uri) {
        String result = null;
        // Only content URIs are queried for DISPLAY_NAME; other schemes, and failed lookups, fall
        // through to the path.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            // The last path segment becomes the name, so "/x/y/pic.png" yields "pic.png".
            int cut = result.lastIndexOf(File.separator);
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    static String getFilePath(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        // When the query returns no cursor, the raw Uri path is used; otherwise the first row's
        // MediaStore DATA column is returned.
        if (cursor == null) return uri.getPath();
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }
}
