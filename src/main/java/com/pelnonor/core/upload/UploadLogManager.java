/*
 * Uploads zipped app logs to Qiniu cloud storage and reports the outcome through one listener.
 * uploadLogToQiNiu first writes device info to the log, then fetches an upload token; a token
 * without errors leads to zipping the logs and a put to Qiniu, and each failure point along that
 * path calls the listener with false. The listener should be set before uploading, since a result
 * is only delivered when one is registered.
 */
package com.pelnonor.core.upload;

import android.content.Context;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.pelnonor.core.upload.model.QiNiuTokenModel2;
import com.pelnonor.core.upload.repository.QiNiuTokenRepository;
import com.pelnonor.core.util.DeviceLogger;
import com.pelnonor.core.util.LogFiles;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLogManager {

    private Context context;
    private boolean includeHistory;
    private QiNiuTokenRepository qiNiuTokenRepository = new QiNiuTokenRepository();
    /**
     * Collects the token request's subscription.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private int logType;
    private UploadResultListener listener;

    public UploadLogManager(Context context, int logType, boolean includeHistory) {
        this.context = context;
        this.logType = logType;
        this.includeHistory = includeHistory;
    }

    /**
     * 上传 log 到七牛之后的回调
     */
    public interface UploadResultListener {
        void onResult(boolean success);
    }

    /**
     * 上传日志到七牛
     */
    public void uploadLogToQiNiu() {
        DeviceLogger.printDeviceLog("UploadLogManager", context);
        disposables.add(qiNiuTokenRepository.getQiNiuToken()
                .subscribe(qiNiuTokenModel -> onTokenReceived(qiNiuTokenModel), throwable -> onTokenError(throwable)));
    }

    private void onTokenReceived(QiNiuTokenModel2 qiNiuTokenModel) {
        // An empty errors list means the server issued a usable token, and any listed error ends
        // the upload with false.
        if (qiNiuTokenModel.getErrors().size() == 0) {
            uploadLogFile(qiNiuTokenModel);
        } else if (listener != null) {
            listener.onResult(false);
        }
    }

    private void onTokenError(Throwable throwable) {
        if (listener != null) {
            listener.onResult(false);
        }
    }

    public void setOnUploadResultListener(UploadResultListener listener) {
        this.listener = listener;
    }

    private void uploadLogFile(QiNiuTokenModel2 qiNiuTokenModel2) {
        // The zip helper returns the archive and its storage key in one map, with includeHistory
        // and logType passed through to it; a missing file means nothing could be packed.
        HashMap<String, Object> fileMap = LogFiles.zipAppLogsToFileQiNiu(context, includeHistory, logType);
        final File file = (File) fileMap.get(LogFiles.QI_NIU_FILE);
        String key = (String) fileMap.get(LogFiles.QI_NIU_KEY);
        if (file == null) {
            if (listener != null) {
                listener.onResult(false);
            }
            return;
        }
        final String filePath = file.getAbsolutePath();
        UploadManager uploadManager = new UploadManager();
        // The put callback arrives later with the stored key, the response info and the JSON body,
        // and the absolute path is captured so the zip can be deleted then.
        uploadManager.put(file, key, qiNiuTokenModel2.getUpToken(), (String key1, ResponseInfo info, JSONObject response) -> onUploadComplete(filePath, qiNiuTokenModel2, key1, info, response)
                , null);
    }

    private void onUploadComplete(String filePath, QiNiuTokenModel2 qiNiuTokenModel2, String key1, ResponseInfo info, JSONObject response) {
        if (info.isOK()) {
            // The local zip is deleted whether the upload succeeded or failed.
            LogFiles.dropFile(filePath);
            try {
                if (listener != null) {
                    listener.onResult(true);
                }
                // Logs the public address built from the token's base URL and the key in the
                // response body.
                com.orhanobut.logger.Logger.t("UploadLogManager").d("qi niu file path->%s", qiNiuTokenModel2.getBaseUrl() + "/" + response.getString("key"));
            } catch (JSONException e) {
                e.printStackTrace();
                com.orhanobut.logger.Logger.t("UploadLogManager").d("uploadLogToQiNiu e->%s", e.getMessage());
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        } else {
            LogFiles.dropFile(filePath);
            com.orhanobut.logger.Logger.t("UploadLogManager").d("uploadLogToQiNiu e->%s", info.error);
            if (listener != null) {
                listener.onResult(false);
            }
        }
    }
}
