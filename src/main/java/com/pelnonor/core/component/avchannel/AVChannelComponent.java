/*
 * Drives one audio/video channel for a classroom. Static send* helpers build CMessage objects
 * addressed to this component and hand them to ComponentMessenger, which routes them back into
 * handleMessage. Local actions create, tear down or reconfigure an AgoraAVChannel engine and
 * mirror each change to the far side through broadcastToRemote. Incoming remote messages (video
 * mode, mic, camera state, sync requests) are acknowledged and applied to the
 * ChannelVideoController on the UI thread. The last create request and the allowed-user lists are
 * static, so a reset can rebuild the channel from that request, and clearReady drops the engine
 * and activity, after which UI updates are skipped.
 */
package com.pelnonor.core.component.avchannel;

import android.app.Activity;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.component.avchannel.agora.AgoraAVChannel;
import com.pelnonor.core.component.avchannel.api.AVChannelApi;
import com.pelnonor.core.component.avchannel.message.CameraStateMessage;
import com.pelnonor.core.component.avchannel.message.MicStateMessage;
import com.pelnonor.core.component.avchannel.message.VideoModeMessage;
import com.pelnonor.core.component.avchannel.view.VideoLayout;
import com.pelnonor.core.component.core.BaseComponent;
import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.core.ComponentResult;
import com.pelnonor.core.component.core.MessageCallback;
import com.pelnonor.core.component.core.message.MessageEnvelope;
import com.pelnonor.core.component.core.send.AckSender;
import com.pelnonor.core.util.DateUtils;
import com.pelnonor.core.util.PreferenceUtils;

