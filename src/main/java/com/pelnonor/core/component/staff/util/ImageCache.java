/*
 * Saves bitmaps as lossless PNG files named after the key, reads them back by decoding the file,
 * and removes them by deleting it. One shared instance, created by get, owns the folder.
 */
package com.pelnonor.core.component.staff.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps kept by key as PNG files in the app's cache folder, so they outlive the process.
 */
public class ImageCache {
    private static ImageCache instance;

    private final File dir;

    private ImageCache(File dir) {
        this.dir = dir;
    }

    public static synchronized ImageCache get(Context context) {
        File dir = new File(context.getCacheDir(), "ImageCache");
        // The instance is rebuilt if the cache path differs from the one it holds, and the folder
        // is re-created on any call if it has been deleted.
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new ImageCache(dir);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return instance;
    }

    public void put(String key, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException ex) {
            file(key).delete();
        }
    }

    /**
     * Null when nothing is stored under the key.
     */
    public Bitmap getAsBitmap(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public boolean remove(String key) {
        return file(key).delete();
    }

    private File file(String key) {
        // The file name is key.hashCode() in decimal, e.g. "a" becomes file 97, so keys with equal
        // hash codes share one file.
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
