// Stand-in for the Agora RTC SDK (not served; real-time audio/video cannot run here): an engine that
// keeps its settings, answers every call with success and fires the local join/leave callbacks on
// its own thread. While joined it reports the call's statistics every 2 s, as the engine does, from
// what it knows: time in channel, users (itself and the remote users whose video was set up), and
// no traffic (zero bitrates and packets). No media flows; remote users' events come from whoever
// drives the handler.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RtcEngine {
    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private final ScheduledExecutorService callbacks = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "rtc-callbacks");
        t.setDaemon(true);
        return t;
    });
    private String channel;
    private int uid;
    private long joinTime;
    private final Set<Integer> remoteUids = new CopyOnWriteArraySet<>();
    private ScheduledFuture<?> statsTask;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (instance == null) {
            instance = new RtcEngine(handler);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.callbacks.shutdown();
            instance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        this.channel = channelName;
        this.uid = optionalUid;
        this.joinTime = System.currentTimeMillis();
        if (callbacks.isShutdown()) {
            return -7;
        }
        callbacks.execute(() -> {
            if (handler != null) {
                handler.onJoinChannelSuccess(channel, uid, 0);
            }
        });
        statsTask = callbacks.scheduleAtFixedRate(this::reportStats, 2, 2, TimeUnit.SECONDS);
        return 0;
    }

    /** The statistics callbacks of one 2 s interval. */
    private void reportStats() {
        if (handler == null || channel == null) {
            return;
        }
        IRtcEngineEventHandler.RtcStats rtc = new IRtcEngineEventHandler.RtcStats();
        rtc.totalDuration = (int) ((System.currentTimeMillis() - joinTime) / 1000);
        rtc.users = 1 + remoteUids.size();
        handler.onRtcStats(rtc);
        handler.onLocalVideoStats(new IRtcEngineEventHandler.LocalVideoStats());
        for (int remote : remoteUids) {
            IRtcEngineEventHandler.RemoteVideoStats video = new IRtcEngineEventHandler.RemoteVideoStats();
            video.uid = remote;
            handler.onRemoteVideoStats(video);
        }
        handler.onNetworkQuality(0, 0, 0); // the local user's quality: 0 (unknown), nothing was sent or received
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - joinTime) / 1000);
        channel = null;
        if (statsTask != null) {
            statsTask.cancel(false);
        }
        if (!callbacks.isShutdown()) {
            callbacks.execute(() -> {
                if (handler != null) {
                    handler.onLeaveChannel(stats);
                }
            });
        }
        return 0;
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setVideoQualityParameters(boolean preferFrameRateOverImageQuality) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        if (remote != null) {
            remoteUids.add(remote.uid);
        }
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return 0;
    }
}
