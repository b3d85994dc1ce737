/*
 * Drives recording through the shared RecorderManager and a Chronometer that stands for elapsed
 * time. While recording, the SeekBar shows progress against the 120-second limit. During playback
 * it shows progress against the recorded length. recordedSeconds is taken from the timer at each
 * pause and is the length that save checks and playback scales against. Each action enables only
 * the buttons valid in the next state, and the host's save and clear buttons are switched through
 * OnRecordListener.
 */
package com.pelnonor.pandateacher.classrecord.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelnonor.pandalibrary.common.utils.StorageUtils;
import com.pelnonor.pandalibrary.record.MediaManager;
import com.pelnonor.pandalibrary.record.RecorderManager;
import com.pelnonor.pandateacher.R;

/**
 * 课堂反馈页里的录音条：录音（最长 120 秒，可暂停/继续）、试听、重录、保存。
 * 保存后 getFilePath / getFileDuration 给出录音文件和秒数；清除后二者复位。
 * 保存、清除两个按钮在宿主页面上，通过 OnRecordListener 告诉宿主何时显示。
 */
public class RecordManager extends LinearLayout {

    @BindView(R.id.record_sb)
    SeekBar seekBar;
    @BindView(R.id.record_play)
    Button playRecord;
    @BindView(R.id.record_goon)
    Button record;
    @BindView(R.id.record_reset)
    Button repeatRecord;
    @BindView(R.id.record_save)
    Button saveRecord;
    @BindView(R.id.timer)
    Chronometer recordTimer;

    private RecorderManager recorder;
    private boolean isRecording = false;
    /**
     * Seconds recorded as of the last pause; reset to 0 by resetRecord.
     */
    private int recordedSeconds;
    /**
     * When the timer was last stopped, used by resumeTimer to leave out paused time; 0 means never
     * stopped.
     */
    private long pausedAt;
    private String filePath;
    /**
     * Seconds of the saved file, capped at 120; 0 until saved.
     */
    private int fileDuration;
    private OnRecordListener onRecordListener;

    public RecordManager(Context context) {
        this(context, null);
    }

