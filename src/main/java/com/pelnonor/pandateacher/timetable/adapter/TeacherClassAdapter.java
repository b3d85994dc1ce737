/*
 * Lists a teacher's schedules and shows a date and weekday heading only on the first schedule of
 * each date. indexByDate records the first schedule per start date in data order. convertSchedule
 * asks isFirstOfDate whether the row being bound is that schedule, so indexByDate must run after
 * every data change or the headings go stale. The mode string picks extra row content:
 * "class_record" adds a comment or absence status, while "timetable" and any other value add
 * nothing.
 */
package com.pelnonor.pandateacher.timetable.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnonor.pandateacher.AppConfig;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.timetable.model.TeacherSchedulesListModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherClassAdapter extends BaseQuickAdapter<TeacherSchedulesListModel.SchedulesModel, BaseViewHolder> {

    /**
     * First schedule per start date; it stays empty until indexByDate runs, and until then no row
     * shows a heading.
     */
    private  Map<String, TeacherSchedulesListModel.SchedulesModel> scheduleByDate = new HashMap<>();

    private String mode;

    /**
     * Starts with no data. mode must not be null, because switching on a null String in
     * convertSchedule throws NullPointerException.
     */
    public TeacherClassAdapter(int layoutResId, String mode) {
        super(layoutResId, null);
        this.mode = mode;
    }

    public TeacherClassAdapter(int layoutResId, @Nullable List<TeacherSchedulesListModel.SchedulesModel> data, String mode) {
        super(layoutResId, data);
        this.currentData = data;
        this.mode = mode;
    }

    private List<TeacherSchedulesListModel.SchedulesModel> currentData;

    @Override
    protected void convert(BaseViewHolder helper, TeacherSchedulesListModel.SchedulesModel item) {
        convertSchedule(helper, item);
    }

    protected void convertSchedule(BaseViewHolder helper, TeacherSchedulesListModel.SchedulesModel item) {
        currentData = getData();
        if (isFirstOfDate(item)) {
            helper.getView(R.id.ll_time).setVisibility(View.VISIBLE);
            helper.setText(R.id.textView_date, item.getStartDate() + " ");
            helper.setText(R.id.textView_week, item.getStartWeekday());
        } else {
            helper.getView(R.id.ll_time).setVisibility(View.GONE);
        }

        // Clearing here also removes any listener left on a recycled row.
        helper.getView(R.id.ll_time).setOnClickListener(null);

        String className = item.getCourseName();
        if(AppConfig.isMasterFlavor()){
            helper.setText(R.id.textView_class_name, className);
        }else{
            helper.setText(R.id.textView_class_name, className);
        }
        helper.setText(R.id.textView_name, item.getUserName());
        helper.setText(R.id.textView_time, item.getStartTime() + "-" + item.getEndTime());
        switch (mode) {
            case "timetable":
                break;
            case "class_record":
                // With no radio comment the row shows the "no" state, otherwise the "yes" state,
                // each in its own color with imageView2 visible.
                if (TextUtils.isEmpty(item.getUserRadioComment())) {
                    helper.setText(R.id.textView_comment, R.string.comment_state_no);
                    helper.setTextColor(R.id.textView_comment, mContext.getResources().getColor(R.color.class_record_comment_no_text_color));
                    helper.getView(R.id.imageView2).setVisibility(View.VISIBLE);
                } else {
                    helper.setText(R.id.textView_comment, R.string.comment_State_yes);
                    helper.setTextColor(R.id.textView_comment, mContext.getResources().getColor(R.color.class_record_comment_yes_text_color));
                    helper.getView(R.id.imageView2).setVisibility(View.VISIBLE);
                }
                // Either absent status overrides the comment state and hides imageView2 while
                // keeping its space, because it uses INVISIBLE rather than GONE.
                if (item.getStatusEnum(item.getStatus()) == TeacherSchedulesListModel.SchedulesModel.ScheduleBeanStatusEnum.AbSent ||
                        item.getStatusEnum(item.getStatus()) == TeacherSchedulesListModel.SchedulesModel.ScheduleBeanStatusEnum.TAbsent) {
                    helper.setText(R.id.textView_comment, R.string.schedule_status_absent);
                    helper.setTextColor(R.id.textView_comment, mContext.getResources().getColor(R.color.class_record_comment_no_text_color));
                    helper.getView(R.id.imageView2).setVisibility(View.INVISIBLE);
                }

                break;
            default:
                break;
        }

    }

    /**
     * Example: data A and B on date D, then C on date E, gives D→A and E→C, so A and C show
     * headings and B does not. Later entries for a date are skipped because containsKey is already
     * true.
     */
    public void indexByDate() {
        scheduleByDate.clear();
        if (getData() != null) {
            for (TeacherSchedulesListModel.SchedulesModel beanDal : getData()) {
                if (!scheduleByDate.containsKey(beanDal.getStartDate())) {
                    scheduleByDate.put(beanDal.getStartDate(), beanDal);
                }
            }
        }
    }

    /**
     * Matches by scheduleId rather than object identity; an item whose date has no entry gets no
     * heading.
     */
    public boolean isFirstOfDate(TeacherSchedulesListModel.SchedulesModel item) {
        TeacherSchedulesListModel.SchedulesModel schedule = scheduleByDate.get(item.getStartDate());
        return schedule != null && schedule.getScheduleId() == item.getScheduleId();
    }
}
