/*
 * Schedule requests for TimetableSchedulePresenter. Each method creates a TeacherApi service
 * through ServiceFactory, forwards its arguments to one endpoint and composes
 * RxTransformers.transformer() onto the Observable of TeacherSchedulesListModel.
 */
package com.pelnonor.pandateacher.timetable.remote;

import com.pelnonor.pandalibrary.base.RxTransformers;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.timetable.api.TeacherApi;
import com.pelnonor.pandateacher.timetable.model.TeacherSchedulesListModel;

import io.reactivex.Observable;

public class ScheduleRemoteApi {


    public ScheduleRemoteApi() {
    }

    /**
     * 获取课程表信息
     */
    public Observable<TeacherSchedulesListModel> getSchedules(int[] date, int durationDay, int size, String status) {
        return ServiceFactory
                .createService(TeacherApi.class)
                .getSchedules(date, durationDay, size, status)
                .compose(RxTransformers.transformer());
    }

    /**
     * Takes only the date array and status, and calls getSchedulesBrief instead of getSchedules,
     * so no duration or size is sent.
     */
    public Observable<TeacherSchedulesListModel> getSchedulesByIds(int[] date, String status) {
        return ServiceFactory
                .createService(TeacherApi.class)
                .getSchedulesBrief(date, status)
                .compose(RxTransformers.transformer());
    }

}
