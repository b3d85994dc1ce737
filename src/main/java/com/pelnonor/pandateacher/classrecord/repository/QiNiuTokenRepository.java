package com.pelnonor.pandateacher.classrecord.repository;

import com.pelnonor.pandalibrary.base.RxTransformers;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.mine.api.TeacherApi;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;

import io.reactivex.p;

/**
 * Fetches an upload token through TeacherApi, with the shared RxTransformers transformer applied.
 */
public class QiNiuTokenRepository {

    public p<QiNiuTokenModel> requestQiNiuToken() {
        return ServiceFactory.createService(TeacherApi.class).getQiniuToken().a(RxTransformers.transformer());
    }
}
