/*
 * Declares Retrofit endpoints used when editing a teacher profile: an area list, the form post
 * that saves the profile, an upload token and the demonstration video config. Each call returns an
 * RxJava Observable, and no request is sent until it is subscribed.
 */
package com.pelnonor.pandateacher.mine.api;

import com.pelnonor.pandalibrary.base.model.ErrorsListModel;
import com.pelnonor.pandateacher.mine.model.AreaModel;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;
import com.pelnonor.pandateacher.mine.model.VideoModel;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ProfileApi {
    /**
     * With a leading slash, Retrofit resolves the path against the base URL's host and drops any
     * base path. editTeacherInfo has no leading slash, so it resolves relative to the base URL's
     * path instead.
     */
    @GET("/common/teacher/area_list")
    Observable<AreaModel> getAreaList();

    /**
     * Every argument becomes a form field of the given name, and Retrofit leaves out fields whose
     * value is null. The file array is sent as one repeated "file[]" field per element.
     */
    @POST("teacher_app/teacher/edit_teacher_info")
    @FormUrlEncoded
    Observable<ErrorsListModel> editTeacherInfo(@Field("thumb") String thumb,
                                       @Field("name") String name,
                                       @Field("gender") String gender,
                                       @Field("college") String college,
                                       @Field("major") String major,
                                       @Field("is_graduate") String is_graduate,
                                       @Field("province") String province,
                                       @Field("city") String city,
                                       @Field("learn_start_year") String learn_start_year,
                                       @Field("start_y") String start_y,
                                       @Field("music_level") String music_level,
                                       @Field("radio") String radio,
                                       @Field("educational_experience") String educational_experience,
                                       @Field("teaching_style") String teaching_style,
                                       @Field("award_winning") String award_winning,
                                       @Field("teaching_results") String teaching_results,
                                       @Field("file[]") String[] file);

    /**
     * The same token path as TeacherApi.getQiniuToken.
     */
    @GET("/api/qiniu/token")
    Observable<QiNiuTokenModel> getQiniuToken();

    @GET("/teacher_app/config/demonstration_video")
    Observable<VideoModel> getDemonstrationVideo();
}
