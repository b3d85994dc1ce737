/*
 * Listens for DownloadManager completion broadcasts and installs the APK only when the finished
 * download id equals the one saved under key_download_apk_id. The file URI comes from
 * ApkDownloadHelper, and the saved id is reset to -1 before installing, so a later broadcast for
 * the same id is ignored.
 */
package com.pelnonor.pandalibrary.common.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.common.utils.ApkDownloadHelper;

import java.io.File;

public class ApkInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored, so the receiver only responds to download completion.
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            return;
        }
        long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        // The stored id is read back as an Integer, so it has to have been saved as an int.
        if (downloadApkId == (Integer) PreferenceUtils.get(context, "key_download_apk_id", -1)) {
            String apkUriPath = ApkDownloadHelper.getInstance().getDownloadFileUri(context, downloadApkId);
            if (!TextUtils.isEmpty(apkUriPath)) {
                //安装apk
                PreferenceUtils.put(context, "key_download_apk_id", -1);
                // Turns a file URI string into a file system path so the file can be checked
                // before installing.
                File apkFile = new File(Uri.parse(apkUriPath).getPath());
                if (apkFile.exists() && apkFile.isFile()) {
                    ApkDownloadHelper.getInstance().installApk(context,apkFile);
                }
            }

        }
    }
}
