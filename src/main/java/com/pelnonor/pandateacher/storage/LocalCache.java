/*
 * Reads and writes app settings and cached models through KeyValueStore, using fixed string keys.
 * Models are stored as Gson JSON and parsed back on read. A missing or empty stored string gives
 * null instead of an object.
 */
package com.pelnonor.pandateacher.storage;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelnonor.pandalibrary.model.LimitInfo;
import com.pelnonor.pandalibrary.common.utils.KeyValueStore;
import com.pelnonor.pandateacher.index.model.TeacherProfile;
import com.pelnonor.pandateacher.mine.model.ScheduleNumModel;

import java.util.List;

public class LocalCache {

  /**
   * Stores the value under key with putInt and returns the store's boolean result.
   */
  public static boolean readFlag(String key, int value) {
    return KeyValueStore.putInt(key, value);
  }

  public static int readInt(String key) {
    return KeyValueStore.getInt(key);
  }

  /**
   * Falls back to defVaule when the key has no stored int.
   */
  public static int readIntOrDefault(String key,int defVaule) {
    return KeyValueStore.getIntWithDefault(key,defVaule);
  }

  /**
   * Only successful responses are cached. A failed one returns false and leaves any earlier cached
   * copy in place.
   */
  public static boolean saveScheduleNum(ScheduleNumModel numModel) {
    if (!numModel.isSuccess()) {
      return false;
    }
    KeyValueStore.putString("scheduleNumModel", new Gson().toJson(numModel));
    return true;
  }

  /**
   * Returns null when nothing is stored, or when the stored text fails to parse as JSON.
   */
  public static ScheduleNumModel getScheduleNum() {
    String result = KeyValueStore.getString("scheduleNumModel");
    if (TextUtils.isEmpty(result)) {
      return null;
    }
    try {
      return new Gson().fromJson(result, ScheduleNumModel.class);
    } catch (JsonSyntaxException e) {
      return null;
    }
  }


  /**
   * A null profile is not written, so the previous stored profile stays.
   */
  public static boolean saveTeacherProfile(TeacherProfile profile) {
    if (profile == null) {
      return false;
    }
    KeyValueStore.putString("teacherProfile", new Gson().toJson(profile));
    return true;
  }

  public static TeacherProfile getTeacherProfile() {
    String result = KeyValueStore.getString("teacherProfile");
    if (TextUtils.isEmpty(result)) {
      return null;
    }
    return new Gson().fromJson(result, TeacherProfile.class);
  }



  /**
   * 进入后台提示文案配置
   */
  public static boolean saveBgWarningConfig(String config) {
    // The raw string is stored as given; getBgWarningConfig parses it later.
    return KeyValueStore.putString("enterBgWarningConfig",config);
  }


  /**
   * The anonymous TypeToken keeps the element type, so Gson builds LimitInfo objects instead of
   * generic maps.
   */
  public static List<LimitInfo> getBgWarningConfig() {
    String result = KeyValueStore.getString("enterBgWarningConfig");
    if(TextUtils.isEmpty(result)){
      return null;
    }

    return new Gson().fromJson(result,new TypeToken<List<LimitInfo>>() {
    }.getType());
  }
}
