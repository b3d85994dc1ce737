/*
 * Shows one class's details as a list: a header carries the course, time, student profile,
 * comments, score pictures and practice summary, and the rows below list earlier schedules. The
 * owner builds the adapter from a ClassDetailModel, then calls bindHeader. bindHeader inflates the
 * header, binds its views through ClassDetailAdapter_ViewBinding and adds it to the list.
 * bindPracticeDetail fills the practice block only once that header exists. The stored detail and
 * the studentId taken from it in bindHeader are shared by the click handlers, which open the
 * practice, score library, score editor or rotate preview screens.
 */
package com.pelnonor.pandateacher.timetable.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.presenter.IndexPresenter;
import com.pelnonor.pandateacher.tracking.EventTracker;
import com.pelnonor.pandateacher.timetable.model.AiPracticeModel;
import com.pelnonor.pandateacher.timetable.model.ClassDetailModel;
import com.pelnonor.pandateacher2.ui.AiPracticeActivity;
import com.pelnonor.uploadstaff2.ui.main.StaffEditActivity;
import com.pelnonor.uploadstaff2.ui.main.StaffLibActivity;
import com.pelnonor.uploadstaff2.ui.rotate.StaffRotateActivity;
import com.pelnonor.uploadstaff2.ui.rotate.model.UpdateModel;

import java.util.ArrayList;
import java.util.List;

public class ClassDetailAdapter extends BaseQuickAdapter<ClassDetailModel.HistorySchedulesBean, BaseViewHolder> {

    private Context context;
    /**
     * Header views, injected by ButterKnife from the layout inflated in bindHeader; they stay null
     * until bindHeader runs, so any method that touches them must come after it.
     */
    @BindView(R.id.textView_class_course_name)
    TextView textViewClassCourseName;
    @BindView(R.id.textView_date)
    TextView textViewDate;
    @BindView(R.id.imageView_gender)
    ImageView imageViewGender;
    @BindView(R.id.rl_header)
    RelativeLayout rlHeader;
    @BindView(R.id.check_staff)
    TextView checkStaffTV;
    @BindView(R.id.recyclerview_music_pic_list)
    RecyclerView recyclerviewMusicPicList;
    @BindView(R.id.textView_user_comment)
    TextView textViewUserComment;
    @BindView(R.id.id_tv_admin_comment)
    TextView adminCommentTV;
    @BindView(R.id.textView_old)
    TextView textViewOld;
    @BindView(R.id.imageView_level)
    TextView imageViewLevel;
    @BindView(R.id.textView_student_name)
    TextView textViewStudentName;
    @BindView(R.id.ll_practice_detail)
    LinearLayout llPracticeDetail;
    @BindView(R.id.tv_practice_day)
    TextView tvDay;
    @BindView(R.id.tv_practice_music)
    TextView tvMusic;
    @BindView(R.id.iv_ai_tag)
    TextView ivAiTag;
    private ClassDetailModel detail;
    private MusicPictureListAdapter musicAdapter;
    /**
     * Set from the detail's user in bindHeader; while it is still 0 the practice-details click
     * does nothing.
     */
    private int studentId;
    private List<String> picUrls;
    /**
     * Indexed by the absolute value of getBirthdayY() minus 2, so values 2 to 10 map onto the nine
     * entries; entry 0 is also the fallback for every other value.
     */
    private String[] ageLabels = new String[]{ "未设置", "3岁", "4岁", "5岁", "6岁", "7岁", "8岁", "9岁", "10岁以上" };
    /**
     * Indexed directly by the absolute value of getStartY(), so only values 0 to 3 pick a label.
     */
    private String[] levelLabels = new String[]{ "1年以下", "1年", "2年", "3年以上" };

    /**
     * The history schedules become the row data, so detail must be non-null because it is read
     * before it is stored; layoutId is the row layout filled by convertHistory.
     */
    public ClassDetailAdapter(Context context, ClassDetailModel detail,int layoutId) {
        super(layoutId, detail.getHistorySchedules());
        this.detail = detail;
        this.context = context;
    }

