/*
 * Holds decoded bitmaps under string keys and tracks their combined pixel bytes in _size. put adds
 * the new bitmap's bytes, subtracting any bitmap it replaces, then evicts entries from the least
 * recently accessed end until the total fits _limit. Eviction runs only on put, so a lowered limit
 * takes effect at the next put.
 */
package cn.lorrolor.utils.imageutil;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片的内存缓存，基于按访问顺序排列的 LinkedHashMap 实现 LRU，
 * 超出上限时从最久未使用的图片开始移除。
 */
public class MemoryCache
{
    /**
     * The third argument, true, orders entries by access, so get moves a key to the tail and
     * iteration starts at the least recently used; the wrapper synchronizes single calls.
     */
    private Map<String, Bitmap> _cacheMap = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));// 强引用缓存

    /**
     * Running sum from getSizeInBytes, kept in step by put, remove, checkSize and clear.
     */
    private long                _size     = 0;                                                            // current
                                                                                                           // allocated
                                                                                                           // size

    private long                _limit    = 500000;                                                       // max
                                                                                                           // memory

    public MemoryCache()
    {
        // use 1/8 of max heap size
        setLimit(Runtime.getRuntime().maxMemory() / 8);
    }

    // 设置缓存上限（字节）
    public void setLimit(long new_limit)
    {
        // Evicts nothing by itself.
        _limit = new_limit;
    }

    // 得到内存中的缓存
    public Bitmap get(String id)
    {
        try
        {
            // A missing key gives null; both containsKey and get count as an access.
            if (!_cacheMap.containsKey(id))
                return null;
            return _cacheMap.get(id);
        } catch (NullPointerException ex)
        {
            return null;
        } catch (Exception e)
        {

        }
        return null;
    }

    // 放入为内存缓存
    public void put(String id, Bitmap bitmap)
    {
        try
        {
            // The old bitmap's bytes are subtracted first, so a replaced key is not counted twice.
            if (_cacheMap.containsKey(id))
                _size -= getSizeInBytes(_cacheMap.get(id));
            _cacheMap.put(id, bitmap);
            _size += getSizeInBytes(bitmap);
            // A bitmap that alone exceeds the limit sits at the tail, is evicted last, and so is
            // removed too.
            checkSize();
        } catch (Throwable th)
        {
            th.printStackTrace();
        }
    }

    private void checkSize()
    {
        if (_size > _limit)
        {
            Iterator<Map.Entry<String, Bitmap>> iter = _cacheMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, Bitmap> entry = iter.next();
                _size -= getSizeInBytes(entry.getValue());
                iter.remove();
                if (_size <= _limit)
                    break;
            }
        }
    }

    public void clear()
    {
        _cacheMap.clear();
        _size = 0;
    }

    public void remove(String md5)
    {
        _size -= getSizeInBytes(_cacheMap.remove(md5));
    }

    long getSizeInBytes(Bitmap bitmap)
    {
        if (null == bitmap)
            return 0;
        // For example, a 1080×1920 RGB_565 bitmap has 2160 row bytes, so it counts 4,147,200
        // bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
