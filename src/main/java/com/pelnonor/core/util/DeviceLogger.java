/*
 * Writes one debug log line per device and app fact under the caller's tag: network type,
 * platform, channel, version, user id, model, OS release, SDK level, and install and update times.
 */
package com.pelnonor.core.util;

import android.content.Context;
import android.os.Build;

import com.orhanobut.logger.Logger;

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
        Logger.t(tag).d("网络类型:%s", NetworkUtil.getCurrentNetworkType(context));
        Logger.t(tag).d("平台类型:%s", "Android");
        Logger.t(tag).d("渠道编码:%s", PreferenceUtils.get(context, "app_channel", ""));
        Logger.t(tag).d("版本信息:%s", PreferenceUtils.get(context, "app_version", ""));
        // Passes false, so the "user_id" preference is logged, not the teacher id.
        Logger.t(tag).d("用户标识:%s", LogFiles.getUserId(context, false));
        Logger.t(tag).d("机型信息:%s", Build.MODEL);
        Logger.t(tag).d("系统版本:%s", Build.VERSION.RELEASE);
        Logger.t(tag).d("SDK版本:%d", Build.VERSION.SDK_INT);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Install and update times are formatted as yyyy-MM-dd HH:mm:ss in the fixed GMT+08:00
        // zone, not the device's own zone.
        TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");
        dateFormatter.setTimeZone(timeZone);
        String appFirstTime = dateFormatter.format(AppTimes.getAppInstallTime(context));
        Logger.t(tag).d("安装时间:%s", appFirstTime);
        String appUpdateTime = dateFormatter.format(AppTimes.getAppUpdateTime(context));
        Logger.t(tag).d("更新时间:%s", appUpdateTime);
    }
}
