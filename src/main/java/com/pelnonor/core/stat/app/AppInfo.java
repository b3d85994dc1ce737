/*
 * Reads the app version and channel strings from preferences, defaulting to an empty string, and
 * builds an app id from the build flavor, so flavor "x" gives "panda_x".
 */
package com.pelnonor.core.stat.app;

import android.content.Context;

import com.pelnonor.core.base.BaseApplication;
import com.pelnonor.core.util.PreferenceUtils;

public class AppInfo {

    public static String getAppVer(final Context context) {
        return (String) PreferenceUtils.get(context, "app_version", "");
    }

    public static String getAppChannel(final Context context) {
        return (String) PreferenceUtils.get(context, "app_channel", "");
    }

    public static String getAppId() {
        String flavor = BaseApplication.getContext().getFlavor();
        return "panda_" + flavor;
    }

}
