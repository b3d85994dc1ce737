/*
 * Stand-in for Tencent XG/TPNS push (com.tencent.android.tpush), XGPushBaseReceiver: the app's
 * receiver extends it. The push service cannot run here; the stand-in's XGPushManager reports to
 * this receiver by a broadcast to the app's own package, and onReceive hands each report to the
 * callback its type names (a test may send the same broadcast to act as the service).
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    /** Action of the reports (register, notification shown/clicked, tag and account results). */
    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";
    /** Action of pass-through text messages. */
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";

    /** Extras of a report. */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_CUSTOM_CONTENT = "customContent";
    public static final String EXTRA_ACTION_TYPE = "actionType";
    public static final String EXTRA_NAME = "name";

    /** Values of {@link #EXTRA_TYPE}. */
    public static final String TYPE_REGISTER = "register";
    public static final String TYPE_UNREGISTER = "unregister";
    public static final String TYPE_SHOWED = "showed";
    public static final String TYPE_CLICKED = "clicked";
    public static final String TYPE_SET_TAG = "setTag";
    public static final String TYPE_DELETE_TAG = "deleteTag";
    public static final String TYPE_SET_ACCOUNT = "setAccount";
    public static final String TYPE_DELETE_ACCOUNT = "deleteAccount";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            // Pass-through messages arrive here as an empty XGPushTextMessage, and none of the
            // intent's extras are copied into it. In this stub, the callback therefore sees no
            // title or content. The TPNS SDK fills the message from the push it received.
            onTextMessage(context, new XGPushTextMessage());
            return;
        }
        if (!ACTION_FEEDBACK.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_TYPE);
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        String name = intent.getStringExtra(EXTRA_NAME);
        String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        if (type == null) {
            return;
        }
        switch (type) {
            case TYPE_REGISTER:
                onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
                break;
            case TYPE_UNREGISTER:
                onUnregisterResult(context, errorCode);
                break;
            case TYPE_SHOWED:
                onNotificationShowedResult(context, new XGPushShowedResult(customContent));
                break;
            case TYPE_CLICKED:
                onNotificationClickedResult(context,
                        new XGPushClickedResult(customContent, intent.getLongExtra(EXTRA_ACTION_TYPE, 0L)));
                break;
            case TYPE_SET_TAG:
                onSetTagResult(context, errorCode, name);
                break;
            case TYPE_DELETE_TAG:
                onDeleteTagResult(context, errorCode, name);
                break;
            case TYPE_SET_ACCOUNT:
                onSetAccountResult(context, errorCode, name);
                break;
            case TYPE_DELETE_ACCOUNT:
                onDeleteAccountResult(context, errorCode, name);
                break;
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult message);

    public abstract void onSetTagResult(Context context, int errCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errCode, String tagName);

    public abstract void onSetAccountResult(Context context, int errCode, String userName);

    public abstract void onDeleteAccountResult(Context context, int errCode, String userName);
}
