/*
 * Fetches the home configuration through a HomeService built by ServiceFactory, with
 * RxHelper.transformer applied to the stream.
 */
package com.pelnonor.pandateacher.home.repository;

import com.pelnonor.pandalibrary.base.RxHelper;
import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.home.api.HomeService;
import com.pelnonor.pandateacher.home.model.HomeData;

import io.reactivex.Observable;

public class HomeRepository {

    /**
     * A new service is created on each call, and HomeViewModel subscribes to the returned stream.
     */
    public Observable<ResponseModel<HomeData>> getHomeData() {
        return ServiceFactory.createService(HomeService.class).getHomeConfig()
                .compose(RxHelper.transformer());
    }

}
