/*
 * Wraps the three evaluation endpoints of EvaluateApi as observables: each call creates a service
 * through ServiceFactory and applies RxTransformers.transformer() before returning, and
 * EvaluatePresenter subscribes to the result.
 */
package com.pelnonor.pandateacher.classrecord.repository;

import com.pelnonor.pandalibrary.base.RxTransformers;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.classrecord.api.EvaluateApi;
import com.pelnonor.pandateacher.classrecord.model.CommentEvaluateModel;
import com.pelnonor.pandateacher.classrecord.model.EvaluateConfigModel;
import com.pelnonor.pandateacher.classrecord.model.EvaluateModel;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EvaluateRepository {
    public Observable<EvaluateModel> requestEvaluate(int scheduleId, int changeNum) {
        return ServiceFactory.createService(EvaluateApi.class).fetchScheduleDetail(scheduleId, changeNum).compose(RxTransformers.transformer());
    }

    /**
     * Forwards its arguments positionally, so the three RequestBody values reach submitComment in
     * the order given; EvaluatePresenter passes comment, note and tags in that order.
     */
    public Observable<CommentEvaluateModel> requestSubmit(int scheduleId, float[] commentElements, MultipartBody.Part audioPart, int ratingLevel, RequestBody recordingFilePath, RequestBody commentContent, RequestBody comment) {
        return ServiceFactory.createService(EvaluateApi.class).submitComment(scheduleId, commentElements, audioPart, ratingLevel, recordingFilePath, commentContent, comment).compose(RxTransformers.transformer());
    }

    public Observable<EvaluateConfigModel> requestEvaluateConfig() {
        return ServiceFactory.createService(EvaluateApi.class).fetchIssueTags().compose(RxTransformers.transformer());
    }
}
