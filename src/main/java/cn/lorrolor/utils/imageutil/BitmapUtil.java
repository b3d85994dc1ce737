/*
 * Static helpers that decode, downsample, rotate by EXIF, compress and save bitmaps, mostly as
 * JPEG, under directories taken from the global util (picdir, or picthumbdir for thumbnails).
 * compressImage and getImageThumbnail both decode through getSmallBitmap, which uses
 * calculateInSampleSize, readPictureDegree and rotaingBitmap. saveImageToSD downloads through
 * Glide on a pool thread, copies the file into the public Pictures directory, then reports on the
 * UI thread and asks the media scanner to index it. Most failures are only logged, and the caller
 * gets back the source path or null instead.
 */
package cn.lorrolor.utils.imageutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import cn.bumptech.xnglide.Glide;
import cn.bumptech.xnglide.request.FutureTarget;
import cn.lorrolor.filecenter.FileUtil;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.common.ToastUtils;

import com.lorrolor.xnchatui.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BitmapUtil {
    /**
     * Dithering and bitmap filtering smooth the scaled drawing in centerCrop.
     */
    private static final int PAINT_FLAGS = Paint.DITHER_FLAG |
            Paint.FILTER_BITMAP_FLAG;
    /**
     * Compress image by size, this will modify image width/height.
     * Used to get thumbnail
     *
     * @param filePath source image path
     * @return path of the compressed file
     */
    public static String compressImage(String filePath) {
        // Stays null when storage isn't mounted or the file can't be opened, so the method then
        // returns the source path unchanged.
        File file = null;
        // 获得sd根路径
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Downsamples toward 600x600 and applies EXIF rotation; an undecodable source returns
            // the original path.
            Bitmap bitmap = getSmallBitmap(filePath,600,600);
            if (bitmap == null) {
                return filePath;
            }
            String storagePath = GlobalUtilFactory.getGlobalUtil().picdir;

            // 保存文件夹
            File saveFile = new File(storagePath);
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }
            file = new File(storagePath, System.currentTimeMillis() + "as.jpg");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                System.out.println("_________保存到____sd______指定目录文件夹下____________________");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("ImageTools", "报异常了");
                file = null;

            }
            // The close runs in its own try so that a flush or close failure still leaves the
            // already-set file path as the result.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file != null ? file.getPath() : filePath;
    }

    /**
     * Decodes twice. The first pass with inJustDecodeBounds only fills outWidth and outHeight
     * without allocating pixels. The second decodes with the sample size computed from them.
     * Returns null if the file can't be decoded, and also if the rotation runs out of memory,
     * because rotaingBitmap then returns null.
     */
    public static Bitmap getSmallBitmap(String srcPath, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);// 计算inSampleSize值

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }
        bitmap.getByteCount();
        int degree = readPictureDegree(srcPath);
        Log.i("相片角度","相片角度 "+degree);
        if (degree != 0) {
            bitmap = rotaingBitmap(bitmap, degree);
        }
        return bitmap;

    }

    /**
     * Re-encodes at quality 80, 70, 60 and lower until the integer KB count is at most 100. For
     * example, 150 KB at 80 and 90 KB at 70 stops at 70. A null bitmap or an IOException gives
     * null.
     */
    public static byte[] bitampToByteArray(Bitmap bitmap) {
        byte [] arr = null;
        if (bitmap != null) {
            try {
                int maxSize = 100;
                int quality = 80;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                while (bos.toByteArray().length/1024 > maxSize) {
                    bos.reset();
                    quality = quality-10;
                    if (quality < 0) {
                        quality = 0;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                    // Quality 0 can't be lowered, so its output is kept even if it still exceeds
                    // the limit.
                    if (quality == 0) {
                        break;
                    }
                }
                arr = bos.toByteArray();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return arr;
    }
    /**
     * Rotates the bitmap by the EXIF angle of f and writes it at quality 100 to
     * picdir/saveName.jpg. Returns the absolute path, or null on any exception, including a null
     * bitmap from a failed rotation.
     */
    public static String saveImg(File f, Bitmap bitmap, String saveName) {
        FileOutputStream fos = null;
        String result_path = null;
        ByteArrayOutputStream baos = null;
        try {
            String path = GlobalUtilFactory.getGlobalUtil().picdir;
            if (!new File(path).exists()) {
                new File(path).mkdirs();
            }
            File file = new File(path, saveName + ".jpg");
            // Deleting first makes the write replace any earlier image of the same name.
            if (file.exists()) {
                file.delete();
            }
            byte[] buffer = null;
            int degree = readPictureDegree(f.getAbsolutePath());
            if (degree != 0) {
                bitmap = rotaingBitmap(bitmap, degree);
            }

            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            buffer = baos.toByteArray();
            fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.flush();
            result_path = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Recycles whatever the local variable holds. When a rotation happened, that is
                // the rotated copy and not the caller's bitmap; otherwise the caller's bitmap is
                // recycled and can't be drawn afterwards.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                if (null != baos) {
                    baos.close();
                }
                if (null != fos) {
                    fos.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }

        return result_path;
    }

    /**
     * Same target path and size loop as bitampToByteArray, with no EXIF rotation, and the bitmap
     * is not recycled. Returns null on any exception.
     */
    public static String saveImg(Bitmap bitmap, String saveName) {
        FileOutputStream fos = null;
        String result_path = null;
        ByteArrayOutputStream baos = null;
        try {
            String path = GlobalUtilFactory.getGlobalUtil().picdir;
            if (!new File(path).exists()) {
                new File(path).mkdirs();
            }
            File file = new File(path, saveName + ".jpg");
            if (file.exists()) {
                file.delete();
            }
            baos = new ByteArrayOutputStream();
            int options = 80;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // Integer division means anything below 101 KB (103424 bytes) already passes.
            while (baos.toByteArray().length / 1024 > 100) {
                baos.reset();//重置baos即清空baos
                options=options-10;
                if(options<0){
                    options=0;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                if (options == 0) {
                    break;
                }


            }
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            result_path = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != baos) {
                    baos.close();
                }
                if (null != fos) {
                    fos.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }

        return result_path;
    }
    /**
     * 读取照片旋转角度
     *
     * @param path 照片路径
     * @return 角度
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            // Ignore
        }
        return degree;
    }
    /**
     * 旋转照片
     *
     * @param bitmap  bitmap 对象
     * @param degress 角度
     * @return Bitmap
     */
    public static Bitmap rotaingBitmap(Bitmap bitmap, int degress) {
        Matrix m = new Matrix();
        m.postRotate(degress);
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            return result;
        }
        return result;
    }

    /**
     * Reads outWidth and outHeight from a bounds-only decode. For 4000x3000 with a 600x600
     * request: the height ratio is round(5.0)=5 and the width ratio is round(6.67)=7, so it
     * returns 5. An image that fits, or a failed bounds decode leaving negative sizes, gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            //选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            //一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            return inSampleSize;
        }
        return inSampleSize;
    }

    /**
     * Files under 100 KB, and paths that don't exist since their length is 0, come back unchanged.
     * Larger ones are downsampled toward 360x480 and written as JPEG data into picthumbdir under a
     * millisecond-based ".png" name. The new path is returned only if the write finishes;
     * otherwise the source path is returned.
     */
    public static String getImageThumbnail(String srcPath) {
        String _largefilepath = srcPath;
        long file_size = new File(_largefilepath).length() / 1024;
        if (file_size < 100) {
            return srcPath;
        }
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Bitmap cbitmap = null;
            try {
                cbitmap = getSmallBitmap(_largefilepath, 360, 480);
                String path = GlobalUtilFactory.getGlobalUtil().picthumbdir;
                // Plain concatenation, so picthumbdir must already end with a separator.
                String thumbPath = path + System.currentTimeMillis() + ".png";
                new File(thumbPath).createNewFile();
                FileOutputStream out = new FileOutputStream(thumbPath);
                cbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                _largefilepath = thumbPath;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Recycled here because only the file path leaves this method.
                if (null != cbitmap) {
                    cbitmap.recycle();
                }
            }
        }
        return _largefilepath;
    }

    /**
     * Scales the source uniformly so it covers width x height, centres it, and draws it onto a new
     * RGB_565 bitmap, so overflow is cropped and alpha is dropped. For a 400x200 source to
     * 100x100: 400*100 > 200*100, so scale = 0.5 and dx = (100 - 200) * 0.5 = -50, which trims 50
     * px from each side. Returns the source itself when sizes already match or a target dimension
     * is 0.
     */
    public static Bitmap centerCrop(final Bitmap source, int width, int height) {
        if (source == null) return null;
        if (source.getWidth() == width && source.getHeight() == height) return source;
        if (width == 0 || height == 0) return source;
        // crop to create desired dimensions

        Matrix matrix = new Matrix();

        float scale;
        float dx = 0, dy = 0;

        // Cross-multiplying compares aspect ratios without division. A wider source is fitted by
        // height and shifted horizontally; otherwise it is fitted by width and shifted vertically.
        if (source.getWidth() * height > source.getHeight() * width) {
            scale = (float) height / (float) source.getHeight();
            dx = (width - source.getWidth() * scale) * 0.5f;
        } else {
            scale = (float) width / (float) source.getWidth();
            dy = (height - source.getHeight() * scale) * 0.5f;
        }

        matrix.setScale(scale, scale);
        // Adding 0.5 before the int cast rounds non-negative offsets to the nearest pixel; the
        // offsets computed here are zero or negative.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(PAINT_FLAGS);
        canvas.drawBitmap(source, matrix, paint);

        return result;
    }
    /**
     * 保存图片到SD卡
     */
    public static void saveImageToSD(final Activity context1 , final String sourceUrl) {
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The application context is used for Glide and the toasts, while the activity
                    // is kept only to post back to the UI thread.
                    final Context context = context1.getApplicationContext();
                    FutureTarget<File> futureTarget = Glide.with(context)
                            .load(sourceUrl)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +"/";
                    final File path = new File(dir);
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    final int result =  FileUtil.copyFile(futureTarget.get(), dir + futureTarget.get().getName());
                    context1.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Codes 1 and 2 show failure toasts, and 1 appends the directory. Only
                            // 0 shows success and triggers a scan; any other code shows nothing.
                            // Exceptions above are only logged, with no toast.
                            switch (result) {
                                case 1:
                                    ToastUtils.getInstance().showToast(context,context.getResources().getString(R.string.xn_tt_savepicture_fail_1)+ String.valueOf(path));
                                    break;
                                case 2:
                                    ToastUtils.getInstance().showToast(context,context.getResources().getString(R.string.xn_tt_savepicture_fail));
                                    break;
                                case 0:
                                    ToastUtils.getInstance().showToast(context,context.getResources().getString(R.string.xn_tt_savepicture_success));
                                    scanPhoto(context, path);
                                    break;
                            }
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    // 通知更新图库照片显示
    public static void scanPhoto(Context ctx, File f) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.parse("file://" + f.getAbsolutePath());
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
    }

    /**
     * bitmap获取文件md5
     * @return  md5
     */
    public static String md5ForBitmap(Bitmap bitmap) {
        String key = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);
            byte[] byteArray = baos.toByteArray();

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(byteArray);
            byte[] md5Bytes = messageDigest.digest();
            BigInteger bi = new BigInteger(1, md5Bytes);
            key = bi.toString(16);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return key;
    }
}
