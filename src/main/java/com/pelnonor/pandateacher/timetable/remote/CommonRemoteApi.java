/*
 * Groups assorted server calls. Each method builds an API service through ServiceFactory, calls
 * one endpoint and passes RxTransformers.transformer() to a on the returned p. Most use TeacherApi
 * from createService. submitNamedBody alone goes through createStatService, and getQiNiuToken
 * alone uses MineApi.
 */
package com.pelnonor.pandateacher.timetable.remote;

import com.pelnonor.pandalibrary.base.RxTransformers;
import com.pelnonor.pandalibrary.base.model.ErrorsListModel;
import com.pelnonor.pandalibrary.classroom.model.MusicListModel;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.mine.api.MineApi;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;
import com.pelnonor.pandateacher.timetable.api.TeacherApi;
import com.pelnonor.pandateacher.timetable.model.ImTokenModel;

import io.reactivex.p;

import java.util.Map;

import okhttp3.RequestBody;

public class CommonRemoteApi {

    public p<MusicListModel> getMusicList(int course_id, String q, int page, int size) {
        return ServiceFactory.createService(TeacherApi.class)
                .getUstList(course_id, q, page, size)
                .a(RxTransformers.transformer());
    }

    public p<ImTokenModel> getImToken() {
        return ServiceFactory.createService(TeacherApi.class)
                .getImToken()
                .a(RxTransformers.transformer());
    }

    /**
     * The RequestBody is sent as the caller built it; this method does not construct or inspect
     * it.
     */
    public p<ErrorsListModel> submitBody(RequestBody part) {
        return ServiceFactory.createService(TeacherApi.class)
                .updateStatus(part)
                .a(RxTransformers.transformer());
    }

    /**
     * name is forwarded with the body to reportStat on the service from createStatService, not
     * createService.
     */
    public p<ErrorsListModel> submitNamedBody(String name, RequestBody part) {
        return ServiceFactory.createStatService(TeacherApi.class)
                .reportStat(name, part)
                .a(RxTransformers.transformer());
    }

    /**
     * The map keys and bodies are forwarded unchanged together with scheduleId, so the caller
     * decides every key.
     */
    public p<ErrorsListModel> submitParts(int scheduleId, Map<String, RequestBody> parts) {
        return ServiceFactory.createService(TeacherApi.class)
                .replaceUst(scheduleId, parts)
                .a(RxTransformers.transformer());
    }

    /**
     * Same ImTokenModel result as getImToken, but from the refreshImToken endpoint.
     */
    public p<ImTokenModel> getImTokenBackup() {
        return ServiceFactory.createService(TeacherApi.class)
                .refreshImToken()
                .a(RxTransformers.transformer());
    }

    public p<QiNiuTokenModel> getQiNiuToken() {
        return ServiceFactory.createService(MineApi.class)
                .getQiniuToken()
                .a(RxTransformers.transformer());
    }
}
