/*
 * Loads images into ImageViews, and GIF files into WebViews, away from the main thread through one
 * shared instance. A public DisplayImage call first tries the local-resource case, the placeholder
 * and the memory cache, and otherwise queues a PhotosLoader on a cached thread pool. The loader
 * finds the image file or downloads it, decodes it with subsampling and rotation, stores it in the
 * memory cache, and posts an ImageDisplayer to the main thread. Requests for the same url are
 * merged: _downUrlViewMap collects each waiting view and _downUrlMap marks a download in flight,
 * both under the PhotosLoader.class lock. _imageViewsMap keeps the latest url for each view, so a
 * result for a url the view no longer shows is dropped.
 */
package cn.lorrolor.utils.imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.utils.common.XNThemeManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * 异步图片下载加载工具类。
 *
 */

public class ImageShow2
{

    // 图片为gif
    public static final int IMAGE_GIF          = 5;
    // 图片为头像大小
    public static final int IMAGE_ICON         = 1;
    // 图片为缩略图大小,dialog 气泡
    public static final int IMAGE_THUMB        = 2;
    // 图片为正常大图
    public static final int IMAGE_NORMAL       = 4;
    // 图片为完整大图
    public static final int IMAGE_BIG          = 3;
    // 图片为完整大图 （居中裁剪为控件大小）
    public static final int IMAGE_PHOTO        = 8;
    // 图片为app 小图
    public static final int IMAGE_APP_ICON     = 7;
    // 图片为app 小图 灰度图
    public static final int IMAGE_APP_ICON_GRAY = 6;
    // 下载图片的 最大超时时间 ， 30秒
    private static final int TIME_OUT_LOAD     = 30 * 1000;
    // 连接的 最大超时时间 ， 5秒
    private static final int TIME_OUT_CONNECT  = 5 * 1000;

    /**
     * Single shared instance, created by getInstance and cleared by destoryInstance.
     */
    private static ImageShow2 loader;
    private Context        _context;
    /**
     * Screen width in pixels at construction, passed as requiredSize and used as both target width
     * and target height for every decode.
     */
    private int            _defaultWidth;

    /**
     * A cached pool runs each queued PhotosLoader on an idle thread or a new one, with no fixed
     * upper bound on the thread count.
     */
    Executor               _executorService;

    /**
     * Reassigned on each IMAGE_NORMAL load in getBitmap, and only read there.
     */
    private ImageCache     _fileCache;
    /**
     * Urls whose download is in progress, so a second loader for the same url returns early
     * instead of downloading again.
     */
    private HashSet<String>    _downUrlMap;                  // 已发出下载的URL
    
    /**
     * Maps a url to every view waiting for it; PhotosLoader fills it and ImageDisplayer consumes
     * and removes the entry, both under the PhotosLoader.class lock.
     */
    private HashMap<String, HashSet<ImageView>>     _downUrlViewMap;           // 已加入下载列表的 ImageView
    /**
     * Latest url requested for each view; weak keys let views be collected, and a different url
     * here means the view was rebound and must not get the old result.
     */
    private Map<ImageView, String> _imageViewsMap    = Collections
                                                             .synchronizedMap(new WeakHashMap<ImageView, String>());
    // 缓存内存中图片
    MemoryCache            _memoryCache        = new MemoryCache();
    // 只在wifi状态加载图片
    private boolean        isWifiLoad          = true;                     
    // 只在非滚动状态加载图片
    private boolean isScroll = false;
    
    /**
     * Overwritten by every DisplayImage call, so only the most recent caller's handler receives
     * the message 100 sent per displayed view.
     */
    private Handler        imagereadyhandler;

    /**
     * Synchronized, so concurrent first calls build a single instance; contexts passed on later
     * calls are ignored.
     */
    public static synchronized ImageShow2 getInstance(Context context)
    {

        if (null == loader)
        {
            loader = new ImageShow2(context);
        }
        return loader;
    }

