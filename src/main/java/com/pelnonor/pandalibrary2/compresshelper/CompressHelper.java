package com.pelnonor.pandalibrary2.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Holds compression settings for ImageCompressUtil and is created only through Builder. Defaults
 * are at most 720x960, JPEG at quality 80, and ARGB_8888.
 */
public class CompressHelper {

    private Context context;
    private float maxWidth = 720.0f;
    private float maxHeight = 960.0f;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private int quality = 80;
    private String destinationDirectory;
    private String outputFileName;
    private String outputFileSuffix;

    private CompressHelper(Context context) {
        this.context = context;
        // The destination is computed once, at construction. Builder cannot change it, and
        // outputFileName and outputFileSuffix stay null.
        destinationDirectory = getCacheFolder() + File.separator + "custom";
    }

    private String getCacheFolder() {
        String cacheDir;
        // External cache is used when storage is mounted or not removable and the external cache
        // is available; otherwise the internal cache is used.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
                && context.getExternalCacheDir() != null) {
            cacheDir = context.getExternalCacheDir().getPath();
        } else {
            cacheDir = context.getCacheDir().getPath();
        }
        File mFolder = new File(cacheDir, "CacheImage");
        if (mFolder.exists()) {
            return mFolder.getAbsolutePath();
        }
        if (mFolder.mkdir()) {
            return mFolder.getAbsolutePath();
        }
        // If the CacheImage folder cannot be created, output goes under the cache root instead.
        return cacheDir;
    }

    /**
     * Compresses the given file into the destination directory
     * and returns the compressed {@link File}.
     *
     * @param imageFile to compress.
     * @return compressed {@link File} object.
     */
    public File compressFile(File imageFile) {
        return ImageCompressUtil.compressImage(
                context,
                Uri.fromFile(imageFile),
                maxWidth,
                maxHeight,
                compressFormat,
                bitmapConfig,
                quality,
                destinationDirectory,
                outputFileName,
                outputFileSuffix);
    }

    /**
     * A builder class to manage all values related to {@link CompressHelper}.
     */
    public static class Builder {
        /**
         * Every setter mutates this single helper, so build() returns the same object each time.
         * Setters called after build() also change helpers already handed out.
         */
        private CompressHelper helper;

        public Builder(Context context) {
            helper = new CompressHelper(context);
        }

        /**
         * Set the maximum allowed width in pixel.
         */
        public Builder setMaxWidth(float maxWidth) {
            helper.maxWidth = maxWidth;
            return this;
        }

        /**
         * Set the maximum allowed height in pixel.
         */
        public Builder setMaxHeight(float maxHeight) {
            helper.maxHeight = maxHeight;
            return this;
        }

        /**
         * Set the compression format, default {@link Bitmap.CompressFormat JPG}.
         */
        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            helper.compressFormat = compressFormat;
            return this;
        }

        /**
         * Set the compression quality, which takes int from 0 to 100.
         */
        public Builder setQuality(int quality) {
            // The value is stored without any range check.
            helper.quality = quality;
            return this;
        }

        /**
         * Builds a {@link CompressHelper} instance your may start the compression with.
         */
        public CompressHelper build() {
            return helper;
        }
    }
}
