/*
 * Stand-in for Tencent XG/TPNS push (com.tencent.android.tpush), XGPushConfig. With no push service
 * here a registration never succeeds, so there is no device token.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    private XGPushConfig() {
    }

    /** The device token of a successful registration; null, as none succeeds here. */
    public static String getToken(Context context) {
        return null;
    }
}
