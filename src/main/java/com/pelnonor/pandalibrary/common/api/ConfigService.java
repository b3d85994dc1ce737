/*
 * Retrofit declaration of a GET request for the app config, sent with platform, app type and app
 * version as query parameters and emitted as a ConfigModel through an RxJava Observable.
 */
package com.pelnonor.pandalibrary.common.api;

import com.pelnonor.pandalibrary.base.model.ConfigModel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ConfigService {
    @GET("/app/config/index")
    Observable<ConfigModel> fetchConfig(@Query("platform") int platform, @Query("apptype") String type, @Query("appver") String version);
}
