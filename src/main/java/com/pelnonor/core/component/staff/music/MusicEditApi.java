/*
 * Wraps one upload call. Each invocation obtains a new StaffApi service from StaffServiceFactory
 * and forwards the type, package, course, section, part and anchor values and the multipart body
 * map unchanged. It returns the resulting Observable composed with RxThreadUtils.switchThread, and
 * nothing is cached in this class.
 */
package com.pelnonor.core.component.staff.music;

import com.pelnonor.core.base.RxThreadUtils;
import com.pelnonor.core.component.staff.network.StaffApi;
import com.pelnonor.core.component.staff.network.StaffServiceFactory;
import com.pelnonor.core.model.ResponseModel2;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

public class MusicEditApi {

  public MusicEditApi() {
  }

  public Observable<ResponseModel2> upLoadEditMusic(int type, int packageId, int courseId, int sectionId, int partId, int anchor, Map<String, RequestBody> ossCallBody) {
    return StaffServiceFactory.createRetrofitService(StaffApi.class).upLoadEditMusic(type, packageId, courseId, sectionId, partId, anchor, ossCallBody)
        .compose(RxThreadUtils.switchThread());
  }

}
