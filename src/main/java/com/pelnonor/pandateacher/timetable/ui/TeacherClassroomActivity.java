/*
 * Runs the teacher's side of a live music lesson: it shows the score pages with doodling, the
 * video-mode picker, the class timer and the leave and finish flows, using a presenter for all
 * network calls. initData starts the timer and requests an IM token; the token leads to the music
 * list, and showMusicList sets up the session. Leaving or finishing submits work to a thread pool
 * that shares the readyLatch field. Page uploads, the log upload and onStopped count that latch
 * down, while checkPermissions waits on it and then closes the screen with result code 10 (left)
 * or 11 (ended).
 */
package com.pelnonor.pandateacher.timetable.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.AppTimes;
import com.pelnonor.core.util.LogFiles;
import com.pelnonor.core.util.NetworkUtil;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;
import com.pelnonor.pandalibrary.classroom.ClassroomActivity;
import com.pelnonor.pandalibrary.classroom.PandaViewPager;
import com.pelnonor.pandalibrary.classroom.StateController;
import com.pelnonor.pandalibrary.classroom.doodle.DoodleDispatcher;
import com.pelnonor.pandalibrary.classroom.model.MusicListModel;
import com.pelnonor.pandalibrary.common.utils.PhoneUtils;
import com.pelnonor.pandalibrary.common.utils.VideoProfileUtils;
import com.pelnonor.pandalibrary.common.widget.TeaClassRemindView;
import com.pelnonor.pandateacher.AppConfig;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.presenter.IndexPresenter;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;
import com.pelnonor.pandateacher.timetable.remote.CommonRemoteApi;
import com.pelnonor.pandateacher.timetable.contract.MusicUploadContract;
import com.pelnonor.pandateacher.timetable.presenter.MusicUploadPresenter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Gets click callbacks from the video-mode dialog rows, a long-click callback from the eraser
 * menu, and presenter results through the MusicUploadView contract.
 */
public class TeacherClassroomActivity extends ClassroomActivity implements View.OnClickListener, View.OnLongClickListener, MusicUploadContract.MusicUploadView {

