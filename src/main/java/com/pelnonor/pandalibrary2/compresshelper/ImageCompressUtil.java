/*
 * Makes one scaled copy of a picture from a content Uri in two decode passes. The first reads only
 * the size, which fixes the target size. The second decodes at the largest power-of-two subsample
 * that stays at or above that target. The result is then scaled exactly, compressed and written.
 * Any failure to read, decode or write gives null in place of a file.
 */
package com.pelnonor.pandalibrary2.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Scales a picture down to fit maxWidth x maxHeight (keeping its proportions) and writes it in
 * the given format and quality into destinationDirectory. The file keeps the source name (or
 * fileName) with the format's extension (or fileSuffix). Returns null when the picture cannot be
 * read.
 */
class ImageCompressUtil {

    static File compressImage(Context context, Uri imageUri, float maxWidth, float maxHeight,
                              Bitmap.CompressFormat compressFormat, Bitmap.Config bitmapConfig,
                              int quality, String destinationDirectory, String fileName, String fileSuffix) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (!decode(context, imageUri, options)) {
            return null;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Never above 1, so small pictures are not enlarged. Example: 4000x3000 into 1280x1280
        // gives min(0.32, 0.4267) = 0.32, so the target is 1280x960.
        float ratio = Math.min(1f, Math.min(maxWidth / width, maxHeight / height));
        // Math.max keeps at least one pixel when a very long, thin picture rounds to zero.
        int targetWidth = Math.max(1, Math.round(width * ratio));
        int targetHeight = Math.max(1, Math.round(height * ratio));

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = bitmapConfig;
        options.inSampleSize = 1;
        // Halves while both sides stay at or above the target. For 4000x3000 to 1280x960, size 2
        // gives 2000x1500, but size 4 gives 1000 < 1280, so it stops at 2.
        while (width / (options.inSampleSize * 2) >= targetWidth && height / (options.inSampleSize * 2) >= targetHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = decodeBitmap(context, imageUri, options);
        if (decoded == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);

        String[] nameParts = FileUtil.splitNameAndExtension(FileUtil.getFileName(context, imageUri));
        String name = fileName != null ? fileName : nameParts[0];
        // Built from the enum name, e.g. JPEG gives ".jpeg" and PNG gives ".png".
        String suffix = fileSuffix != null ? fileSuffix : "." + compressFormat.name().toLowerCase();
        File dir = new File(destinationDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An existing file with the same name is overwritten.
        File out = new File(dir, name + suffix);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            scaled.compress(compressFormat, quality, stream);
        } catch (IOException e) {
            return null;
        }
        return out;
    }

    private static boolean decode(Context context, Uri uri, BitmapFactory.Options options) {
        // A bounds-only decode returns no bitmap, so success is judged by outWidth having been
        // filled.
        return decodeBitmap(context, uri, options) != null || options.outWidth > 0;
    }

    private static Bitmap decodeBitmap(Context context, Uri uri, BitmapFactory.Options options) {
        // try-with-resources closes the stream. Unreadable or denied Uris give null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
