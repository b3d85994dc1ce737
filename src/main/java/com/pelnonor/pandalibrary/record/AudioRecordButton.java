/*
 * A hold-to-talk recording button. A first-finger press asks AudioManager to prepare, through
 * mStateHandler; AudioManager's wellPrepared callback then opens the recording dialog and starts a
 * timer thread that adds 0.1 s to mTime every 100 ms and posts volume updates. Sliding outside the
 * button's width, or more than 50 px above or below it, switches to cancel mode. Lifting the
 * finger discards recordings shorter than 3 s, otherwise it passes the time and file path to the
 * listener. The handler stops recording once the time limit passes. reset() clears the flags that
 * the touch code, the handler and the timer thread share.
 */
package com.pelnonor.pandalibrary.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.common.utils.StorageUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 录音控件按钮
 */
public class AudioRecordButton extends AppCompatButton implements AudioManager.AudioStageListener {

    /**
     * Button states; changeState only acts when the state actually changes.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;

    private static final String LOG_TAG = "AudioRecordButton";
    private int mCurrentState = STATE_NORMAL;
    private DialogManager mDialogManager;
    private boolean isRecording = false;// 是否正在录音,防止没有准备好就取消录音

    /**
     * Margin in pixels beyond the top and bottom edges that still counts as staying on the button.
     */
    private static final int DISTANCE_Y_CANCEL = 50;// 用于判断是否取消录音

    private AudioManager mAudioManager;// 用于准备音频，录音文件开启，音量大小检测
    private boolean canTouch = false;//是否会被点击
    /**
     * Message codes handled only by mStateHandler.
     */
    private static final int MSG_AUDIO_PREPARE = 0x110;
    private static final int MSG_AUDIO_START_RECORD = 0x111;
    private static final int MSG_VOICE_CHANGE = 0x112;
    private static final int MSG_VOICE_STOP = 0x004;
    private static final int MSG_DIALOG_DIMISS = 0x113;
    /**
     * Written by the timer thread and read on the handler side; reset sets it back to 0.
     */
    private float mTime = 0;// 已录音时长（秒）
    private boolean mReady;// 是否已经准备好
    private boolean isOverTime = false; // 是否已超过最大录音时长

    /**
     * The timer thread stops once mTime exceeds this value, so a recording lasts a little over 300
     * s at most.
     */
    private int mMaxRecordTime = 300; // 最大录音限制5分钟
    /**
     * The remaining seconds are truncated to an int, so with 1 the check passes only when the
     * value reaches 0; for example mTime 299.4 gives (int) 0.6 = 0, which vibrates.
     */
    private int mRemainedTime = 1; // 剩余秒数低于该值时震动提示
    private Vibrator vibrator;// 震动

    /**
     * Starts false, so until setHasRecordPromission(true) is called, every press shows the
     * permission tip instead of recording.
     */
    private boolean mHasRecordPromission = false;// 是否有录制权限
    /**
     * Cleared on press before preparing and set again only in reset, so a second press cannot
     * queue another prepare while one is pending.
     */
    private boolean canRecord = true;
    /**
     * Makes the vibration fire once per recording; reset clears it.
     */
    boolean isShcok;

    public boolean isHasRecordPermission() {
        return mHasRecordPromission;
    }

