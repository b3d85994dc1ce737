/*
 * Captures the current activity's window as a PNG in the app cache and later uploads the saved
 * images to Qiniu storage. saveScreenshot writes a file and records it under a generated storage
 * key, with screenshotKeys holding the keys in arrival order and screenshotFiles mapping each key
 * to its file. startUpload fetches an upload token, and uploadFiles then sends every recorded
 * file. After the upload callbacks are done, the records are reset and the cache directory is
 * emptied. The uploading flag links the two phases: while it is set, new screenshots are dropped
 * and further upload requests are ignored.
 */
package com.pelnonor.pandalibrary2.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.pelnonor.core.base.BaseApplication;
import com.pelnonor.core.upload.model.QiNiuTokenModel2;
import com.pelnonor.core.upload.repository.QiNiuTokenRepository;
import com.pelnonor.core.util.Md5Util;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.common.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONObject;

public class ScreenshotUtil {
    /**
     * Lazily created by getInstance with double-checked locking, so all callers share one set of
     * records and one upload state.
     */
    public static ScreenshotUtil instance;

    private List<String> screenshotKeys = new ArrayList<>();
    private Map<String, File> screenshotFiles = new ConcurrentHashMap<>();

    private QiNiuTokenRepository tokenService;
    private File cacheDir;
    /**
     * Set in startUpload before the token request and cleared on a token error or after the last
     * upload callback.
     */
    private boolean uploading;

    private CompositeDisposable disposables;

    public static ScreenshotUtil getInstance() {
        if (instance == null) {
            synchronized (ScreenshotUtil.class) {
                if (instance == null) {
                    instance = new ScreenshotUtil();
                }
            }
        }
        return instance;
    }

    private ScreenshotUtil() {
        tokenService = new QiNiuTokenRepository();
        disposables = new CompositeDisposable();
        initCacheDir();
    }

    private void initCacheDir() {
        // Computed once when the instance is constructed; both the screenshot files and
        // clearDirectory use this directory.
        cacheDir = StorageUtils.getCacheDir(BaseApplication.getContext());
    }

