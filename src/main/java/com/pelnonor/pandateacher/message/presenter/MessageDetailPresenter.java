/*
 * Drives the message detail screen. loadDetail fetches one message through MessageViewModel, shows
 * its title and rows, records it as marked read, and picks a refuse/accept pair of action codes
 * from its type. accept and refuse then send the stored code with the stored message id, track the
 * click, and toast a type-specific hint on success. Server errors surface the first error message,
 * and network failures a generic toast. msgId, msgDetail and the codes are kept between calls, so
 * the buttons depend on a detail having loaded first.
 */
package com.pelnonor.pandateacher.message.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;
import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandateacher.PandaTeacherApplication;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.message.contract.MessageDetailContract;
import com.pelnonor.pandateacher.message.viewmodel.MessageViewModel;
import com.pelnonor.pandateacher.message.model.MsgDetail;
import com.pelnonor.pandateacher.tracking.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 消息详情Presenter
 */
public class MessageDetailPresenter<V extends MessageDetailContract.MessageDetailView> extends BasePresenter<V> {
    // 需要接受/拒绝操作的消息类型
    private static final int MSG_TYPE_LESSON_INVITE = 5;
    private static final int MSG_TYPE_TIME_INVITE = 6;
    private static final int MSG_TYPE_LESSON_PLAN = 7;
    /**
     * Action codes sent for the two buttons; they stay 0 until a type 5, 6 or 7 detail loads and
     * keep earlier values after an unknown type.
     */
    private int acceptType;
    private int refuseType;
    /**
     * Set by loadDetail and reused by sendAction; msgDetail is read by the hint and tracking code.
     */
    private String msgId;
    private MsgDetail msgDetail;
    private MessageViewModel repository = MessageViewModel.getInstance();
    private Context context = PandaTeacherApplication.getContext();

    public void loadDetail(String msgId) {
        this.msgId = msgId;
        getView().showLoading();
        addDisposable(
                repository.fetchMessageInfo(msgId)
                        .subscribe(responseModel -> onDetailLoaded(msgId, responseModel),
                                throwable -> onDetailError(throwable))
        );
    }

    /**
     * On success the message is recorded as marked in MessageViewModel before the switch, so this
     * happens for unknown types too.
     */
    private void onDetailLoaded(String msgId, ResponseModel<MsgDetail> responseModel) {
        if (responseModel.isSuccess()) {
            msgDetail = responseModel.data;
            getView().hideLoading();
            bindDetail(msgDetail);
            MessageViewModel.getInstance().setMarked(msgId, true);
            // Example: type 6 sets refuse code 3 and accept code 4 and labels the second button as
            // releasing time; types 5 and 7 use the accept label.
            switch (msgDetail.getType()) {
                case MSG_TYPE_LESSON_INVITE:
                    acceptType = 2;
                    refuseType = 1;
                    getView().showButtons(getString2(R.string.msg_center_detail_refuse), getString2(R.string.msg_center_detail_accept));
                    break;

                case MSG_TYPE_TIME_INVITE:
                    acceptType = 4;
                    refuseType = 3;
                    getView().showButtons(getString2(R.string.msg_center_detail_refuse), getString2(R.string.msg_center_detail_release_time));
                    break;

                case MSG_TYPE_LESSON_PLAN:
                    acceptType = 6;
                    refuseType = 5;
                    getView().showButtons(getString2(R.string.msg_center_detail_refuse), getString2(R.string.msg_center_detail_accept));
                    break;

                // Other types show no buttons and leave acceptType and refuseType unchanged.
                default:
                    getView().showUnknownState();
                    break;
            }
        } else {
            // Loading is hidden before the error toast; with no errors listed, nothing else is
            // shown.
            getView().hideLoading();
            handleError(responseModel);
        }
    }

    private void onDetailError(Throwable throwable) {
        Logger.t(MessageListPresenter.TAG).e("getMsgDetail->%s", throwable.getMessage());
        getView().hideLoading();
        getView().showToast(context.getString(R.string.network_error));
    }

