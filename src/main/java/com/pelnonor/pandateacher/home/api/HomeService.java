package com.pelnonor.pandateacher.home.api;

import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandateacher.home.model.HomeData;

import io.reactivex.p;

import retrofit2.a.f;

public interface HomeService {
    @f(a = "/teacher_app/config/tab_home")
    p<ResponseModel<HomeData>> getHomeConfig();
}
