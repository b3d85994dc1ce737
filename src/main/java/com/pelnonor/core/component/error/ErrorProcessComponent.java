/*
 * Turns error and warning messages from the component bus into stat reports, analytics events and
 * UI events. getMessageTypes subscribes the component to ERROR and WARNING only, and handleMessage
 * unpacks the ErrorMessage stored under component_message and routes it to handleError or
 * handleWarning. Anything shown to the user is posted to the activity's UI thread and dropped if
 * the activity is finishing. The component has no setup of its own, so init and reset just mark it
 * ready.
 */
package com.pelnonor.core.component.error;

import android.app.Activity;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.R;
import com.pelnonor.core.analytics.Analytics;
import com.pelnonor.core.component.core.BaseComponent;
import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.core.message.ErrorMessage;
import com.pelnonor.core.messaging.ClassroomStatReporter;
import com.pelnonor.core.messaging.EventFactory;

import java.util.Arrays;
import java.util.List;

public class ErrorProcessComponent extends BaseComponent {
    /**
     * Used for string resources, the UI thread and the finishing check, and held for the
     * component's lifetime.
     */
    private Activity activity;

    public ErrorProcessComponent(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void handleMessage(CMessage message) {
        Logger.t("ErrorProcessComponent").d(message.getParams());
        int service = message.getService();
        // Services that isMessage rejects are skipped before valueOf is tried.
        if (CMessage.isMessage(service)) {
            switch (CMessage.MessageType.valueOf(service)) {
                case ERROR:
                    handleError((ErrorMessage) message.getParamItem("component_message"));
                    break;
                case WARNING:
                    handleWarning((ErrorMessage) message.getParamItem("component_message"));
                    break;
            }
        }
    }

    @Override
    protected void onInit() {
        setReady(true);
    }

    @Override
    protected void onReset() {
        setReady(true);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public String getName() {
        return "ErrorProcessComponent";
    }

    @Override
    protected List<Integer> getMessageTypes() {
        return Arrays.asList(CMessage.MessageType.ERROR.value(), CMessage.MessageType.WARNING.value());
    }

    // 数据通道错误先上报，再与被踢出一起在界面提示
    private void handleError(final ErrorMessage error) {
        // Zero means no string was picked, so types outside the switch end without any UI event.
        // The chosen string serves only as a flag and, for 300 to 304, as the reported text; the
        // user always sees the generic data-channel message with the error code.
        int stringRes = 0;
        switch (error.errorType) {
            case 300:
                stringRes = R.string.error_msg_data_channel_auth;
                reportDataChannelError(stringRes);
                break;
            case 301:
                stringRes = R.string.error_msg_data_channel_create;
                reportDataChannelError(stringRes);
                break;
            case 304:
                stringRes = R.string.error_msg_data_channel_join;
                reportDataChannelError(stringRes);
                break;
            case 303:
                stringRes = R.string.error_msg_data_channel_disconnected;
                reportDataChannelError(stringRes);
                break;

            case 302:
                stringRes = R.string.error_msg_data_channel_unknown;
                reportDataChannelError(stringRes);
                break;

            case 309:
            case 310:

                // Types 309 and 310 skip the report and show the AV-channel message with the error
                // code instead.
                activity.runOnUiThread(() -> showAvChannelError(error));
                return;
            case 311:
                // 311 is not reported, but its nonzero string still leads to the data-channel
                // message below.
                stringRes = R.string.error_msg_av_channel_kick;
                break;

            case 313:
                ComponentMessenger.sendUiEvent(234, error.errorCode);
                return;
            case 305:
                // 305 only sends UI event 230, from the UI thread, unless the activity is
                // finishing.
                activity.runOnUiThread(this::clearReady);
                return;
        }
        if (stringRes != 0) {
            activity.runOnUiThread(() -> showDataChannelError(error));
        }
    }

    private void clearReady() {
        if (activity.isFinishing()) return;
        ComponentMessenger.sendUiEvent(230);
    }

    private void showAvChannelError(ErrorMessage error) {
        if (activity.isFinishing()) return;
        ComponentMessenger.sendUiEvent(228, String.format(
                activity.getResources().getString(R.string.error_msg_av_channel),
                error.errorCode));
    }

    private void showDataChannelError(final ErrorMessage error) {
        if (activity.isFinishing()) return;

        ComponentMessenger.sendUiEvent(228, String.format(
                activity.getResources().getString(R.string.error_msg_data_channel),
                error.errorCode));
    }

    /**
     * Sends the resolved string both as a data-channel alarm to the stat reporter and as an
     * analytics event under dataChannel.
     */
    private void reportDataChannelError(int redId){
        ClassroomStatReporter.getInstance().send(EventFactory.createDataChannelErrorAlarm(activity.getResources().getString(redId)));
        Analytics.track("dataChannel",activity.getResources().getString(redId), "");
    }
    private void handleWarning(ErrorMessage error) {
        // 306 to 308 are reported as warnings and then raise a UI event, 312 only forwards its
        // error code, and other types do nothing.
        switch (error.errorType) {
            case 306:
                addPendingCallId("reconnecting");
                ComponentMessenger.sendUiEvent(208);
                break;
            case 307:
                addPendingCallId("reconnected");
                ComponentMessenger.sendUiEvent(209);
                break;
            case 308:
                addPendingCallId("auth token failed, refresh token then");
                ComponentMessenger.sendUiEvent(229);
                break;
            case 312:
                ComponentMessenger.sendUiEvent(235, error.errorCode);
                break;
        }
    }

    private void addPendingCallId(String id) {
        ClassroomStatReporter.getInstance().send(EventFactory.createDataChannelWarningAlarm(id));
        Analytics.track("dataChannel",id, "");
    }
}
