/*
 * Requests details for a set of tune ids through a fresh StaffService, with no role switch, and
 * returns the Observable composed with RxThreadUtils.switchThread.
 */
package com.pelnonor.uploadstaff2.network;

import com.pelnonor.core.base.RxThreadUtils;
import com.pelnonor.uploadstaff2.api.ServiceFactory;
import com.pelnonor.uploadstaff2.api.StaffService;
import com.pelnonor.uploadstaff2.model.StaffTunesDetailModel;

import io.reactivex.Observable;

public class StaffTunesDetailRepository {
    public Observable<StaffTunesDetailModel> getStaffTunesDetail(int[] ids){
        //询问服务器返回的相关列表
        StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
        return webServiceAPI.getTuneDetails(ids).compose(RxThreadUtils.switchThread());
    }
}
