/*
 * Runs the shared part of a live lesson screen: authorization, a signalling channel, an
 * audio/video channel, a pager of score pages with synced doodles, camera windows and stat
 * reporting. Control starts at setupSession, whose authorization result reaches onAuthSuccess,
 * which builds the RtsDataChannel and AgoraAvChannel. onJoined then creates the TransactionBatcher
 * and starts the heartbeat, and onRefresh places the two camera views. Peer traffic arrives
 * through the listener callbacks (page index, net status, raw commands, doodle batches) and local
 * actions leave through dataChannel send calls, with musicAndDoodleModels holding each page's
 * strokes. Subclasses supply the AV start, status display, tick and stat upload hooks, and
 * bindViews must run before tunes, commands or reminders touch the views.
 */
package com.pelnonor.pandalibrary.classroom;

import android.Manifest;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnonor.core.analytics.Analytics;
import com.pelnonor.core.util.DateUtils;
import com.pelnonor.core.util.DensityUtil;
import com.pelnonor.core.util.LogFiles;
import com.pelnonor.core.util.NetworkUtil;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.base.AppForegroundMonitor;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandalibrary.base.model.NetworkStatModel;
import com.pelnonor.pandalibrary.classroom.doodle.DoodleChannel;
import com.pelnonor.pandalibrary.classroom.doodle.DoodleDispatcher;
import com.pelnonor.pandalibrary.classroom.doodle.DoodleView;
import com.pelnonor.pandalibrary.classroom.doodle.TransactionBatchListener;
import com.pelnonor.pandalibrary.classroom.doodle.TransactionBatcher;
import com.pelnonor.pandalibrary.classroom.doodle.Transaction;
import com.pelnonor.pandalibrary.classroom.model.MusicAndDoodleModel;
import com.pelnonor.pandalibrary.classroom.model.MusicListModel;
import com.pelnonor.pandalibrary.common.DoodleFragment;
import com.pelnonor.pandalibrary.common.adapter.MusicDoodlePagerAdapter;
import com.pelnonor.pandalibrary.common.utils.ActivityUtils;
import com.pelnonor.pandalibrary.common.utils.VideoSizeHelper;
import com.pelnonor.pandalibrary.common.widget.CommentDialog;

import io.reactivex.d_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 常驻功能
 * 鉴权、数据通道、音视频流、笔迹交互、曲谱控制、日志统计
 * 摄像头：机位尺寸切换，左右位置，点击、拖动
 */
