package com.pelnonor.pandateacher.mine.api;

import com.pelnonor.pandateacher.mine.model.StudyDetailModel;

import io.reactivex.p;

import retrofit2.a.f;
import retrofit2.a.t;

public interface CollegeMajorApi {
    /**
     * Both lookups carry the fixed app_id=1 in the path string and return the same
     * StudyDetailModel. Only the path segment differs.
     */
    @f(a = "/common/teacher/collages?app_id=1")
    p<StudyDetailModel> getCollages(@t(a = "search_data") String data);

    @f(a = "/common/teacher/majors?app_id=1")
    p<StudyDetailModel> getMajors(@t(a = "search_data") String data);
}
