/*
 * Wraps an Agora RtcEngine for one classroom audio/video channel. The constructor creates and
 * configures the engine, builds the local and remote renderer views and starts preview;
 * createChannel joins the channel, and quit leaves it and destroys the engine. Engine callbacks
 * arrive through the handler built by engineHandler(). It turns stats into timestamped samples
 * buffered in four CopyOnWriteArrayLists, and passes join, offline, first-decoded and error events
 * to the VideoEventListener, partly through the Activity's UI thread. When a buffer reaches
 * getSampleThreshold() entries, its samples become short-key maps inside a
 * ClassroomStatReportEvent, and the buffer is cleared. statsReporter stays null until
 * setVideoMode, so network quality and the mute toggles reach a SampleWindow only after that call.
 */
package com.pelnonor.pandalibrary.classroom;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.SurfaceView;

import com.tencent.bugly.crashreport.CrashReport;
import com.pelnonor.core.util.FileUtil;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 封装声网的音视频频道
 */
public class AgoraAvChannel implements VideoController {
    /**
     * Ends each sample's toString record, so records can be joined one per line.
     */
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * The same uid is used to join the channel and to bind the local VideoCanvas, so both refer to
     * one user.
     */
    private int localUid;
    private String channelName;

    /**
     * 0 selects the communication profile with dual stream off, and 1 selects live broadcasting as
     * broadcaster with dual stream on. Any other value skips profile and video-profile setup in
     * initEngine and makes setFullScreen return at once.
     */
    private int channelMode;
    private RtcEngine engine;
    private SurfaceView localView;
    /**
     * Set by a field initializer, which runs before the constructor body, so the handler already
     * exists when initEngine passes it to RtcEngine.create.
     */
    private IRtcEngineEventHandler engineHandler = engineHandler();
    /**
     * Null until setVideoMode; every use checks for null first.
     */
    private SampleWindow statsReporter;

    /**
     * Held weakly so the channel does not keep the Activity alive. Once the reference is cleared,
     * initEngine returns -1, and refresh and the UI-thread notifications do nothing.
     */
    private WeakReference<Activity> activityRef = null;

    private VideoEventListener listener = null;

    /**
     * A single view that is rebound to whichever supported remote user is decoded most recently.
     */
    private SurfaceView remoteView = null;
    /**
     * -1 means no supported remote user has joined yet; setFullScreen returns early while it is
     * -1.
     */
    private int remoteUid = -1;

    /**
     * Set only in onError and never reset, so once set it suppresses every later delayed onStarted
     * from onConnectionLost.
     */
    private boolean fatalError = false;
    /**
     * 数据报告时间间隔，样本数 = 数据报告时间间隔 / 2
     */
    private int reportStatInterval = 0;

    /**
     * Copy-on-write lists let the report methods iterate a snapshot while callbacks keep adding.
     * Each list is cleared after its batch is reported, and network quality samples are cleared
     * together with the RTC batch.
     */
    private CopyOnWriteArrayList<RtcStatSample> rtcStatSamples = null;
    private CopyOnWriteArrayList<NetworkQualitySample> networkQualitySamples = null;
    private CopyOnWriteArrayList<LocalVideoSample> localVideoSamples = null;
    private CopyOnWriteArrayList<RemoteVideoSample> remoteVideoSamples = null;

    /**
     * @param resolution  视频属性
     * @param channelMode 0：非互动模式，1：互动模式
     */
    public AgoraAvChannel(Activity activity, int localUid, String channelName,
                          VideoEventListener listener,
                          int resolution, int channelMode) {
        // All fields are assigned before initEngine runs, because it reads channelMode and
        // activityRef.
        this.localUid = localUid;
        this.channelName = channelName;
        this.listener = listener;

        rtcStatSamples = new CopyOnWriteArrayList<>();
        networkQualitySamples = new CopyOnWriteArrayList<>();
        localVideoSamples = new CopyOnWriteArrayList<>();
        remoteVideoSamples = new CopyOnWriteArrayList<>();

        this.channelMode = channelMode;
        this.activityRef = new WeakReference<>(activity);

        // The result is ignored here. A failed setup leaves engine null, which createChannel, quit
        // and the mute and camera methods check before use.
        initEngine(resolution);
    }

