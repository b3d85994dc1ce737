/*
 * Static helpers that build full image URLs, reformat date strings to month-day text, snapshot a
 * View as a Bitmap and compress a Bitmap to JPEG bytes.
 */
package com.pelnonor.uploadstaff2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.util.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CommonUtil {
    public static String getImageUrl(Context context, String filename) {
        // A null context or filename gives "" instead of throwing. Otherwise the same prefix rule
        // applies as in the models' getFullPicUrl.
        if(context == null || filename == null) {
            return "";
        }
        if (filename.startsWith("http")) {
            return filename;
        } else {
            String imageService = (String) PreferenceUtils.get(context, "image_service", "");
            return imageService + filename;
        }
    }

    // 把创建时间format一下
    public static String formatDate(String time) {
        // Dashes are replaced with slashes so that Date.parse accepts the date, and a null time
        // throws NullPointerException. The result is the month and day in GMT+08:00.
        Date date = new Date(Date.parse(time.replace("-", "/")));

        DateFormat sdf = new SimpleDateFormat("MM月dd日");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sdf.format(date);
    }

    public static Bitmap captureView(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bitmap = v.getDrawingCache();
        if (bitmap != null) {
            // Copied before destroyDrawingCache so the result outlives the cache. A null cache
            // returns null and leaves caching enabled.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, v.getWidth(), v.getHeight());
            v.setDrawingCacheEnabled(false);
            v.destroyDrawingCache();
        }
        return bitmap;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Uses quality 20 of 100. Any exception, such as one from a null bitmap, is logged and
            // null is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.t("Util").d("saveBitmapToByteArray->%s", e.getMessage());
        }
        return null;
    }
}
