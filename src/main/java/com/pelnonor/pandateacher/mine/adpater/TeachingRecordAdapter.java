/*
 * Shows teaching schedule records one row per SchedulesModel, with a month header above groups of
 * rows. bindRecord fills name, start time, course and part of the start date. It then compares the
 * row's position with the first index in the shared schedules list whose start date has the same
 * first seven characters, and only that row shows the header views. Headers group correctly only
 * when records sharing that prefix sit next to each other in the list. Row backgrounds alternate
 * by position parity.
 */
package com.pelnonor.pandateacher.mine.adpater;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.timetable.model.TeacherSchedulesListModel;

import java.util.List;

public class TeachingRecordAdapter extends BaseQuickAdapter<TeacherSchedulesListModel.SchedulesModel, BaseViewHolder> {

    /**
     * Same list reference the constructor hands to the base adapter; rows are looked up in it by
     * layout position, so its order must match the adapter's data.
     */
    private List<TeacherSchedulesListModel.SchedulesModel> schedules;

    public TeachingRecordAdapter(int layoutResId, @Nullable List<TeacherSchedulesListModel.SchedulesModel> data) {
        super(layoutResId, data);
        this.schedules = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, TeacherSchedulesListModel.SchedulesModel item) {
        bindRecord(helper, item);
    }

    protected void bindRecord(BaseViewHolder helper, TeacherSchedulesListModel.SchedulesModel item) {
        helper.setText(R.id.textView_name, item.getUserName());
        helper.setText(R.id.textView_start_time, item.getStartTime());
        helper.setText(R.id.textView_class_name, item.getCourseName());
        // Drops the first five characters of the start date and shows the rest as the row's date
        // text.
        helper.setText(R.id.textView_month, item.getStartDate().substring(5, item.getStartDate().length()));

        // The month header is shown only on the first record of each month
        String current = schedules.get(helper.getLayoutPosition()).getStartDate().substring(0, 7);
        // Example: if positions 0, 1 and 2 share the same seven-character prefix, findMonthStart
        // returns 0 for all three, so only row 0 shows ll_title and ll_time. Both branches set
        // visibility because a reused row view keeps whatever state it was last given.
        if (helper.getLayoutPosition() == findMonthStart(current)) {
            helper.setText(R.id.textView_year, item.getStartDate().substring(0, 7));
            helper.getView(R.id.ll_title).setVisibility(View.VISIBLE);
            helper.getView(R.id.ll_time).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.ll_title).setVisibility(View.GONE);
            helper.getView(R.id.ll_time).setVisibility(View.GONE);
        }

        // Even positions get the teaching-record colour and odd ones white; both cases are set
        // explicitly so reused rows never keep the wrong colour.
        if (helper.getLayoutPosition() % 2 == 0) {
            helper.setBackgroundColor(R.id.ll_bg, mContext.getResources().getColor(R.color.teaching_record_item_bg_color));
        } else {
            helper.setBackgroundColor(R.id.ll_bg, mContext.getResources().getColor(R.color.white));
        }
    }

    /**
     * Linear scan that returns the first index whose seven-character start-date prefix equals the
     * argument, or -1 if none does; every bound row rescans from index 0.
     */
    private int findMonthStart(String startDate) {
        int result = -1;
        for (int i = 0; i < schedules.size(); i++) {
            if (TextUtils.equals(schedules.get(i).getStartDate().substring(0, 7), startDate)) {
                result = i;
                break;
            }
        }
        return result;
    }

}
