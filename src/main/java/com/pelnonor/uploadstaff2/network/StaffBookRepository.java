/*
 * Wraps StaffService's staff-book, tune-history, upload, rotate, detail and copy calls, and
 * returns each one as an Observable composed with RxThreadUtils.switchThread. Five of the six
 * methods read the static StaffLibActivity.isTeacher at call time to choose between a plain
 * endpoint and a schedule endpoint. That flag, and StaffLibActivity.scheduleId where a schedule
 * endpoint needs it, must therefore be set before a call. Each call builds its own StaffService
 * through ServiceFactory, and the repository keeps no state of its own.
 */
package com.pelnonor.uploadstaff2.network;

import com.pelnonor.core.base.RxThreadUtils;
import com.pelnonor.uploadstaff2.api.ServiceFactory;
import com.pelnonor.uploadstaff2.api.StaffService;
import com.pelnonor.uploadstaff2.model.BaseResponseModel;
import com.pelnonor.uploadstaff2.model.StaffBookListModel;
import com.pelnonor.uploadstaff2.model.StaffTuneHistoryModel;
import com.pelnonor.uploadstaff2.model.StaffTunesDetailModel;
import com.pelnonor.uploadstaff2.ui.main.StaffLibActivity;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

public class StaffBookRepository{
    /**
     * group, page and limit are passed on unchanged; the teacher branch also adds the static
     * scheduleId as a fourth argument.
     */
    public Observable<StaffBookListModel> getStaffBookList(String group, int page, int limit) {
        if(!StaffLibActivity.isTeacher) {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.getBookList(group, page, limit).compose(RxThreadUtils.switchThread());
        } else {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.getScheduleBookList(group, page, limit, StaffLibActivity.scheduleId).compose(RxThreadUtils.switchThread());
        }
    }

    public Observable<StaffTuneHistoryModel> getStaffTuneHistory() {
        if (!StaffLibActivity.isTeacher) {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.getTuneHistory().compose(RxThreadUtils.switchThread());
        } else {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.getScheduleTuneHistory(StaffLibActivity.scheduleId).compose(RxThreadUtils.switchThread());
        }
    }

    /**
     * Unlike the other role switches, both branches send the caller's schedule_id, so the static
     * scheduleId is not read here; body is a multipart map such as the one built in
     * StaffRotatePresenter.compressLocalTunes.
     */
    public Observable<BaseResponseModel> uploadTunes(int schedule_id, Map<String, RequestBody> body) {
        if (!StaffLibActivity.isTeacher) {
        StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.uploadTune(schedule_id, body).compose(RxThreadUtils.switchThread());
        } else {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.uploadScheduleTune(schedule_id, body).compose(RxThreadUtils.switchThread());
        }
    }

    /**
     * rotate travels as a string; StaffRotatePresenter passes the integer part of the angle, for
     * example "90".
     */
    public Observable<BaseResponseModel> rotateStaff(String staffId, String rotate) {
        if (!StaffLibActivity.isTeacher) {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.rotateTune(staffId, rotate).compose(RxThreadUtils.switchThread());
        } else {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.rotateScheduleTune(staffId, rotate, StaffLibActivity.scheduleId).compose(RxThreadUtils.switchThread());
        }
    }

    /**
     * There is no role switch here: one details endpoint serves both kinds of user.
     */
    public Observable<StaffTunesDetailModel> getStaffTunesDetail(int[] ids){
        //询问服务器返回的相关列表
        StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
        return webServiceAPI.getTuneDetails(ids).compose(RxThreadUtils.switchThread());
    }

    /**
     * The JSON body is forwarded untouched to a copy endpoint chosen by role;
     * StaffRotatePresenter.uploadStaffOperations builds it from the selected ids and the
     * schedule_id.
     */
    public Observable<BaseResponseModel> postStaffOperations(RequestBody body){
        if(!StaffLibActivity.isTeacher) {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.copyHistory(body).compose(RxThreadUtils.switchThread());
        } else {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.copyScheduleHistory(body).compose(RxThreadUtils.switchThread());
        }
    }
}
