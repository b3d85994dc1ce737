/*
 * Lays out a remote and a local camera view inside a frame layout and lets touches switch them
 * between a stacked pair of small thumbnails at the top right and a full-screen view with the
 * other camera as a draggable middle-sized overlay. initCameraView must run first: it stores the
 * activity and channel, creates both CameraHolder instances and installs a touch listener. That
 * listener hit-tests the topmost visible view, records it as selectedCamera and only then feeds
 * the event to a gesture detector whose tap and scroll callbacks read that field. The mute setters
 * change the holders and then put both views back into the small stacked layout.
 */
package com.pelnonor.core.component.avchannel.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.pelnonor.core.component.avchannel.api.AVChannelApi;
import com.pelnonor.core.util.DensityUtil;

public class VideoLayout extends FrameLayout {

    private CameraHolder localCamera;
    private CameraHolder remoteCamera;
    /**
     * Written by the touch listener just before each event reaches the gesture detector, so the
     * gesture callbacks always see the camera under the finger.
     */
    private CameraHolder selectedCamera;
    private Activity activity;
    private AVChannelApi avChannel;
    private OnLocalCameraRemoteCameraSwitchListener onLocalCameraRemoteCameraSwitchListener;

    /**
     * onSwitch gets true when the remote camera becomes full screen and false when the local one
     * does.
     */
    public interface OnLocalCameraRemoteCameraSwitchListener {
        void onSwitch(boolean isRemote);
    }

    private class CameraViewGestureDetector implements GestureDetector.OnGestureListener {

