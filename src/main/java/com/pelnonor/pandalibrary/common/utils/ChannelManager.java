/*
 * Works out the app's distribution channel name and id once, when the class is loaded. It first
 * reads channel info written into the installed APK file at sourceDir; if none is found it falls
 * back to DEFAULT_CHANNEL and DEFAULT_CHANNEL_ID meta-data from the manifest, and to fixed error
 * values if the package lookup fails.
 */
package com.pelnonor.pandalibrary.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.pelnonor.pandalibrary.base.LibBaseApplication;

import java.io.File;

public class ChannelManager {
    /**
     * Built at class initialisation, so LibBaseApplication must already have a context when this
     * class is first used.
     */
    private static final ChannelManager instance = new ChannelManager();
    private String channelName, channelId;

    private ChannelManager() {
        Context context = LibBaseApplication.getContext().getApplicationContext();
        String apkPath = getApkPath(context);
        if (apkPath != null) {
            // 优先读取写入apk中的渠道信息，读不到时用manifest中的默认渠道
            com.meituan.android.walle.ChannelInfo channelInfo = com.meituan.android.walle.ChannelReader.get(new File(apkPath));
            if (channelInfo != null) {
                channelName = channelInfo.getChannel();
                // The id is read from the "id" entry of the channel's extra info map and cast to
                // String.
                channelId = (String) channelInfo.getExtraInfo().get("id");
                return;
            }
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            channelName = appInfo.metaData.getString("DEFAULT_CHANNEL");
            // Bundle.getInt gives 0 for a missing key, so a missing meta-data id becomes "0".
            channelId = appInfo.metaData.getInt("DEFAULT_CHANNEL_ID") + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            channelName = "channel_name_error";
            channelId = "0";
        }
    }

    public static ChannelManager getInstance() {
        return instance;
    }

    /**
     * Any Throwable, or a missing ApplicationInfo, gives null, and the constructor then goes
     * straight to the manifest fallback.
     */
    private static String getApkPath(@NonNull Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            return applicationInfo.sourceDir;
        } catch (Throwable ignored) {
        }
        return null;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelId() {
        return channelId;
    }
}
