package com.pelnonor.pandalibrary.common.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.pelnonor.core.util.PreferenceUtils;

import java.io.File;

/**
 * The app update through the system DownloadManager: the download id is kept under
 * key_download_apk_id (as an Integer) so ApkInstallReceiver can tell the finished APK and
 * install it.
 */
public class ApkDownloadHelper {
    private static final ApkDownloadHelper INSTANCE = new ApkDownloadHelper();

    public static ApkDownloadHelper getInstance() {
        return INSTANCE;
    }

    public DownloadManager getDownloadManager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * The APK goes to the app's external Downloads folder under fileName; an older file of that
     * name is removed first.
     */
    public void startDownload(Context context, String url, String fileName) {
        File old = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (old.exists()) {
            old.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        long id = getDownloadManager(context).enqueue(request);
        PreferenceUtils.put(context, "key_download_apk_id", (int) id);
    }

    /**
     * One of DownloadManager.STATUS_*, or -1 when the download is unknown.
     */
    public int getDownloadStatus(Context context, long downloadId) {
        try (Cursor cursor = getDownloadManager(context).query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        }
        return -1;
    }

    /**
     * The local file uri of a finished download, or null.
     */
    public String getDownloadFileUri(Context context, long downloadId) {
        try (Cursor cursor = getDownloadManager(context).query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                return cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
        }
        return null;
    }

    /**
     * Opens the system installer; from Android 7 the file is shared through the app's
     * FileProvider (authority <package>.fileprovider).
     */
    public void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
