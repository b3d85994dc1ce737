/*
 * Shows short toasts through the application context, centred by showToast and at the default
 * position by showBottomToast. A null context or null text shows nothing.
 */
package cn.lorrolor.utils.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows the SDK's short toasts, in the middle of the screen or at its bottom.
 */
public class ToastUtils {

    /**
     * Created lazily by getInstance; the constructor is public, so other instances can still be
     * made.
     */
    private static ToastUtils instance;

    public ToastUtils() {
    }

    public static synchronized ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    public void showToast(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showBottomToast(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        // No gravity is set here, so the system's default position applies.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
