/*
 * Declares Retrofit endpoints for the signed-in teacher: an upload token, the full teacher info,
 * sign-out and the schedule count. Each returns an RxJava Observable that sends its request on
 * subscription.
 */
package com.pelnonor.pandateacher.mine.api;

import com.pelnonor.pandalibrary.base.model.ErrorsListModel;
import com.pelnonor.pandateacher.index.model.TeacherFullModel;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;
import com.pelnonor.pandateacher.mine.model.ScheduleNumModel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TeacherApi {
    @GET("/api/qiniu/token")
    Observable<QiNiuTokenModel> getQiniuToken();

    @GET("/teacher_app/teacher/get_teacher_info")
    Observable<TeacherFullModel> getTeacherInfo();

    /**
     * Although this is a POST, push_token is sent in the URL query string, not in a form body.
     */
    @POST("/teacher_app/auth/signout")
    Observable<ErrorsListModel> signOut(@Query("push_token") String push_token);

    /**
     * The schedule count comes back as ScheduleNumModel. No parameters are sent, so the request is
     * not narrowed to any particular schedule or date range.
     */
    @GET("/teacher_app/schedule/schedule_num")
    Observable<ScheduleNumModel> getScheduleNum();
}
