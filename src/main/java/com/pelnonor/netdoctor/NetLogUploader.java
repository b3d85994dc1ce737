/*
 * Runs a network diagnosis for the given domains and uploads the resulting log file to Qiniu cloud
 * storage, tagged with the user's role, app id and user id. diagnose lazily creates one
 * NetworkDoctor and registers a listener that hands each produced file to upload. upload reuses
 * the upload token cached by the last doUpload, or fetches one from the repository first. doUpload
 * stores the token, builds a time-stamped object key and deletes the local file once Qiniu reports
 * back.
 */
package com.pelnonor.netdoctor;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.pelnonor.core.upload.model.QiNiuTokenModel2;
import com.pelnonor.core.upload.repository.QiNiuTokenRepository;
import com.pelnonor.core.model.ErrorsModel;
import com.pelnonor.core.util.Md5Util;
import com.pelnonor.core.util.PreferenceUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

import io.reactivex.disposables.CompositeDisposable;

public class NetLogUploader {

  private WeakReference<Context> contextRef;
  private boolean isTeacher;
  private String appId;
  private String userId;
  private NetworkDoctor doctor;

  private QiNiuTokenRepository tokenCache = new QiNiuTokenRepository();
  private CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Set by every doUpload call and reused for later uploads, so the repository is only asked again
   * when this is null or its token string is empty.
   */
  private QiNiuTokenModel2 cachedUpToken;

  public NetLogUploader(Context activity, String appId, boolean isTeacher) {
    this.contextRef = new WeakReference<Context>(activity);
    this.appId = appId;
    this.isTeacher = isTeacher;
    // Read once at construction: the teacher id or the student id preference, by role, defaulting
    // to an empty string.
    this.userId = loadUserId(this.contextRef.get(), isTeacher);
  }

  public void diagnose(String... domains) {
    if (doctor == null) {
      String version = (String) PreferenceUtils.get(contextRef.get(), "app_version", "");
      doctor = new NetworkDoctor(contextRef.get(), version, userId, isTeacher ? "熊猫老师端" : "熊猫学生端");
    }
    // The listener is re-registered on every call, so each log file the doctor produces goes
    // straight to the upload path.
    doctor.setOutFileListener(fileName -> uploadLog(fileName));
    doctor.execute(domains);
  }

  private void uploadLog(File netLogFile) {
    upload(netLogFile);
  }

  private void upload(final File targetFile) {
    if (cachedUpToken == null || TextUtils.isEmpty(cachedUpToken.getUpToken())) {
      disposables.add(tokenCache
          .getQiNiuToken()
          .subscribe(qiNiuTokenModel -> {

                // An empty error list counts as success; otherwise only the first error's message
                // is logged, no upload happens and the file stays on disk.
                if (qiNiuTokenModel.getErrors().size() == 0) {
                  doUpload(qiNiuTokenModel, targetFile);
                } else {
                  Logger.t("ObserveNetLog").e(
                      ((ErrorsModel) qiNiuTokenModel.getErrors().get(0)).getErrMsg());
                }
              }, throwable -> Logger.t("ObserveNetLog").e(throwable.toString())
          ));
    } else {
      doUpload(cachedUpToken, targetFile);
    }
  }

  private void doUpload(QiNiuTokenModel2 model, final File targetFile) {
    cachedUpToken = model;
    String key = buildObjectKey();
    UploadManager uploadManager = new UploadManager();
    uploadManager.put(targetFile, key, model.getUpToken(), (String k, ResponseInfo info, JSONObject res) -> {
      if (info.isOK()) {
        Logger.t("ObserveNetLog").d("upload net log(%s) success", k);
      } else {
        Logger.t("ObserveNetLog").d("upload net log(%s) error: ->%s", k, info.error);
      }
      // Runs on both success and failure, so a failed upload is not retried from this file.
      targetFile.delete();
    }, null);
  }

  private String buildObjectKey() {
    String role = roleName(isTeacher);
    StringBuilder sb = new StringBuilder();
    // With the pattern yyMMddHHmmss, characters 0–3 are year and month and 4–5 are the day, giving
    // keys like app/netlog/yyMM/dd/ATeacher_appId_userId_timestamp.
    CharSequence format = DateFormat.format("yyMMddHHmmss", System.currentTimeMillis());
    sb.append("app/netlog/" + format.subSequence(0, 4) + "/" + format.subSequence(4, 6) + "/A"
        + role +
        "_" + appId + "_" + userId
        + "_" + format);
    // The MD5 is taken over the path built so far and then appended, followed by the .log suffix.
    String md5 = Md5Util.getStringMD5(sb.toString());
    sb.append("_").append(md5).append(".log");
    return sb.toString();
  }

  private String loadUserId(Context context, boolean isTeacher) {
    return (String) PreferenceUtils.get(context, isTeacher ? "teacher_id" : "user_id",
        "");
  }

  private String roleName(boolean isTeacher) {
    return isTeacher ? "Teacher" : "Student";
  }

}