    public void setHasRecordPromission(boolean hasRecordPromission) {
        this.mHasRecordPromission = hasRecordPromission;
    }

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDialogManager = new DialogManager(context);
        // Registering this button as the listener is what routes wellPrepared calls back here.
        mAudioManager = AudioManager.getInstance(StorageUtils.getRecordDir(context).toString());
        mAudioManager.setOnAudioStageListener(this);
    }

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);
    }

    private AudioFinishRecorderListener mListener;

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    /**
     * 取消音频状态监听
     */
    public void setCancelAudioListener() {
        // After this, wellPrepared no longer reaches this button, so presses neither open the
        // recording dialog nor start the timer.
        mAudioManager.setOnAudioStageListener(null);
    }

    @Override
    public void wellPrepared() {
        // Posted rather than run directly, so the dialog and timer start happen in the handler's
        // thread, in order after the prepare message.
        mStateHandler.sendEmptyMessage(MSG_AUDIO_START_RECORD);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                Logger.t(LOG_TAG).d("onTouchEvent:ACTION_DOWN");
                // Only the pointer with id 0 starts a recording; extra fingers are ignored here.
                if (event.getPointerId(event.getActionIndex()) == 0) {
                    canTouch = true;
                    // Keeps a scrolling parent from taking the gesture while the button is held;
                    // reset gives it back.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    boolean hasPermission = isHasRecordPermission();
                    boolean canRecord = isCanRecord();
                    if (hasPermission && canRecord) {
                        setCanRecord(false);
                        // Drops a pending dismissal from an earlier too-short recording so it
                        // cannot close the new dialog.
                        mStateHandler.removeMessages(MSG_DIALOG_DIMISS);
                        mStateHandler.sendEmptyMessage(MSG_AUDIO_PREPARE);//开始准备音频录制
                    } else {
                        showNoPermissionTips();
                    }
                    // Forcing NORMAL first makes the next changeState(STATE_RECORDING) act even if
                    // the state was already RECORDING; isRecording is still false, so it only
                    // restyles the button.
                    mCurrentState = STATE_NORMAL;
                    changeState(STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.t(LOG_TAG).d("onTouchEvent:ACTION_MOVE");
                // Moves before wellPrepared has set isRecording are ignored.
                if (canTouch && isRecording) {
                    // 根据x，y的坐标，判断是否想要取消
                    int pointerActionIndex = event.findPointerIndex(0);
                    if (wantToCancel((int) event.getX(pointerActionIndex),
                            (int) event.getY(pointerActionIndex))) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        if (!isOverTime) {
                            changeState(STATE_RECORDING);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                Logger.t(LOG_TAG).d("onTouchEvent:ACTION_UP");
                // Lifting a secondary finger leaves the recording running.
                if (event.getPointerId(event.getActionIndex()) != 0) {
                    Logger.t(LOG_TAG).d("onTouchEvent:ACTION_UP->drop this");
                    break;
                }
                canTouch = false;
                // 已超时时不再执行录音结束逻辑
                if (!isOverTime) {
                    if (mCurrentState == STATE_RECORDING) {

                        // For example, a 2.5 s hold shows the too-short dialog, deletes the file,
                        // and dismisses the dialog 1300 ms later.
                        if (mTime < 3.0f) {
                            mDialogManager.tooShort();
                            if (mAudioManager != null) {
                                mAudioManager.cancel();
                                mStateHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1300);
                            }

                        } else {
                            // 正常录制结束
                            mDialogManager.dismissDialog();
                            mAudioManager.release();// 释放录音资源
                            if (mListener != null) {
                                mListener.onFinished(mTime, mAudioManager.getCurrentFilePath());// 回调录制完毕的方法
                            }
                        }

                    } else if (mCurrentState == STATE_WANT_TO_CANCEL) {
                        // 取消时放弃录制的音频文件
                        mAudioManager.cancel();
                        mDialogManager.dismissDialog();
                    }

                }

                // Clearing isRecording inside reset also ends the timer thread's loop.
                reset();// 恢复标志位
                break;

            default:
                // 当发生意外的时候，将内容重置
                Logger.t(LOG_TAG).d("onTouchEvent:reset" + action);
                // After the 300 s stop the state is NORMAL and the file already went to the listener.
                if (action == MotionEvent.ACTION_CANCEL && mCurrentState != STATE_NORMAL) {
                    canTouch = false;
                    mAudioManager.cancel();
                    mDialogManager.dismissDialog();
                }
                reset();
                break;
        }

        return super.onTouchEvent(event);
    }

    public boolean isCanRecord() {
        return canRecord;
    }

    public void setCanRecord(boolean canRecord) {
        this.canRecord = canRecord;
    }

    /**
     * Serialises preparation, dialog updates and the time-limit stop; the timer thread talks to
     * the UI only through these messages.
     */
    private Handler mStateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARE:
                    mAudioManager.prepareAudio();// 开启准备
                    break;
                case MSG_AUDIO_START_RECORD:
                    mDialogManager.showRecordingDialog();
                    isRecording = true;
                    // Starts a new timer thread for each recording; it exits when reset clears
                    // isRecording.
                    new Thread(mGetVoiceLevelRunnable).start();
                    break;
                case MSG_VOICE_CHANGE:
                    showRemainedTime();
                    mDialogManager.updateVoiceLevel(mAudioManager.getVoiceLevel(7));
                    break;
                case MSG_VOICE_STOP:
                    // Runs when the timer thread passes mMaxRecordTime: it ends the recording,
                    // hands the file to the listener, then resets, which returns the state to
                    // NORMAL.
                    isOverTime = true;
                    mDialogManager.dismissDialog();
                    mAudioManager.release();
                    mListener.onFinished(mTime, mAudioManager.getCurrentFilePath());// 录制完毕的回调
                    reset();
                    break;
                case MSG_DIALOG_DIMISS:
                    mDialogManager.dismissDialog();
                    break;
            }
        }
    };

    private void showRemainedTime() {
        Logger.t(LOG_TAG).d("showRemainedTime");
        // For example, mTime 12.3 gives 287.7, truncated to 287, and the dialog shows 287 seconds
        // left.
        int remainedTime = (int) (mMaxRecordTime - mTime);
        if (remainedTime < mRemainedTime && !isShcok) {
            isShcok = true;
            doShock();
        }
        mDialogManager.getTipsTxt().setText("还可以说" + remainedTime + "秒\n松开结束录音");
    }

    @SuppressLint("MissingPermission")
    private void doShock() {
        vibrator = (Vibrator) getContext().getSystemService(getContext().VIBRATOR_SERVICE);
        long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启
        vibrator.vibrate(pattern, -1);           // -1 表示不重复
    }

    /**
     * 没有权限的时候提示
     */
    private void showNoPermissionTips() {
        // API 23 and later need runtime permissions, so a string event goes to the default
        // EventBus for some subscriber to request them; older versions show a toast.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            EventBus.getDefault().post("EVENT_CHECK_RECORD_PERMISSION");
        } else {
            ToastUtils.showLongWithLocation("请授予[麦克风],[本地存储]的访问权限,否则无法进行语音录制", Gravity.CENTER);
        }
    }

    /**
     * 计时并定期刷新音量的线程任务
     */
    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            // The limit is checked before each sleep, so the stop message goes out on the first
            // tick after mTime passes the limit.
            while (isRecording) {
                try {
                    if (mTime > mMaxRecordTime) {
                        //超过了限制时间
                        mStateHandler.sendEmptyMessage(MSG_VOICE_STOP);
                        break;
                    }
                    //delay的时间决定音量刷新的频率
                    Thread.sleep(100);
                    // Elapsed time is counted in sleep ticks, not read from a clock, so delays in
                    // sleeping make mTime lag behind real time.
                    mTime += 0.1f;
                    mStateHandler.sendEmptyMessage(MSG_VOICE_CHANGE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * 恢复状态标志位
     */
    private void reset() {
        isRecording = false;
        changeState(STATE_NORMAL);
        mReady = false;
        mTime = 0;
        isOverTime = false;
        isShcok = false;
        setCanRecord(true);
        // Removes a queued prepare or start message so that a release before preparation finishes
        // does not open the dialog afterwards.
        mStateHandler.removeMessages(MSG_AUDIO_PREPARE);
        mStateHandler.removeMessages(MSG_AUDIO_START_RECORD);
        getParent().requestDisallowInterceptTouchEvent(false);// 把touch_event恢复
    }

    /**
     * 是否想取消录音，水平或者从y={height+50}滑出
     */
    private boolean wantToCancel(int x, int y) {
        // Coordinates are relative to the button; for example, with a height of 100, cancel is
        // triggered when y < -50 or y > 150.
        if (x < 0 || x > getWidth()) {// 判断手指是否移动到了按钮的宽度之外
            return true;
        }
        // 判断手指是否移动到了按钮的上下滑动范围外
        return y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL;
    }

    private void changeState(int state) {
        if (mCurrentState == state) return;
        mCurrentState = state;
        switch (mCurrentState) {
            case STATE_NORMAL:
                setBackgroundResource(R.drawable.radio_btn_shape);
                setTextColor(Color.WHITE);
                break;
            case STATE_RECORDING:
                // 正在录音
                setTextColor(Color.WHITE);
                // The recording dialog is updated only after wellPrepared has started the
                // recording.
                if (isRecording) {
                    mDialogManager.recording();
                }
                setBackgroundResource(R.drawable.radio_btn_shape);
                break;
            case STATE_WANT_TO_CANCEL:
                // 松开取消
                mDialogManager.wantToCancel();
                break;
        }
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    @Override
    public boolean onPreDraw() {
        return false;
    }
}
