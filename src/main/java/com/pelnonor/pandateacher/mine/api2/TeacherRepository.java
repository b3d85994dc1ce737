package com.pelnonor.pandateacher.mine.api2;

import com.pelnonor.pandalibrary.base.RxTransformers;
import com.pelnonor.pandalibrary.base.model.ErrorsListModel;
import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.index.model.TeacherFullModel;
import com.pelnonor.pandateacher.index.model.TeacherProfile;
import com.pelnonor.pandateacher.mine.api.ProfileApi;
import com.pelnonor.pandateacher.mine.api.TeacherApi;
import com.pelnonor.pandateacher.mine.model.AreaModel;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;
import com.pelnonor.pandateacher.mine.model.VideoModel;

import io.reactivex.Observable;

/**
 * Profile requests: upload token, demonstration video, areas, teacher info and profile, and the
 * edited teacher info.
 */
public class TeacherRepository {

    public Observable<QiNiuTokenModel> getQiNiuToken() {
        return ServiceFactory.createService(ProfileApi.class)
                .getQiniuToken()
                .compose(RxTransformers.transformer());
    }

    public Observable<VideoModel> getVideo() {
        return ServiceFactory.createService(ProfileApi.class)
                .getDemonstrationVideo()
                .compose(RxTransformers.transformer());
    }

    public Observable<AreaModel> getAreas() {
        return ServiceFactory.createService(ProfileApi.class)
                .getAreaList()
                .compose(RxTransformers.transformer());
    }

    public Observable<TeacherFullModel> getTeacherFull() {
        return ServiceFactory.createService(TeacherApi.class)
                .getTeacherInfo()
                .compose(RxTransformers.transformer());
    }

    public Observable<ResponseModel<TeacherProfile>> getTeacherProfile() {
        return ServiceFactory.createService(com.pelnonor.pandateacher.index.api.TeacherApi.class)
                .getTeacherProfile()
                .compose(RxTransformers.transformer());
    }

    public Observable<ErrorsListModel> submitTeacherInfo(String thumb, String name, String gender,
                                                         String college, String major, String isGraduate,
                                                         String province, String city, String learnYear,
                                                         String startYear, String musicLevel, String radio,
                                                         String educational, String teachingStyle,
                                                         String award, String teachingResults, String[] file) {
        return ServiceFactory.createService(ProfileApi.class)
                .editTeacherInfo(thumb, name, gender, college, major, isGraduate, province, city,
                        learnYear, startYear, musicLevel, radio, educational, teachingStyle, award,
                        teachingResults, file)
                .compose(RxTransformers.transformer());
    }
}
