package com.pelnonor.core.report.service;

import com.pelnonor.core.model.ResponseModel2;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface StatApi {
    /**
     * Posts one classroom report (JSON) under the app id, relative to the stat service's base URL.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("classroom_stat/report/{AppId}")
    Observable<ResponseModel2> reportStat(@Path("AppId") String appId, @Body RequestBody body);
}
