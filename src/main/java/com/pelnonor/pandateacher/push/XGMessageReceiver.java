/*
 * Receives callbacks from the XG push SDK and passes the useful ones to PushUtils and
 * MessageViewModel. A successful registration triggers the token bind. A tapped notification
 * reports its message as read, and a shown notification refreshes the message count; both read an
 * "id" from the notification's custom JSON content. The register, text and notification callbacks
 * first return with a log line when the context or payload is null. Unregister and text messages
 * are only logged, and the tag and account callbacks have empty bodies.
 */
package com.pelnonor.pandateacher.push;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.pelnonor.pandateacher.message.viewmodel.MessageViewModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯信鸽推送
 *
 */
public class XGMessageReceiver extends XGPushBaseReceiver {
    private static final String TAG = "XGMessageReceiver";

    /**
     * 注册结果，注册成功或错误处理。
     *
     * @param context  上下文
     * @param errorCode 错误码。0表示注册成功，其它表示注册失败
     * @param message  注册结果，包含token
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if(context == null || message== null) {
            Logger.t(TAG).d("onRegisterResult:  ON_REGISTERED_DEVICE_TOKEN "
                    + "TPNS token: null error: context==null||XGPushRegisterResult == null");
            return;
        }
        // Error code 0 means success, and only then is bindToken called. bindToken asks
        // MessageViewModel to register the push token; the token is not passed in from here.
        if (errorCode == 0) {
            Logger.t(TAG).d("onRegisterResult:  ON_REGISTERED_DONE " + message.getToken());
            PushUtils.bindToken();
        } else {
            // On failure the token and error code are only logged, and no bind is tried.
            String text = "TPNS token: " + message.getToken() +" error: "+errorCode;
            Logger.t(TAG).d("onRegisterResult:  ON_REGISTERED_DEVICE_TOKEN " + text);
        }
    }

    /**
     * 反注册结果。
     *
     * @param errorCode 错误码。0表示反注册成功，其它表示反注册失败
     */
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            Logger.t(TAG).d("context == null---->Unregister failure");
            return;
        }
        String text;
        if (errorCode == 0) {
            text = "Unregister successful";
        } else {
            text = "Unregister failure---->code==" + errorCode;
        }
        Logger.t(TAG).d(text);
    }

    /**
     * 文本消息回调
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        if(context == null || message == null) {
            Logger.t(TAG).d("文本消息接受失败----context == null ||  XGPushTextMessage == null");
            return;
        }
        // Text messages are acknowledged in the log and otherwise ignored.
        String text = "onTextMessage: do nothing ";
        Logger.t(TAG).d(text);

    }

    /**
     * -------------------------------- 通知栏相关回调 ------------------------------------
     */


    /**
     * 通知被点击时回调
     *
     * @param context  上下文
     * @param message 详细参数参见XGPushClickedResult
     */
    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult message) {
        // Logged before the null check, so every click callback leaves a trace even when its
        // arguments are null.
        Logger.t(TAG).i("onNotificationClickedResult: MTMTMT ");
        if (context == null || message == null) {
            Logger.t(TAG).d("通知栏点击失败----context == null ||  XGPushClickedResult == null");
            return;
        }
        long actionType = message.getActionType();
        Logger.t(TAG).d("onNotificationClickedResult actionType " + actionType);
        // Action type 0 is a tap that opens the notification; any other value is logged as a clear
        // action and ignored.
        if (actionType != 0L) {
            Logger.t(TAG).d("点击的是清除通知栏，不处理");
            return;
        }

        try {
            // The custom content must be a JSON object with an id field. Content that is not JSON,
            // or has no id, throws JSONException, which is logged, and no read report is sent.
            String content = message.getCustomContent();
            JSONObject jsonObject = new JSONObject(content);

            String ext = jsonObject.getString("id");
            // An empty id is skipped, so reportReadStatus only ever gets a non-empty id from here.
            if(!TextUtils.isEmpty(ext)) {
                PushUtils.reportReadStatus(ext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.t(TAG).d(e.getMessage());
        }
    }


    /**
     * 展示通知后会回调此接口
     *
     * @param context  上下文
     * @param message 展示的通知信息
     */
    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult message) {
        if(context == null || message == null) {
            Logger.t(TAG).d("消息展示回调失败----context == null ||  XGPushShowedResult == null");
            return;
        }
        Logger.t(TAG).d("onNotificationShowedResult: MTMTMT ");
        try {
            // Uses the same JSON shape as the click callback; a parse failure or missing id only
            // logs, and the count is left as it is.
            String content = message.getCustomContent();
            JSONObject jsonObject = new JSONObject(content);

            String ext = jsonObject.getString("id");
            if(!TextUtils.isEmpty( ext )) {
                // The id value itself is not used: any notification with a non-empty id causes a
                // refresh of the message count.
                MessageViewModel.getInstance().refreshMsgCount();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.t(TAG).d(e.getMessage());
        }
    }

    /**
     * 标签操作回调
     */
    @Override
    public void onSetTagResult(Context context, int errCode, String tagName) {

    }

    /**
     * The tag-delete and account set/delete results are ignored, since these overrides have empty
     * bodies.
     */
    @Override
    public void onDeleteTagResult(Context context, int errCode, String tagName) {

    }

    @Override
    public void onSetAccountResult(Context context, int errCode, String userName) {

    }

    @Override
    public void onDeleteAccountResult(Context context, int errCode, String userName) {

    }
}
