/*
 * Keeps a classroom video layout and an AV engine in step when audio or video modes change. Each
 * change updates the on-screen layout, the engine's stream mutes and a StatusController. The
 * StatusController then answers the getters for video mode, audio, pen and eraser. The engine is
 * only assigned in initCameraView, so that call must come before bindRemoteCamera, setMuteAudio or
 * any video mode change that reaches the engine.
 */
package com.pelnonor.core.component.avchannel;

import android.app.Activity;
import android.view.View;

import androidx.annotation.StringRes;

import com.pelnonor.core.R;
import com.pelnonor.core.component.avchannel.api.AVChannelApi;
import com.pelnonor.core.component.avchannel.view.VideoLayout;
import com.pelnonor.core.util.ToastUtils;

public class ChannelVideoController {
    private VideoLayout videoLayout;
    private StatusController statusController;

    private AVChannelApi engine;
    public ChannelVideoController(VideoLayout layout){
        videoLayout = layout;
        statusController = new StatusController(false, true);
    }

    /**
     * Mode 0 means muted and 1 means unmuted; any other byte changes nothing. A local change is
     * sent out through AVChannelComponent, while a remote one only sets the remote mute mark on
     * the layout. Both cases store the audio flag as the opposite of muted.
     */
    public void updateAudioMode(byte audioMode, boolean local) {
        switch (audioMode) {
            // muted
            case 0:
                if (!local) {
                    videoLayout.setRemoteMuteAudio(true);
                } else {
                    AVChannelComponent.sendAudioMessage(true);
                }
                statusController.setAudio(false);
                break;
            // unmuted
            case 1:
                if (!local) {
                    videoLayout.setRemoteMuteAudio(false);
                } else {
                    AVChannelComponent.sendAudioMessage(false);
                }
                statusController.setAudio(true);
                break;
            default:
        }
    }

    /**
     * The local flag swaps which side gets muted in the two single-side modes. onlyStudentVideo
     * with local true mutes the local video, and with local false the remote one; onlyTeacherVideo
     * does the reverse. The mode is stored only after the mutes are applied.
     */
    public void updateVideoMode(StatusController.VideoMode mode, boolean local) {
        switch (mode) {
            case allVideo:
                applyVideoMute(false);
                break;
            case onlyStudentVideo:
                if (local) {
                    muteLocalVideoOnly();
                } else {
                    muteRemoteVideoOnly();
                }
                break;
            case onlyTeacherVideo:
                if (local) {
                    muteRemoteVideoOnly();
                } else {
                    muteLocalVideoOnly();
                }
                break;
        }
        statusController.setVideoMode(mode);
    }

    /**
     * Stores the engine for the later mute and bind calls; isFront also places the local camera
     * overlay on the layout.
     */
    public void initCameraView(Activity activity, AVChannelApi engine, boolean isFront){
        this.engine = engine;
        videoLayout.initCameraView(activity,engine);
        if(isFront){
            videoLayout.setLocalCameraOverlay();
        }
    }

    public void offlineRemoteCamera(){
        videoLayout.offlineRemoteCamera();
    }

    public void bindRemoteCamera(){
        // Uses the remote surface held by the engine, so the engine from initCameraView must
        // already be set.
        videoLayout.bindRemoteCamera(engine.getRemoteSurfaceView(), false);
    }

    public void setMuteAudio(boolean muteAudio) {
        if (null == videoLayout) {
            return;
        }
        // The audio flag holds the opposite of muteAudio, the same convention updateAudioMode
        // uses.
        statusController.setAudio(!muteAudio);
        videoLayout.setLocalMuteAudio(muteAudio);
        engine.muteLocalAudio(muteAudio);
    }

    public void setCameraVisibility(boolean isVisibility) {
        if (null == videoLayout) {
            return;
        }
        videoLayout.setVisibility(isVisibility ?
                View.VISIBLE : View.GONE);
        // Pen and eraser are reported open exactly when the camera view is hidden, for example
        // setCameraVisibility(false) makes both isPenOpened and isEraserOpened return true.
        statusController.setPenOpen(!isVisibility);
        statusController.setEraserOpen(!isVisibility);
    }

    public StatusController.VideoMode getVideoMode() {
        return statusController.getVideoMode();
    }

    public boolean isPenOpened() {
        return statusController.isPenOpen();
    }

    public boolean isEraserOpened() {
        return statusController.isEraserOpen();
    }

    public boolean isAudioVisible() {
        return statusController.isAudio();
    }

    public void showUserLeaveRemind(Activity activity, boolean isTeacher) {
        // isTeacher picks which of the two leave strings is shown, and the toast is posted to the
        // activity's UI thread so the method can be called from any thread.
        final int resId = isTeacher ? R.string.user_leave_class_student : R.string.user_leave_class_teacher;
        activity.runOnUiThread(() -> showLeaveToast(resId));
    }

    private static void showLeaveToast(@StringRes int resId) {
        ToastUtils.showInfo(resId);
    }

    public void showUserJoinRemind(Activity activity, boolean isTheacher) {
        final int resId = isTheacher ? R.string.user_join_class_student : R.string.user_join_class_teacher;
        activity.runOnUiThread(() -> showJoinToast(resId));
    }

    private static void showJoinToast(@StringRes int resId) {
        ToastUtils.showInfo(resId);
    }

    //======private================

    private void applyVideoMute(boolean muteVideo) {
        if (null == videoLayout) {
            return;
        }
        // Used for allVideo with false, so layout, local stream and all remote streams are unmuted
        // together.
        videoLayout.setMuteVideo(muteVideo);
        engine.muteLocalVideo(muteVideo);
        engine.muteAllRemoteVideo(muteVideo);
    }

    private void muteLocalVideoOnly() {
        if (null == videoLayout) {
            return;
        }
        // With AgoraAVChannel, muteAllRemoteVideo(false) also unmutes the local stream, so
        // muteLocalVideo(true) has to run after it to leave only the local video muted.
        videoLayout.setMuteLocalVideo();
        engine.muteAllRemoteVideo(false);
        engine.muteLocalVideo(true);
    }

    private void muteRemoteVideoOnly() {
        if (null == videoLayout) {
            return;
        }
        // Here muteAllRemoteVideo(true) also mutes the local stream, and the following
        // muteLocalVideo(false) turns it back on, leaving only remote video muted.
        videoLayout.setMuteRemoteVideo();
        engine.muteAllRemoteVideo(true);
        engine.muteLocalVideo(false);
    }

    public void removeAllVideoView() {
        videoLayout.removeAllViews();
    }
}
