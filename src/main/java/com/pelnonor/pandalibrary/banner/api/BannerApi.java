/*
 * Retrofit declaration of the banner config endpoint; the position query value selects the banner
 * slot, and BannerViewModel requests 1, 3 and 6.
 */
package com.pelnonor.pandalibrary.banner.api;

import com.pelnonor.pandalibrary.banner.model.BannerList;
import com.pelnonor.pandalibrary.base.model.ResponseModel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BannerApi {

    @GET("/teacher_app/config/app_banner")
    Observable<ResponseModel<BannerList>> fetchBanners(@Query("position") int position);
}
