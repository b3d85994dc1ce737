/*
 * Retrofit GET declaration that returns the praise configuration as a LikeModel stream.
 */
package com.pelnonor.pandateacher.index.api;

import com.pelnonor.core.model.LikeModel;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface PraiseApi {
  @GET("/teacher_app/config/praise")
  Observable<LikeModel> getPraiseConfig();
}
