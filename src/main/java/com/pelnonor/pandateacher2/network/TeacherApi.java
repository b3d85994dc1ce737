/*
 * Declares the teacher app's Retrofit endpoints. Each returns an RxJava Observable that sends its
 * request when subscribed.
 */
package com.pelnonor.pandateacher2.network;

import com.pelnonor.core.model.AITagModel;
import com.pelnonor.core.model.MusicListModel;
import com.pelnonor.core.model.ResponseModel2;
import com.pelnonor.pandateacher2.model.ImTokenModel2;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TeacherApi {

    @GET("/teacher_app/schedule/ai_play/is_ai_student")
    Observable<AITagModel> getAiTagStatus(@Query("student_id") String uid);
    
    @GET("/teacher_app/auth/im_token")
    Observable<ImTokenModel2> getImToken(@Query("dataChannel") int dataChannel);

    /**
     * The teacher id is sent as query parameter tip and the page as cp; the caller supplies limit.
     */
    @GET("/app/tune/ustList")
    Observable<MusicListModel> getMusicList(@Query("schedule_id") int scheduleId,
                                   @Query("scene") String scene,
                                   @Query("tip") String teacherId,
                                   @Query("cp") int page,
                                   @Query("limit") int limit);
    
    /**
     * POST with dataChannel as a query parameter and no body, answered with the same model as
     * getImToken.
     */
    @POST("/teacher_app/im/refreshToken")
    Observable<ImTokenModel2> refreshImToken(@Query("dataChannel") int dataChannel);

    @POST("/teacher_app/schedule/presentation")
    Observable<ResponseModel2> presentSchedule(@Query("schedule_id") int scheduleId);

    /**
     * Takes a ready RequestBody, such as the JSON that TeacherPresenter.updateClassStatus builds.
     */
    @POST("/teacher_app/schedule/updateStatus")
    Observable<ResponseModel2> updateScheduleStatus(@Body RequestBody body);
}
