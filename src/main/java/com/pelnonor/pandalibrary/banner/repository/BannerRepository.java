/*
 * Gets the BannerApi service from the shared ApiClient and fetches one banner position, applying
 * RxTransformers.defaultTransformer to the stream. The returned Observable sends no request until
 * it is subscribed.
 */
package com.pelnonor.pandalibrary.banner.repository;

import com.pelnonor.core.api.ApiClient;
import com.pelnonor.pandalibrary.banner.api.BannerApi;
import com.pelnonor.pandalibrary.banner.model.BannerList;
import com.pelnonor.pandalibrary.base.RxTransformers;
import com.pelnonor.pandalibrary.base.model.ResponseModel;

import io.reactivex.Observable;

public class BannerRepository {

    public Observable<ResponseModel<BannerList>> loadBanners(int position) {
        return ApiClient.getInstance().createRetrofitService(BannerApi.class)
                .fetchBanners(position).compose(RxTransformers.defaultTransformer());
    }
}
