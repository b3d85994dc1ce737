package com.pelnonor.pandalibrary.common.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the screen that last started (weakly, so it is not kept alive).
 */
public class ActivityUtils {
    private static WeakReference<Activity> currentActivity;

    public static void init(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
