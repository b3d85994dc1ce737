/*
 * Loads the full tune history as one Observable. A non-teacher gets getDetailHistory; a teacher
 * gets getScheduleDetailHistory with the static StaffLibActivity.scheduleId. The role flag is read
 * when the method runs, so it must be set beforehand.
 */
package com.pelnonor.uploadstaff2.network;

import com.pelnonor.core.base.RxThreadUtils;
import com.pelnonor.uploadstaff2.api.ServiceFactory;
import com.pelnonor.uploadstaff2.api.StaffService;
import com.pelnonor.uploadstaff2.model.StaffTuneFullHistoryModel;
import com.pelnonor.uploadstaff2.ui.main.StaffLibActivity;

import io.reactivex.Observable;

public class StaffTuneFullHistoryRepository {
    public Observable<StaffTuneFullHistoryModel> getFullHistory(){
        if(!StaffLibActivity.isTeacher){
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.getDetailHistory().compose(RxThreadUtils.switchThread());
        }else {
            StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
            return webServiceAPI.getScheduleDetailHistory(StaffLibActivity.scheduleId).compose(RxThreadUtils.switchThread());
        }
    }
}
