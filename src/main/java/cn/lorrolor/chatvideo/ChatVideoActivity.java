/*
 * Runs the in-call screen of a one-to-one video chat, driving the shared VideoChatProxy singleton
 * and reporting call events back through the IChatVideoStatusChangeListener callbacks. onCreate
 * wires the views and moves the local preview into a floating window, then initData joins the
 * channel named by the global video task id. Camera, microphone and camera-side choices are
 * mirrored into the shared NConversationManager, so a screen rebuilt while a call is already
 * running restores them. Proxy callbacks may arrive off the main thread and are re-posted with
 * runOnUiThread. A CHAT_VIDEO_TIME observer refreshes the elapsed-time label until onDestroy
 * detaches the listener and the observer.
 */
package cn.lorrolor.chatvideo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.api.impl.XNSDKUICore;
import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.conversation.NConversationManager;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.common.ObserverTools;
import cn.lorrolor.utils.common.TimeTool;
import cn.lorrolor.utils.common.ToastUtils;
import cn.lorrolor.utils.common.XNUIUtils;
import cn.lorrolor.utils.entity.ObMsgBean;
import cn.lorrolor.utils.permisions.PermisionUtils;
import cn.lorrolor.videochat.IChatVideoStatusChangeListener;
import cn.lorrolor.videochat.VideoChatProxy;

