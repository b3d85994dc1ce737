/*
 * Sends analytics events to the Sensors Analytics SDK and merges a shared set of common properties
 * into every event sent through track. Every track overload ends in track(String, Map), which
 * copies commonProperties into a JSONObject before adding the event's own properties.
 * setCommonProperties replaces that shared map. startTrack and endTrack pair on an event name for
 * timed events.
 */
package com.pelnonor.core.analytics;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.pelnonor.core.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计的具体实现类
 */

public class Analytics {
    /**
     * Static and shared by every track call until setCommonProperties replaces it; copied into
     * each event before the event's own properties.
     */
    private static Map<String, Object> commonProperties = new HashMap<>();

    /**
     * 统计 stringId 为 eventStrId 的事件
     *
     * @param eventStrId 事件的id, 即string.xml 中的id
     */

    public static void track(int eventStrId) {
        // The string resource is resolved through the application context, so the event name is
        // the resource text for the current locale.
        track(BaseApplication.getContext().getResources().getString(eventStrId));
    }

    public static void track(String eventName) {
        track(eventName, new HashMap<String, Object>());
    }

    public static void track(String eventName, String propertyKey, Object propertyKeyValue) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put(propertyKey, propertyKeyValue);
        track(eventName, properties);
    }

    public static void track(String eventName, Map<String, Object> properties) {
        // Common properties go in first, so an event property with the same key overrides them:
        // common {channel: "a"} plus event {channel: "b"} sends channel "b".
        JSONObject jsonObject = new JSONObject(commonProperties);
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // The try wraps each entry on its own, so an entry that JSONObject rejects, such as
            // one with a null key, is skipped with a stack trace and the others are still sent.
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SensorsDataAPI.sharedInstance().track(eventName, jsonObject);
    }


    public static void identify(String eventName, String propertyKey, Object propertyKeyValue) {
    }

    public static void identify(String eventName, String propertyKey, boolean isDebug) {
    }


    /**
     * 所有事件都会带上的公共属性进行统计
     */
    public static void setCommonProperties(HashMap<String, Object> commonProperties) {
        // Clearing before putAll makes this a replacement, not a merge, and copies the entries, so
        // later changes to the caller's map do not reach events.
        Analytics.commonProperties.clear();
        Analytics.commonProperties.putAll(commonProperties);
    }

    /**
     * 记录开始时间
     */
    public static void startTrack(String eventName) {
        SensorsDataAPI.sharedInstance().trackTimerStart(eventName);
    }


    /**
     * 记录时长
     */
    public static void endTrack(String eventName, String propertyKey, Object propertyValue) {
        JSONObject jsonObject = new JSONObject();//事件属性
        try {
            jsonObject.put(propertyKey, propertyValue);
            // If the put throws, this call is skipped and the timer started for the event name is
            // not ended here.
            endTrack(eventName, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void endTrack(String eventName, JSONObject propertiesJson) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventName, propertiesJson);
    }

    /**
     * 神策登录时调用
     */
    public static void sensorDataLogin(String userId) {
        SensorsDataAPI.sharedInstance().login(userId);
    }

    public static void sensorsTrack(String event, String name, String value1, String phone, String value2) {
        try {
            // Only the two given pairs are sent; unlike track, the common properties are not
            // added.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(name, value1);
            jsonObject.put(phone, value2);
            SensorsDataAPI.sharedInstance().track(event, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
