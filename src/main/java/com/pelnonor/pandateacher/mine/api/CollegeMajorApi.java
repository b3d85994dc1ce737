/*
 * Declares Retrofit GET endpoints that search colleges and majors using the search_data query
 * text. Both return StudyDetailModel, and both fix app_id=1 in the path.
 */
package com.pelnonor.pandateacher.mine.api;

import com.pelnonor.pandateacher.mine.model.StudyDetailModel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CollegeMajorApi {
    @GET("/common/teacher/collages?app_id=1")
    Observable<StudyDetailModel> getCollages(@Query("search_data") String data);

    /**
     * It returns the same response type as getCollages, so callers read both result lists the same
     * way.
     */
    @GET("/common/teacher/majors?app_id=1")
    Observable<StudyDetailModel> getMajors(@Query("search_data") String data);
}
