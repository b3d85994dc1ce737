/*
 * Retrofit declaration of a multipart upload: the schedule id and five type values each go as a
 * form part, map keys become the names of file parts, and the reply arrives as an RxJava
 * Observable.
 */
package com.pelnonor.core.component.staff.network;

import com.pelnonor.core.model.ResponseModel2;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface StaffApi {

    @Multipart
    @POST("/teacher_app/schedule/ustReplace")
    Observable<ResponseModel2> upLoadEditMusic(@Part("schedule_id") int scheduleId, @Part("type[1]") int mtype1, @Part("type[2]") int mtype2,@Part("type[3]") int mtype3,
                                                     @Part("type[4]") int mtype4, @Part("type[5]") int mtype5, @PartMap Map<String, RequestBody> tunes);
}