    public RecordManager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_record_manager, this);
        ButterKnife.bind(this);
    }

    /**
     * 有录音权限后调用：准备录音器，只有录音按钮可用
     */
    public void init() {
        // Until this runs recorder is null, so save and clear return early.
        recorder = RecorderManager.getInstance(StorageUtils.getRecordDirectory(getContext()).getAbsolutePath());
        setViewsEnabled(false, playRecord, seekBar, repeatRecord, saveRecord);
        setViewsEnabled(true, record);
        recordTimer.setOnChronometerTickListener(chronometer -> onTimerTick());
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileDuration() {
        return fileDuration;
    }

    @OnClick({R.id.record_goon, R.id.record_play, R.id.record_reset, R.id.record_save})
    public void viewClicked(View view) {
        switch (view.getId()) {
            case R.id.record_save:
                save();
                break;
            case R.id.record_reset:
                clear();
                break;
            case R.id.record_goon:
                toggleRecord();
                break;
            case R.id.record_play:
                playRecord();
                break;
            default:
                break;
        }
    }

    /**
     * 保存录音：不足 30 秒不保存
     */
    public void save() {
        if (recorder == null) {
            return;
        }
        // recordedSeconds only changes on pause, so seconds recorded since the last pause do not
        // count here.
        if (recordedSeconds < 30) {
            new AlertDialog.Builder(getContext())
                    .setMessage(getContext().getString(R.string.alert_save_record))
                    .setPositiveButton(getContext().getString(R.string.alert_positive_save), null)
                    .create()
                    .show();
            return;
        }
        // Playback and recording stop before release, so the kept file is complete.
        stopPlayback();
        if (isRecording) {
            pauseRecord();
        }
        recorder.release();
        filePath = recorder.getAudioPath();
        // Example: recordedSeconds 125 gives fileDuration 120.
        fileDuration = Math.min(recordedSeconds, 120);
        record.setText(getContext().getString(R.string.start_record));
        setViewsEnabled(false, record, repeatRecord, saveRecord);
        setViewsEnabled(true, playRecord);
        if (onRecordListener != null) {
            onRecordListener.setSaveVisible(false);
            onRecordListener.setClearVisible(true);
        }
    }

    /**
     * 确认后清除录音，可重新录
     */
    public void clear() {
        if (recorder == null) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(getContext().getString(R.string.alert_reset_record))
                .setPositiveButton(getContext().getString(R.string.alert_positive_reset), (dialog, which) -> resetRecord())
                .setNegativeButton(getContext().getString(R.string.cancel_text), null)
                .create()
                .show();
    }

    private void resetRecord() {
        stopPlayback();
        // cancel stops the recorder and deletes its file, so a new recording starts from scratch.
        recorder.cancel();
        isRecording = false;
        recordedSeconds = 0;
        pausedAt = 0;
        filePath = null;
        fileDuration = 0;
        record.setText(getContext().getString(R.string.start_record));
        resetTimer();
        seekBar.setProgress(0);
        setViewsEnabled(false, playRecord, repeatRecord, saveRecord);
        setViewsEnabled(true, record);
        if (onRecordListener != null) {
            onRecordListener.setClearVisible(false);
        }
    }

    /**
     * 页面销毁时停止播放和录音
     */
    public void release() {
        recordTimer.stop();
        MediaManager.release();
        if (recorder != null) {
            // cancel deletes the file at the recorder's current path, and save and clear do
            // nothing afterwards.
            recorder.cancel();
            recorder = null;
        }
    }

    private void toggleRecord() {
        // isStarted is true from the first start until release or cancel, so this branch switches
        // between paused and recording.
        if (recorder.isStarted()) {
            if (isRecording) {
                pauseRecord();
            } else {
                recorder.resume();
                isRecording = true;
                updateRecordButton(true);
                resumeTimer();
                setViewsEnabled(false, repeatRecord, saveRecord, playRecord);
                if (onRecordListener != null) {
                    onRecordListener.setSaveVisible(false);
                }
            }
        } else {
            // true deletes the file of any earlier recording before the new one opens.
            recorder.startRecorder(true);
            startTimer();
            updateRecordButton(true);
            isRecording = true;
            setViewsEnabled(false, repeatRecord, saveRecord, playRecord);
        }
    }

    private void pauseRecord() {
        stopTimer();
        recorder.pause();
        // Taken after stopTimer, so paused time never counts.
        recordedSeconds = getElapsedSeconds();
        updateRecordButton(false);
        isRecording = false;
        setViewsEnabled(true, repeatRecord, saveRecord, playRecord);
        if (onRecordListener != null) {
            onRecordListener.setSaveVisible(true);
        }
    }

    private void playRecord() {
        stopPlayback();
        // Plays the recorder's current file, saved or not; the callback runs when playback ends.
        MediaManager.playSound(recorder.getAudioPath(), mp -> {
            MediaManager.release();
            seekBar.setProgress(100);
            stopTimer();
            setViewsEnabled(true, playRecord);
            // 保存后只能试听
            if (filePath == null) {
                setViewsEnabled(true, record, repeatRecord, saveRecord);
                if (recordedSeconds >= 2 * 60) {
                    setViewsEnabled(false, record);
                }
            }
        });
        // 试听时计时器从 0 开始，进度按录音长度计
        startTimer();
        setViewsEnabled(false, record, repeatRecord, playRecord);
    }

    private void onTimerTick() {
        // The limit applies only while not playing, since playback restarts the timer from 0.
        if (getElapsedSeconds() >= 2 * 60 && !MediaManager.isPlaying()) {
            if (recorder.isStarted() && isRecording) {
                pauseRecord();
            }
            recordTimer.stop();
            seekBar.setProgress(100);
            setViewsEnabled(false, record);
            return;
        }
        // 录音时按 120 秒计进度，试听时按录音长度计
        if (!MediaManager.isPlaying()) {
            // Example: 30 seconds into recording gives 30 / 120 = 25 percent; during playback of a
            // 40-second recording, 10 seconds in also gives 25.
            updateProgress(120);
        } else {
            updateProgress(recordedSeconds);
        }
    }

    private void startTimer() {
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();
    }

    private void stopTimer() {
        pausedAt = SystemClock.elapsedRealtime();
        recordTimer.stop();
    }

    private void resetTimer() {
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.stop();
    }

    private void resumeTimer() {
        // Moves the base forward by the paused time. Example: paused at 40 seconds and resumed 10
        // seconds later, the base moves 10 seconds, so the timer reads 40 again.
        if (pausedAt != 0) {
            long elapsed = SystemClock.elapsedRealtime() - pausedAt;
            recordTimer.setBase(recordTimer.getBase() + elapsed);
        } else {
            recordTimer.setBase(SystemClock.elapsedRealtime());
        }
        recordTimer.start();
    }

    private void stopPlayback() {
        if (MediaManager.isPlaying()) {
            MediaManager.release();
        }
    }

    private int getElapsedSeconds() {
        // Whole seconds since the timer base, rounded down.
        return (int) ((SystemClock.elapsedRealtime() - recordTimer.getBase()) / 1000);
    }

    private void updateProgress(int time) {
        // Guards against a zero length, such as playback when recordedSeconds is still 0.
        if (time <= 0) {
            return;
        }
        // Can pass 100, so the timer is stopped below once playback or recording reaches the full
        // length.
        int value = (int) (((float) getElapsedSeconds()) / time * 100);
        seekBar.setProgress(value);
        if (value >= 100) {
            recordTimer.stop();
        }
    }

    private void updateRecordButton(boolean recording) {
        Drawable drawable;
        if (recording) {
            record.setText("");
            drawable = getResources().getDrawable(R.drawable.mic_pause);
        } else {
            record.setText(getContext().getString(R.string.goon_record));
            drawable = getResources().getDrawable(R.drawable.mic);
        }
        // setCompoundDrawables draws nothing without bounds, so the drawable's own size is set
        // first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        record.setCompoundDrawables(null, drawable, null, null);
    }

    private void setViewsEnabled(boolean enabled, View... views) {
        for (View view : views) {
            view.setEnabled(enabled);
        }
    }

    /**
     * 宿主页面上保存、清除按钮的显示
     */
    public interface OnRecordListener {
        void setSaveVisible(boolean visible);

        void setClearVisible(boolean visible);
    }
}
