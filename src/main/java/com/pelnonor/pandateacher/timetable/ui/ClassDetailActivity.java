/*
 * Shows one lesson's detail and sends the teacher into the classroom. initView reads the intent
 * extras and asks the presenter for the detail. showClassDetail then builds the list adapter,
 * enables the enter button and requests the student's practice record, which showAiPractice binds
 * into the same adapter. Pressing enter asks the presenter for the classroom status, and
 * showEnterClassroomStatus forwards that reply with the lesson data to TeacherClassroomActivity.
 * The classroom's result comes back through onActivityResult.
 */
package com.pelnonor.pandateacher.timetable.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandalibrary2.ui.widget.PrimaryRelativeLayout;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.timetable.adapter.ClassDetailAdapter;
import com.pelnonor.pandateacher.timetable.contract.ClassDetailContract;
import com.pelnonor.pandateacher.timetable.model.AiPracticeModel;
import com.pelnonor.pandateacher.timetable.model.ClassDetailModel;
import com.pelnonor.pandateacher.timetable.model.StatusModel;
import com.pelnonor.pandateacher.timetable.model.TeacherSchedulesListModel;
import com.pelnonor.pandateacher.timetable.presenter.ClassDetailPresenter;
import com.pelnonor.pandateacher.tracking.EventTracker;
import com.pelnonor.pandateacher2.ui.TeacherClassroomActivity;

import java.util.ArrayList;

/**
 * 课程详情：学生信息、曲谱、练琴情况、历史课程，以及进入教室。
 * 从课程表（extras schedule_id、duration、schedules_model）或推送链接打开；
 * 教室返回 11（已下课）时把 11 传回课程表。
 */
public class ClassDetailActivity extends BaseActivity implements ClassDetailContract.ClassDetailView {

    private static final int REQUEST_CLASSROOM = 10;

    /**
     * Created here so that createPresenter hands back the same instance the methods below call.
     */
    private ClassDetailPresenter presenter = new ClassDetailPresenter<>();
    private PrimaryRelativeLayout primaryRelativeLayout;
    private RecyclerView rvClassDetail;
    private View enterClassroomView;

    private int scheduleId;
    private int duration;
    private TeacherSchedulesListModel.SchedulesModel schedulesModel;
    private ClassDetailModel classDetail;
    private ClassDetailAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_detail;
    }

    @Override
    protected BasePresenter createPresenter() {
        return presenter;
    }

    @Override
    protected void initView() {
        // Missing extras fall back to 0 for the two ints and to null for schedules_model, which
        // showEnterClassroomStatus checks before using it.
        scheduleId = getIntent().getIntExtra("schedule_id", 0);
        duration = getIntent().getIntExtra("duration", 0);
        schedulesModel = (TeacherSchedulesListModel.SchedulesModel) getIntent().getSerializableExtra("schedules_model");

        ((TextView) findViewById(R.id.tv_navigation_text)).setText(R.string.class_detail_title);
        primaryRelativeLayout = findViewById(R.id.id_primary_relative_layout);
        rvClassDetail = findViewById(R.id.rv_class_detail);
        rvClassDetail.setLayoutManager(new LinearLayoutManager(this));
        enterClassroomView = findViewById(R.id.btn_enter_classroom);
        // Stays off until showClassDetail runs, so the classroom cannot be entered before the
        // detail has loaded; classDetail is therefore normally set by the time the status reply
        // arrives.
        enterClassroomView.setEnabled(false);
        enterClassroomView.setOnClickListener(v -> enterClassroom());
        // A retry after a failed load reruns loadDetail, which switches the layout back to its
        // loading state before asking again.
        primaryRelativeLayout.setErrorRetryListener(this::loadDetail);

        EventTracker.track(R.string.event_key_pa_th_course_view);
        loadDetail();
    }

    private void loadDetail() {
        primaryRelativeLayout.showLoading();
        presenter.getClassDetail(scheduleId);
    }

    private void enterClassroom() {
        showLoadingDialog();
        presenter.getEnterClassroom(scheduleId);
    }

    @Override
    public void showClassDetail(ClassDetailModel model) {
        // Kept for showEnterClassroomStatus, which takes the notes and the course id from it.
        classDetail = model;
        primaryRelativeLayout.showContent();
        // Each successful load makes a fresh adapter, so a reload after a retry replaces the
        // header, the history rows and any practice data bound before.
        adapter = new ClassDetailAdapter(this, model, R.layout.item_class_detail_history);
        adapter.bindHeader(this, model);
        rvClassDetail.setAdapter(adapter);
        enterClassroomView.setEnabled(true);
        // The practice record needs the student's id, so it can only be requested once the detail
        // is here; the reply arrives later in showAiPractice.
        presenter.getAiPractice(model.getUser().getUserId());
    }

    @Override
    public void onLoadFailed() {
        primaryRelativeLayout.showError();
    }

    @Override
    public void showAiPractice(AiPracticeModel.PracticeDetail data) {
        // Drops a practice reply that comes while no adapter has been built yet.
        if (adapter != null) {
            adapter.bindPracticeDetail(data);
        }
    }

    /**
     * 进入教室：把 enterClassroom 的回复和课程信息交给教室页
     */
    @Override
    public void showEnterClassroomStatus(StatusModel statusModel) {
        // Each status field goes out as its own extra, except the socket io url, path and ssid.
        // Those travel as one string list in that order, so the receiver reads them by position.
        Intent intent = new Intent(this, TeacherClassroomActivity.class);
        intent.putExtra("schedule_id", scheduleId);
        intent.putExtra("duration", duration);
        intent.putExtra("video_mode", statusModel.getVideoMode());
        intent.putExtra("teacher_id", statusModel.getTeacherId());
        intent.putExtra("user_id", statusModel.getUserId());
        intent.putExtra("channel_profile", statusModel.getChannelProfile());
        intent.putExtra("server_time", statusModel.getServerTime());
        intent.putExtra("start_time", statusModel.getStartTime());
        intent.putExtra("data_channel", statusModel.getDataChannel());
        intent.putExtra("video_profile", statusModel.getVideoProfile());
        ArrayList<String> socketIoData = new ArrayList<>();
        socketIoData.add(statusModel.getSocketIoUrl());
        socketIoData.add(statusModel.getSocketIoPath());
        socketIoData.add(statusModel.getSocketIoSsid());
        intent.putStringArrayListExtra("socket_io_data", socketIoData);
        intent.putExtra("isFirst", statusModel.isFirst());
        intent.putExtra("isEvaluation", statusModel.getIsEvaluation());
        intent.putExtra("is_regular_course", statusModel.getIsRegularCourse());
        // When the detail is loaded, the notes and course id come from it. Otherwise only the
        // course id of the timetable entry is sent, and with neither, no course id is sent at all.
        if (classDetail != null) {
            intent.putExtra("user_note", classDetail.getSchedule().getUserNote());
            intent.putExtra("admin_comment", classDetail.getSchedule().getAdminTComment());
            intent.putExtra("course_id", classDetail.getSchedule().getCourseId());
        } else if (schedulesModel != null) {
            intent.putExtra("course_id", schedulesModel.getCourseId());
        }
        startActivityForResult(intent, REQUEST_CLASSROOM);
    }

    @Override
    public void showError(String error) {
        ToastUtils.showShort(error);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * Finishing an update only needs the loading dialog closed, the same as hideLoading.
     */
    @Override
    public void onUpdateSucceeded() {
        hideLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11：已下课，课程表需要刷新
        if (resultCode == 11) {
            setResult(11);
            finish();
        }
    }
}
