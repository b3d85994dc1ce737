/*
 * Reads the debuggable flag from the application info of the context BaseApplication holds; true
 * for a debuggable build.
 */
package com.pelnonor.pandalibrary.common.utils;

import android.content.pm.ApplicationInfo;

import com.pelnonor.core.base.BaseApplication;

/**
 * Whether this is a debuggable build.
 */
public class DebugUtils {

    public static boolean isDebug() {
        return (BaseApplication.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
