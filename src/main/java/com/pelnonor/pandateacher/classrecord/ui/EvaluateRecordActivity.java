/*
 * Lets a teacher record a voice evaluation of up to two minutes while paging through images, play
 * it back and upload it, returning the URL and duration to the caller. A Chronometer drives the
 * screen: its per-second tick advances the seek bar for both recording and playback and enforces
 * the 120-second limit. Recording moves through start, pause and resume on RecorderManager, and
 * recordedSeconds is captured only on pause. Saving needs at least 30 seconds and then passes the
 * audio to the presenter for conversion. onAudioConverted stores the converted path, which
 * onTokenReceived later uploads to Qiniu before finishing with result code 10000.
 */
package com.pelnonor.pandateacher.classrecord.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.storage.UploadManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandalibrary.classroom.PandaViewPager;
import com.pelnonor.pandalibrary.common.utils.PermissionHelper;
import com.pelnonor.pandalibrary.common.utils.StorageUtils;
import com.pelnonor.pandalibrary.record.MediaManager;
import com.pelnonor.pandalibrary.record.RecorderManager;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.classrecord.adapter.ImagePagerAdapter;
import com.pelnonor.pandateacher.classrecord.bean.ImageBean;
import com.pelnonor.pandateacher.classrecord.presenter.EvaluateRecordPresenter;
import com.pelnonor.pandateacher.classrecord.view.UploadContract;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;

import java.io.File;
import java.util.List;

public class EvaluateRecordActivity extends BaseActivity implements UploadContract.UploadView {

  @BindView(R.id.textView)
  TextView textView;
  @BindView(R.id.tv_navigation_text)
  TextView navigationTitle;
  @BindView(R.id.viewpager_music_picture)
  PandaViewPager viewpagerMusicPicture;
  @BindView(R.id.textView_indicator_current)
  TextView textViewIndicatorCurrent;
  @BindView(R.id.textView_indicator_total)
  TextView textViewIndicatorTotal;
  @BindView(R.id.record_sb)
  SeekBar seekBar;
  @BindView(R.id.record_goon)
  Button record;
  @BindView(R.id.record_play)
  Button playRecord;
  @BindView(R.id.record_save)
  Button saveRecord;
  @BindView(R.id.timer)
  Chronometer recordTimer;
  @BindView(R.id.record_reset)
  Button repeatRecord;
  private boolean isRecording = false;//默认没在录音
  private RecorderManager recorder;//录音管理类

  private PermissionHelper permissionHelper;
  /**
   * Recording length in whole seconds as of the last pause; it is the denominator for playback
   * progress and the duration returned on upload.
   */
  private int recordedSeconds;
  /**
   * Page shown in the indicator; initIndicator sets it to 1 and onPageChanged sets it to the
   * zero-based position.
   */
  private int currentPage;
  /**
   * Absolute path of the record directory, shared by the recorder and the audio conversion.
   */
  private String recordDirectory;
  /**
   * elapsedRealtime when the timer last stopped; 0 means it has never stopped, which resumeTimer
   * treats as a fresh start.
   */
  private long pausedAt;
  private EvaluateRecordPresenter presenter = new EvaluateRecordPresenter();
  /**
   * Set by onAudioConverted and read by onTokenReceived, so the upload expects conversion to have
   * finished first.
   */
  private String convertedPath;

  /**
   * Returns the presenter created in the field initializer rather than building a new one.
   */
  @Override
  protected EvaluateRecordPresenter createPresenter() {
    return getPresenter();
  }

