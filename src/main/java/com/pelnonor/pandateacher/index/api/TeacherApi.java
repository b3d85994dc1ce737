package com.pelnonor.pandateacher.index.api;

import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandateacher.index.model.TeacherFullModel;
import com.pelnonor.pandateacher.index.model.TeacherProfile;

import io.reactivex.p;

import retrofit2.a.f;

public interface TeacherApi {
  /**
   * Failures come back in the model's errors list; see TeacherFullModel.isSuccessful.
   */
  @f(a = "/teacher_app/teacher/get_teacher_info")
  p<TeacherFullModel> getTeacherInfo();

  /**
   * Unlike getTeacherInfo, the profile is wrapped in ResponseModel.
   */
  @f(a = "/teacher_app/teacher/sensors/profile")
  p<ResponseModel<TeacherProfile>> getTeacherProfile();
}
