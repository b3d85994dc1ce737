/*
 * Fetches the upload token through TeacherApi.getQiniuToken, created per call by ServiceFactory
 * and composed with RxTransformers.transformer(); EvaluateRecordPresenter subscribes once audio
 * conversion succeeds.
 */
package com.pelnonor.pandateacher.classrecord.repository;

import com.pelnonor.pandalibrary.base.RxTransformers;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.mine.api.TeacherApi;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;

import io.reactivex.Observable;

public class QiNiuTokenRepository {

    public Observable<QiNiuTokenModel> requestQiNiuToken() {
        return ServiceFactory.createService(TeacherApi.class).getQiniuToken().compose(RxTransformers.transformer());
    }
}
