/*
 * Declares the view callbacks TimetablePresenter drives: a schedule list through showSchedules, a
 * further page through showMoreSchedules, error text, and hiding the loading indicator.
 */
package com.pelnonor.pandateacher.timetable.contract;

import com.pelnonor.core.mvp.BaseView;
import com.pelnonor.pandateacher.timetable.model.TeacherSchedulesListModel;

import java.util.List;

public interface TimetableContract {
  interface TimetableView extends BaseView{
    // 展示课表列表信息
    void showSchedules(List<TeacherSchedulesListModel.SchedulesModel> schedules);
    // 展示错误信息
    void showError(String error);
    // 展示更多课表信息
    void showMoreSchedules(List<TeacherSchedulesListModel.SchedulesModel> schedules);
    // 隐藏Loading图
    void hideLoading();
  }
}
