package com.pelnonor.uploadstaff2.api;

import com.pelnonor.uploadstaff2.model.BaseResponseModel;
import com.pelnonor.uploadstaff2.model.StaffBookListModel;
import com.pelnonor.uploadstaff2.model.StaffOpernListModel;
import com.pelnonor.uploadstaff2.model.StaffTuneFullHistoryModel;
import com.pelnonor.uploadstaff2.model.StaffTuneHistoryModel;
import com.pelnonor.uploadstaff2.model.StaffTuneListModel;
import com.pelnonor.uploadstaff2.model.StaffTunesDetailModel;
import com.pelnonor.uploadstaff2.model.search.StaffSearchModel;

import io.reactivex.p;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.a.c;
import retrofit2.a.e;
import retrofit2.a.f;
import retrofit2.a.l;
import retrofit2.a.o;
import retrofit2.a.q;
import retrofit2.a.r;
import retrofit2.a.t;

/**
 * Endpoints come in pairs: an /app/ path and a /teacher_app/ path with the same suffix and
 * response model. Most teacher variants add a schedule_id argument. selectScheduleGroup and
 * copyScheduleHistory are the exceptions, since a request body is their only argument. Some /app/
 * calls also take schedule_id (uploadTune, getTuneList), so the pair is told apart by path, not by
 * parameters. getBookList and searchBookList send the same path and arguments but read the
 * response as different models, and the teacher pair does the same. Changing one half of a pair
 * leaves the other unchanged, so the two must be edited together to stay in step. reportTune has
 * no teacher variant. The id lists are int arrays sent under names ending in brackets. Presenters
 * pass cp and limit straight through, so callers decide their values.
 */
public interface StaffService {
    // 乐谱书列表
    @f(a = "/app/tune/new_list")
    p<StaffBookListModel> getBookList(
            @t(a = "name") String name,
            @t(a = "cp") int cp,
            @t(a = "limit") int limit
    );

    // 乐谱书列表 老师端
    @f(a = "/teacher_app/tune/new_list")
    p<StaffBookListModel> getScheduleBookList(
            @t(a = "name") String name,
            @t(a = "cp") int cp,
            @t(a = "limit") int limit,
            @t(a = "schedule_id") int scheduleId
    );

    // 搜索
    @f(a = "/app/tune/new_list")
    p<StaffSearchModel> searchBookList(
            @t(a = "name") String name,
            @t(a = "cp") int cp,
            @t(a = "limit") int limit
    );

    // 搜索 老师端
    @f(a = "/teacher_app/tune/new_list")
    p<StaffSearchModel> searchScheduleBookList(
            @t(a = "name") String name,
            @t(a = "cp") int cp,
            @t(a = "limit") int limit,
            @t(a = "schedule_id") int scheduleId
    );

    // 新乐谱，选乐谱
    @o(a = "/teacher_app/tune/select_group")
    p<BaseResponseModel> selectScheduleGroup(@retrofit2.a.a_2 RequestBody body);

    // 传选中乐谱, (多选)
    @o(a = "/app/tune/select_group")
    p<BaseResponseModel> selectGroup(@retrofit2.a.a_2 RequestBody selectGroupBody);

    // 旧乐谱，查询图片
    @f(a = "/app/tune/tlist")
    p<StaffTunesDetailModel> getTuneDetails(
            @t(a = "ids[]") int[] tuneIds
    );

    // 上传照片
    @l
    @o(a = "/app/tune/upload")
    public p<BaseResponseModel> uploadTune(
            @q(a = "schedule_id") int scheduleId,
            @r Map<String, RequestBody> partMap
    );

    // 上传 老师端
    @l
    @o(a = "/teacher_app/tune/upload")
    public p<BaseResponseModel> uploadScheduleTune(
            @q(a = "schedule_id") int scheduleId,
            @r Map<String, RequestBody> partMap
    );

    // 旧乐谱，乐谱列表
    @f(a = "/app/tune/olist")
    p<StaffOpernListModel> getOpernList(
            @t(a = "book_id") int bookID,
            @t(a = "keyword") String keyWord,
            @t(a = "cp") int cp,
            @t(a = "limit") int limit
    );

    // 旧乐谱，乐谱列表 老师端
    @f(a = "/teacher_app/tune/olist")
    p<StaffOpernListModel> getScheduleOpernList(
            @t(a = "book_id") int bookID,
            @t(a = "keyword") String keyWord,
            @t(a = "cp") int cp,
            @t(a = "limit") int limit,
            @t(a = "schedule_id") int scheduleId
    );

    // 乐谱历史
    @f(a = "/app/tune/history")
    p<StaffTuneHistoryModel> getTuneHistory();

    // 乐谱历史 老师端
    @f(a = "/teacher_app/tune/history")
    p<StaffTuneHistoryModel> getScheduleTuneHistory(
            @t(a = "schedule_id") int scheduleId
    );

    // 上次上传乐谱
    @f(a = "/app/tune/detail_history")
    p<StaffTuneFullHistoryModel> getDetailHistory();

    // 上次上传乐谱 老师端
    @f(a = "/teacher_app/tune/detail_history")
    p<StaffTuneFullHistoryModel> getScheduleDetailHistory(
            @t(a = "schedule_id") int scheduleId
    );

    // 拷贝上次上传乐谱
    @o(a = "/app/tune/copy_history")
    p<BaseResponseModel> copyHistory(@retrofit2.a.a_2 RequestBody copyHistoryBody);

    // 拷贝上次上传乐谱 老师端
    @o(a = "/teacher_app/tune/copy_history")
    p<BaseResponseModel> copyScheduleHistory(@retrofit2.a.a_2 RequestBody copyHistoryBody);

    // 旋转照片
    @e
    @retrofit2.a.p(a = "/app/tune/rotate")
    p<BaseResponseModel> rotateTune(
            @c(a = "schedule_tune_id") String tuneIDs,
            @c(a = "rotate_degree") String rotateDegree
    );

    // 旋转照片 老师端
    @e
    @retrofit2.a.p(a = "/teacher_app/tune/rotate")
    p<BaseResponseModel> rotateScheduleTune(
            @c(a = "schedule_tune_id") String tuneIDs,
            @c(a = "rotate_degree") String rotateDegree,
            @t(a = "schedule_id") int scheduleId
    );

    // 上传记录
    @f(a = "/app/tune/ustList")
    p<StaffTuneListModel> getTuneList(
            @t(a = "schedule_id") int scheduleId,
            @t(a = "tip") String tip,
            @t(a = "cp") int cp,
            @t(a = "limit") int limit
    );

    // 上传记录 老师端
    @f(a = "/teacher_app/tune/ustList")
    p<StaffTuneListModel> getScheduleTuneList(
            @t(a = "schedule_id") int scheduleId,
            @t(a = "tip") String tip,
            @t(a = "cp") int cp,
            @t(a = "limit") int limit
    );

    // 上传记录 删除
    @retrofit2.a.b(a = "/app/tune/ustDelete")
    p<BaseResponseModel> deleteUserTunes(
            @t(a = "ids[]") int[] ids
    );

    // 上传记录 删除 老师端
    @retrofit2.a.b(a = "/teacher_app/tune/ustDelete")
    p<BaseResponseModel> deleteTunes(
            @t(a = "ids[]") int[] ids,
            @t(a = "schedule_id") int scheduleId
    );

    // 上报
    @l
    @o(a = "/app/tune/report")
    public p<BaseResponseModel> reportTune(
            @q(a = "tune_id") int tune_id,
            @r Map<String, RequestBody> partMap
    );
}
