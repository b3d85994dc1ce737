/*
 * Drives the teacher classroom view. It handles UI events after the base presenter, loads tokens,
 * music lists, AI tags and class status through TeacherClassroomRepository, and forwards pen,
 * eraser, label, video, audio, like and ring actions to static component senders. Each request is
 * registered with addDisposable, and its result reaches the view through getView(). Pen and eraser
 * flags are kept here so each camera visibility message carries both. Token request failures and
 * token error responses both end in showMicOn.
 */
package com.pelnonor.pandateacher2.classroom;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.pelnonor.core.base.ErrorConsumer;
import com.pelnonor.core.component.avchannel.AVChannelComponent;
import com.pelnonor.core.component.avchannel.StatusController;
import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.core.ComponentResult;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.like.LikeComponent;
import com.pelnonor.core.component.ring.RingComponent;
import com.pelnonor.core.component.staff.StaffComponent;
import com.pelnonor.core.model.AITagModel;
import com.pelnonor.core.model.MusicListModel;
import com.pelnonor.core.model.ResponseModel2;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher2.model.ImTokenModel2;
import com.pelnonor.pandateacher2.repository.TeacherClassroomRepository;

import io.agora.rtc.video.BeautyOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class TeacherPresenter extends com.pelnonor.pandalibrary2.ui.classroom.presenter
        .ClassroomPresenter<ClassroomContract.ClassroomView>
        implements ClassroomContract.Presenter {

    private boolean penOn;
    private boolean eraserOn;
    private TeacherClassroomRepository repository;
    
    public TeacherPresenter() {
        this.repository = new TeacherClassroomRepository();
    }

    @Override
    public void onUiEvent(int key, Object value) {
        // The base presenter sees every event first. This switch only adds view reactions for the
        // codes listed.
        super.onUiEvent(key, value);
        Logger.t("TeacherPresenter").d("onUiEvent![%d]", key);
        switch (key) {
            case 204:
            case 215:
                getView().showReconnected();
                break;
            case 207:
                getView().showWarningRes(R.string.error_page_change);
                break;
            case 214:
                // Unboxes value as a Byte, so the sender must box a byte; an Integer here would
                // throw ClassCastException. The same holds for codes 212 and 213.
                getView().setPenColor((byte) value);
                break;
            case 212:
                getView().setPenWidth((byte) value);
                break;
            case 213:
                getView().setEraserWidth((byte) value);
                break;
            case 237:
                // value must be a Boolean for this cast.
                getView().showDoodleState((boolean) value);
                break;
            case 238:
                getView().showWarningRes(R.string.no_doodle);
                break;
            default:
                break;
        }
    }

    @Override
    public void showWarningRes(int res) {
        getView().showWarningRes(res);
    }

    @Override
    public void getImToken(int dataChannel) {
        Logger.t("TeacherPresenter").d("getImToken![%d]", dataChannel);
        // Fetches through getClassDetail. Success goes to handleImToken with isPageChanged false,
        // and any error goes to logError.
        addDisposable(repository.getClassDetail(dataChannel)
                .subscribe(imTokenModel -> onGetImTokenSuccess(imTokenModel),
                        throwable -> onGetImTokenError(throwable)));
    }

    private void onGetImTokenSuccess(ImTokenModel2 imToken) {
        handleImToken(imToken, false);
    }

    private void onGetImTokenError(Throwable throwable) {
        logError(throwable);
    }

    @Override
    public void onPageChanged(int page) {
        Logger.t("TeacherPresenter").d("refreshImToken![%d]", page);
        // Same flow as getImToken but through getStudentDetail with the page number. handleImToken
        // receives true, so the view knows the token came from a page change.
        addDisposable(
                repository.getStudentDetail(page).subscribe(imTokenModel -> onRefreshImTokenSuccess(imTokenModel),
                        throwable -> onRefreshImTokenError(throwable)));
    }

    private void onRefreshImTokenSuccess(ImTokenModel2 imToken) {
        handleImToken(imToken, true);
    }

    private void onRefreshImTokenError(Throwable throwable) {
        logError(throwable);
    }
    
    public void handleMusicBookUploaded(boolean uploaded) {
        Logger.t("TeacherPresenter").e("onUploadMusicBookResponse[%s]", uploaded);
        // A failed upload changes nothing. Only success triggers the sync broadcast and the
        // reload of the staff pictures.
        if (uploaded) {
            broadcastMusicBookSync();
            getView().showReconnected();
        }
    }

    private void broadcastMusicBookSync() {
        // The message goes under the key component_message and is broadcast to the remote side.
        // onSyncMusicBookResponse checks the reply.
        Map<String, Object> body = new HashMap<>();
        MessageBase message = MessageBase.build(1005, 2, false);
        body.put("component_message", message);
        ComponentMessenger.broadcastAsync(CMessage.MessageType.REMOTE, body, result -> onSyncMusicBookResponse(result));
    }

    private void onSyncMusicBookResponse(ComponentResult result) {
        // Only a failed reply reaches the view, as the staff-images sync warning; success is
        // silent.
        if (!result.isSuccess) {
            Logger.t("TeacherPresenter").d("sendReSyncMusicBookRequest->%s", "对方未同步曲谱");
            getView().showWarningRes(R.string.error_sync_staff_images);
        }
    }

    /**
     * Loads the AI tag of studentId and hands its flag to setAiStudent. No toast is shown, and
     * ignoreError swallows load errors, so the view keeps its previous state.
     */
    public void showToast(String studentId) {
        addDisposable(repository.getAiTags(studentId)
                .subscribe(aiTagModel -> onAiTagLoaded(aiTagModel), throwable -> ignoreError(throwable)));
    }

    private void onAiTagLoaded(AITagModel aiTagModel) {
        // An unsuccessful model or a null tag leaves the view unchanged.
        if (!aiTagModel.isSuccessful()) {
            return;
        }

        if (aiTagModel.getAiTag() != null) {
            getView().setAiStudent(aiTagModel.getAiTag().isAiStudent());
        }
    }

    @Override
    public void createChannel(int scheduleId, String scene, int teacherId, int page, boolean isMute) {
        // Both outcomes end in showVideoOn: after showTunes on success, and after the error toast
        // and log on failure.
        getView().showLoading();
        addDisposable(repository.getMusicList(scheduleId, "1", scene, teacherId, page)
                .subscribe(musicListModel -> onMusicListLoaded(isMute, musicListModel),
                        new ErrorConsumer<Throwable>() {
                            @Override
                            public void error(Throwable throwable) {
                                ToastUtils.showError(
                                        com.pelnonor.pandalibrary.R.string.error_throwable);
                                getView().showVideoOn();
                                Logger.t("TeacherPresenter").e("getStaffPictureList->%s",
                                        throwable.getMessage());
                            }
                        }));
    }

    private void onMusicListLoaded(boolean isMute, MusicListModel musicListModel) {
        getView().showTunes(musicListModel.getTunes(), isMute);
        getView().showVideoOn();
    }

    @Override
    public void onTunesReceived(List<MusicListModel.TunesModel> url,
                                boolean isMute,
                                int unitId,
                                String unitTitle) {
        // Forwards the tune list with the final argument fixed to true.
        StaffComponent.sendStaffUIMessage(url, isMute, unitId, unitTitle, true);
    }

    public void switchWhiteBoard(boolean isSendToRemote) {
        StaffComponent.sendSwitchWhiteBoardMessage(isSendToRemote);
    }

    public void sendVideoMode(StatusController.VideoMode mode) {
        AVChannelComponent.sendVideoModeMessage(mode);
    }

    public void sendAudioState(boolean isOn) {
        AVChannelComponent.sendAudioMessage(isOn);
    }

    /**
     * Stores the flag before sending, so the camera message can combine it with the last eraser
     * flag. Turning the pen on or off also sends a label close message with the same flag.
     */
    public void updatePenState(boolean isOn, boolean updateCamera) {
        penOn = isOn;
        StaffComponent.sendOpenPenMessage(isOn);
        StaffComponent.sendLabelCloseMessage(isOn);
        // Passing updateCamera false lets a caller change both tools and send one camera message.
        // For example, updatePenState(true, false) then updateEraserState(false, true) sends
        // (true, false) once.
        if (!updateCamera) return;

        AVChannelComponent.sendCameraVisibleMessage(penOn, eraserOn);
    }

    /**
     * Mirror of updatePenState without the label message; the camera message uses the stored
     * penOn.
     */
    public void updateEraserState(boolean isOn, boolean updateCamera) {
        eraserOn = isOn;
        StaffComponent.sendOpenEraserMessage(isOn);
        if (!updateCamera) return;

        AVChannelComponent.sendCameraVisibleMessage(penOn, eraserOn);
    }

    public void setLabelVisible(boolean isVisible) {
        StaffComponent.sendLabelVisible(isVisible);
    }

    public void destroyComponents() {
        StaffComponent.sendRevokeMessage();
    }

    public void reEnterClassroom() {
        StaffComponent.sendClearAllPenMessage();
    }

    public void resetComponents() {
        // Like stays disabled until the remote answers. onComponentsReady enables it again whether
        // or not the send succeeded.
        getView().setLikeEnabled(false);
        int id = LikeComponent.getRandomLikeId();
        LikeComponent.sendLikeToRemote(result -> onComponentsReady(result), id);
    }

    private void onComponentsReady(ComponentResult result) {
        Logger.t("TeacherPresenter").d("send like state:%b", result.isSuccess);

        getView().setLikeEnabled(true);
    }

    public void sendRing() {
        RingComponent.sendRingToRemote();
    }

    public void updateClassStatus(int scheduleId, int status) {
        Logger.t("TeacherPresenter").d("updateClassStatus![%d][%d]", scheduleId, status);
        // Serialises the pair with Gson and posts it as a JSON request body. For example, schedule
        // 12 and status 2 give {"schedule_id":12,"status":2}, with the keys in any order.
        Map<String, Object> map = new HashMap<>();
        map.put("schedule_id", scheduleId);
        map.put("status", status);
        String json = new Gson().toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        addDisposable(
                repository.submitRecord(body).subscribe(responseModel -> onUpdateClassStatusResponse(status, responseModel),
                        throwable -> onUpdateClassStatusError(status, throwable)));
    }

    private void onUpdateClassStatusResponse(int status, ResponseModel2 response) {
        // A response whose first error has errNo schedule_not_found counts as success. Then status
        // -1 reports a finished class and 2 a started one; any other status changes nothing.
        if (response.checkResponseSuccess()
                || response.getErrors().get(0).getErrNo().equals("schedule_not_found")) {
            if (status == -1) {
                getView().onClassFinished();
            } else if (status == 2) {
                getView().onClassStarted();
            }
        } else {
            // Every failure shows a toast with the first error's message; only a finish attempt is
            // also logged.
            if (status == -1) {
                Logger.t("TeacherPresenter")
                        .e("updateClassStatus,finish course error->%s", response.getErrors().get(0)
                                .getErrMsg());
            }
            ToastUtils.showError(response.getErrors().get(0).getErrMsg());
        }
    }

    private static void onUpdateClassStatusError(int status, Throwable throwable) {
        // A request failure is shown to the user only for status -1; other statuses are just
        // logged.
        if (status == -1) {
            Logger.t("TeacherPresenter").e("updateClassStatus,finish course error->%s", throwable.getMessage());
            ToastUtils.showError(com.pelnonor.pandalibrary.R.string.error_throwable);
        } else {
            Logger.t("TeacherPresenter").e("updateClassStatus,start course error->%s", throwable.getMessage());
        }
    }

    public void uploadStaff(int pptIndex) {
        Logger.t("TeacherPresenter").d("uploadStaff![%d]", pptIndex);
        //上传曲谱图片
        StaffComponent.sendUploadStaffMessage(pptIndex);
    }

    public void sendLabelMessage(float x, float y, int id) {
        Logger.t("TeacherPresenter")
                .d("sendOpenLabelMessage->label X:[%f], label Y:[%f], labelIndex:[%d]", x, y, id);
        StaffComponent.sendCreateLabelMessage(x, y, id);
    }

    public void presentSchedule(int scheduleId) {
        // Loads the report through getReport. Both outcomes are only logged, and the view is never
        // updated.
        addDisposable(repository.getReport(scheduleId)
                .subscribe(model -> onLikeToServerSuccess(model), throwable -> onLikeToServerError(throwable)));
    }

    private static void onLikeToServerSuccess(ResponseModel2 model) {
        Logger.t("TeacherPresenter").d((Object) "sendLikeToServer success");
    }

    private static void onLikeToServerError(Throwable throwable) {
        Logger.t("TeacherPresenter").d("sendLikeToServer->%s", throwable.getMessage());
    }

    public void setBeauty(boolean beautyOn, BeautyOptions beautyOptions) {
        // Delegates to the inherited avChannel.
        avChannel.setBeauty(beautyOn, beautyOptions);
    }

    private void handleImToken(ImTokenModel2 tokenModel, boolean isPageChanged) {
        // An empty errors list means success: the token and the page-change flag go to
        // showMessage. Otherwise the first error is logged and the view falls back to showMicOn.
        if (tokenModel.getErrors().size() == 0) {
            getView().showMessage(tokenModel.getImToken(), isPageChanged);
        } else {
            String message = tokenModel.getErrors().get(0).getErrMsg();
            Logger.t("TeacherPresenter").e("getImToken->onResponseError:%s", message);
            getView().showMicOn();
        }
    }

    private void logError(Throwable throwable) {
        // Shared by the error paths of both token requests, and ends in the same showMicOn
        // fallback as an error response.
        Logger.t("TeacherPresenter").e("getImToken->onError:" + throwable.toString());
        getView().showMicOn();
    }

    /**
     * Discards the error. showToast uses it, so a failed AI tag lookup has no effect.
     */
    private static void ignoreError(Throwable throwable) {
        
    }
}
