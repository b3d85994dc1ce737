/*
 * Declares three Retrofit endpoints for class evaluation, each returned as an RxJava Observable
 * that performs the request when subscribed. One fetches the tag configuration, one posts the
 * teacher's multipart comment and one loads a schedule's detail for a given user type.
 */
package com.pelnonor.pandateacher.classrecord.api;

import com.pelnonor.pandateacher.classrecord.model.CommentEvaluateModel;
import com.pelnonor.pandateacher.classrecord.model.EvaluateConfigModel;
import com.pelnonor.pandateacher.classrecord.model.EvaluateModel;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * In submitComment the unnamed MultipartBody.Part carries its own content-disposition name. The
 * suggestions, problems and tasks parts are request bodies built by the caller, while the int and
 * float array parts go through the configured converter.
 */
public interface EvaluateApi {

  /**
   * 课堂表现标签
   *
   * @return EvaluateConfigModel
   */
  @GET("/teacher_app/schedule/report/issue_tags")
  Observable<EvaluateConfigModel> fetchIssueTags();


  /**
   * 老师评价课堂
   *
   * @return CommentEvaluateModel
   */
  @Multipart
  @POST("/teacher_app/schedule/report/comment")
  Observable<CommentEvaluateModel> submitComment(@Part("schedule_id") int schedule_id,
      @Part("user_rate[]") float[] user_rate, @Part MultipartBody.Part part,
      @Part("radio_time") int radio_time, @Part("suggestions") RequestBody suggestions,
      @Part("problems") RequestBody problems, @Part("tasks") RequestBody tasks);


  /**
   * 课堂详情
   */
  @GET("/app/schedule/detail")
  Observable<EvaluateModel> fetchScheduleDetail(@Query("schedule_id") int scheduleId,
      @Query("user_type") int userType);
}
