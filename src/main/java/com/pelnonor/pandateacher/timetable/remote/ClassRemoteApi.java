/*
 * Thin wrappers for class-level requests. Each method creates a TeacherApi service from
 * ServiceFactory on every call, calls one endpoint with the schedule id and composes
 * RxTransformers.transformer() onto the returned Observable.
 */
package com.pelnonor.pandateacher.timetable.remote;

import com.pelnonor.pandalibrary.base.RxTransformers;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.timetable.api.TeacherApi;
import com.pelnonor.pandateacher.timetable.model.AiPracticeModel;
import com.pelnonor.pandateacher.timetable.model.ClassBaseModel;
import com.pelnonor.pandateacher.timetable.model.ClassDetailModel;
import com.pelnonor.pandateacher.timetable.model.StatusModel;

import io.reactivex.Observable;

public class ClassRemoteApi {

    public Observable<ClassDetailModel> getClassDetail(int schedule_id) {
        return ServiceFactory.createService(TeacherApi.class)
                .getScheduleDetail(schedule_id)
                .compose(RxTransformers.transformer());
    }

    public Observable<StatusModel> getClassStatus(int scheduleId) {
        // Sends the fixed value 1 as the second argument next to the schedule id.
        return ServiceFactory.createService(TeacherApi.class)
                .enterClassroom(scheduleId, 1)
                .compose(RxTransformers.transformer());
    }

    /**
     * driverId is passed through unchanged. The result is a plain ClassBaseModel, so success is
     * read with isSuccessful().
     */
    public Observable<ClassBaseModel> getClassBase(int scheduleId, int driverId) {
        return ServiceFactory.createService(TeacherApi.class)
                .markDriverTested(scheduleId, driverId)
                .compose(RxTransformers.transformer());
    }

    public Observable<AiPracticeModel> getAiPractice(int scheduleId) {
        return ServiceFactory.createService(TeacherApi.class)
                .getAiPracticeBrief(scheduleId)
                .compose(RxTransformers.transformer());
    }

}
