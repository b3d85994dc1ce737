/*
 * Rescales an activity's display metrics so the screen is 360 dp wide. setCustomDensity saves the
 * application's original density values once in static fields and then overwrites the activity's
 * metrics. restore writes the saved values back.
 */
package cn.lorrolor.utils.common;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

public class XNScreenTool {
    /**
     * This is the design width in dp that the full screen width maps to.
     */
    private static int CONTRASTD = 360;

    //设置自定义尺寸单位密度
    private static float sNoncomapatDensity;
    private static float sNoncomapatScaledDensity;
    private static int sNoncomapatDensityDpi;
    /**
     * XNUIUtils reads this value for dp/px conversion; it is 0 until setCustomDensity rescales an
     * activity.
     */
    public static float targetDensity;

    public static void setCustomDensity(Activity activity, Application application) {
        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();

        // The originals are captured only on the first call, while the saved density is still 0.
        if (sNoncomapatDensity == 0) {
            sNoncomapatDensity = appDisplayMetrics.density;
            sNoncomapatScaledDensity = appDisplayMetrics.scaledDensity;
            sNoncomapatDensityDpi = appDisplayMetrics.densityDpi;
        }

        // Scaling runs only while the activity still has the original density, so metrics that
        // were already adjusted are not scaled twice.
        if (activityDisplayMetrics.density == sNoncomapatDensity) {
            // For example, 1080 px / 360 gives a density of 3.0 and 480 dpi. The font scale is
            // kept: an original 3.025/2.75 = 1.1 gives a scaled density of 3.3.
            targetDensity = appDisplayMetrics.widthPixels / (float) CONTRASTD;
            int targetDensityDpi = (int) (160 * targetDensity);
            float targetScaledDensity = targetDensity * (sNoncomapatScaledDensity / sNoncomapatDensity);
            activityDisplayMetrics.densityDpi = targetDensityDpi;
            activityDisplayMetrics.density = targetDensity;
            activityDisplayMetrics.scaledDensity = targetScaledDensity;
        }
    }

    /**
     * This expects setCustomDensity to have run first; before that, the saved fields are still 0.
     */
    public static void restore(Activity activity) {
        final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = sNoncomapatDensity;
        activityDisplayMetrics.scaledDensity = sNoncomapatScaledDensity;
        activityDisplayMetrics.densityDpi = sNoncomapatDensityDpi;
    }
}
