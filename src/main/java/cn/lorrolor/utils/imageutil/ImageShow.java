/*
 * Loads images into ImageViews through Glide, taking a local file when the thumbnail path names an
 * existing file and otherwise the remote resource with its multi-byte characters percent-encoded.
 * The public DisplayImage overloads tidy the resource string, store the caller's Handler, then
 * hand off to showPic. showPic builds the RequestOptions and attaches one shared listener, which
 * sends message 100 to the stored handler whenever a drawable is ready. One process-wide instance
 * holds the application context and the last handler given to it, until destoryHandler clears that
 * handler.
 */
package cn.lorrolor.utils.imageutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.bumptech.xnglide.Glide;
import cn.bumptech.xnglide.load.DataSource;
import cn.bumptech.xnglide.load.engine.GlideException;
import cn.bumptech.xnglide.load.resource.drawable.DrawableTransitionOptions;
import cn.bumptech.xnglide.request.RequestListener;
import cn.bumptech.xnglide.request.RequestOptions;
import cn.bumptech.xnglide.request.target.Target;

import java.io.File;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageShow {

    /**
     * Values for the type argument; showPic checks IMAGE_PHOTO and IMAGE_BIG, and switchType maps
     * THUMB, BIG, PHOTO and NORMAL to smaller thumbnail sizes.
     */
    public final static int IMAGE_ICON = 1;
    public final static int IMAGE_THUMB = 2;
    public final static int IMAGE_BIG = 3;
    public final static int IMAGE_NORMAL = 4;
    public final static int IMAGE_GIF = 5;
    public final static int IMAGE_APP_ICON_GRAY = 6;
    public final static int IMAGE_APP_ICON = 7;
    public final static int IMAGE_PHOTO = 8;

    private static ImageShow loader = null;
    private Context _context;
    private Map<ImageView, String> _imageViewsMap = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private ImageCache _fileCache;
    private static final int TIME_OUT_LOAD = 1000 * 30;// 读数据最长的时间
    private static final int TIME_OUT_CONNECT = 1000 * 5;// 连接超时的时间
    private boolean wifiLoader = true;
    /**
     * A single field, replaced by every DisplayImage call that takes a handler, so only the most
     * recent caller receives ready messages.
     */
    private Handler imagereadyhandler;

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized ImageShow getInstance(Context context) {
        if (loader == null) {
            loader = new ImageShow(context);
        }
        return loader;
    }


    private ImageShow(Context context) {
        // The application context keeps the long-lived singleton from holding on to an Activity.
        _context = context.getApplicationContext();
    }


    public void setWifiLoader(boolean laoder) {
        this.wifiLoader = laoder;
    }

    public void DisplayImage(int type, final String thumbPath,
                             String resource, ImageView imageView, WebView webView,
                             int defaultImg, int failImg, Handler handler) {
        // A null or blank resource falls back to thumbPath, so thumbPath can also serve as the
        // URL.
        if (resource == null || resource.trim().length() == 0)
            resource = thumbPath;
        //  android5.0以下无法使用https图片
        if (android.os.Build.VERSION.SDK_INT <= 20 && resource.startsWith("https:")) {
            resource = resource.replace("https:", "http:");
        }
        // Stored before showPic so the shared listener can see it once the load completes.
        this.imagereadyhandler = handler;
        showPic(thumbPath, resource, imageView, defaultImg, failImg, type, true);
    }

    public void DisplayImage(int type, String localPath, int resource, ImageView imageView
    ) {
        // Loads a drawable resource id, with a 200 ms cross-fade and a thumbnail scale from
        // switchType.
        Glide.with(_context).load(resource)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .thumbnail(switchType(type)).into(imageView);
    }

    public void DisplayImage(int type, String thumbPath,
                             String resource, ImageView imageView, WebView webView,
                             int defaultImg, int failImg, boolean forceWifi, Handler handler) {
        if (resource == null || resource.trim().length() == 0)
            resource = thumbPath;
        if (android.os.Build.VERSION.SDK_INT <= 20 && resource.startsWith("https:")) {
            resource = resource.replace("https:", "http:");
        }
        this.imagereadyhandler = handler;
        showPic(thumbPath, resource, imageView, defaultImg, failImg, type, true);
    }

    /**
     * 私有方法入口
     */
    private void DisplayImage(String thumbPath, String resource,
                              ImageView imageView, WebView webView, int defaultImg, int extra,
                              int failImg, int type, boolean forceWifi) {
        //  android5.0以下无法使用https图片
        if (android.os.Build.VERSION.SDK_INT <= 20 && resource.startsWith("https:")) {
            resource = resource.replace("https:", "http:");
        }
        // When wifiLoader is false, nothing is requested and the view keeps its current drawable.
        if (wifiLoader) {
            // 网络状态打开
            showPic(thumbPath, resource, imageView, defaultImg, failImg,
                    type, true);
        }
    }

    public void DisplayImageNoPlace(String thumbPath, String resource,
                                    ImageView imageView, int defaultImg, int failImg,
                                    int type) {
        //  android5.0以下无法使用https图片
        if (android.os.Build.VERSION.SDK_INT <= 20 && resource.startsWith("https:")) {
            resource = resource.replace("https:", "http:");
        }

        // Passing false skips the placeholder, so the view keeps its old image until the new one
        // arrives.
        showPic(thumbPath, resource, imageView, defaultImg, failImg, type, false);
    }

    private void showPic(String thumbPath, String resource,
                         ImageView imageView, int defaultImg, int failImg, int type,
                         boolean showDefault) {

        // failImg is the error drawable, shown when the load fails.
        RequestOptions options = new RequestOptions().error(failImg);
        if (type == ImageShow.IMAGE_PHOTO) {
            options.centerCrop();
        } else if (type == ImageShow.IMAGE_BIG) {
            RequestOptions.fitCenterTransform();
        }

        if (showDefault) {
            options.placeholder(defaultImg);
        }
        // 取白图是否为本地文件,若有图则不下载
        if (thumbPath != null && thumbPath.length() != 0) {
            // An existing local file takes precedence, and the return skips the network request.
            File f = new File(thumbPath);
            if (f.exists()) {
                Glide.with(_context).load(f).listener(localListener)
                        .transition(DrawableTransitionOptions.withCrossFade(50))
                        .apply(options)
                        .thumbnail(switchType(type)).into(imageView);
                return;
            }
        }

        if (resource != null && resource.length() != 0) {
            // The URL is encoded first, so that non-ASCII path characters form a valid request.
            Glide.with(_context).load(toURLEncoded(resource)).listener(localListener)
                    .transition(DrawableTransitionOptions.withCrossFade(50))
                    .thumbnail(switchType(type)).apply(options).into(imageView);

        }

    }

    /**
     * Both callbacks return false, so Glide still updates the target itself (image or error
     * drawable); the listener only adds the notification.
     */
    RequestListener<Drawable> localListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if (imagereadyhandler != null) {
                imagereadyhandler.sendEmptyMessage(100);
            }
            return false;
        }
    };

    /**
     * The result is Glide's thumbnail size multiplier: IMAGE_PHOTO gives 0.3, a preview at 30% of
     * the target size, and IMAGE_NORMAL gives 0.8; ICON, GIF and the app-icon types give 1.
     */
    private float switchType(int type) {
        float result = 1;
        switch (type) {
            case IMAGE_THUMB:
            case IMAGE_BIG:
            case IMAGE_PHOTO:
                result = 0.3f;
                break;
            case IMAGE_NORMAL:
                result = 0.8f;
                break;
            default:
                result = 1f;
        }
        return result;
    }

    /**
     * Each character whose default-charset encoding takes more than one byte has all its
     * occurrences replaced with UTF-8 percent escapes, so "café.jpg" becomes "caf%C3%A9.jpg".
     * ASCII such as ':' and '/' is left as it is. The loop reads the length again on each pass
     * because escapes lengthen the string; the inserted escapes are ASCII, so they are skipped.
     */
    private String toURLEncoded(String paramString) {
        if (paramString != null) {
            String result = paramString;
            try {
                for (int i = 0; i < result.length(); i++) {
                    String sub = "" + result.charAt(i);
                    if (sub.getBytes().length > 1) {
                        String sub1 = result.substring(i, i + 1);
                        result = result.replace(sub1, URLEncoder.encode(sub1,
                                "UTF-8"));
                    }
                }
            } catch (Exception localException) {
                // On failure, the string encoded so far is returned.
                localException.printStackTrace();
            }
            return result;
        }

        return null;
    }

    public static void destoryInstance() {
        if (loader != null) {
            // This only drops the reference; the next getInstance call builds a fresh instance.
            loader = null;
        }
    }

    public void destoryHandler() {
        if (imagereadyhandler != null) {
            // Removing pending message 100 stops queued notifications from reaching a caller that
            // is shutting down, and the null stops future sends.
            imagereadyhandler.removeMessages(100);
        }
        imagereadyhandler = null;
    }
}
