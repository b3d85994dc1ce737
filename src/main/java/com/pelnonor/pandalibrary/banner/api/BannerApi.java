package com.pelnonor.pandalibrary.banner.api;

import com.pelnonor.pandalibrary.banner.model.BannerList;
import com.pelnonor.pandalibrary.base.model.ResponseModel;

import io.reactivex.p;

import retrofit2.a.f;
import retrofit2.a.t;

/**
 * position is sent under the name "position". The callers shown use 1, 3 and 6.
 */
public interface BannerApi {

    @f(a = "/teacher_app/config/app_banner")
    p<ResponseModel<BannerList>> fetchBanners(@t(a = "position") int position);
}
