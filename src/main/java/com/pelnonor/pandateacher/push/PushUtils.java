/*
 * Static helpers for push notifications: opening the system notification settings, reading whether
 * notifications are enabled, sending a tapped push link to the right screen, and sending
 * token-bind and message-read requests through MessageViewModel. handlePushLink picks the target
 * from the link's encoded path and reads its arguments from query parameters. The two request
 * helpers subscribe to the Observable they receive, pass a successful result to a private handler,
 * and print the stack trace on error.
 */
package com.pelnonor.pandateacher.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.orhanobut.logger.Logger;
import com.tencent.android.tpush.XGPushManager;
import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandalibrary.webview.NormalWebViewActivity;
import com.pelnonor.pandateacher.index.ui.main.MainActivity;
import com.pelnonor.pandateacher.message.viewmodel.MessageViewModel;
import com.pelnonor.pandateacher.message.ui.MessageDetailActivity;
import com.pelnonor.pandateacher.timetable.model.TeacherSchedulesListModel;
import com.pelnonor.pandateacher.timetable.ui.ClassDetailActivity;

import io.reactivex.Observable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 推送相关工具类
 * <p>
 * （Notification access）
 */
public class PushUtils {

    /**
     * 打开消息通知设置
     */
    public static void openNotificationSettings(Context context) {

        // Tries the app notification settings screen first; the package name and uid are put under
        // both the platform extra keys and the plain app_package/app_uid keys.
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", context.getApplicationInfo().uid);


            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            // If launching throws any exception, for example when no activity handles the action,
            // it falls back to this app's details page in system settings.
            e.printStackTrace();
            Intent intent = new Intent();
            // 失败时跳转应用详情设置界面
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }

    /**
     * 获取消息通知状态(Notification access)
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 处理推送的scheme跳转
     */
    public static void handlePushLink(Context context, String url) {
        // Only the encoded path picks the target; a path matching none of the four cases does
        // nothing. For example, a link whose path is /lessonDetail?scheduleId=12&duration=45 gives
        // the key /lessonDetail.
        Uri uri = Uri.parse( url );
        String key = uri.getEncodedPath();
        switch (key) {
            case "/h5":
                String h5 = uri.getQueryParameter("path");
                try {
                    // getQueryParameter already decodes once, so this second decode turns a doubly
                    // encoded H5 address into plain text.
                    h5 = URLDecoder.decode(h5, "UTF-8");
                    NormalWebViewActivity.start(h5);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case "/lessonRecords":
                MainActivity.start(context, "push_open_class_record");
                break;
            case "/lessonDetail":
                int scheduleId;
                int duration;
                String courseId;
                try {
                    String id = uri.getQueryParameter("scheduleId");
                    // A missing or empty scheduleId or duration becomes 0. A non-numeric value
                    // logs the error and returns, so no screen is opened.
                    scheduleId = TextUtils.isEmpty(id) ? 0 : Integer.parseInt(id);

                    String dur = uri.getQueryParameter("duration");
                    duration = TextUtils.isEmpty(dur) ? 0 : Integer.parseInt(dur);
                    courseId = uri.getQueryParameter("courseId");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Logger.t("PushUtils").d("模版解析异常");
                    return;
                }
                // The course id travels inside a SchedulesModel extra, next to the two int extras
                // under the keys schedule_id and duration.
                TeacherSchedulesListModel.SchedulesModel schedulesModel = new TeacherSchedulesListModel.SchedulesModel();
                schedulesModel.setCourseId(courseId);
                Intent intent = new Intent(context, ClassDetailActivity.class);
                intent.putExtra("schedule_id", scheduleId);
                intent.putExtra("duration", duration);
                intent.putExtra("schedules_model", schedulesModel);
                // NEW_TASK is needed because the context may not be an Activity, for example when
                // this is called from the push receiver.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case "/msgDetail":
                String msgId = uri.getQueryParameter("id");

                // The id is passed on as read, even if the link has no id parameter and it is
                // null.
                MessageDetailActivity.start(context, msgId);
                break;
            default:
                break;
        }
    }


    /**
     * 上报 已读消息
     */
    public static void reportReadStatus(String msgId) {
        Logger.t("PushUtils").d("reportReadStatus: msgId " + msgId);
        // A null or empty id is only logged, and no read request is sent.
        if(!TextUtils.isEmpty(msgId)) {
            MessageViewModel.getInstance().readMessage(msgId)
                    .subscribe(responseModel -> {
                        onReportReadResult(responseModel);
                    }, throwable -> {
                        throwable.printStackTrace();
                    });
        }
    }

    /**
     * 绑定推送token
     */
    public static void bindToken() {
        Logger.t("PushUtils").d("bindToken: ");
        // registerPushToken can return null, and then no bind request is made.
        Observable<ResponseModel> tx = MessageViewModel.getInstance().registerPushToken();
        if(tx != null) {
            tx.subscribe(responseModel -> {
                onBindTokenResult(responseModel);
            }, throwable -> {
                throwable.printStackTrace();
            });
        }
    }


    private static void onBindTokenResult(ResponseModel model) {

    }

    private static void onReportReadResult(ResponseModel model) {

    }

    /**
     * 清除所有的通知栏
     */
    public static void clearNotifications(Context context) {
        Logger.t("PushUtils").d("clearNotification: ");
        // Removes every notification this app has shown through the XG push SDK.
        XGPushManager.cancelAllNotifaction(context);
    }


}
