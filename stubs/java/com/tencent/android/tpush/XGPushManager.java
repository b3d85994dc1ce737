/*
 * Stand-in for Tencent XG/TPNS push (com.tencent.android.tpush), XGPushManager. There is no push
 * service here: registration answers as on a device without one, through the app's receiver
 * (XGPushBaseReceiver.onRegisterResult with an error code and no token). Clearing notifications
 * clears this app's notifications.
 */
package com.tencent.android.tpush;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class XGPushManager {
    /** Error code of a registration on a device with no push service. */
    public static final int ERROR_NO_PUSH_SERVICE = -1;

    private static final String TAG = "XGPushManager";

    private XGPushManager() {
    }

    /** Registers the device; the result goes to the app's receiver. Here it always fails. */
    public static void registerPush(Context context) {
        Log.i(TAG, "registerPush: no push service on this device, registration fails");
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .setPackage(context.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER)
                .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, ERROR_NO_PUSH_SERVICE);
        context.sendBroadcast(intent);
    }

    /** Removes all of this app's notifications from the status bar. */
    public static void cancelAllNotifaction(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