import com.lorrolor.xnchatui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ChatVideoActivity extends NBaseActivity implements View.OnClickListener, View.OnTouchListener, ObserverTools.OnObserverToolListener, IChatVideoStatusChangeListener {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ChatVideoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Held only while the screen lives; onDestroy nulls it after unhooking this activity as the
     * status listener.
     */
    private VideoChatProxy instance;
    private NConversationManager conversationManager;

    private FrameLayout remoteContainer;
    private TextView cameraChangeTv;
    private TextView voiceChangeTv;
    private TextView reversCameraTv;
    private FrameLayout localContainer;
    private ViewGroup nt_base_layout;
    private TextView kfName;
    private View bottomParent;
    private View bottomParent2;
    private FloatingWindow floatingView;
    private TextView timeTv;

    /**
     * Legacy Camera handle used only by lightSwitch below API 23; kept so a later call can stop
     * and release the same camera it opened.
     */
    private Camera m_Camera = null;
    private CameraManager manager;

    @Override
    protected int initLayout() {
        return R.layout.nt_activity_chat_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();

    }

    /**
     * [视频model]初始化布局
     */
    private void initView() {

        remoteContainer = (FrameLayout) findViewById(R.id.remote_video_view_container);
        cameraChangeTv = (TextView) findViewById(R.id.tv_chat_camera_change);
        voiceChangeTv = (TextView) findViewById(R.id.tv_chat_voice_change);
        reversCameraTv = (TextView) findViewById(R.id.tv_chat_revers_camera);
        localContainer = (FrameLayout) findViewById(R.id.local_video_view_container);
        nt_base_layout = (ViewGroup) findViewById(R.id.nt_base_layout);
        kfName = (TextView) findViewById(R.id.tv_chat_video_kf_name);
        bottomParent = findViewById(R.id.ll_bottom_parent);
        bottomParent2 = findViewById(R.id.ll_bottom_parent2);
        timeTv = (TextView) findViewById(R.id.tv_chat_video_time);
        localContainer.setOnClickListener(this);
        remoteContainer.setOnClickListener(this);
        floatingView = new FloatingWindow(this);
        // The local preview is taken out of the base layout before being handed to the floating
        // window, since a view can have only one parent; 95 by 170 dp becomes pixels through
        // dip2px.
        nt_base_layout.removeView(localContainer);
        floatingView.initFloatWindow(localContainer, XNUIUtils.dip2px(this, 95), XNUIUtils.dip2px(this, 170));
        floatingView.showFloatWindow();
        // Control bars start visible and are hidden after the 5 s delay queued here.
        hideBottomButton();

    }

    /**
     * [视频model]初始化数据
     */
    private void initData() {
        conversationManager = NSDKMsgUtils.getInstance().getConversationManager();
        kfName.setText(conversationManager.waitername);
        String vedioChatId = GlobalUtilFactory.getGlobalUtil().videoTaskId;
        instance = VideoChatProxy.getInstance();
        // init must run before setupLocalVideo and joinChannel, because it registers this activity
        // as the callback receiver the later steps report to.
        instance.init(getApplicationContext(), this);
        //初始化本地视频
        instance.setupLocalVideo(this, localContainer);
        //加入频道播放视频
        instance.joinChannel(vedioChatId);

        // Registers for CHAT_VIDEO_TIME events, which onNext handles as the timer tick.
        ObserverTools.getInstance(ObMsgBean.CHAT_VIDEO_TIME).addXNObserver(this, this);

        // When a call is already running (for example the screen was reopened), the remote view is
        // attached at once and the saved camera and microphone states are replayed. The buttons
        // start unselected, so one toggle turns a saved "off" back into muted. A new call goes
        // through the permission check instead.
        if (instance.isStarting()) {
            instance.setupRemoteVideo(getBaseContext(), remoteContainer);
            if (!conversationManager.isOpenCamera) {
                onLocalVideoMuteClicked(cameraChangeTv);
            }
            if (!conversationManager.isOpenMicrophone) {
                onLocalAudioMuteClicked(voiceChangeTv);
            }
        } else {
            //检查手机权限
            checkPersimission();
        }
    }

    /**
     * [视频model]检查权限
     */
    private void checkPersimission() {
        if (Build.VERSION.SDK_INT < 23
                && (!PermisionUtils.cameraIsCanUse() || PermisionUtils.checkAudioPermission(context))) {
            //没有权限
            permissionFail();
        } else {
            // Requested with request code 200; a return of 1 is treated as a refusal and closes
            // the screen.
            String[] permissions = {Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE};
            //请求码200，返回1表示权限检查失败
            int code = XNSDKUICore.getInstance().setPermissions((Activity) context, 200, permissions);
            if (code == 1) {
                //没有权限
                permissionFail();
            }
        }
    }

    /**
     * [视频model]未获得权限
     */
    private void permissionFail() {
        ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.xn_toast_videoauthority));
        finish();
    }


    /**
     * [视频model]切换摄像机是否关闭
     */
    public void onLocalVideoMuteClicked(View view) {
        // The selected state means "muted": selected sends muteLocalVideoStream(true), shows the
        // open-camera label and icon, and hides the local SurfaceView.
        TextView btn = (TextView) view;
        if (btn.isSelected()) {
            btn.setSelected(false);
            //开启摄像机
        } else {
            btn.setSelected(true);
            //关闭摄像机
        }
        VideoChatProxy.getInstance().muteLocalVideoStream(btn.isSelected());

        btn.setText(btn.isSelected() ? getString(R.string.xn_video_open_camera) : getString(R.string.xn_video_close_camera));
        btn.setCompoundDrawablesWithIntrinsicBounds(0, btn.isSelected() ? R.drawable.nt_video_chat_video_open : R.drawable.nt_video_chat_video_close, 0, 0);

        FrameLayout container = localContainer;
        // Only SurfaceView children are hidden or shown, so any other child of the local container
        // stays as it is.
        for (int i = 0; i < container.getChildCount(); i++) {
            View view1 = container.getChildAt(i);
            if (view1 instanceof SurfaceView) {
                view1.setVisibility(btn.isSelected() ? View.GONE : View.VISIBLE);
            }
        }
        // Stored inverted from the button, so isOpenCamera is true exactly when the button is
        // unselected.
        conversationManager.isOpenCamera = !btn.isSelected();
    }

    /**
     * [视频model]是否关闭麦克风
     */
    public void onLocalAudioMuteClicked(View view) {
        // Same selected-means-muted rule as the camera button; isOpenMicrophone keeps the inverse
        // so initData can replay it.
        TextView btn = (TextView) view;
        if (btn.isSelected()) {
            btn.setSelected(false);
        } else {
            btn.setSelected(true);
        }

        instance.muteLocalAudioStream(btn.isSelected());

        btn.setText(btn.isSelected() ? getString(R.string.xn_video_open_voice) : getString(R.string.xn_video_close_voice));
        btn.setCompoundDrawablesWithIntrinsicBounds(0, btn.isSelected() ? R.drawable.nt_video_chat_voice_open : R.drawable.nt_video_chat_voice_close, 0, 0);
        conversationManager.isOpenMicrophone = !btn.isSelected();
    }

    /**
     * [视频model]切换摄像机或者后置摄像机
     */
    public void onSwitchCameraClicked(View view) {
        instance.switchCamera();
        // Only flipped here, once per switch, so it stays in step with the proxy as long as every
        // camera switch goes through this method.
        conversationManager.isReversalCamra = !conversationManager.isReversalCamra;
    }

    public void onLocalFlashlightClicked(View view) {
    }

    /**
     * [视频model]结束视频聊天
     */
    public void onEncCallClicked(View view) {
        leaveVideoChat();
    }

    private void leaveVideoChat() {
        // Leaves the channel before closing, so the call ends and the screen is not simply hidden.
        instance.levelChannel();
        finish();
    }

    public void onBackClicked(View v) {
        finish();
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        // The remote view is attached only once the first remote frame has been decoded.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.setupRemoteVideo(getBaseContext(), remoteContainer);
            }
        });
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The remote surface is cleared before leaving, so the peer going offline ends the
                // local side of the call too.
                remoteContainer.removeAllViews();
                leaveVideoChat();
            }
        });
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first child of the remote container is taken as the remote surface; null
                // means nothing is attached yet, so it is set up instead of toggled.
                SurfaceView surfaceView = (SurfaceView) remoteContainer.getChildAt(0);
                if (surfaceView == null) {
                    instance.setupRemoteVideo(getBaseContext(), remoteContainer);
                } else {
                    Object tag = surfaceView.getTag();
                    // The surface tag holds the uid it renders; only a matching uid changes
                    // visibility, so a mute from another uid is ignored.
                    if (tag != null && ((Integer) tag) == uid) {
                        surfaceView.setVisibility(muted ? View.GONE : View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void netError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.getInstance().showBottomToast(ChatVideoActivity.this, getString(R.string.xn_video_net_error));
            }
        });
    }

    @Override
    public int getVideoProfile() {
        // -1 is returned when no custom video profile is configured.
        return Lorrolor.getInstance().getCustomVideoProfile() != null ? Lorrolor.getInstance().getCustomVideoProfile().setVideoProfile() : -1;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        try {
            int id = v.getId();
            // Tapping the remote video shows both control bars and queues their hide after 5 s.
            if (id == R.id.remote_video_view_container) {
                bottomParent.setVisibility(View.VISIBLE);
                bottomParent2.setVisibility(View.VISIBLE);
                hideBottomButton();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                bottomParent.setVisibility(View.VISIBLE);
                bottomParent2.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                hideBottomButton();
                break;
        }
        // Returning false leaves the event unconsumed, so click handling still runs after the bars
        // are shown or hidden.
        return false;
    }

    private void hideBottomButton() {
        // Each call queues its own hide and none are removed, so the bars go away 5 s after the
        // earliest hide still pending.
        bottomParent.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomParent.setVisibility(View.GONE);
                bottomParent2.setVisibility(View.GONE);
            }
        }, 5000);
    }

    /**
     * 闪光灯开关
     */
    private void lightSwitch(boolean on) {

        if (on) {
            // From API 23 the torch is driven through CameraManager on camera id "0"; below that
            // it goes through the legacy Camera API.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    manager.setTorchMode("0", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (m_Camera != null) {
                    //闪光灯
                    m_Camera.stopPreview();
                    m_Camera.release();
                    m_Camera = null;
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    manager.setTorchMode("0", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                FeatureInfo[] featuresList = getPackageManager().getSystemAvailableFeatures();
                // The feature list is scanned for the camera-flash feature, and the torch is set
                // only when it is present; the camera is opened only if no handle is held yet.
                for (FeatureInfo f : featuresList) {
                    if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
                        //判断设备是否支持闪光灯功能
                        //open
                        if (m_Camera == null) {
                            m_Camera = Camera.open();//打开摄像头
                        }
                        Camera.Parameters parameters = m_Camera.getParameters();//获取闪光灯参数
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);//设置闪光灯参数为Torch 打开闪光灯
                        m_Camera.setParameters(parameters);
                        m_Camera.startPreview();
                    }
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The status listener is detached before super.onDestroy so proxy callbacks stop reaching
        // this finished activity.
        if (instance != null) {
            instance.destroyIChatVideoStatusChangeListener();
            instance = null;
        }
        ObserverTools.getInstance(ObMsgBean.CHAT_VIDEO_TIME).deleteContextObservers(this);
        if (floatingView != null) {
            floatingView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onNext(int what, final Object... args) {
        switch (what) {
            // Code 2 is the call-timer tick. The elapsed seconds come from the proxy rather than
            // from args, and 0 leaves the label unchanged, so nothing is shown before the call has
            // counted any time.
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int chatVideoTime = VideoChatProxy.getInstance().getChatVideoTime();
                        if (chatVideoTime != 0) {
                            String timeStrBySecond = TimeTool.getTimeStrBySecond(chatVideoTime);
                            NLogger.t("声网").i("NtChatAgora   视频时间" + timeStrBySecond + chatVideoTime);
                            timeTv.setText(timeStrBySecond);
                        }
                    }
                });
                break;
        }
    }
}
