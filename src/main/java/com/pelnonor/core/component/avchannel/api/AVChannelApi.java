/*
 * Declares the audio/video channel contract: local and remote SurfaceViews for rendering, camera
 * switching, audio and video muting, the stat reporting interval, the remote stream type and Agora
 * beauty options. A nested listener receives the channel's create, join, leave, user, decode and
 * kick-out events.
 */
package com.pelnonor.core.component.avchannel.api;

import android.view.SurfaceView;

import com.pelnonor.core.component.core.lifecycle.Lifecycle;

import io.agora.rtc.video.BeautyOptions;

/**
 * 视频通道接口
 */
public interface AVChannelApi extends Lifecycle{

    SurfaceView getLocalSurfaceView();
    boolean switchCamera();
    void muteLocalVideo(boolean muted);
    void muteLocalAudio(boolean muted);
    void muteAllRemoteVideo(boolean muted);
    void muteAllVideo(boolean muted);
    void setReportStatInterval(int level);
    void setRemoteVideoStreamType(boolean isBigMode);
    SurfaceView getRemoteSurfaceView();
    void setBeauty(boolean enable, BeautyOptions options);
    boolean isLocalUser(String userId);
    void cleanEngine();

    interface AVChannelListener {
        /**
         * The only callback that returns a result, letting the listener answer for a given user
         * id.
         */
        boolean isUserIdAvailable(String userId);
        void onCreateAVChannelSuccess();
        void onCreateAVChannelFailure();
        void onJoinAVChannelSuccess();
        void onJoinAVChannelFailure();
        void onUserJoinAVChannel(String userId, boolean isJoinedAVChannel);
        void onUserLeaveAVChannel(String userId);
        void onLeaveAVChannel();
        void onRemoteVideoDecoded();
        void onAVChannelKickOut(boolean reLogin);
    }

}