        /**
         * Converted from dp once, when initCameraView creates this listener.
         */
        private int smallWidth = DensityUtil.dp2px(getContext(), CameraHolder.SMALL_WIDTH);
        private int smallHeight = DensityUtil.dp2px(getContext(), CameraHolder.SMALL_HEIGHT);
        private int middleWidth = DensityUtil.dp2px(getContext(), CameraHolder.MIDDLE_WIDTH);
        private int middleHeight = DensityUtil.dp2px(getContext(), CameraHolder.MIDDLE_HEIGHT);

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes the touch listener consume ACTION_DOWN; without that the layout
            // would not receive the following move and up events, so taps and drags would never be
            // detected.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Positions are right-aligned against the decor view width, not this layout's width.
            int screenWidth = activity.getWindow().getDecorView().getWidth();
            CameraHolder selectedCamera = VideoLayout.this.selectedCamera;
            // Whichever camera was not touched: local by default, remote when local was the one
            // touched.
            CameraHolder theOtherCamera = VideoLayout.this.localCamera;
            if (selectedCamera == VideoLayout.this.localCamera) {
                theOtherCamera = remoteCamera;
            }
            // Tapping the full-screen camera collapses both to small thumbnails; tapping a small
            // or middle camera makes it full screen.
            if (selectedCamera.getDisplayMode() == CameraHolder.CameraViewDisplayMode.kDisplayFullScreen) {
                // 切换画中画
                selectedCamera.setDisplayMode(CameraHolder.CameraViewDisplayMode.kDisplaySmall);
                theOtherCamera.setDisplayMode(CameraHolder.CameraViewDisplayMode.kDisplaySmall);
                if (avChannel != null) {
                    // The channel gets false whenever nothing is full screen; true is passed only
                    // when the remote camera becomes full screen.
                    avChannel.setRemoteVideoStreamType(false);
                }
                remoteCamera.getView().setX(screenWidth - smallWidth);
                remoteCamera.getView().setY(0);
                localCamera.getView().setX(screenWidth - smallWidth);
                // Local takes the slot under remote unless remote is GONE; with smallHeight 300 px
                // local sits at y 300, otherwise at 0.
                localCamera.getView().setY(remoteCamera.getView().getVisibility() != View.GONE ? smallHeight : 0);
            } else {
                // 切换全屏
                selectedCamera.setDisplayMode(CameraHolder.CameraViewDisplayMode.kDisplayFullScreen);
                selectedCamera.getView().setX(0);
                selectedCamera.getView().setY(0);
                // The full-screen view gets false here while the overlay below gets true.
                selectedCamera.setCameraZOrder(selectedCamera.getCamera(), false);
                if (selectedCamera == remoteCamera && avChannel != null) {
                    avChannel.setRemoteVideoStreamType(true);
                }
                if (onLocalCameraRemoteCameraSwitchListener != null) {
                    onLocalCameraRemoteCameraSwitchListener.onSwitch(selectedCamera == remoteCamera);
                }
                // Only a VISIBLE other camera becomes the overlay; an INVISIBLE or GONE one keeps
                // its previous mode and position.
                if (theOtherCamera.getView().getVisibility() == View.VISIBLE) {
                    theOtherCamera.setDisplayMode(CameraHolder.CameraViewDisplayMode.kDisplayMiddle);
                    // For example, with a 1080 px wide window and middleWidth 360 the overlay's x
                    // is 720.
                    theOtherCamera.getView().setX(screenWidth - middleWidth);
                    theOtherCamera.getView().setY(0);
                    // Moving it last in child order makes the touch listener hit-test it before
                    // the full-screen view.
                    theOtherCamera.getView().bringToFront();
                    theOtherCamera.setCameraZOrder(theOtherCamera.getCamera(), true);
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A full-screen camera cannot be dragged.
            if (VideoLayout.this.selectedCamera.getDisplayMode() == CameraHolder.CameraViewDisplayMode.kDisplayFullScreen) {
                return false;
            }
            CameraHolder theOtherCamera = VideoLayout.this.localCamera;
            if (VideoLayout.this.selectedCamera == VideoLayout.this.localCamera) {
                theOtherCamera = VideoLayout.this.remoteCamera;
            }
            int parentWidth = getMeasuredWidth();
            int parentHeight = getMeasuredHeight();
            // When the other camera is full screen, the touched one is the middle overlay and
            // moves alone. distanceX is the previous position minus the current one, so
            // subtracting follows the finger: x 500 and distanceX -20 give 520, then clamped to 0
            // through parentWidth - middleWidth.
            if (theOtherCamera.getDisplayMode() == CameraHolder.CameraViewDisplayMode.kDisplayFullScreen) {
                View view = VideoLayout.this.selectedCamera.getView();
                int x = (int) (view.getX() - distanceX);
                x = Math.max(0, x);
                x = Math.min(x, parentWidth - middleWidth);
                int y = (int) (view.getY() - distanceY);
                y = Math.max(0, y);
                y = Math.min(y, parentHeight - middleHeight);
                view.setX(x);
                view.setY(y);
            } else {
                // Otherwise both are small thumbnails: local is moved whichever was touched, and
                // remote follows it.
                View view = VideoLayout.this.localCamera.getView();
                int x = (int) (view.getX() - distanceX);
                x = Math.max(0, x);
                x = Math.min(x, parentWidth - smallWidth);
                int y = (int) (view.getY() - distanceY);
                // The lower limit is smallHeight while remote is not GONE; with smallHeight 300 a
                // drag towards y 100 stops at 300.
                y = Math.max(remoteCamera.getView().getVisibility() != View.GONE ? smallHeight : 0, y);
                y = Math.min(y, parentHeight - smallHeight);
                view.setX(x);
                view.setY(y);
                remoteCamera.getView().setX(x);
                // Remote is kept exactly one small height above local so the stack moves as one
                // unit. Local's position is clamped so that the remote view never goes above the
                // layout.
                remoteCamera.getView().setY(y - smallHeight);
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    public VideoLayout(@NonNull Context context) {
        this(context, null);
    }

    public VideoLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing before initCameraView has created the holder; the same holds for the other
     * setters below.
     */
    public void setLocalCameraOverlay() {
        if (localCamera != null) {
            localCamera.setLocalOverlay();
        }
    }

    public void setOnLocalCameraRemoteCameraSwitchListener(OnLocalCameraRemoteCameraSwitchListener listener) {
        this.onLocalCameraRemoteCameraSwitchListener = listener;
    }

    /**
     * Binds the surface, marks the stream as connected, then opens the view.
     */
    public void bindRemoteCamera(SurfaceView remoteCameraView, boolean audioOnly) {
        if (remoteCamera != null) {
            remoteCamera.bindCamera(remoteCameraView, audioOnly);
            remoteCamera.setStreamConnectStatus(true);
            remoteCamera.openCameraView();
        }
    }

    /**
     * Takes the remote video offline and passes false to the holder's audio mute.
     */
    public void offlineRemoteCamera() {
        if (remoteCamera != null) {
            remoteCamera.offlineVideo();
            remoteCamera.muteAudio(false);
        }
    }

    public void setLocalMuteAudio(boolean muteAudio) {
        if (localCamera != null) {
            localCamera.muteAudio(muteAudio);
        }
    }

    public void setRemoteMuteAudio(boolean muteAudio) {
        if (remoteCamera != null) {
            remoteCamera.muteAudio(muteAudio);
        }
    }

    public void setAITag(boolean on) {
        if (remoteCamera != null) {
            remoteCamera.setAITag(on);
        }
    }

    /**
     * Applies one flag to both cameras, then drops any full-screen arrangement by resetting the
     * layout.
     */
    public void setMuteVideo(boolean muteVideo) {
        if (localCamera != null) {
            localCamera.muteVideo(muteVideo);
        }
        if (remoteCamera != null) {
            remoteCamera.muteVideo(muteVideo);
        }
        resetVideoCameraMode();
    }

    /**
     * Mutes local video and unmutes remote before resetting the layout.
     */
    public void setMuteLocalVideo() {
        if (localCamera != null) {
            localCamera.muteVideo(true);
        }
        if (remoteCamera != null) {
            remoteCamera.muteVideo(false);
        }
        resetVideoCameraMode();
    }

    /**
     * The reverse of setMuteLocalVideo: remote is muted and local is unmuted.
     */
    public void setMuteRemoteVideo() {
        if (remoteCamera != null) {
            remoteCamera.muteVideo(true);
        }
        if (localCamera != null) {
            localCamera.muteVideo(false);
        }
        resetVideoCameraMode();
    }

    /**
     * Reads getHeight, which is 0 before the first layout pass, and would pass that 0 on as the
     * full-screen height.
     */
    public void initCameraView(Activity activity, AVChannelApi avChannel) {
        this.activity = activity;
        this.avChannel = avChannel;
        int screenWidth = activity.getWindow().getDecorView().getWidth();
        int screenHeight = getHeight();

        // Remote starts with no surface; bindRemoteCamera supplies it later.
        remoteCamera = new CameraHolder(activity, null);
        remoteCamera.setCameraType(CameraHolder.CameraType.CAMERA_REMOTE);
        remoteCamera.setFullScreenSize(screenWidth, screenHeight);
        remoteCamera.setDisplayMode(CameraHolder.CameraViewDisplayMode.kDisplaySmall);
        // Remote is added before local, so local starts above it in child order and in
        // hit-testing.
        addCameraLayout(remoteCamera.getView(), screenWidth - DensityUtil.dp2px(getContext(), CameraHolder.SMALL_WIDTH), 0);

        // avChannel is dereferenced here, so it must be non-null.
        localCamera = new CameraHolder(activity, avChannel.getLocalSurfaceView());
        localCamera.setCameraType(CameraHolder.CameraType.CAMERA_LOCAL);
        localCamera.setFullScreenSize(screenWidth, screenHeight);
        localCamera.setDisplayMode(CameraHolder.CameraViewDisplayMode.kDisplaySmall);
        addCameraLayout(localCamera.getView(), screenWidth - DensityUtil.dp2px(getContext(), CameraHolder.SMALL_WIDTH), DensityUtil.dp2px(getContext(), CameraHolder.SMALL_HEIGHT));

        GestureDetectorCompat detector = new GestureDetectorCompat(getContext(), new CameraViewGestureDetector());
        setOnTouchListener((v, event) -> {
            // With both views GONE, touches are left unconsumed.
            if (remoteCamera.getView().getVisibility() == View.GONE
                    && localCamera.getView().getVisibility() == View.GONE) {
                return false;
            }
            // Raw coordinates are in screen space, matching getLocationOnScreen below.
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            // Hit-test the topmost camera view first
            CameraHolder[] cameraList = new CameraHolder[2];
            // The child with the higher index is drawn on top, so it is tested first and gets the
            // touch where the two views overlap.
            if (indexOfChild(localCamera.getView()) > indexOfChild(remoteCamera.getView())) {
                cameraList[0] = localCamera;
                cameraList[1] = remoteCamera;
            } else {
                cameraList[0] = remoteCamera;
                cameraList[1] = localCamera;
            }
            for (int i = 0; i < cameraList.length; i++) {
                int[] location = new int[2];
                View cameraView = cameraList[i].getView();
                // INVISIBLE and GONE views cannot be selected.
                if (cameraView.getVisibility() == VISIBLE) {
                    cameraView.getLocationOnScreen(location);
                    int width = cameraView.getMeasuredWidth();
                    int height = cameraView.getMeasuredHeight();
                    Rect rect = new Rect(location[0], location[1], location[0] + width, location[1] + height);
                    if (rect.contains(x, y)) {
                        this.selectedCamera = cameraList[i];
                        // Events outside every visible view never reach the detector, so a drag is
                        // tracked only while the finger stays over a camera view.
                        return detector.onTouchEvent(event);
                    }
                }
            }
            return false;
        });
    }

    /**
     * A view may have only one parent, so it is detached first; addView would otherwise throw.
     */
    private void addCameraLayout(View cameraView, int x, int y) {
        if (cameraView.getParent() != null) {
            ((ViewGroup) cameraView.getParent()).removeView(cameraView);
        }
        addView(cameraView);
        cameraView.setX(x);
        cameraView.setY(y);
    }

    /**
     * Puts both views back into the stacked top-right positions that initCameraView first uses.
     */
    private void resetVideoCameraMode() {
        int screenWidth = activity.getWindow().getDecorView().getWidth();
        int smallWidth = DensityUtil.dp2px(activity, CameraHolder.SMALL_WIDTH);
        int smallHeight = DensityUtil.dp2px(activity, CameraHolder.SMALL_HEIGHT);
        if (remoteCamera != null) {
            remoteCamera.setDisplayMode(CameraHolder.CameraViewDisplayMode.kDisplaySmall);
            remoteCamera.getView().setX(screenWidth - smallWidth);
            remoteCamera.getView().setY(0);
            // Only visible surfaces get their z-order reset.
            if (remoteCamera.getView().getVisibility() == View.VISIBLE) {
                remoteCamera.setCameraZOrder(remoteCamera.getCamera(), false);
            }
        }
        if (localCamera != null) {
            localCamera.setDisplayMode(CameraHolder.CameraViewDisplayMode.kDisplaySmall);
            localCamera.getView().setX(screenWidth - smallWidth);
            // Local goes under remote unless remote is GONE, the same rule as for tap and drag.
            localCamera.getView().setY(remoteCamera.getView().getVisibility() != View.GONE ? smallHeight : 0);
            if (localCamera.getView().getVisibility() == View.VISIBLE) {
                localCamera.setCameraZOrder(localCamera.getCamera(), false);
            }
        }
    }
}
