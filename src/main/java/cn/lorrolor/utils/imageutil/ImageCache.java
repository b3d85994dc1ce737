/*
 * Maps string keys to files in one cache directory chosen at construction. That is picdir when
 * external storage is mounted and the global util exists, and the app cache directory otherwise;
 * it is created if missing. getFile names each file by the decimal hashCode of its key, so keys
 * with equal hashes share a file, and it never creates the file. clear deletes only direct
 * entries, and File.delete leaves non-empty subdirectories in place.
 */
package cn.lorrolor.utils.imageutil;

import android.content.Context;
import android.os.Environment;

import cn.lorrolor.utils.base.GlobalUtilFactory;

import java.io.File;

/**
 * Local image cache
 */
public class ImageCache {
	private File _cacheDir;

	public ImageCache(Context paramContext) {

		// 有SD卡时使用全局配置的图片目录，否则使用应用缓存目录
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			if (GlobalUtilFactory.getGlobalUtil() != null) {
				String path = GlobalUtilFactory.getGlobalUtil().picdir;

				this._cacheDir = new File(path);
			} else {
				this._cacheDir = paramContext.getCacheDir();
			}
		} else {
			this._cacheDir = paramContext.getCacheDir();
		}

		if (!this._cacheDir.exists())
			this._cacheDir.mkdirs();
	}

	public File getFile(String paramString) {
		// A null key throws NullPointerException here.
		String cacheName = String.valueOf(paramString.hashCode());
		File localFile = new File(this._cacheDir, cacheName);

		return localFile;
	}

	public void clear() {

		File[] localFiles = this._cacheDir.listFiles();
		if (localFiles == null)
			return;

		for (File f : localFiles)
			f.delete();
	}
}