    private ImageShow2(Context context)
    {

        // Only the application context is kept, so the long-lived singleton holds no reference to
        // the caller's Activity.
        this._context = context.getApplicationContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this._defaultWidth = dm.widthPixels / 1;
        // 使用newCachedThreadPool
        _executorService = Executors
                .newCachedThreadPool(new DefaultThreadFactory(
                        Thread.NORM_PRIORITY + 1, "lorrolor-imload"));
        // Plain unsynchronized collections; every access goes through the PhotosLoader.class lock.
        _downUrlMap = new HashSet<String>();
        _downUrlViewMap = new HashMap<String, HashSet<ImageView>>();
    }

    /**
     * Only sets the flag that DisplayImage checks; with false no new loads are queued, but
     * memory-cache hits still display.
     */
    public void setWifiLoader(boolean load)
    {
        isWifiLoad = load;
    }

    /**
     * While true, setImageFromCache shows the placeholder and reports success for cacheable types,
     * so those views keep the placeholder until DisplayImage is called for them again.
     */
    public void setScroll(boolean isScroll) {
    	this.isScroll = isScroll;
    }
    
    public void DisplayImage(int imagetype, String localdir, String url, ImageView imageView, WebView webView,
                             int placeholderImg, int failImg, Handler handler)
    {

        // A null or blank url falls back to localdir, which then serves as the cache key;
        // getBitmap returns null for it unless the local file decodes.
        if (null == url || url.trim().length() == 0)
        {
            url = localdir;
        }
        this.imagereadyhandler = handler;
        // This overload always asks decodeFile for compression of large images.
        DisplayImage(localdir, url, imageView, webView, placeholderImg, this._defaultWidth, failImg, imagetype, true);
    }

    public void DisplayImage(int imagetype, String localdir, String url, ImageView imageView, WebView webView,
            int placeholderImg, int failImg,boolean isCompress, Handler handler)
    {
        
        if (null == url || url.trim().length() == 0)
        {
            url = localdir;
        }
        this.imagereadyhandler = handler;
        DisplayImage(localdir, url, imageView, webView, placeholderImg, this._defaultWidth, failImg, imagetype, isCompress);
    }
    
    
    
    private void DisplayImage(String localdir, String url, ImageView imageView, WebView webView, int placeholderImg,
                              int requiredSize, int failImg, int imagetype, boolean isCompress)
    {

            // The cache check comes first; a load is queued only when it returns false and loading
            // is enabled.
            if (setImageFromCache(localdir, url, imageView, placeholderImg, imagetype))// 从缓存读取并设置到view上
            {
                return;
            }
        // Only the stored flag is read here; no network state is checked.
        if (isWifiLoad)// 仅在wifi状态加载图片
        {
            queuePhoto(localdir, url, imageView, webView, requiredSize, failImg, imagetype,isCompress);
        }
    }

    private boolean setImageFromCache(String localdir, String url, ImageView imageView, int placeholderImg,
                                      int imagetype)
    {

        // GIFs skip both the view map and the memory cache and always go to a loader.
        if (imagetype == IMAGE_GIF)
        {
            return false;
        }

        // The literal "localresid" as localdir means placeholderImg is itself the image to show.
        if (null != localdir && localdir.equals("localresid"))// 如果是本地资源
        {
            imageView.setImageResource(placeholderImg);
            return true;
        }

        // Recorded before the type checks, so the loader's imageViewReused test also sees this url
        // for IMAGE_BIG and IMAGE_APP_ICON.
        _imageViewsMap.put(imageView, url);

        // IMAGE_BIG and IMAGE_APP_ICON bypass the memory lookup and always reach the loader;
        // IMAGE_BIG results are also never stored there.
        if (imagetype == IMAGE_BIG)
        {
            return false;
        }

        if (imagetype == IMAGE_APP_ICON)
        {
            return false;
        }

        // Returns before the memory lookup, so even bitmaps already cached are not shown while
        // scrolling.
        if (isScroll)
        {
        	imageView.setImageResource(placeholderImg);
        	return true;        	
        }
        if (null == imageView)
        {
            return false;
        }
        // The placeholder is set first, so on a miss the view shows it until the loader's result
        // arrives.
        imageView.setImageResource(placeholderImg);
        Bitmap bitmap = _memoryCache.get(url);
        if (bitmap == null)
        {
            return false;
        }

        // The cache holds the colour bitmap, and a gray copy is drawn on every hit.
        if (imagetype == IMAGE_APP_ICON_GRAY)
        {
            bitmap = getGrayBitmap(bitmap);
        }
        imageView.setImageBitmap(bitmap);

        return true;
    }

