/*
 * Manages one camera tile: an inflated layout holding a container for a SurfaceView, a
 * waiting-text tip, a camera-switch button and an exit-fullscreen icon. Callers bind or attach a
 * SurfaceView, pick a display mode and open or close the video. Most of these changes end in
 * refreshViews, which works out the visibility of the tip, the video and the buttons from the
 * shared flags cameraBound, videoHidden, remoteMuted, displayMode and cameraType. setCameraType
 * must be called before openVideo, closeVideo or toggleVideo, and before setInvisible once a view
 * is set, because they log cameraType.getName().
 */
package com.pelnonor.pandalibrary.classroom;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelnonor.core.util.DensityUtil;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.R2;
import com.pelnonor.pandalibrary.base.LibBaseApplication;

@SuppressWarnings({"unused", "WeakerAccess"})
public class CameraHolder {
    // Sizes in dp. setDisplayMode uses the small pair (112x190) for kDisplayMiddle and the middle
    // pair (78x115) for kDisplaySmall. They are static and not final, so changing them affects the
    // next setDisplayMode of every holder.
    static int smallWidth = 112;
    static int smallHeight = 190;
    static int middleWidth = 78;
    static int middleHeight = 115;

    @BindView(R2.id.camera)
    FrameLayout cameraContainer;
    @BindView(R2.id.empty_camera_tips)
    TextView cameraEmptyTips;
    @BindView(R2.id.switch_camera)
    ImageView cameraSwitch;
    @BindView(R2.id.exit_fullscreen)
    ImageView exitFullScreen;

    private View layoutView;
    private SurfaceView cameraView;
    // True while a SurfaceView is bound; when false, refreshViews shows the waiting tip instead of
    // the video.
    private boolean cameraBound = false;
    private boolean remoteMuted = false;
    private CameraViewDisplayMode displayMode = CameraViewDisplayMode.kDisplaySmall;
    private int fullScreenWidth;
    private int fullScreenHeight;
    private String waitingText;
    private CameraType cameraType;
    // Set by closeVideo and setInvisible and cleared by openVideo and showRemoteStream; while it
    // is true and a view is bound, the video is made invisible.
    private boolean videoHidden = false;


    // Inflates with a null parent, so the caller must add getLayoutView() to its own hierarchy,
    // and the tile's layout params come from setDisplayMode. ButterKnife binding has to run before
    // bindCamera, which uses cameraContainer and cameraEmptyTips.
    CameraHolder(Activity activity, SurfaceView localView) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View cameraLayout = inflater.inflate(R.layout.camera, null);
        waitingText = activity.getString(R.string.waiting_remote_video);

        this.layoutView = cameraLayout;

        ButterKnife.bind(this, layoutView);

