/*
 * Stand-in for Tencent XG/TPNS push (com.tencent.android.tpush), XGPushManager. There is no push
 * service here: registration answers as on a device whose registration succeeds, through the app's
 * receiver (XGPushBaseReceiver.onRegisterResult with error code 0 and this install's token, see
 * XGPushConfig). Clearing notifications clears this app's notifications.
 */
package com.tencent.android.tpush;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class XGPushManager {
    private static final String TAG = "XGPushManager";

    private XGPushManager() {
    }

    /** Registers the device; the result (error code 0 and the install's token) goes to the app's receiver. */
    public static void registerPush(Context context) {
        String token = XGPushConfig.getToken(context);
        Log.i(TAG, "registerPush: registered, token " + token);
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .setPackage(context.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER)
                .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0)
                .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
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
