/*
 * Wraps the token endpoint: each call builds the Retrofit service and returns an Observable that
 * requests on the io scheduler and delivers on the Android main thread.
 */
package com.pelnonor.core.upload.repository;

import com.pelnonor.core.base.RxThreadUtils;
import com.pelnonor.core.upload.api.QiNiuTokenApi;
import com.pelnonor.core.upload.api.ServiceFactory;
import com.pelnonor.core.upload.model.QiNiuTokenModel2;

import io.reactivex.Observable;

public class QiNiuTokenRepository {

    /**
     * 获取七牛 token
     *
     * @return {@link QiNiuTokenModel2}
     */
    public Observable<QiNiuTokenModel2> getQiNiuToken() {
        return ServiceFactory.createRetrofitService(QiNiuTokenApi.class)
                .getQiNiuToken()
                .compose(RxThreadUtils.switchThread());
    }
}