    /**
     * Reads a string resource through the application context.
     */
    private String getString2(int res) {
        return PandaTeacherApplication.getContext().getResources().getString(res);
    }

    private void bindDetail(MsgDetail msgDetail) {
        getView().showTitle(msgDetail.getTitle());
        getView().showDetail(msgDetail);
    }

    /**
     * Shows loading until onActionResult or logError hides it; no presenter state changes on
     * either outcome.
     */
    public void accept() {
        getView().showLoading();
        sendAction(true, acceptType);
    }

    public void refuse() {
        getView().showLoading();
        sendAction(false, refuseType);
    }

    /**
     * Tracking runs before the request, so a click is recorded even if the request fails; it reads
     * msgDetail, so a detail must have loaded.
     */
    private void sendAction(boolean acceptOrRefuse, int type) {
        trackClick(acceptOrRefuse);
        addDisposable(
                repository.respond(type, msgId)
                        .subscribe(responseModel -> onActionResult(acceptOrRefuse, responseModel),
                                throwable -> logError(throwable))
        );
    }

    /**
     * The hint depends on both the button and the message type; a type outside 5 to 7 leaves
     * message null, which TextUtils.isEmpty filters out so no toast appears.
     */
    private void onActionResult(boolean acceptOrRefuse, ResponseModel<Object> responseModel) {
        getView().hideLoading();
        if (responseModel.isSuccess()) {
            String message = null;
            if (acceptOrRefuse) {
                switch (msgDetail.getType()) {
                    case MSG_TYPE_LESSON_INVITE:
                        message = getString2(R.string.msg_center_lesson_invite_accept_hint);
                        break;

                    case MSG_TYPE_TIME_INVITE:
                        message = getString2(R.string.msg_center_time_invite_accept_hint);
                        break;

                    case MSG_TYPE_LESSON_PLAN:
                        message = getString2(R.string.msg_center_lesson_plan_accept_hint);
                        break;
                }
            } else {
                switch (msgDetail.getType()) {
                    case MSG_TYPE_LESSON_INVITE:
                        message = getString2(R.string.msg_center_lesson_invite_decline_hint);
                        break;

                    case MSG_TYPE_TIME_INVITE:
                        message = getString2(R.string.msg_center_time_invite_decline_hint);
                        break;

                    case MSG_TYPE_LESSON_PLAN:
                        message = getString2(R.string.msg_center_lesson_plan_decline_hint);
                        break;
                }
            }
            if (!TextUtils.isEmpty(message)) {
                getView().showToast(message);
            }
        } else {
            handleError(responseModel);
        }
    }

    /**
     * Handles request failures for both buttons; the log prefix is accept for either.
     */
    private void logError(Throwable throwable) {
        Logger.t(MessageListPresenter.TAG).e("accept->%s", throwable.getMessage());
        getView().hideLoading();
        getView().showToast(context.getString(R.string.network_error));
    }

    /**
     * Sends the message type, the stored teacher id (empty string if absent) and which button was
     * pressed; b true means accept.
     */
    public void trackClick(boolean b) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("message_type", String.valueOf(msgDetail.getType()));
        eventMap.put("teacher_id", PreferenceUtils.get(PandaTeacherApplication.getContext(), "teacher_id", ""));
        eventMap.put("button_name", b ? "accept" : "refuse");
        EventTracker.track(PandaTeacherApplication.getContext().getString(R.string.event_pa_th_message_detial_button_click), eventMap);
    }

    /**
     * Only the first entry of errors is shown, cast to ErrorsModel; a failed response with a null
     * or empty errors list shows nothing.
     */
    private void handleError(ResponseModel<?> responseModel) {
        if (responseModel.errors != null && !responseModel.errors.isEmpty()) {
            ErrorsModel error = (ErrorsModel) responseModel.errors.get(0);
            getView().showToast(error.getErrMsg());
        }
    }
}