    /**
     * ClassDetailAdapter_ViewBinding binds this to the practice-details view. It tracks the click
     * with the student and course ids, using "0" as the course id when detail is null, and opens
     * the practice screen.
     */
    @OnClick
    public void onClick() {
        if(studentId > 0){
            EventTracker.trackStudentCourse(R.string.event_key_pa_th_coursedet_lianqindetails_click,String.valueOf(studentId),detail!=null?detail.getSchedule().getCourseId():"0");
            AiPracticeActivity.start(context, String.valueOf(studentId));
        }
    }

    /**
     * Writes the day count and lesson count into the header's practice block and shows the AI tag
     * only for AI students. Nothing happens for null input or while no header has been added,
     * because these views exist only after bindHeader.
     */
    public void bindPracticeDetail(AiPracticeModel.PracticeDetail practiceInfo) {
        if (practiceInfo == null) return;

        if (getHeaderLayoutCount() > 0) {
            llPracticeDetail.setVisibility(View.VISIBLE);
            tvDay.setText(String.valueOf(practiceInfo.getDays()));
            tvMusic.setText(String.valueOf(practiceInfo.getLessonCount()));
            ivAiTag.setVisibility(practiceInfo.isAiStudent() ? View.VISIBLE : View.GONE);
        }
    }

    public void bindHeader(Context context, ClassDetailModel detail) {

        // Inflated without a parent; addHeaderView at the end of this method attaches it to the
        // list.
        View header = LayoutInflater.from(context).inflate(R.layout.header_class_detail_layout, null);
        // Injects the header's views into this adapter's fields and wires both click handlers;
        // calling bindHeader again binds the fields to a fresh header.
        ButterKnife.bind(this, header);
        textViewClassCourseName.setText(detail.getSchedule().getCourseName());
        String timeInfo = context.getString(R.string.class_detail_time,
                detail.getSchedule().getStartDate(),
                detail.getSchedule().getStartTime(),
                detail.getSchedule().getEndTime());
        textViewDate.setText(timeInfo);
        String ageStr;
        // Example: a value of 5 gives index 3 and ageLabels[3]. Values below 2 or above 10 get the
        // fallback label, and so does Integer.MIN_VALUE, because Math.abs leaves it negative.
        int old = Math.abs(detail.getUser().getBirthdayY());
        if (old - 2 < 0 || (old - 2) > ageLabels.length - 1) {
            ageStr = "未设置";
        } else {
            try {
                int index = old - 2;
                ageStr = ageLabels[index];
            }catch (Exception e){
                e.getStackTrace();
                ageStr = ageLabels[0];
            }
        }
        // Stored for onClick, which ignores clicks until this is positive.
        studentId = detail.getUser().getUserId();
        textViewOld.setText(context.getString(R.string.class_detail_age, ageStr));
        textViewStudentName.setText(context.getString(R.string.class_detail_name, detail.getUser().getName()));
        String levelStr = "";
        // An index outside 0..3 throws ArrayIndexOutOfBoundsException, which is caught, so the
        // level view keeps its layout text; a value of 2 shows levelLabels[2].
        try {
            levelStr = levelLabels[Math.abs(detail.getUser().getStartY())];
            imageViewLevel.setText(context.getString(R.string.class_detail_music_level, levelStr));

        }catch (Exception e){
            e.getStackTrace();
        }

        imageViewGender.setVisibility(View.GONE);
        // TextUtils.isEmpty treats null and "" alike, so a missing note shows "无"; the admin
        // comment below follows the same rule.
        textViewUserComment.setText(TextUtils.isEmpty(detail.getSchedule().getUserNote()) ? "无" : detail.getSchedule().getUserNote());

        adminCommentTV.setText(TextUtils.isEmpty(detail.getSchedule().getAdminTComment()) ? "无" : detail.getSchedule().getAdminTComment());

        // Runs before addHeaderView, so the picture list and the score button label are set before
        // the header is added to the list.
        bindMusicList(context, detail.getTunes());

        addHeaderView(header);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassDetailModel.HistorySchedulesBean item) {
        convertHistory(helper, item);
    }

