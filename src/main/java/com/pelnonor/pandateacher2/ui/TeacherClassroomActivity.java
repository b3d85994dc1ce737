/*
 * Runs the teacher's side of a live classroom on top of the shared classroom activity. Each
 * tab-menu tap is logged with EventTracker and forwarded to a single TeacherPresenter, and
 * presenter callbacks through the view contract update the menu to match. Labels are placed by
 * drag and drop: a press on one of four mark views starts a drag that carries the label index as
 * plain text, and a drop on the content frame sends that index with the drop coordinates. The
 * timer callback drives the remaining-time text, timed reminders and the end-of-lesson dialog.
 * Intent extras read in initViews set the flags that the timer and exit paths depend on.
 */
package com.pelnonor.pandateacher2.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnonor.core.component.avchannel.StatusController;
import com.pelnonor.core.component.avchannel.view.VideoLayout;
import com.pelnonor.core.messaging.ClassroomStatReporter;
import com.pelnonor.core.messaging.EventFactory;
import com.pelnonor.core.model.MusicListModel;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.common.utils.KeyValueStore;
import com.pelnonor.pandalibrary.widget.LabelsPopupWindow;
import com.pelnonor.pandalibrary2.common.AppHelper;
import com.pelnonor.pandalibrary2.ui.classroom.ClassroomActivity;
import com.pelnonor.pandalibrary2.ui.classroom.presenter.ClassroomPresenter;
import com.pelnonor.pandalibrary2.ui.widget.AnimHorizontalScrollView;
import com.pelnonor.pandalibrary2.ui.widget.AnimTextView;
import com.pelnonor.pandalibrary2.ui.widget.TimerLayout;
import com.pelnonor.pandalibrary2.ui.widget.classmenu.ClassTabMenu;
import com.pelnonor.pandalibrary2.ui.widget.dialog.CommentDialog;
import com.pelnonor.pandalibrary2.ui.widget.remindview.TeaClassRemindView;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.beauty.BeautyManager;
import com.pelnonor.pandateacher.lookup.NameLookup;
import com.pelnonor.pandateacher.storage.LocalCache;
import com.pelnonor.pandateacher.tracking.EventTracker;
import com.pelnonor.pandateacher.widget.ClassRoomWarningDialog;
import com.pelnonor.pandateacher2.classroom.ClassroomContract;
import com.pelnonor.pandateacher2.classroom.TeacherPresenter;
import com.pelnonor.uploadstaff2.ui.main.StaffLibActivity;

import java.util.List;

/**
 * Acts as the touch listener for the mark views, the drag listener for the content frame and the
 * presenter's view, so events from all three sources end up in the same presenter.
 */
