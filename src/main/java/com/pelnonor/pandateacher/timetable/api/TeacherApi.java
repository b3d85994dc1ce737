/*
 * Declares the Retrofit endpoints of the teacher timetable features, each returning an RxJava
 * Observable of the parsed response model. They cover schedule lists and details, score picture
 * listing and replacement, status updates, classroom statistics, IM tokens, the AI practice
 * summary and classroom entry. Paths that start with "/" resolve from the host root of the base
 * URL.
 */
package com.pelnonor.pandateacher.timetable.api;

import com.pelnonor.pandalibrary.base.model.ErrorsListModel;
import com.pelnonor.pandalibrary.classroom.model.MusicListModel;
import com.pelnonor.pandateacher.timetable.model.AiPracticeModel;
import com.pelnonor.pandateacher.timetable.model.ClassBaseModel;
import com.pelnonor.pandateacher.timetable.model.ClassDetailModel;
import com.pelnonor.pandateacher.timetable.model.ImTokenModel;
import com.pelnonor.pandateacher.timetable.model.StatusModel;
import com.pelnonor.pandateacher.timetable.model.TeacherSchedulesListModel;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TeacherApi {

    /**
     * An int array sends one status[] query parameter per element: {1, 2} adds
     * status[]=1&status[]=2. cp, num and order are passed through as given.
     */
    @GET("/teacher_app/schedule/list")
    Observable<TeacherSchedulesListModel> getSchedules(@Query("status[]") int[] status,
                                                   @Query("cp") int cp,
                                                   @Query("num") int num,
                                                   @Query("order") String order);

    /**
     * Same path as getSchedules, but without cp and num.
     */
    @GET("/teacher_app/schedule/list")
    Observable<TeacherSchedulesListModel> getSchedulesBrief(@Query("status[]") int[] status,
                                                        @Query("order") String order);


    /**
     * Multipart request: schedule_id becomes its own part, and each map entry becomes another part
     * named by its key.
     */
    @Multipart
    @POST("/app/tune/ustReplace")
    Observable<ErrorsListModel> replaceUst(@Part("schedule_id") int scheduleId, @PartMap Map<String, RequestBody> params);

    @GET("/app/tune/ustList")
    Observable<MusicListModel> getUstList(@Query("schedule_id") int scheduleId,
                                      @Query("tip") String tip,
                                      @Query("cp") int cp,
                                      @Query("limit") int limit);

    @GET("/teacher_app/schedule/detail")
    Observable<ClassDetailModel> getScheduleDetail(@Query("schedule_id") int scheduleId);

    /**
     * Sends both fields as a form-encoded body.
     */
    @FormUrlEncoded
    @POST("/teacher_app/schedule/driver_is_tested")
    Observable<ClassBaseModel> markDriverTested(@Field("schedule_id") int scheduleId, @Field("status") int status);

    /**
     * The caller builds the whole request body.
     */
    @POST("/teacher_app/schedule/updateStatus")
    Observable<ErrorsListModel> updateStatus(@Body RequestBody requestBody);

    /**
     * The path has no leading slash, so Retrofit resolves it relative to the base URL's path; the
     * String argument fills {AppId}.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("classroom_stat/report/{AppId}")
    Observable<ErrorsListModel> reportStat(@Path("AppId") String issueId, @Body RequestBody requestBody);

    @GET("/teacher_app/auth/im_token")
    Observable<ImTokenModel> getImToken();

    @POST("/teacher_app/im/refreshToken")
    Observable<ImTokenModel> refreshImToken();

    @GET("/teacher_app/schedule/ai_play/brief")
    Observable<AiPracticeModel> getAiPracticeBrief(@Query("student_id") int studentId);

    /**
     * A POST whose parameters travel in the query string, with no body.
     */
    @POST("/teacher_app/schedule/enterClassroom")
    Observable<StatusModel> enterClassroom(@Query("schedule_id") int scheduleId, @Query("newVersion") int version);
}
