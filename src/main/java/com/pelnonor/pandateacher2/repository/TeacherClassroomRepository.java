package com.pelnonor.pandateacher2.repository;

import com.pelnonor.core.base.RetryUtils;
import com.pelnonor.core.base.RxThreadUtils;
import com.pelnonor.core.model.AITagModel;
import com.pelnonor.core.model.MusicListModel;
import com.pelnonor.core.model.ResponseModel2;
import com.pelnonor.pandateacher2.model.ImTokenModel2;
import com.pelnonor.pandateacher2.network.ApiServiceFactory;
import com.pelnonor.pandateacher2.network.TeacherApi;

import io.reactivex.p;

import okhttp3.RequestBody;

/**
 * Every method builds a fresh TeacherApi service from ApiServiceFactory and applies
 * RxThreadUtils.switchThread() as the last step, so callers get the stream already switched.
 */
public class TeacherClassroomRepository {
    public TeacherClassroomRepository() {

    }

    /**
     * Despite the method name, this calls getImToken with the class id.
     */
    public p<ImTokenModel2> getClassDetail(int classId) {
        return ApiServiceFactory.createService(TeacherApi.class)
                .getImToken(classId)
                .a(RxThreadUtils.switchThread());
    }

    public p<ResponseModel2> submitRecord(RequestBody requestBody) {
        return ApiServiceFactory.createService(TeacherApi.class)
                .updateScheduleStatus(requestBody)
                .a(RxThreadUtils.switchThread());
    }

    /**
     * Only this request goes through RetryUtils.retry, tagged "TeacherClassroomReposit", before
     * switchThread. The other calls here are not retried.
     */
    public p<MusicListModel> getMusicList(int userID, String searchKey, String type, int page, int limit) {
        return ApiServiceFactory.createService(TeacherApi.class)
                .getMusicList(userID, searchKey, type, page, limit)
                .b(RetryUtils.retry("TeacherClassroomReposit"))
                .a(RxThreadUtils.switchThread());
    }

    /**
     * Calls refreshImToken with the schedule id, whatever the method name says.
     */
    public p<ImTokenModel2> getStudentDetail(int scheduleId) {
        return ApiServiceFactory.createService(TeacherApi.class)
                .refreshImToken(scheduleId)
                .a(RxThreadUtils.switchThread());
    }

    public p<ResponseModel2> getReport(int scheduleId) {
        return ApiServiceFactory.createService(TeacherApi.class)
                .presentSchedule(scheduleId)
                .a(RxThreadUtils.switchThread());
    }

    public p<AITagModel> getAiTags(String userId) {
        return ApiServiceFactory.createService(TeacherApi.class)
                .getAiTagStatus(userId)
                .a(RxThreadUtils.switchThread());
    }
}
