/*
 * Runs a paged staff-book search and posts a group selection, switching between plain and schedule
 * endpoints on the static StaffLibActivity.isTeacher, which is read at each call. Every method
 * creates its own StaffService and returns an Observable composed with RxThreadUtils.switchThread.
 */
package com.pelnonor.uploadstaff2.network;

import com.pelnonor.core.base.RxThreadUtils;
import com.pelnonor.uploadstaff2.api.ServiceFactory;
import com.pelnonor.uploadstaff2.api.StaffService;
import com.pelnonor.uploadstaff2.model.BaseResponseModel;
import com.pelnonor.uploadstaff2.model.search.StaffSearchModel;
import com.pelnonor.uploadstaff2.ui.main.StaffLibActivity;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class StaffSearchRepository{
    /**
     * For a teacher, the static scheduleId is added to the search as a fourth argument after
     * group, page and limit.
     */
    public Observable<StaffSearchModel> searchStaff(String group, int page, int limit) {
        if(!StaffLibActivity.isTeacher) {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.searchBookList(group, page, limit).compose(RxThreadUtils.switchThread());
        } else {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.searchScheduleBookList(group, page, limit, StaffLibActivity.scheduleId).compose(RxThreadUtils.switchThread());
        }
    }

    /**
     * Calls the same selectGroup and selectScheduleGroup endpoints as
     * StaffOpernRepository.postStaffOpern.
     */
    public Observable<BaseResponseModel> postStaffSearch(RequestBody requestBody) {
        if (!StaffLibActivity.isTeacher) {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.selectGroup(requestBody).compose(RxThreadUtils.switchThread());
        } else {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.selectScheduleGroup(requestBody).compose(RxThreadUtils.switchThread());
        }
    }
}
