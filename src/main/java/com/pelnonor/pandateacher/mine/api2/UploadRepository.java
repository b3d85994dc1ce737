package com.pelnonor.pandateacher.mine.api2;

import com.pelnonor.pandalibrary.base.RxTransformers;
import com.pelnonor.pandalibrary.base.model.ErrorsListModel;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.mine.api.TeacherApi;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;

import io.reactivex.Observable;

/**
 * Requests of the settings screen.
 */
public class UploadRepository {

    /**
     * Signs the teacher out; the push token goes with the request.
     */
    public Observable<ErrorsListModel> submitFeedback(String pushToken) {
        return ServiceFactory.createService(TeacherApi.class)
                .signOut(pushToken)
                .compose(RxTransformers.transformer());
    }

    public Observable<QiNiuTokenModel> getQiNiuToken() {
        return ServiceFactory.createService(TeacherApi.class)
                .getQiniuToken()
                .compose(RxTransformers.transformer());
    }
}
