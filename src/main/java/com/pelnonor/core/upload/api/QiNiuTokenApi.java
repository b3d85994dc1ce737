/*
 * Retrofit endpoint that fetches a Qiniu upload token with a plain GET.
 */
package com.pelnonor.core.upload.api;

import com.pelnonor.core.upload.model.QiNiuTokenModel2;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface QiNiuTokenApi {
    @GET("/api/qiniu/token")
    Observable<QiNiuTokenModel2> getQiNiuToken();
}