  @Override
  public void initView() {
    permissionHelper = new PermissionHelper(this);
    navigationTitle.setText(getString(R.string.evaluate_record));
    // Every control starts disabled; only the record button is enabled again, once the audio
    // permission is confirmed.
    setViewsEnabled(false, playRecord, seekBar, repeatRecord, saveRecord, record);
    File recordDir = StorageUtils.getRecordDirectory(this);
    recordDirectory = recordDir.getAbsolutePath();
    recorder = RecorderManager.getInstance(recordDirectory);

    // The Chronometer calls this about once per second while it runs, so it both moves the seek
    // bar and enforces the 120-second cap.
    recordTimer.setOnChronometerTickListener(chronometer -> {
      Logger.t("EvaluateRecordActivity").d("initViews->%s", getElapsedSeconds());

      // At 120 seconds an ongoing recording is paused, which also stores recordedSeconds, and the
      // record button is disabled so the cap cannot be passed.
      if (getElapsedSeconds() >= 2 * 60) {

        if (recorder.isStarted() && isRecording) {
          pauseRecord();
        }
        recordTimer.stop();
        seekBar.setProgress(100);
        setViewsEnabled(false, record);
        return;
      }

      //可能在录音，也可能在播放录音
      if (!MediaManager.isPlaying()) {
        // Recording case: progress is elapsed time out of 120, so 60 seconds shows 50.
        updateProgress(120);
      } else {
        // Playback case: progress is measured against the recorded length, so 20 seconds into a
        // 40-second recording shows 50.
        updateProgress(recordedSeconds);
      }
    });

    //setup viewPager
    String pic_list_str = getIntent().getStringExtra("pic_list_str");
    // Images arrive as a JSON array of ImageBean in the pic_list_str extra; with no extra the
    // pager stays without an adapter.
    if (!TextUtils.isEmpty(pic_list_str)) {
      List<ImageBean> picList = new Gson().fromJson(pic_list_str, new TypeToken<List<ImageBean>>() {
      }.getType());
      setupImagePager(picList);
    }

    checkRecordPermission();
  }

  protected EvaluateRecordPresenter getPresenter() {
    return presenter;
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_evaluate_record;
  }


  /************************** 音频权限处理 ******************************/
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwarded so the PermissionHelper callback set up in requestAudioPermission can run.
    permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onUploadError() {
    dismissLoadingDialog();
  }

  @Override
  public void onTokenReceived(QiNiuTokenModel model) {


    // Caps the reported duration at 120 seconds.
    if (recordedSeconds > 120) {
      recordedSeconds = 120;
    }
    File file = new File(convertedPath);
    if (!file.exists()) {
      ToastUtils.showError(R.string.error_upload_radio);
      dismissLoadingDialog();
      return;
    }
    // Buckets the file by its name: abcd1234.mp3 becomes /radio/ab/cd/abcd1234.mp3. This path is
    // appended to the token's folder to form the storage key and to its base URL to form the
    // public address.
    String currentPath = "/radio/" + file.getName().substring(0, 2) + "/" + file.getName().substring(2, 4) + "/" + file.getName();
    String key = model.getFileFolder() + currentPath;
    UploadManager uploadManager = new UploadManager();
    // The last argument passes no upload options; the completion handler decides the outcome from
    // the response info.
    uploadManager.put(convertedPath, key, model.getUptoken(), ((key1, info, response) -> {
      if (info.isOK()) {
        String complete = model.getBaseurl() + currentPath;
        Logger.t("EvaluateRecordActivity").d("complete->%s", complete);
        Intent data = new Intent();
        data.putExtra("voice_url", complete);
        data.putExtra("audioDuration", recordedSeconds);
        // On success the caller receives result code 10000 with voice_url and audioDuration. On
        // failure the screen stays open and only an error is shown.
        setResult(10000, data);
        dismissLoadingDialog();
        finish();
      } else {
        ToastUtils.showError(R.string.error_upload_radio);
        dismissLoadingDialog();
      }

    }), null);
  }

  @Override
  public void onAudioConverted(String filePath) {
    convertedPath = filePath;
  }

  /**
   * Butter Knife routes the four buttons here, and the clicked view's id selects the action.
   */
  @OnClick({R.id.record_goon, R.id.record_play, R.id.record_reset, R.id.record_save})
  public void viewClicked(View view) {
    switch (view.getId()) {
      case R.id.record_save:
        saveRecording();//录音保存--压缩传入本地
        break;
      case R.id.record_reset:
        resetRecord();//重新录音
        break;
      case R.id.record_goon:
        toggleRecord();//录音开始--录音结束
        break;
      case R.id.record_play:
        playRecord();
        break;
      default:
        break;
    }
  }

