package com.pelnonor.pandalibrary.common.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status-bar icon colour. Mode LIGHT_ICONS keeps the default white icons; DARK_ICONS draws dark
 * icons on the light screens (Android 6 and later can do it).
 */
public class StatusBarUtil {
    public static final int LIGHT_ICONS = 0;
    public static final int DARK_ICONS = 1;

    /**
     * Dark icons wherever the system supports them.
     */
    public static int getStatusBarMode(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? DARK_ICONS : LIGHT_ICONS;
    }

    public static void setStatusBarMode(Activity activity, int mode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (mode == DARK_ICONS) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
