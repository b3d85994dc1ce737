/*
 * Wraps the Agora RtcEngine behind AVChannelApi for a two-party class channel. The constructor
 * builds and configures the engine and starts the local preview. create then joins the channel,
 * and destroy stops the preview, leaves, destroys the engine and tells the listener on the UI
 * thread. The inner AgoraEventHandler receives engine callbacks: it binds the remote view,
 * forwards joins and departures to the listener, reports alarms and batches transport stats. Both
 * classes share rtcEngine, the two surfaces, remoteUid, kickedOut and the stats monitor, and every
 * engine call is skipped with a log once rtcEngine is null.
 */
package com.pelnonor.core.component.avchannel.agora;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.pelnonor.core.analytics.Analytics;
import com.pelnonor.core.base.BaseApplication;
import com.pelnonor.core.component.avchannel.api.AVChannelApi;
import com.pelnonor.core.component.avchannel.avmonitor.RtcStatReporter;
import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.core.message.ErrorMessage;
import com.pelnonor.core.messaging.ClassroomStatReporter;
import com.pelnonor.core.messaging.EventFactory;
import com.pelnonor.core.messaging.model.AlarmItem;
import com.pelnonor.core.messaging.model.AlarmReport;
import com.pelnonor.core.messaging.model.DelayLossAlarm;
import com.pelnonor.core.util.FileUtil;
import com.pelnonor.core.util.PreferenceUtils;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgoraAVChannel implements AVChannelApi {
    private static final String TAG = "AgoraAVChannel";

    private AVChannelListener listener;
    /**
     * Set only by onError for code 123; the delayed check after a lost connection reads it to hold
     * back the failure callback.
     */
    private boolean kickedOut;
    private String channelName;
    private String userId;
    private RtcEngine rtcEngine;
    private SurfaceView localSurfaceView;
    private SurfaceView remoteSurfaceView;
    /**
     * Engine creation and every UI-thread post are skipped once the activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    private AgoraEventHandler eventHandler;
    private int localUid;
    private final int broadcastRole = Constants.CLIENT_ROLE_BROADCASTER;
    /**
     * -1 means no remote user has joined yet, and setRemoteVideoStreamType does nothing until
     * onUserJoined stores a uid.
     */
    private int remoteUid = -1;
    private int channelProfile;
    /**
     * Collects video, network and RTC stats; the mute methods start its counter, and destroy and
     * cleanEngine stop it.
     */
    private RtcStatReporter monitor;

    public AgoraAVChannel(Activity activity, int uid, String channelName, String userId, AVChannelListener listener, int cameraOffsetDegree, int channelProfile) {
        this.localUid = uid;
        this.channelName = channelName;
        this.userId = userId;
        this.listener = listener;
        this.kickedOut = false;
        this.channelProfile = channelProfile;
        this.monitor = new RtcStatReporter();
        this.activityRef = new WeakReference<>(activity);
        // Runs last because the handler built inside initEngine reads monitor in its field
        // initializer, and the engine setup reads channelProfile; the return code is not checked
        // here.
        initEngine(cameraOffsetDegree);
    }

    @Override
    public boolean isLocalUser(String uid) {
        // Compares the string forms, so uid "1234" matches localUid 1234; null or empty never
        // matches.
        if(TextUtils.isEmpty(uid)) {
            return false;
        }
        if(TextUtils.equals(uid,String.valueOf(localUid))) {
            return true;
        }
        return false;
    }

    // init engine and preview
    public int initEngine(int cameraOffsetDegree) {
        Logger.t(TAG).d("initEngine");

        if(activityRef.get() == null) {
            return -1;
        }

        int ret = 0;
        try {
            this.eventHandler = new AgoraEventHandler(activityRef.get());
            // An exception here is caught and reported below, leaving rtcEngine null so later
            // calls only log.
            this.rtcEngine = RtcEngine.create(activityRef.get(), "YOUR_AGORA_APP_ID", eventHandler);
            this.rtcEngine.enableWebSdkInteroperability(true);
            this.rtcEngine.setLogFile(FileUtil.getAgoraLogPath(activityRef.get()));
            this.rtcEngine.setAudioProfile(
                    Constants.AudioProfile.getValue(Constants.AudioProfile.MUSIC_HIGH_QUALITY),
                    Constants.AudioScenario.getValue(Constants.AudioScenario.GAME_STREAMING));
            // Only these two profiles are configured. Communication turns dual stream off, while
            // live broadcasting joins as broadcaster and turns dual stream on so a low remote
            // stream can be chosen later; any other value keeps the SDK defaults.
            if (this.channelProfile == Constants.CHANNEL_PROFILE_COMMUNICATION) {
                this.rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
                this.rtcEngine.enableDualStreamMode(false);
            } else if (this.channelProfile == Constants.CHANNEL_PROFILE_LIVE_BROADCASTING) {
                this.rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
                this.rtcEngine.setClientRole(broadcastRole);
                this.rtcEngine.enableDualStreamMode(true);
                this.rtcEngine.setVideoQualityParameters(true);

            }
        }
        catch (Exception ex) {
            Logger.t(TAG).e("initEngine catch for engine create");
            CrashReport.postCatchedException(ex);
        }

        // The surfaces are created even when engine creation failed, so the getters still return
        // views.
        this.localSurfaceView = io.agora.rtc.RtcEngine.CreateRendererView(activityRef.get());
        this.remoteSurfaceView = io.agora.rtc.RtcEngine.CreateRendererView(activityRef.get());

        if(rtcEngine != null){
            // Each step overwrites ret and a failure is only logged, so the result depends on
            // startPreview alone: if enableVideo gives -1 but startPreview gives 0, initEngine
            // still returns 0.
            ret = rtcEngine.enableVideo();
            if(ret < 0) {
                Logger.t(TAG).e("initEngine->enableVideo failed:%d", ret);
            }
            ret = rtcEngine.setupLocalVideo(new VideoCanvas(localSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, localUid));
            if(ret < 0) {
                Logger.t(TAG).e("initEngine->setupLocalVideo failed:%d", ret);
            }
            ret = rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration());
            if(ret < 0) {
                Logger.t(TAG).e("initEngine->setVideoProfile failed:%d", ret);
            }
            ret = rtcEngine.setVideoQualityParameters(true);
            if(ret < 0) {
                Logger.t(TAG).e("initEngine->setupLocalVideo failed:%d", ret);
            }
            ret = rtcEngine.startPreview();
            if(ret < 0) {
                Logger.t(TAG).e("initEngine->setupLocalVideo failed:%d", ret);
            }
        } else {
            Logger.t(TAG).e("initEngine catch for engine create");
        }

        if (rtcEngine != null && ret >= 0) {
            return 0;
        }
        return -1;
    }

    @Override
    public void create() {
        Logger.t(TAG).d("createChannel");

        if(this.listener != null){
            // The success callback fires before joinChannel is tried and whatever it returns; a
            // later lost connection is reported separately through onCreateAVChannelFailure.
            this.listener.onCreateAVChannelSuccess();
        }

        int res = 0;
        if(rtcEngine != null){
            // Joins with no token or extra info, under the constructor's channel name and local
            // uid.
            res = rtcEngine.joinChannel(null,channelName,null,localUid);
        }
            Logger.t(TAG).d("createChannel:%d", res);
    }

    @Override
    public void destroy() {
        Logger.t(TAG).d("quit");

        if(monitor != null) {
            monitor.stopCounter();
        }

        // leaveChannel
        if(this.rtcEngine != null){
            // Preview is stopped and the channel left while the instance is still usable, because
            // doQuitClean destroys the engine right after.
            rtcEngine.stopPreview();
            rtcEngine.leaveChannel();
        }

        // clean engine(destroy)
        doQuitClean();

        this.rtcEngine = null;
        this.eventHandler = null;
    }

    @Override
    public SurfaceView getLocalSurfaceView() {
        return this.localSurfaceView;
    }

    @Override
    public SurfaceView getRemoteSurfaceView() {
        return this.remoteSurfaceView;
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        if(rtcEngine != null){
            rtcEngine.muteLocalAudioStream(mute);
        }else {
            Logger.t(TAG).e("muteLocalAudio with null engine");
        }

        if(monitor != null) {
            monitor.startCounter();
        }
    }

    @Override
    public void muteAllRemoteVideo(boolean mute) {
        if(monitor != null) {
            monitor.startCounter();
        }

        if(rtcEngine != null){
            // Mutes the local stream as well as all remote ones, so a caller wanting only one side
            // must follow with muteLocalVideo.
            rtcEngine.muteLocalVideoStream(mute);
            rtcEngine.muteAllRemoteVideoStreams(mute);
        }else {
            Logger.t(TAG).e("muteAllRemoteVideo with null engine");
        }
    }

    @Override
    public void muteLocalVideo(boolean mute) {
        if(rtcEngine != null){
            rtcEngine.muteLocalVideoStream(mute);
        }else {
            Logger.t(TAG).e("muteLocalVideo with null engine");
        }

        if(monitor != null) {
            monitor.startCounter();
        }
    }

    @Override
    public void muteAllVideo(boolean mute) {
        Logger.t(TAG).d("muteAllVideo->" + mute);
        if(rtcEngine != null){
            // Only remote streams change here; the local stream is left as it is.
            rtcEngine.muteAllRemoteVideoStreams(mute);
        }else {
            Logger.t(TAG).e("muteAllVideo with null engine");
        }

        if(monitor != null) {
            monitor.startCounter();
        }
    }

    @Override
    public boolean switchCamera() {
        Logger.t(TAG).d("switchCamera begin");

        if(rtcEngine != null){
            // True only when the engine returns 0; a null engine or any other code gives false.
            if(rtcEngine.switchCamera()==0){
                Logger.t(TAG).d("switchCamera end ok");
                return true;
            }
        }else {
            Logger.t(TAG).e("switchCamera with null engine");
            return false;
        }

        Logger.t(TAG).d("switchCamera end failed");
        return false;
    }

    @Override
    public void setBeauty(boolean flag, BeautyOptions options) {
        if(rtcEngine != null){
            rtcEngine.setBeautyEffectOptions(flag, options);
        }
    }

    @Override
    public void cleanEngine(){
        if(monitor != null) {
            monitor.stopCounter();
        }

        // The static destroy is called even when rtcEngine is already null.
        RtcEngine.destroy();

        if(rtcEngine != null){
            rtcEngine = null;
        }
    }

    // just clean up
    public void doQuitClean() {
        cleanEngine();
        if(activityRef.get()!=null){
            // The leave callback is posted to the UI thread and is skipped when the activity is
            // gone.
            activityRef.get().runOnUiThread(() -> {
                notifyLeaveChannel();
            });
        }
    }

    private void notifyLeaveChannel(){
        if(listener != null){
            listener.onLeaveAVChannel();
            Logger.t(TAG).d("onLeaveChannel leave ok");
        } else {
            Logger.t(TAG).d("onLeaveChannel leave with no listner to callback");
        }
    }

    public class AgoraEventHandler extends IRtcEngineEventHandler {
        /**
         * Read once when the handler is built, so a later setReportStatInterval call does not
         * change this batch size. The value also sizes the list, and ArrayList rejects a negative
         * capacity; that exception would be caught in initEngine.
         */
        private int statInterval = monitor.getReportStatInterval();
        private List<AlarmItem> statBuffer = new ArrayList<>(statInterval);

        private WeakReference<Activity> activityRef;

        public AgoraEventHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onConnectionLost() {
            // report alarm
            reportAlarm(true, "connection lost");

            Logger.t(TAG).d("onConnectionLost");
            // 2s后若未被踢出，通知通道创建失败
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // kickedOut is read when the delay ends, so an onError 123 arriving within
                    // that time suppresses the failure callback.
                    if(kickedOut || activityRef.get()==null) return;
                    listener.onCreateAVChannelFailure();
                }
            }, 2000);
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            Logger.t(TAG).d("onUserJoined:%d:%d", uid, elapsed);

            // Users the listener does not accept are ignored entirely.
            if(!listener.isUserIdAvailable(String.valueOf(uid)))    return;
            if(activityRef.get() != null){
                activityRef.get().runOnUiThread(() -> {
                    // Binding the view is posted to the UI thread, while remoteUid, the stream
                    // type and the join callback are handled right away on the callback thread.
                    setupRemoteView(uid);
                });
            }
            remoteUid = uid;
            // In the live profile this asks for the low remote stream as soon as the user joins.
            setRemoteVideoStreamType(false);
            listener.onUserJoinAVChannel(String.valueOf(uid), true);
        }

        private void setupRemoteView(final int uid) {
            if(rtcEngine != null){
                // Both this method and setupRemoteViewOnDecoded rebind the single remote surface,
                // so the latest uid replaces any earlier one.
                rtcEngine.setupRemoteVideo(new VideoCanvas(remoteSurfaceView,VideoCanvas.RENDER_MODE_HIDDEN,uid));
            }
            listener.onRemoteVideoDecoded();
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            Logger.t(TAG).d("onUserOffline:%d:%d", uid, reason);

            if(!listener.isUserIdAvailable(String.valueOf(uid)))    return;

            if(activityRef.get() != null){
                activityRef.get().runOnUiThread(() -> {
                    notifyUserLeft(uid);
                });
            }
        }

        private void notifyUserLeft(int uid){
            listener.onUserLeaveAVChannel(String.valueOf(uid));
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            // Connecting states are ignored, and only the banned and interrupted reasons raise
            // alarms. The same alarm text is also sent from onConnectionInterrupted and
            // onConnectionBanned.
            if(state == Constants.CONNECTION_STATE_CONNECTING) {
                return;
            }

            // report alarm
            if(reason == Constants.CONNECTION_CHANGED_BANNED_BY_SERVER) {
                reportAlarm(true, "connection banned");

                Logger.t(TAG).d("onConnectionBanned->%s", "connection banned");

            } else if(reason == Constants.CONNECTION_CHANGED_INTERRUPTED) {
                reportAlarm(true, "connection interrupted");

                Logger.t(TAG).d("onConnectionInterrupted->%s", "connection interrupted");
            }
        }

        @Override
        public void onWarning(int warn) {
            super.onWarning(warn);
            // report alarm
            reportAlarm(false, String.valueOf(warn));

            Logger.t(TAG).d("onWarning->%d", warn);

            // 统一发送到 业务处理层
            Map<String, Object> params = new HashMap<>();
            params.put("component_message", ErrorMessage.build(312, warn));
            ComponentMessenger.broadcast(CMessage.MessageType.WARNING, params);
        }

        @Override
        public void onConnectionInterrupted() {
            super.onConnectionInterrupted();

            // report alarm
            reportAlarm(true, "connection interrupted");

            Logger.t(TAG).d("onConnectionInterrupted->%s", "connection interrupted");
        }

        @Override
        public void onConnectionBanned() {
            super.onConnectionBanned();

            // report alarm
            reportAlarm(true, "connection banned");

            Logger.t(TAG).d("onConnectionBanned->%s", "connection banned");
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            Logger.t(TAG).d("onFirstRemoteVideoDecoded:%d,w*h:%d*%d,time:%d", uid, width, height, elapsed);
            // Rebinds the remote view once the first frame is decoded, so a view is in place even
            // if the bind at join time came first.
            if(!listener.isUserIdAvailable(String.valueOf(uid)))    return;

            if(activityRef.get() != null){
                activityRef.get().runOnUiThread(() -> {
                    setupRemoteViewOnDecoded(uid);
                });
            }
        }

        private void setupRemoteViewOnDecoded(final int uid) {
            if(rtcEngine != null) {
                rtcEngine.setupRemoteVideo(new VideoCanvas(remoteSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            }
            listener.onRemoteVideoDecoded();
        }

        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
            if(monitor != null) {
                monitor.saveLocalVideoStat(stats);
            }
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            // Remote stats are kept only for accepted users, while local stats are saved without a
            // check.
            if(!listener.isUserIdAvailable(String.valueOf(stats.uid)))    return;

            if(monitor != null) {
                monitor.saveRemoteVideoStat(stats);
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            if(monitor != null && activityRef.get() != null) {
                monitor.saveNetQuality(activityRef.get(), uid, txQuality, rxQuality);
            }
        }

        @Override
        public void onRtcStats(final RtcStats stats) {
            if(monitor != null && activityRef.get() != null) {
                monitor.saveRtcStats(activityRef.get(), stats, channelName, userId);
            }
            // CPU 过高时每个房间只提醒一次
            if (!channelName.equals(PreferenceUtils.get(BaseApplication.getContext(), "cpu_remind_room_id", ""))) {
                if (stats.cpuTotalUsage >= 90) {
                    PreferenceUtils.put(BaseApplication.getContext(), "cpu_remind_room_id", channelName);
                    ComponentMessenger.sendUiEvent(236);
                }
            }
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            // report alarm
            reportAlarm(true, String.valueOf(err));

            Logger.t(TAG).d("onError:%d", err);

            // 123 marks the client as kicked out and goes to the listener; every other code is
            // broadcast as an error.
            if(123 == err) {
                kickedOut = true;
                listener.onAVChannelKickOut(true);
            } else {
                // 统一发送到 业务处理层
                Map<String, Object> params = new HashMap<>();
                params.put("component_message", ErrorMessage.build(313, err));
                ComponentMessenger.broadcast(CMessage.MessageType.ERROR, params);
            }
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            Logger.t(TAG).d("onRemoteVideoStateChanged:uid:%d state:%d", uid, state);

            // Sent for every state change, with no check on the uid.
            ClassroomStatReporter.getInstance().send(EventFactory.createRemoteVideoStateChanged(state));
        }

        @Override
        public void onRemoteVideoTransportStats(int uid, int delay, int lost, int rxKBitRate) {
            super.onRemoteVideoTransportStats(uid, delay, lost, rxKBitRate);

            // Audio and video transport stats share one buffer and one batch size.
            recordTransportStat(EventFactory.createRemoteVideoTransportStats(delay, lost));
        }

        @Override
        public void onRemoteAudioTransportStats(int uid, int delay, int lost, int rxKBitRate) {
            super.onRemoteAudioTransportStats(uid, delay, lost, rxKBitRate);

            recordTransportStat(EventFactory.createRemoteAudioTransportStats(delay, lost));
        }

        // buffer transport stats and send them in batches
        private void recordTransportStat(DelayLossAlarm alarm) {
            statBuffer.add(alarm);

            // For example, with an interval of 10 the tenth stat sends all ten as one AlarmReport
            // and the buffer starts again; an interval of 0 sends each stat on its own.
            if(statBuffer.size() >= statInterval) {
                AlarmReport alarmReport = (AlarmReport) EventFactory.init(new AlarmReport());
                alarmReport.data = statBuffer;
                ClassroomStatReporter.getInstance().send(alarmReport);
                statBuffer.clear();
            }
        }

        private void reportAlarm(boolean isError, String errorInfo) {
            if(isError) {
                ClassroomStatReporter.getInstance().send(EventFactory.createAVChannelErrorAlarm(errorInfo));

            } else {
                ClassroomStatReporter.getInstance().send(EventFactory.createAVChannelWarningAlarm(errorInfo));
            }
            // Each alarm, error or warning, is also tracked in analytics under "avchannel".
            Analytics.track("avchannel", errorInfo, "");
        }
    }

    @Override
    public void setRemoteVideoStreamType(boolean resume) {
        // Only acts in the live broadcasting profile, after a remote user has joined and while the
        // engine exists. resume true asks for the high stream and false for the low one.
        if(this.channelProfile == Constants.CHANNEL_PROFILE_LIVE_BROADCASTING && remoteUid != -1 && rtcEngine != null) {
            if(resume) {
                rtcEngine.setRemoteVideoStreamType(remoteUid, Constants.VIDEO_STREAM_HIGH);
            } else {
                rtcEngine.setRemoteVideoStreamType(remoteUid, Constants.VIDEO_STREAM_LOW);
            }
        }
    }

    @Override
    public void setReportStatInterval(int statInterval) {
        Logger.t(TAG).d("setReportStatInterval->%d", statInterval);
        if(monitor != null) {
            // Changes the monitor's interval only; the handler keeps the batch size it read when
            // it was created.
            monitor.setReportStatInterval(statInterval);
        }
    }
}
