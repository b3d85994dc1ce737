/*
 * Fetches a paged opern list for one staff and posts a group selection. Each method picks a plain
 * or a schedule endpoint from the static StaffLibActivity.isTeacher, read at call time, builds a
 * fresh StaffService and returns the Observable composed with RxThreadUtils.switchThread.
 */
package com.pelnonor.uploadstaff2.network;

import com.pelnonor.core.base.RxThreadUtils;
import com.pelnonor.uploadstaff2.api.ServiceFactory;
import com.pelnonor.uploadstaff2.api.StaffService;
import com.pelnonor.uploadstaff2.model.BaseResponseModel;
import com.pelnonor.uploadstaff2.model.StaffOpernListModel;
import com.pelnonor.uploadstaff2.ui.main.StaffLibActivity;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class StaffOpernRepository {
    public Observable<StaffOpernListModel> getStaffOpernList(int staffId, String group, int page, int per_page) {
        if (!StaffLibActivity.isTeacher) {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.getOpernList(staffId, group, page, per_page).compose(RxThreadUtils.switchThread());
        } else {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            // The teacher branch appends the static StaffLibActivity.scheduleId after page and
            // per_page.
            return webServiceAPI.getScheduleOpernList(staffId, group, page, per_page, StaffLibActivity.scheduleId).compose(RxThreadUtils.switchThread());
        }
    }

    /**
     * The body is forwarded as is; only the endpoint, selectGroup or selectScheduleGroup, depends
     * on the role.
     */
    public Observable<BaseResponseModel> postStaffOpern(RequestBody requestBody) {
        if (!StaffLibActivity.isTeacher) {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.selectGroup(requestBody).compose(RxThreadUtils.switchThread());
        } else {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.selectScheduleGroup(requestBody).compose(RxThreadUtils.switchThread());
        }
    }
}
