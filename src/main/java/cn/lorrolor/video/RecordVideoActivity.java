/*
 * Shows a camera preview on a TextureView and lets the user either hold a button to record a short
 * video or tap to take a photo, chosen by the "isSupportRecord" intent extra, then shows the
 * result and sends it as a chat message. The field videoType is a small state machine (1 idle
 * preview, 2 recording, 3 result shown, 4 recording auto-stopped at the limit), set through
 * setButtonState and moved by onTouch, endRecord, backClose and onPictureTaken. The TextureView
 * surface is shared: when recorderPath is set it plays the recording through MediaPlayerManager,
 * otherwise it holds the camera preview. Three XNTimer instances split the work: one ticks
 * recording progress, one ticks playback progress and guards sending, and one throttles repeated
 * taps.
 */
package cn.lorrolor.video;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.chatoperator.util.PermissionUtil;
import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.common.ObserverTools;
import cn.lorrolor.utils.common.ToastUtils;
import cn.lorrolor.utils.common.XNTimer;
import cn.lorrolor.utils.entity.ObMsgBean;
import cn.lorrolor.utils.imageutil.BitmapUtil;
import cn.lorrolor.utils.permisions.PermisionUtils;
import cn.lorrolor.video.camera.CameraManager;
import cn.lorrolor.video.camera.CameraView;
import cn.lorrolor.video.camera.FileUtils;
import cn.lorrolor.video.camera.MediaPlayerManager;

import com.lorrolor.xnchatui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 录制视频
 */