        this.bindCamera(localView);
        this.cameraBound = localView != null;
    }

    /**
     * @param type CameraView类型
     */
    void setCameraType(CameraType type) {
        this.cameraType = type;
    }

    public SurfaceView getCameraView() {
        return this.cameraView;
    }

    public View getLayoutView() {
        return this.layoutView;
    }


    // The id is checked again so only switch_camera clicks post the switch event.
    @OnClick({R2.id.switch_camera})
    void onViewClick(View view) {
        int id = view.getId();
        if (R.id.switch_camera == id) {
            this.postSwitchCameraEvent();
        }
    }

    // The exit-fullscreen icon shows only in kDisplayFullScreen, and the camera-switch button only
    // in fullscreen on a CAMERA_LOCAL tile.
    private void refreshViews() {
        exitFullScreen.setVisibility(displayMode == CameraViewDisplayMode.kDisplayFullScreen ? View.VISIBLE : View.GONE);
        cameraSwitch.setVisibility(displayMode == CameraViewDisplayMode.kDisplayFullScreen && cameraType == CameraType.CAMERA_LOCAL ? View.VISIBLE : View.GONE);

        // First pass: a bound view is either hidden along with the tip, or shown in front; with
        // nothing bound, the tip shows waitingText.
        if (cameraBound && cameraView != null) {
            if (videoHidden) {
                cameraEmptyTips.setVisibility(View.INVISIBLE);
                cameraEmptyTips.setText("");
                cameraEmptyTips.bringToFront();

                cameraView.setVisibility(View.INVISIBLE);
            } else {
                cameraEmptyTips.setVisibility(View.INVISIBLE);
                cameraEmptyTips.setText("");

                cameraView.setVisibility(View.VISIBLE);
                cameraView.bringToFront();
            }
        } else {
            cameraEmptyTips.setVisibility(View.VISIBLE);
            cameraEmptyTips.setText(waitingText);
            cameraEmptyTips.bringToFront();
        }

        // needShowTips is true only when the tip is not already visible and the view is missing or
        // invisible.
        boolean needShowTips = cameraView != null && cameraView.getVisibility() == View.INVISIBLE && cameraEmptyTips.getVisibility() != View.VISIBLE;
        if (cameraView == null && cameraEmptyTips.getVisibility() != View.VISIBLE) {
            needShowTips = true;
        }
        // tips are always shown while the layout is visible but the camera view is missing or hidden
        boolean showTips = true;
        // Two cases with the layout visible and the video visible. A bound local tile gets
        // needShowTips false, so the tip stays invisible. A bound, unmuted remote tile gets
        // waitingText and the tip is made visible, even though the video was brought to the front.
        // When the layout is not visible, needShowTips alone decides.
        if (layoutView.getVisibility() == View.VISIBLE) {
            if (cameraView != null && cameraView.getVisibility() != View.INVISIBLE) {
                if (cameraBound && !remoteMuted && cameraType == CameraType.CAMERA_REMOTE) {
                    cameraEmptyTips.setText(this.waitingText);
                } else {
                    showTips = needShowTips;
                }
            }
        } else {
            showTips = needShowTips;
        }
        // This step only turns the tip on; hiding it is done by the first pass above.
        if (showTips) {
            cameraEmptyTips.setVisibility(View.VISIBLE);
        }
    }

    // refreshViews runs while the layout still has its earlier visibility; only after that is the
    // whole tile set GONE.
    private void closeVideo() {
        com.orhanobut.logger.Logger.t("CameraHolder").d("切换视频->%s，视频类型->%s", "关闭视频", this.cameraType.getName());
        if (cameraView != null) {
            cameraView.setVisibility(View.INVISIBLE);
        }
        videoHidden = true;
        refreshViews();
        layoutView.setVisibility(View.GONE);
    }

    private void postSwitchCameraEvent() {
        org.greenrobot.eventbus.c.a().d("EventSwitchCamera");
    }

    // Replaces any current view in the container, applies the z-order for the current mode, marks
    // the holder bound, hides the tip and refreshes. A null view only clears cameraBound and
    // leaves the old view in place.
    void bindCamera(SurfaceView cameraView) {
        if (cameraView == null) {
            cameraBound = false;
            return;
        }

        cameraBound = true;
        cameraEmptyTips.setVisibility(View.GONE);

        if (this.cameraView != null) {
            cameraContainer.removeAllViews();
        }

        // Outside fullscreen the surface is set on top and as a media overlay, so the small tile
        // draws over other surfaces; in fullscreen only the media-overlay flag is cleared.
        if (displayMode == CameraViewDisplayMode.kDisplayFullScreen) {
            cameraView.setZOrderMediaOverlay(false);
        } else {
            cameraView.setZOrderOnTop(true);
            cameraView.setZOrderMediaOverlay(true);
        }

        cameraContainer.addView(cameraView);
        this.cameraView = cameraView;
        com.orhanobut.logger.Logger.t("CameraHolder").d((Object) "bindCamera");
        refreshViews();
    }

    // Does the same container swap and z-order as bindCamera, but for a non-null view it leaves
    // cameraBound and the tip unchanged and does not refresh, so call refresh() afterwards.
    void attachCameraView(SurfaceView cameraView) {
        if (cameraView == null) {
            cameraBound = false;
            return;
        }

        if (this.cameraView != null) {
            cameraContainer.removeAllViews();
        }

        if (displayMode == CameraViewDisplayMode.kDisplayFullScreen) {
            cameraView.setZOrderMediaOverlay(false);
        } else {
            cameraView.setZOrderOnTop(true);
            cameraView.setZOrderMediaOverlay(true);
        }

        cameraContainer.addView(cameraView);
        this.cameraView = cameraView;
    }

    CameraViewDisplayMode getDisplayMode() {
        return this.displayMode;
    }

    // Resizes the whole tile. Fullscreen uses the size stored by setFullScreenSize, which stays 0
    // by 0 until that is called; the other modes convert the static dp sizes to pixels. The mode
    // is stored before refreshViews so the buttons follow it.
    void setDisplayMode(CameraViewDisplayMode displayMode) {
        FrameLayout.LayoutParams camLp;
        if (displayMode == CameraViewDisplayMode.kDisplayFullScreen) {
            camLp = new FrameLayout.LayoutParams(this.fullScreenWidth, this.fullScreenHeight);
        } else if (displayMode == CameraViewDisplayMode.kDisplayMiddle) {
            camLp = new FrameLayout.LayoutParams(DensityUtil.dp2px(LibBaseApplication.getContext(), smallWidth), DensityUtil.dp2px(LibBaseApplication.getContext(), smallHeight));
        } else {
            camLp = new FrameLayout.LayoutParams(DensityUtil.dp2px(LibBaseApplication.getContext(), middleWidth), DensityUtil.dp2px(LibBaseApplication.getContext(), middleHeight));
        }
        layoutView.setLayoutParams(camLp);
        this.displayMode = displayMode;
        refreshViews();
    }

    // Only stores the flag; it takes effect at the next refreshViews, for example through
    // refresh().
    void setRemoteMuted(boolean remoteMuted) {
        this.remoteMuted = remoteMuted;
    }

    void setFullScreenSize(int width, int height) {
        this.fullScreenWidth = width;
        this.fullScreenHeight = height;
    }

    void refresh() {
        refreshViews();
    }

    /**
     * 设置视频隐藏
     */
    void setInvisible() {
        // Clearing cameraBound sends refreshViews to its unbound branch, so the tip shows
        // waitingText even while a view is still attached; only bindCamera sets cameraBound back.
        if (cameraView != null) {
            com.orhanobut.logger.Logger.t("CameraHolder").d("设置为不可见%s", this.cameraType.getName());
            cameraView.setVisibility(View.INVISIBLE);
        }
        cameraBound = false;
        remoteMuted = false;
        videoHidden = true;

        refreshViews();
    }

    /**
     * 显示视频
     */
    void showRemoteStream() {
        // Unlike openVideo, this leaves the layout's visibility alone and does not restore
        // cameraBound, so after setInvisible the waiting tip stays until bindCamera runs.
        com.orhanobut.logger.Logger.t("CameraHolder").d((Object) "接收远端视频流");
        if (cameraView != null) {
            cameraView.setVisibility(View.VISIBLE);
        }
        videoHidden = false;

        refreshViews();
    }

    /**
     * 显示视频
     */
    void openVideo() {
        // The layout is made VISIBLE only after refreshViews, so that pass still sees the layout's
        // earlier visibility.
        com.orhanobut.logger.Logger.t("CameraHolder").d("切换视频->%s，视频类型->%s", "打开视频", this.cameraType.getName());
        if (cameraView != null) {
            cameraView.setVisibility(View.VISIBLE);
        }
        videoHidden = false;

        refreshViews();
        layoutView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示或关闭视频
     *
     * @param isHidden 是否隐藏视频
     */
    void toggleVideo(boolean isHidden) {
        // false opens the video; true closes it and hides the whole tile.
        if (!isHidden) {
            this.openVideo();
        } else {
            this.closeVideo();
        }
    }

    @SuppressWarnings("unused")
    public enum CameraViewDisplayMode {

        /**
         * Indexes can be changed through setIndex, and because enum constants are shared, every
         * user sees the change.
         */
        kDisplaySmall(0),
        kDisplayMiddle(1),
        kDisplayFullScreen(2);

        private int index;

        CameraViewDisplayMode(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    public enum CameraType {
        /**
         * The name is the label written into the holder's log lines.
         */
        CAMERA_LOCAL("本地", 1),
        CAMERA_REMOTE("远端", 2);

        private String name;
        private int index;

        CameraType(String name, int index) {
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
}
