/*
 * Stand-in for the Sobot customer-service SDK (com.sobot.chat), ZCSobotApi. The service can't be
 * reached here and no Sobot screen is opened by the app, so initialising and signing the user out
 * do nothing.
 */
package com.sobot.chat;

import android.content.Context;

public class ZCSobotApi {
    private ZCSobotApi() {
    }

    /** Initialises the SDK for this app key and the signed-in user. */
    public static void initSobotSDK(Context context, String appkey, String partnerid) {
    }

    /** Signs the current user out of the SDK. */
    public static void outCurrentUserZCLibInfo(Context context) {
    }
}
