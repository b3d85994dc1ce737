/*
 * View model that fetches a teacher's schedules through ScheduleRemoteApi and publishes them as
 * TeacherSchedulesListModel values on scheduleLiveData. getSchedules and loadMoreSchedules start
 * the same request and hand the subscription to addDisposable. Both success and failure results go
 * to that one LiveData, so an observer attached through getSchedules also receives load-more
 * results. A failure becomes a model with one error, whose isSuccess() is false.
 */
package com.pelnonor.pandateacher.timetable.presenter2;

import android.annotation.SuppressLint;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelnonor.pandalibrary.base.viewmodel.BaseViewModel;
import com.pelnonor.pandateacher.timetable.remote.ScheduleRemoteApi;
import com.pelnonor.pandateacher.timetable.model.TeacherSchedulesListModel;

/**
 * Desc: 课程表接口请求管理类
 */
public class TimetableSchedulePresenter extends BaseViewModel {

    /**
     * 日期表LiveData
     */
    private MutableLiveData<TeacherSchedulesListModel> scheduleLiveData = new MutableLiveData<>();

    private MutableLiveData<TeacherSchedulesListModel> moreScheduleLiveData = new MutableLiveData<>();

    /**
     * One ScheduleRemoteApi per view model, created in the constructor and reused by every
     * request.
     */
    private final ScheduleRemoteApi scheduleRemoteApi;

    public TimetableSchedulePresenter() {
        scheduleRemoteApi = new ScheduleRemoteApi();
    }

    /**
     * Returns the shared LiveData at once, and the result arrives later through postValue.
     * LiveData's postValue keeps only the newest pending value, so two requests that finish
     * together can deliver just one result.
     */
    @SuppressLint("CheckResult")
    public LiveData<TeacherSchedulesListModel> getSchedules(int[] date, final int durationDay, int size, String status) {
        addDisposable(
                scheduleRemoteApi
                        .getSchedules(date, durationDay, size, status)
                        .subscribe(this::onSchedulesLoaded, this::onSchedulesError));
        return scheduleLiveData;
    }

    private void onSchedulesLoaded(TeacherSchedulesListModel result) {
        scheduleLiveData.postValue(result);
    }

    /**
     * The model carries only the error from fromThrowable(e), so its getSchedules() is null and
     * observers should check isSuccess() first.
     */
    private void onSchedulesError(Throwable e) {
        TeacherSchedulesListModel model = new TeacherSchedulesListModel();
        model.setError(fromThrowable(e));
        scheduleLiveData.postValue(model);

        com.orhanobut.logger.Logger.t("TimetablePresenter").e("getSchedlesList->%s", e.getMessage());
    }



    @SuppressLint("CheckResult")
    public void loadMoreSchedules(int[] date, final int durationDay, int size, String status) {
        addDisposable(
                scheduleRemoteApi
                        .getSchedules(date, durationDay, size, status)
                        .subscribe(this::onMoreSchedulesLoaded, this::onMoreSchedulesError));
    }

    private void onMoreSchedulesLoaded(TeacherSchedulesListModel result) {
        scheduleLiveData.postValue(result);
    }

    /**
     * A load-more failure is posted to scheduleLiveData as an error-only model; the message is
     * also logged.
     */
    private void onMoreSchedulesError(Throwable e) {
        TeacherSchedulesListModel model = new TeacherSchedulesListModel();
        model.setError(fromThrowable(e));
        scheduleLiveData.postValue(model);

        com.orhanobut.logger.Logger.t("TimetablePresenter").e("getSchedlesListMore->%s", e.getMessage());
    }


}
