/*
 * Runs the settings screen. It shows version and channel, hides the flavor row on the master
 * flavor, and sends row taps to flavor switching, the privacy policy, log upload, cache clearing
 * or logout. Log upload is a chain: onClick logs device details and asks the presenter for an
 * upload token, and the presenter answers through showQiNiuToken. That zips the logs and uploads
 * them, and the result goes to onLogUploadSuccess or showError, each of which drops the zip at
 * filePath. Sign-out ends in onSignOutSuccess whether the presenter reports success or error, and
 * that method wipes local state and returns to login.
 */
package com.pelnonor.pandateacher.mine.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sobot.chat.ZCSobotApi;
import com.orhanobut.logger.Logger;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.AppTimes;
import com.pelnonor.core.util.LogFiles;
import com.pelnonor.core.util.NetworkUtil;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.core.util.FileUtil;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandalibrary.base.flavor.FlavorUrl;
import com.pelnonor.pandalibrary.common.event.FinishEvent;
import com.pelnonor.pandalibrary.common.widget.CustomDialog;
import com.pelnonor.pandateacher.AppConfig;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.login.ui.LoginActivity;
import com.pelnonor.pandateacher.mine.contract.QiNiuTokenContract;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;
import com.pelnonor.pandateacher.mine.presenter.SettingPresenter;
import com.pelnonor.pandateacher.push.PushUtils;
import com.pelnonor.pandateacher.tracking.EventTracker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SystemSettingsActivity extends BaseActivity implements QiNiuTokenContract.QiNiuTokenView {

  /**
   * Created with the activity and returned by getPresenter, so createPresenter hands the base
   * class this same instance.
   */
  private SettingPresenter presenter = new SettingPresenter();
  private AlertDialog alertDialog;
  @BindView(R.id.settings_flavor)
  LinearLayout flavorLL;
  @BindView(R.id.tv_navigation_text)
  TextView tvNavigationText;
  @BindView(R.id.settings_versiontext)
  TextView tvVersion;
  /**
   * Absolute path of the zip being uploaded, set in uploadLogFile. Until a zip is made it is null,
   * and that null is what showError passes to dropFile.
   */
  private String filePath;

  @Override
  protected BasePresenter createPresenter() {
    return getPresenter();
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_system_settings;
  }

  @Override
  public void initView() {
    tvNavigationText.setText(R.string.setting);
    final String appVersion = AppConfig.getAppVersion(this);
    final String appChannel = AppConfig.getAppChannel(this);
    // For example, version 3.6.0 on channel abc shows as "V3.6.0@abc".
    tvVersion.setText("V" + appVersion + "@" + appChannel);
    // The flavor row is hidden only for the master flavor, and every other flavor keeps it
    // visible.
    if(FlavorUrl.getFlavor().equals("master")) {
      flavorLL.setVisibility(View.GONE);
    }
  }

  protected SettingPresenter getPresenter() {
    return this.presenter;
  }

  /**
   * Each id listed here also gets a listener in the binding class. An id with no matching case
   * still reaches the analytics call after the switch.
   */
  @OnClick({R.id.settings_flavor, R.id.settings_log, R.id.settings_cache, R.id.setting_login_out, R.id.settings_version, R.id.ll_privacy_policy})
  @SensorsDataInstrumented
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.settings_flavor:
        showFlavorDialog();
        break;
      case R.id.ll_privacy_policy:
        EventTracker.track(R.string.event_key_pa_th_setting_privacysetting_click);
        PrivacyPolicyActivity.start(this);
        break;
      case R.id.settings_log:
        EventTracker.track(R.string.event_key_pa_th_setting_uploadlog_click);
        // The spinner stays up until the token request and upload end in onLogUploadSuccess or
        // showError. Device details are logged before the token request, so they come before the
        // zipping that happens once the token arrives.
        showProgress();
        logDeviceInfo();
        requestUploadToken();
        break;
      case R.id.settings_cache:
        EventTracker.track(R.string.event_key_pa_th_setting_cleanup_click);
        clearCache();
        break;
      case R.id.setting_login_out:
        EventTracker.track(R.string.event_key_pa_th_setting_quitaccount_click);
        showLogoutDialog();
        break;
      case R.id.settings_version:
        break;
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }

  private void showFlavorDialog() {
    // Both callbacks run onSignOutSuccess, so picking a flavor also clears local state and
    // restarts at login.
    CustomDialog.chooseFlavor(this, this::onSignOutSuccess, this::onSignOutSuccess);
  }

  public void showLogoutDialog() {
    // The dialog is kept in alertDialog so the cancel handler can dismiss it.
    alertDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.loginout_text)
        .setMessage(R.string.sign_out_text)
        .setCancelable(true)
        .setPositiveButton(R.string.quit_text, (dialog, which) -> onLogoutConfirmed(dialog, which))
        .setNegativeButton(R.string.cancel_text,
            (dialog, which) -> onLogoutCancelled(dialog, which))
        .show();
  }

  @SensorsDataInstrumented
  private void onLogoutConfirmed(DialogInterface dialog, int which) {
    // The dialog is not dismissed here. The sign-out result comes later through onSignOutSuccess
    // or showSignOutError, and both end by finishing the activity.
    presenter.signOut();
    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
  }

  @SensorsDataInstrumented
  private void onLogoutCancelled(DialogInterface dialog, int which) {
    alertDialog.dismiss();
    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
  }

  public void clearCache() {
    showProgress();
    // The cache that gets cleared is the log base directory.
    final String cachePath = FileUtil.getLogBasePath(this);
    // delete the log files off the main thread, then report back on the main thread
    Observable<Boolean> clearCacheSmartPart = Observable.just(cachePath)
        .map(path -> deleteCacheFiles(cachePath, path))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    // The subscription is registered with the presenter through addDisposable, and deletion starts
    // only when subscribe runs here.
    if (presenter != null) {
      presenter.addDisposable(clearCacheSmartPart.subscribe(aBoolean -> onCacheDeleted(aBoolean)));
    }
  }

  /**
   * Passes path and a one-entry list holding "nim" to FileUtil.deleteFile and returns its result.
   */
  private static Boolean deleteCacheFiles(String path, String dirPath) {
    List<String> extentions = new ArrayList<>();
    extentions.add("nim");
    return FileUtil.deleteFile(path, extentions);
  }
  /**
   * Runs on the main thread after deletion and shows the same toast whatever deleteFile returned.
   */
  private void onCacheDeleted(Boolean aBoolean) {
    dismissProgress();
    ToastUtils.showInfo(R.string.delete_app_cache);
  }

  /**
   * Shared failure path for log upload. It is also called directly when no zip could be made.
   */
  @Override
  public void showError(String error) {
    dismissProgress();
    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    LogFiles.dropFile(filePath);
  }

  @Override
  public void showLoading() {
    showProgress();
  }

  public void hideProgress() {
    dismissProgress();
  }

  public void onLogUploadSuccess() {
    dismissProgress();
    Toast.makeText(this, getString(R.string.upload_log_success), Toast.LENGTH_SHORT).show();
    LogFiles.dropFile(filePath);
  }

  @Override
  public void onSignOutSuccess() {
    // Notifications are cleared and FinishEvent is posted before preferences are wiped, so
    // subscribers react while the old state is still there.
    unregisterPush();
    EventBus.getDefault().post(new FinishEvent());
    hideProgress();
    PreferenceUtils.clear(this);
    // App info is set up again right after the preference wipe.
    AppConfig.initAppInfo(this);
    ZCSobotApi.outCurrentUserZCLibInfo(this);
    // These three flags are written after clear(), so they read as false instead of being absent.
    PreferenceUtils.put(this, "isShowGuide", false);
    PreferenceUtils.put(this, "key_dialog_progress_icon", false);
    PreferenceUtils.put(this, "key_first_launch_protocol_v3.6.0", false);
    // Opens login and then finishes this screen, so back does not return to settings.
    startActivity(new Intent(this, LoginActivity.class));
    finish();
  }

  private void unregisterPush() {
    PushUtils.clearNotifications(this);
  }

  @Override
  public void showSignOutError(String error) {
    Logger.t("SystemSettingsActivity").e("signOutFailed->%s", error);
    // A failed sign-out request still runs the full local logout, so the user lands on login
    // either way.
    onSignOutSuccess();
  }

  @Override
  public void showQiNiuToken(QiNiuTokenModel model) {
    uploadLogFile(model);
  }

  private void requestUploadToken() {
    presenter.fetchQiNiuToken();
  }

  private void logDeviceInfo() {
    Logger.t("SystemSettingsActivity").i("网络类型:%s", NetworkUtil.getCurrentNetworkType(this));
    Logger.t("SystemSettingsActivity").i("平台类型:%s", "Android");
    Logger.t("SystemSettingsActivity").i("打包信息:%s", "com.pelnonor.pandateacher");
    Logger.t("SystemSettingsActivity").i("渠道编码:%s", AppConfig.getAppChannel(this));
    Logger.t("SystemSettingsActivity").i("版本信息:%s", AppConfig.getAppVersion(this));
    Logger.t("SystemSettingsActivity").i("用户标识:%s", LogFiles.getUserId(this, true));
    Logger.t("SystemSettingsActivity").i("机型信息:%s", Build.MODEL);
    Logger.t("SystemSettingsActivity").i("系统版本:%s", Build.VERSION.RELEASE);
    Logger.t("SystemSettingsActivity").i("SDK版本:%d", Build.VERSION.SDK_INT);
    // The zone is fixed at GMT+08:00 whatever the device uses, so a timestamp of 0 ms would format
    // as "1970-01-01 08:00:00".
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
    String installTime = formatter.format(AppTimes.getAppInstallTime(this));
    Logger.t("SystemSettingsActivity").i("安装时间:%s", installTime);
    String updateTime = formatter.format(AppTimes.getAppUpdateTime(this));
    Logger.t("SystemSettingsActivity").i("更新时间:%s", updateTime);
  }

  private void uploadLogFile(QiNiuTokenModel tokenModel) {
    // The zip file and its storage key come out of the returned map under LogFiles constants.
    HashMap<String, Object> zipInfoMap = LogFiles.zipAppLogsToFileQiNiu(this, true);
    File zipFile = (File) zipInfoMap.get(LogFiles.QI_NIU_FILE);
    String key = (String) zipInfoMap.get(LogFiles.QI_NIU_KEY);

    // With no zip, showError reports that there are no logs and no upload starts, and filePath
    // keeps its earlier value.
    if (zipFile == null) {
      Logger.t("SystemSettingsActivity").d("create logs zip file failed");
      showError(getString(R.string.no_log_upload_at_the_moment));
      return;
    }
    filePath = zipFile.getAbsolutePath();
    // The upload is authorized by the token from the model. The completion handler picks success
    // or failure from info.isOK().
    UploadManager uploadManager = new UploadManager();
    uploadManager
        .put(zipFile, key, tokenModel.getUptoken(), new UpCompletionHandler() {
          @Override
          public void complete(String key, ResponseInfo info, JSONObject response) {
            Logger.t("SystemSettingsActivity")
                .i("complete->key:%s,info:%s,response%s", key, info, response);
            if (info.isOK()) {
              onLogUploadSuccess();
            } else {
              showError(getString(R.string.upload_log_error));
            }
          }
        }, new UploadOptions(null, "application/zip", true,
            new UpProgressHandler() {
              @Override
              public void progress(String key, double percent) {
              }
            }, null));
  }
}
