/*
 * Retrofit GET endpoints for teacher data. getTeacherInfo yields a TeacherFullModel, whose errors
 * list signals success, and getTeacherProfile yields a TeacherProfile wrapped in ResponseModel.
 */
package com.pelnonor.pandateacher.index.api;

import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandateacher.index.model.TeacherFullModel;
import com.pelnonor.pandateacher.index.model.TeacherProfile;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface TeacherApi {
  @GET("/teacher_app/teacher/get_teacher_info")
  Observable<TeacherFullModel> getTeacherInfo();

  @GET("/teacher_app/teacher/sensors/profile")
  Observable<ResponseModel<TeacherProfile>> getTeacherProfile();
}
