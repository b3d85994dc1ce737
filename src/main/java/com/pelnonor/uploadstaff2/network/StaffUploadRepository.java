/*
 * Posts a multipart map of staff images against an appraisal id through reportTune; unlike the
 * other repositories it has no teacher branch, and each call creates its own StaffService.
 */
package com.pelnonor.uploadstaff2.network;

import com.pelnonor.core.base.RxThreadUtils;
import com.pelnonor.uploadstaff2.api.ServiceFactory;
import com.pelnonor.uploadstaff2.api.StaffService;
import com.pelnonor.uploadstaff2.model.BaseResponseModel;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

public class StaffUploadRepository {
    public Observable<BaseResponseModel> uploadStaffTunes(int appraisal_id, Map<String, RequestBody> body){//上传五线谱组
        StaffService webServiceAPI = ServiceFactory.createService(StaffService.class);
        return webServiceAPI.reportTune(appraisal_id, body).compose(RxThreadUtils.switchThread());
    }
}