    /**
     * 
     * 功能描述：将彩色图转换为黑白图
     * 
     * @param:图片位图
     * @return:返回黑白位图
     */
    private Bitmap getGrayBitmap(Bitmap bitmap)
    {
        // Draws the source through a saturation-0 colour matrix onto a new ARGB_4444 bitmap of the
        // same size; the source bitmap is left unchanged.
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        Bitmap faceIconGreyBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(faceIconGreyBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixFilter);

        canvas.drawBitmap(bitmap, 0, 0, paint);
        return faceIconGreyBitmap;
    }

    private void queuePhoto(String localdir, String url, ImageView imageView, WebView webView, int requiredSize,
                            int failImg, int imagetype, boolean isCompress)
    {

        // Each call queues its own loader, even for a url already downloading; PhotosLoader merges
        // those duplicates.
        PhotoToLoad p = new PhotoToLoad(localdir, url, imageView, webView, requiredSize, failImg,isCompress);
        _executorService.execute(new PhotosLoader(p, imagetype));
    }

    boolean imageViewReused(PhotoToLoad photoToLoad)
    {

        // A view with no recorded url, or one now bound to a different url, counts as reused.
        String tag = _imageViewsMap.get(photoToLoad.imageView);
        if (tag == null || !tag.equals(photoToLoad.url))
            return true;
        return false;
    }

    
    /*
     * 只下载gif
     */
    private String loadGIF(String localdir, String url)
    {

        // Returns the absolute path of the localdir file, or null when building the file, URL or
        // connection throws.
        String resulturl = null;

        File f = null;

        try
        {
            f = new File(localdir);

            // An existing file is reused as is, without any request.
            if (f.exists())
            {
                resulturl = f.getAbsolutePath();
            } else
            {

                // Non-ASCII characters are percent-encoded before the URL is built.
                url = toURLEncoded(url);

                URL imageUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setConnectTimeout(TIME_OUT_CONNECT);
                conn.setReadTimeout(TIME_OUT_LOAD);
                conn.setInstanceFollowRedirects(true);
                conn.setDoInput(true);

                // The body is copied only on HTTP 200, in 1024-byte chunks, into the localdir
                // file.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    InputStream is = conn.getInputStream();
                    OutputStream os = new FileOutputStream(f);
                    byte[] buffer = new byte[1024];
                    while (true)
                    {
                        int index = is.read(buffer);
                        if (index == -1)
                        {
                            break;
                        }
                        os.write(buffer, 0, index);
                    }
                    is.close();
                    os.close();
                }

                resulturl = f.getAbsolutePath();
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return resulturl;
    }

    /**
     * Runs on a pool thread. For non-GIF types it drops stale requests, merges duplicate urls,
     * decodes, caches and posts the result. For GIFs it fetches the file and posts its path.
     */
    public class PhotosLoader implements Runnable
    {
        PhotoToLoad photoToLoad;
        int         imagetype;

        PhotosLoader(PhotoToLoad photoToLoad, int imagetype)
        {

            this.photoToLoad = photoToLoad;
            this.imagetype = imagetype;
        }

        @Override
        public void run()
        {

            if (imagetype != IMAGE_GIF)
            {
                // 该 ImageView 已被复用到其他URL时不再下载
                if (imageViewReused(photoToLoad))
                    return;

                Bitmap bmp;
                // This class-level lock is shared with ImageDisplayer.run, so adding a view never
                // interleaves with the displayer's iteration over the set or its removal.
                synchronized (PhotosLoader.class)
                {
                    // 如果不在已下载Map里，则加入下载列表下载
                    if (_downUrlViewMap.get(photoToLoad.url) == null)
                    {
                        HashSet<ImageView> imageviewlist = new HashSet<ImageView>();
                        imageviewlist.add(photoToLoad.imageView);
                        _downUrlViewMap.put(photoToLoad.url, imageviewlist);
                    } else
                    {
                        // 如果在已下载Map里,说明已经是该URL的图片正在下载中，则将photoToLoad.imageView加入已下载Map
                        _downUrlViewMap.get(photoToLoad.url).add(photoToLoad.imageView);
                    }

                    // 如果地址已经在发出下载Map里,就跳出
                    if (_downUrlMap.contains(photoToLoad.url))
                    {
                        // Another loader owns this download; its ImageDisplayer will also set this
                        // view, because the view was added to the set above.
                        return;
                    }
                    // 将url 放入 已发出下载Map
                    _downUrlMap.add(photoToLoad.url);
                }

                // requiredSize is passed as both width and height, so decoding targets a square of
                // the screen width.
                bmp = getBitmap(photoToLoad.localdir, photoToLoad.url, photoToLoad.requiredSize,
                                photoToLoad.requiredSize, imagetype, photoToLoad.isCompress);
                
                if (imagetype == IMAGE_PHOTO && bmp != null)
                {
                	// The crop uses the view's size at this moment.
                	bmp = BitmapUtil.centerCrop(bmp, photoToLoad.imageView.getWidth(),photoToLoad.imageView.getHeight());
                }

                // 将url 从 已发出下载Map里移除
                synchronized (PhotosLoader.class)
                {
                    // The url is cleared before display so a later request can start a new
                    // download; the view set stays until ImageDisplayer removes it.
                    _downUrlMap.remove(photoToLoad.url);
                }

                if (bmp != null)
                {
                    // IMAGE_BIG results never enter the memory cache.
                    if (imagetype != IMAGE_BIG)
                    {
                        // 将URL放入 缓存 应答的小配图的URL也需要压入，如果小配能读取再更新，读取不了就按照小配的URL 从缓存中拿
                        _memoryCache.put(photoToLoad.url, bmp);
                        // The localdir entry is removed only when the two keys differ; when a
                        // blank url fell back to localdir, removing it would drop the bitmap just
                        // stored.
                        if (!photoToLoad.url.equals(photoToLoad.localdir))
                        {
                            if (_memoryCache.get(photoToLoad.localdir) != null)
                            {
                                _memoryCache.remove(photoToLoad.localdir);
                            }
                        }

                    }
                    // Graying after caching keeps the colour original in the cache, matching the
                    // gray-on-hit path in setImageFromCache.
                    if (imagetype == IMAGE_APP_ICON_GRAY)
                    {
                        bmp = getGrayBitmap(bmp);
                    }
                }
                // Posted even if this view was rebound to another url during the download, because
                // other views may wait on the url. The displayer checks each view itself.
                ImageDisplayer bd = new ImageDisplayer(bmp, photoToLoad, null, imagetype);
                // 在UI线程显示图片
                loadImg(bd);
            } else
            {
            	// The GIF path skips the dedup maps, the reuse check and the memory cache.
            	String gifLocalDir = loadGIF(photoToLoad.localdir, photoToLoad.url);
                ImageDisplayer bd = new ImageDisplayer(null, photoToLoad, gifLocalDir, imagetype);
                // 在UI线程显示图片
                loadImg(bd);
            }
        }

        /**
         * Nothing is posted when imageView is null, which also drops GIF results for requests
         * without a view; a detached view is served through a main-looper Handler so the runnable
         * still runs on the UI thread.
         */
        private void loadImg(ImageDisplayer bd)
        {
            if (photoToLoad.imageView != null) {
            	
            	if (ViewCompat.isAttachedToWindow(photoToLoad.imageView)) {
            		photoToLoad.imageView.post(bd);
            	} else {
                	Handler mHandler = new Handler(Looper.getMainLooper());  
                    mHandler.post(bd);  
            	}
            }
        }
    }

    /**
     * Replaces each character whose default-charset encoding takes more than one byte with its
     * UTF-8 percent form, leaving ASCII, spaces included, unchanged. For example "a/é.png" becomes
     * "a/%C3%A9.png". replace changes every copy at once, and the inserted text is ASCII, so later
     * passes skip it; on an exception the partly encoded string is returned.
     */
    private String toURLEncoded(String path)
    {
        if (path != null)
        {
            String paramsStr = path;
            try
            {
                for (int i = 0; i < paramsStr.length(); i++)
                {
                    if (("" + paramsStr.charAt(i)).getBytes().length > 1)
                    {
                        String str = paramsStr.substring(i, i + 1);
                        paramsStr = paramsStr.replace(str, URLEncoder.encode(str, "UTF-8"));
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return paramsStr;
        }

        return path;
    }

    private Bitmap getBitmap(String localdir, String url, int outWidth, int outHeight, int imagetype, boolean isCompress)
    {

        File f = null;
        InputStream is = null;
        OutputStream os = null;

        try
        {
            // IMAGE_NORMAL files live in ImageCache keyed by url; other types use localdir and
            // create its folder, so a null localdir there throws, is caught, and yields null.
            if (imagetype == IMAGE_NORMAL)
            {
                _fileCache = new ImageCache(this._context);
                f = _fileCache.getFile(url);
            } else
            {
                String basePath = localdir.substring(0, localdir.lastIndexOf("/") + 1);
                String fileName = localdir.substring(localdir.lastIndexOf("/") + 1);
                f = getFilePath(basePath, fileName);
            }

            // For IMAGE_PHOTO an existing file is decoded and returned even if decoding fails, so
            // no download is made.
            if (f != null && imagetype == IMAGE_PHOTO && f.exists())
            {
                Bitmap b = decodeFile(f,isCompress, outWidth, outHeight, imagetype);
                return b;
            }

            // A missing file has length 0; a non-empty file that fails to decode falls through to
            // a fresh download into the same file.
            if (f.length() > 0L)
            {
                Bitmap b = decodeFile(f,isCompress, outWidth, outHeight, imagetype);
                if (b != null)
                {
                    return b;
                }
            }
            // Local paths, such as the blank-url fallback, end here when the file is missing or
            // cannot be decoded.
            if (!URLUtil.isNetworkUrl(url))
            {
                return null;
            }
            url = toURLEncoded(url);
            File rsfile = NHttpUitls.getInstance().doGetFile(url,f);

            if (rsfile != null)
            {
                NLogger.t("\u56fe\u7247").i("\u56fe\u7247\u4e0b\u8f7d\u6210\u529f,path: %s", rsfile.getAbsolutePath());
                // 读取文件并解码返回合适的Bitmap.
                Bitmap b = decodeFile(rsfile,isCompress, outWidth, outHeight, imagetype);

                // 图片有可能在下载过程中只下了一部分，所以返回图片有可能为空
                return b;

            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (os != null)
                {
                    os.close();
                }
                if (is != null)
                {
                    is.close();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 
     * 功能描述：根据传入的path和名称，生成最终图片file
     */
    private File getFilePath(String path, String fileExtName)
    {

        // Creates the folder if needed and returns path + name; getBitmap always passes a path
        // ending in "/".
        File file = null;
        try
        {
            file = new File(path);

            if (!file.exists())
            {
                file.mkdirs();
            }

            file = new File(path + fileExtName);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Encodes to JPEG at quality 100 and, while the output exceeds 100 KB in whole kilobytes,
     * re-encodes at quality 90, 80 and so on, then decodes the last bytes. For example, 100.9 KB
     * passes because 103321 / 1024 is 100.
     */
    public static Bitmap compressImage(Bitmap image)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        while (baos.toByteArray().length / 1024 > 100)
        {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    // decodes image and scales it to reduce memory consumption
    public static Bitmap decodeFile(File f,boolean isCompress, int outWidth, int outHeight, int imagetype)
    {
        Bitmap b = null;
        try
        {
            BitmapFactory.Options oo = new BitmapFactory.Options();
            // The first pass reads only the dimensions into oo.outWidth and oo.outHeight, without
            // allocating pixels.
            oo.inJustDecodeBounds = true;
            oo.inPreferredConfig = Bitmap.Config.RGB_565;
            oo.inPurgeable = true;
            oo.inInputShareable = true;
            decodeFileStream(f, oo);

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // 小配请求返回大配时的处理
            if (oo.outHeight > outHeight * 1.2)
            {
                // An image taller than 1.2 × target always gets factor 2, whatever its size: with
                // a target of 1080, a height of 1400 (over 1296) gives 2, and so does a height of
                // 5000.
                o2.inSampleSize = 2;
                o2.outHeight = outHeight;
                o2.outWidth = oo.outWidth;

            } else if (isCompress&&(oo.outWidth > 1000 || oo.outHeight > 1000) )//压缩那些很大的图片
            {				
                 // For example, with a 1200×800 image the factor is 1200 / 500 = 2, while a
                 // 2600-pixel side gives 5, which the decoder rounds down to 4.
                 o2.inSampleSize = Math.max(oo.outHeight, oo.outWidth) / 500;

            } 	else
            {
                // Otherwise BitmapUtil derives the factor from the bounds and the target size.
                o2.inSampleSize = BitmapUtil.calculateInSampleSize(oo, outWidth, outHeight);

            }

            try
            {
                // Decode with inSampleSize
                o2.inPreferredConfig = Bitmap.Config.RGB_565;
                o2.inPurgeable = true;
                o2.inInputShareable = true;
                o2.inJustDecodeBounds = false;
                b = decodeFileStream(f, o2);
            } catch (OutOfMemoryError e)
            {

                // On OutOfMemoryError the decode is retried once with a factor ten times larger; a
                // second OutOfMemoryError is an Error, not an Exception, so it escapes this
                // method.
                o2.inSampleSize = o2.inSampleSize * 10;
                b = decodeFileStream(f, o2);

            }

            // A non-zero orientation from BitmapUtil rotates the decoded bitmap.
            int degree = BitmapUtil.readPictureDegree(f.getAbsolutePath());
            if (degree != 0)
            {
                b = BitmapUtil.rotaingBitmap(b, degree);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            // Any exception during bounds, decode or rotation yields null.
            b = null;
        }

        return b;
    }

    private static Bitmap decodeFileStream(File f, BitmapFactory.Options o) throws java.io.IOException
    {
        // The stream is closed in finally, whether decoding succeeds or throws.
        InputStream in = new FileInputStream(f);
        try
        {
            return BitmapFactory.decodeStream(in, null, o);
        } finally
        {
            in.close();
        }
    }

    /**
     * 释放 ImageShow 实例
     */
    public static void destoryInstance()
    {
        // Only drops the static reference; the next getInstance builds a new instance with a fresh
        // pool and empty caches, while loaders already queued keep using the old one.
        if (null != loader)
        {
            loader = null;
        }
    }

    // 在UI线程显示加载结果
    class ImageDisplayer implements Runnable
    {
        Bitmap      bitmap;
        PhotoToLoad photoToLoad;
        String      giflocaldir;
        int         imagetype;

        public ImageDisplayer(Bitmap b, PhotoToLoad p, String giflocaldir, int imagetype)
        {
            bitmap = b;
            photoToLoad = p;
            this.giflocaldir = giflocaldir;
            this.imagetype = imagetype;
        }

        public void run()
        {
            if (imagetype != IMAGE_GIF)
            {

                synchronized (PhotosLoader.class)
                {
                    // Null when another displayer for this url already ran and removed the set;
                    // nothing is shown then.
                    HashSet<ImageView> imageviewlist = _downUrlViewMap.get(photoToLoad.url);
                    if (imageviewlist == null)
                    {
                        return;
                    }

                    for (ImageView iv : imageviewlist)
                    {

                        // Sent once per waiting view, before the url check, so skipped views also
                        // trigger the message.
                        if ( imagereadyhandler != null ) {
                            imagereadyhandler.sendEmptyMessage(100);
                        }

                        // Skips views rebound to another url since they were registered.
                        if (!photoToLoad.url.equals(_imageViewsMap.get(iv)))
                            continue;

                        if (bitmap != null)
                        {
                            iv.setImageBitmap(bitmap);
                        } else
                        {
                            // A null bitmap, from a failed download or decode, shows failImage
                            // from XNThemeManager.
                            iv.setImageDrawable(XNThemeManager.getDrawable(photoToLoad.failImage));
                        }
                    }

                    // Removing the set lets the next request for this url register views afresh.
                    _downUrlViewMap.remove(photoToLoad.url);
                }
            } else
            {
                // 重新调用webView 加载文件写入的gif

                if (photoToLoad.webView == null)
                {
                    // GIF requests without a WebView end here.
                    return;
                }
                String resulturl = "file://" + giflocaldir;
                photoToLoad.webView.loadUrl(resulturl);

            }
        }
    }

    /**
     * Removes pending message 100 and clears the handler so displayers stop sending; the next
     * DisplayImage call installs a new handler.
     */
    public void destoryHandler()
    {
    	if(imagereadyhandler != null){
    		// 清空消息队列，释放handler
    		imagereadyhandler.removeMessages(100);
        	imagereadyhandler = null;
    	}
    	
    }

    /**
     * Carries one request's parameters from queuePhoto to the displayer; url is the key used in
     * all three maps.
     */
    private class PhotoToLoad
    {
        public String    localdir;
        public String    url;
        private int      requiredSize;
        public ImageView imageView;
        public WebView   webView;
        public int       failImage;
        public boolean   isCompress = true;

        /**
         * 当下载图片的时候，封装到这个类，方便参数之类的传递
         * */
        public PhotoToLoad(String localdir, String url, ImageView i, WebView w, int requiredSize, int failImg, boolean isCompress)
        {
            this.localdir = localdir;
            this.url = url;
            imageView = i;
            webView = w; 
            this.requiredSize = requiredSize;
            this.failImage = failImg;
            this.isCompress = isCompress;
        }
    }

    private static class DefaultThreadFactory implements ThreadFactory
    {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);

        private final ThreadGroup          _group;

        private final AtomicInteger        _threadNumber = new AtomicInteger(1);

        private final String               _namePrefix;

        private final int                  _threadPriority;

        DefaultThreadFactory(int priority, String name)
        {

            this._threadPriority = priority;
            SecurityManager s = System.getSecurityManager();
            // Threads join the security manager's group when one is installed, otherwise the
            // creating thread's group.
            this._group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            // Names look like "lorrolor-imload1-thread-1". The number after the name counts
            // factories.
            this._namePrefix = name + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r)
        {
            // A stack size of 0 means the platform default; each thread is forced non-daemon and
            // given the stored priority, here NORM_PRIORITY + 1 = 6.
            Thread t = new Thread(_group, r, _namePrefix + _threadNumber.getAndIncrement(), 0);
            if (t.isDaemon())
                t.setDaemon(false);
            t.setPriority(_threadPriority);
            return t;
        }
    }
}