  /**
   * 返回，展示提示框
   *
   * @param view view
   */
  @Override
  public void back(View view) {
    // recordedSeconds is only updated on pause, so a recording still in progress is detected
    // through isRecording.
    if (recordedSeconds != 0 || isRecording) {
      // Confirming simply finishes the screen without saving; cancelling leaves everything as it
      // was.
      new AlertDialog.Builder(this).
        setMessage(getString(R.string.alert_finish_evaluate_record)).
        setPositiveButton(getString(R.string.alert_positive_finish), (dialog, which) -> {
          finish();
          SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }).
        setNegativeButton(getString(R.string.cancel_text), null).
        create().
        show();
    } else {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    //页面销毁的时候停止播放和录音
    MediaManager.release();
    // Playback and recording are both stopped here so nothing keeps running after the screen is
    // destroyed.
    if (recorder != null) {
      recorder.cancel();
      recorder = null;
    }
  }

  /**
   * 设置viewPager
   *
   * @param list list
   */
  private void setupImagePager(List<ImageBean> list) {
    ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this, list);
    viewpagerMusicPicture.setAdapter(imagePagerAdapter);
    bindPageListener(viewpagerMusicPicture);
    // The indicator is set only when there is at least one image; an empty list leaves its text
    // unchanged.
    if (list.size() != 0) {
      initIndicator(list.size());
    }
  }

  /**
   * 保存录音并转码
   */
  private void saveRecording() {
    // Recordings under 30 seconds are refused with a notice. recordedSeconds changes only on
    // pause, so during recording it holds the value from the last pause.
    if (recordedSeconds < 30) {
      new AlertDialog.Builder(this).
        setMessage(getString(R.string.alert_save_record)).
        setPositiveButton(getString(R.string.alert_positive_save), null).
        create().
        show();
      return;
    }

    // Playback is stopped and a running recording is paused, which updates recordedSeconds, before
    // the recorder is released and its file is sent for conversion.
    showLoadingDialog();
    if (MediaManager.isPlaying()) {
      MediaManager.release();
    }
    if (isRecording) {
      pauseRecord();
    }
    recorder.release();
    //转码
    record.setText(getString(R.string.start_record));
    presenter.convertAudio(recorder.getAudioPath(), recordDirectory);
  }

  /**
   * 重新录音，展示提示框
   */
  private void resetRecord() {
    // Nothing happens unless confirmed. Then the recorder is cancelled, the timer is zeroed and
    // the controls return to their not-yet-recorded state.
    new AlertDialog.Builder(this).
      setMessage(getString(R.string.alert_reset_record)).
      setPositiveButton(getString(R.string.alert_positive_reset), (dialog, which) -> {
        recorder.cancel();
        record.setText(getString(R.string.start_record));
        resetTimer();
        setViewsEnabled(false, playRecord, saveRecord);
        setViewsEnabled(true, record);
        seekBar.setProgress(0);
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
      }).setNegativeButton(getString(R.string.cancel_text), null).
      create().
      show();

  }

  /**
   * Three cases: if not started, a new recording begins with a fresh timer; if started and
   * recording, it pauses; if started and paused, it resumes and shifts the timer so paused time is
   * not counted.
   */
  private void toggleRecord() {
    //判断状态，判断文字
    if (recorder.isStarted()) {
      //如果已经开始，则暂停或开始录音
      if (isRecording) {
        //正在录音
        pauseRecord();
      } else {
        //重新开始录音
        recorder.resume();
        isRecording = true;
        updateRecordButton(true);
        resumeTimer();
        setViewsEnabled(false, repeatRecord, saveRecord, playRecord);
      }
    } else {
      recorder.startRecorder(true);
      startTimer();
      updateRecordButton(true);
      isRecording = true;
      setViewsEnabled(false, repeatRecord, saveRecord, saveRecord);
    }
  }

  /**
   * 暂停录音
   */
  private void pauseRecord() {
    // The timer is stopped first so pausedAt is recorded, then recordedSeconds is read from it.
    // For example, 10 s recorded, a pause, a resume 5 s later and 8 s more gives 18.
    stopTimer();
    recorder.pause();
    recordedSeconds = getElapsedSeconds();
    updateRecordButton(false);
    isRecording = false;
    setViewsEnabled(true, repeatRecord, saveRecord, playRecord);
  }

  /**
   * Any current playback is released first, so tapping play always starts from the beginning.
   */
  private void playRecord() {
    stopPlayback();
    MediaManager.playSound(recorder.getAudioPath(), mp -> {
      mp.start();
      // The timer restarts from zero to count playback time, which the tick listener compares with
      // recordedSeconds.
      startTimer();
      setViewsEnabled(false, record, repeatRecord, playRecord);
      setViewsEnabled(true, saveRecord);
    }, mp -> {
      // On completion the bar is filled, the timer is stopped and the controls are enabled again;
      // record stays disabled once the timer reads 120 seconds or more.
      MediaManager.release();
      seekBar.setProgress(100);
      stopTimer();
      setViewsEnabled(true, record, repeatRecord, saveRecord, playRecord);
      if (getElapsedSeconds() >= 2 * 60) {
        setViewsEnabled(false, record);
      }
    }, this);
  }

