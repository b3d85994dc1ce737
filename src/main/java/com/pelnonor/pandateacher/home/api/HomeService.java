package com.pelnonor.pandateacher.home.api;

import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandateacher.home.model.HomeData;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface HomeService {
    @GET("/teacher_app/config/tab_home")
    Observable<ResponseModel<HomeData>> getHomeConfig();
}