public class TeacherClassroomActivity extends ClassroomActivity implements
        View.OnDragListener,
        View.OnTouchListener,
        ClassroomContract.ClassroomView {

    @BindView(R.id.tvHavingClassRemainingTime)
    TextView tvHavingClassRemainingTime;
    @BindView(R.id.tvHavingClassRemainingTimeTips)
    TextView tvHavingClassRemainingTimeTips;
    @BindView(R.id.class_tab_menu)
    ClassTabMenu classTabMenu;
    @BindView(R.id.hsv_mark)
    AnimHorizontalScrollView markLayout;
    @BindView(R.id.iv_revoke)
    ImageView revokeIV;
    @BindView(R.id.remind_view)
    TeaClassRemindView teaClassRemindView;
    @BindView(R.id.class_content)
    FrameLayout content;
    @BindView(R.id.tv_label_tip)
    AnimTextView labelTipTV;

    /**
     * Created once with the activity; createPresenter, getPresenter and bindViews all return this
     * same instance, so the base class and this subclass share its state.
     */
    private TeacherPresenter presenter = new TeacherPresenter();
    /**
     * Filled from the "user_note" extra in initViews and passed to the comment dialog along with
     * adminComment.
     */
    private String userNote;
    private String adminComment;
    private String courseId;
    /**
     * Read from the "isFirst" extra; only picks which start-of-lesson reminder array is shown for
     * non-trial courses.
     */
    private boolean isFirstClass;
    /**
     * Created in initViews; onCommentClicked and the first-show check both use it, so it has no
     * value before initViews runs.
     */
    private CommentDialog commentDialog;
    /**
     * Flipped on every beauty tap, whichever branch ran.
     */
    private boolean beautyPopupShowing;
    /**
     * Holds the elapsed value the timer last reported, written only while lessonDuration is
     * positive; onTick2 adds it to its own tick count.
     */
    private int remainingSeconds;
    /**
     * Built lazily by getStaffId and then reused, so later preference changes do not alter it.
     */
    private String roomKey;
    /**
     * True when the "is_regular_course" extra is 1; while true, no in-class reminders are shown.
     */
    private boolean markTouchBound;
    /**
     * True when the "isEvaluation" extra is 1; combined with a trial course, it suppresses
     * reminders.
     */
    private boolean isEvaluation;

    @Override
    protected BasePresenter createPresenter() {
        // Returns the shared field rather than a new presenter, so repeated calls never replace
        // it.
        return bindViews();
    }

    @Override
    protected ClassroomPresenter getPresenter() {
        return bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every presenter call in this activity goes through this accessor, which always returns the
     * one field instance.
     */
    protected TeacherPresenter bindViews() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.track(R.string.event_key_pa_th_attendclass_view);
        // updateTimerLayout dereferences markLayout, so it runs only after super.onCreate.
        updateTimerLayout();
    }

    /**
     * Registers this activity for touches on the four mark views, so a press on any of them
     * reaches onTouch and starts a label drag.
     */
    public void updateTimerLayout() {

        markLayout.findViewById(R.id.tv_mark_no_0).setOnTouchListener(this);
        markLayout.findViewById(R.id.tv_mark_no_1).setOnTouchListener(this);
        markLayout.findViewById(R.id.tv_mark_no_2).setOnTouchListener(this);
        markLayout.findViewById(R.id.tv_mark_no_3).setOnTouchListener(this);
    }

    /**
     * Reached from the like button. It stores the schedule id under "remind_like", and
     * onRemainingTimeChanged compares that key to skip the ten-minute reminder once a like has
     * been sent for this schedule.
     */
    public void initCountDownTimer() {
        presenter.resetComponents();
        presenter.presentSchedule(getScheduleId());
        PreferenceUtils.put(this, "remind_like", getScheduleId());
        EventTracker.trackStudentCourse(R.string.event_key_pa_th_attendclass_like_click, userId, courseId);
    }

    @OnClick(R.id.iv_quit_classroom)
    public void onClickQuitClassroom() {
        exitClassroom();
    }

    @OnClick(R.id.iv_revoke)
    public void onClickRevoke() {
        Logger.t("Teacher").d((Object) "onClickRevoke");
        // Revoke is handled by presenter.destroyComponents; no view state changes here.
        bindViews().destroyComponents();
        EventTracker.trackStudentCourse(R.string.event_key_pa_th_attendclass_brush_revocation_click, userId, courseId);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A drag starts on ACTION_DOWN only. Returning true for every action consumes the whole
        // gesture, so the mark views receive no click handling of their own.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            startMarkDrag(v);
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.t("Teacher").d("onActivityResult[%d]", requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch uses resultCode alone and ignores requestCode: 11 reports an upload as false,
        // 12 to 14 report it as true, and any other code does nothing. Results from the staff
        // library, started with request code 3, come through here.
        switch (resultCode) {
            case 11:
                bindViews().handleMusicBookUploaded(false);
                break;
            case 12:
            case 13:
            case 14:
                bindViews().handleMusicBookUploaded(true);
                break;
        }
    }

    public boolean startMarkDrag(View v) {
        int labelIndex;
        // Maps each mark view id to an index from 0 to 3. Any other id falls back to 0.
        switch (v.getId()) {
            case R.id.tv_mark_no_0:
                labelIndex = 0;
                break;
            case R.id.tv_mark_no_1:
                labelIndex = 1;
                break;
            case R.id.tv_mark_no_2:
                labelIndex = 2;
                break;
            case R.id.tv_mark_no_3:
                labelIndex = 3;
                break;
            default:
                labelIndex = 0;
        }
        String labelIndexStr = String.valueOf(labelIndex);
        // The index travels as plain-text ClipData so that onDrag can parse it back. For example,
        // tv_mark_no_2 gives "2", and the drop then sends labelIndex 2.
        ClipData.Item item = new ClipData.Item(labelIndexStr);
        ClipData dragData = new ClipData(null, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
        View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);
        // The drag shadow is the touched view itself; no local state or flags are passed.
        v.startDrag(dragData, myShadow, null, 0);
        Logger.t("Teacher").d("onMarkLongClick->labelIndex:[%d]", labelIndex);

        // The tracked tag is the view's displayed text, so the view has to be a TextView for the
        // cast to succeed.
        EventTracker.trackCourseTag(R.string.event_key_pa_th_attendclass_brush_tag_click, userId, courseId, ((TextView) v).getText().toString());

        return true;
    }

    /**
     * Turns each tab-menu action into a tracking event plus a presenter call. Several handlers
     * read the current state from the menu's StatusController instead of trusting their boolean
     * argument.
     */
    private ClassTabMenu.OnTabMenuClickListener tabMenuClickListener = new ClassTabMenu.OnTabMenuClickListener() {

        /**
         * 切换视频模式
         *
         * @param videoMode
         */
        @Override
        public void onVideoClicked(
                StatusController.VideoMode videoMode) {
            Logger.t("Teacher").d("onVideoClicked[%d]", videoMode.getIndex());
            // Only allVideo is tracked as the two-way event, but every mode is reported to the
            // stat reporter and then sent.
            if (StatusController.VideoMode.allVideo == videoMode) {
                EventTracker.track(R.string.event_key_pa_th_attendclass_bothway_click);
            }
            ClassroomStatReporter.getInstance().send(EventFactory.createVideoModeAlarm(videoMode));
            bindViews().sendVideoMode(videoMode);
        }

        /**
         * 切换静音
         *
         * @param isOpen
         */
        @Override
        public void onAudioClicked(boolean isOpen) {
            Logger.t("Teacher").d("onAudioClicked[%s]", isOpen);
            EventTracker.trackStudentCourseStatus(R.string.event_key_pa_th_attendclass_quiet_click, userId, courseId, isOpen);
            bindViews().sendAudioState(isOpen);
        }


        /**
         * 点击铃铛
         */
        @Override
        public void onBellsClicked() {
            EventTracker.track(R.string.event_key_pa_th_attendclass_bell_click);
            bindViews().sendRing();
        }

        /**
         * 点击笔
         *
         * @param enabled
         */
        @Override
        public void onPenClicked(boolean enabled) {
            // The pen state is read from the status controller, and the enabled argument goes only
            // to the presenter. The open state shows or hides the mark strip and the revoke button
            // together with the pen.
            boolean isOpen = classTabMenu.getStatusController().isPenOpen();
            if (isOpen) {
                Logger.t("Teacher").d((Object) "onPenClicked:open");
            } else {
                Logger.t("Teacher").d((Object) "onPenClicked:close");
            }
            EventTracker.trackStudentCourse(R.string.event_key_pa_th_attendclass_brush_click, userId, courseId);
            bindViews().updatePenState(isOpen, enabled);

            setMarkLayoutVisible(isOpen);
            setRevokeVisible(isOpen);
        }

        /**
         * 点击橡皮擦
         *
         * @param enabled
         */
        @Override
        public void onEraserClicked(boolean enabled) {
            Logger.t("Teacher").d((Object) "onEraserClicked");
            EventTracker.track(R.string.event_key_pa_th_attendclass_eraser_click);
            // As with the pen, the open state comes from the status controller and enabled is
            // forwarded unchanged.
            boolean isOpen = classTabMenu.getStatusController().isEraserOpen();
            bindViews().updateEraserState(isOpen, enabled);
        }

        @Override
        public void onBeautyClicked(View tabView) {
            // Builds a new popup on every tap from BeautyManager's levels.
            LabelsPopupWindow popupWindow = LabelsPopupWindow.create(getContext(), new LabelsPopupWindow.LabelsAdapter(R.layout.adapter_beauty_label_item,
                    BeautyManager.getInstance().getLevels()) {

                @Override
                protected void convert(BaseViewHolder helper, Object item) {
                    convertLevel(helper, (BeautyManager.BeautyLevel) item);
                }

                protected void convertLevel(BaseViewHolder helper, BeautyManager.BeautyLevel item) {

                    // A row is drawn selected when its level equals the cached
                    // "selectedBeautyLevel" value.
                    if (LocalCache.readInt("selectedBeautyLevel") == item.getLevel()) {
                        helper.getView(R.id.mLabelName).setSelected(true);
                    } else {
                        helper.getView(R.id.mLabelName).setSelected(false);
                    }

                    helper.setText(R.id.mLabelName, item.getName());

                }
            });

            popupWindow.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    EventTracker.trackStudentCourseSelected(R.string.event_key_pa_th_attendclass_beauty_select_click, userId, courseId, position);
                    // The clicked position indexes BeautyManager.getLevel directly. Position 0
                    // turns beauty off and switches the menu icon off; any other position turns
                    // both on with that level's options.
                    if (position == 0) {
                        presenter.setBeauty(false, BeautyManager.getInstance().getLevel(position).getOptions());
                        classTabMenu.setBeautyMenuIcon(false);
                    } else {
                        presenter.setBeauty(true, BeautyManager.getInstance().getLevel(position).getOptions());
                        classTabMenu.setBeautyMenuIcon(true);
                    }
                    // Passes the chosen position under the same "selectedBeautyLevel" key that
                    // convertLevel compares against.
                    LocalCache.readFlag("selectedBeautyLevel", position);
                    popupWindow.dismiss();
                }
            });

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });


            if (beautyPopupShowing && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                int[] location = new int[2];
                tabView.getLocationOnScreen(location);
                // Measuring with zero specs (UNSPECIFIED) yields the tab's natural height. The
                // popup is placed at x 0, two tab heights above the tab's top; for example, a top
                // of 900 and a height of 60 give y 780.
                tabView.measure(0, 0);
                int tabViewHeight = tabView.getMeasuredHeight();
                popupWindow.showAtLocation(tabView, Gravity.NO_GRAVITY, 0, location[1] - tabViewHeight * 2);
            }

            beautyPopupShowing = !beautyPopupShowing;
            EventTracker.trackStudentCourse(R.string.event_key_pa_th_attendclass_beauty_click, userId, courseId);
        }

        @Override
        public void onSwitchWhiteboardClick(boolean isOpen) {
            presenter.switchWhiteBoard(isOpen);
        }


        /**
         * 点赞
         */
        @Override
        public void onLikeClicked(View v) {
            // A like runs the same reset, schedule and "remind_like" steps as initCountDownTimer.
            initCountDownTimer();
        }

        /**
         * 长按清屏
         */
        @Override
        public void onEraserLongClicked() {
            Logger.t("Teacher").d((Object) "onEraserLongClicked");
            // A long press on the eraser asks for confirmation first. Confirming calls
            // presenter.reEnterClassroom, and cancelling only closes the dialog.
            new AlertDialog.Builder(TeacherClassroomActivity.this)
                    .setMessage(getString(R.string.dialog_clear_all_pen))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.dialog_positive), (dialog, which) -> {
                        bindViews().reEnterClassroom();
                    })
                    .setNegativeButton(getString(R.string.dialog_negative), (dialog, which) -> {
                        dialog.dismiss();

                    })
                    .create()
                    .show();
        }

        /**
         * 贴标签
         */
        @Override
        public void onLabelClicked() {
            boolean isOpen = classTabMenu.getStatusController().isLabelOpen();
            if (isOpen) {
                Logger.t("Teacher").d((Object) "onLabelClicked:open");
            } else {
                Logger.t("Teacher").d((Object) "onLabelClicked:close");
            }
            // The label state also comes from the status controller rather than from an argument.
            bindViews().setLabelVisible(isOpen);
        }

        /**
         * 写备注
         */
        @Override
        public void onCommentClicked() {
            EventTracker.trackStudentCourse(R.string.event_key_pa_th_attendclass_leavenote_click, userId, courseId);
            // The dialog receives the note and admin comment taken from the intent, together with
            // the schedule id.
            commentDialog.show(userNote, adminComment, getScheduleId());
        }

        /**
         * 呼叫客服
         */
        @Override
        public void onServiceClicked() {
            showCallAdminDialog();
        }

        /**
         * ai反馈
         */
        @Override
        public void onShowAIDialog() {
            EventTracker.trackStudentCourse(R.string.event_key_pa_th_attendclass_ai_click, userId, courseId);
            // The tap is tracked even when userId is empty, but the AI activity is opened only
            // when an id is present.
            if (!TextUtils.isEmpty(userId)) {
                AiPracticeActivity.start(TeacherClassroomActivity.this, userId);
            }
        }

        /**
         * 设置
         */
        @Override
        public void onSettingClicked() {
            EventTracker.track(R.string.event_key_pa_th_attendclass_setting_click);
        }

        @Override
        public void onUploadStaffClicked() {
            // Opens the staff library upload screen; its result is handled in onActivityResult.
            doIncreaseWaitFinish();
        }
    };

    /**
     * A method reference to onRemainingTimeChanged, attached to timerLayout in initViews.
     */
    private TimerLayout.OnTimerListener timerListener = this::onRemainingTimeChanged;

    @Override
    protected void initViews() {
        setUserRole(UserRole.USER_TEACHER);
        super.initViews();
        /** 更新上课状态 */
        presenter.updateClassStatus(getScheduleId(), 2);

        teaClassRemindView.setVisibility(View.VISIBLE);

        classTabMenu.setVisibility(View.VISIBLE);
        classTabMenu.setOnTabMenuClickListener(tabMenuClickListener);
        // The base class's videoMode is narrowed to a byte for the menu.
        classTabMenu.switchVideoMode((byte) videoMode);

        timerLayout.setOnTimerListener(timerListener);

        // The content frame is the only drop target for labels; see onDrag.
        content.setOnDragListener(this);

        // Missing int extras default to 0, so isEvaluation and markTouchBound are false unless the
        // extra is exactly 1.
        Intent intent = getIntent();
        userNote = intent.getStringExtra("user_note");
        adminComment = intent.getStringExtra("admin_comment");
        courseId = intent.getStringExtra("course_id");
        isFirstClass = intent.getBooleanExtra("isFirst", false);
        isEvaluation = intent.getIntExtra("isEvaluation", 0) == 1;
        markTouchBound = intent.getIntExtra("is_regular_course", 0) == 1;
        commentDialog = new CommentDialog(this);

        int preferScheduleId = (int) PreferenceUtils.get(this, "user_note", 0);
        int preferAdminCommentId = (int) PreferenceUtils.get(this, "admin_note", 0);
        // The dialog opens by itself when at least one of the two notes is non-empty and either
        // stored id differs from this schedule. For example, a note "x", an empty admin comment,
        // stored ids 0 and 0, and schedule 57 give true; with both stored ids equal to 57 it stays
        // closed.
        boolean firstShowDialog = !(TextUtils.isEmpty(userNote) && TextUtils.isEmpty(adminComment)) && (preferScheduleId != getScheduleId() || preferAdminCommentId != getScheduleId());
        if (firstShowDialog) {
            commentDialog.show(userNote, adminComment, getScheduleId());
        }
        presenter.showToast(userId);

        // Only tracks which video was moved to the large view; layout changes are left to
        // VideoLayout.
        cameraContainer.setOnLocalCameraRemoteCameraSwitchListener(new VideoLayout.OnLocalCameraRemoteCameraSwitchListener() {
            @Override
            public void onSwitch(boolean isLocalVideoToBig) {
                if (isLocalVideoToBig) {
                    EventTracker.trackStudentCourse(R.string.event_key_pa_th_attendclass_student_video_click, userId, courseId);
                } else {
                    EventTracker.trackStudentCourse(R.string.event_key_pa_th_attendclass_teacher_video_click, userId, courseId);
                }
            }
        });

    }

    @Override
    public void setLikeEnabled(boolean enable) {
    }

    @Override
    public void showMessage(String msg, boolean enabled) {
        super.showMessage(msg, enabled);

    }

    @Override
    public void showTunes(List<MusicListModel.TunesModel> tunes, boolean isComprehensiveClassroom) {
        // Once the tunes arrive, the saved beauty level is applied and the whiteboard tab is
        // revealed if any tune needs it.
        super.showTunes(tunes, isComprehensiveClassroom);

        doShowTopRemind();
        updateWhiteboardVisibility(tunes);
    }

    @Override
    protected int getRoomType() {
        // Parses the "teacher_id" preference as the room type. The "0" default gives 0, and a
        // non-numeric stored value throws NumberFormatException.
        return Integer.valueOf((String) PreferenceUtils.get(this, "teacher_id", "0"));
    }

    @Override
    public void onClassStarted() {
        // On class start, this may open AI practice, at most once per schedule; see
        // doDecreaseWaitFinish.
        doDecreaseWaitFinish();
    }

    @Override
    public void onClassFinished() {
        Logger.t("Teacher").d((Object) "finishClassroom");
        // Result codes distinguish the exits: 11 here, 10 in leaveClassroom and 1001 in
        // showClassEnded.
        setResult(11);
        presenter.uploadStaff(getScheduleId());
        uploadClassroomLog(true);
        // Clears the background counter so the next session's foreground warning starts from zero.
        KeyValueStore.remove("enter_background_count");
    }

    @Override
    public void setPenWidth(byte width) {
        Logger.t("Teacher").d("switchVideoModeUI[%d]", width);
        // The byte received here is passed on as the video mode shown in the menu.
        classTabMenu.switchVideoMode(width);
    }

    @Override
    public void setEraserWidth(byte eraser) {
        Logger.t("Teacher").d("switchAudioModeUI[%d]", eraser);
        // An eraser byte of 0 means audio is open; any other value means closed.
        boolean isOpen = eraser == (byte) 0;
        classTabMenu.switchAudioMode(isOpen);
    }

    @Override
    public void setPenColor(byte color) {
        Logger.t("Teacher").d("switchPenStateUI[%d]", color);
        // Only a color of 1 counts as open. Mark strip and revoke visibility then follow the same
        // path as a pen tap, with enabled fixed to true.
        boolean isOpen = color == 1;
        classTabMenu.setPenState(isOpen);
        bindViews().updatePenState(isOpen, true);

        setMarkLayoutVisible(isOpen);
        setRevokeVisible(isOpen);
    }


    @Override
    public void showDoodleState(boolean isOpen) {
        Logger.t("Teacher").d("switchLabelUI->%s", isOpen);
        // Opens the label view on true; on false it shows only an error toast.
        if (isOpen) {
            classTabMenu.setLabelView();
        } else {
            ToastUtils.showInfo(R.string.error_label_click);
        }
    }

    @Override
    protected void exitRoom() {
        Logger.t("Teacher").d((Object) "closeClassroomAlert");
        String content = getString(R.string.dialog_close_classroom);
        String title = getString(R.string.dialog_close_classroom_title);
        String negative = getString(R.string.dialog_close_negative);
        String positive = getString(R.string.dialog_close_positive);
        // While isLoading is set (after the end-of-lesson dialog, for example), the timeout
        // wording is used instead.
        if (isLoading) {
            content = getString(R.string.dialog_close_classroom_time_out);
            title = getString(R.string.dialog_close_classroom_time_out_title);
            negative = getString(R.string.dialog_close_negative_time_out);
            positive = getString(R.string.dialog_close_positive_time_out);
        }

        boolean isPre = AppHelper.isTestCourseType(this, courseId);
        boolean isDevice = AppHelper.isDeviceCourseType(this, courseId);

        // Trial and device-guidance courses get a three-button dialog whose neutral button always
        // posts status -1. In both variants, the positive button posts -1 while loading and
        // otherwise calls leaveClassroom.
        if (isPre || isDevice) {
            String message = getString(R.string.dialog_close_classroom_message);
            new AlertDialog.Builder(this).
                    setTitle(R.string.close_classroom_title)
                    .setMessage(message)
                    .setNegativeButton(getString(com.pelnonor.core.R.string.dialog_cancel), (dialog, which) ->
                            dialog.dismiss())
                    .setPositiveButton(getString(R.string.dialog_quit), (dialog, which) -> {
                        if (isLoading) {
                            presenter.updateClassStatus(getScheduleId(), -1);
                        } else {
                            leaveClassroom();
                        }
                    })
                    .setNeutralButton(getString(R.string.dialog_neutral), (dialog, which) -> {
                        presenter.updateClassStatus(getScheduleId(), -1);
                    }).create().show();
        } else {
            new AlertDialog.Builder(this).setTitle(title)
                    .setMessage(content)
                    .setNegativeButton(negative, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(positive, (dialog, which) -> {
                        if (isLoading) {
                            presenter.updateClassStatus(getScheduleId(), -1);
                        } else {
                            leaveClassroom();
                        }

                    }).create().show();
        }
    }

    @Override
    protected void onTick2(Long aLong) {
        Logger.t("Teacher").d("forceCloseClassroom->%s", aLong);
        // Nothing happens before 300 ticks. At that point the subscription is disposed and the
        // close path is chosen. isLate is true when remainingSeconds plus the ticks reaches
        // duration: with duration 1800 and 300 ticks, 1600 gives 100 and posts status -1, while
        // 1400 gives -100 and leaves.
        if (aLong >= 300L) {
            disposeTickSubscription();

            boolean isLate = remainingSeconds + aLong - duration >= 0;
            if (isLate) {
                presenter.updateClassStatus(getScheduleId(), -1);
            } else {
                leaveClassroom();
            }
        }
    }

    @Override
    protected String getStaffId() {
        // The key is built once. Data channel 1 gives "t_<teacher_id>"; any other channel appends
        // the mobile, so teacher 42 with mobile 555 gives "t_42_555".
        if (roomKey == null || TextUtils.isEmpty(roomKey)) {
            Object id;
            if (getDataChannel() == 1) {
                id = PreferenceUtils.get(this, "teacher_id", "");
                roomKey = "t_" + id;
            } else {
                id = PreferenceUtils.get(this, "teacher_id", "");
                Object mobile = PreferenceUtils.get(this, "mobile", "");
                roomKey = "t_" + id + "_" + mobile;
            }
        }
        return roomKey;
    }

    @Override
    public void leaveClassroom() {
        Logger.t("Teacher").d((Object) "leaveClassroom");
        // Clears waitFinishCount before setting result 10 and uploading the log.
        waitFinishCount = 0;
        setResult(10);
        uploadClassroomLog(true);
    }

    /**
     * Nothing reports the camera back on; the view has nothing to show for it.
     */
    @Override
    public void showCameraOn() {
    }

    @Override
    public void showClassEnded() {
        Logger.t("Teacher").d((Object) "kickOutClassroom");
        // Result 1001 marks the classroom as ended from outside, as opposed to results 10 and 11.
        setResult(1001);
        uploadClassroomLog(true);
    }

    @Override
    public void onForeground() {
        super.onForeground();
        // The background count from onBackground is looked up in NameLookup, and the warning
        // dialog appears only when a non-empty name comes back.
        String name = NameLookup.getNameById(KeyValueStore.getInt("enter_background_count"));
        if (!TextUtils.isEmpty(name)) {
            new ClassRoomWarningDialog(getContext(), name).show();
        }
    }

    @Override
    public void onBackground() {
        super.onBackground();
        // Counts each trip to the background; the count persists in KeyValueStore until
        // onClassFinished removes it.
        int count = KeyValueStore.getInt("enter_background_count");
        KeyValueStore.putInt("enter_background_count", count + 1);
    }

    @Override
    public void setAiStudent(boolean isAiStudent) {
        setAiTagVisible(isAiStudent);
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {

        int dragEvent = event.getAction();

        // Returning true on ACTION_DRAG_STARTED keeps the frame receiving the rest of the drag,
        // which is what lets ACTION_DROP arrive. Every other event returns false.
        switch (dragEvent) {
            case DragEvent.ACTION_DROP:
                // Only the first clip item is read. Its text is the index that startMarkDrag
                // wrote, and the drop x and y are relative to the content frame.
                ClipData.Item item = event.getClipData().getItemAt(0);
                int labelIndex = Integer.valueOf(item.getText().toString());
                bindViews().sendLabelMessage(event.getX(), event.getY(), labelIndex);
                return true;
            case DragEvent.ACTION_DRAG_STARTED:
                // Calls hideAndNeverShow on the tip as soon as any drag begins.
                labelTipTV.hideAndNeverShow();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * 计时器变化回调
     *
     * @param currentDuration
     */
    private void onRemainingTimeChanged(long currentDuration) {
        // remainder counts down from duration. Once it reaches zero or below, the overtime is
        // shown as its absolute value; within the last 600 seconds, the time left is shown; above
        // that, the text is left unchanged. With duration 1800, a value of 1300 shows 500 left,
        // and 1900 shows 100 over.
        long remainder = duration - currentDuration;
        if (duration - currentDuration <= 0) {
            tvHavingClassRemainingTimeTips.setText(getString(R.string.out_class_time_text));
            tvHavingClassRemainingTime.setText(formatDuration(-remainder));
        } else {
            if (remainder <= 600L) {
                tvHavingClassRemainingTimeTips.setText(getString(R.string.in_class_remaining_time_text));
                tvHavingClassRemainingTime.setText(formatDuration(remainder));
            }
        }

        // 课程时长<=0
        if (lessonDuration <= 0) {
            // After the end-of-lesson branch sets lessonDuration to 0, this return stops every
            // later reminder and keeps the dialog from showing again.
            return;
        }

        this.remainingSeconds = (int) currentDuration;

        boolean isAttend = AppHelper.isTestCourseType(this, courseId);
        boolean isDevice = AppHelper.isDeviceCourseType(this, courseId);

        // Reminders fire only on exact elapsed values: 0, 120, 360, 600 and lessonDuration minus
        // 300. A tick that skips one of them skips its reminder, and the else-if order decides
        // clashes. With lessonDuration 420, the five-minute point falls at 120, so the two-minute
        // reminder wins.
        if (currentDuration - lessonDuration < 0) {
            // 设备指导课 || 常规课 不显示提示
            if (isDevice || markTouchBound) {
                return;
            }
            // 是试听 并且 是评测课 不显示提示
            if (isAttend && isEvaluation) {
                return;
            }
            if (currentDuration == 0) {
                if (isAttend) {
                    teaClassRemindView.show(isAttend, R.array.teacher_remind_test_start);
                } else {
                    if (isFirstClass) {
                        teaClassRemindView.show(isAttend, R.array.teacher_remind_normal_start);
                    } else {
                        teaClassRemindView.show(isAttend, R.array.teacher_remind_normal_start_not_first);
                    }
                }

            } else if (currentDuration == 120L) {
                teaClassRemindView.show(isAttend, R.array.teacher_remind_two_mins);
            } else if (currentDuration == 360L) {
                teaClassRemindView.show(isAttend, R.array.teacher_remind_six_mins);
            } else if (currentDuration == 600L && (int) PreferenceUtils.get(this, "remind_like", 0) != getScheduleId()) {
                teaClassRemindView.show(isAttend, R.array.teacher_remind_ten_mins);
            } else if (lessonDuration - currentDuration == 300L) {
                teaClassRemindView.show(isAttend, R.array.teacher_remind_five_mins);
            }
        } else {
            // 上课时间到时提示
            lessonDuration = 0;
            isLoading = true;
            new AlertDialog.Builder(this)
                    .setMessage(R.string.dialog_classtime_finish)
                    .setPositiveButton(R.string.dialog_class_finish_ok, (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        }
    }

    private void updateWhiteboardVisibility(List<MusicListModel.TunesModel> models) {
        // Shows the whiteboard tab if any tune is a whiteboard. Nothing in this method hides it
        // again, and a null list changes nothing.
        if (models != null) {
            for (MusicListModel.TunesModel model : models) {
                if (model.isWhiteBoard()) {
                    classTabMenu.setWhiteboardVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * 恢复已选的美颜等级，未选时默认使用等级 1
     */
    private void doShowTopRemind() {
        // An unset key reads as -1. When the stored value matches no level, the code falls back to
        // level value 1, writes it back and turns beauty on; level 0 means beauty off.
        int selectedLevel = LocalCache.readIntOrDefault("selectedBeautyLevel", -1);
        BeautyManager.BeautyLevel level = BeautyManager.getInstance().findLevelByValue(selectedLevel);
        if (null != level) {
            if (level.getLevel() != 0) {
                classTabMenu.setBeautyMenuIcon(true);
            } else {
                classTabMenu.setBeautyMenuIcon(false);
            }
            presenter.setBeauty(level.getLevel() != 0, level.getOptions());
        } else {
            BeautyManager.BeautyLevel cacheLevel = BeautyManager.getInstance().findLevelByValue(1);
            LocalCache.readFlag("selectedBeautyLevel", cacheLevel.getLevel());
            classTabMenu.setBeautyMenuIcon(true);
            presenter.setBeauty(true, cacheLevel.getOptions());
        }
    }

    private void setMarkLayoutVisible(boolean visible) {
        // The mark strip and the label tip always animate in or out together.
        if (visible) {
            markLayout.showAnim();
            labelTipTV.showAnim();
        } else {
            markLayout.hideAnim();
            labelTipTV.hideAnim();
        }
    }

    private void setRevokeVisible(boolean visible) {
        revokeIV.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void doDecreaseWaitFinish() {
        // Opens AI practice at most once per schedule. Ids of 0 or below are ignored, and the id
        // is stored before opening, so re-entering schedule 57 after the first start does nothing.
        if (scheduleId <= 0) {
            return;
        }
        int preferId = (int) PreferenceUtils.get(this, "class_room_schedule_id", 0);
        if (preferId == scheduleId) {
            return;
        }
        PreferenceUtils.put(this, "class_room_schedule_id", scheduleId);
        if (!TextUtils.isEmpty(userId)) {
            AiPracticeActivity.start(this, userId);
        }
    }

    /**
     * 打开曲谱库上传页面
     */
    private void doIncreaseWaitFinish() {
        // Started with request code 3, but onActivityResult acts only on the returned resultCode.
        Intent intent = new Intent(this, StaffLibActivity.class);
        intent.putExtra("schedule_id", getScheduleId());
        intent.putExtra("use_camera", false);
        intent.putExtra("is_teacher", true);
        startActivityForResult(intent, 3);
    }
}
