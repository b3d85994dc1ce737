package com.pelnonor.pandateacher.mine.api;

import com.pelnonor.pandalibrary.base.model.ErrorsListModel;
import com.pelnonor.pandateacher.index.model.TeacherFullModel;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;
import com.pelnonor.pandateacher.mine.model.ScheduleNumModel;

import io.reactivex.p;

import retrofit2.a.f;
import retrofit2.a.o;
import retrofit2.a.t;

public interface TeacherApi {
    /**
     * Same path as ProfileApi.getQiniuToken, so changing the route means changing both.
     */
    @f(a = "/api/qiniu/token")
    p<QiNiuTokenModel> getQiniuToken();

    @f(a = "/teacher_app/teacher/get_teacher_info")
    p<TeacherFullModel> getTeacherInfo();

    /**
     * The push token is sent with the sign-out request.
     */
    @o(a = "/teacher_app/auth/signout")
    p<ErrorsListModel> signOut(@t(a = "push_token") String push_token);

    @f(a = "/teacher_app/schedule/schedule_num")
    p<ScheduleNumModel> getScheduleNum();
}
