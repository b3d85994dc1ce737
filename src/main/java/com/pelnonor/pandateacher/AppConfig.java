/*
 * Derives app-wide settings from the build flavor and install channel. initAppInfo stores the
 * version and a channel label in preferences, and the getters read them back, returning an empty
 * string until it has run. initLogger swaps in a file logger whose debug output depends on the
 * flavor.
 */
package com.pelnonor.pandateacher;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.util.FileUtil;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.base.flavor.FlavorUrl;
import com.pelnonor.pandalibrary.common.utils.ChannelManager;
import com.pelnonor.pandalibrary.common.utils.FileLogTree;
import com.pelnonor.pandalibrary.common.utils.LogConfig;

public class AppConfig {

    public static boolean isMasterFlavor() {
        return FlavorUrl.getFlavor().equals("master");
    }

    public static void initAppInfo(Context context) {
        String flavor = FlavorUrl.getFlavor();
        PreferenceUtils.put(context, "app_version", "3.7.1" + "." + 473);
        String channelName = ChannelManager.getInstance().getChannelName();
        // Master flavor stores the channel name alone. In other flavors, channel "x" with flavor
        // "beta" gives "x:beta", and a null channel or one named "master" leaves just the flavor.
        if (isMasterFlavor()) {
            flavor = channelName;
        } else if (channelName != null && !channelName.equals("master")) {
            flavor = channelName + ":" + flavor;
        }
        PreferenceUtils.put(context, "app_channel", flavor);
    }

    public static String getAppVersion(Context context) {
        return (String) PreferenceUtils.get(context, "app_version", "");
    }

    public static String getAppChannel(Context context) {
        return (String) PreferenceUtils.get(context, "app_channel", "");
    }

    public static String getLogTag() {
        return "panda_" + FlavorUrl.getFlavor();
    }

    public static void initLogger(Context context) {
        // Removing existing adapters first keeps repeated calls from logging each line more than
        // once.
        Logger.clearLogAdapters();
        String logBasePath = FileUtil.getLogBasePath(context);
        LogConfig logConfig = LogConfig.create().setLogPath(logBasePath);
        // Debug output is on for every flavor except master.
        logConfig.setDebug(!AppConfig.isMasterFlavor());
        Logger.addLogAdapter(new FileLogTree(logConfig));
    }
}
