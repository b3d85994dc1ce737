/*
 * Lists a staff's tunes page by page and deletes tunes by id. Each method chooses its endpoint
 * from the static StaffLibActivity.isTeacher at call time and returns an Observable composed with
 * RxThreadUtils.switchThread.
 */
package com.pelnonor.uploadstaff2.network;

import com.pelnonor.core.base.RxThreadUtils;
import com.pelnonor.uploadstaff2.api.ServiceFactory;
import com.pelnonor.uploadstaff2.api.StaffService;
import com.pelnonor.uploadstaff2.model.BaseResponseModel;
import com.pelnonor.uploadstaff2.model.StaffTuneListModel;
import com.pelnonor.uploadstaff2.ui.main.StaffLibActivity;

import io.reactivex.Observable;

public class StaffTuneListRepository {
    /**
     * Both branches pass the same four arguments; the teacher branch only changes the endpoint and
     * adds no scheduleId.
     */
    public Observable<StaffTuneListModel> getStaffTuneList(int staffId, String group, int page, int limit) {
        if (!StaffLibActivity.isTeacher) {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.getTuneList(staffId, group, page, limit).compose(RxThreadUtils.switchThread());
        } else {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.getScheduleTuneList(staffId, group, page, limit).compose(RxThreadUtils.switchThread());
        }
    }

    /**
     * Sends the ids to a delete endpoint: deleteUserTunes for a non-teacher, or deleteTunes with
     * the static scheduleId for a teacher.
     */
    public Observable<BaseResponseModel> getStaffTuneListByIds(int[] ids) {
        if (!StaffLibActivity.isTeacher) {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.deleteUserTunes(ids).compose(RxThreadUtils.switchThread());
        } else {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.deleteTunes(ids, StaffLibActivity.scheduleId).compose(RxThreadUtils.switchThread());
        }
    }
}