    /**
     * Returns -1 when the Activity is gone, when no engine was created, or when startPreview
     * fails. ret is overwritten by each step, so failures of enableVideo, setupLocalVideo or
     * setVideoProfile are only logged; otherwise returns 0.
     */
    public int initEngine(int videoProfile) {
        com.orhanobut.logger.Logger.t("AgoraAVChannel").d("initEngine");

        if (activityRef.get() == null) {
            return -1;
        }
        try{
            // Any exception thrown during creation or configuration is logged and posted to Bugly,
            // and execution then continues to view creation, possibly with engine still null.
            engine = RtcEngine.create(activityRef.get(), "YOUR_AGORA_APP_ID", engineHandler);

            engine.setLogFilter(2063);
            engine.enableWebSdkInteroperability(true);
            engine.setLogFile(FileUtil.getAgoraLogPath(activityRef.get()));
            engine.setAudioProfile(
                    Constants.AudioProfile.getValue(Constants.AudioProfile.MUSIC_HIGH_QUALITY),
                    Constants.AudioScenario.getValue(Constants.AudioScenario.GAME_STREAMING));

            // 0：非互动模式
            if (channelMode == 0){
                engine.setChannelProfile(
                        Constants.CHANNEL_PROFILE_COMMUNICATION);
                engine.enableDualStreamMode(false);
            }
            // 1：互动模式
            else if (channelMode == 1){
                engine.setChannelProfile(
                        Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
                // Live broadcasting needs a client role; broadcaster lets this user publish as
                // well as receive.
                engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);

                // Dual stream mode is what lets setFullScreen choose the high or low remote stream
                // in this mode.
                engine.enableDualStreamMode(true);
                engine.setVideoQualityParameters(true);
            }
        }
        catch (Exception e){
            com.orhanobut.logger.Logger.t("AgoraAVChannel").e("initEngine catch for engine create");
            CrashReport.postCatchedException(e);
        }

        // The views are created even if engine creation failed, so the getters return views
        // whenever the Activity was alive.
        this.localView = RtcEngine.CreateRendererView(activityRef.get());
        this.remoteView = RtcEngine.CreateRendererView(activityRef.get());

        int ret = -1;
        if (engine != null) {
            int enable = engine.enableVideo();
            if (enable < 0){
                com.orhanobut.logger.Logger.t("AgoraAVChannel").e("initEngine->enableVideo failed:%d", enable);
            }

            // Binds the local view to localUid in hidden render mode, which fills the view and
            // crops any overflow.
            ret = engine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, localUid));
            if (ret < 0){
                com.orhanobut.logger.Logger.t("AgoraAVChannel").e("initEngine->setupLocalVideo failed:%d", ret);
            }

            // The second argument swaps width and height only in interactive mode. For other modes
            // this step is skipped, and ret keeps the setupLocalVideo result until the next call.
            if (channelMode == 0){
                ret = engine.setVideoProfile(videoProfile, false);
            }
            else if (channelMode == 1){
                ret = engine.setVideoProfile(videoProfile, true);
            }
            if (ret < 0){
                com.orhanobut.logger.Logger.t("AgoraAVChannel").e("initEngine->setVideoProfile failed:%d", ret);
            }