import io.agora.rtc.video.BeautyOptions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVChannelComponent extends BaseComponent {
    /**
     * Key written by sendCreateChannelMessage and read back by createChannel, so the two stay in
     * step.
     */
    public static final String CHANNEL_PROFILE = "channel_profile";

    /**
     * Local service codes set through CMessage.setService; handleMessage2 reaches them only after
     * CMessage.isMessage rejects the code.
     */
    public enum AvAction {
        UNKNOWN(-1),
        CREATE_CHANNEL(2001),
        DESTROY_CHANNEL(2002),
        AUDIO_MUTE_STATE(2003),
        VIDEO_VISIBLE(2005),
        SWITCH_VIDEO_MODE(2010),
        SWITCH_CAMERA(2011);

        AvAction(int value) {
            this.value = value;
        }

        private int value;

        public int value() {
            return value;
        }

        /**
         * Linear scan over the constants; any code without a match, e.g. 2004, gives UNKNOWN,
         * which handleMessage2's switch has no case for, so such a message is ignored.
         */
        public static AvAction valueOf(int value) {
            for (AvAction action : values()) {
                if (action.value() == value) {
                    return action;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Last create request, static so resetChannel can replay it on any instance after the engine
     * is torn down; set only by sendCreateChannelMessage and never cleared here.
     */
    private static CMessage pendingCreateMessage;

    /**
     * Beauty settings given while no engine exists; createChannel applies them once the engine is
     * built, and only when beautyOptions is non-null.
     */
    private boolean beautyEnabled;//美颜开启？

    private BeautyOptions beautyOptions;

    private boolean isTeacher;

    /**
     * Comma-separated lists written by sendCreateChannelMessage and read by isUserIdAvailable;
     * static, so the latest call wins for every instance.
     */
    private static String allowedUserIds = "";
    private static String allowedUserNumbers = "";
    /**
     * 声网rtc事件管理
     */
    private AVChannelEventManager eventListener;

    /**
     * 视频模式切换
     */
    private ChannelVideoController cameraViewManager;

    /**
     * 频道引擎，此处使用可为声网
     */
    private AVChannelApi channelEngine;

    /**
     * Remote message types returned from getMessageTypes; each has a case in the isMessage branch
     * of handleMessage2.
     */
    private List<Integer> subscribedMessageTypes = Arrays.asList(CMessage.MessageType.SWITCH_VIDEO_MODE.value(),// 切换教师/学生/切换全屏
            CMessage.MessageType.SYNC_MIC_STATE.value(),// 远端同步麦克风状态
            CMessage.MessageType.CAMERA_STATE.value(),// 远端同步相机状态
            CMessage.MessageType.REMOTE_USER_SYNC_REQ.value());// 远端请求同步当前状态

    /**
     * Set to null by clearReady; every UI-thread post checks it first, so after that remote
     * updates are dropped rather than run.
     */
    private android.app.Activity activity;

    /**
     * @param layout 视频视图的容器
     */
    public AVChannelComponent(android.app.Activity context, VideoLayout layout) {
        this.activity = context;
        this.cameraViewManager = new ChannelVideoController(layout);
    }

    public android.app.Activity getContext() {
        return activity;
    }

    @Override
    protected void onInit() {
        // The listener has to exist before createChannel, because it is handed to the
        // AgoraAVChannel constructor.
        eventListener = new AVChannelEventManager(this);
    }

    @Override
    protected void onReset() {
        // Runs resetChannel on the UI thread; once clearReady has cleared the activity, nothing is
        // reset.
        if (activity != null)
            activity.runOnUiThread(this::resetChannel);
    }

    /**
     * Destroys the engine and clears the views, then, if a create request was ever sent, rebuilds
     * the channel from that same stored message, so a reset reconnects with the previous uid,
     * channel and profiles.
     */
    private void resetChannel() {
        if (channelEngine != null) {
            channelEngine.destroy();
        }
        if (cameraViewManager != null) {
            cameraViewManager.removeAllVideoView();
        }
        channelEngine = null;
        if (pendingCreateMessage != null) {
            createChannel(pendingCreateMessage);
        }
    }

    @Override
    protected List<Integer> getMessageTypes() {
        return subscribedMessageTypes;
    }

    public void initCameraView() {
        // Called from AVChannelEventManager.onCreateAVChannelSuccess; the component is marked
        // ready even when the view setup below is skipped because the controller or engine is
        // null.
        setReady(true);
        if (cameraViewManager != null && channelEngine != null) {
            cameraViewManager.initCameraView(activity, channelEngine, isTeacher);
        }
    }


    /**
     * 远端用户离开频道
     */
    public void offlineRemoteCamera() {
        if (cameraViewManager != null)
            cameraViewManager.offlineRemoteCamera();
    }


    /**
     * Matches userId against the two static lists: first by exact text against each id entry, then
     * against each number entry turned into a number by DateUtils.toInt and offset by 10000000.
     * With the default empty strings, split yields one empty entry, so the first loop can only
     * match an empty userId.
     */
    public boolean isUserIdAvailable(String userId) {
        String[] ids = allowedUserIds.split(",");
        String[] numbers = allowedUserNumbers.split(",");
        for (String id : ids) {

            if (TextUtils.equals(id, userId)) {

                return true;
            }
        }
        for (String number : numbers) {
            // Example: an entry for which DateUtils.toInt returns 25 gives the candidate
            // "10000025", which must equal userId exactly.
            if (TextUtils.equals(String.valueOf(10000000+ DateUtils.toInt(number)), userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示用户离开提示
     */
    public void showUserLeaveRemind() {
        if (cameraViewManager != null && activity != null)
            cameraViewManager.showUserLeaveRemind(activity, isTeacher);
    }

    /**
     * 显示用户加入提示
     */
    public void showUserJoinRemind() {
        if (cameraViewManager != null && activity != null)
            cameraViewManager.showUserJoinRemind(activity, isTeacher);
    }

    /**
     * Stores the user lists and the create message statically before sending, so isUserIdAvailable
     * and a later reset see them before this component handles the message. The token travels
     * under the user_id key and the channel name under session_id; createChannel reads the same
     * keys back.
     */
    public static void sendCreateChannelMessage(int uid, String channelName, String token, int videoProfile, StatusController.VideoMode mode, boolean teacher, String ids, String id, int channelProfile) {
        allowedUserIds = ids;
        allowedUserNumbers = id;
        CMessage msg = ComponentMessenger.obtainMessage(AVChannelComponent.class.getSimpleName());
        msg.setService(AvAction.CREATE_CHANNEL.value());
        msg.addParam("uid", uid);
        msg.addParam("session_id", channelName);
        msg.addParam("user_id", token);
        msg.addParam("video_profile", videoProfile);
        msg.addParam("video_mode", mode);
        msg.addParam("is_teacher", teacher);
        msg.addParam(CHANNEL_PROFILE, channelProfile);
        pendingCreateMessage = msg;
        ComponentMessenger.send(msg);
    }

    /**
     * Messages from these helpers go by component name to handleMessage2's local branch, which
     * casts each parameter, so the keys and value types here must match the reads there.
     */
    public static void sendVideoModeMessage(StatusController.VideoMode mode) {
        CMessage msg = ComponentMessenger.obtainMessage(AVChannelComponent.class.getSimpleName());
        msg.addParam("video_mode", mode);
        msg.setService(AvAction.SWITCH_VIDEO_MODE.value());
        ComponentMessenger.send(msg);
    }

    public static void sendAudioMessage(boolean muteAudio) {
        CMessage msg = ComponentMessenger.obtainMessage(AVChannelComponent.class.getSimpleName());
        msg.setService(AvAction.AUDIO_MUTE_STATE.value());
        msg.addParam("mute_audio", muteAudio);
        ComponentMessenger.send(msg);
    }

    /**
     * The eraser flag travels with the camera flag; the camera view stays visible only when both
     * are false.
     */
    public static void sendCameraVisibleMessage(boolean cameraVisible, boolean eraser) {
        CMessage msg = ComponentMessenger.obtainMessage(AVChannelComponent.class.getSimpleName());
        msg.setService(AvAction.VIDEO_VISIBLE.value());
        msg.addParam("camera_visibility", cameraVisible);
        msg.addParam("eraser_open", eraser);
        ComponentMessenger.send(msg);
    }


    /**
     * 拿到远端的视频流就可以绑定view
     */
    public void bindRemoteCamera() {
        if (cameraViewManager != null) {
            cameraViewManager.bindRemoteCamera();
        }
    }

    /**
     * With an engine, settings go straight to it and are not stored; otherwise they are kept for
     * createChannel. A later rebuild via resetChannel therefore reapplies the last values stored
     * while no engine existed.
     */
    public void setBeauty(boolean enable, BeautyOptions beautyOptions) {
        if (null != channelEngine) {
            channelEngine.setBeauty(enable, beautyOptions);
        } else {
            this.beautyEnabled = enable;
            this.beautyOptions = beautyOptions;
        }
    }

    @Override
    public String getName() {
        return AVChannelComponent.class.getSimpleName();
    }

    @Override
    protected void handleMessage(CMessage message) {
        handleMessage2(message);
    }

    @Override
    protected void onDestroy() {
        // Releases the engine and the activity reference; the video controller and the static
        // create message stay.
        clearReady();
    }

    /**
     * Two routes: codes that CMessage.isMessage accepts are remote messages whose payload string
     * sits under message_data and is parsed per type; all other codes are local AvAction requests
     * from the send* helpers.
     */
    private void handleMessage2(CMessage message) {
        int service = message.getService();
        if (CMessage.isMessage(service)) {
            String messageData = (String) message.getParamItem("message_data");
            CMessage.MessageType type = CMessage.MessageType.valueOf(service);
            switch (type) {
                case SWITCH_VIDEO_MODE: {
                    MessageEnvelope<VideoModeMessage> msg = MessageEnvelope.parse(messageData, VideoModeMessage.getType());
                    VideoModeMessage content = VideoModeMessage.get(msg);
                    byte mode = content.videoMode;
                    int seq = content.seq;
                    // Only msgId 1002 is applied; it is acknowledged to the remote with 2002
                    // unless the envelope is a sync replay, and any other id just resolves the
                    // local waiter for that seq.
                    switch (content.msgId) {
                        case 1002: { // 切换视频摄像
                            if (!msg.isSync()) {
                                AckSender.sendAckToRemote(2002, seq);
                            }
                            if (activity != null)
                                activity.runOnUiThread(() -> applyVideoMode(mode));
                            break;
                        }
                        default: {
                            AckSender.sendResultForLocalWaiting(seq);
                            break;
                        }
                    }
                    break;
                }
                case SYNC_MIC_STATE: {
                    MessageEnvelope<MicStateMessage> msg = MessageEnvelope.parse(messageData, MicStateMessage.getType());
                    MicStateMessage content = MicStateMessage.get(msg);
                    byte mode = content.micState;
                    if (activity != null)
                        activity.runOnUiThread(() -> applyAudioMode(mode));
                    break;
                }
                case CAMERA_STATE: {
                    MessageEnvelope<CameraStateMessage> msg = MessageEnvelope.parse(messageData, CameraStateMessage.getType());
                    CameraStateMessage content = CameraStateMessage.get(msg);
                    // The cameraState byte goes into penState and the eraserState byte into
                    // cameraState; these then become applyCameraVisibility's camera and eraser
                    // arguments in that order.
                    byte penState = content.cameraState;
                    byte cameraState = content.eraserState;
                    Logger.t(AVChannelComponent.class.getSimpleName()).d("processVideo->remote: penState:%s, eraserState:%s", penState, cameraState);
                    int seq = content.seq;
                    // Same pattern as video mode: msgId 1004 is acknowledged with 2004 unless it
                    // is a sync replay and then applied; any other id only releases the local
                    // waiter.
                    switch (content.msgId) {
                        case 1004: { // 画笔
                            if (!msg.isSync()) {
                                AckSender.sendAckToRemote(2004, seq);
                            }
                            if (activity != null)
                                activity.runOnUiThread(() -> applyCameraVisibility(penState, cameraState));
                            break;
                        }
                        default:
                            AckSender.sendResultForLocalWaiting(seq);
                            break;
                    }
                    break;
                }
                case REMOTE_USER_SYNC_REQ: {
                    // Answers the request first, then re-broadcasts current video mode, mic and
                    // camera/pen state, all flagged as sync, so a receiver running this handler
                    // applies them without sending an acknowledgement.
                    ComponentMessenger.sendResult(message.getMessageId(), true, "SYNC");
                    if (cameraViewManager != null) {
                        broadcastToRemote(0, (byte) cameraViewManager.getVideoMode().getIndex(), (byte) cameraViewManager.getVideoMode().getIndex(), AVChannelComponent::logPenSyncFailure, true);
                        // Each boolean becomes a byte flag: 1 for true, 0 for false.
                        byte camera = (byte) (cameraViewManager.isAudioVisible() ? 1 : 0);
                        byte pen = (byte) (cameraViewManager.isPenOpened() ? 1 : 0);
                        byte eraser = (byte) (cameraViewManager.isEraserOpened() ? 1 : 0);
                        broadcastToRemote(1, camera, camera, null, true);
                        broadcastToRemote(2, pen, eraser, AVChannelComponent::logCameraSyncFailure, true);
                    }
                    break;
                }
            }

            return;
        }
        AvAction action = AvAction.valueOf(service);
        switch (action) {
            case CREATE_CHANNEL: {
                createChannel(message);
                break;
            }
            case SWITCH_VIDEO_MODE: {
                // Parameters are cast directly, so each key must be present with the type its
                // send* helper put in; cameraViewManager is used here without a null check.
                StatusController.VideoMode mode = (StatusController.VideoMode) message.getParamItem("video_mode");
                cameraViewManager.updateVideoMode(mode, isTeacher);
                broadcastToRemote(0, (byte) mode.getIndex(), (byte) mode.getIndex(), AVChannelComponent::logVideoModeFailure, false);
                break;
            }
            case DESTROY_CHANNEL: {
                clearReady();
                break;
            }
            case AUDIO_MUTE_STATE: {
                cameraViewManager.setMuteAudio((Boolean) message.getParamItem("mute_audio"));
                // The outgoing mic byte is the inverse of the mute flag: muted sends 0, unmuted
                // sends 1.
                byte mute = (byte) ((boolean) message.getParamItem("mute_audio") ? 0 : 1);
                broadcastToRemote(1, mute, mute, null, false);
                break;
            }
            case VIDEO_VISIBLE: {
                byte camera = (byte) ((boolean) message.getParamItem("camera_visibility") ? 1 : 0);
                byte eraser = (byte) ((boolean) message.getParamItem("eraser_open") ? 1 : 0);
                // Example: camera=1, eraser=0 hides the camera view; only camera=0 and eraser=0
                // shows it.
                cameraViewManager.setCameraVisibility(camera == 0 && eraser == 0);
                Logger.t(AVChannelComponent.class.getSimpleName()).d("processVideo->penState:%s, eraserState:%s", camera, eraser);
                broadcastToRemote(2, camera, eraser, AVChannelComponent::logVideoChangeFailure, false);
                break;
            }
            case SWITCH_CAMERA: {
                // Needs a created engine; channelEngine is null before createChannel and after
                // clearReady.
                channelEngine.switchCamera();
                break;
            }
        }
    }

    /**
     * 切换视频模式
     */
    private void applyVideoMode(byte videoMode) {
        // toVideoMode maps the received index (0 all, 1 student only, 2 teacher only, anything
        // else all), and the raw byte is then forwarded as UI event 212.
        cameraViewManager.updateVideoMode(toVideoMode(videoMode), isTeacher);
        ComponentMessenger.sendUiEvent(212, videoMode);
    }

    /**
     * 切换音频模式
     */
    private void applyAudioMode(byte audioMode) {
        cameraViewManager.updateAudioMode(audioMode, isTeacher);
        ComponentMessenger.sendUiEvent(213, audioMode);
    }

    private void applyCameraVisibility(byte camera, byte eraser) {
        // Only the camera byte is forwarded with UI event 214; the eraser byte affects visibility
        // alone.
        boolean camerableVisible = camera == 0 && eraser == 0;
        cameraViewManager.setCameraVisibility(camerableVisible);
        ComponentMessenger.sendUiEvent(214, camera);
    }

    /**
     * 同步视频模式发送失败回调
     */
    private static void logPenSyncFailure(ComponentResult r) {
        // Callbacks for broadcastAsync; each one logs only a failed result and ignores success.
        if (!r.isSuccess) {
            Logger.t(AVChannelComponent.class.getSimpleName()).d("sendToRemote->%s:%s", AvAction.SWITCH_VIDEO_MODE.name(), "同步画笔状态失败");
        }
    }

    /**
     * 画笔状态发送失败回调
     */
    private static void logVideoChangeFailure(ComponentResult r) {
        if (!r.isSuccess) {
            Logger.t(AVChannelComponent.class.getSimpleName()).d("sendToRemote->%s:%s", "画笔状态更改视频", "失败");
        }
    }

    /**
     * 同步画笔状态发送失败回调
     */
    private static void logCameraSyncFailure(ComponentResult result) {
        if (!result.isSuccess) {
            Logger.t(AVChannelComponent.class.getSimpleName()).d("sendToRemote->%s:%s", "画笔状态更改视频", "同步失败");
        }
    }

    private static void logVideoModeFailure(ComponentResult r) {
        if (!r.isSuccess) {
            Logger.t(AVChannelComponent.class.getSimpleName()).d("sendToRemote->%s:%s", AvAction.SWITCH_VIDEO_MODE.name(), "失败");
        }
    }

    /**
     * Builds the engine from the create message, applies any stored beauty settings, sets the stat
     * interval, calls create() and only then sets the initial video mode. Success comes back
     * through eventListener.onCreateAVChannelSuccess, which builds the camera views.
     */
    private void createChannel(CMessage message) {
        int uid = (int) message.getParamItem("uid");
        String channelName = (String) message.getParamItem("session_id");
        String token = (String) message.getParamItem("user_id");
        int videoProfile = (int) message.getParamItem("video_profile");
        StatusController.VideoMode videoMode = (StatusController.VideoMode) message.getParamItem("video_mode");
        isTeacher = (boolean) message.getParamItem("is_teacher");
        int channelProfile = (int) message.getParamItem(CHANNEL_PROFILE);
        channelEngine = new AgoraAVChannel(activity, uid, channelName, token, eventListener, videoProfile, channelProfile);
        if (null != beautyOptions) {
            channelEngine.setBeauty(beautyEnabled, beautyOptions);
        }

        // Stat reporting is on only when a stat_service preference is set; the interval then comes
        // from stat_report_interval, defaulting to 10, while 0 turns it off.
        String service = (String) PreferenceUtils.get(activity, "stat_service", "");
        if (TextUtils.isEmpty(service)) {
            // stat service为空，关闭统计
            channelEngine.setReportStatInterval(0);
        } else {
            Integer timeout = (Integer) PreferenceUtils.get(activity, "stat_report_interval", 10);
            channelEngine.setReportStatInterval(timeout);
        }

        Logger.t(AVChannelComponent.class.getSimpleName()).d("[Session:%s]创建音频通道:%s", channelName, "Agora");
        channelEngine.create();
        cameraViewManager.updateVideoMode(videoMode, isTeacher);
    }

    private void clearReady() {
        if (channelEngine != null) {
            channelEngine.destroy();
            channelEngine = null;
        }
        activity = null;
    }

    /**
     * 广播消息至远端
     */
    private void broadcastToRemote(int type, byte msgSeq, byte msgData, MessageCallback messageCallback, boolean sync) {
        // type selects the payload: 0 (video mode) and 1 (mic) use only msgSeq, 2 (camera state)
        // uses msgSeq and msgData, and any other type sends nothing. Each goes out as a REMOTE
        // broadcast under component_message, and the callback may be null.
        switch (type) {
            case 0: {
                CMessage.MessageType msgType = CMessage.MessageType.REMOTE;
                VideoModeMessage msg = VideoModeMessage.build(msgSeq, sync);
                Map<String, Object> data = new HashMap<>();
                data.put("component_message", msg);
                ComponentMessenger.broadcastAsync(msgType, data, messageCallback);
                break;
            }
            case 1: {
                CMessage.MessageType msgType = CMessage.MessageType.REMOTE;
                MicStateMessage msg = MicStateMessage.build(msgSeq, sync);
                Map<String, Object> data = new HashMap<>();
                data.put("component_message", msg);
                ComponentMessenger.broadcastAsync(msgType, data, messageCallback);
                break;
            }
            case 2: {
                CMessage.MessageType msgType = CMessage.MessageType.REMOTE;
                CameraStateMessage msg = CameraStateMessage.build(msgSeq, sync, msgData);
                Map<String, Object> data = new HashMap<>();
                data.put("component_message", msg);
                ComponentMessenger.broadcastAsync(msgType, data, messageCallback);
                break;
            }
        }
    }

    /**
     * Builds a throwaway StatusController only to reuse its index mapping; its constructor also
     * reports pen closed and mic muted to ClassroomStatReporter on every call, while
     * setVideoMode(int) itself reports nothing.
     */
    private StatusController.VideoMode toVideoMode(int index) {
        StatusController c = new StatusController(false, false);
        c.setVideoMode(index);
        return c.getVideoMode();
    }
}
