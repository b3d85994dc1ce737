/*
 * Static helpers that read stored preferences and string resources. They pick a contact phone,
 * check whether a course type id appears under stored keys, and turn numeric error codes into
 * formatted messages. The type checks look first in a comma-delimited list key and fall back to a
 * single-id key. The error lookups map each code to a string resource through LibBaseApplication's
 * context and format it with the code, and unknown codes give an empty string.
 */
package com.pelnonor.pandalibrary2.common;

import android.content.Context;
import android.text.TextUtils;

import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.base.LibBaseApplication;

public class AppHelper {

    /**
     * 获取联系电话，优先返回ca_mobile，否则返回ucs_tel
     */
    public static String getContactPhone(Context context) {
        String mobile = String.valueOf(PreferenceUtils.get(context, "ca_mobile", ""));
        String tel = String.valueOf(PreferenceUtils.get(context, "ucs_tel", ""));
        // The mobile value wins whenever it is non-empty; otherwise tel is returned even if it is
        // empty too.
        if (!TextUtils.isEmpty(mobile)) {
            return mobile;
        }
        return tel;
    }

    public static boolean isDeviceCourseType(Context context, String typeId) {
        if (TextUtils.isEmpty(typeId)) {
            return false;
        }
        return containsTypeId(context, "device_course_typeids", "device_course_typeid", typeId);
    }

    public static boolean isTestCourseType(Context context, String typeId) {
        if (TextUtils.isEmpty(typeId)) {
            return false;
        }
        return containsTypeId(context, "test_course_typeids", "test_course_typeid", typeId);
    }

    private static boolean containsTypeId(Context context, String listKey, String singleKey, String typeId) {
        // The stored value is cast to String, so the key must hold a string or be absent.
        String typeIds = (String) PreferenceUtils.get(context, listKey, "");
        if (typeIds != null && !typeIds.isEmpty()) {
            // The list must be wrapped in commas. For example, ",3,17," contains ",17," for id
            // "17", but id "7" does not match, and a stored "3,17" with no outer commas would not
            // match "17".
            String item = "," + typeId + ",";
            return typeIds.contains(item);
        }
        // The single key is read only when the list is empty; a non-empty list that lacks the id
        // returns false straight away.
        String singleTypeId = (String) PreferenceUtils.get(context, singleKey, "");
        if (singleTypeId == null || singleTypeId.isEmpty()) {
            return false;
        }
        return singleTypeId.equals(typeId);
    }

    /**
     * 根据错误码显示对应的提示文案
     *
     * @param err 错误码
     * @return 错误提示文案
     */
    public static String getChannelErrorMessage(int err) {
        // Relies on LibBaseApplication having a context set before this is called.
        Context context = LibBaseApplication.getContext();
        int resId;
        // Several codes share one message; for example, both 1005 and 1010 use av_channel_error_7.
        switch (err) {
            case 1:
                resId = R.string.av_channel_error_1;
                break;
            case 10:
                resId = R.string.av_channel_error_2;
                break;
            case 16:
                resId = R.string.av_channel_error_8;
                break;
            case 20:
                resId = R.string.av_channel_error_10;
                break;
            case 101:
                resId = R.string.av_channel_error_3;
                break;
            case 104:
                resId = R.string.av_channel_error_9;
                break;
            case 113:
                resId = R.string.av_channel_error_4;
                break;
            case 1003:
            case 1501:
            case 1600:
            case 1601:
            case 1602:
            case 1603:
                resId = R.string.av_channel_error_6;
                break;
            case 1005:
            case 1006:
            case 1008:
            case 1009:
            case 1010:
                resId = R.string.av_channel_error_7;
                break;
            case 1014:
                resId = R.string.av_channel_error_11;
                break;
            default:
                return "";
        }
        // The code is passed to String.format, so a format specifier in the resource text receives
        // the numeric code.
        return String.format(context.getString(resId), err);
    }

    /**
     * 根据错误码显示对应的提示文案
     *
     * @param err 错误码
     * @return 错误提示文案
     */
    public static String getExtraErrorMessage(int err) {
        Context context = LibBaseApplication.getContext();
        int resId;
        // Covers a separate set of three codes; codes handled by getChannelErrorMessage give an
        // empty string here.
        switch (err) {
            case 1019:
                resId = R.string.av_channel_error_12;
                break;
            case 1032:
                resId = R.string.av_channel_error_13;
                break;
            case 1052:
                resId = R.string.av_channel_error_14;
                break;
            default:
                return "";
        }
        return String.format(context.getString(resId), err);
    }
}