  /*************************** 录音处理 ****************************/
  private void checkRecordPermission() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      requestAudioPermission();
    } else {
      setViewsEnabled(true, record);
    }
  }

  private void requestAudioPermission() {
    // Granting enables the record button; denying shows a dialog that offers the app's settings
    // page.
    permissionHelper.request(getString(R.string.request_audio_permission), new PermissionHelper.PermissionCallback() {
      @Override
      public void onGranted(String... permissions) {
        setViewsEnabled(true, record);
      }

      @Override
      public void onDenied(String... permissions) {
        showPermissionDeniedDialog();
      }
    }, Manifest.permission.RECORD_AUDIO);
  }

  private void showPermissionDeniedDialog() {
    new AlertDialog.Builder(this).
      setMessage(getString(R.string.request_audio_permission)).
      setPositiveButton(getString(R.string.setting), (dialog, which) -> {
        openAppSettings(dialog, which);
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
      }).
      setNegativeButton(getString(R.string.cancel_text), null).
      create().
      show();
  }

  @SensorsDataInstrumented
  private void openAppSettings(DialogInterface dialog, int which) {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", getPackageName(), null);
    intent.setData(uri);
    startActivity(intent);
  }

  /*************************** 计时处理 ****************************/
  private void startTimer() {
    // Setting the base to now makes elapsed time count from zero.
    recordTimer.setBase(SystemClock.elapsedRealtime());
    recordTimer.start();
  }

  private void stopTimer() {
    // Saved so resumeTimer can tell how long the timer was stopped.
    pausedAt = SystemClock.elapsedRealtime();
    recordTimer.stop();
  }

  /**
   * Zeroes the display without starting the timer; pausedAt is left unchanged.
   */
  private void resetTimer() {
    recordTimer.setBase(SystemClock.elapsedRealtime());
    recordTimer.stop();
  }

  private void resumeTimer() {
    // Moving the base forward by the stopped time keeps the count continuous: stopped at 10 s and
    // resumed 5 s later, the base moves 5 s and the display carries on from 10.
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
    // Whole seconds, truncated: 119,900 ms gives 119, so the 120-second cap fires only after a
    // full 120 s.
    return (int) ((SystemClock.elapsedRealtime() - recordTimer.getBase()) / 1000);
  }

  /*************************** 录音按钮处理 ****************************/
  private void updateRecordButton(boolean recording) {
    Drawable drawable;
    // While recording, the button shows a pause icon with no text; otherwise it shows the mic icon
    // with the continue label.
    if (recording) {
      record.setText("");
      drawable = getResources().getDrawable(R.drawable.mic_pause);
      record.setCompoundDrawables(null, drawable, null, null);
    } else {
      record.setText(getString(R.string.goon_record));
      drawable = getResources().getDrawable(R.drawable.mic);
    }
    // setCompoundDrawables draws with the drawable's own bounds, so they are set to its minimum
    // size first; otherwise the bounds would be empty.
    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    record.setCompoundDrawables(null, drawable, null, null);
  }

  private void setViewsEnabled(boolean enabled, View... views) {
    for (View view : views) {
      view.setEnabled(enabled);
    }
  }

  private void bindPageListener(PandaViewPager viewpager) {
    viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        onPageChanged(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {


      }
    });
  }

  private void onPageChanged(int position) {
    currentPage = position;
    // The indicator is one-based: position 0 shows 1.
    textViewIndicatorCurrent.setText(String.valueOf(currentPage + 1));
  }

  private void initIndicator(int count) {
    // Starts the indicator at page 1 of count.
    currentPage = 1;
    textViewIndicatorCurrent.setText(String.valueOf(currentPage));
    textViewIndicatorTotal.setText(String.valueOf(count));
  }

  private void updateProgress(int time) {
    // Float division keeps the fraction before scaling, and the result is truncated: 59 of 120
    // seconds gives 49.
    int value = (int) (((float) getElapsedSeconds()) / time * 100);
    seekBar.setProgress(value);
    // Reaching 100 stops the timer, which also ends further ticks.
    if (value >= 100) {
      recordTimer.stop();
    }
  }
}
