/*
 * Reads the top activity of the first running task through ActivityManager.getRunningTasks(1). One
 * method returns just the simple class name; the other returns the ComponentName's string form.
 * The two methods do not depend on each other.
 */
package cn.lorrolor.utils.common;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Describe : 获取栈顶 Activity 信息
 */

public class XNAppStackUtil {

    /**说明：通过 android.app.ActivityManager.getRunningTasks(int maxNum) 来获取。
     * 参数maxNum表示最多返回多少个RunningTaskInfo，
     * 按照从栈顶到栈底的顺序返回。每个RunningTaskInfo 的 topActivity表示任务顶端的 activity。
     * 此方法还能获得其他任务的信息，因此需要 GET_TASKS permission。
     */
    @SuppressWarnings("deprecation")
    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        if (runningTaskInfo != null) {
            // The dot is escaped because split takes a regex, so "com.example.ui.MainActivity"
            // gives "MainActivity".
            String[] strnames = runningTaskInfo.get(0).topActivity.getClassName().split("\\.");
            return strnames[strnames.length - 1];
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public static String getTopActivity(Context context){
        // Unlike getTopActivityName, this uses the application context and returns null, not "",
        // when there is no ActivityManager.
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        if (runningTaskInfo != null) {
            // ComponentName.toString gives the form "ComponentInfo{package/class}".
            return runningTaskInfo.get(0).topActivity.toString();
        }
        return null;
    }
}
