/*
 * Declares the Retrofit HTTP endpoints for score books, score lists, photo uploads, upload history
 * and upload records, and each call returns an RxJava Observable of the parsed response model.
 * Most operations come in pairs: one under /app/tune and one under /teacher_app/tune. The teacher
 * variant often adds a schedule_id query, but not always: the select and copy calls carry
 * everything in the JSON body instead. List endpoints page with cp and limit. Because every path
 * starts with "/", Retrofit resolves it against the host root of the base URL.
 */
package com.pelnonor.uploadstaff2.api;

import com.pelnonor.uploadstaff2.model.BaseResponseModel;
import com.pelnonor.uploadstaff2.model.StaffBookListModel;
import com.pelnonor.uploadstaff2.model.StaffOpernListModel;
import com.pelnonor.uploadstaff2.model.StaffTuneFullHistoryModel;
import com.pelnonor.uploadstaff2.model.StaffTuneHistoryModel;
import com.pelnonor.uploadstaff2.model.StaffTuneListModel;
import com.pelnonor.uploadstaff2.model.StaffTunesDetailModel;
import com.pelnonor.uploadstaff2.model.search.StaffSearchModel;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface StaffService {
    // 乐谱书列表
    @GET("/app/tune/new_list")
    Observable<StaffBookListModel> getBookList(
            @Query("name") String name,
            @Query("cp") int cp,
            @Query("limit") int limit
    );

    // 乐谱书列表 老师端
    @GET("/teacher_app/tune/new_list")
    Observable<StaffBookListModel> getScheduleBookList(
            @Query("name") String name,
            @Query("cp") int cp,
            @Query("limit") int limit,
            @Query("schedule_id") int scheduleId
    );

    // 搜索
    @GET("/app/tune/new_list")
    Observable<StaffSearchModel> searchBookList(
            @Query("name") String name,
            @Query("cp") int cp,
            @Query("limit") int limit
    );

    // 搜索 老师端
    @GET("/teacher_app/tune/new_list")
    Observable<StaffSearchModel> searchScheduleBookList(
            @Query("name") String name,
            @Query("cp") int cp,
            @Query("limit") int limit,
            @Query("schedule_id") int scheduleId
    );

    // 新乐谱，选乐谱
    @POST("/teacher_app/tune/select_group")
    Observable<BaseResponseModel> selectScheduleGroup(@Body RequestBody body);

    // 传选中乐谱, (多选)
    @POST("/app/tune/select_group")
    Observable<BaseResponseModel> selectGroup(@Body RequestBody selectGroupBody);

    // 旧乐谱，查询图片
    @GET("/app/tune/tlist")
    Observable<StaffTunesDetailModel> getTuneDetails(
            @Query("ids[]") int[] tuneIds
    );

    // 上传照片
    @Multipart
    @POST("/app/tune/upload")
    public Observable<BaseResponseModel> uploadTune(
            @Part("schedule_id") int scheduleId,
            @PartMap Map<String, RequestBody> partMap
    );

    // 上传 老师端
    @Multipart
    @POST("/teacher_app/tune/upload")
    public Observable<BaseResponseModel> uploadScheduleTune(
            @Part("schedule_id") int scheduleId,
            @PartMap Map<String, RequestBody> partMap
    );

    // 旧乐谱，乐谱列表
    @GET("/app/tune/olist")
    Observable<StaffOpernListModel> getOpernList(
            @Query("book_id") int bookID,
            @Query("keyword") String keyWord,
            @Query("cp") int cp,
            @Query("limit") int limit
    );

    // 旧乐谱，乐谱列表 老师端
    @GET("/teacher_app/tune/olist")
    Observable<StaffOpernListModel> getScheduleOpernList(
            @Query("book_id") int bookID,
            @Query("keyword") String keyWord,
            @Query("cp") int cp,
            @Query("limit") int limit,
            @Query("schedule_id") int scheduleId
    );

    // 乐谱历史
    @GET("/app/tune/history")
    Observable<StaffTuneHistoryModel> getTuneHistory();

    // 乐谱历史 老师端
    @GET("/teacher_app/tune/history")
    Observable<StaffTuneHistoryModel> getScheduleTuneHistory(
            @Query("schedule_id") int scheduleId
    );

    // 上次上传乐谱
    @GET("/app/tune/detail_history")
    Observable<StaffTuneFullHistoryModel> getDetailHistory();

    // 上次上传乐谱 老师端
    @GET("/teacher_app/tune/detail_history")
    Observable<StaffTuneFullHistoryModel> getScheduleDetailHistory(
            @Query("schedule_id") int scheduleId
    );

    // 拷贝上次上传乐谱
    @POST("/app/tune/copy_history")
    Observable<BaseResponseModel> copyHistory(@Body RequestBody copyHistoryBody);

    // 拷贝上次上传乐谱 老师端
    @POST("/teacher_app/tune/copy_history")
    Observable<BaseResponseModel> copyScheduleHistory(@Body RequestBody copyHistoryBody);

    // 旋转照片
    @FormUrlEncoded
    @PUT("/app/tune/rotate")
    Observable<BaseResponseModel> rotateTune(
            @Field("schedule_tune_id") String tuneIDs,
            @Field("rotate_degree") String rotateDegree
    );

    // 旋转照片 老师端
    @FormUrlEncoded
    @PUT("/teacher_app/tune/rotate")
    Observable<BaseResponseModel> rotateScheduleTune(
            @Field("schedule_tune_id") String tuneIDs,
            @Field("rotate_degree") String rotateDegree,
            @Query("schedule_id") int scheduleId
    );

    // 上传记录
    @GET("/app/tune/ustList")
    Observable<StaffTuneListModel> getTuneList(
            @Query("schedule_id") int scheduleId,
            @Query("tip") String tip,
            @Query("cp") int cp,
            @Query("limit") int limit
    );

    // 上传记录 老师端
    @GET("/teacher_app/tune/ustList")
    Observable<StaffTuneListModel> getScheduleTuneList(
            @Query("schedule_id") int scheduleId,
            @Query("tip") String tip,
            @Query("cp") int cp,
            @Query("limit") int limit
    );

    // 上传记录 删除
    @DELETE("/app/tune/ustDelete")
    Observable<BaseResponseModel> deleteUserTunes(
            @Query("ids[]") int[] ids
    );

    // 上传记录 删除 老师端
    @DELETE("/teacher_app/tune/ustDelete")
    Observable<BaseResponseModel> deleteTunes(
            @Query("ids[]") int[] ids,
            @Query("schedule_id") int scheduleId
    );

    // 上报
    @Multipart
    @POST("/app/tune/report")
    public Observable<BaseResponseModel> reportTune(
            @Part("tune_id") int tune_id,
            @PartMap Map<String, RequestBody> partMap
    );
}
