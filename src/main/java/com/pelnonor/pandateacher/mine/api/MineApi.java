package com.pelnonor.pandateacher.mine.api;

import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface MineApi {
    /**
     * Same path as TeacherApi.getQiniuToken and ProfileApi.getQiniuToken.
     */
    @GET("/api/qiniu/token")
    Observable<QiNiuTokenModel> getQiniuToken();
}
