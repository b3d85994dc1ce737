/*
 * Wraps one video surface in an inflated layout and keeps the widgets around it in step with the
 * holder's state. Callers bind a SurfaceView, set the camera type, stream status, full-screen size
 * and display mode, and turn video on or off. bindCamera, setDisplayMode and the mute, open and
 * offline methods all end in setSubViewVisible, which works out the placeholder tip, the
 * full-screen controls and the surface visibility from the shared flags. setStreamConnectStatus
 * and setCameraType only store values, so they take effect on the next refresh. Tapping the switch
 * button sends a camera-switch message through ComponentMessenger.
 */
package com.pelnonor.core.component.avchannel.view;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.R;
import com.pelnonor.core.R2;
import com.pelnonor.core.base.BaseApplication;
import com.pelnonor.core.component.avchannel.AVChannelComponent;
import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.util.DensityUtil;

public class CameraHolder {
    /**
     * Sizes in dp for the small and middle modes; setDisplayMode converts them to pixels, so small
     * is 90x120 dp and middle is 120x160 dp (width by height).
     */
    static int SMALL_HEIGHT = 120;
    static int SMALL_WIDTH = 90;
    static int MIDDLE_HEIGHT = 160;
    static int MIDDLE_WIDTH = 120;
    private final static String LOG_TAG = "CameraHolder";
    /**
     * Component name used as the destination of the camera-switch message.
     */
    private static final String NAME = "AVChannelComponent";
    /* flags */
    private boolean hasCameraView = false;
    /**
     * Read only by setSubViewVisible: a remote holder that has a surface but no connected stream
     * keeps showing the waiting tip.
     */
    private boolean streamConnectStatus = false;
    private CameraViewDisplayMode mode = CameraViewDisplayMode.kDisplaySmall;
    private boolean muteAudio = false;
    /**
     * When true the surface is hidden and the tip is shown with empty text.
     */
    private boolean muteVideo = false;

    private View view;
    @BindView(R2.id.camera)
    FrameLayout cameraContainer;
    @BindView(R2.id.empty_camera_tips)
    TextView cameraEmptyTips;
    @BindView(R2.id.switch_camera)
    ImageView cameraSwitch;
    @BindView(R2.id.exit_fullscreen)
    ImageView exitFullScreen;
    @BindView(R2.id.iv_overlay)
    ImageView ivOverlay;
    private String defaultTipStr;
    private boolean aiTag = false;

    @BindView(R2.id.iv_user_tag)
    TextView ivUserTag;
    private CameraType cameraType;

    /**
     * Size preset applied by setDisplayMode; full screen also changes the surface z-order and
     * shows the exit button.
     */
    public enum CameraViewDisplayMode {
        kDisplaySmall(0),
        kDisplayMiddle(1),
        kDisplayFullScreen(2);

        private int index;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        CameraViewDisplayMode(int index) {
            this.index = index;
        }
    }

    /**
     * Pixel size used for full screen; it stays 0 until setFullScreenSize is called, which would
     * give a 0x0 layout.
     */
    private int fullScreenWidth;
    private int fullScreenHeight;
    /**
     * Surface currently placed in cameraContainer, or null until a non-null surface has been
     * bound.
     */
    private SurfaceView camera;

    /**
     * The layout is inflated without a parent, so the holder's size comes only from
     * setDisplayMode. ButterKnife binding runs before bindCamera because bindCamera uses the bound
     * views.
     */
    CameraHolder(Activity activity, SurfaceView cameraView) {
        View cameraLayout = activity.getLayoutInflater().inflate(R.layout.camera2, null);
        defaultTipStr = activity.getString(R.string.waiting_remote_video);
        this.view = cameraLayout;
        ButterKnife.bind(this, cameraLayout);

        bindCamera(cameraView, true);
        hasCameraView = cameraView != null;
    }

