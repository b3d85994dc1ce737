package cn.lorrolor.utils.imageutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片压缩
 */
public class ImageCompress{
    /**
     * 返回最终压缩后的文件地址
     */
    public static String compressImageFile(String imageFile) {

        String result_path = imageFile;
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = null;
        options.inJustDecodeBounds = true;
        try {
            // gif图片不压缩
            if (imageFile.endsWith("gif")) {
                return imageFile;
            }
            // 计算原始图片大小，若大于100K,则进行压缩
            File f = new File(imageFile);
            long length = (f.length());

            // 1024 * 100 = 102,400 bytes. length() is 0 for a missing file, so such a path comes
            // back unchanged.
            if (length > 1024 * 100) {

                // 刷选和设置照片大小
                options.inJustDecodeBounds = false;
                options.inSampleSize = BitmapUtil.calculateInSampleSize(options,
                        800, 600);
                // inSampleSize 超出范围时取1
                if (options.inSampleSize <= 0 || options.inSampleSize >= 40) {
                    options.inSampleSize = 1;
                }
                try {
                    bitmap = BitmapFactory.decodeFile(imageFile, options);
                } catch (OutOfMemoryError error) {
                    // A decode too large for memory leaves the image uncompressed.
                    return imageFile;
                }

                // 保存图片
                long ms = System.currentTimeMillis();
                String fileName = ms + "as";

                // saveImg recycles the bitmap it writes. The isRecycled check in finally skips
                // that one and recycles only the original left over when rotation made a copy.
                result_path = BitmapUtil.saveImg(f, bitmap, fileName);
                if (null == result_path) {
                    // A failed save keeps the original path, so the caller always gets a path.
                    result_path = imageFile;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        finally {
            if (null != bitmap) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        return result_path;

    }
}
