/*
 * Posts a stat body to a caller-given URL through a StatApi Retrofit service created on each call,
 * and applies RxThreadUtils.switchThread() to the returned Observable.
 */
package com.pelnonor.core.stat.remote;

import com.pelnonor.core.base.RxThreadUtils;
import com.pelnonor.core.model.ResponseModel2;
import com.pelnonor.core.report.service.StatApi;
import com.pelnonor.core.report.service.StatService;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class StatRepository {
    public Observable<ResponseModel2> reportStat(String url, RequestBody body){
        return StatService.createRetrofitService(StatApi.class)
                .reportStat(url, body)
                .compose(RxThreadUtils.switchThread());
    }
}
