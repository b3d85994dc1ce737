/*
 * Wraps calls to the TeacherApi endpoints as RxJava Observables for the teacher classroom screens.
 * Each method builds a new service from ApiServiceFactory, calls one endpoint and applies
 * RxThreadUtils.switchThread(), so the class keeps no state and calls may be made in any order.
 * Only getMusicList adds a retry policy. Method names differ from the endpoints they call, so
 * check the endpoint rather than the method name.
 */
package com.pelnonor.pandateacher2.repository;

import com.pelnonor.core.base.RetryUtils;
import com.pelnonor.core.base.RxThreadUtils;
import com.pelnonor.core.model.AITagModel;
import com.pelnonor.core.model.MusicListModel;
import com.pelnonor.core.model.ResponseModel2;
import com.pelnonor.pandateacher2.model.ImTokenModel2;
import com.pelnonor.pandateacher2.network.ApiServiceFactory;
import com.pelnonor.pandateacher2.network.TeacherApi;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class TeacherClassroomRepository {
    public TeacherClassroomRepository() {

    }

    /**
     * Calls the getImToken endpoint with the class id, so the result is an ImTokenModel2 and not a
     * separate detail model.
     */
    public Observable<ImTokenModel2> getClassDetail(int classId) {
        return ApiServiceFactory.createService(TeacherApi.class)
                .getImToken(classId)
                .compose(RxThreadUtils.switchThread());
    }

    public Observable<ResponseModel2> submitRecord(RequestBody requestBody) {
        return ApiServiceFactory.createService(TeacherApi.class)
                .updateScheduleStatus(requestBody)
                .compose(RxThreadUtils.switchThread());
    }

    /**
     * The only method with a retry policy: retryWhen sits before compose, so each retry
     * resubscribes to the music-list request itself, using the tag string passed to RetryUtils.
     */
    public Observable<MusicListModel> getMusicList(int userID, String searchKey, String type, int page, int limit) {
        return ApiServiceFactory.createService(TeacherApi.class)
                .getMusicList(userID, searchKey, type, page, limit)
                .retryWhen(RetryUtils.retry("TeacherClassroomReposit"))
                .compose(RxThreadUtils.switchThread());
    }

    /**
     * Calls refreshImToken with the schedule id and returns the same model type as getClassDetail.
     */
    public Observable<ImTokenModel2> getStudentDetail(int scheduleId) {
        return ApiServiceFactory.createService(TeacherApi.class)
                .refreshImToken(scheduleId)
                .compose(RxThreadUtils.switchThread());
    }

    /**
     * Calls the presentSchedule endpoint with the schedule id.
     */
    public Observable<ResponseModel2> getReport(int scheduleId) {
        return ApiServiceFactory.createService(TeacherApi.class)
                .presentSchedule(scheduleId)
                .compose(RxThreadUtils.switchThread());
    }

    public Observable<AITagModel> getAiTags(String userId) {
        return ApiServiceFactory.createService(TeacherApi.class)
                .getAiTagStatus(userId)
                .compose(RxThreadUtils.switchThread());
    }
}
