/*
 * Declares the view callbacks for the teacher's own page: the full teacher profile with a refresh
 * flag, the schedule count model, and an error message, all called by MinePresenter.
 */
package com.pelnonor.pandateacher.mine.contract;

import com.pelnonor.core.mvp.BaseView;
import com.pelnonor.pandateacher.index.model.TeacherFullModel;
import com.pelnonor.pandateacher.mine.model.ScheduleNumModel;

public interface MineInfoContract {

    interface MineInfoView extends BaseView {

        void showTeacherInfo(boolean isRefresh, TeacherFullModel teacherFullModel);

        void showScheduleNum(ScheduleNumModel scheduleNumModel);

        void showError(String error);
    }
}
