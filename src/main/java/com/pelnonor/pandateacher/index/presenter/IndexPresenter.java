/*
 * Loads app and praise configuration for the index screen and persists it. loadConfig and
 * loadLikeConfig subscribe to IndexRepository streams, hand the subscriptions to addDisposable,
 * and on success write values into preferences or the gif config. The static helpers read those
 * same preferences back, so course-type checks and image URLs reflect the last saved config. One
 * push type switches the view's tab and posts a sticky event.
 */
package com.pelnonor.pandateacher.index.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.component.gif.GifConfig;
import com.pelnonor.core.model.ErrorsModel;
import com.pelnonor.core.model.LikeModel;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandalibrary.base.model.ConfigModel;
import com.pelnonor.pandateacher.index.contract.IndexContract;
import com.pelnonor.pandateacher.index.model.OpenClassRecordEvent;
import com.pelnonor.pandateacher.index.repository.IndexRepository;
import com.pelnonor.pandateacher.storage.LocalCache;

import org.greenrobot.eventbus.EventBus;

public class IndexPresenter<V extends IndexContract.View2> extends BasePresenter<V> {
  private IndexRepository repository;
  private Context context;

  /**
   * The context comes from LibBaseApplication rather than from the view, and saveConfig writes
   * preferences through it.
   */
  public IndexPresenter() {
    this.repository = new IndexRepository();
    this.context = LibBaseApplication.getContext();
  }

  /**
   * Returns false for a null or empty id without reading preferences; otherwise checks the device
   * course keys that saveConfig writes.
   */
  public static boolean isDeviceCourseType(Context context, String courseTypeId) {
    if (TextUtils.isEmpty(courseTypeId)) {
      return false;
    }
    return hasCourseType(context, "device_course_typeids", "device_course_typeid", courseTypeId);
  }

  public static boolean isTestCourseType(Context context, String courseTypeId) {
    if (TextUtils.isEmpty(courseTypeId)) {
      return false;
    }
    return hasCourseType(context, "test_course_typeids", "test_course_typeid", courseTypeId);
  }

  // Looks the id up in the comma-wrapped id list first, falling back to the single stored id.
  private static boolean hasCourseType(Context context, String listKey, String oldKey,
      String courseTypeId){
    String typeIds = (String) PreferenceUtils.get(context, listKey, "");
    if (typeIds == null || typeIds.isEmpty()) {
      typeIds = (String) PreferenceUtils.get(context, oldKey, "");
      return typeIds != null && !typeIds.isEmpty() && typeIds.equals(courseTypeId);
    } else {
      // Example: with list ",3,12," the id "12" matches ",12,", but id "2" does not, because ",2,"
      // is absent; the wrapping stops one id from matching inside another.
      return typeIds.contains(",".concat(courseTypeId).concat(","));
    }
  }

  /**
   * Unlike Teacher.getThumb, an empty imageUrl does not return early, so it yields the
   * image_service value alone. A null context or URL gives an empty string.
   */
  public static String getImageUrl(Context context, String imageUrl) {
    if (context == null || imageUrl == null) {
      return "";
    }
    if (imageUrl.startsWith("http")) {
      return imageUrl;
    } else {
      String imageService = (String) PreferenceUtils.get(context, "image_service", "");
      return imageService + imageUrl;
    }
  }


  /**
   * Errors are only logged, so a failed request saves nothing and leaves the view untouched.
   */
  public void loadConfig() {
    addDisposable(repository.fetchConfig("appteacher", "3.7.1")
        .subscribe(model -> IndexPresenter.this.onConfigLoaded(model),
            throwable -> onConfigError(throwable)));
  }

  private void onConfigLoaded(ConfigModel model) {
    // Example: getAVer "2.0" against an installed version name "2.0" skips showConfig. Any
    // difference shows it. saveConfig runs in both cases.
    if (!TextUtils.equals(model.getAVer(), LibBaseApplication.getAppVersionName())) {
      ((IndexContract.View2)getView()).showConfig(model);
    }
    saveConfig(model);
    Logger.t("IndexPresenter").d("getConfig->%s", model.toString());
  }

  private static void onConfigError(Throwable throwable) {
    Logger.t("IndexPresenter").e("getConfig->onThrowError:%s", throwable.toString());
  }

  public void loadLikeConfig() {
    addDisposable(repository.fetchLikeConfig()
        .subscribe(model -> onLikeConfigLoaded(model),
            throwable -> logError(throwable)));
  }

  private static void onLikeConfigLoaded(LikeModel model) {
    // On success the gif config is stored. Otherwise the first error message is logged and any
    // stored gif config is removed.
    if (model.isSuccessful()) {
      GifConfig.saveGif(model);
    } else {
      Logger.t("IndexPresenter")
          .d("getLikeConfig->%s", ((ErrorsModel) model.getErrors().get(0)).getErrMsg());
      GifConfig.removeGif();
    }
  }

  /**
   * A failed request also clears the gif config, so an earlier one does not outlive a failed
   * refresh.
   */
  private static void logError(Throwable throwable) {
    Logger.t("IndexPresenter").d("getLikeConfig->%s", throwable.toString());
    GifConfig.removeGif();
  }

  /**
   * Writes both the single-id and list keys for device and test course types; hasCourseType
   * prefers the list key and falls back to the single id only when the list is empty.
   */
  private void saveConfig(ConfigModel model) {
    PreferenceUtils.put(context, "image_service", model.getImageService());
    PreferenceUtils.put(context, "tcs_tel", model.getTcsTel());
    PreferenceUtils.put(context, "ver", model.getVer());
    PreferenceUtils.put(context, "ucs_tel", model.getUcsTel());
    PreferenceUtils.put(context, "vue_url", model.getTeaVueUrl());
    PreferenceUtils.put(context, "device_course_typeid", model.getDeviceCourseTypeId());
    PreferenceUtils.put(context, "test_course_typeid", model.getTestCourseTypeId());
    PreferenceUtils.put(context, "device_course_typeids", model.getDeviceCourseTypeIdStr());
    PreferenceUtils.put(context, "test_course_typeids", model.getTestCourseTypeIdStr());
    PreferenceUtils.put(context, "stat_service", model.getStatService());
    PreferenceUtils.put(context, "stat_report_interval", model.getStatReportInterval());
    PreferenceUtils.put(context, "stat_rule", model.getStatRule());
    PreferenceUtils.put(context, "musvg_host", model.getMuSvgHost());
    PreferenceUtils.put(context, "key_doctor_net_url", model.getIps());
    LocalCache.saveBgWarningConfig(model.getEnterBgWarningConfigs());
  }

  /**
   * Null, empty and other push types are ignored. For push_open_class_record, the view moves to
   * tab position 1 and the event is posted sticky, so a subscriber that registers after the tab
   * change still receives it.
   */
  public void onPushMessage(String pushType) {
    if (TextUtils.isEmpty(pushType)) {
      return;
    }
    if (pushType.equals("push_open_class_record")) {
      ((IndexContract.View2)getView()).setCurrentTab(1);
      EventBus.getDefault().postSticky(new OpenClassRecordEvent());
    }
  }
}