    /**
     * Bound to the score button. With no tunes it opens the score library for this schedule with
     * use_camera false, matching the upload label set in bindMusicList. With tunes it opens the
     * score editor for the same schedule. Both pass is_teacher true.
     */
    @OnClick
    public void onCheckStaffClick() {
        if (detail.getTunes().size() == 0) {
            Intent libIntent = new Intent(context, StaffLibActivity.class);
            libIntent.putExtra("schedule_id", detail.getSchedule().getScheduleId());
            libIntent.putExtra("use_camera", false);
            libIntent.putExtra("is_teacher", true);
            context.startActivity(libIntent);
        } else {
            Intent editIntent = new Intent(context, StaffEditActivity.class);
            editIntent.putExtra("schedule_id", detail.getSchedule().getScheduleId());
            editIntent.putExtra("is_teacher", true);
            context.startActivity(editIntent);
        }
    }

    /**
     * The time is start and end joined by a dash: 09:00 and 09:45 give "09:00-09:45".
     */
    protected void convertHistory(BaseViewHolder helper, ClassDetailModel.HistorySchedulesBean item) {
        helper.setText(R.id.textView_date, item.getStartDate());
        helper.setText(R.id.textView_time, item.getStartTime() + "-" + item.getEndTime());
    }

    private void bindMusicList(Context context, List<ClassDetailModel.TunesBean> tunes) {
        // Replaces any earlier picture adapter, so rebinding the header shows the latest tunes.
        musicAdapter = new MusicPictureListAdapter(R.layout.item_histroy_course_view, tunes);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        picUrls = new ArrayList<>();
        ArrayList<UpdateModel> rotatePics = new ArrayList<>();

        // Builds one rotate model per tune, in tune order, with the raw picUrl and a zero angle,
        // so each index in rotatePics matches the adapter position passed to the preview.
        for (int i = 0; i < tunes.size(); i++) {
            picUrls.add(IndexPresenter.getImageUrl(context, tunes.get(i).getPicUrl()));
            UpdateModel updateModel = new UpdateModel();
            updateModel.setId(tunes.get(i).getId());
            updateModel.setUrl(tunes.get(i).getPicUrl());
            updateModel.setAngle(0.0f);
            updateModel.setTuneId(tunes.get(i).getTuneId());
            rotatePics.add(updateModel);
        }

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerviewMusicPicList.setLayoutManager(layoutManager);
        // With no tunes the list shows a plain "无" text view as its empty view and the button gets
        // the upload label. Otherwise the button gets the check label and tapping a picture opens
        // the rotate preview at that position.
        if (tunes.size() == 0) {
            TextView errorView = new TextView(context);
            errorView.setText("无");
            musicAdapter.setEmptyView(errorView);
            checkStaffTV.setText(R.string.upload_staff);
        } else {
            checkStaffTV.setText(R.string.check_staff);
            musicAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> openRotatePreview(context, rotatePics, baseQuickAdapter, view, i));
        }
        // Set last, after the layout manager and the empty view are in place.
        recyclerviewMusicPicList.setAdapter(musicAdapter);
    }

    /**
     * Passes the whole list and the tapped position, so the preview can start at that picture; the rotate request
     * reads the schedule and role from StaffLibActivity, set here as StaffEditActivity sets them.
     */
    private void openRotatePreview(Context context, ArrayList<UpdateModel> pics, BaseQuickAdapter baseQuickAdapter, View view, int i) {
        StaffLibActivity.scheduleId = detail.getSchedule().getScheduleId();
        StaffLibActivity.isTeacher = true;
        Intent intent = new Intent(context, StaffRotateActivity.class);
        intent.putExtra("rotate_mode", "rotate_mode_preview");
        intent.putExtra("update_list", pics);
        intent.putExtra("current_position", i);
        context.startActivity(intent);
    }

}
