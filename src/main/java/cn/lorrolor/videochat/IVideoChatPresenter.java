/*
 * Declares a video chat engine: init with a context and a listener for remote video, offline, mute
 * and network events, then joining and leaving a channel, local and remote video views, camera and
 * mute control, call time and teardown.
 */
package cn.lorrolor.videochat;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Video chat engine as VideoChatProxy hands it on.
 */
public interface IVideoChatPresenter {

    void init(Context context, IChatVideoStatusChangeListener iChatVideoStatusChangeListener);

    void joinChannel(String channelName);

    void setupLocalVideo(Activity object, ViewGroup localContainer);

    void setupRemoteVideo(Context context, ViewGroup container);

    void switchCamera();

    void muteLocalAudioStream(boolean isMute);

    void muteLocalVideoStream(boolean isMute);

    void levelChannel();

    int getChatVideoTime();

    void showNotify(String title, String text, String content, int number);

    void destroy();

    boolean isStarting();
}
