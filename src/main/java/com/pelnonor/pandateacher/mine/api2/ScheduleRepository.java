package com.pelnonor.pandateacher.mine.api2;

import com.pelnonor.pandalibrary.base.RxTransformers;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.index.model.TeacherFullModel;
import com.pelnonor.pandateacher.mine.api.TeacherApi;
import com.pelnonor.pandateacher.mine.model.ScheduleNumModel;

import io.reactivex.Observable;

/**
 * Requests of the mine tab; each call creates its service through ServiceFactory.
 */
public class ScheduleRepository {

    public Observable<ScheduleNumModel> getScheduleNum() {
        return ServiceFactory.createService(TeacherApi.class)
                .getScheduleNum()
                .compose(RxTransformers.transformer());
    }

    public Observable<TeacherFullModel> getTeacherFull() {
        return ServiceFactory.createService(TeacherApi.class)
                .getTeacherInfo()
                .compose(RxTransformers.transformer());
    }
}