    private static final String LOG_TAG = "TeacherClassroomActivity";

    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.staff_viewer)
    PandaViewPager staffViewer;
    @BindView(R.id.textViewIndicatorCurrent)
    TextView textViewIndicatorCurrent;
    @BindView(R.id.textViewIndicatorMiddle)
    TextView textViewIndicatorMiddle;
    @BindView(R.id.textViewIndicatorTotal)
    TextView textViewIndicatorTotal;
    @BindView(R.id.rlIndicator)
    RelativeLayout rlIndicator;
    @BindView(R.id.class_content)
    FrameLayout classContent;
    @BindView(R.id.cameraContainer)
    FrameLayout cameraContainer;
    @BindView(R.id.rd_group)
    LinearLayout rdGroup;
    @BindView(R.id.rd_menu_audio)
    TextView rdMenuAudio;
    @BindView(R.id.rd_menu_bells)
    TextView rdMenuBells;
    @BindView(R.id.rd_menu_pen)
    TextView rdMenuPen;
    @BindView(R.id.rd_menu_eraser)
    TextView rdMenuEraser;
    @BindView(R.id.rd_menu_video)
    TextView rdMenuVideo;
    @BindView(R.id.iv_like)
    ImageView ivLike;
    @BindView(R.id.tv_comment)
    TextView tvComment;
    @BindView(R.id.tv_call_administrator)
    TextView tvCallAdministrator;


    @BindView(R.id.s_has_class)
    Chronometer tvHavingClass;
    @BindView(R.id.tv_quit_classroom)
    TextView tvQuitClassroom;
    @BindView(R.id.btn_upload)
    Button btnUpload;
    @BindView(R.id.tea_class_remind_view)
    TeaClassRemindView teaClassRemindView;
    @BindView(R.id.tv_classroom_have_class_title)
    TextView tvHavingClassTitle;
    @BindView(R.id.tv_teacher_network_status)
    TextView teacherNetWorkStatus;
    @BindView(R.id.tv_student_network_status)
    TextView studentNetWorkStatus;


    /**
     * 乐谱图片展示presenter
     */
    private MusicUploadPresenter presenter = new MusicUploadPresenter<>();

    /**
     * 是否初始化乐谱的标志
     */
    private boolean musicInitialized = false;
    /**
     * 是否上传日志
     */
    private boolean uploadLogFlag = false;
    /**
     * Read from the "schedule_id" extra, defaulting to 0, and sent in every status, music-list and
     * upload request.
     */
    private int scheduleId;

    /**
     * Server clock in seconds from the intent. startHeartBeat compares it with startTime to decide
     * whether the timer starts now or after a delay.
     */
    private long serverTime;

    /**
     * Set on each timer tick. onTick reads it to choose between ending the class and only stepping
     * out.
     */
    private boolean classEnded;//标识是否已到下课时间

    /**
     * Decides the exit code in checkPermissions: true leads to finishClassroom(false) (code 10)
     * and false to code 11. stopHeartBeat and markInactive set it true; the finish dialog and
     * onTick's end-of-class branch set it false.
     */
    private boolean leaving;
    /**
     * Delivers message 1 after the pre-class delay so the chronometer starts exactly at class
     * start.
     */
    private Handler timeHandler = new WeakActivityHandler(this);
    private ExecutorService executor = null;
    /**
     * Created with one permit in initCameraViews so that page uploads run one at a time. Each
     * permit comes back from onUploadSucceeded, showUploadError or a failed capture.
     */
    private Semaphore uploadSemaphore = null;
    private String userNote;
    /**
     * Filled each time the admin dialog opens, so the call button dials the number that was last
     * shown.
     */
    private String adminPhone = null;
    private String adminComment;
    /**
     * Path of the zipped log; onUploadLogResponse deletes this file after the upload attempt.
     */
    private String logFilePath;
    private String courseId2;
    /**
     * Session user key built as "t_" + teacher_id + "_" + mobile. For example, teacher_id 42 with
     * an empty mobile gives "t_42_".
     */
    private String teacherKey;
    private AlertDialog videoModeDialog;
    /**
     * Index i in both arrays is dialog row i, filled in initVideoModeDialog: 0 both videos, 1
     * student only, 2 teacher only, 3 none.
     */
    private TextView[] videoModeTitles = new TextView[4];
    private TextView[] videoModeDescs = new TextView[4];
    /**
     * 是否开始结束课程的标志
     */
    private boolean finishRequested = false;

    /**
     * Returns the activity layout resource to the base class.
     */
    @Override
    public int getDoodleMode() {
        return R.layout.activity_classroom;
    }

    @Override
    public void onPageCountChanged(int count) {
    }

    /**
     * Hands the music presenter to the base class as its core presenter.
     */
    @Override
    public BasePresenter getCoreController() {
        return getPresenter();
    }

    /**
     * 计数减一并记录日志
     */
    private static void countDownLatch(CountDownLatch latch) {
        // Logs each countdown so missing countdowns can be traced when a leave or finish flow
        // stalls.
        Logger.t(LOG_TAG).d("execCountDown");
        latch.countDown();
    }

    /**
     * 处理EventBus发来的事件
     */
    @Subscribe
    public void onEvent(String event) {
        // Quit-by-error events only match on the prefix, so any suffix runs the same leave flow as
        // stepping out, without the result code 10 that startReconnectTimer sets.
        if (event.startsWith("EVENT_QUIT_CLASSROOM_BY_ERROR_")) {
            markInactive();
            return;
        }
        if (TextUtils.equals(event, "EventSwitchCamera")) {
            Logger.t(LOG_TAG).d("onEventBusEvent->%s", event);
            switchCamera();
        }
    }

    public MusicUploadPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void initData() {
        // The dialog must be built before anything calls highlightVideoMode, which indexes the
        // arrays it fills. startAvChannel reached later through showMusicList is one such caller.
        super.initData();
        initVideoModeDialog();
        setUserRole(UserRole.USER_TEACHER);
        initClassroom();
        // Reads both parts from preferences with empty defaults, so a missing value leaves an
        // empty segment rather than failing.
        teacherKey = "t_" + PreferenceUtils.get(this, "teacher_id", "") + "_" + PreferenceUtils.get(this, "mobile", "");
        scheduleId = getIntent().getIntExtra("schedule_id", 0);
        uploadLogFlag = getIntent().getBooleanExtra("upload_log_flag", false);
        // Class length in seconds. The tick listener counts down against it, and it becomes 0 once
        // the class time is over.
        reportCount = getIntent().getIntExtra("duration", 0);
        userNote = getIntent().getStringExtra("user_note");
        adminComment = getIntent().getStringExtra("admin_comment");
        courseId2 = getIntent().getStringExtra("course_id");
        // Turns the "video_profile" extra into the base-class courseId field, defaulting to the
        // 480P profile when the extra is missing.
        courseId = VideoProfileUtils.convert(StateController.VideoProfile.valueOf(getIntent()
                .getIntExtra("video_profile", StateController.VideoProfile.videoProfile480P.getIndex())));

        //设置上课时间控件值
        try {
            // A missing or non-numeric "start_time" throws here and skips startHeartBeat, so the
            // chronometer never starts. endTime below is still computed from the current
            // startTime.
            startTime = Long.valueOf(getIntent().getStringExtra("start_time"));
            serverTime = getIntent().getIntExtra("server_time", 0);
            startHeartBeat();
        } catch (Exception ex) {
            Logger.t(LOG_TAG).e("initViews->%s", ex.toString());
        }

        // End of class in the same seconds scale as startTime. For example, startTime 1000 with
        // duration 2700 gives 3700.
        endTime = startTime + reportCount;
        rdMenuEraser.setOnLongClickListener(this);
        ivLike.setVisibility(View.VISIBLE);
        tvComment.setVisibility(View.VISIBLE);
        buildDoodleStat();
        btnUpload.setVisibility(View.GONE);
        // Requests the IM token, whose reply drives showImToken and then the music list, and
        // reports status 2.
        stopHeartBeat();
    }

    @Override
    protected void onDestroy() {
        Logger.t(LOG_TAG).d("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStopped() {
        Logger.t(LOG_TAG).e("onLeaveAVChanne");
        // Counts the shared latch down once, so checkPermissions can count this callback toward
        // the counts it waits for.
        countDownLatch(readyLatch);
    }

    @Override
    protected void startAvChannel() {
        //初始化视频模式
        stateController.setVideoModeByIndex(getIntent().getIntExtra("video_mode", StateController.VideoMode.allVideo.getIndex()));
        applyVideoMode(stateController.getVideoMode());
        highlightVideoMode(stateController.getVideoMode().getIndex());
    }

    @Override
    protected void markInactive() {
        super.markInactive();
        // Marks this as stepping out, so checkPermissions finishes with code 10 and no "class
        // finished" toast.
        leaving = true;
        //显示正在离开教室的等待对话框
        showProgressDialog(getString(R.string.leaving_class_room));
        Logger.t(LOG_TAG).d("leaveCourse");
        // Three threads run the tasks together: the log upload, the waiter that closes the screen,
        // and release().
        ExecutorService threadPool = Executors.newFixedThreadPool(3);

        // Must be assigned before the tasks start, because doUploadLog, checkPermissions and the
        // callbacks all read the field. It needs two countdowns: one from the log path (skipped or
        // answered) and one from another countDown on this field, such as onStopped.
        readyLatch = new CountDownLatch(2);
        //上传日志的task
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                doUploadLog(readyLatch);
            }
        });
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                checkPermissions();
            }
        });
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                release();
            }
        });
    }

    @Override
    protected void onFailureCode(int mRtccode) {
        // Clears the flag so the next showMusicList call runs the full first-time setup again with
        // the refreshed token.
        musicInitialized = false;
        presenter.refreshToken();
    }

    @Override
    protected int getChannelProfile() {
        // The teacher_id preference is parsed as the channel value; the "0" default gives 0 when
        // it is absent.
        return Integer.valueOf((String) PreferenceUtils.get(this, "teacher_id", "0"));
    }

    @Override
    protected void showTeacherNetStatus(String text) {
        if (teacherNetWorkStatus == null) {
            return;
        }
        // Prefixes the localized label and skips the update when the view is not bound.
        text = getString(R.string.tea_network_status) + text;
        teacherNetWorkStatus.setText(text);
    }

    @Override
    protected void showStudentNetStatus(String text) {
        if (studentNetWorkStatus == null) {
            return;
        }
        text = getString(R.string.stu_network_status) + text;
        studentNetWorkStatus.setText(text);
    }

    @Override
    protected void showRemoteStatus(String userId) {
        //学生进来了  重置到第一页
        Logger.t(LOG_TAG).d("onUserJoinSession %s 学生进来了", userId);
        if (staffViewer != null) {
            staffViewer.setCurrentItem(0);
        }
        if (textViewIndicatorCurrent != null) {
            textViewIndicatorCurrent.setText(String.valueOf(1));
        }
        showImToken(token);
    }

    @Override
    protected void onTick(Long serverTime) {
        // The parameter hides the serverTime field; only the value passed in is compared with
        // retryIntervalMs.
        Logger.t(LOG_TAG).d("forceCloseClassroom->%s", serverTime);

        // Once the threshold is reached after class time, the class is ended on the server as if
        // the teacher chose finish. The finishRequested guard keeps this from repeating.
        if (serverTime >= retryIntervalMs && classEnded) {
            Logger.t(LOG_TAG).d("forceCloseClassroom->下课");
            leaving = false;
            updateClassStatus(-1);
            releaseTimers();
        }
        // Before class time the same threshold only steps out: markInactive plus result code 10.
        if (serverTime >= retryIntervalMs && !classEnded) {
            Logger.t(LOG_TAG).d("forceCloseClassroom->暂离教室");
            startReconnectTimer();
            releaseTimers();
        }
    }

    @Override
    protected void sendStatBody(RequestBody requestBody) {
        presenter.reportStat(AppConfig.getLogTag(), requestBody);
    }

    @Override
    public void showMusicList(List<MusicListModel.TunesModel> picNames, boolean isFromImToken) {
        //显示乐谱列表
        if (!musicInitialized) {
            bindViews(staffViewer, cameraContainer, textViewIndicatorCurrent, textViewIndicatorMiddle, textViewIndicatorTotal, rlIndicator);
            setPagerScrollable(true);
            // Any "av_channel" value other than "0", including a missing extra, passes 1 to
            // setupSession.
            boolean channelReady = !"0".equals(getIntent().getStringExtra("av_channel"));
            // Uses the pager's current width and height to size the pages, so the pager must
            // already be laid out.
            initTunes(picNames, staffViewer.getWidth(), staffViewer.getHeight());
            setupSession(teacherKey, token, String.valueOf(scheduleId), channelReady ? 1 : 0);
            musicInitialized = true;
        } else {
            initTunes(picNames, staffViewer.getWidth(), staffViewer.getHeight());
            // When the list arrives through a token refresh, the AV channel is started again and
            // writing mode is switched off before the pen icon is refreshed.
            if (isFromImToken) {
                startAvChannel();
                stateController.setTeacherEnabled(false);
            }
            refreshPenState();
            refreshAudioMenu();
        }

        dismissLoading();
    }

    @Override
    public void showImToken(String token) {
        this.token = token;
        // Fetches the schedule's music list with the same arguments as onRemoteReset, apart from
        // the final flag (true here).
        presenter.getMusicList(scheduleId, "", 0, 35, true);
    }

    @Override
    public void showTokenError(String errorMessage) {
        hideLoading();
        // Builds the toast text as the generic retry text plus the error in parentheses when one
        // is given. An empty error gives the plain text.
        StringBuilder builder = new StringBuilder(getString(R.string.network_error_retry_later));
        if (!TextUtils.isEmpty(errorMessage)) {
            builder.append("(");
            builder.append(errorMessage);
            builder.append(")");
        }
        ToastUtils.showLongWithLocation(builder.toString(), Gravity.CENTER);

        // A token failure closes the classroom as stepping out (code 10 unless exitCode is already
        // set).
        finishClassroom(false);
    }

    @Override
    public void onUploadSucceeded() {
        Logger.t(LOG_TAG).d("uploadMusicSuccess");
        // A page upload result counts the latch down and frees the semaphore, letting
        // initCameraViews move to the next page.
        countDownLatch(readyLatch);
        if (uploadSemaphore != null) {
            uploadSemaphore.release();
        }
    }


    @Override
    public void showUploadError(String errorMessage) {
        Logger.t(LOG_TAG).d("uploadMusicFailed");
        // A failed page counts down exactly like a success, so closing never waits on a page that
        // did not upload.
        countDownLatch(readyLatch);
        if (uploadSemaphore != null) {
            uploadSemaphore.release();
        }
    }

    /**
     * Runs on success, on failure and on token errors alike. Each log path therefore ends with one
     * countdown, after the zip is deleted and the AV channel is destroyed.
     */
    public void onUploadLogResponse(boolean success) {
        Logger.t(LOG_TAG).d("uploadLogResponse");
        //删除发送的日志文件，避免占用空间
        LogFiles.dropFile(logFilePath);
        if (null != avChannel) {
            avChannel.destroy();
        }
        countDownLatch(readyLatch);
    }

    @Override
    public void onSaveSucceeded() {
    }


    @Override
    public void showSaveSuccess() {
        // Starts the end-of-class flow: page uploads, the log upload, the closing waiter and
        // release.
        inClass = false;
        //显示正在上传乐谱的等待对话框
        showProgressDialog(getString(R.string.uploading_sheet_music_data));
        Logger.t(LOG_TAG).d("finishCourse");
        // One count per score page plus one for the log. For example, 3 pages give a latch of 4,
        // which the waiter must see fall to zero.
        int threadCount = pagerAdapter.getCount() + 1;
        // Four threads, one for each submitted task, so the waiter blocking on the latch does not
        // hold up the uploads.
        ExecutorService threadPool = Executors.newFixedThreadPool(4);
        readyLatch = new CountDownLatch(threadCount);
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                checkPermissions();
            }
        });
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                initCameraViews();
            }
        });
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                doUploadLog(readyLatch);
            }
        });
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                release();
            }
        });
    }

    @Override
    public void showErrorMessage(final String tips) {
        // These view methods are also called from pool threads, so the UI work is posted to the
        // main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLong(tips);
            }
        });
    }

    @Override
    public void showProgressDialog(final String tips) {
        Logger.t(LOG_TAG).d("showProgressDialog:%s", tips);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(tips);
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onDeleteFailed() {
        // Clears the guard so that finishing the class can be requested again after the server
        // rejects it.
        finishRequested = false;
    }

    public void uploadLog(QiNiuTokenModel qiNiuTokenModel, CountDownLatch latch) {
        uploadLogFile(qiNiuTokenModel, latch);
    }

    @OnClick({R.id.tv_quit_classroom, R.id.iv_like, R.id.tv_comment, R.id.tv_call_administrator, R.id.rd_menu_audio, R.id.rd_menu_bells, R.id.rd_menu_pen, R.id.rd_menu_eraser, R.id.rd_menu_video})
    public void onViewClicked(View view) {
        // The pen and eraser handlers do nothing until pageSettled is true. The video menu opens
        // the mode dialog only outside writing mode.
        switch (view.getId()) {
            case R.id.rd_menu_pen:
                onPenMenuClicked();
                break;
            case R.id.rd_menu_bells:
                onBellsMenuClicked();
                break;
            case R.id.rd_menu_audio:
                onAudioMenuClicked();
                break;
            case R.id.rd_menu_eraser:
                onEraserMenuClicked();
                break;
            case R.id.rd_menu_video:
                showVideoModeDialog();
                break;
            case R.id.tv_quit_classroom:
                showLeaveDialog();
                break;
            case R.id.iv_like:
                onLikeClicked();
                break;
            case R.id.tv_comment:
                showComment(userNote, adminComment);
                break;
            case R.id.tv_call_administrator:
                showAdminCallDialog();
                break;
        }
    }

    @Override
    public void onRemoteReset() {
        // After the student finishes uploading scores, the view goes back to page 1 and the list
        // is refetched with false as the final flag.
        Logger.t(LOG_TAG).d("学生上传完曲谱");
        if (staffViewer != null) {
            staffViewer.setCurrentItem(0);
        }
        if (textViewIndicatorCurrent != null) {
            textViewIndicatorCurrent.setText(String.valueOf(1));
        }
        presenter.getMusicList(scheduleId, "", 0, 35, false);
    }

    /**
     * 执行上传日志
     */
    public void doUploadLog(final CountDownLatch latch) {
        Logger.t(LOG_TAG).d("doUploadLogInThread");
        // When the "upload_log_flag" extra is false, the log step counts down at once and nothing
        // is sent.
        boolean flag = isUploadLogFlag();
        Logger.t(LOG_TAG).d("uploadLog->flag:%b", flag);
        if (!flag) {
            countDownLatch(latch);
            return;
        }
        // Writes the device and app details to the log just before the token request that leads to
        // zipping the logs.
        stopReconnectTimer();
        requestUploadToken(latch);
    }

    /**
     * 等待其余结束任务完成后关闭教室
     */
    public void checkPermissions() {
        Logger.t(LOG_TAG).d("doEndWorkInThread");
        try {
            // Blocks this pool thread until every expected countdown arrives; an interrupt is
            // logged and closing continues anyway.
            readyLatch.await();
            Logger.t(LOG_TAG).d("doEndWorkInThread all work done");
        } catch (InterruptedException ex) {
            Logger.t(LOG_TAG).d("throw:", ex);
        }
        // The doodle dispatcher is released before finishing, whichever flow led here.
        DoodleDispatcher.getInstance().release();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishClassroom(!leaving);
            }
        });
    }

    public void finishClassroom(boolean isEndClass) {
        dismissLoading();
        // Local code 11 means the class was ended and 10 means the teacher stepped out. A nonzero
        // exitCode field set elsewhere takes priority in setResult.
        int exitCode = isEndClass ? 11 : 10;
        if (isEndClass)
            ToastUtils.showLongWithLocation(R.string.finish_class, Gravity.CENTER);
        if (null != executor) {
            executor.shutdownNow();
        }
        setResult(this.exitCode != 0 ? this.exitCode : exitCode);
        finish();
    }

    /**
     * 逐页上传乐谱涂鸦图片
     */
    public void initCameraViews() {
        // Runs on a pool thread. showProgressDialog posts to the UI thread, which makes calling it
        // from here possible.
        showProgressDialog(getString(R.string.uploading_graffiti_data));
        Logger.t(LOG_TAG).d("doUploadMusicPicAndDoodleCacheInThread");
        int photoCount = pagerAdapter.getCount();
        // No semaphore is created when there are no pages, and the loop then does nothing.
        if (photoCount > 0) {
            uploadSemaphore = new Semaphore(1);
        }
        for (int i = 0; i < photoCount; i++) {
            MusicListModel.TunesModel scribbleModel = pagerAdapter.getTune(i);
            if (scribbleModel == null) {
                continue;
            }
            String picPath = scribbleModel.getFullPicUrl(this);
            Logger.t("TeacherClassroomActivity").d("doUploadMusicPicAndDoodleCacheInThread->%s", picPath);
            scribbleModel.getPicId();
            //分成批次依次去上传乐谱
            try {
                // Waits until the previous page's upload callback returns the permit, so only one
                // page is in flight at a time.
                uploadSemaphore.acquire();
            } catch (InterruptedException ex) {
                Logger.t("TeacherClassroomActivity").e("doUploadMusicPicAndDoodleCacheInThread->%s", ex.getMessage());
            }
            // When capture fails no presenter callback will come, so the permit and the latch
            // count are returned here instead.
            if (!uploadMusicInBatch(i, picPath)) {
                //上传未成功,释放之前锁住的
                uploadSemaphore.release();
                countDownLatch(readyLatch);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Long-pressing the eraser asks before clearing all doodles, while a normal click only
        // undoes the last stroke.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.is_clear_all_notes))
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_positive, (dialog, which) -> {
                    clearDoodle();
                })
                .setNegativeButton(R.string.dialog_negative,(dialog, which) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
        // Returning false reports the long click as not consumed.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back opens the same leave, finish or cancel choice as the quit button.
        showLeaveDialog();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_dialog_all:
                // 双向视频
                stateController.setVideoMode(StateController.VideoMode.allVideo);
                reportAlarm("switchVideoMode", "双向视频", 1, null);
                break;
            case R.id.id_dialog_only_stu:
                // 只看学生
                stateController.setVideoMode(StateController.VideoMode.onlyStudentVideo);
                reportAlarm("switchVideoMode", "只看学生", 1, null);
                break;
            case R.id.id_dialog_only_tea:
                // 只看老师
                stateController.setVideoMode(StateController.VideoMode.onlyTeacherVideo);
                reportAlarm("switchVideoMode", "只看老师", 1, null);
                break;
            case R.id.id_dialog_none:
                // 不看音视频
                stateController.setVideoMode(StateController.VideoMode.noneVideo);
                reportAlarm("switchVideoMode", "关闭视频", 1, null);
                break;
            default:
                // An unknown view id falls back to student-only video.
                stateController.setVideoMode(StateController.VideoMode.onlyStudentVideo);
                break;
        }
        // 更新UI 显示
        highlightVideoMode(stateController.getVideoMode().getIndex());
        // 关闭对话
        videoModeDialog.dismiss();
        // 设置视频
        applyVideoMode(stateController.getVideoMode());

        Logger.t("TeacherClassroomActivity").d("选择视频模式->%d", stateController.getVideoMode().getIndex());
    }

    /**
     * 设置联系助教/管理员的文案
     */
    private void buildDoodleStat() {
        // Both the assistant's phone and name must be present to show the contact-teacher text;
        // otherwise the contact-admin text is shown.
        boolean hasAdmin = false;
        String no_presence_student_contact_pm = PreferenceUtils.get(this, "ca_mobile", "").toString();
        String no_presence_student_contact_man = PreferenceUtils.get(this, "ca_name", "").toString();
        //是否有助教电话
        if (!TextUtils.isEmpty(no_presence_student_contact_pm) && !TextUtils.isEmpty(no_presence_student_contact_man)) {
            hasAdmin = true;
        }
        String tip = getString(hasAdmin ? R.string.classroom_contact_teacher_text : R.string.classroom_contact_admin_text);
        tvCallAdministrator.setText(tip);

    }


    //=================================上课开始计时控件相关操作==========================

    /**
     * 设置上课计时控件
     */
    private void startHeartBeat() {
        // Seconds already elapsed since class start. For example, server 1060 and start 1000 give
        // 60, so the base is set 60000 ms back and the timer shows 01:00.
        long startPlayTime = serverTime - startTime;
        Logger.t(LOG_TAG).d("setTimeView->server_time:%d,startTime:%d,schedule_duration:%d", serverTime, startTime, reportCount);
        tvHavingClass.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                //duration
                if (reportCount <= 0) return;
                // Seconds shown on the chronometer, measured from its base.
                long calTime = (SystemClock.elapsedRealtime() - tvHavingClass.getBase()) / 1000;
                boolean testCourse = IndexPresenter.isTestCourseType(TeacherClassroomActivity.this, courseId2);
                boolean officialCum = IndexPresenter.isDeviceCourseType(TeacherClassroomActivity.this, courseId2);

                if (calTime - reportCount < 0) {
                    classEnded = false;
                    // Test courses get reminders at 0 s, 180 s, 300 s and 300 s before the end.
                    // For example, duration 1500 gives the end reminder at 1200 s; only one
                    // reminder can fire per tick.
                    if (testCourse) {
                        if (calTime == 0) {
                            teaClassRemindView.show(R.string.toast_class_start);
                        } else if (calTime == 180) {
                            teaClassRemindView.show(R.string.toast_class_start_3min);
                        } else if (calTime == 300) {
                            teaClassRemindView.show(R.string.toast_class_start_5min);
                        } else if (reportCount - calTime == 300) {
                            teaClassRemindView.show(R.string.toast_class_end_5min);
                        }
                    } else if (!officialCum) {
                        if (reportCount - calTime == 300)
                            teaClassRemindView.show(R.string.toast_official_class_end_5min);
                    }
                } else {
                    classEnded = true;
                    reportCount = 0;
                    Logger.t(LOG_TAG).d("onChronometerTick->end class diffTime:%d", calTime);
                    new AlertDialog.Builder(TeacherClassroomActivity.this).setMessage(getString(R.string.its_time_to_out_of_class)).setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                        dialog.dismiss();
                    }).create().show();
                }
            }
        });

        if (serverTime >= startTime) {
            if (tvHavingClass != null) {
                tvHavingClass.setBase(SystemClock.elapsedRealtime() - startPlayTime * 1000);
                tvHavingClass.start();
            }
            tvHavingClassTitle.setText(getString(R.string.in_class_text));
        } else {
            // For example, start 1000 and server 940 give a 60000 ms delay before message 1 starts
            // the timer from zero.
            long delayMills = (startTime - serverTime) * 1000;
            //延迟一段时间再把Chronometer滚动起来
            timeHandler.sendEmptyMessageDelayed(1, delayMills);
            tvHavingClassTitle.setText(getString(R.string.waiting_class_text));
        }
    }

    /**
     * 获取IM token并上报上课状态
     */
    private void stopHeartBeat() {
        // Asks for the IM token and reports status 2, then marks the state as stepping out until a
        // finish is chosen.
        presenter.getImToken();
        sendClassStatus(2);

        leaving = true;
    }

    /**
     * 上报课程状态
     */
    private void sendClassStatus(int status) {
        //request 表示body
        Map<String, Object> request = new HashMap<>();
        // The JSON body is {"schedule_id": id, "status": status}, sent through saveSchedule.
        request.put("schedule_id", scheduleId);
        request.put("status", status);
        String strRequest = new Gson().toJson(request);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), strRequest);
        presenter.saveSchedule(body);
    }

    /**
     * 更新下课的状态,重复点击时忽略
     */
    private void updateClassStatus(int status) {
        // A second finish request is ignored while one is pending; onDeleteFailed clears the
        // guard.
        if (finishRequested) {
            Logger.t(LOG_TAG).d("finishUpdateCLassStatus->repeat clicked");
            return;
        }
        finishRequested = true;
        //request 表示body
        Map<String, Object> request = new HashMap<>();
        request.put("schedule_id", scheduleId);
        request.put("status", status);
        String strRequest = new Gson().toJson(request);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), strRequest);
        // The end-of-class status goes through deleteSchedule rather than saveSchedule.
        presenter.deleteSchedule(body);
    }


    /**
     * 暂离教室
     */
    private void startReconnectTimer() {
        // Steps out of the classroom: starts the leave flow and sets result code 10 ahead of
        // finishClassroom.
        markInactive();
        setResult(10);
    }


    //================================关于日志上传处理==========================

    /**
     * 记录设备和应用信息到日志
     */
    private void stopReconnectTimer() {

        Logger.t(LOG_TAG).d("网络类型:%s", NetworkUtil.getCurrentNetworkType(this));
        Logger.t(LOG_TAG).d("平台类型:%s", "Android");
        Logger.t(LOG_TAG).d("打包信息:%s", "com.pelnonor.pandateacher");
        Logger.t(LOG_TAG).d("渠道编码:%s", AppConfig.getChannel(this));
        Logger.t(LOG_TAG).d("版本信息:%s", AppConfig.getVersionName(this));
        Logger.t(LOG_TAG).d("用户标识:%s", LogFiles.getUserId(this, true));
        Logger.t(LOG_TAG).d("机型信息:%s", Build.MODEL);
        Logger.t(LOG_TAG).d("系统版本:%s", Build.VERSION.RELEASE);
        Logger.t(LOG_TAG).d("SDK版本:%d", Build.VERSION.SDK_INT);
        // Install and update times are formatted in GMT+08:00 regardless of the device time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String install = format.format(AppTimes.getAppInstallTime(this));
        Logger.t(LOG_TAG).d("安装时间:%s", install);
        String update = format.format(AppTimes.getAppUpdateTime(this));
        Logger.t(LOG_TAG).d("更新时间:%s", update);
    }


    /**
     * 请求七牛的日志上传凭证
     */
    private void requestUploadToken(final CountDownLatch latch) {
        CommonRemoteApi remoteApi = new CommonRemoteApi();
        // The token reply arrives asynchronously; both handlers end in either an upload or
        // onUploadLogResponse, so the latch is counted down once either way.
        remoteApi.getQiNiuToken().subscribe(
                qiNiuTokenModel -> onQiNiuTokenResponse(latch, qiNiuTokenModel),
                throwable -> onQiNiuTokenError(throwable)
        );
    }

    /**
     * 获得七牛凭证
     */
    private void onQiNiuTokenResponse(CountDownLatch latch, QiNiuTokenModel qiNiuTokenModel) {
        // Any error entry counts as failure; only the first error's message is logged.
        if (qiNiuTokenModel.getErrors().size() == 0) {
            uploadLog(qiNiuTokenModel, latch);
        } else {
            Logger.t(LOG_TAG).e("getQiNiuToken->%s", ((ErrorsModel) qiNiuTokenModel.getErrors().get(0)).getErrMsg());
            onUploadLogResponse(false);
        }
    }

    /**
     * 七牛上传凭证异常
     */
    private void onQiNiuTokenError(Throwable throwable) {
        Logger.t(LOG_TAG).d("getQiNiuToken->%s", throwable.toString());
        onUploadLogResponse(false);
    }


    /**
     * 上传日志标识
     */
    private boolean isUploadLogFlag() {
        return uploadLogFlag;
    }

    //====================================视频模式相关操作===========================

    /**
     * 显示选择视频模式的对话框
     */
    private void showVideoModeDialog() {
        //书写模式下禁止切换视频模式
        if (stateController.isTeacherEnabled()) {
            ToastUtils.showLong(getString(R.string.first_quit_brush));
        } else {
            //刷新视频模式标题
            highlightVideoMode(stateController.getVideoMode().getIndex());
            videoModeDialog.show();
        }
    }

    /**
     * 通过七牛云上传日志文件
     */
    private void uploadLogFile(QiNiuTokenModel qiNiuTokenModel, final CountDownLatch latch) {

        // Zips the app logs for this schedule; the returned map holds the file and the storage key
        // under LogFiles constants.
        final HashMap<String, Object> params = LogFiles.zipAppLogsToFileQiNiu(TeacherClassroomActivity.this, true, scheduleId);
        File logFile = (File) params.get(LogFiles.QI_NIU_FILE);
        String fileKey = (String) params.get(LogFiles.QI_NIU_KEY);

        // If the zip fails there is nothing to send, so the latch is counted down through
        // onUploadLogResponse.
        if (logFile == null) {
            Logger.t(LOG_TAG).d("create logs zip file failed");
            onUploadLogResponse(false);
            return;
        }

        logFilePath = logFile.getAbsolutePath();

        UploadManager uploadManager = new UploadManager();
        // Uploads the zip to Qiniu with the fetched upload token; the completion handler reports
        // success only when the response is OK.
        uploadManager.put(logFile, fileKey, qiNiuTokenModel.getUptoken(),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject res) {
                        Logger.t(LOG_TAG).d("complete->key:%s,info:%s,response%s", key, info, res);
                        if (info.isOK()) {
                            onUploadLogResponse(true);
                        } else {
                            onUploadLogResponse(false);
                        }
                    }
                }, null);
    }

    //上传一页乐谱的涂鸦图片
    private boolean uploadMusicInBatch(final int photoIndex, String picPath) {
        Logger.t(LOG_TAG).d("uploadMusicInBatch begin");
        int count = pagerAdapter.getCount();
        // An index outside the pager returns false, so the caller returns the permit and counts
        // down itself.
        if (photoIndex < 0 || photoIndex >= count) {
            return false;
        }
        boolean uploaded = false;
        int width = getPagerWidth();
        int height = getPagerHeight();
        Logger.t(LOG_TAG).d("[Session:%s]getStaffBitmaps run:[%d:%d]", sessionId, photoIndex, count);
        // Renders the page with its doodles at the pager's size; null means nothing could be
        // captured.
        byte[] data = captureDoodleBytes(photoIndex, picPath, width, height);
        if (data != null) {
            Logger.t(LOG_TAG).d("[Session:%s]getStaffBitmaps run:[%d:%d] ok", sessionId, photoIndex, count);
            uploaded = true;

            Map<String, RequestBody> params = new LinkedHashMap<>();
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), data);
            // The part key embeds a filename after the field name, so page 2 is sent as tune[]
            // named "2.jpg".
            params.put("tune[]\"; filename=\"" + photoIndex + ".jpg", requestBody);
            presenter.uploadMusic(scheduleId, params);
            Logger.t(LOG_TAG).d("uploadMusicInBatch end");

        } else {
            Logger.t(LOG_TAG).d("[Session:%s]getStaffBitmaps run:[%d:%d] no data", sessionId, photoIndex, count);
        }

        return uploaded;
    }
    //=================================录音权限的切换=============================

    private void refreshAudioMenu() {
        // Re-applies the current audio state instead of toggling it; the selected icon means the
        // student side is disabled.
        if (!stateController.isStudentEnabled()) {
            setAudioMenuIcon(true);
            stateController.setStudentEnabled(false);
            setAudioMenuIcon2(true);
        } else {
            setAudioMenuIcon(false);
            stateController.setStudentEnabled(true);
            setAudioMenuIcon2(false);
        }
    }

    /**
     * Holds the activity weakly so a pending delayed message does not keep it reachable; if it has
     * been collected, the message is dropped.
     */
    private static class WeakActivityHandler extends Handler {

        private final WeakReference<TeacherClassroomActivity> activityRef;

        WeakActivityHandler(TeacherClassroomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TeacherClassroomActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case 1:
                    if (activity.tvHavingClass != null) {
                        // The delay ended exactly at class start, so the timer starts from zero.
                        activity.tvHavingClass.setBase(SystemClock.elapsedRealtime());
                        activity.tvHavingClass.start();
                    }
                    if (activity.tvHavingClassTitle != null) {
                        String tip = activity.getString(R.string.in_class_text);
                        activity.tvHavingClassTitle.setText(tip);

                    }
                    break;
            }
        }
    }

    private void setAudioMenuIcon(boolean state) {
        // The selected or normal voice icon is drawn on top of the text. If the view is unbound,
        // only an error is logged.
        Drawable voice = ContextCompat.getDrawable(this, state ? R.drawable.tabbar_icon_voice_sel : R.drawable.tabbar_icon_voice_nor);
        if (rdMenuAudio != null) {
            rdMenuAudio.setCompoundDrawablesWithIntrinsicBounds(null, voice, null, null);
        } else {
            Logger.t(LOG_TAG).e("setAudioMenuIcon_%b_is failed for null obj", state);
        }
    }

    //===========================课堂模式===============================
    private void refreshPenState() {
        // Syncs the pen icon and the base-class doodle mode with the teacher-enabled flag kept in
        // stateController.
        boolean state = stateController.isTeacherEnabled();
        setPenMenuIcon(state);
        super.setDoodleMode(state);
    }

    private void setPenMenuIcon(boolean state) {
        Drawable pen = ContextCompat.getDrawable(this, state ? R.drawable.tabbar_icon_pen_sel : R.drawable.tabbar_icon_pen_nor);
        if (rdMenuPen != null) {
            rdMenuPen.setCompoundDrawablesWithIntrinsicBounds(null, pen, null, null);
        } else {
            Logger.t(LOG_TAG).e("setPenMenuIcon%b_is failed for null obj", state);
        }

    }

    //==========================摄像头的位置切换===================================

    private void applyVideoMode(StateController.VideoMode videoMode) {
        // Both videos and no video only change camera visibility; the single-side modes pick a
        // camera layout. Every mode ends with relayoutCameras.
        switch (videoMode) {
            case allVideo:
                setCameraVisibility(false);
                break;
            case onlyStudentVideo:
                setStudentCameraMode();
                break;
            case onlyTeacherVideo:
                setTeacherCameraMode();
                break;
            case noneVideo:
                setCameraVisibility(true);
                break;
            default:
                setStudentCameraMode();
                break;
        }
        relayoutCameras();
    }

    /**
     * 展示退出教室对话框
     */
    private void showLeaveDialog() {
        // No dialog is shown once the activity is finishing.
        if (isFinishing()) return;
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.you_wish))
                .setNegativeButton(R.string.cancel_text, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.dialog_leave_classroom, (dialog, which) -> {
                    // Stepping out: the log upload and release run, and the result is 10.
                    startReconnectTimer();
                })
                .setNeutralButton(R.string.dialog_finish_classroom, (dialog, which) -> {
                    showFinishDialog();
                }).create().show();
    }

    /**
     * 显示结束教室的对话框
     */
    private void showFinishDialog() {

        if (isFinishing()) return;
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.continue_editing_sheet_music))
                .setPositiveButton(R.string.dialog_staff_ok, (dialog, which) -> {
                    // 继续
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.dialog_staff_no, (dialog, which) -> {
                    showProgressDialog(getString(R.string.class_is_ending_please_wait));
                    // Ending the class sets leaving to false before the status request, so the
                    // later close uses code 11 and shows the finish toast.
                    leaving = false;
                    updateClassStatus(-1);
                })
                .create()
                .show();
    }


    /**
     * 显示管理员电话的对话框
     */
    private void showAdminCallDialog() {
        String mobile = PreferenceUtils.get(this, "ca_mobile", "").toString();
        String tel = PreferenceUtils.get(this, "ucs_tel", "").toString();
        // The assistant's mobile is preferred; the "ucs_tel" preference is used only when it is
        // empty.
        if (TextUtils.isEmpty(mobile)) {
            adminPhone = tel;
        } else {
            adminPhone = mobile;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.admin_phone_number_text)
                .setMessage(adminPhone)
                .setCancelable(true)
                .setPositiveButton(R.string.call_text, (dialog, which) -> {
                    PhoneUtils.call(this, adminPhone);
                })
                .setNegativeButton(R.string.cancel_text, (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }


    //=================================点赞功能========================
    private void onLikeClicked() {
        // The button stays unclickable for the 200 ms before the like is sent, which drops rapid
        // repeat taps.
        ivLike.setClickable(false);
        new Handler().postDelayed(() -> {
            sendLikeToStudent();
        }, 200);
    }

    private void sendLikeToStudent() {
        int likeIndex = randomLikeIndex();
        Logger.t(LOG_TAG).d("sendLikeToStudent:%d", likeIndex);
        sendLike(likeIndex);
        ivLike.setClickable(true);
    }

    private int randomLikeIndex() {
        // nextInt(5) + 1 always gives 1 through 5.
        return new Random().nextInt(5) + 1;
    }

    //=========================按钮切换控制事件==============================

    /**
     * 音频开关
     */
    private void onAudioMenuClicked() {
        // Toggles the student audio flag; the selected icon marks the state where the student is
        // disabled.
        if (stateController.isStudentEnabled()) {
            setAudioMenuIcon(true);
            stateController.setStudentEnabled(false);
            setAudioMenuIcon2(true);
        } else {
            setAudioMenuIcon(false);
            stateController.setStudentEnabled(true);
            setAudioMenuIcon2(false);
        }
    }

    @SuppressLint("CutPasteId")
    private void initVideoModeDialog() {
        videoModeDialog = new AlertDialog.Builder(this).create();
        View mView = View.inflate(this, R.layout.dialog_select_video_mode, null);
        videoModeDialog.setView(mView);
        // All four rows report to this activity's onClick, which maps the row id to a video mode.
        mView.findViewById(R.id.id_dialog_all).setOnClickListener(this);
        mView.findViewById(R.id.id_dialog_only_stu).setOnClickListener(this);
        mView.findViewById(R.id.id_dialog_only_tea).setOnClickListener(this);
        mView.findViewById(R.id.id_dialog_none).setOnClickListener(this);
        videoModeTitles[0] = mView.findViewById(R.id.id_dialog_all_tv);
        videoModeDescs[0] = mView.findViewById(R.id.id_dialog_all_desc_tv);
        videoModeTitles[1] = mView.findViewById(R.id.id_dialog_only_stu_tv);
        videoModeDescs[1] = mView.findViewById(R.id.id_dialog_only_stu_desc_tv);
        videoModeTitles[2] = mView.findViewById(R.id.id_dialog_only_tea_tv);
        videoModeDescs[2] = mView.findViewById(R.id.id_dialog_only_tea_desc_tv);
        videoModeTitles[3] = mView.findViewById(R.id.id_dialog_none_tv);
        videoModeDescs[3] = mView.findViewById(R.id.id_dialog_none_desc_tv);
    }

    /**
     * 鸣铃功能
     */
    private void onBellsMenuClicked() {
        sendRing();
    }

    /**
     * 切换书写模式
     */
    private void onPenMenuClicked() {
        // Writing mode toggles only after the pager page has settled; each switch updates the
        // state flag, the icon and the base doodle mode together.
        if (!pageSettled) return;
        // 判断当前是否为"书写模式"
        if (!stateController.isTeacherEnabled()) {
            stateController.setTeacherEnabled(true);
            setPenMenuIcon(true);
            super.setDoodleMode(true);
        } else {
            stateController.setTeacherEnabled(false);
            setPenMenuIcon(false);
            super.setDoodleMode(false);
        }
    }


    /**
     * 撤销涂鸦
     */
    private void onEraserMenuClicked() {
        // Undo is ignored until the page has settled, like the pen toggle.
        if (!pageSettled) return;
        revokeDoodle();
    }

    private void highlightVideoMode(int mode) {
        // The mode must lie between 0 and 3, because it indexes both arrays directly. All other
        // rows are dimmed, then the chosen row is marked.
        final int total = videoModeTitles.length;
        for (int i = 0; i < total; i++)
            if (i != mode) {
                videoModeTitles[i].setTextColor(getResources().getColor(R.color.video_no_select));
                videoModeDescs[i].setTextColor(getResources().getColor(R.color.video_no_select));
            }
        videoModeTitles[mode].setTextColor(getResources().getColor(R.color.video_select));
        videoModeDescs[mode].setTextColor(getResources().getColor(R.color.video_select));
    }
}
