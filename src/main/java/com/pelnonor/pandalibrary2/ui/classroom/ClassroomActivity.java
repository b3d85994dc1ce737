/*
 * Abstract base screen for a live or playback lesson, which subclasses complete by supplying the
 * presenter, room type, staff id, exit behaviour and background tick handling. initViews binds the
 * views, reads the lesson parameters from the launching intent, reports them to
 * ClassroomStatReporter, then asks the presenter to initialise components and fetch an IM token.
 * The presenter calls back through the ClassroomView methods: showMessage creates channels,
 * showTunes loads the score, and the loading methods drive one shared progress dialog. Two
 * counters, progressCount and waitFinishCount, decide when that dialog closes and when the
 * activity finishes. A 30-second CountDownTimer force-closes a dialog that stays open too long.
 */
package com.pelnonor.pandalibrary2.ui.classroom;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;
import com.maning.mndialoglibrary.MProgressDialog;
import com.pelnonor.core.component.avchannel.StatusController;
import com.pelnonor.core.component.avchannel.view.VideoLayout;
import com.pelnonor.core.component.staff.StaffComponent;
import com.pelnonor.core.messaging.ClassroomStatReporter;
import com.pelnonor.core.messaging.EventFactory;
import com.pelnonor.core.util.LogFiles;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.core.upload.UploadLogManager;
import com.pelnonor.core.model.MusicListModel;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.ui.base.BaseActivity;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.common.utils.PhoneUtils;
import com.pelnonor.pandalibrary.common.widget.TopRemindView;
import com.pelnonor.pandalibrary2.common.AppHelper;
import com.pelnonor.pandalibrary2.common.DialogFactory;
import com.pelnonor.pandalibrary2.common.ForegroundTracker;
import com.pelnonor.pandalibrary2.common.ScreenshotUtil;
import com.pelnonor.pandalibrary2.common.VideoProfileMapper;
import com.pelnonor.pandalibrary2.ui.classroom.presenter.ClassroomContract;
import com.pelnonor.pandalibrary2.ui.classroom.presenter.ClassroomPresenter;
import com.pelnonor.pandalibrary2.ui.widget.TimerLayout;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class ClassroomActivity extends BaseActivity implements ForegroundTracker.ForegroundListener, ClassroomContract.ClassroomView {


    /**
     * Created views are null until bindViews runs at the start of initViews, so any code that runs
     * earlier must check for null, as setAiTagVisible does.
     */
    protected VideoLayout cameraContainer;
    private FrameLayout staffContainer;       // 用于乐谱的显示
    protected TimerLayout timerLayout;           // 用于下课总时长显示
    private TopRemindView topRemindView;    // 顶部文字提示
    protected ImageView revokeImage;

    protected String teacherId = "";
    protected String userId = "";
    protected int scheduleId;
    protected int videoMode;
    protected int duration;
    protected int waitFinishCount;
    protected int lessonDuration;
    private int dataChannel;    // 数据通道
    /**
     * Built in initViews before the first showLoading, because doShowProgress starts it and
     * onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    private String socketIoFirst, socketIoSecond, socketIoThird;
    protected String imToken;
    /**
     * Number of showLoading calls not yet matched by hideLoading; the dialog is open exactly while
     * this is above zero.
     */
    private int progressCount;
    protected int channelProfile;
    /**
     * Created in initViews and read again in showMessage for the video mode passed to
     * createChannel.
     */
    private StatusController statusController;
    /**
     * Non-null only after the activity first goes to the background; disposing it stops the
     * per-second ticks.
     */
    private Disposable tickSubscription;

    protected boolean isLoading = false;

    private long serverTime;
    private long startTime;
    private long endTime;

    protected int videoProfile;

    protected UserRole userRole = UserRole.USER_STUDENT;

    @Override
    protected BasePresenter createPresenter() {
        // The base class gets its presenter from the subclass, so getPresenter must be usable by
        // the time BaseActivity calls this.
        return getPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_classroom2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.t("ClassroomActivity").d("onCreate");
        // Registers for onForeground and onBackground callbacks; onDestroy removes the same
        // listener.
        ForegroundTracker.getInstance((Context) this).addListener(this);
    }

    @Override
    protected void onDestroy() {
        Logger.t("ClassroomActivity").d("onDestroy");
        super.onDestroy();
        // Stops a pending timeout so its onFinish cannot run hideLoadingForce after the activity
        // is gone.
        countDownTimer.cancel();
        MProgressDialog.dismissProgress();
        // Releases whatever initComponents set up in initViews.
        getPresenter().deInitComponent();
        ForegroundTracker.getInstance((Context) this).removeListener(this);
        disposeTickSubscription();
    }

    @Override
    protected void initViews() {
        bindViews();
        initBaseViews();

        cameraContainer.setVisibility(View.VISIBLE);
        // initIntentData
        scheduleId = getIntent().getIntExtra("schedule_id", 0);
        videoMode = getIntent().getIntExtra("video_mode", 0);
        teacherId = getIntent().getStringExtra("teacher_id");
        userId = getIntent().getStringExtra("user_id");
        lessonDuration = getIntent().getIntExtra("duration", 0);
        channelProfile = getIntent().getIntExtra("channel_profile", 1);
        // A profile of 1, which is also the default when the extra is missing, turns dual-stream
        // reporting on; any other value turns it off.
        if (channelProfile == 1) {
            ClassroomStatReporter.getInstance().setVideoDualStream(true);
        } else {
            ClassroomStatReporter.getInstance().setVideoDualStream(false);
        }

        // A missing extra leaves serverTime at 0, which later makes updateTimerLayout skip setting
        // the timer.
        serverTime = getIntent().getIntExtra("server_time", 0);
        duration = getIntent().getIntExtra("duration", 0);
        try {
            // Long.valueOf throws NumberFormatException for a missing (null) or non-numeric extra,
            // so both cases fall back to 0.
            startTime = Long.valueOf(getIntent().getStringExtra("start_time"));
        } catch (NumberFormatException ex) {
            Logger.t("ClassroomActivity").d("initViews->NFE:%s", ex.getMessage());
            startTime = 0;
        }
        // endTime is startTime plus the same duration extra that is also stored in lessonDuration;
        // with startTime 0 it equals duration alone.
        endTime = startTime + duration;

        PreferenceUtils.put(ClassroomActivity.this, "room_id", scheduleId);

        ClassroomStatReporter.getInstance().setStartTime(startTime);
        ClassroomStatReporter.getInstance().setEndTime(endTime);

        dataChannel = getIntent().getIntExtra("data_channel", 1);
        ArrayList<String> socketIoData = getIntent().getStringArrayListExtra("socket_io_data");
        // Only a list of exactly three entries is used; otherwise all three socket fields stay
        // null and are passed to initComponents as null.
        if (socketIoData != null && socketIoData.size() == 3) {
            socketIoFirst = socketIoData.get(0);
            socketIoSecond = socketIoData.get(1);
            socketIoThird = socketIoData.get(2);
        }

        statusController = new StatusController(false, true);
        statusController.setVideoMode(videoMode);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before showLoading, because doShowProgress calls countDownTimer.start().
        initCountDownTimer();

        // 打开进度条
        showLoading();
        getPresenter().initComponents(ClassroomActivity.this, cameraContainer,
                dataChannel, socketIoFirst, socketIoSecond, socketIoThird);
        getPresenter().getImToken(dataChannel);
        // Turns the intent's profile index into a profile enum, then a profile code; a missing
        // extra uses the 480P index. The code is reported as a resolution name for stats and
        // passed to createChannel in showMessage.
        videoProfile = VideoProfileMapper.getProfileCode(StatusController.VideoProfile.valueOf(getIntent().getIntExtra("video_profile", StatusController.VideoProfile.videoProfile480P.getIndex())));
        ClassroomStatReporter.getInstance().setVideoSize(VideoProfileMapper.getResolutionName(videoProfile));
        updateTimerLayout();
    }

    @Override
    public void onForeground() {
        Logger.t("ClassroomActivity").d("onBecameForeground");
        ClassroomStatReporter.getInstance().send(EventFactory.createAppBackgroundAlarm(false));
        // Stops the ticks started in onBackground once the app is visible again.
        disposeTickSubscription();
    }

    @Override
    public void onBackground() {
        Logger.t("ClassroomActivity").d("onBecameBackground");
        ClassroomStatReporter.getInstance().send(EventFactory.createAppBackgroundAlarm(true));
        // While in the background, each tick is passed to onTick2 until onForeground or
        // onDestroy disposes it.
        tickSubscription = Flowable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> handleTick(l));
    }

    /**
     * Forwards each interval value (0, 1, 2, ... seconds since going to the background) to the
     * subclass.
     */
    private void handleTick(Long tick) {
        onTick2(tick);
    }

    /**
     * Subclasses decide what happens while the app stays in the background; this runs on the main
     * thread.
     */
    protected abstract void onTick2(Long tick);


    @Override
    public void showMessage(String imToken, boolean isHadAiStudent) {
        Logger.t("ClassroomActivity").d("onGetImTokenSuccess");
        // Kept for showTunes, which passes it to login in playback mode.
        this.imToken = imToken;
        // The first channel is always created; the second, role-specific one is skipped when
        // isHadAiStudent is true.
        getPresenter().createChannel(scheduleId, "", 0, 35, true);

        if (isHadAiStudent) {
            return;
        }
        getPresenter().createChannel(getRoomType(),
                String.valueOf(scheduleId),
                LogFiles.getUserId(this, userRole == UserRole.USER_TEACHER),
                videoProfile, statusController.getVideoMode(),
                userRole == UserRole.USER_TEACHER, teacherId, userId,
                channelProfile);
    }

    @Override
    public void showCameraOff() {
        ToastUtils.showError(getString(R.string.network_error_retry_later));
        // Any camera-off signal is treated as fatal: the user sees an error toast and is taken out
        // of the classroom.
        leaveClassroom();
    }

    @Override
    public void showTunes(List<MusicListModel.TunesModel> tunes, boolean isPlayback) {
        updateTunes(tunes, isPlayback);
        // 在回放模式下
        if (isPlayback) {
            // Playback logs in with the stored imToken, which is still null if showMessage has not
            // yet run.
            getPresenter().login(
                    getStaffId(),
                    imToken,
                    String.valueOf(scheduleId));
        } else {
            StaffComponent.sendSyncDoodleMessage();
        }
    }

    @Override
    public void showReconnected() {
        Logger.t("ClassroomActivity").d("onRefreshStaffPicture");
        // Repeats the first channel call from showMessage, but with false as the last argument.
        getPresenter().createChannel(scheduleId, "", 0, 35, false);
    }

    @Override
    public void showWarningRes(int messageRes) {
        // Posted to the UI thread because presenter callbacks may arrive on other threads.
        runOnUiThread(() -> ToastUtils.showInfo(messageRes));
    }

    @Override
    public void showToast(String message) {
        runOnUiThread(() -> ToastUtils.showInfo(message));
    }

    /**
     * 外界调用后显示loading
     */
    @Override
    public void showLoading() {
        // Counted: two calls need two hideLoading calls (or one hideLoadingForce) before the
        // dialog closes.
        runOnUiThread(this::doShowProgress);
    }

    private void doShowProgress() {
        if (isFinishing()) {
            return;
        }
        Logger.t("ClassroomActivity").d("showProgress[%d]", progressCount);
        // Only the 0-to-1 step shows the dialog. For example, two calls raise the count to 2 but
        // open one dialog, and each call starts the 30-second timeout.
        if (progressCount++ == 0) {
            MProgressDialog.showProgress(this);
        }
        countDownTimer.start();
    }

    @Override
    public void hideLoading() {
        runOnUiThread(this::doDismissProgress);
    }

    private void doDismissProgress() {
        if (isFinishing()) {
            return;
        }
        Logger.t("ClassroomActivity").d("dismissProgress[%d]", progressCount);
        // An unmatched hide is ignored, so the count never goes below zero.
        if (progressCount == 0) {
            return;
        }
        // With a count of 2, the first hide leaves the dialog up; the second brings the count to
        // 0, closes the dialog and cancels the timeout.
        if (--progressCount == 0) {
            MProgressDialog.dismissProgress();
            countDownTimer.cancel();
        }
    }

    @Override
    public void hideLoadingForce() {
        runOnUiThread(this::doDismissProgressForce);
    }

    private void doDismissProgressForce() {
        if (isFinishing()) {
            return;
        }
        Logger.t("ClassroomActivity").d("dismissProgressForce[%d]", progressCount);
        if (progressCount == 0) {
            return;
        }
        // Drops all pending shows at once; this is also what the 30-second timeout calls.
        progressCount = 0;
        MProgressDialog.dismissProgress();
        countDownTimer.cancel();
    }


    @Override
    public void showMicOn() {
        Logger.t("ClassroomActivity").d("waitFinishUiIncrease[%d]", waitFinishCount);
        runOnUiThread(this::doIncreaseWaitFinish);
    }

    /**
     * Each increment opens one loading level, so waitFinishCount and progressCount rise together.
     */
    private void doIncreaseWaitFinish() {
        waitFinishCount++;
        Log.i("ClassroomActivity", "waitFinishUiIncrease++++++++:" + waitFinishCount);

        showLoading();
    }

    @Override
    public void showMicOff() {
        Logger.t("ClassroomActivity").d("waitFinishUiDecrease[%d]", waitFinishCount);
        runOnUiThread(this::doDecreaseWaitFinish);
    }

    private void doDecreaseWaitFinish() {
        waitFinishCount--;
        // Reaching zero or below closes one loading level and finishes the activity. For example,
        // one pending upload gives a count of 1, and its result brings it to 0, which finishes the
        // activity.
        if (waitFinishCount <= 0) {
            hideLoading();
            Log.i("ClassroomActivity", "waitFinishUiDecrease------:" + waitFinishCount);
            ClassroomActivity.this.finish();
        }
    }

    @Override
    public void showVideoOn() {
        runOnUiThread(this::doShowTopRemind);
    }

    /**
     * Runs on the UI thread because it changes view visibility; the view is never hidden again
     * here.
     */
    private void doShowTopRemind() {
        topRemindView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the subclass's exitRoom instead of simply finishing the activity.
        exitRoom();
    }

    public void setUserRole(UserRole role) {
        userRole = role;
        String roleString = userRole == UserRole.USER_STUDENT ? "学生" : "教师";
        Logger.t("ClassroomActivity").d("setUserRole:" + roleString);
        // Stored as a boolean that is true only for a teacher.
        PreferenceUtils.put(ClassroomActivity.this, "user_role", userRole == UserRole.USER_TEACHER);
    }

    public enum UserRole {
        USER_STUDENT,   // 学生
        USER_TEACHER    // 老师
    }

    protected void uploadClassroomLog(boolean isUserCancel) {
        // Counts the upload as pending work: the loading dialog shows, and the result callback
        // later calls showMicOff, which may finish the activity.
        showMicOn();
        UploadLogManager uploadLogManager = new UploadLogManager(this, scheduleId, isUserCancel);
        uploadLogManager.setOnUploadResultListener((isCancelSuccess) -> {
            setAiStudent(isCancelSuccess);
        });
        uploadLogManager.uploadLogToQiNiu();
    }

    private void setAiStudent(boolean isCancelSuccess) {
        // The cancel result is ignored; any result counts as the end of one pending task.
        showMicOff();
    }

    protected abstract ClassroomPresenter getPresenter();

    protected abstract int getRoomType();

    @Override
    public Context getContext() {
        return this;
    }

    protected void disposeTickSubscription() {
        if (tickSubscription != null) {
            // The field is not cleared, so a later call disposes the same subscription again,
            // which RxJava treats as a no-op.
            tickSubscription.dispose();
        }
    }

    protected int getScheduleId() {
        return scheduleId;
    }

    protected int getDataChannel() {
        return dataChannel;
    }


    protected abstract void exitRoom();

    protected abstract String getStaffId();

    protected void showCallAdminDialog() {
        final String phoneNumber = AppHelper.getContactPhone(ClassroomActivity.this);
        DialogFactory.create2(ClassroomActivity.this,
                getResources().getString(R.string.admin_phone_number_text),
                phoneNumber,
                R.string.call_text,
                (dialog, which) -> {
                    PhoneUtils.call(ClassroomActivity.this, phoneNumber);
                },
                R.string.cancel_text,
                (dialog, which) -> dialog.dismiss()).show();
        // Runs as soon as the dialog is shown, whichever button is later pressed.
        ScreenshotUtil.getInstance().startUpload();
    }

    protected void exitClassroom() {
        exitRoom();
    }

    protected void setAiTagVisible(boolean isAiTagVisible) {
        if (cameraContainer != null) {
            cameraContainer.setAITag(isAiTagVisible);
        }
    }

    private void bindViews() {
        cameraContainer = findViewById(R.id.camera_container);
        staffContainer = findViewById(R.id.staff_container);
        timerLayout = findViewById(R.id.timer_layout);
        topRemindView = findViewById(R.id.tv_cpu_remind);
        revokeImage = findViewById(R.id.iv_revoke);
    }

    private void updateTunes(List<MusicListModel.TunesModel> musicADUrls, boolean isPlayback) {
        // The score is placed into staffContainer by its view id, under the subclass's staff id.
        getPresenter().onTunesReceived(musicADUrls, isPlayback, staffContainer.getId(), getStaffId());
    }

    private void updateTimerLayout() {
        // Both values come from intent extras and become 0 when an extra is missing or cannot be
        // parsed.
        if (serverTime == 0 || startTime == 0) {
            Logger.t("ClassroomActivity").d("setTimerLayout->error. have not serverTime or startTime");
            return;
        }
        timerLayout.setTime(serverTime, startTime);
    }

    private void initCountDownTimer() {
        // A 30-second limit with unused 1-second ticks; reaching the end force-closes the loading
        // dialog whatever the count.
        countDownTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                //do nothing
            }

            public void onFinish() {
                hideLoadingForce();
            }
        };
    }

    /**
     * Splits seconds into minutes and seconds padded to two digits; 125 gives "02:05", and minutes
     * are not capped, so 3700 gives "61:40".
     */
    public String formatDuration(long duration) {
        long min = duration / 60;
        long sec = duration % 60;
        return (min < 10 ? "0" + min : min) + ":" + (sec < 10 ? "0" + sec : sec);
    }
}
