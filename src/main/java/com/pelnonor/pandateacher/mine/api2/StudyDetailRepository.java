package com.pelnonor.pandateacher.mine.api2;

import com.pelnonor.pandalibrary.base.RxTransformers;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.mine.api.CollegeMajorApi;
import com.pelnonor.pandateacher.mine.model.StudyDetailModel;

import io.reactivex.Observable;

/**
 * College and major searches; the text is sent as search_data.
 */
public class StudyDetailRepository {

    public Observable<StudyDetailModel> searchCollege(String data) {
        return ServiceFactory.createService(CollegeMajorApi.class)
                .getCollages(data)
                .compose(RxTransformers.transformer());
    }

    public Observable<StudyDetailModel> searchMajor(String data) {
        return ServiceFactory.createService(CollegeMajorApi.class)
                .getMajors(data)
                .compose(RxTransformers.transformer());
    }
}