    /**
     * Screenshots are skipped while an upload is running, so a batch being sent never changes
     * under it.
     */
    public void saveScreenshot(Activity activity, String testId, boolean isTeacher) {
        synchronized (this) {
            if (uploading) {
                return;
            }
            if (activity == null) {
                return;
            }
            View view = activity.getWindow().getDecorView();
            if (view == null) {
                return;
            }
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();

            Bitmap bitmap = view.getDrawingCache();
            if (bitmap == null) {
                return;
            }
            // Encoding reads from a Bitmap created from the view's drawing cache, not from the
            // cache reference itself.
            Bitmap temp = Bitmap.createBitmap(bitmap);

            if (temp != null) {
                FileOutputStream fos = null;
                try {
                    String key = buildImageKey(activity, testId, isTeacher);
                    // The local file is named only by the current millisecond and has no
                    // extension; the storage key is kept separately in the map.
                    String filePath = cacheDir.getPath() + File.separator + System.currentTimeMillis();
                    File file = new File(filePath);
                    fos = new FileOutputStream(file);
                    // PNG is lossless, so Android ignores the quality value of 80 here.
                    temp.compress(Bitmap.CompressFormat.PNG, 80, fos);

                    // A screenshot is recorded only when a key was built and the file exists;
                    // otherwise the file stays on disk until the cache directory is cleared.
                    if (!TextUtils.isEmpty(key) && file.exists()) {
                        //最多保留5次截图记录
                        if (screenshotKeys.size() >= 5) {
                            // Evicts the oldest key (index 0) so a sixth screenshot replaces the
                            // first. The evicted file is not deleted here.
                            String tempKey = screenshotKeys.get(0);
                            screenshotFiles.remove(tempKey);
                            screenshotKeys.remove(tempKey);
                        }

                        screenshotKeys.add(key);
                        screenshotFiles.put(key, file);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void startUpload() {
        // Nothing is requested when no screenshots are recorded.
        if (screenshotKeys.isEmpty() || screenshotFiles.isEmpty()) {
            return;
        }

        if (uploading) {
            return;
        }
        // Setting the flag before subscribing means a second call made while the token is pending
        // returns early.
        uploading = true;

        disposables.add(tokenService.getQiNiuToken().subscribe(tokenModel -> onTokenResult(tokenModel), error -> onTokenError(error)));
    }

    private void onTokenResult(QiNiuTokenModel2 model) {
        // An empty error list means the token is usable; otherwise the first error message is
        // logged and the flag is released.
        if (model.getErrors().size() == 0) {
            uploadFiles(model);
        } else {
            uploading = false;
            com.orhanobut.logger.Logger.t("ScreenshotUtil").e(model.getErrors().get(0).getErrMsg());
        }
    }

    private void onTokenError(Throwable error) {
        uploading = false;
        com.orhanobut.logger.Logger.t("ScreenshotUtil").e(error.toString());
    }

    /**
     * Starts one Qiniu upload per key. Each completion, success or failure, is added to
     * uploadedKeys. screenshotKeys and screenshotFiles are cleared after the last callback.
     */
    private void uploadFiles(QiNiuTokenModel2 model) {
        // Entries for skipped keys and for finished uploads are both added here, and the count of
        // entries decides when the batch is finished.
        final List<String> uploadedKeys = new ArrayList<>();

        for (int i = 0; i < screenshotKeys.size(); i++) {
            String key = screenshotKeys.get(i);
            if (TextUtils.isEmpty(key)) {
                uploadedKeys.add("");
            } else {
                File file = screenshotFiles.get(key);
                if (file == null || !file.exists()) {
                    uploadedKeys.add(key);
                    continue;
                }
                // A new UploadManager is created for each file, and each upload reports back
                // through its own handler.
                UploadManager uploadManager = new UploadManager();
                uploadManager.put(file, key, model.getUpToken(), new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                        if (respInfo.isOK()) {
                            com.orhanobut.logger.Logger.t("ScreenshotUtil").d("complete-> success");
                        } else {
                            com.orhanobut.logger.Logger.t("ScreenshotUtil").d("complete->%s", respInfo.error);
                        }
                        uploadedKeys.add(key);
                        // With three recorded files, the third completion reaches size 3, which
                        // clears the records, releases the flag and deletes the cached files.
                        if (uploadedKeys.size() == screenshotFiles.size()) {
                            screenshotKeys.clear();
                            screenshotFiles.clear();
                            uploading = false;
                            if (cacheDir != null) {
                                clearDirectory(cacheDir);
                            }
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * Deletes files recursively but leaves the subdirectories themselves, and the root, in place.
     */
    private void clearDirectory(File directory) {
        if (directory == null || !directory.exists() || !directory.isDirectory())
            return;

        for (File file : directory.listFiles()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                clearDirectory(file);
        }
    }

    /**
     * Produces app/img/<yyMM>/<dd>/A<role>_<testId>_<userId>_<yyMMddHHmmss>_<md5>.jpg, where the
     * md5 is computed over everything before it. For example, a teacher with testId 42 gets
     * ".../ATeacher_42_<teacherId>_<time>_<md5>.jpg".
     */
    private String buildImageKey(Context context, String testId, boolean isTeacher) {
        String userId = getUserId(context, isTeacher);
        String role = getRoleName(isTeacher);
        StringBuilder sb = new StringBuilder();
        CharSequence time = DateFormat.format("yyMMddHHmmss", System.currentTimeMillis());
        sb.append("app/img/" + time.subSequence(0, 4) + "/" + time.subSequence(4, 6))
                .append("/" + "A" + role)
                .append("_")
                .append(testId)
                .append("_")
                .append(userId)
                .append("_")
                .append(time);

        String sign = Md5Util.getStringMD5(sb.toString());
        return sb.append("_")
                .append(sign)
                .append(".jpg")
                .toString();
    }

    private String getUserId(Context context, boolean isTeacher) {
        String key = isTeacher ? "teacher_id" : "user_id";
        // Returns the stored teacher or student id, with an empty string as the default; the cast
        // requires the preference value to be a String.
        return (String) PreferenceUtils.get(context, key, "");
    }

    private String getRoleName(boolean isTeacher) {
        return isTeacher ? "Teacher" : "Student";
    }
}