    public void setLocalOverlay(){
        if (ivOverlay != null) {
            ivOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the container's content with the given surface; a null surface only clears
     * hasCameraView and leaves any existing surface in place.
     */
    void bindCamera(SurfaceView cameraView, boolean small) {
        if (cameraView == null) {
            hasCameraView = false;
            return;
        }
        hasCameraView = true;
        cameraEmptyTips.setVisibility(View.GONE);
        // Removing the old views first leaves only the new surface in the container after a
        // rebind.
        if (camera != null) {
            cameraContainer.removeAllViews();
        }

        // Z-order depends on the current mode, so set the mode before binding. Smaller views go on
        // top of the window and of other surfaces, so they float over a full-screen video; full
        // screen drops the media-overlay layer.
        if (mode == CameraViewDisplayMode.kDisplayFullScreen) {
            cameraView.setZOrderMediaOverlay(false);
        } else {
            cameraView.setZOrderOnTop(true);
            cameraView.setZOrderMediaOverlay(true);
        }

        cameraContainer.addView(cameraView);

        camera = cameraView;

        Logger.t(LOG_TAG).d("bindCamera");
        setSubViewVisible();
    }

    /**
     * Re-attaches the surface the same way as bindCamera, but it does not hide the tip or refresh
     * the overlays, and it does not set hasCameraView for a non-null surface.
     */
    void setCameraZOrder(SurfaceView cameraView, boolean small){
        if (cameraView == null) {
            hasCameraView = false;
            return;
        }
        if (camera != null) {
            cameraContainer.removeAllViews();
        }

        if (mode == CameraViewDisplayMode.kDisplayFullScreen) {
            cameraView.setZOrderMediaOverlay(false);
        } else {
            cameraView.setZOrderOnTop(true);
            cameraView.setZOrderMediaOverlay(true);
        }

        cameraContainer.addView(cameraView);
        camera = cameraView;
    }

    /**
     * Uses mode, cameraType, hasCameraView, muteVideo and streamConnectStatus, and also reads the
     * current visibility of the camera, the tip and the root view, so the result depends on what
     * earlier calls left.
     */
    private void setSubViewVisible() {
        exitFullScreen.setVisibility(mode == CameraViewDisplayMode.kDisplayFullScreen ? View.VISIBLE : View.GONE);
        // The switch button is offered only for the local camera in full screen.
        cameraSwitch.setVisibility(mode == CameraViewDisplayMode.kDisplayFullScreen &&
                (cameraType == CameraType.CAMERA_LOCAL) ? View.VISIBLE : View.GONE);

        if (hasCameraView && camera != null) {
            if (muteVideo) {
                cameraEmptyTips.setVisibility(View.INVISIBLE);
                cameraEmptyTips.setText("");
                cameraEmptyTips.bringToFront();
                camera.setVisibility(View.INVISIBLE);
            } else {
                cameraEmptyTips.setVisibility(View.INVISIBLE);
                cameraEmptyTips.setText("");
                camera.setVisibility(View.VISIBLE);
                camera.bringToFront();
            }
        } else {
            cameraEmptyTips.setVisibility(View.VISIBLE);
            cameraEmptyTips.setText(defaultTipStr);
        }

        // A hidden surface with no visible tip would leave a blank box, so the tip is forced
        // visible; for example, with muteVideo true the tip becomes visible with empty text.
        boolean needShow = camera != null && camera.getVisibility() == View.INVISIBLE && cameraEmptyTips.getVisibility() != View.VISIBLE;
        if (camera == null && cameraEmptyTips.getVisibility() != View.VISIBLE) {
            needShow = true;
        }
        // Example: a remote holder with a bound, visible surface and streamConnectStatus false
        // shows the waiting text over the surface until the stream connects and this method runs
        // again.
        if (view.getVisibility() == View.VISIBLE && camera != null && camera.getVisibility() != View.INVISIBLE) {
            if (hasCameraView && !streamConnectStatus && cameraType == CameraType.CAMERA_REMOTE) {
                needShow = true;
                cameraEmptyTips.setText(defaultTipStr);
            }
        }
        if (needShow) {
            cameraEmptyTips.setVisibility(View.VISIBLE);
        }
    }

    CameraViewDisplayMode getDisplayMode() {
        return mode;
    }

    /**
     * Builds pixel layout params for the mode, for example dp2px of 120 by 160 for middle. The
     * mode is stored before setSubViewVisible because that method reads it.
     */
    void setDisplayMode(CameraViewDisplayMode mode) {
        FrameLayout.LayoutParams params = null;
        if (mode == CameraViewDisplayMode.kDisplayFullScreen) {
            params = new FrameLayout.LayoutParams(fullScreenWidth, fullScreenHeight);
        } else {
            if (mode == CameraViewDisplayMode.kDisplayMiddle) {
                params = new FrameLayout.LayoutParams(DensityUtil.dp2px(BaseApplication.getContext(), MIDDLE_WIDTH), DensityUtil.dp2px(BaseApplication.getContext(), MIDDLE_HEIGHT));
            } else {
                params = new FrameLayout.LayoutParams(DensityUtil.dp2px(BaseApplication.getContext(), SMALL_WIDTH), DensityUtil.dp2px(BaseApplication.getContext(), SMALL_HEIGHT));
            }
        }
        view.setLayoutParams(params);
        this.mode = mode;
        setSubViewVisible();
    }

    void setStreamConnectStatus(boolean status){
        streamConnectStatus = status;
    }

    public CameraType getCameraType() {
        return this.cameraType;
    }

    void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    void setFullScreenSize(int width, int height) {
        this.fullScreenWidth = width;
        this.fullScreenHeight = height;
    }

    public SurfaceView getCamera() {
        return this.camera;
    }

    public enum CameraType {
        CAMERA_LOCAL("本地", 1),
        CAMERA_REMOTE("远端", 2);


        private String name;
        private int index;

        private CameraType(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Only records the flag; the overlay refresh does not depend on it.
     */
    void muteAudio(boolean mute){
        muteAudio = mute;
        setSubViewVisible();
    }

    /**
     * The tag shows only when aiTag is true and the holder is remote; call setCameraType first or
     * the tag stays hidden.
     */
    void setAITag(boolean aiTag){
        Log.d(LOG_TAG, "ivUserTag: " + aiTag);
        this.aiTag = aiTag;
        ivUserTag.setVisibility((aiTag && cameraType == CameraType.CAMERA_REMOTE) ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the stream as gone: clearing hasCameraView makes setSubViewVisible take its no-surface
     * branch and show the default waiting text.
     */
    void offlineVideo(){
        if (camera != null) {
            Logger.t(LOG_TAG).d("设置为不可见%s", cameraType.getName());
            camera.setVisibility(View.INVISIBLE);
        }
        hasCameraView = false;
        streamConnectStatus = false;
        muteVideo = true;
        setSubViewVisible();
    }

    /**
     * Hides the surface and then the whole holder view; openVideo undoes both.
     */
    private void closeVideo(){
        if (camera != null) {
            Logger.t(LOG_TAG).d("设置为不可见%s", cameraType.getName());
            camera.setVisibility(View.INVISIBLE);
        }
        muteVideo = true;
        setSubViewVisible();
        view.setVisibility(View.GONE);
    }

    /**
     * Works like openVideo but leaves the holder view's own visibility unchanged.
     */
    void openCameraView(){
        Logger.t(LOG_TAG).d("接收远端视频流");
        if(camera != null){
            camera.setVisibility(View.VISIBLE);
        }
        muteVideo = false;
        setSubViewVisible();
    }

    void openVideo(){
        if (camera != null) {
            Logger.t(LOG_TAG).d("设置为可见%s", cameraType.getName());
            camera.setVisibility(View.VISIBLE);
        }
        muteVideo = false;
        setSubViewVisible();
        view.setVisibility(View.VISIBLE);
    }

    /**
     * false opens and true closes; both paths refresh the overlays.
     */
    void muteVideo(boolean mute) {
        if (!mute) {
            openVideo();
        } else {
            closeVideo();
        }
    }

    @OnClick({R2.id.switch_camera})
    void onViewClick(View view) {
        int viewId = view.getId();
        if (R.id.switch_camera == viewId) {
            onButtonSwitchCameraClicked();
        }
    }

    /**
     * Posts a request addressed to the AVChannelComponent name with the SWITCH_CAMERA service; the
     * holder does not switch anything itself.
     */
    private void onButtonSwitchCameraClicked() {
        CMessage message = ComponentMessenger.obtainMessage(NAME);
        message.setService(AVChannelComponent.AvAction.SWITCH_CAMERA.value());
        ComponentMessenger.send(message);
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
