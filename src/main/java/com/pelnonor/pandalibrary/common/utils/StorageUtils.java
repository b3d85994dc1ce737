package com.pelnonor.pandalibrary.common.utils;

import android.content.Context;

import java.io.File;

/**
 * App-private folders: voice recordings, and screenshots waiting for upload.
 */
public class StorageUtils {

    public static File getRecordDirectory(Context context) {
        return makeDir(context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir(), "record");
    }

    /**
     * The folder is emptied after each screenshot upload, so it holds nothing else.
     */
    public static File getCacheDir(Context context) {
        return makeDir(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "screenshot");
    }

    private static File makeDir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
