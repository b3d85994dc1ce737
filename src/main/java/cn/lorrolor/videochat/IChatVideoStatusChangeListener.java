package cn.lorrolor.videochat;

/**
 * Events of a video chat that the video engine reports to the chat-video screen.
 */
public interface IChatVideoStatusChangeListener {

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onUserOffline(int uid, int reason);

    void onUserMuteVideo(int uid, boolean muted);

    void netError();

    int getVideoProfile();
}
