/*
 * Stand-in for Tencent XG/TPNS push (com.tencent.android.tpush), XGPushConfig: the device token of
 * this install, as on a device whose registration succeeds. It is made the first time it is needed
 * and kept in the app's preferences, so it stays the same until the app's data is cleared.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {
    private XGPushConfig() {
    }

    /** The device token of this install. */
    public static synchronized String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("tpush", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
