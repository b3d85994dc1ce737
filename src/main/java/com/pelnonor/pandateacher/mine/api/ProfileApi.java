package com.pelnonor.pandateacher.mine.api;

import com.pelnonor.pandalibrary.base.model.ErrorsListModel;
import com.pelnonor.pandateacher.mine.model.AreaModel;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;
import com.pelnonor.pandateacher.mine.model.VideoModel;

import io.reactivex.p;

import retrofit2.a.c;
import retrofit2.a.e;
import retrofit2.a.f;
import retrofit2.a.o;

public interface ProfileApi {
    @f(a = "/common/teacher/area_list")
    p<AreaModel> getAreaList();

    /**
     * This path has no leading slash, unlike the other routes in these interfaces.
     */
    @o(a = "teacher_app/teacher/edit_teacher_info")
    @e
    p<ErrorsListModel> editTeacherInfo(@c(a = "thumb") String thumb,
                                       @c(a = "name") String name,
                                       @c(a = "gender") String gender,
                                       @c(a = "college") String college,
                                       @c(a = "major") String major,
                                       @c(a = "is_graduate") String is_graduate,
                                       @c(a = "province") String province,
                                       @c(a = "city") String city,
                                       @c(a = "learn_start_year") String learn_start_year,
                                       @c(a = "start_y") String start_y,
                                       @c(a = "music_level") String music_level,
                                       @c(a = "radio") String radio,
                                       @c(a = "educational_experience") String educational_experience,
                                       @c(a = "teaching_style") String teaching_style,
                                       @c(a = "award_winning") String award_winning,
                                       @c(a = "teaching_results") String teaching_results,
                                       @c(a = "file[]") String[] file);

    /**
     * Same path as TeacherApi.getQiniuToken.
     */
    @f(a = "/api/qiniu/token")
    p<QiNiuTokenModel> getQiniuToken();

    @f(a = "/teacher_app/config/demonstration_video")
    p<VideoModel> getDemonstrationVideo();
}