            ret = engine.setVideoQualityParameters(true);
            if (ret < 0){
                com.orhanobut.logger.Logger.t("AgoraAVChannel").e("initEngine->setupLocalVideo failed:%d", ret);
            }
            ret = engine.startPreview();
            if (ret < 0){
                com.orhanobut.logger.Logger.t("AgoraAVChannel").e("initEngine->setupLocalVideo failed:%d", ret);
            }
        }
        else {
            com.orhanobut.logger.Logger.t("AgoraAVChannel").e("initEngine catch for engine create");
            // This 0 is overridden by the engine == null check just below, so a missing engine
            // still returns -1.
            ret = 0;
        }
        if (engine == null || ret < 0) {
            return -1;
        }

        return 0;
    }

    /**
     * Calls onRefresh before joining, then joins with no token and no extra info, using
     * channelName and localUid. The join result is only logged, and it stays 0 when there is no
     * engine.
     */
    @Override
    public void createChannel() {
        com.orhanobut.logger.Logger.t("AgoraAVChannel").d("createChannel");
        if (this.listener != null) {
            this.listener.onRefresh();
        }
        int ret = 0;
        if (engine != null){
            ret = engine.joinChannel(null, channelName, null, localUid);
        }
        com.orhanobut.logger.Logger.t("AgoraAVChannel").d("createChannel:%d", ret);
    }

    /**
     * Order matters. The reporter stops first, and preview and channel are left while the engine
     * is still alive. release then destroys the engine and posts onStopped. engine and handler are
     * nulled last, so later calls take the null-engine branches.
     */
    @Override
    public void quit() {
        com.orhanobut.logger.Logger.t("AgoraAVChannel").d("quit");

        if (this.statsReporter != null) {
            this.statsReporter.stop();
        }

        if (engine != null) {
            engine.stopPreview();
            engine.leaveChannel();
        }

        release();
        this.engine = null;
        this.engineHandler = null;
    }

    /**
     * 停止统计并销毁引擎
     */
    public void destroyEngine() {
        if (this.statsReporter != null) {
            this.statsReporter.stop();
        }

        // Static destroy runs even when engine is already null, so calling destroyEngine twice
        // simply repeats it.
        RtcEngine.destroy();
        if (engine != null) {
            engine = null;
        }
    }

    @Override
    public SurfaceView getLocalView() {
        return localView;
    }

    @Override
    public SurfaceView getRemoteView() {
        return remoteView;
    }

    /**
     * true mutes the local audio stream and false unmutes it; the stats window is restarted
     * whether or not an engine exists.
     */
    @Override
    public void setLocalEnabled(boolean mute) {
        if (engine != null) {
            engine.muteLocalAudioStream(mute);
        } else {
            com.orhanobut.logger.Logger.t("AgoraAVChannel").e("muteLocalAudio with null engine");
        }

        if (statsReporter != null) {
            statsReporter.restart();
        }
    }

    /**
     * One flag controls two things: sending local video and receiving all remote video. Unlike the
     * other toggles, the stats window is restarted before the change.
     */
    @Override
    public void setRemoteEnabled(boolean mute) {
        if (statsReporter != null) {
            statsReporter.restart();
        }

        if (engine != null) {
            engine.muteLocalVideoStream(mute);
            engine.muteAllRemoteVideoStreams(mute);
        } else {
            com.orhanobut.logger.Logger.t("AgoraAVChannel").e("muteAllRemoteVideo with null engine");
        }
    }

    /**
     * true stops sending local video and false resumes it; audio is left unchanged.
     */
    @Override
    public void setPlaying(boolean pause) {
        if (engine != null) {
            engine.muteLocalVideoStream(pause);
        } else {
            com.orhanobut.logger.Logger.t("AgoraAVChannel").e("muteLocalVideo with null engine");
        }

        if (statsReporter != null) {
            statsReporter.restart();
        }
    }

    /**
     * 切换前后摄像头
     */
    @Override
    public boolean switchCamera() {
        // Returns true only when the engine reports code 0; with no engine it returns false
        // without calling anything.
        com.orhanobut.logger.Logger.t("AgoraAVChannel").d("switchCamera begin");

        if (engine == null) {
            com.orhanobut.logger.Logger.t("AgoraAVChannel").e("switchCamera with null engine");
            return false;
        }

        int errorCode = engine.switchCamera();
        if (errorCode == 0) {
            com.orhanobut.logger.Logger.t("AgoraAVChannel").d("switchCamera end ok");
            return true;
        } else {
            com.orhanobut.logger.Logger.t("AgoraAVChannel").d("switchCamera end failed");
            return false;
        }
    }

    /**
     * Destroys the engine, then posts onStopped to the UI thread; if the Activity has been
     * collected, the listener is never told.
     */
    public void release() {
        destroyEngine();
        if (activityRef.get() != null) {
            activityRef.get().runOnUiThread(() -> notifyLeaveChannel());
        }
    }

    private void notifyLeaveChannel() {
        if (listener != null) {
            listener.onStopped();
            com.orhanobut.logger.Logger.t("AgoraAVChannel").d("onLeaveChannel leave ok");
        } else {
            com.orhanobut.logger.Logger.t("AgoraAVChannel").d("onLeaveChannel leave with no listner to callback");
        }
    }

    /**
     * Batch size shared by all sample lists: half the report interval, or 150 when that is zero or
     * below. Example: interval 20 gives 10 samples. Interval 1 gives a count of 0, so 150 is used,
     * and because the report methods also return early on a count of 0, those 150 samples are
     * cleared unreported.
     */
    public int getSampleThreshold(){
        int sampleThreshold = getStatReportCount();
        if (sampleThreshold <= 0) {
           return  150;
        }
        return sampleThreshold;
    }

    /**
     * Integer division, so odd intervals round down; for example, 7 gives 3.
     */
    public int getStatReportCount(){
        return reportStatInterval / 2;
    }

    /**
     * Stores the argument as the report interval and replaces statsReporter with a fresh
     * SampleWindow built with 5, then restarts it.
     */
    @Override
    public void setVideoMode(int valentine) {
        this.reportStatInterval = valentine;
        com.orhanobut.logger.Logger.t("AgoraAVChannel").d("setReportStatInterval->%d", valentine);
        this.statsReporter = new SampleWindow(5);
        this.statsReporter.restart();
    }

    /**
     * Acts only in interactive mode after a supported remote user has joined: true requests that
     * user's high stream and false the low stream. onUserJoined passes false, so each new remote
     * user starts on the low stream.
     */
    @Override
    public void setFullScreen(boolean isMini) {
        if (channelMode != 1 || remoteUid == -1) {
            return;
        }

        if (isMini) {
            engine.setRemoteVideoStreamType(remoteUid, Constants.VIDEO_STREAM_HIGH);
        } else {
            engine.setRemoteVideoStreamType(remoteUid,Constants.VIDEO_STREAM_LOW);
        }
    }

    /**
     * 删除日志目录下的RtcStat_文件
     */
    @Override
    public void refresh() {
        if (activityRef.get() == null) {
            return;
        }

        // Removes every file in the log base directory whose name contains RtcStat_, and returns
        // quietly if the directory is missing.
        try {
            String logPath = FileUtil.getLogBasePath(activityRef.get());
            File baseDir = new File(logPath);
            if (!baseDir.exists()) {
                return;
            }

            // listFiles returns null when the path cannot be listed as a directory; the
            // NullPointerException that follows is swallowed by the catch below.
            File[] files = baseDir.listFiles();
            File file;
            for (int i = 0; i < files.length; i++) {
                file = files[i];
                String name = file.getName();
                // contains rather than startsWith, so the marker matches anywhere in the name.
                if (name.contains("RtcStat_")) {
                    file.delete();
                }
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Copies the engine's RtcStats into a sample. When the list reaches the threshold, the batch
     * is reported and then both the RTC and network quality lists are cleared; this is the only
     * place the network quality list is emptied.
     */
    public void addRtcStats(IRtcEngineEventHandler.RtcStats stats) {
        RtcStatSample sample = new RtcStatSample();
        sample.timestamp = System.currentTimeMillis();
        sample.userCount = stats.users;
        sample.totalDuration = stats.totalDuration;
        sample.txBytes = stats.txBytes;
        sample.rxBytes = stats.rxBytes;
        sample.txKbps = stats.txKBitRate;
        sample.rxKbps = stats.rxKBitRate;
        sample.txAudioKbps = stats.txAudioKBitRate;
        sample.rxAudioKbps = stats.rxAudioKBitRate;
        sample.txVideoKbps = stats.txVideoKBitRate;
        sample.rxVideoKbps = stats.rxVideoKBitRate;
        sample.cpuAppUsage = stats.cpuAppUsage;
        sample.cpuTotalUsage = stats.cpuTotalUsage;
        rtcStatSamples.add(sample);

        int sampleThreshold = getSampleThreshold();
        if (rtcStatSamples.size() >= sampleThreshold) {
            reportRtcStats();
            rtcStatSamples.clear();
            networkQualitySamples.clear();
        }
    }

    /**
     * Converts each buffered sample to its short-key map and passes a DataRtcStat event to
     * org.greenrobot.eventbus.c.a().d. Nothing is passed while the report count is zero or less.
     */
    public void reportRtcStats() {
        if (getStatReportCount() <= 0) {
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (RtcStatSample sample : rtcStatSamples) {
            list.add(sample.toMap());
        }
        ClassroomStatReportEvent event = new ClassroomStatReportEvent(list,
                ClassroomStatReportEvent.DataType.DataRtcStat);
        org.greenrobot.eventbus.c.a().d(event);
    }

    /**
     * Same batching as reportRtcStats, tagged DataLocalVideo.
     */
    public void reportLocalVideoStats() {
        if (getStatReportCount() <= 0) {
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (LocalVideoSample sample : localVideoSamples) {
            list.add(sample.toMap());
        }
        ClassroomStatReportEvent event = new ClassroomStatReportEvent(list,
                ClassroomStatReportEvent.DataType.DataLocalVideo);
        org.greenrobot.eventbus.c.a().d(event);
    }

    /**
     * Same batching as reportRtcStats, tagged DataRemoteVideo.
     */
    public void reportRemoteVideoStats() {
        if (getStatReportCount() <= 0) {
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (RemoteVideoSample sample : remoteVideoSamples) {
            list.add(sample.toMap());
        }
        ClassroomStatReportEvent event = new ClassroomStatReportEvent(list,
                ClassroomStatReportEvent.DataType.DataRemoteVideo);
        org.greenrobot.eventbus.c.a().d(event);
    }

    /**
     * Keeps only sent bitrate and frame rate; reports and clears the batch at the shared
     * threshold.
     */
    private void addLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {
        LocalVideoSample sample = new LocalVideoSample();
        sample.sentBitrate = stats.sentBitrate;
        sample.sentFrameRate = stats.sentFrameRate;
        sample.timestamp = System.currentTimeMillis();
        localVideoSamples.add(sample);

        int sampleThreshold = getSampleThreshold();
        if (localVideoSamples.size() >= sampleThreshold) {
            reportLocalVideoStats();
            localVideoSamples.clear();
        }
    }

    /**
     * Reached only for uids the listener accepts. Copies delay, bitrate, frame rates, loss, freeze
     * data, size and stream type.
     */
    private void addRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
        RemoteVideoSample sample = new RemoteVideoSample();
        sample.timestamp = System.currentTimeMillis();
        sample.delay = stats.delay;
        sample.receivedBitrate = stats.receivedBitrate;
        sample.decoderOutputFrameRate = stats.decoderOutputFrameRate;
        sample.rendererOutputFrameRate = stats.rendererOutputFrameRate;
        sample.packetLossRate = stats.packetLossRate;
        sample.totalFrozenTime = stats.totalFrozenTime;
        sample.frozenRate = stats.frozenRate;
        sample.uid = stats.uid;
        sample.width = stats.width;
        sample.height = stats.height;
        sample.rxStreamType = stats.rxStreamType;
        remoteVideoSamples.add(sample);

        int sampleThreshold = getSampleThreshold();
        if (remoteVideoSamples.size() >= sampleThreshold) {
            reportRemoteVideoStats();
            remoteVideoSamples.clear();
        }
    }

    /**
     * Buffers the sample and gives rx then tx quality to the SampleWindow, with two zero
     * arguments. When addSample returns true, the window is flushed and restarted.
     */
    private void addNetworkQuality(int uid, int txQuality, int rxQuality) {
        NetworkQualitySample sample = new NetworkQualitySample();
        sample.timestamp = System.currentTimeMillis();
        sample.uid = uid;
        sample.txQuality = txQuality;
        sample.rxQuality = rxQuality;
        networkQualitySamples.add(sample);

        if (statsReporter != null && statsReporter.addSample(sample.rxQuality, sample.txQuality, 0, 0)) {
            statsReporter.flush();
            statsReporter.restart();
        }
    }

    /**
     * The join, offline, remote-stats and first-decoded callbacks each first ask
     * listener.isSupported with the uid as a string, and ignore users it rejects.
     */
    private IRtcEngineEventHandler engineHandler() {
        return new IRtcEngineEventHandler() {
            @Override
            public void onError(int err) {
                super.onError(err);
                com.orhanobut.logger.Logger.t("AgoraAVChannel").d("onError:%d", err);
                // Only this error code is treated as fatal: it sets fatalError and calls
                // onVideoToggled(true).
                if (123 == err) {
                    fatalError = true;
                    listener.onVideoToggled(true);
                }
            }

            @Override
            public void onRtcStats(RtcStats rtcStats) {
                addRtcStats(rtcStats);
            }

            @Override
            public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
                addNetworkQuality(uid, txQuality, rxQuality);
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                com.orhanobut.logger.Logger.t("AgoraAVChannel").d("onUserJoined:%d:%d", uid, elapsed);

                boolean isSupported = listener.isSupported(String.valueOf(uid));
                if (!isSupported) {
                    return;
                }
                // The latest supported joiner replaces any earlier remoteUid.
                remoteUid = uid;
                setFullScreen(false);
            }


            @Override
            public void onUserOffline(int uid, int reason) {
                com.orhanobut.logger.Logger.t("AgoraAVChannel").d("onUserOffline:%d:%d", uid, reason);

                boolean isSupported = listener.isSupported(String.valueOf(uid));
                if (!isSupported) {
                    return;
                }

                // A departed user is reported as onTextReceived with the uid string, on the UI
                // thread.
                if (activityRef.get() != null) {
                    activityRef.get().runOnUiThread(() -> notifyRemoteOffline(uid));
                }
            }

            private void notifyRemoteOffline(int uid) {
                listener.onTextReceived(String.valueOf(uid));
            }

            @Override
            public void onRemoteVideoStats(RemoteVideoStats stats) {
                boolean isSupported = listener.isSupported(String.valueOf(stats.uid));
                if (!isSupported) {
                    return;
                }
                addRemoteVideoStats(stats);
            }

            @Override
            public void onLocalVideoStats(LocalVideoStats stats) {
                addLocalVideoStats(stats);
            }

            @Override
            public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                com.orhanobut.logger.Logger.t("AgoraAVChannel").d("onFirstRemoteVideoDecoded:%d,w*h:%d*%d,time:%d", uid, width, height, elapsed);

                boolean isSupported = listener.isSupported(String.valueOf(uid));
                if (!isSupported) {
                    return;
                }

                if (activityRef.get() != null) {
                    activityRef.get().runOnUiThread(() -> notifyRemoteDecoded(uid));
                }
            }

            // Binds the shared remoteView to this uid, then reports the stream as active through
            // onStreamStatus(uid, true).
            private void notifyRemoteDecoded(int uid) {
                if (engine != null) {
                    engine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                }
                listener.onStreamStatus(String.valueOf(uid), true);
            }

            @Override
            public void onConnectionLost(){
                com.orhanobut.logger.Logger.t("AgoraAVChannel").d("onConnectionLost");
                // 延迟2秒，未发生致命错误时才通知
                Handler handler = new Handler(Looper.getMainLooper());
                // A new main-looper Handler is made for each loss. After 2000 ms, onStarted fires
                // unless fatalError has been set by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fatalError) {
                            return;
                        }
                        listener.onStarted();
                    }
                }, 2000);
            }
        };
    }

    /**
     * Timestamp is wall-clock milliseconds from System.currentTimeMillis; the uid is the one the
     * engine reported.
     */
    public static class NetworkQualitySample {
        long timestamp;

        int uid;
        int txQuality;
        int rxQuality;

        @Override
        public String toString() {
            // The timestamp is formatted in local time as 14 digits, yyyyMMddHHmmss.
            return "NQ:time=" + DateFormat.format("yyyyMMddHHmmss", this.timestamp) +
                    ",uid=" + this.uid +
                    ",txQ=" + this.txQuality +
                    ",rxQ=" + this.rxQuality +
                    ";" + lineSeparator;
        }
    }

    /**
     * Mirrors the engine's RtcStats. userCount appears in toString but not in toMap.
     */
    public static class RtcStatSample {
        long timestamp;

        int userCount;
        int totalDuration;

        int txBytes;//上传流量(bytes)
        int rxBytes;//下载流量(bytes)

        int txKbps;//上行网络流速(kbps)
        int rxKbps;//下行网络流速(kbps)

        int txAudioKbps;
        int rxAudioKbps;

        int txVideoKbps;
        int rxVideoKbps;

        double cpuTotalUsage;
        double cpuAppUsage;

        @Override
        public String toString() {
            return "CS:time=" + DateFormat.format("yyyyMMddHHmmss", this.timestamp) +
                    ",users=" + this.userCount +
                    ",td=" + this.totalDuration +
                    ",txB=" + this.txBytes +
                    ",rxB=" + this.rxBytes +
                    ",txKBR=" + this.txKbps +
                    ",rxKBR=" + this.rxKbps +
                    ",txAKBR=" + this.txAudioKbps +
                    ",rxAKBR=" + this.rxAudioKbps +
                    ",txVKBR=" + this.txVideoKbps +
                    ",rxVKBR=" + this.rxVideoKbps +
                    ",cpuAU=" + this.cpuAppUsage +
                    ",cpuTU=" + this.cpuTotalUsage +
                    ";" + lineSeparator;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> result = new HashMap<>();
            // Reduces milliseconds to whole seconds by integer division; for example, 5999 ms
            // becomes 5.
            result.put("ts", Long.valueOf(this.timestamp / 1000).longValue());
            result.put("td", totalDuration);
            result.put("tx", txBytes);

            result.put("rx", rxBytes);
            result.put("txR", txKbps);

            result.put("rxR", rxKbps);
            result.put("txAR", txAudioKbps);

            result.put("rxAR", rxAudioKbps);
            result.put("txVR", txVideoKbps);

            result.put("rxVR", rxVideoKbps);
            result.put("cpuAU", cpuAppUsage);

            result.put("cpuTU", cpuTotalUsage);
            return result;
        }
    }

    /**
     * toMap uses short keys, such as rb for receivedBitrate, lr for packetLossRate and st for
     * rxStreamType.
     */
    public static class RemoteVideoSample {
        public long timestamp;

        // uid
        public int uid;
        // 网络传输延时(ms)
        public int delay;
        // 画面宽度
        public int width;

        public int height;
        // 接收码率
        public int receivedBitrate;
        // 接收帧率(fps)
        public int receivedFrameRate;

        public int rxStreamType;
        public int decoderOutputFrameRate;
        public int rendererOutputFrameRate;
        public int packetLossRate;

        public int totalFrozenTime;
        public int frozenRate;

        public Map<String, Object> toMap() {
            Map<String, Object> result = new HashMap<>();
            result.put("ts", Long.valueOf(this.timestamp / 1000).longValue());
            result.put("rb", receivedBitrate);
            result.put("rf", receivedFrameRate);

            result.put("delay", delay);
            result.put("w", width);
            result.put("h", height);

            result.put("uid", uid);
            result.put("st", rxStreamType);
            result.put("dof", decoderOutputFrameRate);

            result.put("rof", rendererOutputFrameRate);
            result.put("lr", packetLossRate);
            result.put("tft", totalFrozenTime);

            result.put("fr", frozenRate);
            return result;
        }
    }

    /**
     * Only the send-side bitrate and frame rate, timestamped like the other samples.
     */
    public static class LocalVideoSample {
        public long timestamp;

        // 发送码率
        public int sentBitrate;
        // 发送帧率
        public int sentFrameRate;

        public Map<String, Object> toMap() {
            Map<String, Object> result = new HashMap<>();
            result.put("ts", Long.valueOf(this.timestamp / 1000).longValue());
            result.put("sb", sentBitrate);
            result.put("sf", sentFrameRate);
            return result;
        }
    }
}