public abstract class ClassroomActivity extends BaseActivity
        implements AppForegroundMonitor.ForegroundListener
        , VideoController.VideoEventListener, TransactionBatchListener
        , RtsDataChannel.DataChannelListener, ClassroomManager.ClassroomManagerListener {

    /**
     * Set together in setupSession. authParams also serves as the default uid in onRemoteEvent and
     * is handed to the pager adapter, and both values appear in most log lines.
     */
    public String sessionId;
    public String authParams;
    /**
     * Copied as they stand into every report body by buildReportBody under startTime and endTime.
     */
    protected long startTime;
    protected long endTime;
    protected int reportCount;
    protected static int retryIntervalMs = 300;

    //鉴权
    protected int courseId;
    protected String token;
    /**
     * Stays 0 unless onAuthKickOut runs, which sets it to 1001.
     */
    protected int exitCode = 0;

    protected UserRole userRole = UserRole.USER_STUDENT;
    protected VideoController avChannel;
    protected String teacherId = "";
    protected String userId = "";

    //笔迹通道
    protected boolean pageSettled = false;
    public MusicDoodlePagerAdapter pagerAdapter;
    /**
     * One entry per tune, in pager order, so index i here matches adapter item i (onBatch relies
     * on this). initTunes replaces the whole list, and the copy-on-write type lets loops in
     * onRemoteEvent and onBatch walk a snapshot while it changes.
     */
    protected CopyOnWriteArrayList<MusicAndDoodleModel> musicAndDoodleModels = new CopyOnWriteArrayList<>();
    /**
     * Created in initData; onRawCommand writes its video mode and buildStatInfo reads its mode and
     * flags into each report.
     */
    protected StateController stateController;

    FrameLayout pageContainer;
    PandaViewPager viewPager;
    TextView currentPageText;
    TextView pageSeparatorText;
    TextView totalPageText;
    private int currentPage;
    RelativeLayout tunesLayout;
    private String leaveMessage;
    private Dialog remindDialog;
    private ObjectAnimator handAnimator;
    protected AlertDialog quitDialog = null;
    protected boolean inBackground = false;
    /**
     * Created in onBecameBackground and disposed in onBecameForeground and releaseTimers.
     */
    protected io.reactivex.disposables.b backgroundTimer;
    protected boolean remoteOnline = false;

    private MediaPlayer ringPlayer;
    private int channelProfileMode;
    private int channelProfile;

    //信令管道
    private RtsDataChannel dataChannel;
    private TransactionBatcher doodleManager;
    /**
     * Counts net status messages from the peer (onPageUrlChanged) since the last onHeartBeat
     * check; zero at check time while the peer is online raises a data channel error.
     */
    private int heartBeatCount = 0;
    private io.reactivex.disposables.b heartBeatTimer;
    private io.reactivex.disposables.b reconnectTimer;
    /**
     * Rises only when onJoined creates the batcher, so rejoins after a disconnect leave it at 1.
     */
    private int joinCount = 0;

    //音视频通道
    protected CameraHolder remoteCameraHolder;
    protected CameraHolder localCameraHolder;
    private GestureDetectorCompat gestureDetector;
    /**
     * Set by dispatchTouch just before the gesture detector sees the event, so GestureHandler
     * reads the camera under the current touch.
     */
    protected CameraHolder touchedCameraHolder;

    /**
     * Cleared by markInactive; volatile so a read on another thread sees the cleared value.
     */
    protected volatile boolean active = true;

    //监控配置
    private List<NetworkStatModel> statRules;

    /**
     * Not created in this class; release counts it down only when there is no avChannel to quit.
     */
    protected CountDownLatch readyLatch = null;
    /**
     * Makes the first 302 auth failure go to onFailureCode and later ones to the 1103 dialog.
     */
    private boolean authErrorShown = false;

    /**
     * Call before bindViews, because bindViews picks leaveMessage from the role held at that
     * moment.
     */
    public void setUserRole(UserRole userRole) {
        String role = userRole == UserRole.USER_STUDENT ? "学生" : "教师";
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("setUserRole:" + role);
        this.userRole = userRole;
    }

    /**
     * Keeps the screen on and loads the network stat rules; with no stored "stat_rule" the "[]"
     * default gives an empty list, so onNetStatEvent falls back to its default status. Gson throws
     * on a stored string that is not valid JSON. The teacher and user ids read here are what
     * isSupported splits on commas.
     */
    @Override
    public void initData() {
        ActivityUtils.init(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawableResource(R.color.black);

        showLoading();

        String statRuleStr = (String) PreferenceUtils.get(this, "stat_rule", "[]");
        Type startType = new TypeToken<List<NetworkStatModel>>() {
        }.getType();
        statRules = new Gson().fromJson(statRuleStr, startType);

        stateController = new StateController(false, true);

        teacherId = getIntent().getStringExtra("teacher_id");
        userId = getIntent().getStringExtra("user_id");
    }

    /**
     * The foreground listener is registered before restoreIntent, and restoreIntent swaps in the
     * saved intent so later getIntent reads (teacher_id, channel_profile) use the intent from
     * before recreation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppForegroundMonitor.init(getApplication());
        AppForegroundMonitor.get(this).addListener(this);

        restoreIntent(savedInstanceState);
    }

    /**
     * Drops the quit dialog once the screen is no longer visible; showErrorDialog can build a new
     * one later because the field is reset to null.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissQuitDialog();
    }

    /**
     * Tears down in order: listener removal, inactive flag, timers, then the batcher's listener
     * and stop, so no batch or timer callback reaches this activity during super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onDestroy");
        org.greenrobot.eventbus.c.a().c(this);
        AppForegroundMonitor.get(this).removeListener(this);
        if (active) {
            markInactive();
        }

        releaseTimers();
        if (doodleManager != null) {
            doodleManager.removeListener(this);
            doodleManager.stop();
        }

        super.onDestroy();
    }

    /**
     * avChannel is null until onAuthSuccess, so calling this earlier throws.
     */
    public boolean isAvChannelReady() {
        return avChannel.isPlaying();
    }

    /**
     * Must run before initTunes, onRawCommand or showRemindAndRing, which use these views,
     * remindDialog and handAnimator without null checks.
     */
    public void bindViews(PandaViewPager viewPager, FrameLayout pageContainer, TextView currentPageText, TextView pageSeparatorText, TextView totalPageText, RelativeLayout tunesLayout) {
        this.viewPager = viewPager;
        this.pageContainer = pageContainer;
        this.currentPageText = currentPageText;
        this.pageSeparatorText = pageSeparatorText;
        this.totalPageText = totalPageText;
        this.tunesLayout = tunesLayout;
        leaveMessage = getString(R.string.user_leave_class_student);
        // A student gets the teacher-leave text and anyone else the student-leave text, so the
        // toast in onTextReceived names the other party.
        if (userRole == UserRole.USER_STUDENT) {
            leaveMessage = getString(R.string.user_leave_class_teacher);
        }

        // Built once with a transparent window background; showRemindAndRing only shows and hides
        // it.
        remindDialog = new Dialog(this, R.style.zan_dialog);
        remindDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        remindDialog.setCancelable(true);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_classroom_remind_view, null);
        final ImageView handImageView = view.findViewById(R.id.iv_hand);
        handAnimator = createHandAnimator(handImageView);
        handAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        remindDialog.setContentView(view);
    }

    /**
     * The scale keyframes rise from 1 to 1.1 in 0.02 steps up to the midpoint and fall back to 1,
     * giving one pulse per 1000 ms run; bindViews makes it repeat forever.
     */
    public ObjectAnimator createHandAnimator(View view) {
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, 1.02f),
                Keyframe.ofFloat(.2f, 1.04f),
                Keyframe.ofFloat(.3f, 1.06f),
                Keyframe.ofFloat(.4f, 1.08f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.08f),
                Keyframe.ofFloat(.7f, 1.06f),
                Keyframe.ofFloat(.8f, 1.04f),
                Keyframe.ofFloat(.9f, 1.02f),
                Keyframe.ofFloat(1f, 1f));
        // Rotation flips between +20 and -20 degrees every tenth of the run, i.e. every 100 ms,
        // and ends at +20 as it began, so each repeat joins the last without a jump.
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 20f),
                Keyframe.ofFloat(.1f, -20f),
                Keyframe.ofFloat(.2f, 20f),
                Keyframe.ofFloat(.3f, -20f),
                Keyframe.ofFloat(.4f, 20f),
                Keyframe.ofFloat(.5f, -20f),
                Keyframe.ofFloat(.6f, 20f),
                Keyframe.ofFloat(.7f, -20f),
                Keyframe.ofFloat(.8f, 20f),
                Keyframe.ofFloat(.9f, -20f),
                Keyframe.ofFloat(1f, 20f));
        ObjectAnimator rotationAnim = ObjectAnimator.ofPropertyValuesHolder(view, pvhY, pvhRotation).setDuration(1000);
        return rotationAnim;
    }

    /**
     * The scroll flag is still applied when pagerAdapter is null; that case is only logged.
     */
    public void setPagerScrollable(boolean scrollable) {
        if (viewPager != null) {
            viewPager.setCanScroll(scrollable);
        }
        if (null == pagerAdapter) {
            com.orhanobut.logger.Logger.t("ClassroomActivity").e("%s->null musicPictureAdapter", "ClassroomActivity");
        }
    }

    /**
     * With no dataChannel the whole call is dropped, so the local camera refresh and
     * avChannel.setLocalEnabled are skipped too. Otherwise muted=true sends sendEnableDoodle and
     * false sends sendDisableDoodle, and the same flag goes to setLocalEnabled.
     */
    public void muteAudio(boolean muted) {
        if (dataChannel == null) {
            com.orhanobut.logger.Logger.t("ClassroomActivity").d("sendMuteAudio command dropped for no dataChannel %b", muted);
            return;
        }
        if (muted) {
            dataChannel.sendEnableDoodle();
        } else {
            dataChannel.sendDisableDoodle();
        }
        if (localCameraHolder != null) {
            localCameraHolder.refresh();
        }

        if (avChannel != null) {
            avChannel.setLocalEnabled(muted);
        }
    }

    /**
     * Dropped entirely without a dataChannel. Otherwise muted picks sendClearRequest or
     * sendUndoRequest, and the same flag goes to both camera holders, setPlaying and
     * setRemoteEnabled.
     */
    public void muteVideo(boolean muted) {
        if (dataChannel == null) {
            com.orhanobut.logger.Logger.t("ClassroomActivity").d("sendMuteVideo command dropped for no dataChannel %b", muted);
            return;
        }
        if (muted) {
            dataChannel.sendClearRequest();
        } else {
            dataChannel.sendUndoRequest();
        }
        if (localCameraHolder != null) {
            localCameraHolder.toggleVideo(muted);
        }

        if (remoteCameraHolder != null) {
            remoteCameraHolder.toggleVideo(muted);
        }

        if (avChannel != null) {
            avChannel.setPlaying(muted);
            avChannel.setRemoteEnabled(muted);
        }
    }

    /**
     * Both steps are gated on pageSettled, so a call during a swipe does nothing; the current
     * fragment's redo runs first and then the batcher's clear.
     */
    public void clearDoodle() {
        if (pageSettled && pagerAdapter != null && viewPager != null && pagerAdapter.getCount() >= 1) {
            DoodleFragment currentPenFragment = (DoodleFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            currentPenFragment.redo();
        }

        if (pageSettled && doodleManager != null) {
            doodleManager.clear();
        }
    }

    /**
     * Same gating as clearDoodle: undo on the current fragment, then the batcher's revoke, both
     * only while the page is settled.
     */
    public void revokeDoodle() {
        if (pageSettled && pagerAdapter != null && viewPager != null && pagerAdapter.getCount() >= 1) {
            DoodleFragment currentPenFragment = (DoodleFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            currentPenFragment.undo();
        }

        if (pageSettled && doodleManager != null) {
            doodleManager.revoke();
        }
    }


    /**
     * Runs once authorization succeeds. The data channel is created before the AV channel, and
     * startAvChannel is the subclass hook called last, after avChannel.createChannel.
     */
    @Override
    public void onAuthSuccess() {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("[Session:%s]授权成功,参数为:%s", sessionId, authParams);

        dataChannel = new RtsDataChannel(ClassroomActivity.this, sessionId, ClassroomActivity.this);
        dataChannel.createChannel();

        // Defaults to 1 when the intent has no extra; buildStatInfo later reports videoDualStream
        // as channelProfile == 1.
        channelProfile = getIntent().getIntExtra("channel_profile", 1);
        //创建一个通道实例
        avChannel = new AgoraAvChannel(this, getChannelProfile(), sessionId, this, courseId, channelProfile);

        // With no stat service configured the video mode is 0; otherwise the stored
        // "stat_report_interval" is used, 10 by default.
        String statEvent = (String) PreferenceUtils.get(ClassroomActivity.this, "stat_service", "");
        if (TextUtils.isEmpty(statEvent)) {
            avChannel.setVideoMode(0);
        } else {
            // This local shadows the reportCount field, which is left unchanged.
            Integer reportCount = (Integer) PreferenceUtils.get(ClassroomActivity.this, "stat_report_interval", 10);
            avChannel.setVideoMode(reportCount);
        }

        com.orhanobut.logger.Logger.t("ClassroomActivity").d("[Session:%s]创建音频通道:%d", sessionId, channelProfileMode);

        //加入音频通道
        avChannel.createChannel();

        startAvChannel();
    }

    protected abstract void startAvChannel();

    /**
     * Code 302 is handled twice over: the first time goes to the subclass onFailureCode, later
     * ones show dialog 1103 with a contact number. Any other code shows dialog 1101 with the code
     * in the text.
     */
    @Override
    public void onAuthFailure(int code) {
        hideLoading();

        com.orhanobut.logger.Logger.t("ClassroomActivity").d("[Session:%s]授权失败,参数为:%s,Code:%d", sessionId, authParams, code);
        if (302 == code) {
            if (!authErrorShown) {
                onFailureCode(code);
                authErrorShown = true;
            } else {
                // Uses "ucs_tel" only when "ca_mobile" is empty, so a stored ca_mobile of "123"
                // wins over any ucs_tel value.
                String caMobile = String.valueOf(PreferenceUtils.get(ClassroomActivity.this, "ca_mobile", ""));
                String ucsTel = String.valueOf(PreferenceUtils.get(ClassroomActivity.this, "ucs_tel", ""));
                if (TextUtils.isEmpty(caMobile)) {
                    caMobile = ucsTel;
                }
                showErrorDialog(1103, String.format(getString(R.string.auth_failed), code, caMobile));
            }
        } else {
            showErrorDialog(1101, String.format(getString(R.string.network_error_with_code), code));
        }
    }

    protected abstract void onFailureCode(int code);

    /**
     * 异地登录
     */
    @Override
    public void onAuthKickOut() {
        // No dialog here: a kick-out only records exitCode 1001 and clears the active flag, and is
        // ignored once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onAuthKickOut go");
        exitCode = 1001;
        markInactive();
    }

    /**
     * Stops the reconnect and heartbeat timers first so they cannot raise more errors. Only one
     * dialog exists at a time: a second call while quitDialog is set is logged and dropped, and
     * its code is lost.
     */
    public void showErrorDialog(final int errorCode, String message) {
        stopReconnectTimer();
        stopHeartBeat();

        if (quitDialog == null && !isFinishing()) {
            quitDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
                quitDialog = null;
                quitByError(errorCode);
            }).create();
            quitDialog.setCanceledOnTouchOutside(false);
            quitDialog.show();
        } else {
            com.orhanobut.logger.Logger.t("ClassroomActivity").d("showQuitDialog->onReturn:hasOld");
        }
    }

    /**
     * Builds an event name from the code, e.g. 1102 gives "EVENT_QUIT_CLASSROOM_BY_ERROR_1102",
     * and hands it to the eventbus call on the next line.
     */
    public void quitByError(int errorCode) {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onErrorQuitClassroom:%d", errorCode);
        String event = String.format("EVENT_QUIT_CLASSROOM_BY_ERROR_%d", errorCode);
        org.greenrobot.eventbus.c.a().d(event);
    }

    /**
     * Data channel creation failed: the loading view is removed before dialog 1101 so the dialog
     * is not covered.
     */
    @Override
    public void onConnectFailed() {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onCreateDataChannelFailure,参数为:%s-%s", authParams, sessionId);
        //show Error dialog
        hideLoading();
        showErrorDialog(1101, getString(R.string.current_network_is_disconnected));
    }

    /**
     * The batcher is made on the first join only and reused after reconnects. The heartbeat starts
     * fresh and the reconnect timer stops because the channel is live again.
     */
    @Override
    public void onJoined() {
        hideLoading();

        if (doodleManager == null) {
            doodleManager = new TransactionBatcher(sessionId, null, this);
            doodleManager.addListener(this);

            joinCount++;
        }

        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onJoinDataChannelSuccess[%d]->%s", joinCount, "云信通道加入成功，可以同步数据了");
        startHeartBeat();
        stopReconnectTimer();
    }

    /**
     * Heartbeat checks stop while disconnected and the reconnect timer takes over; the loading
     * text is posted to the UI thread because this callback may arrive on another thread.
     */
    @Override
    public void onDisconnected(String sessionId) {
        com.orhanobut.logger.Logger.t(TAG).d("onDataChannelDisconnectNotify->sessionId: %s", sessionId);
        stopHeartBeat();
        startReconnectTimer();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(getString(R.string.network_interruption_retrying_connect));
            }
        });
    }

    /**
     * Like onJoinFailed below, this ends in reportDataChannelError, which shows dialog 1102.
     */
    @Override
    public void onChannelError(String sessionId, int error) {
        reportDataChannelError("sessionId:" + sessionId + " code:" + error);
    }

    @Override
    public void onJoinFailed(int errorCode, String errorMsg) {
        reportDataChannelError("join failure, code:" + errorCode + ";error:" + errorMsg);
    }

    /**
     * Resends every page's stored transactions through the batcher's sync. The uid is authParams
     * unless the event starts with "t_", in which case the event string itself becomes the uid,
     * e.g. "t_42" gives uid "t_42". Each stored transaction's uid is overwritten before sending.
     * doodleManager is used without a null check, so this needs onJoined to have run.
     */
    @Override
    public void onRemoteEvent(String event) {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("sync->%s", event);

        String uid = authParams;
        if (event.startsWith("t_")) {
            uid = event;
        }
        if (null != musicAndDoodleModels && !musicAndDoodleModels.isEmpty()) {
            for (MusicAndDoodleModel m : musicAndDoodleModels) {
                if (null != m.getTransactions() && !m.getTransactions().isEmpty()) {
                    for (Transaction t : m.getTransactions()) {
                        t.setUid(uid);
                    }
                    doodleManager.sync(event, uid, 1, m.getTransactions());
                }
            }
        }
    }

    /**
     * The peer is marked online and both status slots show the checking text until real net status
     * messages arrive.
     */
    @Override
    public void onRemoteStatus(String uid) {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onUserJoinDataChannel:%s", uid);
        setRemoteOnline(true);
        showRemoteNetStatus(getString(R.string.checking));
        showRemoteStatus(uid);
    }

    /**
     * Moves the pager only for an index inside the adapter range that differs from the current
     * page; an out-of-range index and the current page both end in the log branch.
     */
    @Override
    public void onPageIndexChanged(int pageIndex) {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onPageChanged:%d", pageIndex);
        if (pageIndex < pagerAdapter.getCount() && pageIndex != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(pageIndex, true);
        } else {
            com.orhanobut.logger.Logger.t("ClassroomActivity").d("can not find page:" + pageIndex);
        }
    }

    /**
     * The count goes up on the calling thread so onHeartBeat sees traffic; the display and online
     * flag are updated on the UI thread.
     */
    @Override
    public void onPageUrlChanged(final String netType) {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onRemoteSyncNetworkStat:%s", netType);

        heartBeatCount++;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRemoteNetStatus(netType);
                if (!isRemoteOnline()) {
                    setRemoteOnline(true);
                }
            }
        });
    }

    /**
     * Raw one-byte commands from the peer. 61 to 64 set toggleVideo on the two holders, relayout
     * the cameras, call avChannel.setPlaying and record a video mode: 61 passes false everywhere,
     * 62 true everywhere, 63 true for remote and false for local, 64 the reverse. Values not
     * listed fall through with no effect.
     */
    @Override
    public void onRawCommand(byte command) {
        switch (command) {
            case 61:
                com.orhanobut.logger.Logger.t("ClassroomActivity").d("open all");
                if (remoteCameraHolder != null) {
                    remoteCameraHolder.toggleVideo(false);
                }
                if (localCameraHolder != null) {
                    localCameraHolder.toggleVideo(false);
                }
                relayoutCameras();
                avChannel.setPlaying(false);
                stateController.setVideoMode(StateController.VideoMode.allVideo);
                break;
            case 62:
                com.orhanobut.logger.Logger.t("ClassroomActivity").d("close all");
                if (localCameraHolder != null) {
                    localCameraHolder.toggleVideo(true);
                }
                if (remoteCameraHolder != null) {
                    remoteCameraHolder.toggleVideo(true);
                }
                relayoutCameras();
                avChannel.setPlaying(true);
                stateController.setVideoMode(StateController.VideoMode.noneVideo);
                break;
            case 63:
                com.orhanobut.logger.Logger.t("ClassroomActivity").d("only student");
                if (remoteCameraHolder != null) {
                    remoteCameraHolder.toggleVideo(true);
                }
                if (localCameraHolder != null) {
                    localCameraHolder.toggleVideo(false);
                }
                relayoutCameras();
                avChannel.setPlaying(false);
                // For 63 the recorded mode depends on the local role: a teacher records
                // onlyTeacherVideo, anyone else onlyStudentVideo.
                if (userRole == UserRole.USER_TEACHER) {
                    stateController.setVideoMode(StateController.VideoMode.onlyTeacherVideo);
                } else {
                    stateController.setVideoMode(StateController.VideoMode.onlyStudentVideo);
                }
                break;
            case 64:
                com.orhanobut.logger.Logger.t("ClassroomActivity").d("only teacher");
                if (localCameraHolder != null) {
                    localCameraHolder.toggleVideo(true);
                }
                if (remoteCameraHolder != null) {
                    remoteCameraHolder.toggleVideo(false);
                }
                relayoutCameras();
                avChannel.setPlaying(true);
                stateController.setVideoMode(StateController.VideoMode.onlyTeacherVideo);
                break;
            // 50 and 51 hide and show the whole page container, which holds the camera views.
            case 50:
                // 隐藏摄像区域
                pageContainer.setVisibility(View.GONE);
                break;
            case 51:
                // 显示摄像区域
                pageContainer.setVisibility(View.VISIBLE);
                break;
            case 31:
                //响铃
                showRemindAndRing();
                break;
            // 30 sends sendResetView back on the data channel when one exists, then rings just
            // like 31.
            case 30:
                if (dataChannel != null) {
                    dataChannel.sendResetView();
                }
                showRemindAndRing();
                break;
            case 33:
                ToastUtils.showLongWithLocation(getString(R.string.great), Gravity.CENTER);
                break;
            // 40 and 41 do the same thing here: refresh the remote camera holder if it exists.
            case 40:
                if (remoteCameraHolder != null) {
                    remoteCameraHolder.refresh();
                }
                break;
            case 41:
                if (remoteCameraHolder != null) {
                    remoteCameraHolder.refresh();
                }
                break;
        }
    }

    /**
     * Only refreshes the pager; pagerAdapter must already exist.
     */
    @Override
    public void onUserJoined(String uid) {
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Both timers stop so the missing peer cannot trigger heartbeat errors.
     */
    @Override
    public void onUserLeft(String uid) {
        stopHeartBeat();
        stopReconnectTimer();
    }

    @Override
    public void onChannelReady(String remoteUid) {
        showRemoteStatus(remoteUid);
    }

    /**
     * The first call creates the player from the "ring.aac" asset, prepares it asynchronously and
     * starts it in onRingPrepared. Later calls reuse it and restart it only when it is not already
     * playing.
     */
    public void playRing() {
        if (ringPlayer == null) {
            ringPlayer = new MediaPlayer();

            // Routes the ring through the voice call stream, so the call volume applies.
            ringPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            AssetManager assetManager = getAssets();
            AssetFileDescriptor afd = null;
            try {
                afd = assetManager.openFd("ring.aac");
                ringPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } catch (IOException e) {
                e.printStackTrace();
            }
            ringPlayer.prepareAsync();
            ringPlayer.setOnPreparedListener(this::onRingPrepared);
        } else if (!ringPlayer.isPlaying()) {
            ringPlayer.start();
        }
    }

    private void onRingPrepared(MediaPlayer mediaPlayer) {
        ringPlayer.start();
    }

    /**
     * Builds one MusicAndDoodleModel per tune and feeds the pager. The first call creates the
     * adapter and page listener; later calls rebuild the list and keep strokes of tunes that are
     * still present. Each tune id goes through Integer.parseInt, so a non-numeric id throws
     * NumberFormatException.
     */
    public void initTunes(List<MusicListModel.TunesModel> tunes, float fragmentWidth, float fragmentHeight) {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("initStaffViews-> fragmentWidth %f,fragmentHeight %f", fragmentWidth, fragmentHeight);
        // The tunes area is hidden only when there are no tunes and the user is not a student; a
        // student always sees it.
        if ((tunes == null || tunes.size() == 0) && userRole != UserRole.USER_STUDENT) {
            if (tunesLayout != null) {
                tunesLayout.setVisibility(View.GONE);
            }
        } else {
            if (tunesLayout != null) {
                tunesLayout.setVisibility(View.VISIBLE);
            }

            updatePageCounter(tunes);
        }

        // Rebuild case: fresh models are made first, then each new tune takes over the
        // transactions and doodle channel of the old model with the same pic id.
        if (pagerAdapter != null) {
            CopyOnWriteArrayList<MusicAndDoodleModel> temp = new CopyOnWriteArrayList<>();
            for (MusicListModel.TunesModel musicModel : tunes) {
                MusicAndDoodleModel musicAndDoodleModel = new MusicAndDoodleModel(musicModel, new DoodleChannel(Integer.parseInt(musicModel.getId()))
                        , new CopyOnWriteArrayList<>());
                temp.add(musicAndDoodleModel);
            }
            // Example: old tune ids 5 and 7, new ids 7 and 9; new index 0 (id 7) gets id 7's
            // strokes and channel, id 9 starts empty, and id 5's strokes are dropped with the old
            // list.
            for (int i = 0; i < tunes.size(); i++) {
                for (MusicAndDoodleModel model : musicAndDoodleModels) {
                    if (model.getDoodleChannel().getPicId() == Integer.parseInt(tunes.get(i).getId())) {
                        temp.get(i).addTransactions(model.getTransactions());
                        temp.get(i).setDoodleChannel(model.getDoodleChannel());
                    }
                }
            }
            this.musicAndDoodleModels = temp;
            pagerAdapter.updateData(this.musicAndDoodleModels, true, fragmentWidth, fragmentHeight, authParams);
            pagerAdapter.notifyDataSetChanged();
            // After a rebuild the pager jumps to the first page.
            viewPager.setCurrentItem(0, true);
        } else {
            for (MusicListModel.TunesModel musicModel : tunes) {
                MusicAndDoodleModel musicAndDoodleModel = new MusicAndDoodleModel(musicModel, new DoodleChannel(Integer.parseInt(musicModel.getId()))
                        , new CopyOnWriteArrayList<>());
                musicAndDoodleModels.add(musicAndDoodleModel);
            }
            pagerAdapter = new MusicDoodlePagerAdapter(musicAndDoodleModels, getSupportFragmentManager(), fragmentWidth, fragmentHeight, authParams);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                // State 0 is ViewPager's idle state and 2 its settling state. On idle the page
                // counts as settled, the counter updates, the current fragment's clearDoodle runs
                // and the index goes to the peer; any other state marks the page unsettled so
                // doodle actions wait.
                @Override
                public void onPageScrollStateChanged(int state) {
                    com.orhanobut.logger.Logger.t("ClassroomActivity").d("onPageScrollStateChanged:%d 曲谱翻页", state);
                    if (state == 0) {
                        pageSettled = true;
                        setCurrentPageIndex(viewPager.getCurrentItem());
                        if (pagerAdapter != null && viewPager != null && pagerAdapter.getCount() >= 1) {
                            DoodleFragment currentPenFragment = (DoodleFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                            currentPenFragment.clearDoodle();
                        }
                        // The index is sent only while the pager is scrollable (see
                        // isViewPagerIdle), so page changes made while scrolling is locked are not
                        // echoed back.
                        if (isViewPagerIdle()) {
                            if (dataChannel != null) {
                                dataChannel.sendPageIndex(viewPager.getCurrentItem());
                            } else {
                                com.orhanobut.logger.Logger.t("ClassroomActivity").d("onPageSelected:%d no dataChannel", viewPager.getCurrentItem());
                            }
                        }

                    } else {
                        pageSettled = false;
                    }
                    if (state == 2) {
                        Analytics.track("上课中-曲谱翻页");
                    }
                }
            });
            pagerAdapter.notifyDataSetChanged();
            // The first page counts as settled right after setup, before any scroll event.
            pageSettled = true;
        }
    }

    /**
     * Sends sendToggleMode on the data channel; without one the request is only logged.
     */
    public void sendRing() {
        if (dataChannel != null) {
            com.orhanobut.logger.Logger.t("ClassroomActivity").d("sendRing", "");
            dataChannel.sendToggleMode();
        } else {
            com.orhanobut.logger.Logger.t("ClassroomActivity").e("sendRing-> %s", "error with null datachannel");
        }
    }

    /**
     * The page count goes out with sendPageCount; without a data channel it is only logged.
     */
    public void sendLike(int pageCount) {
        if (dataChannel != null) {
            com.orhanobut.logger.Logger.t("ClassroomActivity").d("sendLike->%d", pageCount);
            dataChannel.sendPageCount(pageCount);
        } else {
            com.orhanobut.logger.Logger.t("ClassroomActivity").e("sendLike->%s", "error with null datachannel");
        }
    }

    /**
     * Doodle mode locks pager scrolling, hides the camera container and asks the peer to close its
     * panel; the pen on the current fragment follows the mode only while the page is settled.
     */
    public void setDoodleMode(boolean doodleMode) {
        if (viewPager != null) {
            viewPager.setCanScroll(!doodleMode);
        }
        pageContainer.setVisibility(doodleMode ? View.GONE : View.VISIBLE);

        setCameraVisibility(!doodleMode);

        if (pagerAdapter != null && viewPager != null && pagerAdapter.getCount() >= 1 && pageSettled) {
            com.orhanobut.logger.Logger.t("ClassroomActivity").d("openPen->%s", "open");
            DoodleFragment currentPenFragment = (DoodleFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            currentPenFragment.setPenEnabled(doodleMode);
        }
    }

    /**
     * true sends sendOpenPanel and false sends sendClosePanel; without a data channel the request
     * is dropped.
     */
    public void setCameraVisibility(boolean visible) {
        if (dataChannel == null) {
            com.orhanobut.logger.Logger.t("ClassroomActivity").d("sendCameraVisibility command dropped for no dataChannel %b", visible);
            return;
        }
        if (visible) {
            dataChannel.sendOpenPanel();
        } else {
            dataChannel.sendClosePanel();
        }
    }

    /**
     * Fixed answers for the listener: doodle mode 0 here and version 0 below.
     */
    @Override
    public int getDoodleMode() {
        return 0;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    /**
     * These two listener callbacks are accepted and ignored.
     */
    @Override
    public void onNetworkStatusChange2(String channelId, int nickno) {

    }

    @Override
    public void onPageCountChanged(int curPageNo) {

    }

    /**
     * Called from onBatch for sync request transactions; empty here so a subclass can override it.
     */
    public void onPenSync(String channelId) {
    }

    /**
     * Releases the ClassroomManager, quits both channels and frees the ring player. readyLatch is
     * counted down here only when there is no avChannel.
     */
    public void release() {
        ClassroomManager.getInstance().release();

        if (dataChannel != null) {
            dataChannel.quit();
        }

        if (avChannel != null) {
            avChannel.quit();
        } else if (readyLatch != null) {
            readyLatch.countDown();
        }

        if (ringPlayer != null) {
            ringPlayer.release();
        }
    }

    /**
     * Builds the camera views and reports denied camera or microphone permission; it needs
     * avChannel for the local view and a laid-out pageContainer for its height.
     */
    @Override
    public void onRefresh() {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onCreateAVChannelSuccess");
        initCameraViews();

        checkPermissions();
    }

    /**
     * Ends in dialog 1201 after removing the loading view.
     */
    @Override
    public void onStarted() {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onCreateAVChannelFailure");
        hideLoading();
        showErrorDialog(1201, getString(R.string.audio_video_channel_interruption_reenter_class_room));
    }

    /**
     * 远端用户加入媒体通道，有视频时绑定远端画面
     */
    @Override
    public void onStreamStatus(String uid, boolean hasVideo) {
        // The remote view is bound only when the stream has video. The alarm and online switch
        // happen only on the offline-to-online change, so repeated calls for an online peer report
        // nothing.
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onUserJoinAVChannel:%s,%s", uid, hasVideo ? "hasVideo" : "noVideo");
        if (hasVideo) {
            bindRemoteCamera();
        }
        //网络状况
        if (!isRemoteOnline()) {
            showRemoteNetStatus(getString(R.string.checking));
            setRemoteOnline(true);
            reportAlarm("userEnterAVChannel", "远端用户加入媒体通道", 1, null);
        }
    }

    /**
     * The remote camera is hidden even when the activity is finishing; the alarm, offline status
     * and leave toast are skipped in that case.
     */
    @Override
    public void onTextReceived(String text) {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onUserLeaveAVChannel:%s", authParams);
        if (remoteCameraHolder != null) {
            remoteCameraHolder.setInvisible();
            remoteCameraHolder.refresh();
        }
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onUserLeaveAVChannel:Enter");
        if (isFinishing()) {
            com.orhanobut.logger.Logger.t("ClassroomActivity").d("onUserLeaveAVChannel:Activity is Finshing");
            return;
        }

        reportAlarm("userLeaveAVChannel", "远端用户离开媒体通道", 2, null);

        setRemoteOnline(false);
        showRemoteNetStatus("离开");
        ToastUtils.showLong(leaveMessage);

        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onUserLeaveAVChannel:Leave");
    }

    /**
     * Reports the kick alarm and then shows dialog 1002 unless the activity is finishing.
     */
    @Override
    public void onVideoToggled(boolean hasVideo) {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onAVChannelKickOut:Enter");
        if (isFinishing()) {
            com.orhanobut.logger.Logger.t("ClassroomActivity").d("onAVChannelKickOut:Activity is Finshing");
            return;
        }
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onAVChannelKickOut:Leave");

        reportAlarm("userKicked", "用户重复登录被踢出", 1, null);

        showErrorDialog(1002, "您已在其他设备登录,点击确定后退出教室");
    }

    /**
     * A uid passes if it equals one comma-separated teacher id, or equals a student id turned into
     * a number by DateUtils.toInt plus 10000000; e.g. if that gives 25 for a student, uid
     * "10000025" passes. Teacher ids are compared as plain strings.
     */
    @Override
    public boolean isSupported(String uid) {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("isUserIdAvailable->agora uid:%s;teacherId:%s;studentId:%s;", uid, teacherId, userId);
        String[] teacherList = teacherId.split(",");
        String[] studentList = userId.split(",");
        for (String t : teacherList) {
            if (TextUtils.equals(t, uid)) {
                return true;
            }
        }
        for (String s : studentList) {
            if (TextUtils.equals(String.valueOf(DateUtils.toInt(s) + 10000000), uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the page has no doodle channel or its channel reports it cannot draw.
     * Otherwise the page image is loaded at the fragment size and scaled with DensityUtil.zoomImg,
     * and the strokes are drawn over it; a failed load returns null.
     */
    public Bitmap snapshotDoodle(int position, Context context, String url, int fragmentWidth, int fragmentHeight) {
        if (musicAndDoodleModels.get(position).getDoodleChannel() == null || !musicAndDoodleModels.get(position).getDoodleChannel().canDraw()) {
            return null;
        } else {
            Bitmap compressBitmap = null;
            try {
                if (fragmentWidth == 0 || fragmentHeight == 0) {
                    com.orhanobut.logger.Logger.t("ClassroomActivity").e("snapshotDoodleView->%s", "getSize Error,use original");
                    // 使用原图尺寸
                    fragmentWidth = Integer.MIN_VALUE;
                    fragmentHeight = Integer.MIN_VALUE;
                }

                // get() waits for Glide's load to finish, so this method must not run on the main
                // thread.
                Drawable drawable = (Drawable) Glide.with(context).load_4(url).submit(fragmentWidth, fragmentHeight).get();
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                compressBitmap = DensityUtil.zoomImg(bitmap, fragmentWidth, fragmentHeight);
            } catch (ExecutionException e) {
                com.orhanobut.logger.Logger.t("ClassroomActivity").e("snapshotDoodleView->%s", e.toString());
            } catch (InterruptedException e) {
                com.orhanobut.logger.Logger.t("ClassroomActivity").e("snapshotDoodleView-> catch InterruptedException: %s", e.toString());
            }

            // DoodleView.drawChannel paints the page's stored strokes onto the scaled image, which
            // is returned as the snapshot.
            if (compressBitmap != null) {
                Canvas canvas = new Canvas(compressBitmap);
                canvas.drawBitmap(compressBitmap, 0f, 0f, null);
                DoodleView.drawChannel(canvas, musicAndDoodleModels.get(position).getDoodleChannel());
            }
            return compressBitmap;
        }
    }

    /**
     * Reports the foreground alarm and stops the background timer; inBackground is left as it is.
     */
    @Override
    public void onBecameForeground() {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onBecameForeground");
        reportAlarm("userEnterForeground", "用户进入前台", 1, null);
        if (backgroundTimer != null) {
            backgroundTimer.dispose();
        }
    }

    /**
     * Reports the background alarm, sets inBackground and builds a new background timer whose
     * values are passed to onTick.
     */
    @Override
    public void onBecameBackground() {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onBecameBackground");
        reportAlarm("userEnterBackground", "用户切入后台", 2, null);
        inBackground = true;
        backgroundTimer = d_2.a(1L, TimeUnit.SECONDS)
                .a(io.reactivex.a.b.a_2.a())
                .a(new io.reactivex.c.f<Long>() {
                    @Override
                    public void accept(Long tick) {
                        onTick(tick);
                    }
                });
    }

    /**
     * Subclass hook receiving each value from the background timer.
     */
    protected abstract void onTick(Long tick);

    /**
     * Stat events are turned into a report body and handed to sendStatBody through reportStat.
     */
    @org.greenrobot.eventbus.l(a = ThreadMode.ASYNC)
    public void onEvent(ClassroomStatReportEvent e) {
        reportStat(e.getDataList(), e.getDataTypeName());
    }

    /**
     * Logs the summed rx and tx (video plus audio) before onNetStatEvent; that method posts its UI
     * work with runOnUiThread.
     */
    @org.greenrobot.eventbus.l(a = ThreadMode.ASYNC)
    public void onEvent(ClassroomNetStatReportEvent e) {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onEvent->ClassroomNetStatReportEvent->rx/tx:%d:%d", e.getVideoRx() + e.getAudioRx(), e.getVideoTx() + e.getAudioTx());

        onNetStatEvent(e);
    }

    /**
     * Builds the JSON body for every stat and alarm upload: session, role ("s" or "t"), device and
     * app fields, network type, the caller's data under dataName, the in and out times, local
     * settings and doodle counts.
     */
    public RequestBody buildReportBody(List<Map<String, Object>> data, String dataName) {
        Map<String, Object> holder = new HashMap<>();
        holder.put("sid", sessionId);
        holder.put("r", userRole == UserRole.USER_STUDENT ? "s" : "t");
        holder.put("pf", "android");
        holder.put("uid", LogFiles.getUserId(ClassroomActivity.this, userRole == UserRole.USER_TEACHER));
        holder.put("av", (String) PreferenceUtils.get(ClassroomActivity.this, "app_version", ""));
        holder.put("ov", Build.VERSION.RELEASE);
        holder.put("dev", Build.MODEL);
        holder.put("fac", Build.MANUFACTURER);
        holder.put("v", "1.0.1");
        holder.put("chn", (String) PreferenceUtils.get(ClassroomActivity.this, "app_channel", ""));
        holder.put("nt", NetworkUtil.getCurrentNetworkType(ClassroomActivity.this));

        // The key is chosen by the caller, e.g. reportAlarm passes "alarm", so the list lands
        // under "alarm" in the JSON.
        holder.put(dataName, data);

        //日志增加进出时间
        holder.put("startTime", startTime);
        holder.put("endTime", endTime);

        //日志增加本地设备配置
        holder.put("sinfo", buildStatInfo());

        //日志增加笔迹统计
        holder.put("rts", buildDoodleStat());

        // Serialized with Gson and sent as UTF-8 JSON; buildDoodleStat has already reset the
        // dispatcher counters at this point.
        String json = new Gson().toJson(holder);
        return RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
    }

    /**
     * Applies a batch of transactions from the batcher. Null entries are skipped, paint strokes
     * are stored on the page whose tune id equals the transaction's image id and replayed on that
     * page's fragment, and revoke and clear act on the current page.
     */
    @Override
    public void onBatch(String pageId, CopyOnWriteArrayList<Transaction> trxs) {
        CopyOnWriteArrayList<Transaction> pathTransactions = new CopyOnWriteArrayList<>();
        for (final Transaction trx : trxs) {

            if (null == trx) {
                continue;
            }

            if (trx.isPaint()) {
                pathTransactions.add(trx);
                // The list holds exactly this one transaction here, because it is cleared after
                // each paint is handled.
                if (pathTransactions.size() > 0) {
                    for (int i = 0; i < musicAndDoodleModels.size(); i++) {
                        if (Integer.parseInt(musicAndDoodleModels.get(i).getTunesModel().getId()) == trx.getImageId()) {
                            musicAndDoodleModels.get(i).addTransactions(pathTransactions);
                            musicAndDoodleModels.get(i).updatePath(trx, getPagerWidth(), getPagerHeight());

                            if (pagerAdapter != null && viewPager != null && pagerAdapter.getCount() >= 1) {
                                // Uses the index of the matched model, so a stroke for a page that
                                // is not on screen is still replayed on its own fragment.
                                DoodleFragment currentPenFragment = (DoodleFragment) pagerAdapter.getItem(i);
                                currentPenFragment.playTransactions(pathTransactions);
                            }
                        }
                    }
                    pathTransactions.clear();
                }
            } else if (trx.isRevoke()) {
                // A peer revoke undoes on the page now showing, not on the page the stroke was
                // drawn on.
                if (pagerAdapter != null && viewPager != null && pagerAdapter.getCount() >= 1) {
                    DoodleFragment currentPenFragment = (DoodleFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                    currentPenFragment.undo();
                }

            } else if (trx.isClearSelf()) {
                // A peer clear calls redo on the current fragment, the same call clearDoodle makes
                // locally.
                if (pagerAdapter != null && viewPager != null && pagerAdapter.getCount() >= 1) {
                    DoodleFragment currentPenFragment = (DoodleFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                    currentPenFragment.redo();
                }

            } else if (trx.isClearAck()) {

            } else if (trx.isSyncRequest()) {
                // Sync requests are passed on to onPenSync with the batch's page id.
                onPenSync(pageId);
            } else if (trx.isSyncPrepare()) {

            }
        }
    }

    /**
     * Pic id of the page the current stroke started on; 0 means no stroke has started, and move
     * and up events are dropped until a down sets it.
     */
    private int doodleChannelId = 0;

    /**
     * Needs the batcher from onJoined and at least one page. The id is taken from the current
     * fragment at touch down and reused for moves and up, so a stroke stays on its starting page.
     */
    public void doodleDown(float x, float y, int pointerId) {
        if (doodleManager != null) {
            if (pagerAdapter == null || viewPager == null || pagerAdapter.getCount() < 1) {
                return;
            }
            DoodleFragment currentPenFragment = (DoodleFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            doodleChannelId = currentPenFragment.getPicId();
            doodleManager.addStart(x, y, doodleChannelId, pointerId);
        }
    }

    /**
     * Moves before any down (id still 0) are dropped.
     */
    public void doodleMove(float x, float y, int pointerId) {
        if (doodleManager != null) {
            if (pagerAdapter == null || viewPager == null || pagerAdapter.getCount() < 1) {
                return;
            }
            if (doodleChannelId != 0) {
                doodleManager.addMove(x, y, doodleChannelId, pointerId);
            }
        }
    }

    public void doodleUp(float x, float y, int pointerId) {
        if (doodleManager != null) {
            if (pagerAdapter == null || viewPager == null || pagerAdapter.getCount() < 1) {
                return;
            }
            if (doodleChannelId != 0) {
                doodleManager.addEnd(x, y, doodleChannelId, pointerId);
            }
        }
    }

    public boolean isRemoteOnline() {
        return remoteOnline;
    }

    /**
     * Besides the flag, the local status slot shows the waiting text when the peer goes offline
     * and the checking text when it comes online.
     */
    public void setRemoteOnline(boolean remoteOnline) {
        this.remoteOnline = remoteOnline;
        if (!remoteOnline) {
            showLocalNetStatus(getString(R.string.waiting));
        } else {
            showLocalNetStatus(getString(R.string.checking));
        }
    }

    /**
     * For a student the peer's status goes to the student slot, for a teacher to the teacher slot.
     */
    public void showRemoteNetStatus(String netType) {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("setRemoteNetWorkStatus->%s-%s", netType, isRemoteOnline() ? "远端在线" : "远端离线");
        boolean isStudent = userRole == UserRole.USER_STUDENT;
        if (isStudent) {
            showStudentNetStatus(netType);
        } else {
            showTeacherNetStatus(netType);
        }
    }

    /**
     * The slot is the opposite of showRemoteNetStatus's for the same role, and the text becomes
     * the waiting string whenever the peer is offline, whatever netType was passed.
     */
    public void showLocalNetStatus(String netType) {
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("setLocalNetWorkStatus->%s-%s", netType, isRemoteOnline() ? "远端在线" : "远端离线");
        if (!isRemoteOnline()) {
            netType = getString(R.string.waiting);
        }
        boolean isStudent = userRole == UserRole.USER_STUDENT;
        if (isStudent) {
            showTeacherNetStatus(netType);
        } else {
            showStudentNetStatus(netType);
        }
    }

    /**
     * A new CommentDialog is built and shown on each call.
     */
    public void showComment(String skillId, String skillCommentary) {
        CommentDialog commentDialog = new CommentDialog(this);
        commentDialog.show(skillId, skillCommentary);
    }

    /**
     * Restores the intent saved by onSaveInstanceState under "KeyCurrentIntent"; a fresh start
     * (null bundle) keeps the launch intent.
     */
    private void restoreIntent(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        Intent intent = savedInstanceState.getParcelable("KeyCurrentIntent");
        if (intent != null) {
            setIntent(intent);
        }
    }


    /**
     * Resets the counter to "1 / total" for a non-empty list and "0 / 0" otherwise.
     */
    private void updatePageCounter(List<MusicListModel.TunesModel> models) {
        currentPage = 0;
        int totalPage = 0;
        if (models != null && models.size() > 0) {
            currentPage = 1;
            totalPage = models.size();
        }
        if (null != currentPageText) {
            currentPageText.setText(String.valueOf(currentPage));
        }
        if (null != totalPageText) {
            totalPageText.setText(String.valueOf(totalPage));
        }

        // The counter shows only with more than one page: 3 tunes show "1" and "3"; 1 tune leaves
        // all three texts invisible.
        int visibility = totalPage > 1 ? View.VISIBLE : View.INVISIBLE;
        if (null != currentPageText) {
            currentPageText.setVisibility(visibility);
        }
        if (null != pageSeparatorText) {
            pageSeparatorText.setVisibility(visibility);
        }
        if (null != totalPageText) {
            totalPageText.setVisibility(visibility);
        }
    }

    /**
     * Stores the zero-based index but shows it one-based: index 2 shows "3".
     */
    private void setCurrentPageIndex(int pageIndex) {
        currentPage = pageIndex;
        currentPageText.setText(String.valueOf(currentPage + 1));
    }

    /**
     * Reports the pager's scroll flag, set by setPagerScrollable and setDoodleMode.
     */
    private boolean isViewPagerIdle() {
        return viewPager.isCanScroll();
    }

    /**
     * Only reports denied permissions as level 3 alarms; nothing here asks for them.
     */
    private void checkPermissions() {
        // 摄像头
        if (ContextCompat.checkSelfPermission(ClassroomActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            reportAlarm("permission", "摄像头权限关闭", 3, null);
        }
        // 麦克风
        if (ContextCompat.checkSelfPermission(ClassroomActivity.this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            reportAlarm("permission", "麦克风权限关闭", 3, null);
        }
    }

    /**
     * 创建远端、本地摄像窗口，放在右上角并绑定触摸处理
     */
    private void initCameraViews() {
        // Width comes from the whole window and height from the page container, so the container
        // must be laid out before this runs.
        final float w = getWindow().getDecorView().getWidth();
        final float h = pageContainer.getHeight();

        remoteCameraHolder = new CameraHolder(ClassroomActivity.this, null);
        remoteCameraHolder.setCameraType(CameraHolder.CameraType.CAMERA_REMOTE);
        remoteCameraHolder.setFullScreenSize((int) w, (int) h);
        remoteCameraHolder.setDisplayMode(CameraHolder.CameraViewDisplayMode.kDisplaySmall);

        // The remote window starts at the top right, one middle-width in from the right edge. Its
        // holder has no camera view yet; bindRemoteCamera attaches one when a stream with video
        // arrives.
        placeCameraView(remoteCameraHolder.getLayoutView(), (int) w - DensityUtil.dp2px(ClassroomActivity.this, CameraHolder.middleWidth), (int) 0);

        localCameraHolder = new CameraHolder(ClassroomActivity.this, avChannel.getLocalView());
        localCameraHolder.setCameraType(CameraHolder.CameraType.CAMERA_LOCAL);
        localCameraHolder.setFullScreenSize((int) w, (int) h);
        localCameraHolder.setDisplayMode(CameraHolder.CameraViewDisplayMode.kDisplaySmall);

        // The local window sits at the same x, one middle-height down, so it starts stacked below
        // the remote window.
        placeCameraView(localCameraHolder.getLayoutView(), (int) w - DensityUtil.dp2px(ClassroomActivity.this, CameraHolder.middleWidth), DensityUtil.dp2px(ClassroomActivity.this, CameraHolder.middleHeight));

        gestureDetector = new GestureDetectorCompat(ClassroomActivity.this, new GestureHandler());
        // All container touches go through dispatchTouch, which decides whether a camera window
        // takes them.
        pageContainer.setOnTouchListener((v, event) -> dispatchTouch(v, event));
    }

    /**
     * 1.分发触摸事件；
     * 2.判定触发哪个对象；
     */
    private boolean dispatchTouch(View v, MotionEvent event) {

        // With both windows gone, touches are not consumed and the container handles them
        // normally.
        if (remoteCameraHolder.getLayoutView().getVisibility() == View.GONE &&
                localCameraHolder.getLayoutView().getVisibility() == View.GONE) {
            return false;
        }

        int x = ((int) event.getRawX());
        int y = ((int) event.getRawY());

        CameraHolder[] cameraGroup = new CameraHolder[2];
        int localIndex = pageContainer.indexOfChild(localCameraHolder.getLayoutView());
        int remoteIndex = pageContainer.indexOfChild(remoteCameraHolder.getLayoutView());
        // The window with the higher child index is drawn on top, so it is hit-tested first and
        // takes the touch where the two overlap.
        if (localIndex > remoteIndex) {
            cameraGroup[0] = localCameraHolder;
            cameraGroup[1] = remoteCameraHolder;
        } else {
            cameraGroup[0] = remoteCameraHolder;
            cameraGroup[1] = localCameraHolder;
        }

        for (int i = 0; i < cameraGroup.length; i++) {
            int[] location = new int[2];
            View cameraView = cameraGroup[i].getLayoutView();
            if (cameraView.getVisibility() != View.VISIBLE) {
                continue;
            }
            cameraView.getLocationOnScreen(location);
            int viewWidth = cameraView.getMeasuredWidth();
            int viewHeight = cameraView.getMeasuredHeight();
            // The rect uses screen coordinates to match the raw touch coordinates above.
            Rect rect = new Rect(location[0], location[1], location[0] + viewWidth, location[1] + viewHeight);
            if (rect.contains(x, y)) {
                touchedCameraHolder = cameraGroup[i];
                // The detector's result is returned, so the touch is consumed when
                // GestureHandler.onDown returns true for the down event.
                return gestureDetector.onTouchEvent(event);
            }
        }

        return false;
    }

    /**
     * 摄像位置设置
     */
    private void placeCameraView(View view, int x, int y) {
        // A view that already has a parent cannot be added again, so it is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        pageContainer.addView(view);

        view.setX(x);
        view.setY(y);
    }

    /**
     * Uploads through the subclass sendStatBody only when a stat service is configured.
     */
    private void reportStat(List<Map<String, Object>> data, String dataName) {
        if (!isStatEnabled()) {
            return;
        }

        com.orhanobut.logger.Logger.t("ClassroomActivity").d("reportStat->begin:%s", dataName);
        RequestBody body = buildReportBody(data, dataName);
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("reportStat->toJsonOk");

        if (body != null) {
            sendStatBody(body);
        }
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("reportStat->send");
    }

    protected abstract void sendStatBody(RequestBody body);

    /**
     * Local settings sent under "sinfo": permission states, video mode index, whether
     * channelProfile is 1, the course's video size, and the two StateController flags under
     * muteMic and penOpen.
     */
    private Map<String, Object> buildStatInfo() {
        Map<String, Object> statInfo = new HashMap<>();
        boolean permissionCamera = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        statInfo.put("permissionCamera", permissionCamera);
        boolean permissionMice = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        statInfo.put("permissionMic", permissionMice);

        statInfo.put("videoMode", stateController.getVideoMode().getIndex());
        statInfo.put("videoDualStream", channelProfile == 1);
        statInfo.put("videoSize", VideoSizeHelper.getVideoSize(courseId));
        statInfo.put("muteMic", stateController.isStudentEnabled());
        statInfo.put("penOpen", stateController.isTeacherEnabled());
        return statInfo;
    }

    /**
     * Reads the ok and failed counts from DoodleDispatcher and then calls its reset(), so each
     * body built by buildReportBody carries the counts since the previous call; e.g. 40 ok and 2
     * failed give total 42, fail 2.
     */
    private Map<String, Object> buildDoodleStat() {
        Map<String, Object> statInfo = new HashMap<>();

        int okCount = DoodleDispatcher.getInstance().getOkCount();
        int failedCount = DoodleDispatcher.getInstance().getFailedCount();

        statInfo.put("total", okCount + failedCount);
        statInfo.put("fail", failedCount);
        DoodleDispatcher.getInstance().reset();
        return statInfo;
    }

    /**
     * Handles taps and drags on the camera window chosen by dispatchTouch; full-screen, middle and
     * small modes decide where each window goes.
     */
    public class GestureHandler implements GestureDetector.OnGestureListener {

        /**
         * Pixel sizes from CameraHolder's dp constants, computed once when the handler is built:
         * the small width and vertical gap from the middle constants, and the middle width and
         * full-screen margin from the small ones.
         */
        private int smallCameraWidth = DensityUtil.dp2px(ClassroomActivity.this.getApplicationContext(), CameraHolder.middleWidth);
        private int smallCameraMargin = DensityUtil.dp2px(ClassroomActivity.this.getApplicationContext(), CameraHolder.middleHeight);
        private int middleCameraWidth = DensityUtil.dp2px(ClassroomActivity.this.getApplicationContext(), CameraHolder.smallWidth);
        private int fullCameraMargin = DensityUtil.dp2px(ClassroomActivity.this, CameraHolder.smallHeight);

        /**
         * Toggles the touched window. From full screen both windows go small and restack at the
         * top right; otherwise the touched window fills the container and the other, if visible,
         * becomes a middle window at the top right on top. Returns false, so the tap is not
         * reported as consumed.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            float w = getWindow().getDecorView().getWidth();
            CameraHolder touchedCamera = touchedCameraHolder;
            CameraHolder ptherCamera = localCameraHolder;
            if (touchedCameraHolder == localCameraHolder) {
                ptherCamera = remoteCameraHolder;
            }

            if (touchedCamera.getDisplayMode() == CameraHolder.CameraViewDisplayMode.kDisplayFullScreen) {
                touchedCamera.setDisplayMode(CameraHolder.CameraViewDisplayMode.kDisplaySmall);
                ptherCamera.setDisplayMode(CameraHolder.CameraViewDisplayMode.kDisplaySmall);

                if (avChannel != null) {
                    avChannel.setFullScreen(false);
                }

                // Both return to the right edge: remote at the top, local below it by the gap, or
                // at the top when the remote window is gone.
                remoteCameraHolder.getLayoutView().setX(w - smallCameraWidth);
                remoteCameraHolder.getLayoutView().setY(0);

                localCameraHolder.getLayoutView().setX(w - smallCameraWidth);

                float localCameraGap = remoteCameraHolder.getLayoutView().getVisibility() == View.GONE ? 0 : smallCameraMargin;
                localCameraHolder.getLayoutView().setY(localCameraGap);
            } else {
                touchedCamera.setDisplayMode(CameraHolder.CameraViewDisplayMode.kDisplayFullScreen);
                touchedCamera.getLayoutView().setX(0);
                touchedCamera.getLayoutView().setY(0);
                touchedCamera.attachCameraView(touchedCamera.getCameraView());

                // Full screen is set on the AV channel only when the remote window is enlarged,
                // but it is cleared above whichever window leaves full screen.
                if (touchedCamera == remoteCameraHolder && avChannel != null) {
                    avChannel.setFullScreen(true);
                }

                if (ptherCamera.getLayoutView().getVisibility() == View.VISIBLE) {
                    ptherCamera.setDisplayMode(CameraHolder.CameraViewDisplayMode.kDisplayMiddle);
                    ptherCamera.getLayoutView().setX(w - middleCameraWidth);
                    ptherCamera.getLayoutView().setY(0);
                    ptherCamera.getLayoutView().bringToFront();
                    ptherCamera.attachCameraView(ptherCamera.getCameraView());
                }
            }
            return false;
        }

        /**
         * Returning true lets the detector report the down as handled, so the container keeps
         * receiving the move and up events of this gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * Drags a window by the scroll delta; subtracting distanceX and distanceY makes it follow
         * the finger. A full-screen window does not move.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (touchedCameraHolder.getDisplayMode() == CameraHolder.CameraViewDisplayMode.kDisplayFullScreen) {
                return false;
            }

            CameraHolder localCameraHolder = ClassroomActivity.this.localCameraHolder;
            CameraHolder otherCameraHolder = touchedCameraHolder == localCameraHolder ? ClassroomActivity.this.remoteCameraHolder : localCameraHolder;

            int viewWidth = pageContainer.getMeasuredWidth();
            int viewHeight = pageContainer.getMeasuredHeight();

            // While the other window is full screen, only the touched window moves. Example:
            // container 1000 wide and middle width 300 clamp x to 0..700; y is held between 0 and
            // height minus the full-screen margin.
            if (otherCameraHolder.getDisplayMode() == CameraHolder.CameraViewDisplayMode.kDisplayFullScreen) {
                View remoteCameraView = touchedCameraHolder.getLayoutView();

                float x = remoteCameraView.getX() - distanceX;
                int viewX = (int) x;
                viewX = Math.max(0, viewX);
                viewX = Math.min(viewX, viewWidth - middleCameraWidth);

                float y = remoteCameraView.getY() - distanceY;
                int viewY = (int) y;
                viewY = Math.max(0, viewY);
                viewY = Math.min(viewY, viewHeight - fullCameraMargin);

                remoteCameraView.setX(viewX);
                remoteCameraView.setY(viewY);
            } else {
                // Both windows are small: the local window moves and the remote window follows it
                // exactly one gap above, whichever was touched.
                View localCameraView = localCameraHolder.getLayoutView();

                float x = localCameraView.getX() - distanceX;
                int viewX = (int) x;
                viewX = Math.max(0, viewX);
                viewX = Math.min(viewX, viewWidth - smallCameraWidth);

                float y = localCameraView.getY() - distanceY;
                int viewY = (int) y;
                // With the remote window visible, y cannot go below the gap, so the remote window
                // at y minus gap stays at or below the top. Example: height 1000 and gap 150 give
                // y in 150..850.
                viewY = Math.max(remoteCameraHolder.getLayoutView().getVisibility() == View.GONE ? 0 : smallCameraMargin, viewY);
                viewY = Math.min(viewY, viewHeight - smallCameraMargin);

                localCameraView.setX(viewX);
                localCameraView.setY(viewY);

                ClassroomActivity.this.remoteCameraHolder.getLayoutView().setX(viewX);
                ClassroomActivity.this.remoteCameraHolder.getLayoutView().setY(viewY - smallCameraMargin);
            }

            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

    }

    /**
     * Only clears the flag; subclasses can override to do more.
     */
    protected void markInactive() {
        active = false;
    }

    /**
     * Replaces any live heartbeat timer, zeroing heartBeatCount when one was running, and routes
     * each value from the new timer to onHeartBeat.
     */
    private void startHeartBeat() {
        com.orhanobut.logger.Logger.t(TAG).d("startHeartBeat");
        if (heartBeatTimer != null && !heartBeatTimer.isDisposed()) {
            heartBeatTimer.dispose();
            heartBeatCount = 0;
        }

        heartBeatTimer = d_2.a(1L, TimeUnit.MINUTES)
                .a(io.reactivex.a.b.a_2.a())
                .a(tick -> {
                    onHeartBeat(tick);
                });
    }

    /**
     * Each check needs at least one peer net status message since the previous check. With the
     * peer online and a count of 0, the data channel error path runs; otherwise the count is reset
     * for the next period.
     */
    private void onHeartBeat(Long tick) {
        com.orhanobut.logger.Logger.t(TAG).d("startHeartBeat->remote status:%s, heart:%d", isRemoteOnline(), heartBeatCount);
        if (heartBeatCount <= 0 && isRemoteOnline()) {
            com.orhanobut.logger.Logger.t(TAG).d("startHeartBeat->error:%s", "not received peer message more than one minutes");
            reportDataChannelError("not received peer message more than one minutes");
        } else {
            heartBeatCount = 0;
        }
    }

    /**
     * Also zeroes the count so a restarted heartbeat does not see stale messages.
     */
    private void stopHeartBeat() {
        if (heartBeatTimer != null && !heartBeatTimer.isDisposed()) {
            heartBeatTimer.dispose();
        }
        heartBeatCount = 0;
    }

    /**
     * Replaces any live reconnect timer; each value it produces goes to onReconnectTick.
     */
    private void startReconnectTimer() {
        com.orhanobut.logger.Logger.t(TAG).d("startReconnectTimer");
        if (reconnectTimer != null && !reconnectTimer.isDisposed()) {
            reconnectTimer.dispose();
        }

        reconnectTimer = d_2.b(10L, TimeUnit.SECONDS)
                .a(io.reactivex.a.b.a_2.a())
                .a(tick -> {
                    onReconnectTick(tick);
                });
    }

    /**
     * Once the peer is back online, heartbeat checks restart.
     */
    private void onReconnectTick(Long tick) {
        if (isRemoteOnline()) {
            startHeartBeat();
        }
    }

    private void stopReconnectTimer() {
        if (reconnectTimer != null && !reconnectTimer.isDisposed()) {
            reconnectTimer.dispose();
        }
    }

    /**
     * Reports a level 3 alarm, detaches this activity from the batcher so no more batches arrive,
     * and shows dialog 1102.
     */
    private void reportDataChannelError(String info) {
        reportAlarm("dataChannelError", info, 3, null);

        hideLoading();
        if (doodleManager != null) {
            doodleManager.removeListener(this);
        }

        showErrorDialog(1102, getString(R.string.data_channel_interruption_reenter_class_room));
    }

    /**
     * Saves the current intent for restoreIntent to put back after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Intent intent = getIntent();
        if (intent != null) {
            outState.putParcelable("KeyCurrentIntent", intent);
        }
    }

    /**
     * Stops all three timers; safe to call when any of them was never created.
     */
    protected void releaseTimers() {
        if (backgroundTimer != null) {
            backgroundTimer.dispose();
        }
        stopHeartBeat();
        stopReconnectTimer();
    }

    /**
     * Only a showing dialog is dismissed and cleared, and not once the activity is destroyed.
     */
    protected void dismissQuitDialog() {
        if (quitDialog != null && quitDialog.isShowing() && !isDestroyed()) {
            quitDialog.dismiss();
            quitDialog = null;
        }
    }

    /**
     * Stores the session fields before authorizing, so onAuthSuccess, which ClassroomManager
     * reaches through this listener, can read them.
     */
    protected void setupSession(String authParams, String token, String sessionId, int channelProfile) {
        this.authParams = authParams;
        this.token = token;
        this.sessionId = sessionId;
        this.channelProfileMode = channelProfile;
        ClassroomManager.getInstance().authorize(authParams, token, this);
    }

    /**
     * Pager size in pixels, passed to updatePath in onBatch; zero before layout.
     */
    protected int getPagerWidth() {
        return viewPager.getWidth();
    }

    protected int getPagerHeight() {
        return viewPager.getHeight();
    }

    protected abstract int getChannelProfile();

    /**
     * A teacher also sends sendRedoRequest; for any role the local holder gets true and the remote
     * holder false. Without a data channel the whole call is dropped.
     */
    protected void setTeacherCameraMode() {
        if (dataChannel == null) {
            com.orhanobut.logger.Logger.t("ClassroomActivity").d("sendMuteVideo command dropped for no dataChannel");
            return;
        }
        if (userRole == UserRole.USER_TEACHER) {
            dataChannel.sendRedoRequest();
        }

        if (localCameraHolder != null) {
            localCameraHolder.toggleVideo(true);
        }
        if (remoteCameraHolder != null) {
            remoteCameraHolder.toggleVideo(false);
        }
        avChannel.setRemoteEnabled(false);
        avChannel.setPlaying(true);
    }

    /**
     * Mirror of setTeacherCameraMode: a teacher sends sendSaveRequest, the remote holder gets
     * true, the local one false, and setPlaying gets false.
     */
    protected void setStudentCameraMode() {
        if (dataChannel == null) {
            com.orhanobut.logger.Logger.t("ClassroomActivity").d("sendMuteVideo command dropped for no dataChannel");
            return;
        }

        if (userRole == UserRole.USER_TEACHER) {
            dataChannel.sendSaveRequest();
        }

        if (remoteCameraHolder != null) {
            remoteCameraHolder.toggleVideo(true);
        }
        if (localCameraHolder != null) {
            localCameraHolder.toggleVideo(false);
        }
        avChannel.setRemoteEnabled(false);
        avChannel.setPlaying(false);
    }

    /**
     * Puts both windows back in small mode at the right edge: remote at the top, local under it.
     * Example: window width 1080 and middle width 240 px put both at x 840, local at y equal to
     * the middle height in px. Only visible windows get their camera view reattached.
     */
    protected void relayoutCameras() {
        Context context = getApplicationContext();
        int viewWidth = getWindow().getDecorView().getWidth();
        int viewGap = DensityUtil.dp2px(context, CameraHolder.middleWidth);
        int remoteMarginLeft = viewWidth - viewGap;
        int remoteMarginTop = 0;
        int localMarginTop = viewWidth;
        int localMarginLeft = DensityUtil.dp2px(context, CameraHolder.middleHeight);

        if (remoteCameraHolder != null) {
            remoteCameraHolder.setDisplayMode(CameraHolder.CameraViewDisplayMode.kDisplaySmall);
            remoteCameraHolder.getLayoutView().setX(remoteMarginLeft);
            remoteCameraHolder.getLayoutView().setY(remoteMarginTop);

            if (remoteCameraHolder.getLayoutView().getVisibility() == View.VISIBLE) {
                remoteCameraHolder.attachCameraView(remoteCameraHolder.getCameraView());
            }
        }

        if (localCameraHolder != null) {
            localCameraHolder.setDisplayMode(CameraHolder.CameraViewDisplayMode.kDisplaySmall);
            localCameraHolder.getLayoutView().setX(localMarginTop - viewGap);
            // The local window moves to the top when the remote window is gone, so no gap is left
            // above it.
            int localCameraGap = remoteCameraHolder.getLayoutView().getVisibility() == View.GONE ? 0 : localMarginLeft;
            localCameraHolder.getLayoutView().setY(localCameraGap);

            if (localCameraHolder.getLayoutView().getVisibility() == View.VISIBLE) {
                localCameraHolder.attachCameraView(localCameraHolder.getCameraView());
            }
        }
    }

    /**
     * The hand dialog is shown only if not already showing and closes itself after 3000 ms, but
     * the ring plays on every call.
     */
    protected void showRemindAndRing() {
        if (!remindDialog.isShowing()) {
            remindDialog.show();
            handAnimator.start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && remindDialog != null && remindDialog.isShowing()) {
                        remindDialog.dismiss();
                    }
                }
            }, 3000);
        }
        playRing();
    }

    /**
     * Attaches the AV channel's remote view to the remote holder and shows its stream; before
     * initCameraViews the holder is null and nothing happens.
     */
    void bindRemoteCamera() {
        if (remoteCameraHolder != null) {
            remoteCameraHolder.bindCamera(avChannel.getRemoteView());
            com.orhanobut.logger.Logger.t("setCameraVisibility3").d("bindRemoteCamera->remote设置为可见");
            remoteCameraHolder.setRemoteMuted(true);
            remoteCameraHolder.showRemoteStream();
        }
    }

    /**
     * Returns null when there is no snapshot, e.g. a page that cannot draw or a failed image load.
     */
    protected byte[] captureDoodleBytes(int position, String url, int width, int height) {
        Bitmap bitmap = snapshotDoodle(position, ClassroomActivity.this, url, width, height);
        if (null != bitmap) {
            return compressBitmap(bitmap);
        }
        return null;
    }

    /**
     * JPEG at quality 20 to keep the bytes small; any exception gives null.
     */
    byte[] compressBitmap(Bitmap photoBitmap) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps the summed tx rate through the stored stat rules for key "21"; with no match the status
     * stays "一般" and level 0. The level goes to reportNetStat, and the status is shown locally and
     * sent to the peer with sendPageUrl on the UI thread.
     */
    protected void onNetStatEvent(ClassroomNetStatReportEvent e) {
        int level = 0;
        String status = "一般";
        NetworkStatModel.NetworkStatRange matched = NetworkStatModel.getMatchRange("21", e.getVideoTx() + e.getAudioTx(), statRules);
        if (matched != null) {
            status = matched.getTitle();
            level = matched.getLevel();
        }

        final String netType = status;

        com.orhanobut.logger.Logger.t("ClassroomActivity").d("onEvent->ClassroomNetStatReportEvent:tx:" + netType);

        reportNetStat(e, level);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLocalNetStatus(netType);
                if (dataChannel != null) {
                    dataChannel.sendPageUrl(netType);
                }
            }
        });
    }

    /**
     * Only levels above 3 are reported; e.g. level 4 sends a "networkbad" alarm of level 2 with
     * the tx and rx sums.
     */
    protected void reportNetStat(ClassroomNetStatReportEvent e, int netLevel) {
        if (netLevel <= 3) {
            return;
        }

        Map<String, Object> data = new HashMap<>();
        data.put("txAvg", e.getVideoTx() + e.getAudioTx());
        data.put("rxAvg", e.getVideoRx() + e.getAudioRx());
        data.put("netstat", netLevel);
        reportAlarm("networkbad", "网络变差", 2, data);
    }

    /**
     * Wraps one alarm in a list and uploads it under "alarm" when a stat service is configured; ts
     * is in seconds.
     */
    protected void reportAlarm(String evt, String desc, int level, Map<String, Object> extras) {
        if (!isStatEnabled()) {
            return;
        }

        List<Map<String, Object>> data = new ArrayList<>();
        Map<String, Object> alarm = new HashMap<>();
        alarm.put("evt", evt);
        alarm.put("desc", desc);
        alarm.put("level", level);
        alarm.put("ts", System.currentTimeMillis() / 1000);

        // Added after the fixed keys, so an extra named evt, desc, level or ts replaces the value
        // set above.
        if (extras != null) {
            alarm.putAll(extras);
        }

        data.add(alarm);

        com.orhanobut.logger.Logger.t("ClassroomActivity").d("reportAlarm->begin[level:%d][event:%s][desc:%s]", level, evt, desc);
        RequestBody body = buildReportBody(data, "alarm");
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("reportAlarm->toJsonOk");

        if (body != null) {
            sendStatBody(body);
        }
        com.orhanobut.logger.Logger.t("ClassroomActivity").d("reportAlarm->send");
    }

    /**
     * Stats are on whenever "stat_service" holds any non-empty string.
     */
    protected boolean isStatEnabled() {
        String statService = (String) PreferenceUtils.get(ClassroomActivity.this, "stat_service", "");
        return !TextUtils.isEmpty(statService);
    }

    /**
     * Subclass display hooks for the two status slots and the remote user.
     */
    protected abstract void showTeacherNetStatus(String netType);

    protected abstract void showStudentNetStatus(String netType);

    protected abstract void showRemoteStatus(String remoteUid);

    /**
     * Starts as USER_STUDENT until setUserRole changes it.
     */
    public enum UserRole {
        USER_STUDENT, USER_TEACHER
    }

}