public class RecordVideoActivity  extends NBaseActivity implements Camera.PictureCallback, MediaPlayer.OnCompletionListener, View.OnTouchListener
        , OnMediaplayerPrepared {
    /**
     * Result code passed to setResult after a video is sent.
     */
    private final int RES_CODE = 111;
    public final int REQUEST_PHOTO = 1;
    public final int REQUEST_VIDEO = 2;
    /**
     * Shortest accepted recording in milliseconds; endRecord compares it against progress ticks
     * multiplied by PLUSH_PROGRESS.
     */
    private final int MIN_RECORD_TIME = 1500;
    /**
     * Longest recording in milliseconds; with PLUSH_PROGRESS it gives 10000 / 20 = 500 ticks, the
     * same maximum set on the progress bar in initView.
     */
    private final int MAX_RECORD_TIME = 10000;
    /**
     * Length of one progress tick in milliseconds; every progress value in this class counts
     * ticks, so tick × 20 gives elapsed milliseconds.
     */
    private final int PLUSH_PROGRESS = 20;
    private TextView tv_shoot;
    private TextView tv_time_remind;
    private View pb_time;
    private TextureView mTextureView;
    private CameraView mCameraView;
    private Button buttonShoot;
    private ProgressBar progressVideo;
    private ImageView btn_exit;
    private Button btn_re;
    private Button btn_send;
    private ImageView tv_changevideo;
    private CameraManager cameraManager;
    private MediaPlayerManager playerManager;
    /**
     * Absolute path of the current recording; non-null means a recording is in progress or waiting
     * to be sent, and it decides whether the surface plays media or opens the camera.
     */
    private String recorderPath;
    /**
     * Path of the saved photo, assigned on a pool thread in onPictureTaken; null means no photo is
     * being shown.
     */
    private String photoPath;
    /**
     * Drives playback progress in startPlay and also gates repeat sends for 5 seconds in send.
     */
    private XNTimer xnTimer;
    /**
     * Drives recording progress ticks; cancelled in stopRecorder so no tick fires after recording
     * stops.
     */
    private XNTimer xnLoadingTimer;
    /**
     * 是否支持录制视频, 默认支持, 若不支持为单纯的拍照功能
     */
    private boolean isSupportRecord = true;
    private TextView textViewCountDown;
    /**
     * True only between a successful startMediaRecord and stopRecorder.
     */
    private boolean isRecording;
    /**
     * Checked in endRecord so playback only starts while the activity is in the foreground.
     */
    private boolean isResume;
    private File recordFile;
    private MySensorHelper mySensorHelper;
    /**
     * Set true by the pool thread once the photo file is written; the send button ignores taps in
     * photo mode until then.
     */
    private boolean saveFinish;
    /**
     * Throttles the switch-camera button, the shoot button and photo sending through doOnceTime.
     */
    private XNTimer clickTimer;
    /**
     * 界面状态，1 初始状态，2 录制中，3 拍照或录制后回显，4 录制到最长时间自动结束
     */
    private int videoType;

    /**
     * Installed in onResume only when the texture is not ready yet, so the same playback-or-camera
     * choice is made once the surface exists.
     */
    private TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            if (recorderPath != null) {//播放录制
                setButtonState(3);
                playerManager.playMedia(new Surface(surfaceTexture), recorderPath, RecordVideoActivity.this, RecordVideoActivity.this);
            } else {//打开摄像头
                openCamera(surfaceTexture, i, i1);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };


    @Override
    protected int initLayout() {
        return R.layout.nt_activity_record_video_2;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initDatas and checkPermission because it reads isSupportRecord
        // from the intent, which both of them use.
        super.onCreate(savedInstanceState);
        initOri();
        initView();
        initDatas();
        checkPermission();
        check();
    }

    private void initOri() {
        mySensorHelper = new MySensorHelper(this);
    }


    /**
     * In record mode the activity finishes when the camera can't be used, PermissionUtil returns a
     * nonzero result, or checkAudioPermission returns true; in photo mode only camera availability
     * is checked.
     */
    private void checkPermission(){
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,//设备权限
                Manifest.permission.RECORD_AUDIO//麦克风权限
                , Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
        int checkPermission = PermissionUtil.checkPermission(this, permissions);
        if (isSupportRecord) {//如果要拍视频的话 麦克风权限设备权限都需要判断
            if (!PermisionUtils.cameraIsCanUse() || checkPermission!=0
                    || PermisionUtils.checkAudioPermission(context)){//判断麦克风
                ToastUtils.getInstance().showToast(getApplicationContext(),getApplicationContext().getResources().getString(R.string.xn_toast_videoauthority));
                finish();
            }
        }else {
            if (!PermisionUtils.cameraIsCanUse() ){//判断相机权限
                ToastUtils.getInstance().showToast(getApplicationContext(),getApplicationContext().getResources().getString(R.string.xn_toast_storecamauthority));
                finish();
            }
        }


    }
    private void initView() {
        // Defaults to true, so an intent without the extra opens in video mode; portrait is then
        // fixed so orientation changes don't disturb recording.
        isSupportRecord = getIntent().getBooleanExtra("isSupportRecord", true);
        if (isSupportRecord) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//  实现不受方向变化影响
        }

        mTextureView = (TextureView) findViewById(R.id.mTextureView);

        mCameraView = (CameraView) findViewById(R.id.mCameraView);
        buttonShoot = (Button) findViewById(R.id.btn_shoot);
        buttonShoot.setOnTouchListener(this);
        progressVideo = (ProgressBar) findViewById(R.id.pb_loading);
        progressVideo.setMax(500);

        pb_time = findViewById(R.id.pb_time);
        tv_time_remind = (TextView) findViewById(R.id.tv_time_remind);
        // Both timing labels sit at 15% of the screen width; width / 10 uses integer division
        // first, so width 1080 gives 108 × 1.5 = 162 px.
        int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        setLayoutX(pb_time, (int) (width / 10 * 1.5f));
        // getViewHeight with false returns the measured width, so the reminder label is shifted
        // left by a quarter of its own width to center it on the marker.
        setLayoutX(tv_time_remind, (int) (width / 10 * 1.5f - getViewHeight(tv_time_remind, false) / 4));

        textViewCountDown = (TextView) findViewById(R.id.tv_count_down);
        xnTimer = new XNTimer();
        clickTimer = new XNTimer();
        xnLoadingTimer = new XNTimer();
        tv_changevideo = (ImageView) findViewById(R.id.tv_changevideo);
        tv_changevideo.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The camera facing is only switched when doOnceTime over a 1000 ms window returns
                // true, so fast repeated taps are dropped.
                if (clickTimer.doOnceTime(context, 1000, context.getResources().getString(R.string.nt_camera_fail_2))) {
                    cameraManager.changeCameraFacing((SurfaceTexture) mTextureView.getSurfaceTexture(),
                            mTextureView.getWidth(), mTextureView.getHeight());
                }
            }
        });
        btn_exit = (ImageView) findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                onBackPressed();
            }
        });
        btn_re = (Button) findViewById(R.id.btn_re);
        btn_re.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                backClose();
            }
        });
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // In photo mode sending waits for the background save and a 2000 ms gate; in video
                // mode only state 3 is accepted, so an auto-stopped recording in state 4 is sent
                // only after releasing the shoot button has turned it into 3.
                if (!isSupportRecord && videoType == 3) {//拍照时等照片保存完成并做点击时间控制
                    if (saveFinish) {
                        if (clickTimer.doOnceTime(context, 2000, context.getResources().getString(R.string.nt_camera_remind_3)))
                            send();
                    }
                } else {
                    if (videoType==3) {
                        send();
                    }
                }
            }
        });
        tv_shoot = (TextView) findViewById(R.id.tv_shoot);
    }

    /**
     * Only warns when free space is low; the activity keeps running.
     */
    private void check() {
        XNVideoConfig xnVideoConfig = new XNVideoConfig();

        if (!xnVideoConfig.checkFreeSpace())
            Toast.makeText(this, context.getResources().getString(R.string.nt_camera_fail_3), Toast.LENGTH_SHORT).show();

    }


    protected void initDatas() {
        cameraManager = new CameraManager(getApplication());
        cameraManager.setTextureView(mTextureView);
        playerManager = MediaPlayerManager.getInstance();
        // Camera type 1 sets up video recording and 0 sets up photo only, following
        // isSupportRecord.
        cameraManager.setCameraType(isSupportRecord ? 1 : 0);
        mCameraView.setOnViewTouchListener(new CameraView.OnViewTouchListener() {
            @Override
            public void handleFocus(float v, float y) {
            }

            @Override
            public void handleZoom(boolean isZoomIn) {
                cameraManager.handleZoom(isZoomIn);
            }
        });
    }

    /**
     * With the surface ready, an existing recording is replayed, no result leads to a fresh camera
     * preview, and a taken photo is left on screen with nothing reopened; otherwise the listener
     * makes the choice later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        isRecording = false;
        if (mTextureView.isAvailable()) {
            if (recorderPath != null) {//播放录制
                setButtonState(3);
                playerManager.playMedia(new Surface(mTextureView.getSurfaceTexture()), recorderPath, this, this);
            } else if (photoPath == null) {//打开摄像头
                setButtonState(1);
                openCamera((SurfaceTexture) mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
            }
        } else {
            mTextureView.setSurfaceTextureListener(listener);
        }
    }

    @Override
    protected void onPause() {
        isResume = false;
        // A recording cut short by pausing is stopped and recorderPath is cleared, so onResume
        // opens the camera instead of playing an incomplete file.
        if (isRecording) {
            stopRecorder();
            recorderPath = null;
        }
        cameraManager.closeCamera();
        playerManager.stopMedia();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mCameraView.removeOnZoomListener();
        cameraManager.closeCamera();
        xnTimer.cancel();
        mySensorHelper.disable();
        // When a photo was taken it is added to the system image gallery on a pool thread; the
        // notification is posted in finally, so observers hear of it even if the insert throws.
        if (photoPath!=null){
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    String photoPath2 = photoPath.substring(0,photoPath.lastIndexOf("/")+1);
                    String substring = photoPath.substring(photoPath.lastIndexOf("/")+1, photoPath.length());
                    try {
                        MediaStore.Images.Media.insertImage(getContentResolver(), photoPath, substring, "description");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }finally {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ObserverTools.getInstance(ObMsgBean.CHAT_PHOTO_CHANGE).setMsg(ObMsgBean.CHAT_PHOTO_CHANGE);

                            }
                        });
                    }

                }
            });
        }

        super.onDestroy();
    }

    /**
     * 返回上一个操作状态， 前台录制：刷新；其余：返回
     *
     * @return true 刷新，false 返回
     */
    private boolean backClose() {
        boolean b = true;
        if (recorderPath != null) {
            if (isRecording) {
                stopRecorder();
                progressVideo.setProgress(0);
                recordFile.delete();
                recorderPath = null;
                if (mTextureView != null && mTextureView.isAvailable()) {
                    openCamera((SurfaceTexture) mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
                }
            } else {
                playerManager.stopMedia();
                recordFile.delete();
                recorderPath = null;

                if (mTextureView != null && mTextureView.isAvailable()) {
                    openCamera((SurfaceTexture) mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
                }
            }

        } else {
            b = deletePhoto(false);
        }
        return b;
    }


    /**
     * 重拍
     *
     * @param needOpenCamera 为 false 时重启预览并恢复初始状态
     */
    private boolean deletePhoto(boolean needOpenCamera) {
        if (photoPath != null) {
            photoPath = null;
            if (!needOpenCamera) {
                cameraManager.restartPreview();
                setButtonState(1);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Creates the directory from GlobalUtil.videodir if needed and a file named by the current
     * millisecond time plus ".mp4"; when GlobalUtilFactory returns null, recordFile keeps its
     * previous value.
     */
    private void createRecordDir() {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil != null) {
            String videodir = globalUtil.videodir;
            File sampleDir = new File(videodir);
            if (!sampleDir.exists()) {
                sampleDir.mkdirs();
            }
            try {
                recordFile = new File(sampleDir, System.currentTimeMillis() + ".mp4");
                recordFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If recordFile is still null, getAbsolutePath throws and the catch finishes the activity; a
     * failed startMediaRecord instead shows a toast and restore deletes the file and returns to
     * state 1.
     */
    private void startRecorder() {
        try {
            createRecordDir();
            recorderPath = recordFile.getAbsolutePath();
            if (!cameraManager.startMediaRecord(recorderPath)) {
                toast(context.getResources().getString(R.string.nt_camera_fail_6));
                restore();
            } else {
                isRecording = true;
                progressVideo.setProgress(0);
                progressVideo.setMax(MAX_RECORD_TIME / PLUSH_PROGRESS);
                xnLoadingTimer.cancel();//取消前一个
                // Each callback receives the tick count; at tick 250 the label shows 250 × 20 /
                // 1000 = 5 seconds, and at tick 75 (1500 ms, the minimum length) the reminder
                // label is hidden.
                xnLoadingTimer.intervalTimeEndSchedule(PLUSH_PROGRESS, 500L, MAX_RECORD_TIME / PLUSH_PROGRESS, new XNTimer.OnIntervalTimeEndListener() {
                    @Override
                    public void OnIntervalTimeEnd(int precent) {
                        int totalTime = (precent * PLUSH_PROGRESS) / 1000;//总时长多少秒
                        textViewCountDown.setText(totalTime + "'");
                        progressVideo.setProgress(precent);

                        if (precent==75){
                            tv_time_remind.setVisibility(View.GONE);
                        }
                        // 录制时间到了自动结束
                        if (precent >= MAX_RECORD_TIME / PLUSH_PROGRESS) {
                            // Runs at tick 500, the 10-second limit; videoType is assigned after
                            // endRecord, so 4 stands over whatever state endRecord set, and
                            // releasing the button in onTouch then moves it to 3.
                            endRecord();
                            videoType=4;

                        }
                    }
                });
            }
        } catch (Exception ex) {
            finish();
        }
    }

    /**
     * Converts the clip length into ticks with (duration − 500) / 20 + 1; a 5500 ms clip gives 251
     * ticks, and the seconds label shows tick × 20 / 1000 + 1 capped at 10.
     */
    private void startPlay(int duration) {
        xnTimer.cancel();//取消前一个
        progressVideo.setProgress(0);
        progressVideo.setMax((duration - 500) / PLUSH_PROGRESS + 1);
        xnTimer.intervalTimeEndSchedule(PLUSH_PROGRESS, 0L, (duration - 500) / PLUSH_PROGRESS + 1, new XNTimer.OnIntervalTimeEndListener() {
            @Override
            public void OnIntervalTimeEnd(int precent) {
                // Progress is shown one tick ahead so the first callback, at tick 0, already fills
                // a step.
                progressVideo.setProgress(precent + 1);
                int i = (precent * PLUSH_PROGRESS) / 1000 + 1;
                if (i > 10) {
                    i = 10;
                }
                Log.i("录制视频", " 百分比 :  " + precent);
                textViewCountDown.setText(i + "'");
            }
        });
    }

    /**
     * The tick timer is cancelled before the recorder stops so a late tick can't call endRecord
     * again.
     */
    private void stopRecorder() {
        xnLoadingTimer.cancel();
        cameraManager.stopMediaRecord();
        isRecording = false;
    }

    /**
     * 打开摄像头
     */
    private void openCamera(SurfaceTexture surface, int width, int height) {
        setButtonState(1);
        try {
            cameraManager.openCamera(surface, width, height);
        } catch (RuntimeException e) {
        }
    }

    /**
     * @param state 1 初始状态 ，2 录制状态 ，3  拍照或者录制后的状态
     */
    private void setButtonState(int state) {
        videoType = state;
        switch (state) {
            case 1:
                if (!isSupportRecord) {
                    tv_shoot.setText(context.getResources().getString(R.string.nt_photograph));
                    tv_time_remind.setVisibility(View.GONE);
                    pb_time.setVisibility(View.GONE);
                } else {
                    tv_time_remind.setVisibility(View.VISIBLE);

                    tv_shoot.setText(context.getResources().getString(R.string.nt_recording));
                }
                buttonShoot.setVisibility(View.VISIBLE);
                btn_send.setVisibility(View.GONE);
                tv_shoot.setVisibility(View.VISIBLE);
                textViewCountDown.setVisibility(View.GONE);
                buttonShoot.setBackgroundResource(R.drawable.start_record);
                btn_exit.setVisibility(View.VISIBLE);
                btn_re.setVisibility(View.GONE);
                tv_changevideo.setVisibility(View.VISIBLE);
                progressVideo.setVisibility(View.GONE);
                progressVideo.setProgress(0);
                xnTimer.cancel();
                break;

            case 2:
                buttonShoot.setBackgroundResource(R.drawable.recording);
                tv_shoot.setText("");
                btn_exit.setVisibility(View.GONE);
                btn_re.setVisibility(View.GONE);
                tv_changevideo.setVisibility(View.GONE);
                progressVideo.setVisibility(View.VISIBLE);
                textViewCountDown.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 4:
                btn_send.setVisibility(View.VISIBLE);
                buttonShoot.setVisibility(View.GONE);
                tv_shoot.setVisibility(View.GONE);
                btn_exit.setVisibility(View.VISIBLE);
                btn_re.setVisibility(View.VISIBLE);
                tv_changevideo.setVisibility(View.GONE);
                progressVideo.setVisibility(isSupportRecord ? View.VISIBLE : View.GONE);
                textViewCountDown.setVisibility(isSupportRecord ? View.VISIBLE : View.GONE);
                break;
        }
    }


    /**
     * ACTION_DOWN in state 1 starts a recording or takes a photo; state 2 is entered only if
     * startRecorder actually set isRecording.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isSupportRecord && videoType == 1) {
                if (clickTimer.doOnceTime(this, 1000, context.getResources().getString(R.string.nt_camera_fail_2))) {
                    startRecorder();
                    if (isRecording) {
                        setButtonState(2);
                    }
                }
            } else if (videoType == 1) {
                cameraManager.takePhoto(this);
            }
        } else {
            // ACTION_UP during a recording ends it, and ACTION_UP after an auto-stop moves state 4
            // to 3.
            if (isSupportRecord && event.getAction() == MotionEvent.ACTION_UP) {
                if (videoType == 2 && isRecording) {
                    setButtonState(3);
                    endRecord();
                } else if (videoType == 4) {
                    setButtonState(3);
                }
            }
        }
        // Every event is consumed so the button keeps receiving events through ACTION_UP.
        return true;
    }

    /**
     * 发送
     */

    private void send() {
        try {
            if (!isSupportRecord) {
                NSDKMsgUtils.getInstance().sendPicMsg(photoPath, "", 0);
                onBackPressed();
            } else {
                boolean flag =  xnTimer.doOnceTime(context, 5 * 1000, "");
                if (flag){
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(recorderPath);

                    Bitmap bitmap = media.getFrameAtTime();
                    String s = null;
                    try {
                        // If saving the frame throws, s stays null and the video is still sent
                        // with that null thumbnail path.
                        s = BitmapUtil.saveImg(bitmap, System.currentTimeMillis() + "v");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The duration comes from the countdown label, so a label of "7'" is sent as
                    // 7.
                    float time = Integer.valueOf(textViewCountDown.getText().toString().replace("'", ""));
                    NSDKMsgUtils.getInstance().sendVideoMsg(s, recorderPath,  time);

                    setResult(RES_CODE);

                    onBackPressed();
                }
            }
        }catch (Exception e){
            finish();
            ToastUtils.getInstance().showToast(getApplicationContext(),getApplicationContext().getResources().getString(R.string.xn_toast_videoauthority));
        }
    }

    /**
     * Elapsed time is rebuilt from ticks, for example 60 ticks × 20 = 1200 ms, below the 1500 ms
     * minimum, so that clip is deleted and the preview restored.
     */
    private void endRecord() {
        stopRecorder();
        int time = progressVideo.getProgress() * PLUSH_PROGRESS;
        // Files under 10000 bytes are discarded before the length check.
        if (recordFile.length()  < 10000) {
            toast(context.getResources().getString(R.string.nt_camera_fail_4));
            restore();
        } else if (time < MIN_RECORD_TIME) {
            // MIN_RECORD_TIME / 1000 is integer division, so the message reports 1 second.
            Toast.makeText(context, context.getResources().getString(R.string.nt_camera_fail_5) + (MIN_RECORD_TIME / 1000)
                    + context.getResources().getString(R.string.nt_second), Toast.LENGTH_SHORT).show();
            restore();
        } else {
            // When paused or the surface is gone, recorderPath is kept so onResume or the surface
            // listener replays it later.
            if (isResume && mTextureView != null && mTextureView.isAvailable()) {
                setButtonState(3);
                cameraManager.closeCamera();
                playerManager.playMedia(new Surface(mTextureView.getSurfaceTexture()), recorderPath, this, this);
            }
        }
    }

    /**
     * Deletes the recording file only when one is pending, then returns to the idle preview state.
     */
    private void restore() {
        if (recorderPath != null) {
            recordFile.delete();
            recorderPath = null;
        }
        setButtonState(1);
    }

    /**
     * Copies the view's layout params, sets the left margin to x and the right margin to the
     * layout width plus x, and reapplies them as RelativeLayout params.
     */
    private void setLayoutX(View view, int x) {
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(x, margin.topMargin, margin.width + x, margin.bottomMargin);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 获取控件的高或者宽
     *
     * @param isHeight true 取高，false 取宽
     */
    public int getViewHeight(View view, boolean isHeight) {
        if (null != view) {
            if (isHeight) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.UNSPECIFIED);
                return view.getMeasuredHeight();
            } else {
                view.measure(View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                return view.getMeasuredWidth();
            }
        }
        return 0;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; an empty result array is treated as a denial and
        // finishes the activity.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    /**
     * The preview is stopped and state 3 is shown at once while the JPEG data is written on a pool
     * thread, with saveFinish false until the file exists and photoPath assigned only on that
     * thread.
     */
    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        saveFinish = false;
        camera.stopPreview();
        setButtonState(3);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                photoPath = FileUtils.getUploadPhotoFile(context);
                // The rotation comes from the sensor helper, which still holds -1 if no
                // orientation has been reported yet.
                FileUtils.savePhoto(photoPath, data, cameraManager.isCameraFrontFacing(), mySensorHelper.mOrientation);
                saveFinish = true;
            }
        });
    }

    /**
     * Makes playback loop: when a clip ends, the progress ticks restart and the player starts
     * again.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (!mediaPlayer.isPlaying()) {
            startPlay(mediaPlayer.getDuration());
            mediaPlayer.start();
        }
    }

    /**
     * Called once the player is prepared, so the progress bar is sized from the real clip length.
     */
    @Override
    public void onDuration(int duration) {
        startPlay(duration);
    }


    /**
     * Turns device orientation degrees into a value 0 to 3 read by onPictureTaken when saving
     * photos; it starts at -1 and is written on the sensor callback.
     */
    public static class MySensorHelper {
        private String DEBUG_TAG = "MySensorHelper";
        public int mOrientation = -1;
        private final OrientationEventListener mOrientationListener;

        public MySensorHelper(Activity activity) {
            // 旋转相关
            mOrientationListener = new OrientationEventListener(activity,
                    SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(final int orientation) {
                    Log.v(DEBUG_TAG, "Orientation changed to " + orientation);
                    // 按角度区间映射为 0~3 的方向值
                    if ((orientation > 0 && orientation <= 45) || (orientation > 315 && orientation <= 360)) {
                        mOrientation = 0;
                    } else if (90 < orientation && orientation <= 135) {
                        mOrientation = 3;
                    } else if (225 >= orientation && orientation > 135) {
                        mOrientation = 2;
                    } else if (225 < orientation && orientation <= 315) {
                        mOrientation = 1;
                    }
                }
            };
            // The listener is enabled only when the device can report orientation; otherwise
            // mOrientation stays -1.
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();//检测
            } else {
                mOrientationListener.disable();//不检测
            }

        }

        /**
         * Called from onDestroy so sensor updates stop with the activity.
         */
        public void disable() {
            mOrientationListener.disable();
        }
    }
}
