package com.pelnonor.core.util;

import android.content.Context;
import android.os.Build;

import com.b.a.e;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 打印手机SDK相关信息
 */

public class DeviceLogger {

    /**
     * 打印设备相关信息日志.
     */
    public static void printDeviceLog(String tag, Context context) {
        e.a(tag).a("网络类型:%s", NetworkUtil.getCurrentNetworkType(context));
        e.a(tag).a("平台类型:%s", "Android");
        // These are the same preference keys AppInfo reads.
        e.a(tag).a("渠道编码:%s", PreferenceUtils.get(context, "app_channel", ""));
        e.a(tag).a("版本信息:%s", PreferenceUtils.get(context, "app_version", ""));
        // isTeacher is false here, so this always logs the stored user_id, never teacher_id.
        e.a(tag).a("用户标识:%s", LogFiles.getUserId(context, false));
        e.a(tag).a("机型信息:%s", Build.MODEL);
        e.a(tag).a("系统版本:%s", Build.VERSION.RELEASE);
        e.a(tag).a("SDK版本:%d", Build.VERSION.SDK_INT);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Install and update times are always printed in GMT+08:00, whatever the device time zone
        // is.
        TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");
        dateFormatter.setTimeZone(timeZone);
        String appFirstTime = dateFormatter.format(AppTimes.getAppInstallTime(context));
        e.a(tag).a("安装时间:%s", appFirstTime);
        String appUpdateTime = dateFormatter.format(AppTimes.getAppUpdateTime(context));
        e.a(tag).a("更新时间:%s", appUpdateTime);
    }
}
