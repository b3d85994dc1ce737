/*
 * Each helper builds a HashMap whose keys are read from string resources and passes it, with the
 * resolved event name, to the inherited track method. Most property values stay as Strings. A
 * boolean becomes the literal TRUE or FALSE and a selection id stays an Integer. All arguments
 * named id are resource ids, not event names.
 */
package com.pelnonor.pandateacher.tracking;

import android.text.TextUtils;

import com.pelnonor.core.analytics.Analytics;
import com.pelnonor.pandalibrary.common.utils.ResUtils;
import com.pelnonor.pandateacher.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that resolve event names and property keys from string resources before passing
 * them to Analytics.track.
 */
public class EventTracker extends Analytics {

  /**
   * Both id and value are resource ids, so the second argument sent to track is resolved text
   * rather than a number.
   */
  public static void trackEventWithValue(int id, int value, String str) {
    track(ResUtils.getString(id), ResUtils.getString(value), str);
  }


  public static void trackStudentCourse(int id, String studentId, String courseId) {
    Map<String, Object> properties = new HashMap<>();
    properties.put(ResUtils.getString(R.string.event_properties_key_student_id), studentId);
    properties.put(ResUtils.getString(R.string.event_properties_key_course_id), courseId);

    track(ResUtils.getString(id), properties);
  }


  public static void trackStudentCourseStatus(int id, String studentId, String courseId,
      boolean isSecond) {
    Map<String, Object> properties = new HashMap<>();
    properties.put(ResUtils.getString(R.string.event_properties_key_student_id), studentId);
    properties.put(ResUtils.getString(R.string.event_properties_key_course_id), courseId);
    // The flag is sent as the uppercase string TRUE or FALSE, not as a boolean.
    properties.put(ResUtils.getString(R.string.event_properties_key_status), isSecond ? "TRUE" : "FALSE");

    track(ResUtils.getString(id), properties);
  }

  public static void trackStudentCourseSelected(int id, String studentId, String courseId,
      int selectedId) {
    Map<String, Object> properties = new HashMap<>();
    properties.put(ResUtils.getString(R.string.event_properties_key_student_id), studentId);
    properties.put(ResUtils.getString(R.string.event_properties_key_course_id), courseId);
    // Boxed as an Integer, so this property reaches track as a number.
    properties.put(ResUtils.getString(R.string.event_properties_key_selected), selectedId);

    track(ResUtils.getString(id), properties);
  }

  /**
   * isMute and isFullScreen are already strings, so their exact text is whatever the caller
   * supplies.
   */
  public static void trackPlayerStatus(int id, String status, String isMute, String isFullScreen) {
    Map<String, Object> properties = new HashMap<>();
    properties.put(ResUtils.getString(R.string.event_properties_key_player_status), status);
    properties.put(ResUtils.getString(R.string.event_properties_key_is_full_screen), isFullScreen);
    properties.put(ResUtils.getString(R.string.event_properties_key_is_mute), isMute);

    track(ResUtils.getString(id), properties);
  }

  public static void trackCourseTag(int id, String st, String courseId, String tag) {
    Map<String, Object> properties = new HashMap<>();
    properties.put(ResUtils.getString(R.string.event_properties_key_student_id), st);
    properties.put(ResUtils.getString(R.string.event_properties_key_course_id), courseId);
    // A null or empty tag leaves the key out entirely instead of sending an empty value.
    if (!TextUtils.isEmpty(tag)) {
      properties.put(ResUtils.getString(R.string.event_properties_key_tag_name), tag);
    }

    track(ResUtils.getString(id), properties);
  }

}
